/*
 * Customer order bean holding price totals, freight, an item count, the list of goods, return and
 * trading codes, a type name and a status. It is serialized through BaseEntity.toJSON, with keys
 * taken from its accessors.
 */
package com.ralrerio.shop.entity;

import com.android.library.base.BaseEntity;

import java.util.List;

public class CustomerOrder extends BaseEntity {

    /**
     * Money amounts are strings, so totals need parsing before any arithmetic.
     */
    private String totalSellprice;
    /**
     * The snake_case getter getTotal_freight sets the JSON key total_freight, so renaming it
     * changes what fastjson writes and reads.
     */
    private String total_freight;
    private String totalMoney;
    /**
     * Boxed Integer, so it is null rather than 0 when unset, and unboxing a null num throws
     * NullPointerException.
     */
    private Integer num;
    /**
     * Each element is a Goods entity; the getter returns the stored list, not a copy.
     */
    private List<Goods> goods;
    private String returnCode;
    private String typeName;
    private String tradingOrderCode;
    /**
     * Kept as a string, so compare it with equals.
     */
    private String status;

    public String getTotalSellprice() {
        return totalSellprice;
    }

    public void setTotalSellprice(String totalSellprice) {
        this.totalSellprice = totalSellprice;
    }

    public String getTotal_freight() {
        return total_freight;
    }

    public void setTotal_freight(String total_freight) {
        this.total_freight = total_freight;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public List<Goods> getGoods() {
        return goods;
    }

    public void setGoods(List<Goods> goods) {
        this.goods = goods;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTradingOrderCode() {
        return tradingOrderCode;
    }

    public void setTradingOrderCode(String tradingOrderCode) {
        this.tradingOrderCode = tradingOrderCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
