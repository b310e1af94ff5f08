/*
 * Static helpers that open app screens with their intent extras, format money and number text, and
 * return the app's file directory. Every screen opener goes through start, which makes the call
 * work from a non-Activity Context.
 */
package com.ralrerio.shop.kit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.library.base.BaseApplication;
import com.ralrerio.shop.ui.confirm.ConfirmOrder;
import com.ralrerio.shop.ui.login.Login;
import com.ralrerio.shop.ui.route.RouteView;
import com.ralrerio.shop.ui.search.Search;
import com.ralrerio.shop.ui.web.MartWeb;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Mart的页面跳转与工具方法
 */
public class MartKit {

    /**
     * 用户协议
     */
    private static final String AGREEMENT_URL = "http://shop.example/view/agreement.html";

    /**
     * 计算商品总价（单价 × 数量），保留两位小数
     */
    public static String calcTotalGoodsMoney(String sellprice, String num) {
        try {
            // Both strings are trimmed and multiplied exactly, then rounded half up: "12.345" ×
            // "2" is 24.690, giving "24.69", and "0.125" × "1" gives "0.13".
            return new BigDecimal(sellprice.trim()).multiply(new BigDecimal(num.trim()))
                    .setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            // Any failure, such as a null argument or text like "abc", gives "0.00" rather than an
            // exception.
            return "0.00";
        }
    }

    public static String calcTotalGoodsMoney(String sellprice, int num) {
        return calcTotalGoodsMoney(sellprice, String.valueOf(num));
    }

    /**
     * 确认订单
     */
    public static void orderConfirm(Context ctx, String waresShopJson) {
        Intent intent = new Intent(ctx, ConfirmOrder.class);
        intent.putExtra("cartsShop", waresShopJson);
        start(ctx, intent);
    }

    /**
     * 打开网页
     */
    public static void openWebPage(Context ctx, String url) {
        Intent intent = new Intent(ctx, MartWeb.class);
        intent.putExtra("url", url);
        start(ctx, intent);
    }

    /**
     * 查看物流
     */
    public static void viewRoute(Context ctx, String companyCode, String expressNo, String tradingOrderCode) {
        Intent intent = new Intent(ctx, RouteView.class);
        intent.putExtra("companyCode", companyCode);
        intent.putExtra("expressNo", expressNo);
        intent.putExtra("tradingOrderCode", tradingOrderCode);
        start(ctx, intent);
    }

    public static void openSearch(Context ctx) {
        start(ctx, new Intent(ctx, Search.class));
    }

    public static void toLogin(Context ctx) {
        start(ctx, new Intent(ctx, Login.class));
    }

    /**
     * 用户协议
     */
    public static void openAgreement(Context ctx) {
        openWebPage(ctx, AGREEMENT_URL);
    }

    /**
     * 应用的文件目录
     */
    public static String getAppPath() {
        File dir = new File(BaseApplication.getInstance().getFilesDir(), "mart");
        // mkdirs does nothing when the folder already exists, so it can run on every call.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * 去掉小数末尾的 0（8.50 → 8.5，20.00 → 20）
     */
    public static String swipeZero(String number) {
        // Without the dot check, an integer string would lose real digits: "100" would become "1".
        if (number == null || number.indexOf('.') < 0) {
            return number;
        }
        // Trailing zeros go first, then any dot left at the end: "8.0" becomes "8." and then "8".
        return number.replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    private static void start(Context ctx, Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the Application; an Activity needs no flag.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}
