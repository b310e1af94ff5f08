/*
 * Goods entry that CustomerOrder and PreOrders hold in lists. It carries identity codes, name and
 * description, a picture and links, a count, prices, freight, status strings, an appraisal flag
 * and activity labels. Every value except ifappraise is a string or a list kept as received. Each
 * field has a getter and setter pair, and fastjson uses these pairs as the JSON keys when toJSON
 * serializes the object.
 */
package com.ralrerio.shop.entity;

import com.android.library.base.BaseEntity;

import java.util.List;

public class Goods extends BaseEntity {
    /**
     * goodsNO and goodsCode are separate fields with separate keys; neither is derived from the
     * other here.
     */
    private String goodsNO;
    private String goodsDescribe;
    /**
     * goodsStatus and status are two independent strings; nothing here links or checks them
     * against each other.
     */
    private String goodsStatus;
    private String loginUserCode;
    private String goodsCode;
    /**
     * The key netContnt comes from the getter getNetContnt, so renaming either one changes the
     * serialized key.
     */
    private String netContnt;
    private String goodsName;
    private String picURL;
    /**
     * A count held as a string; parse it before arithmetic and expect NumberFormatException on
     * non-numeric text.
     */
    private String goodsNum;
    private String status;
    /**
     * sellprice, postMoney and expressCost are amounts kept as strings, so sums need explicit
     * parsing.
     */
    private String sellprice;
    private String linkUrl;
    /**
     * The key is specificationsCode here but specificationCode in Commodity, so converting between
     * the two types must map it by hand.
     */
    private String specificationsCode;
    /**
     * linkUrl and goodsDetailsURL are separate link fields, and each keeps its own key.
     */
    private String goodsDetailsURL;
    private String specificationName;
    private String postMoney;
    private String expressCost;

    private String orderNO;
    /**
     * Uses the same snake_case key total_freight as CustomerOrder, through the getter
     * getTotal_freight.
     */
    private String total_freight;
    /**
     * Primitive int, so it reads 0 when the value is absent, unlike the string fields, which stay
     * null.
     */
    private int ifappraise;
    /**
     * Activity labels of a followed goods (ui/mine/MyFollow); null when the server sends none.
     */
    private List<String> activityName;

    public String getSpecificationName() {
        return specificationName;
    }

    public void setSpecificationName(String specificationName) {
        this.specificationName = specificationName;
    }

    public String getGoodsDetailsURL() {
        return goodsDetailsURL;
    }

    public void setGoodsDetailsURL(String goodsDetailsURL) {
        this.goodsDetailsURL = goodsDetailsURL;
    }

    public String getGoodsNO() {
        return goodsNO;
    }

    public void setGoodsNO(String goodsNO) {
        this.goodsNO = goodsNO;
    }

    public String getGoodsDescribe() {
        return goodsDescribe;
    }

    public void setGoodsDescribe(String goodsDescribe) {
        this.goodsDescribe = goodsDescribe;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSpecificationsCode() {
        return specificationsCode;
    }

    public void setSpecificationsCode(String specificationsCode) {
        this.specificationsCode = specificationsCode;
    }

    public String getSellprice() {
        return sellprice;
    }

    public void setSellprice(String sellprice) {
        this.sellprice = sellprice;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    public String getGoodsStatus() {
        return goodsStatus;
    }

    public void setGoodsStatus(String goodsStatus) {
        this.goodsStatus = goodsStatus;
    }

    public String getPostMoney() {
        return postMoney;
    }

    public void setPostMoney(String postMoney) {
        this.postMoney = postMoney;
    }

    public String getExpressCost() {
        return expressCost;
    }

    public void setExpressCost(String expressCost) {
        this.expressCost = expressCost;
    }

    public String getLoginUserCode() {
        return loginUserCode;
    }

    public void setLoginUserCode(String loginUserCode) {
        this.loginUserCode = loginUserCode;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getNetContnt() {
        return netContnt;
    }

    public void setNetContnt(String netContnt) {
        this.netContnt = netContnt;
    }

    public String getPicURL() {
        return picURL;
    }

    public void setPicURL(String picURL) {
        this.picURL = picURL;
    }

    public String getTotal_freight() {
        return total_freight;
    }

    public void setTotal_freight(String total_freight) {
        this.total_freight = total_freight;
    }

    public String getOrderNO() {
        return orderNO;
    }

    public void setOrderNO(String orderNO) {
        this.orderNO = orderNO;
    }

    /**
     * The getter name getIfappraise keeps the JSON key ifappraise, so renaming it changes
     * serialization.
     */
    public int getIfappraise() {
        return ifappraise;
    }

    public void setIfappraise(int ifappraise) {
        this.ifappraise = ifappraise;
    }

    /**
     * Returns the stored list itself, so callers must check it for null before iterating.
     */
    public List<String> getActivityName() {
        return activityName;
    }

    public void setActivityName(List<String> activityName) {
        this.activityName = activityName;
    }
}
