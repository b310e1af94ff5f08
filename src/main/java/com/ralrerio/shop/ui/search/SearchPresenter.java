/*
 * A presenter that checks a keyword, sends it through MartRequest.searchWeb, and turns the JSON
 * reply into one view callback. Code 1001 opens messageBody.linkUrl. Any other code shows the
 * reply's describe text. A parse failure and a network failure each show an error toast. Loading
 * is shown only once a request is actually sent, and both listener methods hide it.
 */
package com.ralrerio.shop.ui.search;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

public class SearchPresenter implements SearchContract.Presenter {

    private final SearchContract.View mSearchView;

    public SearchPresenter(SearchContract.View mSearchView) {
        this.mSearchView = mSearchView;
        // Constructing the presenter is enough to wire it, because it registers itself with the
        // view here.
        this.mSearchView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void search(String keywords, int status) {
        // 搜索关键词为空
        if(Kit.isEmpty(keywords)) {
            // Returning here means no loading dialog is shown and no request is sent.
            mSearchView.errorKeywords("请输入商品名称！");
            return;
        }
        mSearchView.showLoading();
        MartRequest.searchWeb(keywords, status, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                // Loading is hidden before parsing, so it closes even when parsing throws.
                mSearchView.hideLoading();
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    // For example, {"code":1001,"messageBody":{"linkUrl":"…"}} ends in openResult
                    // with that link.
                    if(jsonObject.getIntValue("code") == 1001) {
                        JSONObject messageBody = jsonObject.getJSONObject("messageBody");
                        mSearchView.openResult(messageBody.getString("linkUrl"));
                    } else {
                        mSearchView.noResult(jsonObject.getString("describe"));
                    }
                } catch (Exception e) {
                    // A body that cannot be read, or a 1001 without one, is logged and shown as a
                    // failed search.
                    e.printStackTrace();
                    mSearchView.error("搜索失败！");
                }
            }
            @Override
            public void onFailure(int errorCode, String describe) {
                mSearchView.hideLoading();
                mSearchView.error("请检查您的网络！");
            }
        });
    }
}
