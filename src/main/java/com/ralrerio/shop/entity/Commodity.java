/*
 * Goods detail bean holding a goods number, picture URL, sell and original prices, name, detail
 * link, specification code and activity labels. BaseEntity.toJSON serializes it with fastjson,
 * which takes property names from the getter and setter pairs. Renaming an accessor therefore
 * changes the JSON key for that field.
 */
package com.ralrerio.shop.entity;

import com.android.library.base.BaseEntity;

import java.util.List;

/**
 * 商品详情
 */
public class Commodity extends BaseEntity {

    private String goodsNO;
    private String picURL;
    /**
     * Prices are kept as strings as received, so any arithmetic needs explicit parsing and must
     * handle non-numeric text.
     */
    private String sellprice;
    private String name;
    private String detailUrl;
    /**
     * The key is specificationCode here but specificationsCode in Goods, so copying values between
     * the two types must map it by hand.
     */
    private String specificationCode;
    private String originalPrice;
    /**
     * Labels of the activities the goods takes part in.
     */
    private List<String> activityName;

    public String getGoodsNO() {
        return goodsNO;
    }

    public void setGoodsNO(String goodsNO) {
        this.goodsNO = goodsNO;
    }

    public String getPicURL() {
        return picURL;
    }

    public void setPicURL(String picURL) {
        this.picURL = picURL;
    }

    public String getSellprice() {
        return sellprice;
    }

    public void setSellprice(String sellprice) {
        this.sellprice = sellprice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getSpecificationCode() {
        return specificationCode;
    }

    public void setSpecificationCode(String specificationCode) {
        this.specificationCode = specificationCode;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    /**
     * Returns the stored list itself, not a copy, so caller changes affect this object; it is null
     * until set.
     */
    public List<String> getActivityName() {
        return activityName;
    }

    public void setActivityName(List<String> activityName) {
        this.activityName = activityName;
    }

    @Override
    public String toString() {
        // Prints the goods number, picture URL, sell price, name, detail URL and specification
        // code; originalPrice and activityName are not included.
        return "Classification{" +
                "goodsNO='" + goodsNO + '\'' +
                ", picURL='" + picURL + '\'' +
                ", sellprice='" + sellprice + '\'' +
                ", name='" + name + '\'' +
                ", detailUrl='" + detailUrl + '\'' +
                ", specificationCode='" + specificationCode + '\'' +
                '}';
    }
}
