/*
 * Holds one city's name, pinyin, first letter and the districts under it. DistrictParser fills the
 * name and appends districts, and AddressCitySort orders cities by firstSpell, then pinYin.
 */
package com.ralrerio.shop.entity;

import com.android.library.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 市，由 assets/province_data.xml 解析；firstSpell 为 A-Z 中的一个大写字母或 "#"
 */
public class City extends BaseEntity {

    private String name;
    private String pinYin;
    private String firstSpell;
    /**
     * Starts as an empty list and has no setter; getDistricts returns this same list, so callers
     * add districts to it in place.
     */
    private List<District> districts = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public String getFirstSpell() {
        return firstSpell;
    }

    public void setFirstSpell(String firstSpell) {
        this.firstSpell = firstSpell;
    }

    public List<District> getDistricts() {
        return districts;
    }
}
