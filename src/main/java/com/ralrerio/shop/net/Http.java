/*
 * Wraps the xUtils HTTP client: get, post and postJSON each build RequestParams, send the request
 * asynchronously, and route the outcome through two shared handlers to a caller-supplied
 * OnHttpListener. Requests built by createRequestParams carry the stored session token in a tokens
 * header whenever one is set. Each parsed response is checked for a token field, and a non-empty
 * one replaces the stored token for later requests, so Token acts as shared state across all
 * calls. Responses whose code field is 1003 or 1006 clear stored user data before the listener
 * sees them. Failures reach the listener as a code plus a Chinese message.
 */
package com.ralrerio.shop.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.android.library.kit.L;
import com.ralrerio.shop.entity.Token;
import com.ralrerio.shop.entity.UserData;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Http {

    /**
     * onSuccess receives the raw, unparsed body even when its code field reports an error;
     * onFailure receives either an HTTP status or one of the local codes -1, -2 and -3.
     */
    public interface OnHttpListener {
        void onSuccess(String result);

        void onFailure(int errorCode, String errorMsg);
    }

    /**
     * These only decide how createParams places each map entry: as a URL query parameter for GET,
     * and as a body parameter otherwise.
     */
    private static final int REQUEST_GET = 0;
    private static final int REQUEST_POST = 1;

    /**
     * Map entries become query string parameters, and a null map sends none; cancellation and
     * completion callbacks are empty, so a cancelled request reports neither success nor failure
     * to the listener.
     */
    public static void get(String url, Map<String, Object> params, final OnHttpListener onHttpListener) {
        RequestParams rp = createParams(url, params, REQUEST_GET);
        x.http().get(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handleResult(result, onHttpListener);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handleError(ex, onHttpListener);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Works like get, except that entries are sent as body parameters of a POST.
     */
    public static void post(String url, Map<String, Object> params, final OnHttpListener onHttpListener) {
        RequestParams rp = createParams(url, params, REQUEST_POST);
        x.http().post(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handleResult(result, onHttpListener);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handleError(ex, onHttpListener);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The JSON text is sent as the body exactly as given, with no validation here, and is logged
     * in full first; no map parameters are involved, but the token header still applies.
     */
    public static void postJSON(String url, String jsonString, final OnHttpListener onHttpListener) {
        L.e("post=>" + jsonString);
        RequestParams rp = createRequestParams(url);
        rp.setAsJsonContent(true);
        rp.setBodyContent(jsonString);
        x.http().post(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handleResult(result, onHttpListener);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handleError(ex, onHttpListener);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private static RequestParams createParams(String url, Map<String, Object> params, int requestMethod) {
        // A null map is replaced by an empty one, so the loop below runs zero times and only the
        // headers are sent.
        if (params == null) params = new HashMap<>();
        if (!params.isEmpty()) {
            L.e("=======请求参数========");
        }
        RequestParams requestParams = createRequestParams(url);
        // 填充参数
        Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> next = iterator.next();
            String key = next.getKey();
            // Every value must be a String: the cast throws ClassCastException for numbers or
            // other objects, and that exception escapes to the caller of get or post before any
            // request is sent.
            String value = (String) next.getValue();
            L.i(key + "=" + value);
            if (requestMethod == REQUEST_GET) {
                requestParams.addQueryStringParameter(key, value);
            } else {
                requestParams.addBodyParameter(key, value);
            }
        }
        return requestParams;
    }

    public static RequestParams createRequestParams(String url) {
        RequestParams requestParams = new RequestParams(url);
        // When the token is empty, the request still goes out, only without the tokens header.
        if (Kit.isEmpty(Token.getToken())) {
            L.e("Token未获取到");
        } else {
            L.i(url + "发送token");
            requestParams.addHeader("tokens", Token.getToken());
        }
        // The Accept header is added on every request, whether or not a token was attached.
        requestParams.addHeader("Accept", "application/json");

        return requestParams;
    }

    private static void handleResult(String result, OnHttpListener onHttpListener) {
        L.i("================服务器返回结果=======================");
        L.e(result);
        try {
            // Any failure while parsing or handling the body, such as a body that is not JSON,
            // drops to the catch below.
            JSONObject jsonObject = JSON.parseObject(result);
            // Token rotation: a non-empty token in any response becomes the header value for every
            // request built afterwards.
            if (jsonObject.containsKey("token")) {
                String token = jsonObject.getString("token");
                if (!Kit.isEmpty(token)) {
                    L.i("返回token");
                    Token.setToken(token);
                } else {
                    L.e("token为空");
                }
            } else {
                L.d("没有返回token");
            }
            // 这两个返回码时清除本地用户数据
            if (jsonObject.getIntValue("code") == 1003 || jsonObject.getIntValue("code") == 1006) {
                UserData.clearUserData();
            }
            // The listener still gets the raw string after user data has been cleared, so it must
            // check the code itself.
            if (onHttpListener != null) {
                onHttpListener.onSuccess(result);
            }
        } catch (Exception e) {
            L.e("handleResult出错！");
            e.printStackTrace();
            if (onHttpListener != null) {
                onHttpListener.onFailure(-3, "服务器返回数据出错！");
            }
        }
    }

    /**
     * HTTP errors keep their status as the code; for example, a 401 reaches the listener as 401
     * with the default network message. The negative local codes cannot collide with HTTP
     * statuses.
     */
    private static void handleError(Throwable ex, OnHttpListener onHttpListener) {
        ex.printStackTrace();
        if (onHttpListener != null) {
            if (ex instanceof HttpException) {
                int code = ((HttpException) ex).getCode();
                switch (code) {
                    case 400:
                        onHttpListener.onFailure(code, "错误的请求！");
                        break;
                    case 403:
                        onHttpListener.onFailure(code, "拒绝访问！");
                        break;
                    case 404:
                        onHttpListener.onFailure(code, "未找到请求的接口！");
                        break;
                    case 500:
                        onHttpListener.onFailure(code, "服务端出错！");
                        break;
                    case 502:
                        onHttpListener.onFailure(code, "错误的网关！");
                        break;
                    default:
                        onHttpListener.onFailure(code, "请检查您的网络！");
                        break;
                }
            } else if (ex instanceof ConnectException) {
                if (onHttpListener != null)
                    onHttpListener.onFailure(-1, "请检查网络！");
            } else if (ex instanceof SocketTimeoutException) {
                onHttpListener.onFailure(-2, "服务未启动！");
            } else {
                // Other exceptions share code -3 with body-parsing failures, and the message comes
                // from Throwable.getMessage, which can be null.
                onHttpListener.onFailure(-3, ex.getMessage());
            }
        }
    }
}
