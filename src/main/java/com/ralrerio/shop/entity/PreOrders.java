/*
 * Bean pairing a pre-order code with the Goods entries it holds, serialized through
 * BaseEntity.toJSON.
 */
package com.ralrerio.shop.entity;

import com.android.library.base.BaseEntity;

import java.util.List;

public class PreOrders extends BaseEntity {

    private String preOrderCode;
    /**
     * goodJsonArray is the JSON key through its getter; the list holds Goods objects and is
     * returned without copying.
     */
    private List<Goods> goodJsonArray;

    public String getPreOrderCode() {
        return preOrderCode;
    }

    public void setPreOrderCode(String preOrderCode) {
        this.preOrderCode = preOrderCode;
    }

    public List<Goods> getGoodJsonArray() {
        return goodJsonArray;
    }

    public void setGoodJsonArray(List<Goods> goodJsonArray) {
        this.goodJsonArray = goodJsonArray;
    }
}
