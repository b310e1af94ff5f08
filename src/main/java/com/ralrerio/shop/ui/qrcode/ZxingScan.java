/*
 * Hosts a zxing CaptureFragment that scans a code and hands the decoded text back to the calling
 * activity. initData builds the fragment with the view_camera layout, wires analyzeCallback and
 * puts the fragment into the container; the callback then either returns the text or closes the
 * screen.
 */
package com.ralrerio.shop.ui.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.ralrerio.shop.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_zxing_scan)
public class ZxingScan extends BaseActivity {

    @Override
    protected void initView() {
        x.view().inject(this);
        getTitlebar().setTitleText(getResources().getString(R.string.zxing_scan));
    }

    @Override
    protected void initData() {
        CaptureFragment captureFragment = new CaptureFragment();
        CodeUtils.setFragmentArgs(captureFragment, R.layout.view_camera);
        captureFragment.setAnalyzeCallback(analyzeCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, captureFragment).commit();
    }

    @Override
    protected void initListener() {
    }

    /**
     * On success the text goes back under the "content" extra with RESULT_OK. On failure a toast
     * is shown and the screen finishes without setResult, so the caller sees Android's default
     * canceled result.
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("content", result);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }

        @Override
        public void onAnalyzeFailed() {
            Kit.toast("二维码解析失败！");
            finish();
        }
    };
}
