/*
 * Trade record bean holding an account, an order number, a description, status text, a creation
 * date, a user code, a trading type and an int id. It is serialized through BaseEntity.toJSON,
 * which takes its keys from the accessors.
 */
package com.ralrerio.shop.entity;

import com.android.library.base.BaseEntity;

public class PayDTO extends BaseEntity {

    private String tradeAccount;
    private String tradeOrderNo;
    /**
     * The key deacription comes from getDeacription, so renaming either one changes the serialized
     * name.
     */
    private String deacription;
    private String statusDes;
    /**
     * The date is kept as raw text; no parsing or format is applied here.
     */
    private String createDate;
    private String loginUserCode;
    private String tradingType;

    /**
     * These accessors can use id even though it is declared further down, since Java fields are
     * visible throughout the class.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Primitive int, so an unset id reads as 0.
     */
    private int id;

    public String getTradeAccount() {
        return tradeAccount;
    }

    public void setTradeAccount(String tradeAccount) {
        this.tradeAccount = tradeAccount;
    }

    public String getTradeOrderNo() {
        return tradeOrderNo;
    }

    public void setTradeOrderNo(String tradeOrderNo) {
        this.tradeOrderNo = tradeOrderNo;
    }

    public String getDeacription() {
        return deacription;
    }

    public void setDeacription(String deacription) {
        this.deacription = deacription;
    }

    public String getStatusDes() {
        return statusDes;
    }

    public void setStatusDes(String statusDes) {
        this.statusDes = statusDes;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getLoginUserCode() {
        return loginUserCode;
    }

    public void setLoginUserCode(String loginUserCode) {
        this.loginUserCode = loginUserCode;
    }

    public String getTradingType() {
        return tradingType;
    }

    public void setTradingType(String tradingType) {
        this.tradingType = tradingType;
    }
}
