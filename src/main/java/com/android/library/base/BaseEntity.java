/*
 * Gives every entity a toJSON method that serializes it with fastjson.
 */
package com.android.library.base;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * 实体基类
 */
public class BaseEntity implements Serializable {

    public String toJSON() {
        return JSON.toJSONString(this);
    }
}
