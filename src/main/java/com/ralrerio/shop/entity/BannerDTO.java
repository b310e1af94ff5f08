/*
 * Holds the two string values of one banner item, a picture address and a detail address, with
 * plain getters and setters.
 */
package com.ralrerio.shop.entity;

import com.android.library.base.BaseEntity;

/**
 * 首页轮播图
 */
public class BannerDTO extends BaseEntity {

    private String picUrl;
    private String detailUrl;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }
}
