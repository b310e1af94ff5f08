/*
 * Base fragment that inflates a subclass's layout and then runs a fixed setup sequence once the
 * host activity exists. onAttach keeps the host as mActivity, and onCreateView inflates
 * getContentViewId() and keeps the root for findView. onActivityCreated then calls initView,
 * builds the loading dialog, and calls initData and initListener in that order. mLoading therefore
 * exists from initData on, but not yet inside initView.
 */
package com.android.library.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Base class for all Fragments.
 */
public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;
    protected MaterialDialog mLoading;

    private View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to a context that is not
        // an Activity.
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the root element's layout params are not
        // applied; rootView is the tree that findView searches.
        rootView = inflater.inflate(getContentViewId(), null);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // All four steps share one try, so an exception in an early step skips the later ones; it
        // is only printed and does not crash the fragment.
        try {
            initView(savedInstanceState);
            initDialog();
            initData();
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载布局
     */
    protected abstract int getContentViewId();

    /**
     * View相关
     */
    protected void initView(Bundle savedInstanceState) {
    }

    /**
     * 初始数据
     */
    protected void initData() {
    }

    /**
     * 初始化事件监听
     */
    protected void initListener() {

    }

    /**
     * 获取控件
     */
    @SuppressWarnings(value = "all")
    protected <T extends View> T findView(int resourcesId) {
        // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
        // assignment; it throws NullPointerException if called before onCreateView has set
        // rootView.
        return (T) rootView.findViewById(resourcesId);
    }


    /**
     * Builds a non-cancelable, indeterminate progress dialog with the text 请稍后; it is only built
     * here, and showing and dismissing it is left to subclasses.
     */
    private void initDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivity);
        builder.content("请稍后");
        builder.cancelable(false);
        builder.progress(true, 0);
        mLoading = builder.build();
    }
}
