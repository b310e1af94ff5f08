/*
 * Holds one cart line: cart, goods and specification codes, name, quantity, picture, unit price,
 * sale status, and a local selection flag.
 */
package com.ralrerio.shop.entity;

import com.android.library.base.BaseEntity;

/**
 * 购物车商品；status 0 在售（含售罄），1 下架，2 已删除；checked 只在客户端使用
 */
public class WaresShop extends BaseEntity {

    private String cartCode;
    private String goodsCode;
    private String specificationCode;
    private String goodsName;
    /**
     * Quantity as an int; MartKit.calcTotalGoodsMoney has an int overload that turns it to text,
     * so sellprice "12.50" with num 3 gives "37.50".
     */
    private int num;
    private String picURL;
    /**
     * Unit price kept as text; a null or non-numeric value makes calcTotalGoodsMoney return "0.00"
     * instead of throwing.
     */
    private String sellprice;
    private String specificationName;
    /**
     * Defaults to 0, so an unset status reads as on sale.
     */
    private int status;
    /**
     * Defaults to false, so every line starts unselected until setChecked(true) runs.
     */
    private boolean checked;

    public String getCartCode() {
        return cartCode;
    }

    public void setCartCode(String cartCode) {
        this.cartCode = cartCode;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public String getSpecificationCode() {
        return specificationCode;
    }

    public void setSpecificationCode(String specificationCode) {
        this.specificationCode = specificationCode;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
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

    public String getSpecificationName() {
        return specificationName;
    }

    public void setSpecificationName(String specificationName) {
        this.specificationName = specificationName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
