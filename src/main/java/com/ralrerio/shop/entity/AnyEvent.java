/*
 * Event payload with string constants naming actions on carts, coupons, orders, addresses, user
 * profile, login, network state and goods comments. A sender puts one constant in action and
 * attaches optional data in obj, id and extra. How events are posted and received is up to the
 * callers.
 */
package com.ralrerio.shop.entity;

public class AnyEvent {

    /**
     * 列表数量变化
     */
    public static final String CARTS_NUM_UPDATE = "carts_num_update";
    /**
     * 购物车列表变化
     */
    public static final String CARTS_UPDATE = "carts_update";
    /**
     * 结算关闭
     */
    public static final String CLOSE_SETTLE = "close_settle";
    /**
     * 优惠券列表变化
     */
    public static final String COUPONS_UPDATE = "coupons_update";
    /**
     * 订单数量变化
     */
    public static final String ORDER_NUM_UPDATE = "order_num_update";

    /**
     * 地址添加
     */
    public static final String ADDRESS_ADDED = "address_added";
    /**
     * 地址删除
     */
    public static final String ADDRESS_DELETE = "address_delete";
    /**
     * 跳转到购物车
     */
    public static final String JUMP_TO_CARTS = "jump_to_carts";
    /**
     * 关闭订单
     */
    public static final String CLOSE_ORDER = "close_order";
    /**
     * 关闭订单信息
     */
    public static final String CLOSE_ORDER_INFO = "close_order_info";

    /**
     * 用户修改信息
     */
    public static final String USER_PROFILE_CHANGED = "user_profile_changed";

    /**
     * 客户订单列表状态变化
     */
    public static final String CUSTOMER_ORDER_STATUS_CHANGED = "customer_order_status_changed";

    /**
     * 用户登录
     */
    public static final String USER_LOGIN_IN = "user_login_in";
    /**
     * 用户登出
     */
    public static final String USER_LOGIN_OUT = "user_login_out";

    /**
     * 网络是否可用
     */
    public static final String NET_ISAVAILABLE = "net_isavailable";

    /**
     * 商品评价
     */
    public static final String GOODS_COMMENT = "goods_comment";

    /**
     * 刷新订单列表
     */
    public static final String ORDER_LIST_REFRESH = "order_list_refresh";

    /**
     * Holds one of the constants above; compare with equals, since only the text identifies the
     * action.
     */
    public String action;

    /**
     * Untyped payload, so receivers must know what type each action carries and cast it.
     */
    public Object obj;
    /**
     * Numeric payload; as an int field it reads 0 when not set.
     */
    public int id;
    /**
     * A second untyped payload next to obj, cast by the receiver in the same way.
     */
    public Object extra;
}
