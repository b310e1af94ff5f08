/*
 * Holds one coupon as parsed from the server, with plain getters and setters. The coupon list
 * adapter reads typeId to pick the card style and ifUse to grey and stamp the card. It also
 * toggles expande to show or hide the content.
 */
package com.ralrerio.shop.model;

import com.android.library.base.BaseEntity;

/**
 * 活动优惠券；typeId 1 折扣，2 包邮，3 满减，其它立减；ifUse NO 未使用，YES 已使用，MISS 已过期；
 * expande、choosed 只在客户端使用
 */
public class Coupon extends BaseEntity {

    private String number;
    private String myActivityId;
    /**
     * The adapter checks 1, 2 and 3 in turn, and any other value, including 0 when the field is
     * absent, takes the last branch.
     */
    private int typeId;
    /**
     * Shown as the label in the card's typeName view.
     */
    private String typeName;
    /**
     * Kept as text and passed through MartKit.swipeZero before display. Type 1 shows it followed
     * by 折, and every other type except 2 shows it after ¥.
     */
    private String reduce;
    /**
     * Only type 3 shows it, inside the 满…元可用 line under the amount.
     */
    private String satisfy;
    /**
     * Shown as the activity name on the card, greyed when ifUse is MISS.
     */
    private String describe;
    /**
     * An empty value is shown as 暂无说明.
     */
    private String content;
    private String timeType;
    private int dateNumber;
    private String createDate;
    private String stopDate;
    /**
     * Shown together with failureDate as one validity range joined by 至.
     */
    private String effectiveDate;
    private String failureDate;
    /**
     * Compared with equals against NO and YES. Any other value gets the overdue stamp, and MISS
     * also greys the card.
     */
    private String ifUse;
    /**
     * Flipped by the explain button and kept on the item, so the expanded state follows the
     * coupon, not the row.
     */
    private boolean expande;
    private boolean choosed;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMyActivityId() {
        return myActivityId;
    }

    public void setMyActivityId(String myActivityId) {
        this.myActivityId = myActivityId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getReduce() {
        return reduce;
    }

    public void setReduce(String reduce) {
        this.reduce = reduce;
    }

    public String getSatisfy() {
        return satisfy;
    }

    public void setSatisfy(String satisfy) {
        this.satisfy = satisfy;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTimeType() {
        return timeType;
    }

    public void setTimeType(String timeType) {
        this.timeType = timeType;
    }

    public int getDateNumber() {
        return dateNumber;
    }

    public void setDateNumber(int dateNumber) {
        this.dateNumber = dateNumber;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getStopDate() {
        return stopDate;
    }

    public void setStopDate(String stopDate) {
        this.stopDate = stopDate;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public String getFailureDate() {
        return failureDate;
    }

    public void setFailureDate(String failureDate) {
        this.failureDate = failureDate;
    }

    public String getIfUse() {
        return ifUse;
    }

    public void setIfUse(String ifUse) {
        this.ifUse = ifUse;
    }

    public boolean isExpande() {
        return expande;
    }

    public void setExpande(boolean expande) {
        this.expande = expande;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }
}
