/*
 * A search screen that reads the text box and sends it, with a status value, to a presenter. The
 * presenter answers through the view callbacks. An empty keyword, a missing result or an error
 * each show a toast, and a returned link opens as a web page. The status field is never
 * reassigned, so every search sends 0.
 */
package com.ralrerio.shop.ui.search;

import android.view.View;
import android.widget.EditText;

import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
import com.ralrerio.shop.R;
import com.ralrerio.shop.kit.MartKit;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_search)
public class Search extends BaseActivity implements SearchContract.View {
    /**
     * 搜索框
     */
    @ViewInject(R.id.editSearch)
    private EditText editText;

    /**
     * 搜索状态
     */
    private int status = 0;
    private SearchContract.Presenter mPresenter;

    @Override
    protected void initView() {
        // This must run before editText is read or the @Event click methods can fire, because it
        // fills the @ViewInject fields and binds those methods.
        x.view().inject(this);
        getTitlebar().hide();
    }

    @Override
    protected void initData() {
        // The SearchPresenter constructor already calls setPresenter(this), so this assignment and
        // that callback store the same object.
        mPresenter = new SearchPresenter(this);
        // The soft keyboard opens as the screen starts, so typing can begin at once.
        Kit.showSoftInput(mContext);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void setPresenter(SearchContract.Presenter presenter) {
        this.mPresenter = presenter;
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

    @Override
    public void errorKeywords(String error) {
        Kit.toast(error);
    }

    @Override
    public void openResult(String url) {
        MartKit.openWebPage(mContext, url);
    }

    @Override
    public void noResult(String result) {
        Kit.toast(result);
    }

    @Event(R.id.btnBack)
    private void backClick(View view) {
        finish();
    }

    @Event(R.id.btnSearch)
    private void searchClick(View view) {
        // The raw text is passed even when empty, because the presenter does the empty check.
        String keyword = editText.getText().toString();
        mPresenter.search(keyword, status);
    }
}
