/*
 * Pairs an address text with a checked flag. The flag is a plain field, so keeping only one entry
 * checked is left to the caller.
 */
package com.ralrerio.shop.ui.mine.address;

/**
 * 附近地址：定位附近的一条输入提示，checked 为选中的那一条
 */
public class NearAddress {

    private String address;
    private boolean checked;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
