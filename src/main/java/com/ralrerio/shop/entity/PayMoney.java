/*
 * Holds the four checkout amounts as strings: goods money, discount, amount to pay and freight.
 */
package com.ralrerio.shop.entity;

import com.android.library.base.BaseEntity;

/**
 * 结算金额
 */
public class PayMoney extends BaseEntity {

    /**
     * All amounts stay text and are not parsed or checked here, so callers needing arithmetic must
     * convert them, for example with BigDecimal, and handle bad input themselves.
     */
    private String goodsMoney;
    private String discount;
    private String payMoney;
    private String freigntMoney;

    public String getGoodsMoney() {
        return goodsMoney;
    }

    public void setGoodsMoney(String goodsMoney) {
        this.goodsMoney = goodsMoney;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getFreigntMoney() {
        return freigntMoney;
    }

    public void setFreigntMoney(String freigntMoney) {
        this.freigntMoney = freigntMoney;
    }
}
