package com.android.library.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.library.R;
import com.android.library.widget.UniversalTitlebar;

/**
 * Base class for all Activities: a title bar above a content container that takes the
 * subclass layout, and a loading overlay over the content.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    protected MaterialDialog mLoading;

    private UniversalTitlebar titlebar;
    private FrameLayout contentView;
    private View loadingView;

    /**
     * Builds the frame and mLoading, wires the title bar, then runs initView, initData and
     * initListener, in that order; initData and initListener not when initView finished the Activity.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initFrame();
        initDialog();

        titlebar.getTextLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!onLeftTextClick(v)) {
                    finish();
                }
            }
        });
        titlebar.getTextRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightTextClick(v);
            }
        });

        initView();
        // An initView that finishes (ui/mine/message/Message, logged out) has injected no views.
        if (isFinishing()) {
            return;
        }
        initData();
        initListener();
    }

    /**
     * The frame has no ids of its own except the overlay's, so it clashes with no subclass layout.
     */
    private void initFrame() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titlebar = new UniversalTitlebar(this);
        root.addView(titlebar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout body = new FrameLayout(this);
        contentView = new FrameLayout(this);
        body.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Clickable, so the content below gets no touches while it shows.
        FrameLayout loading = new FrameLayout(this);
        loading.setId(R.id.baseLoadingView);
        loading.setBackgroundColor(Color.WHITE);
        loading.setClickable(true);
        loading.setVisibility(View.GONE);
        loading.addView(new ProgressBar(this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        body.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = loading;

        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
    }

    /**
     * The subclass layout replaces what the content container held; the title bar and the
     * loading overlay stay. xUtils' inject(Activity) calls this for @ContentView.
     */
    @Override
    public void setContentView(int layoutResID) {
        contentView.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, contentView, true);
    }

    @Override
    public void setContentView(View view) {
        contentView.removeAllViews();
        contentView.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentView.removeAllViews();
        contentView.addView(view, params);
    }

    /**
     * View相关
     */
    protected abstract void initView();

    /**
     * 初始数据
     */
    protected abstract void initData();

    /**
     * 初始化事件监听
     */
    protected abstract void initListener();

    public UniversalTitlebar getTitlebar() {
        return titlebar;
    }

    /**
     * Called when the right text of the title bar is clicked.
     */
    protected void onRightTextClick(View v) {
    }

    /**
     * Called when the left text of the title bar is clicked; returning false finishes the
     * Activity.
     */
    protected boolean onLeftTextClick(View v) {
        return false;
    }

    /**
     * Covers the content (not the title bar) with the loading view.
     */
    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * The loading dialog cannot be cancelled by the user, so code must dismiss it.
     */
    private void initDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content("请稍后");
        builder.cancelable(false);
        builder.progress(true, 0);
        mLoading = builder.build();
    }
}
