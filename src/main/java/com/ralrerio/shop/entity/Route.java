/*
 * Holds one tracking step as two strings, a description and a creation date, through plain getters
 * and setters.
 */
package com.ralrerio.shop.entity;

import com.android.library.base.BaseEntity;

/**
 * 物流轨迹（xl 快递）
 */
public class Route extends BaseEntity {

    private String depict;
    private String createDate;

    public String getDepict() {
        return depict;
    }

    public void setDepict(String depict) {
        this.depict = depict;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
