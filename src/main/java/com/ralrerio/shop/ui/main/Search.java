/*
 * Search screen with server hot-word tags and a locally stored keyword history. History is kept in
 * SPHelper as a JSON string array, oldest first, and shown newest first. Searches come from the
 * search button, a history row or a hot tag. All of them go through search(), which asks the
 * server for a result-page URL and opens MartWeb. Only searches not started from a tag are
 * appended to history. onResume re-reads history from storage each time the screen returns, and
 * the delete actions rewrite the stored array.
 */
package com.ralrerio.shop.ui.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
import com.android.library.kit.SPHelper;
import com.ralrerio.shop.R;
import com.ralrerio.shop.model.HotSearch;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;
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
    /**
     * Shows the history list. It starts empty and is filled in onResume.
     */
    private HistoryAdapter historyAdapter;
    /**
     * The storage key is the user code when logged in, so each user keeps separate history. Guests
     * share the fixed key "historySearch". Login state is read only once, here.
     */
    private String historyKey;
    /**
     * Set by the tag and button handlers just before calling search. It is read later inside
     * search's asynchronous success callback to decide whether to record the keyword.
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
        // The keyboard opens immediately, so the user can type straight away.
        Kit.showSoftInput(mContext);
        historyAdapter = new HistoryAdapter(mContext, R.layout.item_adapter_history, new ArrayList<>(0));
        listView.setAdapter(historyAdapter);
        // Hot words are fetched once per screen creation. A failure or an error response leaves
        // the section as the layout defines it.
        loadHotSearch();
    }

    /** 获取热词 */
    private void loadHotSearch() {
        MartRequest.select_hotsearch(new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if (jsonObject.getIntValue("code") == 1001) {
                        List<HotSearch> hotSearches = JSON.parseArray(jsonObject.getJSONArray("messageBody").toJSONString(), HotSearch.class);
                        if (!Kit.isEmpty(hotSearches)) {
                            List<String> tags = new ArrayList<>();
                            for (HotSearch hotSearch : hotSearches) {
                                tags.add(hotSearch.getHotName());
                            }
                            tagView.setTags(tags);
                            // The hot-word section becomes visible only when at least one word
                            // came back.
                            hotSearchView.setVisibility(View.VISIBLE);
                        }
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

    @Override
    protected void initListener() {
        tagView.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                // Tag searches use type 1 and are flagged, so the keyword is not written to
                // history.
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
        // An empty string marks "no history", which is how both clear paths store an empty list.
        String history = (String) SPHelper.get(historyKey, "");
        if (!Kit.isEmpty(history)) {
            List<String> historyItems = JSON.parseArray(history, String.class);
            // Storage keeps insertion order, so reversing it puts the newest keyword first. For
            // example, a stored ["a","b","c"] is shown as c, b, a.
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
        // Empty or blank input is rejected. Other input is trimmed and sent as a standard search
        // (type 0).
        if (Kit.isEmpty(search.trim())) {
            Kit.toast("请输入商品名称！");
        } else {
            // Resets the flag left by an earlier tag click, so this keyword is recorded.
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
        // The loading dialog stays up until one of the two callbacks dismisses it.
        mLoading.show();
        MartRequest.searchWeb(keyword, type, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {

                mLoading.dismiss();
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if (jsonObject.getIntValue("code") == 1001) {
                        // The result page URL comes from messageBody.linkUrl and is passed to
                        // MartWeb together with the keyword and a search flag.
                        JSONObject messageBody = jsonObject.getJSONObject("messageBody");
                        Intent intent = new Intent(mContext, MartWeb.class);
                        intent.putExtra("keyword", keyword);
                        intent.putExtra("search", true);
                        intent.putExtra("url", messageBody.getString("linkUrl"));
                        startActivity(intent);

                        // History is written after MartWeb starts. The visible list picks up the
                        // change in onResume when the user comes back.
                        if (!fromTag) {
                            // 保存关键字历史
                            String history = (String) SPHelper.get(historyKey, "");
                            if (Kit.isEmpty(history)) {
                                List<String> historyItems = new ArrayList<>();
                                historyItems.add(keyword);
                                SPHelper.put(historyKey, JSON.toJSONString(historyItems));
                            } else {
                                // A keyword already present is not moved or duplicated. For
                                // example, with ["a","b"], searching "a" leaves storage unchanged,
                                // while searching "c" stores ["a","b","c"].
                                List<String> historyItems = JSON.parseArray(history, String.class);
                                boolean encontra = false;
                                for (String item : historyItems) {
                                    if (keyword.equals(item)) {
                                        encontra = true;
                                    }
                                }
                                if (!encontra) {
                                    historyItems.add(keyword);
                                    SPHelper.put(historyKey, JSON.toJSONString(historyItems));
                                }
                            }
                        }
                    } else {
                        // Any code other than 1001 shows the server's describe text.
                        Kit.toast(jsonObject.getString("describe"));
                    }
                } catch (Exception e) {
                    // A malformed response or a missing messageBody ends here with a generic
                    // failure toast.
                    e.printStackTrace();
                    Kit.toast("搜索失败！");
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                mLoading.dismiss();
                Kit.toast("请检查您的网络！");
            }
        });
    }

    @Event(R.id.deleteAll)
    private void deleteAllClick(View view) {
        Kit.showDialog(mContext, "确定清空搜索历史？", new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Stores the empty-string marker that onResume and search treat as no history.
                SPHelper.put(historyKey, "");
                historyAdapter.clear();
                historyView.setVisibility(View.GONE);
            }
        }, null);
    }

    private class HistoryAdapter extends QuickAdapter<String> {
        public HistoryAdapter(Context context, int layoutResId, List<String> data) {
            super(context, layoutResId, data);
        }

        @Override
        protected void convert(BaseAdapterHelper baseViewHolder, final String item) {
            baseViewHolder.setText(R.id.textHistory, item);
            baseViewHolder.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // History rows search as type 0 and leave fromTag as it is. Because the
                    // keyword already exists, any history write is skipped by the duplicate check.
                    search(item, 0);
                }
            });
            baseViewHolder.setOnClickListener(R.id.delete, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deleting works on the stored array rather than the adapter list. remove
                    // drops the first matching keyword.
                    String history = (String) SPHelper.get(historyKey, "");
                    if (!Kit.isEmpty(history)) {
                        List<String> historyItems = JSON.parseArray(history, String.class);
                        historyItems.remove(item);
                        // An emptied list is stored as the empty-string marker and the section is
                        // hidden.
                        if (Kit.isEmpty(historyItems)) {
                            historyView.setVisibility(View.GONE);
                            SPHelper.put(historyKey, "");
                        } else {
                            SPHelper.put(historyKey, JSON.toJSONString(historyItems));
                        }
                        // Shown newest first, as onResume shows it.
                        Collections.reverse(historyItems);
                        historyAdapter.replaceAll(historyItems);
                    }
                }
            });
        }
    }
}
