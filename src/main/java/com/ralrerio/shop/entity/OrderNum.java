/*
 * Pairs one status key with its count; num is a primitive, so a missing count reads as 0.
 */
package com.ralrerio.shop.entity;

import com.android.library.base.BaseEntity;

/**
 * 各状态订单数量；status 为 DZ、DF、DS、SH、DPJ 或 msg
 */
public class OrderNum extends BaseEntity {

    private int num;
    private String status;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
