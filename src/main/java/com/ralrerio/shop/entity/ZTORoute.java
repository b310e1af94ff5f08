/*
 * Holds one tracking step for the other carriers as two strings, station text and accept time; the
 * field names differ from Route, so the two are not interchangeable.
 */
package com.ralrerio.shop.entity;

import com.android.library.base.BaseEntity;

/**
 * 物流轨迹（其他快递）
 */
public class ZTORoute extends BaseEntity {

    private String acceptStation;
    private String acceptTime;

    public String getAcceptStation() {
        return acceptStation;
    }

    public void setAcceptStation(String acceptStation) {
        this.acceptStation = acceptStation;
    }

    public String getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(String acceptTime) {
        this.acceptTime = acceptTime;
    }
}
