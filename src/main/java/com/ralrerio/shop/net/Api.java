/*
 * Holds the address constants for the app's server calls: a separate image host, a separate policy
 * address, and a set of API endpoint URLs. Each endpoint is built when the class initialises by
 * appending a controller path and method name to one shared host prefix. The endpoints are grouped
 * by screen: login and registration, home page, shop management, cart and user centre, and orders.
 * Each URL is a complete absolute string with no query part, so it fits the url argument of the
 * request helpers in the same package.
 */
package com.ralrerio.shop.net;

/**
 * Api
 * 主机地址+接口地址
 */
public class Api {
    /**
     * 阿里云OSS图片服务器地址
     */
    public static final String ALIOSS = "http://pic.shop.example/";
    /**
     * This is a full address of its own and is not built from HOST, so moving the API host does
     * not move it; ALIOSS above is likewise independent.
     */
    public static final String OSS_POLICY = "http://172.21.3.3:4444/aliyun/oss/policy";

    /**
     * 主机地址
     */
    private static final String HOST = "http://api.shop.example/mall/";

    /**
     * 接口地址
     */
    //登录界面
    public static final String PHONE_CODE = HOST + "loginRegisterController/sendRegisterVerifiCode";
    /**
     * Concatenation happens once, at class initialisation, so a HOST change needs a rebuild rather
     * than a runtime setting; for example, VERSION becomes the HOST prefix followed by
     * loginRegisterController/version.
     */
    public static final String VERSION = HOST + "loginRegisterController/version";//版本更新
    public static final String REGISTER_CODE = HOST + "loginRegisterController/checkVeriCode";//校验手机验证码
    public static final String PHONE_REGISTER = HOST + "loginRegisterController/phoneRegister";//注册
    public static final String FORGET_USER = HOST + "loginRegisterController/forgetPassword";//忘记密码
    /**
     * FORGET_CODE sits under the same controller as FORGET_USER, and its path names the
     * forgotten-password verification code step.
     */
    public static final String FORGET_CODE = HOST + "loginRegisterController/forgetPasswordVerifyCode";
    public static final String LOGIN_USER = HOST + "loginRegisterController/loginIn";//用户登录
    /**
     * Although it is listed with the login endpoints, this one points at goodsController, not
     * loginRegisterController.
     */
    public static final String CHECK_ADDGOODSINFO = HOST + "goodsController/checkAddGoodsInfo";//设置新品
    /**
     * USER_TO_SHOP and REALNAME_AUTHENTICATION are separate server paths for the personal and the
     * company verification routes, and SHOP_STATUS sits alongside them under the same controller.
     */
    public static final String USER_TO_SHOP = HOST + "loginRegisterController/userToShop";//个人实名认证成为店主
    public static final String REALNAME_AUTHENTICATION = HOST + "loginRegisterController/realNameAuthentication";//企业实名认证成为店主
    public static final String SHOP_STATUS = HOST + "loginRegisterController/shopStatus";//账号状态


    //首页
    public static final String GET_INDEX_MENU = HOST + "advertisementController/getIndexMenu";
    /**
     * Constant names here do not always match their paths: QUERY_FIRST_PAGE_TITLE resolves to
     * getSlideShowMap and QUERY_FIRST_PAGE_CONTENT to secondModel, so match server logs by path
     * rather than by name.
     */
    public static final String QUERY_FIRST_PAGE_TITLE = HOST + "advertisementController/getSlideShowMap";
    public static final String QUERY_FIRST_PAGE_CONTENT = HOST + "advertisementController/secondModel";
    public static final String SEARCH_MANUFACTURER = HOST + "goodsTypeServiceController/searchManufacturer";
    public static final String SEARCH_SECOND_GOODSTYPE = HOST + "goodsTypeServiceController/searchSecondGoodsType";
    /**
     * GET_SUBTYPE_BYPARENTID resolves to advertisementController/searchMoreGoods, not to a
     * goods-type controller.
     */
    public static final String GET_SUBTYPE_BYPARENTID = HOST + "advertisementController/searchMoreGoods";
    public static final String SEARCH_WEB = HOST + "goodsController/searchWeb";
    public static final String GET_NEW_HOST = HOST + "advertisementController/getNewHost";//进入app获取最新资讯

    //店铺
    public static final String SHOP_TYPE = HOST + "goodsTypeServiceController/queryAllShopsType";
    /**
     * QUERY_ALLGOODS_TYPE holds exactly the same string as SHOP_TYPE (queryAllShopsType); the
     * similarly named GET_SHOP_GOODS in the order group is the one that resolves to
     * queryAllGoodsType.
     */
    public static final String QUERY_ALLGOODS_TYPE = HOST + "goodsTypeServiceController/queryAllShopsType";
    public static final String GET_SHOP_INFO = HOST + "shopController/getShopInfo";
    public static final String MODIFY_SHOP_INFO = HOST + "shopController/modifyShopInfo";
    /**
     * MY_SHOPPF, MY_SHOP_HEADER and MY_SHOPLS all live under goodsCenterController, while the
     * shop's own info read and update go to shopController.
     */
    public static final String MY_SHOPPF = HOST + "goodsCenterController/myShopPf";
    public static final String MY_SHOP_HEADER = HOST + "goodsCenterController/myShopHeader";
    public static final String FIND_GOODS_BYSHOPS = HOST + "goodsController/findGoodsByShops";//根据店铺ID查找商品列表
    public static final String FIND_PARENT_TYPE = HOST + "allGoodsTypeController/findParentType";
    public static final String MY_SHOPLS = HOST + "goodsCenterController/myShopLs";
    public static final String ADD_GOODS = HOST + "goodsController/addGoods";
    /**
     * Specification endpoints are split across two controllers: adding goes to goodsController,
     * while listing, deleting and updating by id go to goodsCenterController.
     */
    public static final String ADD_SPECIFICATION = HOST + "goodsController/addSpecification";//添加商品规格
    public static final String FINDALL_SPECIFICATION = HOST + "goodsCenterController/findAllSpecification";//查询商品规格
    public static final String DELETE_SPECIFICATION = HOST + "goodsCenterController/deleteSpecification";//删除商品规格
    public static final String DELETE_GOODS_INLIST = HOST + "goodsCenterController/deleteGoodsInList";//删除商品
    /**
     * Coupon paths use snake_case method names such as find_coupons_user, and these strings must
     * match the server path exactly, so they cannot be renamed to camel case.
     */
    public static final String FIND_COUPONS_USER = HOST + "couponsController/find_coupons_user";
    public static final String SCAN_PRCODE = HOST + "shopController/scanPrcode";//二维码扫描
    public static final String BINDING_COUPONS = HOST + "couponsController/binding_coupons";//给用户绑定优惠券
    /**
     * Listing and delisting go through merchantReviewController rather than the goods controllers
     * used for editing.
     */
    public static final String PUTON_GOODS = HOST + "merchantReviewController/putOnGoods";//商品上架
    public static final String PUT_DOWN_GOODS = HOST + "merchantReviewController/putDownGoods";//商品下架
    public static final String ADD_GOODS_INFO_OTHERS = HOST + "goodsCenterController/addGoodsInfoOthers";//修改商品公共属性
    public static final String UPDATE_SPECIFICATIONBYID = HOST + "goodsCenterController/updateSpecificationByid";//商品规格属性修改
    public static final String MODIFY_STOCK_NUM = HOST + "goodsController/modifyStockNum";//修改商品库存
    /**
     * FOLLOW shares myFocusController with SELECT_FOCUS_GOODS_LIST and SELECT_FOCUS_SHOPS_LIST,
     * which read back what was followed.
     */
    public static final String FOLLOW = HOST + "myFocusController/follow";//收藏

    //购物车
    public static final String ADD_SHOPPING_CART = HOST + "shoppingCartController/addShoppingCart";//添加购物车
    /**
     * Despite the cart heading, this group also holds feedback, user-centre, address, freight and
     * first-order endpoints, so the heading does not tell which controller a constant uses.
     */
    public static final String CARTS_SELECT_BY_USERPHONE = HOST + "shoppingCartController/selectByUserPhone";//查看购物车列表
    public static final String UPDATE_NUM = HOST + "shoppingCartController/updateNum";//更新购物车商品数量
    public static final String DELETE_SHOPPING_CART = HOST + "shoppingCartController/deleteShoppingCart";//购物车中移除一件商品
    public static final String SHOPPING_CART_NUM = HOST + "shoppingCartController/shoppingCart_num";//查询当前购物车数量
    /**
     * According to their comments, the three settlement endpoints cover checking which items can
     * be settled, creating the multi-item order and paying for it, and all three sit under
     * shoppingCartController.
     */
    public static final String SHOPPING_CART_SETTLEMENT = HOST + "shoppingCartController/shoppingCartsettlement";//创建订单前确认可结算的商品
    public static final String SETTLEMENT_PAY = HOST + "shoppingCartController/settlementPay";//多商品支付
    public static final String SETTLEMENT = HOST + "shoppingCartController/settlement";//多商品生成订单
    public static final String SELECT_RETURN_ORDER = HOST + "tradeOrderCenterController/select_return_order";//查看退货原因
    public static final String ADD_FEEDBACK = HOST + "feedbackController/add_feedBack";//填写反馈提交，并上传图片
    public static final String SELECT_FEEDBACK_TYPE = HOST + "feedbackController/select_feedBack_type";//查询反馈类型
    public static final String SELECT_IF_FIRSTORDER = HOST + "tradingOrderController/select_if_firstOrder";//判断是否首单
    public static final String MODIFY_PASSWORD = HOST + "userCenterController/modifyPassword";//修改密码
    public static final String MODIFY_INFORMATION = HOST + "userCenterController/modifyInfomation";//修改个人信息
    public static final String GET_USER_INFO_BYTEL = HOST + "userCenterController/getUserInfoByTel";//查询个人信息
    public static final String SELECT_FOCUS_GOODS_LIST = HOST + "myFocusController/selectFocusGoodsList";//查询关注的商品列表
    public static final String SELECT_FOCUS_SHOPS_LIST = HOST + "myFocusController/selectFocusShopsList";//查询关注的店铺列表
    /**
     * This stores the device's push channel id against the user through userCenterController.
     */
    public static final String SAVE_CHANNEL_ID = HOST + "userCenterController/saveChannelId";//保存极光ChannelId
    public static final String FREIGHT_MONEY = HOST + "tradingOrderController/freightMoney";//计算运费
    public static final String GET_DEFAULT_ADDRESS = HOST + "userCenterController/getDefaultAddress";//查询默认地址信息
    public static final String SETTING_DEFAULT_ADDRESS = HOST + "userCenterController/settingDefaultAddress";//设置用户默认地址
    public static final String GET_RECEIVED_ADDRESSLIST = HOST + "userCenterController/getReceivedAddressList";//查询用户收货地址列表
    public static final String ADD_RECEIVE_ADDRESS = HOST + "userCenterController/addReceiveAddress";//添加用户收货地址
    public static final String DELETE_RECEIVE_ADDRESS = HOST + "userCenterController/deleteReceiveAddress";//删除收货地址
    public static final String EDIT_RECEIVE_ADDRESS = HOST + "userCenterController/modifyReceiveAddress";//编辑收货地址
    /**
     * FREE_FREIGHT is a path ending in .html under view/ rather than a controller method like
     * every other constant built from HOST.
     */
    public static final String FREE_FREIGHT = HOST + "view/freeFreight.html";//免邮费提示

    //订单
    public static final String QUERY_ORDERS = HOST + "tradeOrderCenterController/queryOrders";
    /**
     * Order endpoints are split: after-purchase actions such as querying, receipt, return,
     * deletion and cancellation go to tradeOrderCenterController, while creating, paying and
     * confirming go to tradingOrderController.
     */
    public static final String CONFIRM_RECEIPT = HOST + "tradeOrderCenterController/confirmReceipt";
    public static final String MYORDERS = HOST + "tradeOrderCenterController/myOrders";
    /**
     * SENCOND_PAY and CREATE_ORDER share tradingOrderController with FREIGHT_MONEY and
     * SELECT_IF_FIRSTORDER, which are declared in the cart group.
     */
    public static final String SENCOND_PAY = HOST + "tradingOrderController/sencondPay";
    public static final String CREATE_ORDER = HOST + "tradingOrderController/createOrder";
    public static final String RETURN_PRODUCT = HOST + "tradeOrderCenterController/return_product";//退货
    public static final String DELETE_MYORDERS = HOST + "tradeOrderCenterController/deleteMyOrders";
    /**
     * ADD_APPRAISE goes to feedbackController, the same controller as ADD_FEEDBACK and
     * SELECT_FEEDBACK_TYPE.
     */
    public static final String ADD_APPRAISE = HOST + "feedbackController/add_appraise";
    public static final String SLECT_ORDER_NUM = HOST + "tradeOrderCenterController/slect_order_num";
    /**
     * FIND_MY_COUPONS and SEND_SMS use couponsController with snake_case paths, like the coupon
     * endpoints in the shop group.
     */
    public static final String FIND_MY_COUPONS = HOST + "couponsController/find_my_coupons";
    public static final String SEND_SMS = HOST + "couponsController/send_sms";//分享完成调用后台发送红包
    public static final String CANCEL_ORDER = HOST + "tradeOrderCenterController/canelOrder";//取消订单
    public static final String WAIT_ORDER_LIST = HOST + "tradeOrderCenterController/waitOrderList";//待处理订单列表
    public static final String MESSAG_LIST = HOST + "messageNotificationController/messag_list";//消息通知
    public static final String CONFIRM_ORDER = HOST + "tradingOrderController/confirmOrder";//残忍作废订单
    public static final String PAYSUCCESS = HOST + "tradingOrderController/paySuccess";//支付成功
    public static final String CHECK_PAY_STATUS = HOST + "tradingOrderController/checkPayStatus";
    /**
     * Although it is placed among the order endpoints, GET_SHOP_GOODS points at
     * goodsTypeServiceController, the controller behind SHOP_TYPE.
     */
    public static final String GET_SHOP_GOODS = HOST + "goodsTypeServiceController/queryAllGoodsType";
    public static final String UPDATE_RETURN_APP = HOST + "tradeOrderCenterController/update_return_app";
    public static final String BUY_AGAIN = HOST + "tradeOrderCenterController/buyAgain";
    /**
     * The notice, message-history and express-lookup endpoints all live under
     * messageNotificationController.
     */
    public static final String ANNOUNCEMENT = HOST + "messageNotificationController/getReadNotice";
    public static final String SYSTEM_PAYMESSAGE = HOST + "messageNotificationController/historySystemNotice";//系统消息
    public static final String LOGISTICS_PAYMESSAGE = HOST + "messageNotificationController/historyConsumption";//消费记录
    public static final String LOGISTICS_MESSAGE = HOST + "messageNotificationController/historyRoute";//物流消息
    public static final String FINDEXPRESS_NOBY_EXPRESS_ROUTE = HOST + "messageNotificationController/findexpressNOByExpressRoute";//查询物流信息

}
