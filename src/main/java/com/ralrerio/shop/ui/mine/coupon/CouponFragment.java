/*
 * Fragment that lists the user's coupons for one tab, filtered by the state string couponState.
 * newInstance stores the tab index in the arguments, and initData maps it to a state: 0 to "NO", 1
 * to "YES", any other value to "MISS". Pull-to-refresh (onRefresh) loads page 1 and replaces the
 * list, and load-more (onLoadMore) appends the next page. The two share pageIndex, which moves
 * forward only when a page returns data. CouponAdapter draws each coupon from its type and use
 * state, and also handles the expand toggle for its description.
 */
package com.ralrerio.shop.ui.mine.coupon;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.library.base.BaseFragment;
import com.android.library.kit.Kit;
import com.android.library.widget.DecorationLine;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrerio.shop.R;
import com.ralrerio.shop.model.Coupon;
import com.ralrerio.shop.kit.MartKit;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import java.util.ArrayList;
import java.util.List;

public class CouponFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener {

    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;

    /**
     * Read from the "index" argument; defaults to 0 when it is absent.
     */
    private int tabIndex = 0;
    /**
     * Next page to request: refresh resets it to 1, and each page that returns data moves it on by
     * one.
     */
    private int pageIndex = 1;
    private CouponAdapter couponAdapter;
    /**
     * Sent with every request as the state filter; set once in initData from the tab index.
     */
    private String couponState = "NO";

    @Override
    protected int getContentViewId() {
        return R.layout.base_view_refresh_with_load;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        swipeLayout = findView(R.id.swipeToLoadLayout);
        recyclerView = findView(R.id.swipe_target);
    }

    @Override
    protected void initData() {
        tabIndex = getArguments().getInt("index", 0);
        if (tabIndex == 0) {
            couponState = "NO";
        } else if (tabIndex == 1) {
            couponState = "YES";
        } else {
            couponState = "MISS";
        }
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(layoutManager);
        couponAdapter = new CouponAdapter(R.layout.item_adapter_mine_coupon, new ArrayList<Coupon>(0));
        couponAdapter.bindToRecyclerView(recyclerView);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        // Posting waits until the view is attached, so setRefreshing(true) can run the refresh
        // animation and reach onRefresh, which fetches the first page.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        // Adds a divider line between rows.
        recyclerView.addItemDecoration(new DecorationLine(mActivity, LinearLayoutManager.VERTICAL, 0, ContextCompat.getColor(mActivity, R.color.color_dfdfdf)));
    }

    public static CouponFragment newInstance(int tabIndex) {
        CouponFragment fragment = new CouponFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", tabIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Requests the current pageIndex. For example, refresh loads page 1 and leaves pageIndex at 2;
     * load-more then asks for page 2 and, if rows come back, leaves it at 3.
     */
    @Override
    public void onLoadMore() {
        MartRequest.myReceiveActivity(couponState, pageIndex, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String body) {
                swipeLayout.setLoadingMore(false);
                try {
                    JSONObject jsonObject = JSON.parseObject(body);
                    int code = jsonObject.getIntValue("code");
                    // 1001 is the success code these handlers check; on any other code, load-more
                    // is turned off, while rows already shown are kept.
                    if (code == 1001) {
                        JSONArray array = jsonObject.getJSONArray("messageBody");
                        List<Coupon> mDatas = JSON.parseArray(array.toJSONString(), Coupon.class);
                        if (!Kit.isEmpty(mDatas)) {
                            couponAdapter.addData(mDatas);
                            swipeLayout.setLoadMoreEnabled(true);
                            // Moves forward only when rows came back; an empty page turns off
                            // load-more and leaves the index unchanged.
                            pageIndex++;
                        } else {
                            swipeLayout.setLoadMoreEnabled(false);
                        }
                    } else {
                        swipeLayout.setLoadMoreEnabled(false);
                        jsonObject.getString("describe");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // On a network failure the indicator stops, but load-more stays enabled and the
                // same page is asked for again next time.
                swipeLayout.setLoadingMore(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Reset before the request, so a refresh always starts over from page 1 even after several
        // load-more pages.
        pageIndex = 1;
        MartRequest.myReceiveActivity(couponState, pageIndex, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String body) {
                swipeLayout.setRefreshing(false);
                try {
                    JSONObject jsonObject = JSON.parseObject(body);
                    int code = jsonObject.getIntValue("code");
                    if (code == 1001) {
                        JSONArray array = jsonObject.getJSONArray("messageBody");
                        List<Coupon> mData = JSON.parseArray(array.toJSONString(), Coupon.class);
                        if (!Kit.isEmpty(mData)) {
                            // Replaces the whole list instead of appending, which drops pages
                            // loaded earlier.
                            couponAdapter.setNewData(mData);
                            swipeLayout.setLoadMoreEnabled(true);
                            pageIndex++;
                        } else {
                            swipeLayout.setLoadMoreEnabled(false);
                            // An empty result clears the old rows and shows the empty layout; a
                            // failed call only stops the spinner and keeps the rows.
                            couponAdapter.setNewData(new ArrayList<Coupon>(0));
                            couponAdapter.setEmptyView(R.layout.view_data_empty);
                        }
                    } else {
                        jsonObject.getString("describe");
                        swipeLayout.setLoadMoreEnabled(false);
                        couponAdapter.setNewData(new ArrayList<Coupon>(0));
                        couponAdapter.setEmptyView(R.layout.view_data_empty);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Rows are drawn from typeId: 1 shows the reduce value with a suffix, 2 shows fixed text, 3
     * shows an amount plus a minimum-spend line, and any other type shows the amount alone. An
     * ifUse of "MISS" greys out every type.
     */
    private class CouponAdapter extends BaseQuickAdapter<Coupon, BaseViewHolder> {

        public CouponAdapter(int layoutResId, List<Coupon> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final Coupon item) {
            int typeId = item.getTypeId();
            ImageView typeImage = helper.getView(R.id.typeImage);
            TextView typeText = helper.getView(R.id.typeText);
            String ifUse = item.getIfUse();
            // Every branch sets the image, the background and the text colour, so a recycled row
            // never keeps the style of a coupon drawn in it earlier.
            if (typeId == 1) {
                if ("MISS".equals(ifUse)) {
                    typeImage.setImageResource(R.mipmap.coupon_miss);
                    helper.setBackgroundRes(R.id.typeName, R.drawable.shape_coupon_miss_bg);
                    helper.setTextColor(R.id.activityName, getResources().getColor(R.color.color_6c6361));
                } else {
                    typeImage.setImageResource(R.mipmap.coupon_zhekou);
                    helper.setBackgroundRes(R.id.typeName, R.drawable.shape_coupon_zhekou_bg);
                    helper.setTextColor(R.id.activityName, getResources().getColor(R.color.color_1e1919));
                }
                typeText.setTextSize(40);
                helper.setText(R.id.typeText, MartKit.swipeZero(item.getReduce()) + "折");
            } else if (typeId == 2) {
                if ("MISS".equals(ifUse)) {
                    typeImage.setImageResource(R.mipmap.coupon_miss);
                    helper.setBackgroundRes(R.id.typeName, R.drawable.shape_coupon_miss_bg);
                    helper.setTextColor(R.id.activityName, getResources().getColor(R.color.color_6c6361));
                } else {
                    typeImage.setImageResource(R.mipmap.coupon_baoyou);
                    helper.setBackgroundRes(R.id.typeName, R.drawable.shape_coupon_baoyou_bg);
                    helper.setTextColor(R.id.activityName, getResources().getColor(R.color.color_1e1919));
                }
                typeText.setTextSize(40);
                helper.setText(R.id.typeText, "包邮");
            } else if (typeId == 3) {
                if ("MISS".equals(ifUse)) {
                    typeImage.setImageResource(R.mipmap.coupon_miss);
                    helper.setBackgroundRes(R.id.typeName, R.drawable.shape_coupon_miss_bg);
                    helper.setTextColor(R.id.activityName, getResources().getColor(R.color.color_6c6361));
                } else {
                    typeImage.setImageResource(R.mipmap.coupon_manjian);
                    helper.setBackgroundRes(R.id.typeName, R.drawable.shape_coupon_manjian_bg);
                    helper.setTextColor(R.id.activityName, getResources().getColor(R.color.color_1e1919));
                }
                // With a reduce of "10" the text is "¥10": the span on 0..1 draws the currency
                // sign at 18dp, and the span on 1..3 draws the number at 40dp.
                String text = "¥" + MartKit.swipeZero(item.getReduce());
                SpannableString spannableString = new SpannableString(text);
                AbsoluteSizeSpan span0 = new AbsoluteSizeSpan(18, true);
                spannableString.setSpan(span0, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(40, true);
                spannableString.setSpan(span1, 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Second line giving the minimum spend from getSatisfy, drawn at 18dp below the
                // amount.
                String tips = "满" + MartKit.swipeZero(item.getSatisfy()) + "元可用";
                SpannableString spannableTips = new SpannableString(tips);
                AbsoluteSizeSpan tipsSpan = new AbsoluteSizeSpan(18, true);
                spannableTips.setSpan(tipsSpan, 0, tips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                stringBuilder.append(spannableString);
                stringBuilder.append("\n");
                stringBuilder.append(spannableTips);
                typeText.setText(stringBuilder);
            } else {
                if ("MISS".equals(ifUse)) {
                    typeImage.setImageResource(R.mipmap.coupon_miss);
                    helper.setBackgroundRes(R.id.typeName, R.drawable.shape_coupon_miss_bg);
                    helper.setTextColor(R.id.activityName, getResources().getColor(R.color.color_6c6361));
                } else {
                    typeImage.setImageResource(R.mipmap.coupon_lijian);
                    helper.setBackgroundRes(R.id.typeName, R.drawable.shape_coupon_lijian_bg);
                    helper.setTextColor(R.id.activityName, getResources().getColor(R.color.color_1e1919));
                }
                // Same two-size amount as type 3, without the minimum-spend line.
                String text = "¥" + MartKit.swipeZero(item.getReduce());
                SpannableString spannableString = new SpannableString(text);
                AbsoluteSizeSpan span0 = new AbsoluteSizeSpan(18, true);
                spannableString.setSpan(span0, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(40, true);
                spannableString.setSpan(span1, 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                typeText.setText(spannableString);
            }
            helper.setText(R.id.typeName, item.getTypeName());
            helper.setText(R.id.activityName, item.getDescribe());
            // Validity period is shown as the start date and the end date joined by a separator.
            helper.setText(R.id.time, item.getEffectiveDate() + "至" + item.getFailureDate());
            helper.setText(R.id.content, Kit.isEmpty(item.getContent()) ? "暂无说明" : item.getContent());
            helper.setOnClickListener(R.id.explain, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling the flag on the model and redrawing all rows makes the expanded
                    // state follow the item, not a recycled view.
                    item.setExpande(!item.isExpande());
                    notifyDataSetChanged();
                }
            });

            final ImageView imageStatus = helper.getView(R.id.imageStatus);
            // "NO" hides the stamp, "YES" shows the used stamp, and any other value shows the
            // other stamp.
            if (item.getIfUse().equals("NO")) {
                imageStatus.setVisibility(View.GONE);
            } else if (item.getIfUse().equals("YES")) {
                imageStatus.setVisibility(View.VISIBLE);
                imageStatus.setImageResource(R.mipmap.coupon_used);
            } else {
                imageStatus.setImageResource(R.mipmap.coupon_overd);
                imageStatus.setVisibility(View.VISIBLE);
            }

            ImageView expand = helper.getView(R.id.expand);
            if (item.isExpande()) {
                // setGone(id, true) makes the description visible; the arrow turns to 90 degrees
                // to show it is open.
                helper.setGone(R.id.contentView, true);
                expand.animate().setDuration(0);
                expand.animate().rotation(90);
                // Only the last row scrolls, so its newly shown description is not left below the
                // bottom edge of the list.
                if (helper.getLayoutPosition() == couponAdapter.getData().size() - 1) {
                    recyclerView.smoothScrollToPosition(helper.getLayoutPosition());
                }
            } else {
                helper.setGone(R.id.contentView, false);
                // A collapsed row resets the arrow image and rotation, because a recycled view may
                // still carry the rotation of an expanded row.
                helper.setImageResource(R.id.expand, R.mipmap.coupon_expand);
                expand.animate().setDuration(0);
                expand.animate().rotation(0);
            }
        }
    }
}
