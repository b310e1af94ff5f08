/*
 * Holds a delivery address as eight strings, each with a plain getter and setter; nothing converts
 * or checks them, so numeric and flag values keep whatever text they were given.
 */
package com.ralrerio.shop.entity;

import com.android.library.base.BaseEntity;

/**
 * 收货地址；id 是装着整数的字符串，ifDefault 为 "0" 表示默认地址
 */
public class Address extends BaseEntity {

    /**
     * Any numeric use of id needs parsing by the caller; a non-numeric value would fail there, not
     * here.
     */
    private String id;
    private String receiveName;
    private String receivePhone;
    /**
     * province, city and area are kept apart from detailAddress; setters store null as given.
     */
    private String province;
    private String city;
    private String area;
    private String detailAddress;
    private String ifDefault;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }

    public String getReceivePhone() {
        return receivePhone;
    }

    public void setReceivePhone(String receivePhone) {
        this.receivePhone = receivePhone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getIfDefault() {
        return ifDefault;
    }

    public void setIfDefault(String ifDefault) {
        this.ifDefault = ifDefault;
    }
}
