/*
 * Checks the server for a newer app version and reports the result to the about view. The
 * constructor hands itself to the view through setPresenter, so the view holds its presenter as
 * soon as this object is built. checkVersion parses the reply with fastjson and compares
 * versionNum against the installed version code. It then calls newVersion with the force flag,
 * release notes and download url, or calls notUpdate.
 */
package com.ralrerio.shop.ui.about;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

public class AboutPresenter implements AboutContract.Presenter {

    private final AboutContract.View mAboutView;

    public AboutPresenter(AboutContract.View mAboutView) {
        this.mAboutView = mAboutView;
        this.mAboutView.setPresenter(this);
    }

    @Override
    public void start() {
    }

    /**
     * Only code 1001 with a newer versionNum reaches newVersion. Any other code calls notUpdate.
     */
    @Override
    public void checkVersion() {
        MartRequest.version(new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    // getIntValue yields 0 when "code" is absent, which falls through to
                    // notUpdate.
                    int code = jsonObject.getIntValue("code");
                    if (code == 1001) {
                        JSONObject messageBody = jsonObject.getJSONObject("messageBody");
                        int versionNum = messageBody.getIntValue("versionNum");
                        // When versionNum is not above the installed version code, the view is
                        // told there is no update.
                        if (versionNum > Kit.getVersionCode()) {
                            int ifForce = messageBody.getIntValue("ifForce");
                            String versionUrl = messageBody.getString("versionUrl");
                            String versionContent = messageBody.getString("versionContent");
                            // ifForce 0 means a forced update (isForce true) and 1 an optional
                            // one. Any other value calls neither view method, so the view gets no
                            // answer.
                            if (ifForce == 0){
                                mAboutView.newVersion(true,versionContent,versionUrl);
                            } else if (ifForce == 1){
                                mAboutView.newVersion(false,versionContent,versionUrl);
                            }
                        } else {
                            mAboutView.notUpdate();
                        }
                    } else {
                        mAboutView.notUpdate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int errorCode, String describe) {

            }
        });
    }
}
