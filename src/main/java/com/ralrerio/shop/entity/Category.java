/*
 * Holds one home menu entry as three strings, a picture address, a scene name and a list address,
 * each read and written through plain getters and setters.
 */
package com.ralrerio.shop.entity;

import com.android.library.base.BaseEntity;

/**
 * 首页分类菜单
 */
public class Category extends BaseEntity {

    private String picUrl;
    private String sceneName;
    private String listUrl;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getListUrl() {
        return listUrl;
    }

    public void setListUrl(String listUrl) {
        this.listUrl = listUrl;
    }
}
