/*
 * Holds one order as a set of values: its number, status code, goods list, totals, express details
 * and discount, with plain getters and setters and no logic of its own.
 */
package com.ralrerio.shop.entity;

import com.android.library.base.BaseEntity;

import java.util.List;

/**
 * 订单；status "0" 待发货，"1" 待付款，"2" 已关闭，"3" 待收货，其他为已完成
 */
public class Order extends BaseEntity {

    private String orderNO;
    /**
     * A string, not an int, so checks must compare text such as "0" or "3"; a null status matches
     * none of the four listed codes.
     */
    private String status;
    /**
     * Not initialized, so it is null until setGoodJsonArray runs; code that iterates it must
     * handle null.
     */
    private List<Goods> goodJsonArray;
    /**
     * Counts and money amounts are kept as strings, so any sum or comparison needs parsing first,
     * for example through BigDecimal as MartKit.calcTotalGoodsMoney does.
     */
    private String goodsNumTotal;
    private String tradingAmount;
    private String expressCostTotal;
    /**
     * companyCode and expressNo match the first two arguments of MartKit.viewRoute, which passes
     * them on as intent extras.
     */
    private String companyCode;
    private String expressNo;
    private String createDate;
    private String discount;
    private String goodsSellPriceTotal;

    public String getOrderNO() {
        return orderNO;
    }

    public void setOrderNO(String orderNO) {
        this.orderNO = orderNO;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Goods> getGoodJsonArray() {
        return goodJsonArray;
    }

    public void setGoodJsonArray(List<Goods> goodJsonArray) {
        this.goodJsonArray = goodJsonArray;
    }

    public String getGoodsNumTotal() {
        return goodsNumTotal;
    }

    public void setGoodsNumTotal(String goodsNumTotal) {
        this.goodsNumTotal = goodsNumTotal;
    }

    public String getTradingAmount() {
        return tradingAmount;
    }

    public void setTradingAmount(String tradingAmount) {
        this.tradingAmount = tradingAmount;
    }

    public String getExpressCostTotal() {
        return expressCostTotal;
    }

    public void setExpressCostTotal(String expressCostTotal) {
        this.expressCostTotal = expressCostTotal;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public void setExpressNo(String expressNo) {
        this.expressNo = expressNo;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getGoodsSellPriceTotal() {
        return goodsSellPriceTotal;
    }

    public void setGoodsSellPriceTotal(String goodsSellPriceTotal) {
        this.goodsSellPriceTotal = goodsSellPriceTotal;
    }
}
