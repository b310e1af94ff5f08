/*
 * Holds one card's name, code, status and two date strings; the dates stay as text, so no parsing
 * happens here.
 */
package com.ralrerio.shop.entity;

import com.android.library.base.BaseEntity;

/**
 * 会员卡；status 1 未绑定，0 已绑定
 */
public class Coupon extends BaseEntity {

    private String couponsName;
    /**
     * An int that defaults to 0, so a new Coupon reads as bound until setStatus stores 1 for
     * unbound.
     */
    private int status;
    private String createDate;
    private String endDate;
    private String couponsCode;

    public String getCouponsName() {
        return couponsName;
    }

    public void setCouponsName(String couponsName) {
        this.couponsName = couponsName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getCouponsCode() {
        return couponsCode;
    }

    public void setCouponsCode(String couponsCode) {
        this.couponsCode = couponsCode;
    }
}
