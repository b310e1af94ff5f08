/*
 * Stores the logged-in user's profile as JSON in SPHelper under one key: getUserData rebuilds an
 * object on every read, save writes one back, and clearUserData blanks the entry and posts an
 * EventBus event. isLogin derives login state from the stored loginUserCode.
 */
package com.ralrerio.shop.entity;

import com.alibaba.fastjson.JSON;
import com.android.library.base.BaseEntity;
import com.android.library.kit.Kit;
import com.android.library.kit.SPHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录用户信息，同时保存当前登录的用户
 */
public class UserData extends BaseEntity {

    private static final String KEY_USER_DATA = "userData";

    private String loginUserCode;
    private String nickName;
    private String headImg;
    /**
     * Boxed Integer, so sex and age stay null when not set rather than reading as 0.
     */
    private Integer sex;
    private Integer age;
    private String province;
    private String city;
    private String area;

    /**
     * 是否已登录
     */
    public static boolean isLogin() {
        // Reads and parses the stored JSON on every call; a blank store gives a new UserData whose
        // loginUserCode is null, so this returns false.
        return !Kit.isEmpty(getUserData().getLoginUserCode());
    }

    /**
     * 每次调用都从存储中重新读取一份；未登录时返回空的用户
     */
    public static UserData getUserData() {
        String json = (String) SPHelper.get(KEY_USER_DATA, "");
        if (Kit.isEmpty(json)) {
            return new UserData();
        }
        // The parsed object is a fresh copy; changes to it persist only after save() is called on
        // it.
        return JSON.parseObject(json, UserData.class);
    }

    /**
     * 清除登录用户并通知 user_login_out
     */
    public static void clearUserData() {
        // Writes "" instead of removing the key, and getUserData treats both as no user. The Token
        // entry uses a separate key and is left unchanged.
        SPHelper.put(KEY_USER_DATA, "");
        // Posted after the entry is blanked, so subscribers that call getUserData already see an
        // empty user.
        EventBus.getDefault().post("user_login_out");
    }

    /**
     * 保存为当前登录用户
     */
    public void save() {
        SPHelper.put(KEY_USER_DATA, toJSON());
    }

    public String getLoginUserCode() {
        return loginUserCode;
    }

    public void setLoginUserCode(String loginUserCode) {
        this.loginUserCode = loginUserCode;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
