package com.ralrerio.shop.ui.mine;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.base.BaseActivity;
import com.android.library.util.AppUtils;
import com.ralrerio.shop.R;
import com.ralrerio.shop.helper.AgreementHelper;
import com.ralrerio.shop.net.ApiCallbacks;
import com.ralrerio.shop.net.ApiClient;
import com.ralrerio.shop.net.update.UpdateManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_about)
public class About extends BaseActivity {

    @ViewInject(R.id.textVersion)
    private TextView versionText;
    @ViewInject(R.id.textPhone)
    private TextView phoneText;

    public void newViersion(boolean isForce,String describe, final String url){
        AppUtils.showDialog(this, "版本更新", describe, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
                UpdateManager.downloadAPK(mContext,url,true);
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void initView() {
        getTitlebar().setTitleText(getResources().getString(R.string.about_us));
        x.view().inject(this);
    }

    @Override
    protected void initData() {
        versionText.setText("v" + AppUtils.getVersionName());
    }

    @Override
    protected void initListener() {

    }

    @Event(R.id.layoutVersion)
    private void versionClick(View v) {
        ApiClient.verison(new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(String resultStr) {
                try {
                    JSONObject jsonObject = JSON.parseObject(resultStr);
                    if (jsonObject.getIntValue("code") == 1001) {
                        JSONObject messageObject = jsonObject.getJSONObject("messageBody");
                        int code = messageObject.getIntValue("versionNum");
                        if (code <= AppUtils.getVersionCode()) {
                            AppUtils.toast("已是最新版！");
                        } else {
                            int ifForce= messageObject.getIntValue("ifForce");
                            final String url=messageObject.getString("versionUrl");
                            String describe = messageObject.getString("versionContent");
                            if (ifForce == 0) {
                                newViersion(true,describe,url);
                            } else if (ifForce== 1) {
                                newViersion(false,describe,url);
                            }
                        }
                    }else {
                        AppUtils.toast("已是最新版！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                
            }
        });
    }

    @Event(R.id.layoutContract)
    private void contractClick(View view) {
        AgreementHelper.openAgreement(mContext);
    }

    @Event(R.id.layoutPhone)
    private void phoneClick(View v) {
        String phone = phoneText.getText().toString().replace("-", "");
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
