/*
 * Holds one shipping message: the goods shown, order codes, carrier fields, a status and a
 * creation date, all read and written through plain getters and setters.
 */
package com.ralrerio.shop.entity;

import com.android.library.base.BaseEntity;

import java.util.List;

/**
 * 物流消息；num 为 1 时只有一种商品
 */
public class LogisticsDTO extends BaseEntity {

    /**
     * A primitive, so an unset count reads as 0, which does not match the single-goods value 1.
     */
    private int num;
    /**
     * A list of picture strings with no initial value, so it is null until setPic runs, unlike the
     * single picURL string below.
     */
    private List<String> pic;
    private String goodsName;
    private String specificationName;
    private String picURL;
    private String status;
    /**
     * Two separate carrier fields are kept, company and companyName; this class does not link one
     * to the other.
     */
    private String company;
    /**
     * orderCode and tradingOrderCode are separate strings; MartKit.viewRoute takes a
     * tradingOrderCode as one of its three extras.
     */
    private String orderCode;
    private String tradingOrderCode;
    private String companyName;
    private String createDate;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public List<String> getPic() {
        return pic;
    }

    public void setPic(List<String> pic) {
        this.pic = pic;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getSpecificationName() {
        return specificationName;
    }

    public void setSpecificationName(String specificationName) {
        this.specificationName = specificationName;
    }

    public String getPicURL() {
        return picURL;
    }

    public void setPicURL(String picURL) {
        this.picURL = picURL;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getTradingOrderCode() {
        return tradingOrderCode;
    }

    public void setTradingOrderCode(String tradingOrderCode) {
        this.tradingOrderCode = tradingOrderCode;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
