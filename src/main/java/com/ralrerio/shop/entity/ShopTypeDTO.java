/*
 * Pairs an int id with a display name; an id never set reads as 0.
 */
package com.ralrerio.shop.entity;

import com.android.library.base.BaseEntity;

/**
 * 商品分类
 */
public class ShopTypeDTO extends BaseEntity {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
