/*
 * Shows the app's version and a contact phone number, and lets the user check for updates, open
 * the agreement page or dial the number. Clicks are bound by xUtils @Event annotations once
 * initView has injected the views. The version check is handed to the presenter, which answers
 * through newVersion, notUpdate, error and the loading callbacks of the contract.
 */
package com.ralrerio.shop.ui.about;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
import com.ralrerio.shop.R;
import com.ralrerio.shop.kit.MartKit;
import com.ralrerio.shop.net.update.UpdateManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_about)
public class About extends BaseActivity implements AboutContract.View {

    /**
     * Set only through setPresenter. initData creates an AboutPresenter but keeps no reference to
     * it, so versionClick depends on setPresenter having been called.
     */
    private AboutContract.Presenter mPresenter;

    @ViewInject(R.id.textVersion)
    private TextView versionText;
    @ViewInject(R.id.textPhone)
    private TextView phoneText;

    @Override
    public void newVersion(final boolean isForce, final String describe, final String url){
        Kit.showDialog(this, "版本更新", describe, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
                // A forced update goes through forceUpdateApp with the description. Otherwise the
                // APK is only downloaded, with the true flag.
                if (isForce) {
                    UpdateManager.forceUpdateApp(mContext, describe, url);
                } else {
                    UpdateManager.downloadAPK(mContext,url,true);
                }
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
        // Fills versionText and phoneText from the @ViewInject fields. initData reads versionText,
        // so this must run before it.
        x.view().inject(this);
    }

    @Override
    protected void initData() {
        new AboutPresenter(this);
        versionText.setText("v" + Kit.getVersionName());
    }

    @Override
    protected void initListener() {

    }

    @Event(R.id.layoutVersion)
    private void versionClick(View v) {
        mPresenter.checkVersion();
    }

    @Event(R.id.layoutContract)
    private void contractClick(View view) {
        MartKit.openAgreement(mContext);
    }

    @Event(R.id.layoutPhone)
    private void phoneClick(View v) {
        // Dashes are stripped before the tel: URI is built, so "400-123-4567" becomes
        // "tel:4001234567". ACTION_DIAL only opens the dialer with the number filled in.
        String phone = phoneText.getText().toString().replace("-", "");
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void notUpdate() {
        Kit.toast("已是最新版！");
    }

    @Override
    public void setPresenter(AboutContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showLoading() {
        mLoading.show();
    }

    @Override
    public void hideLoading() {
        mLoading.dismiss();
    }

    @Override
    public void error(String error) {
        Kit.toast(error);
    }

    @Override
    public void describe(String describe) {
        Kit.toast(describe);
    }
}
