/*
 * Carries a single hot search term, read and set only through its getter and setter.
 */
package com.ralrerio.shop.model;

import com.android.library.base.BaseEntity;

/**
 * 热门搜索词
 */
public class HotSearch extends BaseEntity {

    private String hotName;

    public String getHotName() {
        return hotName;
    }

    public void setHotName(String hotName) {
        this.hotName = hotName;
    }
}
