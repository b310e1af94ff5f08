/*
 * Uploads one local file in two steps: MartRequest.ossPolicy fetches a signed policy, then upload
 * posts the file as a multipart form to the policy host with xUtils. The listener gets progress
 * during the post, then onSuccess with the final address or onFailure with a message.
 */
package com.ralrerio.shop.kit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralrerio.shop.net.Api;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.UUID;

/**
 * 图片上传：先取 OSS 上传策略，再以表单上传文件，成功后返回图片地址
 */
public class UploadManager {

    public interface OnSingleUploadListener {
        void onProgress(int currentSize, int totalSize);

        void onSuccess(String result);

        void onFailure(String error);
    }

    private static UploadManager instance;

    private UploadManager() {
    }

    /**
     * Lazily creates one shared instance; synchronized keeps two threads from each creating one.
     */
    public static synchronized UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    /**
     * 上传单个文件
     */
    public void uploadFile(final String localPath, final OnSingleUploadListener listener) {
        MartRequest.ossPolicy(new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                JSONObject policy = null;
                String describe = "上传失败";
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    // The policy may come wrapped in messageBody or as the top-level object; a
                    // describe text from the server replaces the default failure message.
                    policy = jsonObject.containsKey("messageBody") ? jsonObject.getJSONObject("messageBody") : jsonObject;
                    if (jsonObject.containsKey("describe")) {
                        describe = jsonObject.getString("describe");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Parse errors leave policy null, and a policy without host cannot be posted, so
                // both end in onFailure with describe.
                if (policy == null || policy.getString("host") == null) {
                    listener.onFailure(describe);
                    return;
                }
                upload(localPath, policy, listener);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onFailure(errorMsg);
            }
        });
    }

    private void upload(String localPath, JSONObject policy, final OnSingleUploadListener listener) {
        String dir = policy.getString("dir") == null ? "" : policy.getString("dir");
        // The object key is dir, then a 32-character hex UUID without hyphens, then the file
        // suffix: dir "img/" and "/sdcard/a.jpg" give "img/<32 hex>.jpg".
        final String key = dir + UUID.randomUUID().toString().replace("-", "") + getSuffix(localPath);
        String host = policy.getString("host");
        RequestParams params = new RequestParams(host.endsWith("/") ? host : host + "/");
        params.setMultipart(true);
        params.addBodyParameter("key", key);
        params.addBodyParameter("policy", policy.getString("policy"));
        params.addBodyParameter("OSSAccessKeyId", policy.getString("accessid"));
        params.addBodyParameter("signature", policy.getString("signature"));
        // Asks the server to answer a successful post with status 200 instead of its default 204.
        params.addBodyParameter("success_action_status", "200");
        params.addBodyParameter("file", new File(localPath));
        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Only upload progress is reported; the long byte counts are cast to int for the
                // listener.
                if (!isDownloading) {
                    listener.onProgress((int) current, (int) total);
                }
            }

            @Override
            public void onSuccess(String result) {
                // The response body is ignored; the returned address is Api.ALIOSS followed by
                // key.
                listener.onSuccess(Api.ALIOSS + key);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                listener.onFailure(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 文件扩展名，如 ".jpg"；没有时为空
     */
    private static String getSuffix(String path) {
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name: "/data/my.app/photo" gives "",
        // while "/sdcard/a.b.jpg" gives ".jpg".
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot);
    }
}
