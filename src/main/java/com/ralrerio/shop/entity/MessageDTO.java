/*
 * Holds one message category row: its kind flag, name, latest info text, a creation date string
 * and an unread count.
 */
package com.ralrerio.shop.entity;

import com.android.library.base.BaseEntity;

/**
 * 消息分类；flag 1 物流，2 消费，其他为系统消息；num 为未读数
 */
public class MessageDTO extends BaseEntity {

    /**
     * Defaults to 0 when unset, which falls into the system message case, since only 1 and 2 name
     * other kinds.
     */
    private int flag;
    private String messageName;
    private String info;
    private String createDate;
    /**
     * A primitive int, so an unset count reads as 0 unread.
     */
    private int num;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getMessageName() {
        return messageName;
    }

    public void setMessageName(String messageName) {
        this.messageName = messageName;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
