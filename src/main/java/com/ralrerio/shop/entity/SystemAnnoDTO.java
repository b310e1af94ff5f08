/*
 * Holds one announcement's text and its time.
 */
package com.ralrerio.shop.entity;

import com.android.library.base.BaseEntity;

/**
 * 系统公告；createDate 为毫秒时间戳
 */
public class SystemAnnoDTO extends BaseEntity {

    /**
     * A long because millisecond times overflow int: Integer.MAX_VALUE milliseconds is only about
     * 24.8 days.
     */
    private long createDate;
    private String remark;

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
