package com.ralrerio.shop.ui.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.adapter.helper.AdapterHelper;
import com.adapter.helper.QuickAdapter;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.base.BaseActivity;
import com.android.library.utils.AppUtils;
import com.android.library.utils.LoadingDialog;
import com.android.library.utils.PreferenceUtils;
import com.ralrerio.shop.R;
import com.ralrerio.shop.dialog.ConfirmDialog;
import com.ralrerio.shop.model.HotSearch;
import com.ralrerio.shop.model.UserData;
import com.ralrerio.shop.net.ApiCallbacks;
import com.ralrerio.shop.net.ApiClient;
import com.ralrerio.shop.ui.web.MartWeb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/** 搜索 */
@ContentView(R.layout.activity_search)
public class Search extends BaseActivity {
    @ViewInject(R.id.hotSearchView)
    private LinearLayout hotSearchView;
    @ViewInject(R.id.historyView)
    private LinearLayout historyView;
    @ViewInject(R.id.tagView)
    private TagContainerLayout tagView;
    @ViewInject(R.id.editSearch)
    private EditText searchEdit;
    @ViewInject(R.id.listView)
    private ListView listView;
    private HistoryAdapter historyAdapter;
    /**
     * Preference key for the search history. It is the login user code when logged in, otherwise
     * "historySearch", so each user keeps a separate list.
     */
    private String historyKey;
    /**
     * True for hot-word searches, which are never written to history.
     */
    private boolean fromTag;

    @Override
    protected void initView() {
        x.view().inject(this);
        // 隐藏标题栏
        getTitlebar().hide();

        if (UserData.isLogin()) {
            historyKey = UserData.getUserData().getLoginUserCode();
        } else {
            historyKey = "historySearch";
        }
    }

    @Override
    protected void initData() {
        AppUtils.showSoftInput(mContext);
        historyAdapter = new HistoryAdapter(mContext, R.layout.item_adapter_history, new ArrayList<>(0));
        listView.setAdapter(historyAdapter);
        // Hot words load once here; history is read in onResume instead.
        loadHotSearch();
    }

    /** 获取热词 */
    private void loadHotSearch() {
        ApiClient.select_hotsearch(new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if (jsonObject.getIntValue("code") == 1001) {
                        List<HotSearch> hotSearches = JSON.parseArray(jsonObject.getJSONArray("messageBody").toJSONString(), HotSearch.class);
                        // The hot search section stays hidden unless at least one word came back.
                        if (!AppUtils.isEmpty(hotSearches)) {
                            List<String> tags = new ArrayList<>();
                            for (HotSearch hotSearch : hotSearches) {
                                tags.add(hotSearch.getHotName());
                            }
                            tagView.setTags(tags);
                            hotSearchView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Failure is ignored, which leaves the hot search section hidden.
            @Override
            public void onFailure(int errorCode, String describe) {
            }
        });
    }

    @Override
    protected void initListener() {
        tagView.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                fromTag = true;
                search(text, 1);
            }

            @Override
            public void onTagLongClick(int position, String text) {
            }

            @Override
            public void onTagCrossClick(int position) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume so a keyword saved during a search shows after returning. The list
        // is stored oldest first and reversed so the newest sits on top.
        String history = (String) PreferenceUtils.get(historyKey, "");
        if (!AppUtils.isEmpty(history)) {
            List<String> historyItems = JSON.parseArray(history, String.class);
            Collections.reverse(historyItems);
            historyAdapter.replaceAll(historyItems);
            historyView.setVisibility(View.VISIBLE);
        } else {
            historyView.setVisibility(View.GONE);
        }
    }

    @Event(R.id.back)
    private void backClick(View view) {
        finish();
    }

    @Event(R.id.btnSearch)
    private void searchClick(View view) {
        String search = searchEdit.getText().toString();
        // Empty input is rejected. Other input is trimmed and sent as a standard search (type 0).
        if (AppUtils.isEmpty(search)) {
            AppUtils.warning("请输入商品名称！");
        } else {
            fromTag = false;
            search(search.trim(), 0);
        }
    }

    /**
     * 查找
     *
     * @param type    搜索业务类型 0：标准搜索 1：热词搜索
     */
    private void search(final String keyword, final int type) {
        // The loading dialog is dismissed in both callbacks.
        final MaterialDialog mLoading = LoadingDialog.showLoading(mContext);
        ApiClient.searchWeb(keyword, type, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(String response) {

                mLoading.dismiss();
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if (jsonObject.getIntValue("code") == 1001) {
                        JSONObject messageBody = jsonObject.getJSONObject("messageBody");
                        Intent intent = new Intent(mContext, MartWeb.class);
                        intent.putExtra("keyword", keyword);
                        intent.putExtra("search", true);
                        intent.putExtra("url", messageBody.getString("linkUrl"));
                        startActivity(intent);

                        // Only typed and history-row searches are recorded; tag clicks set fromTag
                        // first.
                        if (!fromTag) {
                            // 保存关键字历史
                            String history = (String) PreferenceUtils.get(historyKey, "");
                            if (AppUtils.isEmpty(history)) {
                                List<String> historyItems = new ArrayList<>();
                                historyItems.add(keyword);
                                PreferenceUtils.put(historyKey, JSON.toJSONString(historyItems));
                            } else {
                                List<String> historyItems = JSON.parseArray(history, String.class);
                                // A keyword already stored is not added again, so it keeps its
                                // place. New keywords go at the end, which onResume shows first.
                                boolean encontra = false;
                                for (String item : historyItems) {
                                    if (keyword.equals(item)) {
                                        encontra = true;
                                    }
                                }
                                if (!encontra) {
                                    historyItems.add(keyword);
                                    PreferenceUtils.put(historyKey, JSON.toJSONString(historyItems));
                                }
                            }
                        }
                    } else {
                        AppUtils.info(jsonObject.getString("describe"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                mLoading.dismiss();
                AppUtils.warning("请检查您的网络！");
            }
        });
    }

    @Event(R.id.deleteAll)
    private void deleteAllClick(View view) {
        ConfirmDialog.show(mContext, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores an empty value, which every reader here treats as no history.
                PreferenceUtils.put(historyKey, "");
                historyAdapter.clear();
                historyView.setVisibility(View.GONE);
            }
        });
    }

    private class HistoryAdapter extends QuickAdapter<String> {
        public HistoryAdapter(Context context, int layoutResId, List<String> data) {
            super(context, layoutResId, data);
        }

        @Override
        protected void convert(AdapterHelper baseViewHolder, final String item) {
            baseViewHolder.setText(R.id.textHistory, item);
            baseViewHolder.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    search(item, 0);
                }
            });
            baseViewHolder.setOnClickListener(R.id.delete, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Edits the stored list rather than the displayed copy. Removing the last
                    // entry hides the section and clears the stored value.
                    String history = (String) PreferenceUtils.get(historyKey, "");
                    if (!AppUtils.isEmpty(history)) {
                        List<String> historyItems = JSON.parseArray(history, String.class);
                        historyItems.remove(item);
                        historyAdapter.replaceAll(historyItems);
                        if (AppUtils.isEmpty(historyItems)) {
                            historyView.setVisibility(View.GONE);
                            PreferenceUtils.put(historyKey, "");
                        } else {
                            PreferenceUtils.put(historyKey, JSON.toJSONString(historyItems));
                        }
                    }
                }
            });
        }
    }
}
