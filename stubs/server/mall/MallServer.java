/*
 * Stand-in for the app's mall server, which can't be had here: the shop API (http://api.mall.example/mall/..., the
 * same paths under api.shop.example), the OSS upload policy (/aliyun/oss/policy, any host), the image host
 * pic.shop.example (seeded pictures and form uploads), the H5 pages of shop.example and the APK named by the version
 * record. A JDK HttpServer on 127.0.0.1 with in-memory state (users, codes, tokens, a seeded catalogue, carts,
 * addresses, orders, after-sales, reviews, follows, VIP cards, messages, feedback, coupon activities and the coupons
 * each user received, hot search terms); every answer is computed from that
 * state and the request. The app's plain-http URLs reach it through the JVM proxy setting that start() makes.
 */
package mall;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class MallServer {

    /** Seeded users; both log in with PASSWORD (the app sends PASSWORD_MD5). USER has history, USER2 has none. */
    public static final String USER = "13800000000";
    public static final String USER2 = "13900000000";
    public static final String PASSWORD = "abc123";
    public static final String PASSWORD_MD5 = md5(PASSWORD);
    /** VIP cards: USER's card waiting to be bound, a card with no owner, USER's bound card. */
    public static final String CARD_UNBOUND = "880000000001";
    public static final String CARD_FREE = "880000000002";
    public static final String CARD_BOUND = "880000000003";
    /** Goods type with 12 goods on shelf (two pages of 10). */
    public static final int TYPE_SNACKS = 1;
    /** A goods on shelf and its first spec (6.50, stock 100); its second spec S100102 costs 11.90. */
    public static final String GOODS = "G1001";
    public static final String SPEC = "S100101";
    public static final String GOODS_OFF_SHELF = "G1013";
    public static final String GOODS_DELETED = "G1014";
    public static final String GOODS_SOLD_OUT = "G3004";
    /** Freight: free for a user's first paid order or from 99.00 of goods, else 10.00. */
    public static final int FREIGHT_FEN = 1000;
    public static final int FREE_FREIGHT_FROM_FEN = 9900;
    public static final long ORDER_TTL_SECONDS = 7200;

    private static final String PIC = "http://pic.shop.example/";
    private static final String WEB = "http://shop.example/";
    private static final String OSS_DIR = "app/";
    private static final String OSS_ACCESS_ID = "mall-stand-in";
    private static final byte[] OSS_SECRET = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    private static final int MAX_UPLOAD = 20 * 1024 * 1024;
    private static final long CODE_TTL_MS = 5 * 60 * 1000;
    private static final long DAY = 24 * 3600 * 1000L;
    private static final String[] BACK_NAMES = {"等待返款", "未处理", "审核通过", "完成", null, "已收货", "拒绝退款", "关闭", "取消"};
    private static final Map<String, String> CARRIERS = Map.of("xl", "XL快递", "ZTO", "中通快递");
    private static final Pattern PART_NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");

    private static final class User {
        String phone, password, nickName, headImg, province, city, area, channelId, token;
        Integer sex, age;
        boolean vip;
        final Set<String> follows = new LinkedHashSet<>();
        final List<Msg> logistics = new ArrayList<>();
        final List<Pay> pays = new ArrayList<>();
        final int[] read = new int[4]; // entries seen of message flag 1..3
    }

    private static final class Goods {
        String code, name, describe, net;
        int type, status; // 0 on shelf, 1 off shelf, 2 deleted
        boolean isNew, isHot;
        final Set<String> scenes = new HashSet<>();
        final List<Spec> specs = new ArrayList<>();

        String pic() { return PIC + "goods/" + code + ".png"; }

        String url() { return WEB + "view/goods.html?goodsCode=" + code; }
    }

    private static final class Spec { String code, name; long price; int stock; Goods goods; }

    private static final class Line { String code, phone; Spec spec; int num; }

    private static final class Address { int id; String phone, name, tel, province, city, area, detail; boolean def; }

    private static final class Item { Spec spec; String name, specName; long price; int num, appraise; }

    private static final class Order {
        String no, phone, status = "1", message, company, expressNo, tradeNo;
        long created, goodsFen, freightFen;
        boolean deleted;
        final List<Item> items = new ArrayList<>();
        final List<Msg> route = new ArrayList<>();

        long total() { return goodsFen + freightFen; }

        int units() { return items.stream().mapToInt(i -> i.num).sum(); }
    }

    private static final class Back { String code, orderNo, phone, content; List<String> pics; int type, status = 1; long created; }

    private static final class Card { String code, name, owner; int status = 1; long created, end; }

    private record Msg(String text, long time) {}

    private record Pay(int id, String orderNo, long fen, long time) {}

    private record Code(String value, long expires) {}

    private record Blob(String type, byte[] bytes) {}

    private record Pick(Spec spec, int num, Line line) {}

    private record Reply(int status, String type, byte[] body) {}

    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String describe) {
            super(describe, null, false, false);
            this.code = code;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, User> replaced = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<Integer, String> types = new LinkedHashMap<>();
    private final Map<String, String> scenes = new LinkedHashMap<>();
    private final Map<String, Goods> goods = new LinkedHashMap<>();
    private final Map<String, Spec> specs = new HashMap<>();
    private final Map<String, Line> lines = new LinkedHashMap<>();
    private final Map<Integer, Address> addresses = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Back> backs = new LinkedHashMap<>();
    private final Map<String, Card> cards = new LinkedHashMap<>();
    private final List<Msg> notices = new ArrayList<>();
    private final Map<Integer, String> feedbackTypes = new LinkedHashMap<>();
    private final List<JSONObject> feedbacks = new ArrayList<>();
    private final List<JSONObject> reviews = new ArrayList<>();
    private final List<String[]> banners = new ArrayList<>(); // picture path, page
    private final Map<String, Integer> pictures = new HashMap<>(); // seeded picture path -> colour
    private final Map<String, byte[]> pngs = new HashMap<>();
    private final Map<String, Blob> uploads = new HashMap<>();
    private final Map<String, Long> policies = new HashMap<>();
    private final Map<String, String> savedProperties = new HashMap<>();
    private final Random random = new Random();
    private int versionNum = 2, ifForce = 1, seq, addressSeq;
    private long shift; // only while seeding history
    private HttpServer http;
    private ExecutorService executor;

    // ------------------------------------------------------------------ public API for tests and the start command

    /** Starts on 127.0.0.1 with an ephemeral port and points the JVM's http proxy setting at it. */
    public static MallServer start() {
        System.setProperty("java.awt.headless", "true");
        MallServer s = new MallServer();
        s.seed();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "mall-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::handle);
        s.http.start();
        for (String k : List.of("http.proxyHost", "http.proxyPort", "http.nonProxyHosts")) {
            s.savedProperties.put(k, System.getProperty(k));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Stops the server and restores the proxy setting. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        savedProperties.forEach((k, v) -> {
            if (v == null) System.clearProperty(k);
            else System.setProperty(k, v);
        });
    }

    /** The last verification code (register, reset or VIP-card bind) made for this phone, or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** The version record; ifForce 0 forced, 1 optional. */
    public synchronized void setVersion(int versionNum, int ifForce) {
        this.versionNum = versionNum;
        this.ifForce = ifForce;
    }

    /** The user as loginIn answers it, or null. */
    public synchronized JSONObject user(String phone) {
        User u = users.get(phone);
        return u == null ? null : userJson(u);
    }

    /** The push registration id the user's app saved through saveChannelId, or null. */
    public synchronized String channelId(String phone) {
        User u = users.get(phone);
        return u == null ? null : u.channelId;
    }

    /** The user's cart: spec code to quantity, newest line first. */
    public synchronized Map<String, Integer> cart(String phone) {
        Map<String, Integer> m = new LinkedHashMap<>();
        for (Line l : cartOf(phone)) m.put(l.spec.code, l.num);
        return m;
    }

    public synchronized List<JSONObject> addresses(String phone) {
        return addressesOf(phone).stream().map(MallServer::addressJson).collect(Collectors.toList());
    }

    /** The user's order numbers as the "All" tab lists them, newest first. */
    public synchronized List<String> orders(String phone) {
        return ordersOf(phone).stream().map(o -> o.no).collect(Collectors.toList());
    }

    /** "0" paid, "1" unpaid, "2" closed, "3" shipped, "4" completed (expiry applied). */
    public synchronized String orderStatus(String orderNO) {
        Order o = mustOrder(orderNO);
        expire(o);
        return o.status;
    }

    /** Alipay's notify for this order, as the paySuccess route takes it. */
    public synchronized void pay(String orderNO) {
        Order o = mustOrder(orderNO);
        expire(o);
        if (!"1".equals(o.status)) throw new IllegalStateException("order " + orderNO + " is " + o.status);
        pay(o, null);
    }

    /** Ships a paid order with carrier "xl" or another code (e.g. "ZTO"); returns the tracking number. */
    public synchronized String ship(String orderNO, String companyCode) {
        Order o = mustOrder(orderNO);
        if (!"0".equals(o.status)) throw new IllegalStateException("order " + orderNO + " is " + o.status);
        ship(o, companyCode);
        return o.expressNo;
    }

    /** Appends a route event to a shipped order. */
    public synchronized void addRoute(String orderNO, String text) {
        mustOrder(orderNO).route.add(new Msg(text, now()));
    }

    /** Moves an order's creation time back (to reach the unpaid expiry). */
    public synchronized void backdate(String orderNO, long seconds) {
        mustOrder(orderNO).created -= seconds * 1000;
    }

    public synchronized int stock(String specCode) {
        return mustSpec(specCode).stock;
    }

    public synchronized void setStock(String specCode, int stock) {
        mustSpec(specCode).stock = stock;
    }

    /** The spec's price in fen (0 makes a "0.00" line). */
    public synchronized void setPrice(String specCode, long fen) {
        mustSpec(specCode).price = fen;
    }

    /** 0 on shelf, 1 off shelf, 2 deleted. */
    public synchronized void setGoodsStatus(String goodsCode, int status) {
        Goods g = goods.get(goodsCode);
        if (g == null) throw new IllegalArgumentException(goodsCode);
        g.status = status;
    }

    /** The user's after-sales numbers, newest first. */
    public synchronized List<String> returns(String phone) {
        return backsOf(phone).stream().map(b -> b.code).collect(Collectors.toList());
    }

    /** The after-sales status as the app shows it (a BackStatus name). */
    public synchronized String returnStatus(String returnCode) {
        return BACK_NAMES[mustBack(returnCode).status];
    }

    /** Reviews an after-sales record (BackStatus number); a refund's 完成 (3) closes its order. */
    public synchronized void setReturnStatus(String returnCode, int status) {
        Back b = mustBack(returnCode);
        if (status < 0 || status >= BACK_NAMES.length || BACK_NAMES[status] == null) throw new IllegalArgumentException("" + status);
        b.status = status;
        if (status == 3 && b.type == 2) orders.get(b.orderNo).status = "2";
    }

    public synchronized void addNotice(String remark) {
        notices.add(new Msg(remark, now()));
    }

    /** Followed goods codes, newest first. */
    public synchronized List<String> follows(String phone) {
        List<String> l = new ArrayList<>(users.get(phone).follows);
        Collections.reverse(l);
        return l;
    }

    /** 0 bound, 1 unbound. */
    public synchronized int cardStatus(String couponsCode) {
        return cards.get(couponsCode).status;
    }

    public synchronized String cardOwner(String couponsCode) {
        return cards.get(couponsCode).owner;
    }

    public synchronized List<JSONObject> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public synchronized List<JSONObject> reviews() {
        return new ArrayList<>(reviews);
    }

    // ------------------------------------------------------------------ transport

    private void handle(HttpExchange ex) {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            Reply r;
            try {
                synchronized (this) {
                    r = route(ex.getRequestMethod(), host.toLowerCase(Locale.ROOT), uri.getPath(), query(uri.getRawQuery()),
                            ex.getRequestHeaders(), body);
                }
            } catch (JSONException e) {
                r = text(400, "bad JSON: " + e.getMessage());
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                r = text(500, String.valueOf(e));
            }
            if (r.type() != null) ex.getResponseHeaders().set("Content-Type", r.type());
            ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
            if (r.body().length > 0) ex.getResponseBody().write(r.body());
        } catch (IOException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private Reply route(String method, String host, String path, Map<String, String> query, Headers headers, byte[] body)
            throws IOException {
        if (path.equals("/aliyun/oss/policy")) return json(policy());
        if (host.equals("pic.shop.example")) return "POST".equals(method) ? upload(headers, body) : image(path);
        if (host.equals("shop.example")) return path.startsWith("/apk/") ? apk(path) : page(path, query);
        if (path.startsWith("/mall/view/")) return page(path.substring(5), query);
        if (path.startsWith("/mall/")) {
            JSONObject in = new JSONObject();
            in.putAll(query);
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) in.putAll(JSON.parseObject(text));
            else if (!text.isEmpty()) in.putAll(query(text));
            JSONObject out;
            try {
                out = call(path.substring(6), in, headers.getFirst("tokens"));
            } catch (Fail f) {
                out = res(f.code, f.getMessage());
            }
            return out == null ? text(404, "no such interface") : json(out);
        }
        return text(404, "not found");
    }

    private static Reply json(JSONObject o) {
        return new Reply(200, "application/json;charset=UTF-8",
                JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String s) {
        return new Reply(status, "text/plain;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String p : raw.split("&")) {
            if (p.isEmpty()) continue;
            int i = p.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    // ------------------------------------------------------------------ API

    private JSONObject call(String name, JSONObject in, String token) {
        switch (name) {
            case "loginRegisterController/sendRegisterVerifiCode": return sendRegisterCode(in);
            case "loginRegisterController/phoneRegister": return register(in);
            case "loginRegisterController/loginIn": return login(in);
            case "loginRegisterController/forgetPasswordVerifyCode": return sendResetCode(in);
            case "loginRegisterController/forgetPassword": return resetPassword(in);
            case "loginRegisterController/version": return res(1001, "获取成功", version());
            case "userCenterController/modifyPassword": return modifyPassword(auth(token), in);
            case "userCenterController/modifyInfomation": return modifyInfo(auth(token), in);
            case "userCenterController/saveChannelId": auth(token).channelId = str(in, "channelId"); return res(1000, "保存成功");
            case "advertisementController/getSlideShowMap": return res(1001, "获取成功", banners());
            case "advertisementController/getIndexMenu": return res(1001, "获取成功", menu());
            case "advertisementController/getNewHost": return res(1001, "获取成功", sections());
            case "tradingOrderController/select_if_firstOrder": return res(1001, "获取成功", paidOrders(auth(token)));
            case "allGoodsTypeController/findParentType": return res(1001, "获取成功", goodsTypes());
            case "advertisementController/searchMoreGoods": return searchMore(in);
            case "goodsController/searchWeb": return searchWeb(in);
            case "shoppingCartController/addShoppingCart": return addCart(auth(token), in);
            case "shoppingCartController/selectByUserPhone": return cartList(auth(token));
            case "shoppingCartController/updateNum": return updateNum(auth(token), in);
            case "shoppingCartController/deleteShoppingCart": return deleteCart(auth(token), in);
            case "shoppingCartController/shoppingCart_num": return res(1001, "获取成功", cartOf(auth(token).phone).size());
            case "userCenterController/getDefaultAddress": return defaultAddress(auth(token));
            case "tradingOrderController/freightMoney": return freight(auth(token), in);
            case "tradingOrderController/createOrder": return createOrder(auth(token), in);
            case "tradingOrderController/sencondPay": return secondPay(auth(token), in);
            case "tradingOrderController/paySuccess": return paySuccess(in);
            case "tradeOrderCenterController/queryOrders": return queryOrders(auth(token), in);
            case "tradeOrderCenterController/confirmReceipt": return confirmReceipt(auth(token), in);
            case "tradeOrderCenterController/canelOrder": return cancelOrder(auth(token), in);
            case "tradeOrderCenterController/deleteMyOrders": return deleteOrder(auth(token), in);
            case "tradeOrderCenterController/buyAgain": return buyAgain(auth(token), in);
            case "feedbackController/add_appraise": return appraise(auth(token), in);
            case "tradeOrderCenterController/slect_order_num": return res(1001, "获取成功", orderNums(auth(token)));
            case "tradeOrderCenterController/return_product": return returnProduct(auth(token), in);
            case "tradeOrderCenterController/select_return_order": return returnList(auth(token), in);
            case "tradeOrderCenterController/update_return_app": return updateReturn(auth(token), in);
            case "messageNotificationController/findexpressNOByExpressRoute": return expressRoute(auth(token), in);
            case "userCenterController/getReceivedAddressList": return addressList(auth(token));
            case "userCenterController/addReceiveAddress": return addAddress(auth(token), in);
            case "userCenterController/modifyReceiveAddress": return editAddress(auth(token), in);
            case "userCenterController/settingDefaultAddress": return setDefaultAddress(auth(token), in);
            case "userCenterController/deleteReceiveAddress": return deleteAddress(auth(token), in);
            case "couponsController/find_coupons_user": return vipUser(auth(token));
            case "couponsController/find_my_coupons": return myCards(auth(token));
            case "couponsController/send_sms": newCode("bind", auth(token).phone); return res(1000, "验证码已发送");
            case "couponsController/binding_coupons": return bindCard(auth(token), in);
            case "myFocusController/selectFocusGoodsList": return followList(auth(token));
            case "myFocusController/follow": return follow(auth(token), in);
            case "messageNotificationController/messag_list": return res(1001, "获取成功", messageRows(auth(token)));
            case "messageNotificationController/historyRoute": return historyRoute(auth(token));
            case "messageNotificationController/historyConsumption": return historyPay(auth(token));
            case "messageNotificationController/historySystemNotice": return historyNotice(auth(token));
            case "feedbackController/select_feedBack_type": return res(1000, "获取成功", feedbackTypeList());
            case "feedbackController/add_feedBack": return addFeedback(token == null ? null : tokens.get(token), in);
            case "activityController/selectSendActivity": return sendingActivities(str(in, "loginUserCode"));
            case "activityController/receiveActivityCoupon": return receiveCoupon(auth(token), in);
            case "activityController/myReceiveActivity": return receivedCoupons(auth(token), in);
            case "activityController/selectPayActivity": return payCoupons(auth(token), in);
            case "goodsController/select_hotsearch": return res(1001, "获取成功", hotSearchList());
            case "advertisementController/appURL": return res(1001, "获取成功", WEB + "view/index.html");
            case "activityController/registerActivity": return registerCoupons(auth(token), in);
            default: return null;
        }
    }

    private User auth(String token) {
        if (token != null) {
            User u = tokens.get(token);
            if (u != null) return u;
            if (replaced.containsKey(token)) throw new Fail(1006, "您的账号已在其他设备登录，请重新登录");
        }
        throw new Fail(1003, "请先登录");
    }

    // --- account

    private JSONObject sendRegisterCode(JSONObject in) {
        String phone = phone(in, "loginUserCode");
        if (users.containsKey(phone)) throw new Fail(1002, "该手机号已注册");
        newCode("register", phone);
        return res(1000, "验证码已发送");
    }

    private JSONObject register(JSONObject in) {
        String phone = phone(in, "loginUserCode");
        if (users.containsKey(phone)) throw new Fail(1002, "该手机号已注册");
        String password = need(in, "password", "请输入密码");
        useCode("register", phone, str(in, "verifyCode"));
        User u = new User();
        u.phone = phone;
        u.password = password.toLowerCase(Locale.ROOT);
        u.nickName = first(str(in, "nickName"), phone);
        users.put(phone, u);
        invitationCodes.put(phone, str(in, "invitationCode"));
        return res(1000, "注册成功，请登录");
    }

    private JSONObject login(JSONObject in) {
        User u = users.get(str(in, "loginUserCode"));
        String password = str(in, "password");
        if (u == null || !u.password.equalsIgnoreCase(String.valueOf(password))) throw new Fail(1002, "账号或密码错误");
        if (u.token != null) {
            tokens.remove(u.token);
            replaced.put(u.token, u);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.token, u);
        JSONObject r = res(1001, "登录成功", userJson(u));
        r.put("token", u.token);
        return r;
    }

    private JSONObject sendResetCode(JSONObject in) {
        String phone = phone(in, "loginUserCode");
        if (!users.containsKey(phone)) throw new Fail(1002, "该手机号未注册");
        newCode("reset", phone);
        return res(1000, "验证码已发送");
    }

    private JSONObject resetPassword(JSONObject in) {
        User u = users.get(phone(in, "loginUserCode"));
        if (u == null) throw new Fail(1002, "该手机号未注册");
        String password = need(in, "password", "请输入新密码");
        useCode("reset", u.phone, str(in, "verifyCode"));
        u.password = password.toLowerCase(Locale.ROOT);
        revoke(u);
        return res(1000, "密码已重置，请登录");
    }

    private JSONObject modifyPassword(User u, JSONObject in) {
        if (!u.password.equalsIgnoreCase(String.valueOf(str(in, "password")))) throw new Fail(1002, "原密码错误");
        u.password = need(in, "newPassword", "请输入新密码").toLowerCase(Locale.ROOT);
        revoke(u);
        return res(1000, "密码修改成功，请重新登录");
    }

    private JSONObject modifyInfo(User u, JSONObject in) {
        Integer sex = small(in, "sex", 0, 1), age = small(in, "age", 10, 99);
        u.sex = sex;
        u.age = age;
        u.nickName = opt(in, "nickName");
        u.headImg = opt(in, "headImg");
        u.province = opt(in, "province");
        u.city = opt(in, "city");
        u.area = opt(in, "area");
        return res(1000, "修改成功");
    }

    private void revoke(User u) {
        if (u.token != null) tokens.remove(u.token);
        u.token = null;
    }

    private void newCode(String purpose, String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(purpose + ":" + phone, new Code(code, now() + CODE_TTL_MS));
        lastCodes.put(phone, code);
        System.out.println("[mall] " + purpose + " code for " + phone + ": " + code);
    }

    private void useCode(String purpose, String phone, String given) {
        Code c = codes.get(purpose + ":" + phone);
        if (c == null || c.expires() < now() || !c.value().equals(given)) throw new Fail(1002, "验证码错误或已过期");
        codes.remove(purpose + ":" + phone);
    }

    private static JSONObject userJson(User u) {
        return obj("loginUserCode", u.phone, "nickName", u.nickName, "headImg", u.headImg, "sex", u.sex, "age", u.age,
                "province", u.province, "city", u.city, "area", u.area);
    }

    private JSONObject version() {
        return obj("versionNum", versionNum, "ifForce", ifForce, "versionUrl", WEB + "apk/mall-" + versionNum + ".apk",
                "versionContent", "版本" + versionNum + "：优化购物体验，修复已知问题");
    }

    // --- home and catalogue

    private JSONArray banners() {
        JSONArray a = new JSONArray();
        for (String[] b : banners) a.add(obj("picUrl", PIC + b[0].substring(1), "detailUrl", WEB + b[1]));
        return a;
    }

    private JSONArray menu() {
        JSONArray a = new JSONArray();
        scenes.forEach((id, name) -> a.add(obj("picUrl", PIC + "menu/" + id + ".png", "sceneName", name,
                "listUrl", WEB + "view/list.html?sceneId=" + id)));
        return a;
    }

    private JSONObject sections() {
        JSONObject body = new JSONObject(true);
        JSONArray fresh = new JSONArray(), hot = new JSONArray();
        fresh.add(section("新品展示", WEB + "view/more.html?type=new", g -> g.isNew));
        hot.add(section("热销展示", WEB + "view/more.html?type=hot", g -> g.isHot));
        hot.add(section(scenes.get("4"), WEB + "view/list.html?sceneId=4", g -> g.scenes.contains("4")));
        body.put("0", fresh);
        body.put("1", hot);
        return body;
    }

    private JSONObject section(String type, String more, Predicate<Goods> p) {
        JSONArray items = new JSONArray();
        for (Goods g : onShelf(p)) {
            Spec s = g.specs.get(0);
            items.add(obj("picURL", g.pic(), "name", g.name, "sellPrice", yuan(s.price), "specificationCode", s.code,
                    "goodsCode", g.code, "detailUrl", g.url()));
        }
        return obj("type", type, "moreUrl", more, "goodsArrray", items);
    }

    private JSONArray goodsTypes() {
        JSONArray a = new JSONArray();
        types.forEach((id, name) -> a.add(obj("id", id, "name", name)));
        return a;
    }

    private List<Goods> onShelf(Predicate<Goods> p) {
        return goods.values().stream().filter(g -> g.status == 0 && p.test(g)).collect(Collectors.toList());
    }

    private List<Goods> byName(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        return onShelf(g -> g.name.toLowerCase(Locale.ROOT).contains(n));
    }

    private JSONObject searchMore(JSONObject in) {
        String type = str(in, "parentType"), scene = str(in, "scenId"), name = str(in, "goodsName");
        List<Goods> all = onShelf(g -> (type == null || type.equals(String.valueOf(g.type)))
                && (scene == null || g.scenes.contains(scene))
                && (name == null || g.name.toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))));
        JSONArray a = new JSONArray();
        for (Goods g : page(all, num(in, "page", 1), 10)) {
            Spec s = g.specs.get(0);
            a.add(obj("goodsNO", g.code, "picURL", g.pic(), "sellprice", yuan(s.price), "name", g.name,
                    "detailUrl", g.url(), "specificationCode", s.code, "originalPrice", yuan(s.price), "activityName", labels(g)));
        }
        return res(1001, a.isEmpty() ? "暂无更多商品" : "获取成功", obj("goodsArray", a));
    }

    private JSONObject searchWeb(JSONObject in) {
        String name = need(in, "name", "请输入商品名称");
        if (byName(name).isEmpty()) throw new Fail(1002, "没有找到与“" + name + "”相关的商品");
        return res(1001, "搜索成功", obj("linkUrl", WEB + "view/search.html?name=" + URLEncoder.encode(name, StandardCharsets.UTF_8)));
    }

    // --- cart

    private List<Line> cartOf(String phone) {
        List<Line> l = lines.values().stream().filter(x -> x.phone.equals(phone)).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    private Line lineOf(User u, Spec s) {
        return lines.values().stream().filter(l -> l.phone.equals(u.phone) && l.spec == s).findFirst().orElse(null);
    }

    private Line ownLine(User u, String code) {
        Line l = code == null ? null : lines.get(code);
        if (l == null || !l.phone.equals(u.phone)) throw new Fail(1002, "购物车中没有该商品");
        return l;
    }

    private void addToCart(User u, Spec s, int n) {
        Line l = lineOf(u, s);
        if (l == null) {
            l = new Line();
            l.code = "C" + (++seq);
            l.phone = u.phone;
            l.spec = s;
            lines.put(l.code, l);
        }
        l.num += n;
    }

    private JSONObject addCart(User u, JSONObject in) {
        Spec s = specs.get(str(in, "specifCode"));
        String goodsCode = str(in, "goodCode");
        if (s == null || s.goods.status == 2 || goodsCode != null && !goodsCode.equals(s.goods.code)) throw new Fail(1002, "商品不存在");
        if (s.goods.status != 0) throw new Fail(1002, "商品已下架");
        int n = num(in, "numb", 1);
        if (n < 1) throw new Fail(1002, "购买数量有误");
        Line l = lineOf(u, s);
        if ((l == null ? 0 : l.num) + n > s.stock) throw new Fail(1002, s.stock == 0 ? "商品已售罄" : "库存不足，仅剩" + s.stock + "件");
        addToCart(u, s, n);
        return res(1000, "加入购物车成功");
    }

    private JSONObject cartList(User u) {
        JSONArray a = new JSONArray();
        for (Line l : cartOf(u.phone)) {
            Goods g = l.spec.goods;
            a.add(obj("cartCode", l.code, "status", g.status, "sellprice", yuan(l.spec.price), "num", l.num, "picURL", g.pic(),
                    "goodsName", g.name, "specificationName", l.spec.name, "goodsCode", g.code,
                    "specificationCode", l.spec.code, "stockNum", l.spec.stock));
        }
        return res(1001, a.isEmpty() ? "购物车还是空的，去逛逛吧" : "获取成功", a);
    }

    private JSONObject updateNum(User u, JSONObject in) {
        Line l = ownLine(u, str(in, "carCode"));
        int n = num(in, "goodsNum", 0);
        if (n < 1) throw new Fail(1002, "数量不能少于1件");
        if (l.spec.goods.status != 0) throw new Fail(1008, "商品已下架");
        if (n > l.spec.stock) throw new Fail(1008, l.spec.stock == 0 ? "商品已售罄" : "库存不足，仅剩" + l.spec.stock + "件");
        l.num = n;
        return res(1000, "修改成功");
    }

    private JSONObject deleteCart(User u, JSONObject in) {
        JSONArray codes = list(in, "carCode");
        if (codes.isEmpty()) throw new Fail(1002, "请选择要删除的商品");
        int removed = 0;
        for (Object c : codes) {
            Line l = lines.get(String.valueOf(c));
            if (l != null && l.phone.equals(u.phone)) {
                lines.remove(l.code);
                removed++;
            }
        }
        if (removed == 0) throw new Fail(1002, "购物车中没有这些商品");
        return res(1000, "删除成功");
    }

    // --- addresses

    private List<Address> addressesOf(String phone) {
        List<Address> l = addresses.values().stream().filter(a -> a.phone.equals(phone)).collect(Collectors.toList());
        l.sort(Comparator.comparing((Address a) -> !a.def).thenComparingInt(a -> a.id));
        return l;
    }

    private Address address(User u, String id, String describe) {
        Address a = addresses.get(intOf(id));
        if (a == null || !a.phone.equals(u.phone)) throw new Fail(1002, describe);
        return a;
    }

    private static JSONObject addressJson(Address a) {
        return obj("id", String.valueOf(a.id), "receiveName", a.name, "receivePhone", a.tel, "province", a.province,
                "city", a.city, "area", a.area, "detailAddress", a.detail, "ifDefault", a.def ? "0" : "1");
    }

    private JSONObject defaultAddress(User u) {
        Address a = addressesOf(u.phone).stream().filter(x -> x.def).findFirst().orElseThrow(() -> new Fail(1002, "请添加收货地址"));
        return res(1001, "获取成功", addressJson(a));
    }

    private JSONObject addressList(User u) {
        JSONArray a = new JSONArray();
        for (Address x : addressesOf(u.phone)) a.add(addressJson(x));
        return res(1001, a.isEmpty() ? "暂无收货地址" : "获取成功", obj("result", a));
    }

    private static void fill(Address a, JSONObject in) {
        String name = need(in, "receiveName", "请填写收货人"), tel = phone(in, "receivePhone");
        String province = need(in, "province", "请选择所在地区"), city = need(in, "city", "请选择所在地区");
        String detail = need(in, "detailAddress", "请填写详细地址");
        a.name = name;
        a.tel = tel;
        a.province = province;
        a.city = city;
        a.area = str(in, "area");
        a.detail = detail;
    }

    private JSONObject addAddress(User u, JSONObject in) {
        Address a = new Address();
        fill(a, in);
        a.id = ++addressSeq;
        a.phone = u.phone;
        a.def = addressesOf(u.phone).isEmpty();
        addresses.put(a.id, a);
        return res(1000, "添加成功");
    }

    private JSONObject editAddress(User u, JSONObject in) {
        fill(address(u, str(in, "id"), "收货地址不存在"), in);
        return res(1000, "修改成功");
    }

    private JSONObject setDefaultAddress(User u, JSONObject in) {
        Address a = address(u, str(in, "id"), "收货地址不存在");
        boolean def = "0".equals(str(in, "ifDefault"));
        if (def) addressesOf(u.phone).forEach(x -> x.def = false);
        a.def = def;
        return res(1000, def ? "已设为默认地址" : "已取消默认地址");
    }

    private JSONObject deleteAddress(User u, JSONObject in) {
        Address a = address(u, str(in, "id"), "收货地址不存在");
        addresses.remove(a.id);
        List<Address> rest = addressesOf(u.phone);
        if (a.def && !rest.isEmpty()) rest.get(0).def = true;
        return res(1000, "删除成功");
    }

    // --- checkout and orders

    private List<Pick> picks(User u, JSONArray items) {
        if (items.isEmpty()) throw new Fail(1002, "请选择商品");
        List<Pick> out = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            JSONObject o = items.getJSONObject(i);
            Line l = null;
            Spec s;
            int n;
            if (str(o, "cartCode") != null) {
                l = ownLine(u, str(o, "cartCode"));
                s = l.spec;
                n = l.num;
            } else {
                s = specs.get(first(str(o, "specificationCode"), str(o, "specifCode")));
                String goodsCode = first(str(o, "goodsCode"), str(o, "goodCode"));
                if (s == null || goodsCode != null && !goodsCode.equals(s.goods.code)) throw new Fail(1002, "商品不存在");
                n = num(o, "num", 1);
            }
            if (s.goods.status != 0) throw new Fail(1002, s.goods.name + "已下架");
            if (n < 1 || n > s.stock) throw new Fail(1002, s.goods.name + "库存不足");
            out.add(new Pick(s, n, l));
        }
        return out;
    }

    private long freightFen(User u, long goodsFen) {
        return goodsFen >= FREE_FREIGHT_FROM_FEN || paidOrders(u) == 0 ? 0 : FREIGHT_FEN;
    }

    private int paidOrders(User u) {
        return (int) orders.values().stream().filter(o -> o.phone.equals(u.phone) && o.tradeNo != null).count();
    }

    private JSONObject freight(User u, JSONObject in) {
        List<Pick> p = picks(u, list(in, "param"));
        if (str(in, "receiveId") != null) address(u, str(in, "receiveId"), "收货地址不存在");
        long goodsFen = p.stream().mapToLong(k -> k.spec().price * k.num()).sum(), freight = freightFen(u, goodsFen);
        return res(1001, "获取成功", obj("goodsMoney", yuan(goodsFen), "discount", yuan(0), "payMoney", yuan(goodsFen + freight),
                "freigntMoney", yuan(freight)));
    }

    private JSONObject createOrder(User u, JSONObject in) {
        address(u, str(in, "receiveId"), "请选择收货地址");
        List<Pick> p = picks(u, list(in, "specif"));
        long goodsFen = p.stream().mapToLong(k -> k.spec().price * k.num()).sum();
        if (num(in, "totalMoney", -1) != goodsFen + freightFen(u, goodsFen)) throw new Fail(1002, "订单金额有变化，请重新确认");
        Order o = newOrder(u, p, str(in, "message"));
        for (Pick k : p) if (k.line() != null) lines.remove(k.line().code);
        return res(1001, "下单成功", obj("reqParam", payParam(o)));
    }

    private Order newOrder(User u, List<Pick> picks, String message) {
        Order o = new Order();
        o.created = now();
        o.no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.created)) + String.format("%04d", ++seq % 10000);
        o.phone = u.phone;
        o.message = message;
        for (Pick k : picks) {
            Item it = new Item();
            it.spec = k.spec();
            it.name = k.spec().goods.name;
            it.specName = k.spec().name;
            it.price = k.spec().price;
            it.num = k.num();
            k.spec().stock -= k.num();
            o.items.add(it);
            o.goodsFen += it.price * it.num;
        }
        o.freightFen = freightFen(u, o.goodsFen);
        orders.put(o.no, o);
        return o;
    }

    private static String payParam(Order o) {
        return "out_trade_no=" + o.no + "&total_amount=" + yuan(o.total());
    }

    private void expire(Order o) {
        if ("1".equals(o.status) && now() - o.created >= ORDER_TTL_SECONDS * 1000) {
            o.status = "2";
            release(o);
        }
    }

    private static void release(Order o) {
        for (Item it : o.items) it.spec.stock += it.num;
    }

    private List<Order> ordersOf(String phone) {
        List<Order> l = orders.values().stream().filter(o -> o.phone.equals(phone) && !o.deleted).collect(Collectors.toList());
        l.forEach(this::expire);
        Collections.reverse(l);
        l.sort(Comparator.comparingLong((Order o) -> o.created).reversed());
        return l;
    }

    private Order order(User u, String no) {
        Order o = no == null ? null : orders.get(no);
        if (o == null || o.deleted || !o.phone.equals(u.phone)) throw new Fail(1002, "订单不存在");
        expire(o);
        return o;
    }

    private JSONObject secondPay(User u, JSONObject in) {
        Order o = order(u, str(in, "tradingOrderCode"));
        if (!"1".equals(o.status)) throw new Fail(1002, "2".equals(o.status) ? "订单已失效" : "订单已支付");
        if (str(in, "totalPrice") != null && num(in, "totalPrice", -1) != o.total()) throw new Fail(1002, "支付金额有误");
        return res(1001, "获取成功", obj("reqParam", payParam(o)));
    }

    private JSONObject paySuccess(JSONObject in) {
        Order o = orders.get(String.valueOf(str(in, "out_trade_no")));
        if (o == null) throw new Fail(1002, "订单不存在");
        expire(o);
        if ("1".equals(o.status)) {
            pay(o, str(in, "trade_no"));
            return res(1000, "支付成功");
        }
        if (o.tradeNo != null) return res(1000, "订单已支付");
        throw new Fail(1002, "订单已关闭");
    }

    private void pay(Order o, String tradeNo) {
        o.status = "0";
        o.tradeNo = tradeNo == null ? "P" + o.no : tradeNo;
        users.get(o.phone).pays.add(new Pay(++seq, o.no, o.total(), now()));
    }

    private void ship(Order o, String company) {
        o.status = "3";
        o.company = company;
        o.expressNo = company.toUpperCase(Locale.ROOT) + (1_000_000_000L + ++seq);
        String carrier = CARRIERS.getOrDefault(company, company);
        o.route.add(new Msg("商家已发货，" + carrier + "已揽收", now()));
        users.get(o.phone).logistics.add(new Msg("您的订单" + o.no + "已发货，" + carrier + " " + o.expressNo, now()));
    }

    private void receive(Order o) {
        o.status = "4";
        o.items.forEach(it -> it.appraise = 0);
        o.route.add(new Msg("快件已签收，感谢使用" + CARRIERS.getOrDefault(o.company, o.company), now()));
    }

    private JSONObject orderJson(Order o) {
        JSONArray goodsArray = new JSONArray();
        for (Item it : o.items) {
            Goods g = it.spec.goods;
            goodsArray.add(obj("goodsNO", g.code, "goodsCode", g.code, "goodsName", it.name, "goodsDescribe", g.describe,
                    "picURL", g.pic(), "sellprice", yuan(it.price), "goodsNum", String.valueOf(it.num),
                    "specificationName", it.specName, "specificationsCode", it.spec.code, "goodsDetailsURL", g.url(),
                    "netContnt", g.net, "ifappraise", it.appraise));
        }
        return obj("orderNO", o.no, "status", o.status, "createDate", time(o.created), "goodJsonArray", goodsArray,
                "goodsNumTotal", String.valueOf(o.units()), "goodsSellPriceTotal", yuan(o.goodsFen),
                "expressCostTotal", yuan(o.freightFen), "discount", yuan(0), "tradingAmount", yuan(o.total()),
                "companyCode", o.company, "expressNo", o.expressNo);
    }

    private JSONObject queryOrders(User u, JSONObject in) {
        String status = str(in, "status");
        List<Order> all = ordersOf(u.phone).stream().filter(o -> status == null || status.equals(o.status)).collect(Collectors.toList());
        JSONArray a = new JSONArray();
        for (Order o : page(all, num(in, "page", 1), 10)) a.add(orderJson(o));
        return res(1001, a.isEmpty() ? "暂无订单" : "获取成功", a);
    }

    private JSONObject confirmReceipt(User u, JSONObject in) {
        Order o = order(u, str(in, "orderNO"));
        if (!"3".equals(o.status)) throw new Fail(1002, "订单状态已变化，请刷新");
        receive(o);
        return res(1000, "已确认收货");
    }

    private JSONObject cancelOrder(User u, JSONObject in) {
        Order o = order(u, str(in, "orderNO"));
        if (!"1".equals(o.status)) throw new Fail(1002, "该订单不能取消");
        o.status = "2";
        release(o);
        return res(1000, "订单已取消");
    }

    private JSONObject deleteOrder(User u, JSONObject in) {
        Order o = order(u, str(in, "orderNO"));
        if (!"4".equals(o.status) && !"2".equals(o.status)) throw new Fail(1002, "该订单不能删除");
        o.deleted = true;
        return res(1000, "订单已删除");
    }

    private JSONObject buyAgain(User u, JSONObject in) {
        int added = 0;
        JSONArray list = list(in, "list");
        for (int i = 0; i < list.size(); i++) {
            JSONObject o = list.getJSONObject(i);
            Spec s = specs.get(first(str(o, "specificationsCode"), str(o, "specificationCode")));
            String goodsCode = first(str(o, "goodsCode"), str(o, "goodsNO"));
            if (s == null || s.goods.status != 0 || goodsCode != null && !goodsCode.equals(s.goods.code)) continue;
            Line l = lineOf(u, s);
            int n = Math.min(Math.max(1, num(o, "goodsNum", 1)), s.stock - (l == null ? 0 : l.num));
            if (n <= 0) continue;
            addToCart(u, s, n);
            added++;
        }
        if (added == 0) throw new Fail(1002, "商品已下架或库存不足");
        return res(1001, "已加入购物车");
    }

    private JSONObject appraise(User u, JSONObject in) {
        Order o = order(u, str(in, "tradingOrderCode"));
        if (!"4".equals(o.status)) throw new Fail(1002, "订单完成后才能评价");
        String goodsCode = str(in, "goodsCode");
        int ifOne = num(in, "ifOne", 0);
        Item it = o.items.stream().filter(x -> x.spec.goods.code.equals(goodsCode) && x.appraise == ifOne && ifOne <= 1)
                .findFirst().orElseThrow(() -> new Fail(1002, ifOne == 0 ? "该商品已评价" : "该商品不能追加评价"));
        String content = str(in, "content");
        JSONArray pics = list(in, "picUrl");
        if (content == null && pics.isEmpty()) throw new Fail(1002, "请填写评价内容");
        it.appraise++;
        reviews.add(obj("tradingOrderCode", o.no, "goodsCode", goodsCode, "loginUserCode", u.phone,
                "nickName", str(in, "nickName"), "ifOne", ifOne, "content", content, "picUrl", pics, "createDate", time(now())));
        return res(1000, "评价成功");
    }

    private JSONArray orderNums(User u) {
        List<Order> mine = ordersOf(u.phone);
        JSONArray a = new JSONArray();
        a.add(obj("status", "DZ", "num", mine.stream().filter(o -> "1".equals(o.status)).count()));
        a.add(obj("status", "DF", "num", mine.stream().filter(o -> "0".equals(o.status)).count()));
        a.add(obj("status", "DS", "num", mine.stream().filter(o -> "3".equals(o.status)).count()));
        a.add(obj("status", "SH", "num", backsOf(u.phone).stream().filter(b -> Set.of(0, 1, 2, 5).contains(b.status)).count()));
        a.add(obj("status", "DPJ", "num", mine.stream()
                .filter(o -> "4".equals(o.status) && o.items.stream().anyMatch(it -> it.appraise == 0)).count()));
        int unread = 0;
        for (Object row : messageRows(u)) unread += ((JSONObject) row).getIntValue("num");
        a.add(obj("status", "msg", "num", unread));
        return a;
    }

    // --- after-sales and logistics

    private List<Back> backsOf(String phone) {
        List<Back> l = backs.values().stream().filter(b -> b.phone.equals(phone)).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    private JSONObject returnProduct(User u, JSONObject in) {
        Order o = order(u, str(in, "tradingOrderCode"));
        int type = num(in, "type", 0);
        boolean ok = type == 2 ? "0".equals(o.status) : type == 1 && ("3".equals(o.status) || "4".equals(o.status));
        if (!ok) throw new Fail(1002, "该订单不能申请" + (type == 2 ? "退款" : "退货"));
        if (backs.values().stream().anyMatch(b -> b.orderNo.equals(o.no) && b.status != 7 && b.status != 8)) {
            throw new Fail(1002, "该订单已申请售后");
        }
        Back b = new Back();
        b.created = now();
        b.code = "R" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(b.created)) + String.format("%04d", ++seq % 10000);
        b.orderNo = o.no;
        b.phone = u.phone;
        b.type = type;
        b.content = str(in, "returnContent");
        b.pics = list(in, "returnPicUrl").toJavaList(String.class);
        backs.put(b.code, b);
        return res(1001, "申请已提交", b.code);
    }

    private JSONObject backJson(Back b) {
        Order o = orders.get(b.orderNo);
        JSONArray goodsArray = new JSONArray();
        for (Item it : o.items) {
            goodsArray.add(obj("picURL", it.spec.goods.pic(), "goodsName", it.name, "specificationName", it.specName,
                    "sellprice", yuan(it.price), "goodsNum", String.valueOf(it.num)));
        }
        return obj("returnCode", b.code, "typeName", b.type == 1 ? "退货" : "退款", "status", BACK_NAMES[b.status],
                "goods", goodsArray, "totalSellprice", yuan(o.goodsFen), "totalMoney", yuan(b.type == 2 ? o.total() : o.goodsFen),
                "total_freight", yuan(o.freightFen), "tradingOrderCode", o.no, "num", o.units());
    }

    private JSONObject returnList(User u, JSONObject in) {
        JSONArray a = new JSONArray();
        for (Back b : page(backsOf(u.phone), num(in, "page", 1), 10)) a.add(backJson(b));
        return res(1001, a.isEmpty() ? "暂无售后记录" : "获取成功", a);
    }

    private JSONObject updateReturn(User u, JSONObject in) {
        Back b = backs.get(String.valueOf(str(in, "returnCode")));
        if (b == null || !b.phone.equals(u.phone)) throw new Fail(1002, "售后单不存在");
        int status = num(in, "status", 0);
        boolean ok = status == 8 ? b.status == 1 : status == 7 && (b.status == 6 || b.status == 3);
        if (!ok) throw new Fail(1002, "当前状态不能" + (status == 8 ? "取消" : "关闭"));
        b.status = status;
        return res(1000, status == 8 ? "已取消" : "已关闭");
    }

    private static String routeStatus(Order o) {
        return "4".equals(o.status) ? "已签收" : "运输中";
    }

    private JSONObject expressRoute(User u, JSONObject in) {
        Order o = order(u, str(in, "orderCode"));
        String no = str(in, "LogisticCode");
        if (o.expressNo == null || no != null && !no.equals(o.expressNo)) throw new Fail(1002, "暂无物流信息");
        boolean xl = "xl".equals(o.company);
        JSONArray events = new JSONArray(), info = new JSONArray();
        for (Msg m : o.route) {
            events.add(xl ? obj("depict", m.text(), "createDate", time(m.time())) : obj("acceptStation", m.text(), "acceptTime", time(m.time())));
        }
        for (Item it : o.items) info.add(obj("picURL", it.spec.goods.pic(), "goodsName", it.name, "specificationName", it.specName));
        JSONObject body = obj("goodsPic", o.items.get(0).spec.goods.pic(), "status", routeStatus(o),
                "company", CARRIERS.getOrDefault(o.company, o.company), "expressRoute", events, "goodsInfo", info);
        if (xl) body.put("xlExpressNO", o.expressNo);
        return res(1001, "获取成功", body);
    }

    // --- VIP cards, follows

    private JSONObject vipUser(User u) {
        boolean vip = u.vip || cards.values().stream().anyMatch(c -> u.phone.equals(c.owner));
        return vip ? res(1007, "贵宾卡用户") : res(1000, "暂无贵宾卡");
    }

    private JSONObject myCards(User u) {
        JSONArray a = new JSONArray();
        for (Card c : cards.values()) {
            if (!u.phone.equals(c.owner)) continue;
            a.add(obj("couponsName", c.name, "status", c.status, "createDate", c.status == 0 ? day(c.created) : null,
                    "endDate", c.status == 0 ? day(c.end) : null, "couponsCode", c.code));
        }
        return res(1001, a.isEmpty() ? "暂无贵宾卡" : "获取成功", a);
    }

    private JSONObject bindCard(User u, JSONObject in) {
        Card c = cards.get(need(in, "couponsCode", "请输入贵宾卡号"));
        if (c == null) throw new Fail(1002, "贵宾卡不存在");
        if (c.owner != null && !c.owner.equals(u.phone)) throw new Fail(1002, "该贵宾卡已被他人绑定");
        if (c.status == 0) throw new Fail(1002, "该贵宾卡已绑定");
        useCode("bind", u.phone, str(in, "smsCode"));
        c.owner = u.phone;
        c.status = 0;
        c.created = now();
        c.end = c.created + 365 * DAY;
        return res(1000, "绑定成功");
    }

    private JSONObject followList(User u) {
        JSONArray a = new JSONArray();
        for (String code : follows(u.phone)) {
            Goods g = goods.get(code);
            a.add(obj("goodsNO", g.code, "goodsCode", g.code, "goodsName", g.name, "picURL", g.pic(), "goodsDescribe", g.describe,
                    "sellprice", yuan(g.specs.get(0).price), "linkUrl", g.url()));
        }
        return res(1001, a.isEmpty() ? "暂无关注的商品" : "获取成功", obj("success", a));
    }

    private JSONObject follow(User u, JSONObject in) {
        String code = need(in, "followCode", "请选择商品");
        if (!"1".equals(str(in, "followType"))) throw new Fail(1002, "不支持的关注类型");
        if (!goods.containsKey(code)) throw new Fail(1002, "商品不存在");
        if ("0".equals(str(in, "status"))) {
            u.follows.remove(code);
            u.follows.add(code);
            return res(1000, "关注成功");
        }
        if (!u.follows.remove(code)) throw new Fail(1002, "未关注该商品");
        return res(1000, "已取消关注");
    }

    // --- messages, feedback

    private static Msg payMsg(Pay p) {
        return new Msg("订单" + p.orderNo() + "支付成功，金额￥" + yuan(p.fen()), p.time());
    }

    private JSONArray messageRows(User u) {
        JSONArray a = new JSONArray();
        List<Msg> pays = u.pays.stream().map(MallServer::payMsg).collect(Collectors.toList());
        Object[][] kinds = {{1, "物流消息", u.logistics}, {2, "交易消息", pays}, {3, "系统通知", notices}};
        for (Object[] k : kinds) {
            int flag = (Integer) k[0];
            @SuppressWarnings("unchecked") List<Msg> l = (List<Msg>) k[2];
            Msg last = l.isEmpty() ? null : l.get(l.size() - 1);
            a.add(obj("flag", flag, "messageName", k[1], "info", last == null ? "暂无消息" : last.text(),
                    "createDate", last == null ? "" : time(last.time()), "num", Math.max(0, l.size() - u.read[flag])));
        }
        return a;
    }

    private JSONObject historyRoute(User u) {
        u.read[1] = u.logistics.size();
        List<Order> shipped = ordersOf(u.phone).stream().filter(o -> o.expressNo != null).collect(Collectors.toList());
        shipped.sort(Comparator.comparingLong((Order o) -> o.route.get(0).time()).reversed());
        JSONArray a = new JSONArray();
        for (Order o : shipped) {
            Item it = o.items.get(0);
            a.add(obj("num", o.items.size(), "pic", o.items.stream().map(x -> x.spec.goods.pic()).collect(Collectors.toList()),
                    "goodsName", it.name, "specificationName", it.specName, "picURL", it.spec.goods.pic(),
                    "status", routeStatus(o), "company", o.company, "orderCode", o.expressNo, "tradingOrderCode", o.no,
                    "companyName", CARRIERS.getOrDefault(o.company, o.company), "createDate", time(o.route.get(o.route.size() - 1).time())));
        }
        return res(1001, a.isEmpty() ? "暂无物流消息" : "获取成功", a);
    }

    private JSONObject historyPay(User u) {
        u.read[2] = u.pays.size();
        JSONArray a = new JSONArray();
        for (int i = u.pays.size() - 1; i >= 0; i--) {
            Pay p = u.pays.get(i);
            a.add(obj("id", p.id(), "tradeAccount", yuan(p.fen()), "tradeOrderNo", p.orderNo(), "deacription", "订单支付",
                    "statusDes", "支付成功", "createDate", time(p.time()), "loginUserCode", u.phone, "tradingType", "支付宝"));
        }
        return res(1001, a.isEmpty() ? "暂无交易消息" : "获取成功", a);
    }

    private JSONObject historyNotice(User u) {
        u.read[3] = notices.size();
        JSONArray a = new JSONArray();
        for (int i = notices.size() - 1; i >= 0; i--) a.add(obj("createDate", notices.get(i).time(), "remark", notices.get(i).text()));
        return res(1001, a.isEmpty() ? "暂无系统通知" : "获取成功", a);
    }

    private JSONArray feedbackTypeList() {
        JSONArray a = new JSONArray();
        feedbackTypes.forEach((id, name) -> a.add(obj("id", id, "name", name)));
        return a;
    }

    private JSONObject addFeedback(User u, JSONObject in) {
        int type = num(in, "type", 0);
        if (!feedbackTypes.containsKey(type)) throw new Fail(1002, "请选择反馈类型");
        String content = str(in, "content");
        JSONArray pics = list(in, "picUrl");
        if (content == null && pics.isEmpty()) throw new Fail(1002, "请填写反馈内容");
        feedbacks.add(obj("type", type, "content", content, "picUrl", pics, "loginUserCode", u == null ? null : u.phone,
                "createDate", time(now())));
        return res(1000, "感谢您的反馈");
    }

    // ------------------------------------------------------------------ images, upload, APK, pages

    private JSONObject policy() {
        long expire = now() / 1000 + 600;
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String doc = JSON.toJSONString(Map.of("expiration", iso.format(new Date(expire * 1000)), "conditions",
                List.of(List.of("content-length-range", 0, MAX_UPLOAD), List.of("starts-with", "$key", OSS_DIR))));
        String policy = Base64.getEncoder().encodeToString(doc.getBytes(StandardCharsets.UTF_8));
        policies.put(policy, expire * 1000);
        JSONObject p = obj("accessid", OSS_ACCESS_ID, "host", "http://pic.shop.example", "policy", policy,
                "signature", sign(policy), "expire", expire, "dir", OSS_DIR);
        JSONObject r = res(1001, "获取成功", p);
        r.putAll(p);
        return r;
    }

    private static String sign(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(OSS_SECRET, "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Alibaba OSS reports a failed PostObject with an XML error document. This stub answers each
     * refusal with a plain-text body instead. OSS also checks the form fields against the
     * conditions in the submitted policy. This stub tests the fixed key prefix and size limit
     * directly and never reads the policy's conditions back.
     */
    private Reply upload(Headers headers, byte[] body) {
        Map<String, Blob> parts = multipart(String.valueOf(headers.getFirst("Content-Type")), body);
        String policy = field(parts, "policy"), key = field(parts, "key");
        Long until = policy == null ? null : policies.get(policy);
        if (until == null || until < now()) return text(403, "AccessDenied: unknown or expired policy");
        if (!OSS_ACCESS_ID.equals(field(parts, "OSSAccessKeyId")) || !sign(policy).equals(field(parts, "signature"))) {
            return text(403, "SignatureDoesNotMatch");
        }
        if (key == null || !key.startsWith(OSS_DIR) || key.endsWith("/") || key.contains("..")) return text(403, "AccessDenied: key");
        Blob file = parts.get("file");
        if (file == null) return text(400, "InvalidArgument: no file");
        if (file.bytes().length > MAX_UPLOAD) return text(400, "EntityTooLarge");
        String type = file.type();
        if (type == null || type.startsWith("application/octet-stream")) type = URLConnection.guessContentTypeFromName(key);
        uploads.put(key, new Blob(type == null ? "application/octet-stream" : type, file.bytes()));
        // With success_action_status 200 or no value, this matches Alibaba OSS, which gives 200
        // for 200 and 204 by default. For 201, OSS answers 201 with an XML body, but this stub
        // answers 204 with an empty body.
        return new Reply("200".equals(field(parts, "success_action_status")) ? 200 : 204, null, new byte[0]);
    }

    private static String field(Map<String, Blob> parts, String name) {
        Blob b = parts.get(name);
        return b == null ? null : new String(b.bytes(), StandardCharsets.UTF_8).trim();
    }

    /** Form parts by name: bytes and the part's own Content-Type. */
    private static Map<String, Blob> multipart(String contentType, byte[] body) {
        Map<String, Blob> parts = new HashMap<>();
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) return parts;
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2; // past the CRLF (or the closing "--")
            int headEnd = indexOf(body, blank, start);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
            if (next < 0) break;
            String name = null, type = null;
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                Matcher n = PART_NAME.matcher(line);
                if (lower.startsWith("content-disposition:") && n.find()) name = n.group(1);
                else if (lower.startsWith("content-type:")) type = line.substring(13).trim();
            }
            if (name != null) parts.put(name, new Blob(type, Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2))));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private Reply image(String path) {
        Blob b = uploads.get(path.substring(1));
        if (b != null) return new Reply(200, b.type(), b.bytes());
        Integer colour = pictures.get(path);
        if (colour == null) return text(404, "no such picture");
        boolean wide = path.startsWith("/banner/");
        return new Reply(200, "image/png", pngs.computeIfAbsent(path, p -> png(colour, wide ? 720 : 200, wide ? 300 : 200)));
    }

    private static byte[] png(int rgb, int width, int height) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[width * height];
        Arrays.fill(row, rgb);
        img.setRGB(0, 0, width, height, row, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private Reply apk(String path) throws IOException {
        Path file = Paths.get(System.getProperty("mall.apk", "target/resources.ap_"));
        if (!path.equals("/apk/mall-" + versionNum + ".apk") || !Files.isRegularFile(file)) return text(404, "no such file");
        return new Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(file));
    }

    private Reply page(String path, Map<String, String> q) {
        switch (path) {
            case "/view/goods.html": {
                Goods g = goods.get(String.valueOf(q.get("goodsCode")));
                if (g == null || g.status == 2) return text(404, "no such goods");
                StringBuilder b = new StringBuilder("<img src=\"" + g.pic() + "\" width=\"200\"><p>" + esc(g.describe) + "</p><p>净含量："
                        + esc(g.net) + (g.status == 1 ? "（已下架）" : "") + "</p><ul>");
                for (Spec s : g.specs) {
                    b.append("<li>").append(esc(s.name)).append(" ￥").append(yuan(s.price))
                            .append(s.stock > 0 ? " 库存" + s.stock + "件" : " 已售罄").append("</li>");
                }
                return html(g.name, b.append("</ul>").toString());
            }
            case "/view/list.html": {
                String scene = q.get("sceneId"), name = scenes.get(String.valueOf(scene));
                return name == null ? text(404, "no such list") : html(name, goodsList(onShelf(g -> g.scenes.contains(scene))));
            }
            case "/view/more.html": {
                boolean hot = "hot".equals(q.get("type"));
                return html(hot ? "热销展示" : "新品展示", goodsList(onShelf(g -> hot ? g.isHot : g.isNew)));
            }
            case "/view/search.html": {
                String name = String.valueOf(q.get("name")).trim();
                List<Goods> found = byName(name);
                return html("搜索：" + name, found.isEmpty() ? "<p>没有找到相关商品</p>" : goodsList(found));
            }
            case "/view/agreement.html":
                return html("用户服务协议", "<p>欢迎使用本商城。注册或使用本商城即表示您同意本协议：请妥善保管账号和密码；"
                        + "订单以支付成功为准，商品价格、库存以页面显示为准；我们仅为提供服务使用您的手机号、收货地址等信息，"
                        + "不会向第三方出售。</p>");
            case "/view/freeFreight.html":
                return html("免运费说明", "<p>新用户首单免运费；单笔订单商品满" + yuan(FREE_FREIGHT_FROM_FEN) + "元免运费，其余订单运费"
                        + yuan(FREIGHT_FEN) + "元。</p>");
            case "/view/index.html":
                return html("首页", homePage());
            default:
                return text(404, "no such page");
        }
    }

    private static String goodsList(List<Goods> list) {
        StringBuilder b = new StringBuilder("<ul>");
        for (Goods g : list) {
            b.append("<li><a href=\"").append(g.url()).append("\"><img src=\"").append(g.pic()).append("\" width=\"60\"> ")
                    .append(esc(g.name)).append(" ￥").append(yuan(g.specs.get(0).price)).append("</a></li>");
        }
        return b.append("</ul>").toString();
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        return new Reply(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ seed data

    private void seed() {
        types.put(1, "休闲零食");
        types.put(2, "粮油调味");
        types.put(3, "酒水饮料");
        types.put(4, "新鲜水果");
        String[] sceneNames = {"早餐优选", "聚会零食", "家庭囤货", "特价专区"};
        int[] sceneColours = {0xF5A623, 0xE6262E, 0x4A90E2, 0x7ED321};
        for (int i = 0; i < sceneNames.length; i++) {
            scenes.put(String.valueOf(i + 1), sceneNames[i]);
            pictures.put("/menu/" + (i + 1) + ".png", sceneColours[i]);
        }
        // code, type, name, describe, net content, status, N(ew)/H(ot), scenes, specs "name:fen:stock;...", colour
        String[][] table = {
                {"G1001", "1", "原味薯片", "薄脆原味，追剧好伴侣", "70g", "0", "N", "2,4", "70g袋装:650:100;140g袋装:1190:50", "E8B84A"},
                {"G1002", "1", "番茄味薯片", "酸甜番茄味", "70g", "0", "", "2", "70g袋装:650:80", "D0493B"},
                {"G1003", "1", "五香牛肉干", "精选牛肉，五香风味", "100g", "0", "H", "2", "100g:2990:40", "8B4513"},
                {"G1004", "1", "芒果干", "果肉厚实，酸甜可口", "80g", "0", "N", "2,4", "80g:1280:60", "FFB300"},
                {"G1005", "1", "每日坚果礼盒", "六种坚果果干，每日一包", "750g", "0", "H", "3", "30包:8900:20", "A0522D"},
                {"G1006", "1", "夹心饼干", "奶油夹心，早餐好搭档", "300g", "0", "", "1", "300g:990:120", "C8A165"},
                {"G1007", "1", "苏打饼干", "咸香酥脆", "400g", "0", "", "1,4", "400g:850:90", "EEDC9A"},
                {"G1008", "1", "巧克力棒", "可可浓郁", "6支装", "0", "N", "2", "6支装:1580:70", "5D3A1A"},
                {"G1009", "1", "海苔卷", "香脆海苔夹心", "60g", "0", "", "2", "60g:1090:50", "2E5E3E"},
                {"G1010", "1", "山楂条", "开胃消食", "200g", "0", "", "", "200g:790:40", "B22222"},
                {"G1011", "1", "无核葡萄干", "新疆产区", "250g", "0", "", "", "250g:1350:30", "6B3E75"},
                {"G1012", "1", "原味瓜子", "颗粒饱满", "500g", "0", "H", "2", "500g:1680:100", "3B3B3B"},
                {"G1013", "1", "怪味豆", "多种口味", "150g", "1", "", "2", "150g:500:10", "9ACD32"},
                {"G1014", "1", "老式糖果", "怀旧口味", "300g", "2", "", "", "300g:450:10", "FF69B4"},
                {"G2001", "2", "东北大米", "当季新米，粒粒饱满", "5kg", "0", "H", "3", "5kg:3990:30;10kg:7500:15", "F5F5DC"},
                {"G2002", "2", "压榨花生油", "物理压榨，香味浓郁", "5L", "0", "", "3,4", "5L:8990:20", "DAA520"},
                {"G2003", "2", "酿造生抽", "黄豆酿造", "500ml", "0", "", "3", "500ml:980:60", "4B2E1E"},
                {"G2004", "2", "陈醋", "固态发酵", "500ml", "0", "", "", "500ml:860:40", "2F1B0C"},
                {"G3001", "3", "天然矿泉水", "天然水源", "550ml×24", "0", "H", "3", "550ml×24:3200:50", "87CEEB"},
                {"G3002", "3", "鲜榨橙汁", "100%果汁", "1L", "0", "N", "1", "1L:1590:30", "FFA500"},
                {"G3003", "3", "无糖绿茶", "0糖0卡", "500ml", "0", "", "2", "500ml:450:100", "6B8E23"},
                {"G3004", "3", "精酿啤酒", "小麦精酿", "330ml×6", "0", "N", "2", "330ml×6:4500:0", "CD853F"},
                {"G4001", "4", "红富士苹果", "脆甜多汁", "2.5kg", "0", "N", "1", "2.5kg:2990:40", "C41E3A"},
                {"G4002", "4", "香蕉", "自然熟", "1kg", "0", "", "1,4", "1kg:890:50", "FFE135"},
                {"G4003", "4", "赣南脐橙", "果大皮薄", "2.5kg", "0", "H", "", "2.5kg:3500:30", "FF8C00"},
        };
        for (String[] r : table) {
            Goods g = new Goods();
            g.code = r[0];
            g.type = Integer.parseInt(r[1]);
            g.name = r[2];
            g.describe = r[3];
            g.net = r[4];
            g.status = Integer.parseInt(r[5]);
            g.isNew = r[6].contains("N");
            g.isHot = r[6].contains("H");
            if (!r[7].isEmpty()) g.scenes.addAll(List.of(r[7].split(",")));
            String[] specRows = r[8].split(";");
            for (int i = 0; i < specRows.length; i++) {
                String[] f = specRows[i].split(":");
                Spec s = new Spec();
                s.code = "S" + g.code.substring(1) + String.format("%02d", i + 1);
                s.name = f[0];
                s.price = Long.parseLong(f[1]);
                s.stock = Integer.parseInt(f[2]);
                s.goods = g;
                g.specs.add(s);
                specs.put(s.code, s);
            }
            goods.put(g.code, g);
            pictures.put("/goods/" + g.code + ".png", Integer.parseInt(r[9], 16));
        }
        banners.add(new String[]{"/banner/1.png", "view/list.html?sceneId=4"});
        banners.add(new String[]{"/banner/2.png", "view/goods.html?goodsCode=G1005"});
        banners.add(new String[]{"/banner/3.png", "view/freeFreight.html"});
        pictures.put("/banner/1.png", 0xE6262E);
        pictures.put("/banner/2.png", 0xA0522D);
        pictures.put("/banner/3.png", 0x4A90E2);
        pictures.put("/avatar/1.png", 0x9B59B6);

        feedbackTypes.put(1, "功能建议");
        feedbackTypes.put(2, "商品问题");
        feedbackTypes.put(3, "物流问题");
        feedbackTypes.put(4, "其他");

        User u = seedUser(USER, "小明");
        u.vip = true;
        u.headImg = PIC + "avatar/1.png";
        u.sex = 0;
        u.age = 28;
        u.province = "广东省";
        u.city = "深圳市";
        u.area = "南山区";
        seedUser(USER2, "小红");
        Address a = new Address();
        a.id = ++addressSeq;
        a.phone = USER;
        a.name = "张三";
        a.tel = USER;
        a.province = "广东省";
        a.city = "深圳市";
        a.area = "南山区";
        a.detail = "科技园科苑路15号";
        a.def = true;
        addresses.put(a.id, a);

        seedCard(CARD_UNBOUND, "金卡", USER, 1);
        seedCard(CARD_FREE, "银卡", null, 1);
        Card bound = seedCard(CARD_BOUND, "金卡", USER, 0);

        // USER's history: a completed order (ZTO) and a shipped one (xl); the clock is moved back while they are made
        shift = -30 * DAY;
        bound.created = now();
        bound.end = bound.created + 365 * DAY;
        notices.add(new Msg("欢迎光临本商城，新用户首单免运费。", now()));
        shift = -5 * DAY;
        Order done = newOrder(u, List.of(new Pick(specs.get("S200101"), 1, null), new Pick(specs.get("S100301"), 2, null)), null);
        shift += 600_000;
        pay(done, null);
        shift = -4 * DAY;
        ship(done, "ZTO");
        shift += 8 * 3600_000;
        done.route.add(new Msg("快件已到达【深圳转运中心】", now()));
        shift = -3 * DAY;
        receive(done);
        shift = -2 * DAY;
        Order shipped = newOrder(u, List.of(new Pick(specs.get("S300101"), 1, null)), null);
        shift += 300_000;
        pay(shipped, null);
        shift = -1 * DAY;
        ship(shipped, "xl");
        notices.add(new Msg("系统将于每周一凌晨2:00至4:00进行维护，期间部分功能暂停使用。", now()));
        shift = 0;
    }

    private User seedUser(String phone, String nickName) {
        User u = new User();
        u.phone = phone;
        u.password = PASSWORD_MD5;
        u.nickName = nickName;
        users.put(phone, u);
        return u;
    }

    private Card seedCard(String code, String name, String owner, int status) {
        Card c = new Card();
        c.code = code;
        c.name = name;
        c.owner = owner;
        c.status = status;
        cards.put(code, c);
        return c;
    }

    // ------------------------------------------------------------------ helpers

    private long now() {
        return System.currentTimeMillis() + shift;
    }

    private Order mustOrder(String no) {
        Order o = orders.get(no);
        if (o == null) throw new IllegalArgumentException("no order " + no);
        return o;
    }

    private Spec mustSpec(String code) {
        Spec s = specs.get(code);
        if (s == null) throw new IllegalArgumentException("no spec " + code);
        return s;
    }

    private Back mustBack(String code) {
        Back b = backs.get(code);
        if (b == null) throw new IllegalArgumentException("no after-sales record " + code);
        return b;
    }

    private static JSONObject res(int code, String describe) {
        return obj("code", code, "describe", describe);
    }

    private static JSONObject res(int code, String describe, Object body) {
        return obj("code", code, "describe", describe, "messageBody", body);
    }

    /** An ordered object of key/value pairs; null values are left out. */
    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** A trimmed scalar (number or string), null when absent or empty. */
    private static String str(JSONObject in, String key) {
        String s = in.getString(key);
        s = s == null ? null : s.trim();
        return s == null || s.isEmpty() ? null : s;
    }

    /** As str, with "null" also meaning unset. */
    private static String opt(JSONObject in, String key) {
        String s = str(in, key);
        return "null".equals(s) ? null : s;
    }

    private static String need(JSONObject in, String key, String describe) {
        String s = str(in, key);
        if (s == null) throw new Fail(1002, describe);
        return s;
    }

    private static String phone(JSONObject in, String key) {
        String p = str(in, key);
        if (p == null || !p.matches("1\\d{10}")) throw new Fail(1002, "请输入正确的手机号");
        return p;
    }

    private static int num(JSONObject in, String key, int absent) {
        String s = str(in, key);
        if (s == null) return absent;
        try {
            return new BigDecimal(s).intValueExact();
        } catch (RuntimeException e) {
            throw new Fail(1002, "参数有误：" + key);
        }
    }

    private static Integer small(JSONObject in, String key, int min, int max) {
        String s = opt(in, key);
        if (s == null) return null;
        int v = num(in, key, 0);
        if (v < min || v > max) throw new Fail(1002, "参数有误：" + key);
        return v;
    }

    private static int intOf(String s) {
        try {
            return s == null ? -1 : new BigDecimal(s).intValueExact();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** A list sent as a real array or as a JSON-encoded string ("null" for none). */
    private static JSONArray list(JSONObject in, String key) {
        Object v = in.get(key);
        if (v instanceof JSONArray) return (JSONArray) v;
        String s = v == null ? null : v.toString().trim();
        if (s == null || s.isEmpty() || s.equals("null")) return new JSONArray();
        try {
            return JSON.parseArray(s);
        } catch (JSONException e) {
            throw new Fail(1002, "参数有误：" + key);
        }
    }

    private static String first(String a, String b) {
        return a != null ? a : b;
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = (int) Math.min(all.size(), Math.max(0, (long) page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static String yuan(long fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.trim().getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // --- ui/account/Regist: the invitation code a user registered with (phoneRegister's invitationCode), by phone
    private final Map<String, String> invitationCodes = new HashMap<>();

    /** The invitation code the user registered with, or null (none sent, or registered without it). */
    public synchronized String invitationCode(String phone) {
        return invitationCodes.get(phone);
    }

    // --- coupon activities and the coupons users received (ui/main/index/CouponList, ui/mine/coupon, ui/confirm/ChooseCoupon)

    /** typeId 1 discount (reduce is the rate), 2 free freight, 3 money off from satisfy, other money off; goodsType null: all goods. */
    private static final class CouponActivity {
        String number, typeName, reduce, describe, content, timeType;
        int typeId, dateNumber, left;
        long satisfyFen, from, to;
        Integer goodsType;
    }

    private static final class MyCoupon { int id; CouponActivity activity; String phone, effective, failure; boolean used; }

    private final Map<String, CouponActivity> couponActivities = seedCouponActivities();
    private final List<MyCoupon> myCoupons = seedMyCoupons();
    private int myCouponSeq = myCoupons.size();

    /** The user's received coupons: activity number to "NO" (unused), "YES" (used) or "MISS" (expired). */
    public synchronized Map<String, String> coupons(String phone) {
        Map<String, String> m = new LinkedHashMap<>();
        for (MyCoupon c : myCoupons) if (c.phone.equals(phone)) m.put(c.activity.number, couponState(c));
        return m;
    }

    private Map<String, CouponActivity> seedCouponActivities() {
        Map<String, CouponActivity> m = new LinkedHashMap<>();
        // number, typeId, typeName, reduce, satisfy (fen), describe, content, timeType, dateNumber, days from / to now, goods type
        Object[][] table = {
                {"A1001", 3, "满减券", "10.00", 5900L, "全场满59元减10元", "全场商品可用，每单限用一张", "SAME", 7, -10, 20, null},
                {"A1002", 1, "折扣券", "8.50", 0L, "休闲零食8.5折", "仅限休闲零食类商品", "NEXT", 3, -10, 20, 1},
                {"A1003", 2, "包邮券", "0.00", 0L, "无门槛包邮", null, "FIXED", 0, -1, 30, null},
                {"A1004", 4, "立减券", "5.00", 0L, "酒水饮料立减5元", "仅限酒水饮料类商品", "FIXED", 0, -5, 25, 3},
                {"A1005", 3, "满减券", "20.00", 10000L, "全场满100元减20元", null, "FIXED", 0, -40, -1, null},
        };
        for (Object[] r : table) {
            CouponActivity a = new CouponActivity();
            a.number = (String) r[0];
            a.typeId = (Integer) r[1];
            a.typeName = (String) r[2];
            a.reduce = (String) r[3];
            a.satisfyFen = (Long) r[4];
            a.describe = (String) r[5];
            a.content = (String) r[6];
            a.timeType = (String) r[7];
            a.dateNumber = (Integer) r[8];
            a.from = now() + (Integer) r[9] * DAY;
            a.to = now() + (Integer) r[10] * DAY;
            a.goodsType = (Integer) r[11];
            a.left = 50;
            m.put(a.number, a);
        }
        return m;
    }

    /** USER: A1001 (received yesterday), A1003 and A1004 unused, A1002 used, A1005 expired. */
    private List<MyCoupon> seedMyCoupons() {
        List<MyCoupon> l = new ArrayList<>();
        String[][] table = {{"A1001", "-1", ""}, {"A1003", "0", ""}, {"A1004", "0", ""}, {"A1002", "-2", "used"}, {"A1005", "-20", ""}};
        for (String[] r : table) {
            MyCoupon c = newCoupon(USER, couponActivities.get(r[0]), now() + Integer.parseInt(r[1]) * DAY);
            c.id = l.size() + 1;
            c.used = !r[2].isEmpty();
            l.add(c);
        }
        return l;
    }

    /** SAME: valid dateNumber days from the day received, NEXT: from the day after, otherwise the activity's dates. */
    private static MyCoupon newCoupon(String phone, CouponActivity a, long received) {
        MyCoupon c = new MyCoupon();
        c.phone = phone;
        c.activity = a;
        a.left--;
        long start = "SAME".equals(a.timeType) ? received : "NEXT".equals(a.timeType) ? received + DAY : a.from;
        c.effective = day(start);
        c.failure = day("SAME".equals(a.timeType) || "NEXT".equals(a.timeType) ? start + (a.dateNumber - 1) * DAY : a.to);
        return c;
    }

    private String couponState(MyCoupon c) {
        return c.used ? "YES" : c.failure.compareTo(day(now())) < 0 ? "MISS" : "NO";
    }

    private boolean sending(CouponActivity a) {
        String today = day(now());
        return day(a.from).compareTo(today) <= 0 && day(a.to).compareTo(today) >= 0;
    }

    private boolean received(String phone, CouponActivity a) {
        return myCoupons.stream().anyMatch(c -> c.phone.equals(phone) && c.activity == a);
    }

    private static JSONObject couponJson(CouponActivity a) {
        return obj("number", a.number, "typeId", a.typeId, "typeName", a.typeName, "reduce", a.reduce, "satisfy", yuan(a.satisfyFen),
                "describe", a.describe, "content", a.content, "timeType", a.timeType, "dateNumber", a.dateNumber,
                "createDate", day(a.from), "stopDate", day(a.to));
    }

    private JSONObject myCouponJson(MyCoupon c) {
        JSONObject o = couponJson(c.activity);
        o.put("myActivityId", String.valueOf(c.id));
        o.put("ifUse", couponState(c));
        o.put("effectiveDate", c.effective);
        o.put("failureDate", c.failure);
        return o;
    }

    /** The activities still sending coupons, less those the given user (if any) received. */
    private JSONObject sendingActivities(String phone) {
        JSONArray a = new JSONArray();
        for (CouponActivity x : couponActivities.values()) {
            if (sending(x) && x.left > 0 && (phone == null || !received(phone, x))) a.add(couponJson(x));
        }
        return res(1001, a.isEmpty() ? "暂无可领取的优惠券" : "获取成功", a);
    }

    private JSONObject receiveCoupon(User u, JSONObject in) {
        CouponActivity a = couponActivities.get(String.valueOf(str(in, "number")));
        if (a == null) throw new Fail(1002, "优惠券不存在");
        if (!sending(a)) throw new Fail(1002, "活动已结束");
        if (received(u.phone, a)) throw new Fail(1002, "您已领取过该优惠券");
        if (a.left <= 0) throw new Fail(1002, "优惠券已领完");
        MyCoupon c = newCoupon(u.phone, a, now());
        c.id = ++myCouponSeq;
        myCoupons.add(c);
        return res(1000, "领取成功");
    }

    private JSONObject receivedCoupons(User u, JSONObject in) {
        String state = first(str(in, "ifUse"), "NO");
        List<MyCoupon> mine = new ArrayList<>();
        for (MyCoupon c : myCoupons) if (c.phone.equals(u.phone) && couponState(c).equals(state)) mine.add(0, c);
        JSONArray a = new JSONArray();
        for (MyCoupon c : page(mine, num(in, "page", 1), 10)) a.add(myCouponJson(c));
        return res(1001, a.isEmpty() ? "暂无优惠券" : "获取成功", a);
    }

    /** The user's unused coupons in effect today whose goods (all, or the activity's goods type) come to satisfy. */
    private JSONObject payCoupons(User u, JSONObject in) {
        List<Pick> picks = picks(u, list(in, "param"));
        String today = day(now());
        JSONArray a = new JSONArray();
        for (MyCoupon c : myCoupons) {
            if (!c.phone.equals(u.phone) || !"NO".equals(couponState(c)) || c.effective.compareTo(today) > 0) continue;
            Integer type = c.activity.goodsType;
            long fen = picks.stream().filter(k -> type == null || k.spec().goods.type == type)
                    .mapToLong(k -> k.spec().price * k.num()).sum();
            if (fen == 0 || fen < c.activity.satisfyFen) continue;
            JSONObject o = myCouponJson(c);
            o.put("createDate", c.effective);
            o.put("stopDate", c.failure);
            a.add(o);
        }
        return res(1001, a.isEmpty() ? "暂无可用优惠券" : "获取成功", a);
    }

    // --- other-version screens: ui/main/Search (hot search terms)

    private final List<String> hotSearches = new ArrayList<>(List.of("薯片", "牛肉干", "坚果", "橙汁"));

    /** Replaces the hot search terms, in the order select_hotsearch lists them. */
    public synchronized void setHotSearches(String... terms) {
        hotSearches.clear();
        hotSearches.addAll(List.of(terms));
    }

    private JSONArray hotSearchList() {
        JSONArray a = new JSONArray();
        for (String t : hotSearches) a.add(obj("hotName", t));
        return a;
    }

    // --- other-version screens: ui/main/sort/SubSortFragment (goods labels; no markdowns: originalPrice = sellprice)

    private static List<String> labels(Goods g) {
        List<String> l = new ArrayList<>();
        if (g.isNew) l.add("新品");
        if (g.isHot) l.add("热销");
        return l;
    }

    // --- other-version screens: ui/main/index/WebFragment (its home page; the coupons it offers)

    /** The hot goods, and the first-order offer that the app shows or hides through isAnFn('show'|'hide'). */
    private String homePage() {
        return "<p id=\"an\" style=\"display:none\"><a href=\"" + WEB + "view/freeFreight.html\">新用户首单包邮</a></p>"
                + "<script>function isAnFn(s){document.getElementById('an').style.display=s=='show'?'block':'none';}</script>"
                + goodsList(onShelf(g -> g.isHot));
    }

    /** status 1: the coupons the user can still receive, which the home page offers. */
    private JSONObject registerCoupons(User u, JSONObject in) {
        if (num(in, "status", 0) != 1) throw new Fail(1002, "参数有误：status");
        return sendingActivities(u.phone);
    }
}
