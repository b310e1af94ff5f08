/*
 * Shows the release notes passed in the launching intent, starts the APK download and follows its
 * progress through broadcasts on UpdateService.ACTION_DOWNLOAD_INFO. The receiver registered in
 * initData reads total, current and percentText from a JSON payload, then updates the bar and
 * label. It closes the screen once current equals total. The back key moves the task to the
 * background instead of closing the screen. onDestroy removes the broadcast action that initData
 * added, and initData relies on the views injected in initView.
 */
package com.ralrerio.shop.ui.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.base.BaseActivity;
import com.android.library.kit.BroadcastManager;
import com.ralrerio.shop.R;
import com.ralrerio.shop.net.update.UpdateManager;
import com.ralrerio.shop.net.update.UpdateService;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * app更新详情
 */
@ContentView(R.layout.activity_app_update)
public class AppUpdate extends BaseActivity {

    @ViewInject(R.id.progress)
    ProgressBar mProgressBar;
    @ViewInject(R.id.progressText)
    TextView mProgressText;
    @ViewInject(R.id.versionContent)
    TextView mVersionContent;

    /**
     * 初始化视图
     */
    @Override
    protected void initView() {
        // 隐藏标题栏
        getTitlebar().hide();
        // 注入xUtils3
        x.view().inject(this);
        // 定制进度条样式
        Drawable drawable = getResources().getDrawable(R.drawable.shape_progress_bar);
        // Replaces the default progress look with the app's own shape drawable; the bar must
        // already be injected by the line above.
        mProgressBar.setProgressDrawable(drawable);
    }

    /**
     * 初始化监听
     */
    @Override
    protected void initListener() {

    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // 获取下载url
        String url = getIntent().getStringExtra("url");
        // 获取内容
        String versionContent = getIntent().getStringExtra("versionContent");
        // 设置版本更新内容
        mVersionContent.setText("更新内容：\n" + versionContent);
        // 下载文件
        UpdateManager.downloadAPK(mContext,url,false);

        // 注册进度条事件广播
        BroadcastManager.getInstance(mContext).addAction(UpdateService.ACTION_DOWNLOAD_INFO, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String json = intent.getStringExtra("data");
                    JSONObject jsonObject = JSON.parseObject(json);
                    // getIntValue yields 0 for a missing key, so a payload without total or
                    // current reads as 0.
                    int total = jsonObject.getIntValue("total");
                    int current = jsonObject.getIntValue("current");
                    String percentText = jsonObject.getString("percentText");
                    // The max is reset on every broadcast, so a total that changes between
                    // messages rescales the bar.
                    mProgressBar.setMax(total);
                    mProgressBar.setProgress(current);
                    mProgressText.setText("正在更新数据（" + percentText + "）");
                    // Finishing depends on an exact match: for example, total 2048 and current
                    // 2048 closes the screen, and so does a payload lacking both keys (0 equals
                    // 0).
                    if (total == current) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 监听返回键事件，并将应用移至后台
     */
    @Override
    public void onBackPressed() {
        // Keeps the activity alive in the background rather than finishing it.
        moveTaskToBack(true);
    }

    /**
     * 监听按键事件，返回键时将应用移至后台
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The task is sent to the background, but the event still goes to super afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销广播
        BroadcastManager.getInstance(mContext).destroy(UpdateService.ACTION_DOWNLOAD_INFO);
    }
}
