/*
 * A Comparator over City that reads only firstSpell and pinYin.
 */
package com.ralrerio.shop.kit;

import com.ralrerio.shop.entity.City;

import java.util.Comparator;

/**
 * 按首字母、再按拼音排序，"#" 排在最后
 */
public class AddressCitySort implements Comparator<City> {

    /**
     * Separate "#" checks are needed because String.compareTo alone puts '#' (0x23) before 'A'
     * (0x41); firstSpell and pinYin must be non-null.
     */
    @Override
    public int compare(City o1, City o2) {
        String s1 = o1.getFirstSpell();
        String s2 = o2.getFirstSpell();
        if (s1.equals(s2)) {
            return o1.getPinYin().compareTo(o2.getPinYin());
        }
        if ("#".equals(s1)) {
            return 1;
        }
        if ("#".equals(s2)) {
            return -1;
        }
        return s1.compareTo(s2);
    }
}
