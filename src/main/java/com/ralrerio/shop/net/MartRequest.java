/*
 * Builds and sends the client's requests to the mall server, one static method per server
 * operation. Each method copies its arguments into a fastjson JSONObject under the key names the
 * server expects, serializes it to text and makes exactly one Http call with a fixed URL, handing
 * the caller's listener straight through, so any reply handling happens in Http and the listener,
 * not here. Most methods use Http.postJSON; the four home-page methods call Http.post with null
 * parameters, and ossPolicy calls Http.get against a separate host. No instance or mutable state
 * is kept, so the methods can be called in any order and from any caller.
 */
package com.ralrerio.shop.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.L;
import com.ralrerio.shop.entity.Goods;
import com.ralrerio.shop.entity.WaresShop;

import java.util.List;

/**
 * 超市请求
 */
public class MartRequest {

    /**
     * Compile-time constant, so its value is copied into every class that reads it; changing it
     * means recompiling those callers too, not just this class.
     */
    public final static int REQUEST_OK = 1000;

    /**
     * Kept one above REQUEST_OK; code that compares outcomes should use these names rather than
     * the bare numbers, since nothing here ties the two values together.
     */
    public final static int REQUEST_FAILURE = 1001;

    /*注册*/
    public static void regist(String nickName, String loginUserCode, String verifyCode, String password, int status, Http.OnHttpListener onHttpListener) {
        // no invitation code: fastjson leaves the null field out of the request
        regist(nickName, loginUserCode, verifyCode, password, status, null, onHttpListener);
    }

    /*验证码*/
    public static void Verification(String loginUserCode, String verifyCode, Http.OnHttpListener onHttpListener) {
        // A fresh JSONObject per call keeps requests independent; nothing is reused between calls.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginUserCode", loginUserCode);
        jsonObject.put("verifyCode", verifyCode);

        Http.postJSON("http://api.mall.example/mall/loginRegisterController/checkVeriCode", jsonObject.toJSONString(), onHttpListener);
    }

    /*再次获取*/
    public static void sendCode(String loginUserCode, String status, Http.OnHttpListener onHttpListener) {
        // status is a String here, so it is sent as a JSON string: passing "1" gives "status":"1",
        // whereas regist takes an int and would send "status":1. The server sees different JSON
        // types for these two fields.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginUserCode", loginUserCode);
        jsonObject.put("status", status);

        Http.postJSON("http://api.mall.example/mall/loginRegisterController/sendRegisterVerifiCode", jsonObject.toJSONString(), onHttpListener);
    }

    /*登录*/
    public static void login(String loginUserCode, String password, Http.OnHttpListener onHttpListener) {
        // The password goes into the body exactly as passed; no hashing or encoding happens in
        // this method.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginUserCode", loginUserCode);
        jsonObject.put("password", password);

        Http.postJSON("http://api.mall.example/mall/loginRegisterController/loginIn", jsonObject.toJSONString(), onHttpListener);
    }

    /*获取所有店铺类型*/
    public static void getShopName(Http.OnHttpListener onHttpListener) {
        // With no fields added, the body sent is the empty object {}; the endpoint still gets a
        // JSON body rather than none.
        JSONObject jsonObject = new JSONObject();

        Http.postJSON("http://api.mall.example/mall/goodsTypeServiceController/queryAllShopsType", jsonObject.toJSONString(), onHttpListener);
    }

    /*个人中心*/
    /*优惠券列表*/
    public static void findCoupons(Http.OnHttpListener onHttpListener) {
        // Same empty-body pattern as getShopName: the body is {} and any user context must travel
        // outside the body.
        JSONObject jsonObject = new JSONObject();

        Http.postJSON("http://api.mall.example/mall/couponsController/find_my_coupons", jsonObject.toJSONString(), onHttpListener);
    }

    /*绑定优惠券*/
    public static void bindCoupons(String couponsCode, String smsCode, Http.OnHttpListener onHttpListener) {
        // Both values are sent as strings; a null argument is left out of the JSON, so the server
        // receives only the other key.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("couponsCode", couponsCode);
        jsonObject.put("smsCode", smsCode);

        Http.postJSON("http://api.mall.example/mall/couponsController/binding_coupons", jsonObject.toJSONString(), onHttpListener);
    }

    /*发送短信*/
    public static void sendSMS(Http.OnHttpListener onHttpListener) {
        // Empty body {}; this method takes no phone number, unlike sendCode and sendForgetCode
        // which put loginUserCode in the body.
        JSONObject jsonObject = new JSONObject();

        Http.postJSON("http://api.mall.example/mall/couponsController/send_sms", jsonObject.toJSONString(), onHttpListener);
    }

    /*获取优惠券配置*/
    public static void findCouponsUser(Http.OnHttpListener onHttpListener) {
        JSONObject jsonObject = new JSONObject();

        Http.postJSON("http://api.mall.example/mall/couponsController/find_coupons_user", jsonObject.toJSONString(), onHttpListener);
    }

    /*申请店铺*/
    public static void userToShop(String alipayNo, String authorize, String businessLicense, String circulationPermit, String contactsIdCardHple, String contactsIdCardOther, String contactsIdCardPositive, String inspectionReport, String legalIdCardHold, String legalIdCardOther, String legalIdCardPositive, String license, String powerOfAttorney, String tradeMark, String idCard, String power, String qqNO, String realName, String shopsName, String shopsTypeId, Http.OnHttpListener onHttpListener) {
        // Each of the twenty parameters is copied to a key with the same name, including the
        // spelling contactsIdCardHple; renaming a parameter does not rename its key, but editing a
        // key string changes what the server receives.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("alipayNo", alipayNo);
        jsonObject.put("authorize", authorize);
        jsonObject.put("businessLicense", businessLicense);
        jsonObject.put("circulationPermit", circulationPermit);
        jsonObject.put("contactsIdCardHple", contactsIdCardHple);
        jsonObject.put("contactsIdCardOther", contactsIdCardOther);
        jsonObject.put("contactsIdCardPositive", contactsIdCardPositive);
        jsonObject.put("inspectionReport", inspectionReport);
        jsonObject.put("legalIdCardHold", legalIdCardHold);
        jsonObject.put("legalIdCardOther", legalIdCardOther);
        jsonObject.put("legalIdCardPositive", legalIdCardPositive);
        jsonObject.put("license", license);
        jsonObject.put("powerOfAttorney", powerOfAttorney);
        jsonObject.put("tradeMark", tradeMark);
        jsonObject.put("idCard", idCard);
        jsonObject.put("power", power);
        jsonObject.put("qqNO", qqNO);
        jsonObject.put("realName", realName);
        jsonObject.put("shopsName", shopsName);
        jsonObject.put("shopsTypeId", shopsTypeId);

        // Posts to the same userToShop URL as Merchants, which sends a smaller set of these
        // fields; the two methods must agree with one server operation.
        Http.postJSON("http://api.mall.example/mall/loginRegisterController/userToShop", jsonObject.toJSONString(), onHttpListener);
    }

    /*注册商家*/
    public static void Merchant(String shopname, String shoptype, String power, String name, String phone, String pay,
                                String qq, String Idcard, String nikename, String password, String number, String[] strFace, Http.OnHttpListener onHttpListener) {
        // Parameter names do not match the keys: phone becomes loginUserCode, nikename becomes
        // nickName, number becomes verifyCode, pay becomes alipayNo, name becomes realName, qq
        // becomes qqNO and Idcard becomes idCard. Keep that mapping when editing callers.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginUserCode", phone);
        jsonObject.put("password", password);
        jsonObject.put("nickName", nikename);
        // A fixed int 2 is sent as the number status, unlike sendCode where status is a String;
        // callers cannot choose this value.
        jsonObject.put("status", 2);
        jsonObject.put("shopsTypeId", shoptype);
        jsonObject.put("verifyCode", number);
        jsonObject.put("alipayNo", pay);
        jsonObject.put("shopsName", shopname);
        jsonObject.put("realName", name);
        jsonObject.put("qqNO", qq);
        jsonObject.put("idCard", Idcard);
        jsonObject.put("power", power);
        // strFace is read by position 0 through 12, so it needs at least 13 entries or an
        // ArrayIndexOutOfBoundsException is thrown before any request is made; index 0 goes to
        // legalIdCardPositive and index 12 to inspectionReport, and reordering the array changes
        // which image key gets which value.
        jsonObject.put("legalIdCardPositive",strFace[0]);
        jsonObject.put("legalIdCardOther",strFace[1]);
        jsonObject.put("legalIdCardHold",strFace[2]);
        jsonObject.put("contactsIdCardPositive",strFace[3]);
        jsonObject.put("contactsIdCardOther",strFace[4]);
        jsonObject.put("contactsIdCardHple",strFace[5]);
        jsonObject.put("businessLicense",strFace[6]);
        jsonObject.put("powerOfAttorney",strFace[7]);
        jsonObject.put("tradeMark",strFace[8]);
        jsonObject.put("authorize",strFace[9]);
        jsonObject.put("license",strFace[10]);
        jsonObject.put("circulationPermit",strFace[11]);
        jsonObject.put("inspectionReport",strFace[12]);
        // Same phoneRegister URL that regist uses; this body adds the shop and document fields on
        // top of the account fields regist sends.
        Http.postJSON("http://api.mall.example/mall/loginRegisterController/phoneRegister", jsonObject.toJSONString(), onHttpListener);
    }

    /*登录后申请商家*/
    public static void Merchants(String shopsName, String shopsTypeId, String power, String alipayNo,
                                 String legalIdCardPositive, String legalIdCardOther,String legalIdCardHold, String businessLicense,
                                 String powerOfAttorney, String tradeMark, String license, String circulationPermit, String inspectionReport,
                                 Http.OnHttpListener onHttpListener) {
        // Sends thirteen shop fields with no loginUserCode or password, so it relies on whatever
        // identifies the user outside the body.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("shopsName", shopsName);
        jsonObject.put("shopsTypeId", shopsTypeId);
        jsonObject.put("power", power);
        jsonObject.put("alipayNo", alipayNo);
        jsonObject.put("legalIdCardPositive", legalIdCardPositive);
        jsonObject.put("legalIdCardOther", legalIdCardOther);
        jsonObject.put("legalIdCardHold", legalIdCardHold);
        jsonObject.put("businessLicense", businessLicense);
        jsonObject.put("powerOfAttorney", powerOfAttorney);
        jsonObject.put("tradeMark", tradeMark);
        jsonObject.put("license", license);
        jsonObject.put("circulationPermit", circulationPermit);
        jsonObject.put("inspectionReport", inspectionReport);

        // Same endpoint as userToShop; fields this method does not set are simply absent from the
        // JSON rather than sent as null.
        Http.postJSON("http://api.mall.example/mall/loginRegisterController/userToShop", jsonObject.toJSONString(), onHttpListener);
    }

    /*忘记密码*/
    public static void findPass(String loginUserCode, String verifyCode, String password, Http.OnHttpListener onHttpListener) {
        // The three keys match those used elsewhere for the phone number, code and password, so a
        // null verifyCode drops that key from the JSON entirely.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginUserCode", loginUserCode);
        jsonObject.put("verifyCode", verifyCode);
        jsonObject.put("password", password);

        Http.postJSON("http://api.mall.example/mall/loginRegisterController/forgetPassword", jsonObject.toJSONString(), onHttpListener);
    }

    /*忘记密码*/
    public static void sendForgetCode(String loginUserCode, Http.OnHttpListener onHttpListener) {
        // Only the phone number is sent; the URL differs from sendCode, which also sends a status.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginUserCode", loginUserCode);

        Http.postJSON("http://api.mall.example/mall/loginRegisterController/forgetPasswordVerifyCode", jsonObject.toJSONString(), onHttpListener);
    }


    /*首页接口1*/
    public static void getIndexBannerAndCategory(Http.OnHttpListener onHttpListener) {
        // Uses Http.post with null parameters instead of a JSON body, unlike the postJSON calls
        // elsewhere in this class; what null means to Http is decided there.
        Http.post("http://api.mall.example/mall/advertisementController/getSlideShowMap", null, onHttpListener);
    }

    /*首页接口2*/
    public static void getIndexMenu(Http.OnHttpListener onHttpListener) {
        Http.post("http://api.mall.example/mall/advertisementController/getIndexMenu", null, onHttpListener);
    }

    /*首页接口3*/
    public static void getNewHost(Http.OnHttpListener onHttpListener) {
        // Same null-parameter Http.post pattern as getIndexBannerAndCategory and getIndexMenu.
        Http.post("http://api.mall.example/mall/advertisementController/getNewHost", null, onHttpListener);
    }

    /*首页接口4*/
    public static void getIndex(Http.OnHttpListener onHttpListener) {
        // The method name and the URL path segment differ; callers find this endpoint under
        // getIndex.
        Http.post("http://api.mall.example/mall/advertisementController/secondModel", null, onHttpListener);
    }

    /*收藏商品列表*/
    public static void selectFocusGoodsList(Http.OnHttpListener onHttpListener) {
        // JSON.toJSONString on an empty JSONObject yields {}, the same text that new
        // JSONObject().toJSONString() gives in later methods.
        Http.postJSON("http://api.mall.example/mall/myFocusController/selectFocusGoodsList", JSON.toJSONString(new JSONObject()), onHttpListener);
    }

    /*收藏店铺列表*/
    public static void selectFocusShopsList(JSONObject jsonObject, Http.OnHttpListener onHttpListener) {
        // The body is always built from a new empty JSONObject, so the request sent is {}.
        Http.postJSON("http://api.mall.example/mall/myFocusController/selectFocusShopsList", JSON.toJSONString(new JSONObject()), onHttpListener);
    }

    /*修改密码接口*/
    public static void modifyPassword(String password, String newPassword, Http.OnHttpListener onHttpListener) {
        // Both old and new passwords travel in the same body, so the server can check the old one
        // before applying the new.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("password", password);
        jsonObject.put("newPassword", newPassword);

        Http.postJSON("http://api.mall.example/mall/userCenterController/modifyPassword", jsonObject.toJSONString(), onHttpListener);
    }

    /*根据当前手机号码获取用户信息*/
    public static void getUserInfobytel(Http.OnHttpListener onHttpListener) {
        Http.postJSON("http://api.mall.example/mall/userCenterController/getUserInfoByTel", JSON.toJSONString(new JSONObject()), onHttpListener);
    }

    /*修改个人信息*/
    public static void modifyInformation(String area, String headImg, String province, String city, String nickName,
                                        String sex, String age, Http.OnHttpListener onHttpListener) {
        // age and sex are Strings, so they go out as JSON strings, for example "age":"20" rather
        // than "age":20; a null argument removes its key.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("area", area);
        jsonObject.put("headImg", headImg);
        jsonObject.put("province", province);
        jsonObject.put("city", city);
        jsonObject.put("nickName", nickName);
        jsonObject.put("sex", sex);
        jsonObject.put("age", age);

        Http.postJSON("http://api.mall.example/mall/userCenterController/modifyInfomation", jsonObject.toJSONString(), onHttpListener);
    }

    /*添加收货地址*/
    public static void addReceiveAddress(String area, String city, String detailAddress, String province,
                                         String receiveName, String receivePhone, Http.OnHttpListener onHttpListener) {
        // Six address fields with no id; editReceiveAddress sends the same six plus id.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("area", area);
        jsonObject.put("city", city);
        jsonObject.put("detailAddress", detailAddress);
        jsonObject.put("province", province);
        jsonObject.put("receiveName", receiveName);
        jsonObject.put("receivePhone", receivePhone);

        Http.postJSON("http://api.mall.example/mall/userCenterController/addReceiveAddress", jsonObject.toJSONString(), onHttpListener);
    }

    /*编辑收货地址*/
    public static void editReceiveAddress(String id, String area, String city, String detailAddress, String province,
                                          String receiveName, String receivePhone, Http.OnHttpListener onHttpListener) {
        // id is what distinguishes this from addReceiveAddress; with a null id the key is dropped
        // and the body carries only the six address fields that addReceiveAddress also sends.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("area", area);
        jsonObject.put("city", city);
        jsonObject.put("detailAddress", detailAddress);
        jsonObject.put("province", province);
        jsonObject.put("receiveName", receiveName);
        jsonObject.put("receivePhone", receivePhone);

        Http.postJSON("http://api.mall.example/mall/userCenterController/modifyReceiveAddress", jsonObject.toJSONString(), onHttpListener);
    }

    /*收货地址列表*/
    public static void getReceivedAddresslist(Http.OnHttpListener onHttpListener) {
        // Empty {} body; the list returned depends only on what identifies the user outside this
        // JSON.
        Http.postJSON("http://api.mall.example/mall/userCenterController/getReceivedAddressList", JSON.toJSONString(new JSONObject()), onHttpListener);
    }

    /*设置默认地址*/
    public static void settingDefaultAddress(String id, String ifDefault, Http.OnHttpListener onHttpListener) {
        // ifDefault is passed through as a String, so the server receives whatever text the caller
        // chose.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("ifDefault", ifDefault);

        Http.postJSON("http://api.mall.example/mall/userCenterController/settingDefaultAddress", jsonObject.toJSONString(), onHttpListener);
    }

    /*通过状态查询订单*/
    public static void waitOrderList(String status, Http.OnHttpListener onHttpListener) {
        // status is a String here; queryOrders also sends status as a String but adds an Integer
        // page.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("status", status);

        Http.postJSON("http://api.mall.example/mall/tradeOrderCenterController/waitOrderList", jsonObject.toJSONString(), onHttpListener);
    }

    /*我的订单*/
    public static void myOrders(JSONObject jsonObject, Http.OnHttpListener onHttpListener) {
        // Posts the empty object {} regardless of what the caller passes in.
        Http.postJSON("http://api.mall.example/mall/tradeOrderCenterController/myOrders", JSON.toJSONString(new JSONObject()), onHttpListener);
    }

    /*删除收货地址*/
    public static void deleteReceiveAddress(String id, Http.OnHttpListener onHttpListener) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);

        Http.postJSON("http://api.mall.example/mall/userCenterController/deleteReceiveAddress", jsonObject.toJSONString(), onHttpListener);
    }

    /*购物车查询，通过手机号*/
    public static void selectCarts(String loginUserCode, int page, Http.OnHttpListener onHttpListener) {
        // page is an int, so it is sent as a JSON number, "page":1, unlike myShopls, whose String
        // page is sent as "page":"1".
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginUserCode", loginUserCode);
        jsonObject.put("page", page);

        Http.postJSON("http://api.mall.example/mall/shoppingCartController/selectByUserPhone", jsonObject.toJSONString(), onHttpListener);
    }

    /*购物车商品删除*/
    public static void deleteShoppingCart(List<String> carCodes, Http.OnHttpListener onHttpListener) {
        JSONObject jsonObject = new JSONObject();
        // The list is turned into JSON text first and stored as a string value, so the body holds
        // an escaped array string: codes a and b give {"carCode":"[\"a\",\"b\"]"}, and an empty
        // list gives {"carCode":"[]"}.
        String str = JSON.toJSONString(carCodes);
        jsonObject.put("carCode", str);

        Http.postJSON("http://api.mall.example/mall/shoppingCartController/deleteShoppingCart", jsonObject.toJSONString(), onHttpListener);
    }

    /*订单取消*/
    public static void cancelOrder(String orderNO, Http.OnHttpListener onHttpListener) {
        // The key is spelled orderNO; the URL path segment is canelOrder as written.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("orderNO", orderNO);

        Http.postJSON("http://api.mall.example/mall/tradeOrderCenterController/canelOrder", jsonObject.toJSONString(), onHttpListener);
    }

    /*我的店铺头*/
    public static void myShopHeader(JSONObject jsonObject, Http.OnHttpListener onHttpListener) {
        // Body is {} no matter what JSONObject is passed.
        Http.postJSON("http://api.mall.example/mall/goodsCenterController/myShopHeader", JSON.toJSONString(new JSONObject()), onHttpListener);
    }

    /*商品列表*/
    public static void myShopls(String page, Http.OnHttpListener onHttpListener) {
        // page is a String here, so it is sent as a JSON string.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("page", page);

        Http.postJSON("http://api.mall.example/mall/goodsCenterController/myShopLs", jsonObject.toJSONString(), onHttpListener);
    }

    /*删除订单*/
    public static void deleteMyOrders(String orderNO, Http.OnHttpListener onHttpListener) {
        // Shares its URL with deleteMyorders but sends the value under orderNO, whereas
        // deleteMyorders sends it under preCode; the two names differ only in the case of one
        // letter.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("orderNO", orderNO);

        Http.postJSON("http://api.mall.example/mall/tradeOrderCenterController/deleteMyOrders", jsonObject.toJSONString(), onHttpListener);
    }

    /*按状态查询店铺商品*/
    public static void findGoodsByshops(String status, Http.OnHttpListener onHttpListener) {
        // status is sent as a String under the goodsController path, not goodsCenterController.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("status", status);

        Http.postJSON("http://api.mall.example/mall/goodsController/findGoodsByShops", jsonObject.toJSONString(), onHttpListener);
    }

    /*查询父商品类型*/
    public static void queryAllgoodsType(Http.OnHttpListener onHttpListener) {
        // Empty {} body; the URL path segment is findParentType, not matching the method name.
        Http.postJSON("http://api.mall.example/mall/allGoodsTypeController/findParentType", JSON.toJSONString(new JSONObject()), onHttpListener);
    }

    /*查询所有子商品类型*/
    public static void searchSecondGoodstype(Http.OnHttpListener onHttpListener) {
        Http.postJSON("http://api.mall.example/mall/goodsTypeServiceController/searchSecondGoodsType", JSON.toJSONString(new JSONObject()), onHttpListener);
    }

    /*查询子商品*/
    public static void getSubtypeByParentId(String parentType, String scenId, String flag, int page, String goodsName, Http.OnHttpListener onHttpListener) {
        // page is an int and goes out as a number; the other four values are strings, and any that
        // are null are left out of the body.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("parentType", parentType);
        jsonObject.put("scenId", scenId);
        jsonObject.put("flag", flag);
        jsonObject.put("page", page);
        jsonObject.put("goodsName", goodsName);

        // fastjson's JSONObject.toString returns the same text as toJSONString, so this body has
        // the same form as in the other methods.
        Http.postJSON("http://api.mall.example/mall/advertisementController/searchMoreGoods", jsonObject.toString(), onHttpListener);
    }

    /*查询商品厂商*/
    public static void searchManufacturer(Http.OnHttpListener onHttpListener) {
        Http.postJSON("http://api.mall.example/mall/goodsTypeServiceController/searchManufacturer", JSON.toJSONString(new JSONObject()), onHttpListener);
    }

    /*添加商品*/
    public static void addGoods(String goodsName, String describe, String productionStartDate, String packaging,
                                String series, String provinc, String city, String district, String expirationDate, String brand, String foodAdditives, String storeMethod,
                                String burdenSheet, String productionPermit, String productStandardCode, Http.OnHttpListener onHttpListener) {
        // The province key is spelled provinc, matching the parameter; all fifteen values are
        // strings and nulls are dropped from the body.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("goodsName", goodsName);
        jsonObject.put("describe", describe);
        jsonObject.put("productionStartDate", productionStartDate);
        jsonObject.put("packaging", packaging);
        jsonObject.put("series", series);
        jsonObject.put("provinc", provinc);
        jsonObject.put("city", city);
        jsonObject.put("district", district);
        jsonObject.put("expirationDate", expirationDate);
        jsonObject.put("brand", brand);
        jsonObject.put("foodAdditives", foodAdditives);
        jsonObject.put("storeMethod", storeMethod);
        jsonObject.put("burdenSheet", burdenSheet);
        jsonObject.put("productionPermit", productionPermit);
        jsonObject.put("productStandardCode", productStandardCode);


        Http.postJSON("http://api.mall.example/mall/goodsController/addGoods", jsonObject.toJSONString(), onHttpListener);
    }

    /*加入购物车*/
    public static void addShoppingCart(String specifCode, String numb, String goodCode, String sellprice, Http.OnHttpListener onHttpListener) {
        // numb and sellprice are Strings, so quantity and price reach the server as JSON strings,
        // for example "numb":"2" and "sellprice":"9.90", not as numbers.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("specifCode", specifCode);
        jsonObject.put("numb", numb);
        jsonObject.put("goodCode", goodCode);
        jsonObject.put("sellprice", sellprice);

        Http.postJSON("http://api.mall.example/mall/shoppingCartController/addShoppingCart", jsonObject.toJSONString(), onHttpListener);
    }

    /*商品批量上架*/
    public static void putonGoods(List<String> carCodes, Http.OnHttpListener onHttpListener) {
        JSONObject jsonObject = new JSONObject();
        // Same stringified-list form as deleteShoppingCart, but under the key goodsNO: codes x and
        // y give {"goodsNO":"[\"x\",\"y\"]"}.
        String str = JSON.toJSONString(carCodes);
        jsonObject.put("goodsNO", str);

        Http.postJSON("http://api.mall.example/mall/merchantReviewController/putOnGoods", jsonObject.toJSONString(), onHttpListener);
    }

    /*批量删除*/
    public static void deleteGoodsInlist(List<String> carCodes, Http.OnHttpListener onHttpListener) {
        JSONObject jsonObject = new JSONObject();
        // Uses the goodsNO string encoding like putonGoods, but posts to goodsCenterController
        // rather than merchantReviewController.
        String str = JSON.toJSONString(carCodes);
        jsonObject.put("goodsNO", str);

        Http.postJSON("http://api.mall.example/mall/goodsCenterController/deleteGoodsInList", jsonObject.toJSONString(), onHttpListener);
    }

    /*批量下架*/
    public static void putDownGoods(List<String> carCodes, Http.OnHttpListener onHttpListener) {
        JSONObject jsonObject = new JSONObject();
        // Body form matches putonGoods exactly; only the URL differs.
        String str = JSON.toJSONString(carCodes);
        jsonObject.put("goodsNO", str);

        Http.postJSON("http://api.mall.example/mall/merchantReviewController/putDownGoods", jsonObject.toJSONString(), onHttpListener);
    }

    /*单个订单删除*/
    public static void deleteMyorders(String carcode, Http.OnHttpListener onHttpListener) {
        JSONObject jsonObject = new JSONObject();
        // The single code travels as preCode, the same key confirmOrder uses.
        jsonObject.put("preCode", carcode);

        Http.postJSON("http://api.mall.example/mall/tradeOrderCenterController/deleteMyOrders", jsonObject.toJSONString(), onHttpListener);
    }

    /*商品库存修改*/
    public static void modifyStockNum(String id, String stockNum, Http.OnHttpListener onHttpListener) {
        // stockNum is a String, so the stock level reaches the server as a JSON string.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("stockNum", stockNum);

        Http.postJSON("http://api.mall.example/mall/goodsController/modifyStockNum", jsonObject.toJSONString(), onHttpListener);
    }

    /*购物车商品数量修改*/
    public static void updateNum(String loginUserCode, String carCode, Integer goodsNum, Http.OnHttpListener onHttpListener) {
        // goodsNum is an Integer, so 3 is sent as "goodsNum":3, and a null goodsNum drops the key
        // instead of sending null.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginUserCode", loginUserCode);
        jsonObject.put("carCode", carCode);
        jsonObject.put("goodsNum", goodsNum);

        Http.postJSON("http://api.mall.example/mall/shoppingCartController/updateNum", jsonObject.toJSONString(), onHttpListener);
    }

    /*搜索*/
    public static void searchWeb(String name, Integer status, Http.OnHttpListener onHttpListener) {
        // status is an Integer here, sent as a JSON number; a null status removes the key.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", name);
        jsonObject.put("status", status);

        Http.postJSON("http://api.mall.example/mall/goodsController/searchWeb", jsonObject.toJSONString(), onHttpListener);
    }

    /*收藏&弃藏*/
    public static void follow(String followCode, String followType, String status, Http.OnHttpListener onHttpListener) {
        // All three values are Strings; followType and status are passed through without checks.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("followCode", followCode);
        jsonObject.put("followType", followType);
        jsonObject.put("status", status);

        Http.postJSON("http://api.mall.example/mall/myFocusController/follow", jsonObject.toJSONString(), onHttpListener);
    }

    /*获取默认收货地址*/
    public static void getDefaultAddress(Http.OnHttpListener onHttpListener) {
        Http.postJSON("http://api.mall.example/mall/userCenterController/getDefaultAddress", JSON.toJSONString(new JSONObject()), onHttpListener);
    }

    /*查看物流*/
    public static void findexpressNobyExpressRoute(String orderCode, String companyCode, String expressNo, Http.OnHttpListener onHttpListener) {
        // Keys differ from parameter names: companyCode is sent as expressCode and expressNo as
        // LogisticCode, with a capital L; keep those exact spellings if either side changes.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("orderCode", orderCode);
        jsonObject.put("expressCode", companyCode);
        jsonObject.put("LogisticCode", expressNo);

        Http.postJSON("http://api.mall.example/mall/messageNotificationController/findexpressNOByExpressRoute", jsonObject.toJSONString(), onHttpListener);
    }

    /*保存推送的唯一id*/
    public static void saveChannelId(String channelId, Http.OnHttpListener onHttpListener) {
        // Sends only channelId; nothing else about the device is added to the body.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channelId", channelId);

        Http.postJSON("http://api.mall.example/mall/userCenterController/saveChannelId", jsonObject.toJSONString(), onHttpListener);
    }

    /*创建订单*/
    public static void createOrder(Integer receiveId,Integer totalMoney,String message,List<WaresShop>waresShops, Http.OnHttpListener onHttpListener) {
        // receiveId and totalMoney are Integers and go out as JSON numbers, so totalMoney carries
        // no fractional part; a null Integer removes its key.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("receiveId", receiveId);
        jsonObject.put("totalMoney", totalMoney);
        jsonObject.put("message", message);
        // The WaresShop list is stored as a real list, so fastjson writes it as a nested JSON
        // array of objects, unlike the stringified lists in deleteShoppingCart.
        jsonObject.put("specif",waresShops);
        // The body text is serialized twice, here for L.d and again for the request; both calls
        // produce the same text.
        L.d("createOrder=>" + JSON.toJSONString(jsonObject));
        Http.postJSON("http://api.mall.example/mall/tradingOrderController/createOrder", jsonObject.toJSONString(), onHttpListener);
    }

    /*支付宝通知回调*/
    public static void paySuccess(String out_trade_no, String trade_no, String seller_email, String buyer_email, String gmt_payment, Http.OnHttpListener onHttpListener) {
        // Keys keep the underscore names of the parameters; gmt_payment is passed as a String, so
        // its format is whatever the caller supplies.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("out_trade_no", out_trade_no);
        jsonObject.put("trade_no", trade_no);
        jsonObject.put("seller_email", seller_email);
        jsonObject.put("buyer_email", buyer_email);
        jsonObject.put("gmt_payment", gmt_payment);

        Http.postJSON("http://api.mall.example/mall/tradingOrderController/paySuccess", jsonObject.toJSONString(), onHttpListener);
    }

    /*订单确认*/
    public static void confirmOrder(String cartCode, Http.OnHttpListener onHttpListener) {
        // Sends a single preCode, the same key deleteMyorders uses.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("preCode", cartCode);

        Http.postJSON("http://api.mall.example/mall/tradingOrderController/confirmOrder", jsonObject.toJSONString(), onHttpListener);
    }

    /*验证是否可添加商品*/
    public static void checkAddgoodsinfo(JSONObject jsonObject, Http.OnHttpListener onHttpListener) {
        Http.postJSON("http://api.mall.example/mall/goodsController/checkAddGoodsInfo", JSON.toJSONString(new JSONObject()), onHttpListener);
    }

    /*获取店铺信息*/
    public static void getShopInfo(JSONObject jsonObject, Http.OnHttpListener onHttpListener) {
        // Body is always {}, independent of the argument.
        Http.postJSON("http://api.mall.example/mall/shopController/getShopInfo", JSON.toJSONString(new JSONObject()), onHttpListener);
    }

    /*物流跟踪*/
    public static void getLogistics(Http.OnHttpListener onHttpListener) {
        // Empty {} body under messageNotificationController.
        Http.postJSON("http://api.mall.example/mall/messageNotificationController/historyRoute", JSON.toJSONString(new JSONObject()), onHttpListener);
    }

    /*支付记录*/
    public static void getPayNotific(Http.OnHttpListener onHttpListener) {
        Http.postJSON("http://api.mall.example/mall/messageNotificationController/historyConsumption", JSON.toJSONString(new JSONObject()), onHttpListener);
    }

    /*系统通知消息*/
    public static void getSystemNotific(Http.OnHttpListener onHttpListener) {
        Http.postJSON("http://api.mall.example/mall/messageNotificationController/historySystemNotice", JSON.toJSONString(new JSONObject()), onHttpListener);
    }

    /*意见反馈分类*/
    public static void selectFeedBackType(Http.OnHttpListener onHttpListener) {
        Http.postJSON("http://api.mall.example/mall/feedbackController/select_feedBack_type", JSON.toJSONString(new JSONObject()), onHttpListener);
    }

    /*是否已读通知*/
    public static void getAnnoun(JSONObject jsonObject, Http.OnHttpListener onHttpListener) {
        // The body is always {}, whatever JSONObject is passed in.
        Http.postJSON("http://api.mall.example/mall/messageNotificationController/getReadNotice", JSON.toJSONString(new JSONObject()), onHttpListener);
    }

    /*修改店铺信息*/
    public static void modifyShopInfo(String shopPicHead, String shopsPicBackground, String shopsAddress,
                                      String shopsContent, Http.OnHttpListener onHttpListener) {
        // Four String fields; null values are dropped, so a null argument is omitted rather than
        // sent as null.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("shopPicHead", shopPicHead);
        jsonObject.put("shopsPicBackground", shopsPicBackground);
        jsonObject.put("shopsAddress", shopsAddress);
        jsonObject.put("shopsContent", shopsContent);

        Http.postJSON("http://api.mall.example/mall/shopController/modifyShopInfo", jsonObject.toJSONString(), onHttpListener);
    }

    /*二次支付*/
    public static void sencondPay(String orderNo, String totalPrice, Http.OnHttpListener onHttpListener) {
        JSONObject jsonObject = new JSONObject();
        // orderNo is sent as tradingOrderCode and totalPrice as a String; the URL segment is
        // sencondPay as written.
        jsonObject.put("tradingOrderCode", orderNo);
        jsonObject.put("totalPrice", totalPrice);

        Http.postJSON("http://api.mall.example/mall/tradingOrderController/sencondPay", jsonObject.toJSONString(), onHttpListener);
    }

    /*意见反馈*/
    public static void addFeedBack(int type,String content,List<String>picUrl, Http.OnHttpListener onHttpListener) {
        // type is an int and goes out as a number, while content is a string.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type",type);
        jsonObject.put("content", content);
        // picUrl is serialized to JSON text before being stored, so the server receives a string
        // such as "[\"u1\",\"u2\"]", and an empty list gives "[]".
        jsonObject.put("picUrl", JSON.toJSONString(picUrl));
        Http.postJSON("http://api.mall.example/mall/feedbackController/add_feedBack", jsonObject.toJSONString(), onHttpListener);
    }

    /*oss授权*/
    public static void ossPolicy(Http.OnHttpListener onHttpListener) {
        // The only GET in this class, and the only URL that targets a raw IP address and port
        // instead of the mall host; null is passed as the parameter set.
        Http.get("http://203.0.113.10:4444/aliyun/oss/policy",null,onHttpListener);
    }
    /*获取店铺状态通过手机号码*/
    public static void shopStatus(Http.OnHttpListener onHttpListener) {
        // Uses new JSONObject().toJSONString(), which gives the same {} body as
        // JSON.toJSONString(new JSONObject()).
        Http.postJSON("http://api.mall.example/mall/loginRegisterController/shopStatus", new JSONObject().toJSONString(), onHttpListener);
    }
    /*消息查询*/
    public static void messagList(Http.OnHttpListener onHttpListener) {
        Http.postJSON("http://api.mall.example/mall/messageNotificationController/messag_list", new JSONObject().toJSONString(), onHttpListener);
    }
    /*查询支付状态*/
    public static void checkPayStatus(Http.OnHttpListener onHttpListener) {
        Http.postJSON("http://api.mall.example/mall/tradingOrderController/checkPayStatus", new JSONObject().toJSONString(), onHttpListener);
    }
    /*扫描店铺二维码*/
    public static void scanPrcode(String shopsCode,Http.OnHttpListener onHttpListener) {
        // The shop code is passed through unchanged as shopsCode.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("shopsCode",shopsCode);

        Http.postJSON("http://api.mall.example/mall/shopController/scanPrcode", jsonObject.toJSONString(), onHttpListener);
    }
    /*获取版本信息*/
    public static void version(Http.OnHttpListener onHttpListener) {
        // Empty {} body, so no client version number is sent in the request.
        Http.postJSON("http://api.mall.example/mall/loginRegisterController/version", new JSONObject().toJSONString(), onHttpListener);
    }
    /*获取商品规格*/
    public static void findallSpecification(String goodsCode,String status,Http.OnHttpListener onHttpListener) {
        // goodsCode and status are both Strings.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("goodsCode", goodsCode);
        jsonObject.put("status",status);

        Http.postJSON("http://api.mall.example/mall/goodsCenterController/findAllSpecification", jsonObject.toJSONString(),onHttpListener);
    }
    /*商品规格添加*/
    public static void addSpecification(String status,String specificationName,String stockNum,String originalprice,String goodsCode,String sellprice,Http.OnHttpListener onHttpListener) {
        // Adds a specification under goodsController; the delete and update calls go to
        // goodsCenterController instead. Prices and stock are sent as strings.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("status", status);
        jsonObject.put("specificationName", specificationName);
        jsonObject.put("stockNum", stockNum);
        jsonObject.put("originalprice", originalprice);
        jsonObject.put("goodsCode", goodsCode);
        jsonObject.put("sellprice",sellprice);

        Http.postJSON("http://api.mall.example/mall/goodsController/addSpecification", jsonObject.toJSONString(), onHttpListener);
    }
    /*商品规格删除*/
    public static void deleteSpecification(String id,Http.OnHttpListener onHttpListener) {
        // Deletion is identified by id alone.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id",id);

        Http.postJSON("http://api.mall.example/mall/goodsCenterController/deleteSpecification", jsonObject.toJSONString(), onHttpListener);
    }
    /*商品规格修改*/
    public static void updateSpecificationbyid(String id,String specificationName,String stockNum,String originalprice,String sellprice,Http.OnHttpListener onHttpListener) {
        // Identified by id; unlike addSpecification it sends no goodsCode or status.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id",id);
        jsonObject.put("specificationName",specificationName);
        jsonObject.put("stockNum",stockNum);
        jsonObject.put("originalprice",originalprice);
        jsonObject.put("sellprice",sellprice);

        Http.postJSON("http://api.mall.example/mall/goodsCenterController/updateSpecificationByid", jsonObject.toJSONString(), onHttpListener);
    }
    /*实名验证*/
    public static void realNameAuthentication(String contactsIdCardPositive,String contactsIdCardOther,String contactsIdCardHple,String name,String IdCardCode,Http.OnHttpListener onHttpListener) {
        // Uses the keys name and IdCardCode, not the realName and idCard keys used by userToShop
        // and Merchant.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("contactsIdCardPositive",contactsIdCardPositive);
        jsonObject.put("contactsIdCardOther",contactsIdCardOther);
        jsonObject.put("contactsIdCardHple",contactsIdCardHple);
        jsonObject.put("name",name);
        jsonObject.put("IdCardCode",IdCardCode);

        Http.postJSON("http://api.mall.example/mall/loginRegisterController/realNameAuthentication", jsonObject.toJSONString(), onHttpListener);
    }
    /*支付*/
    public static void settlementPay(String receiveId,String totalMoney,String message,List<WaresShop>waresShops,Http.OnHttpListener onHttpListener) {
        JSONObject jsonObject = new JSONObject();
        // Only the WaresShop list is put in the body; it is nested as a JSON array under specif.
        jsonObject.put("specif",waresShops);

        Http.postJSON("http://api.mall.example/mall/shoppingCartController/settlementPay", jsonObject.toJSONString(), onHttpListener);
    }

    /*订单结算_获取订单号*/
    public static void settlement(List<WaresShop> waresShops, Integer addressId, Http.OnHttpListener onHttpListener) {
        // The list goes under param as a nested array; the address is sent as addressId, whereas
        // freightMoney uses receiveId.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("param", waresShops);
        jsonObject.put("addressId", addressId);
        Http.postJSON("http://api.mall.example/mall/shoppingCartController/settlement", jsonObject.toJSONString(), onHttpListener);
    }

    /**
     * 根据订单状态查询订单信息
     */
    public static void queryOrders(Integer page, String status, Http.OnHttpListener onHttpListener) {
        // page is an Integer and goes out as a number; status is a String.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("page", page);
        jsonObject.put("status", status);

        Http.postJSON("http://api.mall.example/mall/tradeOrderCenterController/queryOrders", jsonObject.toJSONString(), onHttpListener);
    }

    /*再次购买*/
    public static void buyAgain(List<Goods> goodsList, Http.OnHttpListener onHttpListener) {
        // The Goods list is serialized by fastjson as a nested array of objects under list.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("list", goodsList);

        Http.postJSON("http://api.mall.example/mall/tradeOrderCenterController/buyAgain", jsonObject.toJSONString(), onHttpListener);
    }

    /**
     * 确认收货
     */
    public static void confirmReceipt(String orderNO, Http.OnHttpListener onHttpListener) {
        // Uses the orderNO key shared with cancelOrder and deleteMyOrders.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("orderNO", orderNO);

        Http.postJSON("http://api.mall.example/mall/tradeOrderCenterController/confirmReceipt", jsonObject.toJSONString(), onHttpListener);
    }
    /**
     * 查询是否是首单
     */
    public static void firstOrder(String loginUserCode,Http.OnHttpListener onHttpListener) {
        // Sends the phone number explicitly, unlike slectOrderNum, which sends an empty body.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginUserCode", loginUserCode);

        Http.postJSON("http://api.mall.example/mall/tradingOrderController/select_if_firstOrder", jsonObject.toJSONString(), onHttpListener);
    }
    /**
     * 查询购物车运费
     */
    public static void freightMoney(List<WaresShop> waresShops, Integer receiveId, Http.OnHttpListener onHttpListener) {
        // Same param array as settlement, but keyed receiveId for the address.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("param", waresShops);
        jsonObject.put("receiveId", receiveId);

        Http.postJSON("http://api.mall.example/mall/tradingOrderController/freightMoney", jsonObject.toJSONString(), onHttpListener);
    }

    /**
     * 评价
     */
    public static void addPraise(String tradingOrderCode, String loginUserCode, String nickName,
                                 int identity, int ifOne, String content, List<String> picUrl, String goodsCode, Http.OnHttpListener onHttpListener) {
        // identity and ifOne are ints and go out as JSON numbers; the other values are strings.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("tradingOrderCode", tradingOrderCode);
        jsonObject.put("loginUserCode", loginUserCode);
        jsonObject.put("nickName", nickName);
        jsonObject.put("identity", identity);
        jsonObject.put("ifOne", ifOne);
        // picUrl is stored as JSON text, so the server gets a string such as "[\"p1\"]", not a
        // nested array.
        jsonObject.put("picUrl", JSON.toJSONString(picUrl));
        jsonObject.put("content", content);
        jsonObject.put("goodsCode", goodsCode);

        Http.postJSON("http://api.mall.example/mall/feedbackController/add_appraise", jsonObject.toJSONString(), onHttpListener);
    }

    /**
     * 查询购物车商品数量
     */
    public static void shoppingCartNum(Http.OnHttpListener onHttpListener) {
        // Serializes an empty JSONObject, so the body is {}.
        JSONObject jsonObject = new JSONObject();
        Http.postJSON("http://api.mall.example/mall/shoppingCartController/shoppingCart_num", JSON.toJSONString(jsonObject), onHttpListener);
    }

    /**
     * 退货
     */
    public static void returnProduct(String tradingOrderCode, int type, String returnContent,List<String> returnPicUrl,
                                     Http.OnHttpListener onHttpListener) {
        // type is an int sent as a number; returnPicUrl is turned into a JSON string the same way
        // picUrl is in addFeedBack.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("tradingOrderCode", tradingOrderCode);
        jsonObject.put("type", type);
        jsonObject.put("returnPicUrl", JSON.toJSONString(returnPicUrl));
        jsonObject.put("returnContent", returnContent);

        Http.postJSON("http://api.mall.example/mall/tradeOrderCenterController/return_product", jsonObject.toJSONString(), onHttpListener);
    }

    /**
     * 根据账号查询该用户订单数量
     */
    public static void slectOrderNum(Http.OnHttpListener onHttpListener) {
        JSONObject jsonObject = new JSONObject();
        // Empty {} body; the account queried is not named in the JSON.
        Http.postJSON("http://api.mall.example/mall/tradeOrderCenterController/slect_order_num", JSON.toJSONString(jsonObject), onHttpListener);
    }

    /**
     * 查询退货单
     */
    public static void selectReturnOrder(int page, Http.OnHttpListener onHttpListener) {
        // page is an int and goes out as a JSON number.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("page", page);

        Http.postJSON("http://api.mall.example/mall/tradeOrderCenterController/select_return_order", jsonObject.toJSONString(), onHttpListener);
    }
    /**
     * 更新退货申请状态
     */
    public static void updateReturnApp(String returnCode, int status, Http.OnHttpListener onHttpListener) {
        // status is an int here, so the body carries a number, for example "status":2.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("returnCode", returnCode);
        jsonObject.put("status", status);

        Http.postJSON("http://api.mall.example/mall/tradeOrderCenterController/update_return_app", jsonObject.toJSONString(), onHttpListener);
    }

    /*注册(带邀请码)*/
    public static void regist(String nickName, String loginUserCode, String verifyCode, String password, int status, String invitationCode, Http.OnHttpListener onHttpListener) {
        // Full form used by the shorter regist overload; status is an int, so it goes out as a
        // JSON number, unlike the String status in sendCode.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("nickName", nickName);
        jsonObject.put("loginUserCode", loginUserCode);
        jsonObject.put("verifyCode", verifyCode);
        jsonObject.put("password", password);
        jsonObject.put("status", status);
        jsonObject.put("invitationCode", invitationCode);

        Http.postJSON("http://api.mall.example/mall/loginRegisterController/phoneRegister", jsonObject.toJSONString(), onHttpListener);
    }

    /*领券中心*/
    public static void selectSendActivity(String loginUserCode, Http.OnHttpListener onHttpListener) {
        // Sends only loginUserCode to the activity endpoint.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginUserCode", loginUserCode);

        Http.postJSON("http://api.mall.example/mall/activityController/selectSendActivity", jsonObject.toJSONString(), onHttpListener);
    }

    /*领取优惠券*/
    public static void receiveActivityCoupon(String number, Http.OnHttpListener onHttpListener) {
        // number is a String and is sent as one.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("number", number);

        Http.postJSON("http://api.mall.example/mall/activityController/receiveActivityCoupon", jsonObject.toJSONString(), onHttpListener);
    }

    /*我的优惠券：ifUse NO 未使用，YES 已使用，MISS 已过期*/
    public static void myReceiveActivity(String ifUse, int page, Http.OnHttpListener onHttpListener) {
        // page is an int and is sent as a JSON number, while ifUse is sent as text.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ifUse", ifUse);
        jsonObject.put("page", page);

        Http.postJSON("http://api.mall.example/mall/activityController/myReceiveActivity", jsonObject.toJSONString(), onHttpListener);
    }

    /*下单可用的优惠券*/
    public static void selectPayActivity(List<?> cartCodes, Http.OnHttpListener onHttpListener) {
        // The wildcard list is stored as is, so fastjson writes it as a nested array under param,
        // not as a string.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("param", cartCodes);

        Http.postJSON("http://api.mall.example/mall/activityController/selectPayActivity", jsonObject.toJSONString(), onHttpListener);
    }

    /**
     * 热门搜索词
     */
    public static void select_hotsearch(Http.OnHttpListener onHttpListener) {
        // The body is {}; no search text is sent.
        JSONObject jsonObject = new JSONObject();
        Http.postJSON("http://api.mall.example/mall/goodsController/select_hotsearch", jsonObject.toJSONString(), onHttpListener);
    }

    /**
     * 首页网页地址
     */
    public static void appURL(Http.OnHttpListener onHttpListener) {
        // Empty {} body posted under advertisementController.
        JSONObject jsonObject = new JSONObject();
        Http.postJSON("http://api.mall.example/mall/advertisementController/appURL", jsonObject.toJSONString(), onHttpListener);
    }

    /**
     * 注册活动优惠券
     */
    public static void registerActivity(int status, Http.OnHttpListener onHttpListener) {
        // status is an int and is sent as a JSON number.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("status", status);

        Http.postJSON("http://api.mall.example/mall/activityController/registerActivity", jsonObject.toJSONString(), onHttpListener);
    }
}
