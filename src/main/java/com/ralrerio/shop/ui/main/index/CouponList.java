/*
 * Shows a refreshable list of the coupons the server offers for the current user code, and lets
 * each one be claimed. The screen starts a refresh once the list is laid out. onRefresh asks the
 * server, parses the message body into Coupon objects and swaps them into the adapter, or falls
 * back to an empty list with an empty view. The inner adapter styles each row by coupon type and
 * validity mode. Its claim button either opens login or posts the claim and, on success, reruns
 * onRefresh so the list matches the server. The title bar's right text opens the user's own
 * coupons, or login.
 */
package com.ralrerio.shop.ui.main.index;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
import com.android.library.widget.DecorationLine;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrerio.shop.R;
import com.ralrerio.shop.model.Coupon;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;
import com.ralrerio.shop.ui.account.Login;
import com.ralrerio.shop.ui.mine.coupon.CouponTabs;
import com.ralrerio.shop.kit.MartKit;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * xUtils sets the layout from this annotation; base_view_refresh_with_load supplies the refresh
 * layout and the swipe_target list that are injected below.
 */
@ContentView(R.layout.base_view_refresh_with_load)
public class CouponList extends BaseActivity implements OnRefreshListener {

    /**
     * Filled by x.view().inject in initView, so it must not be used before that call.
     */
    @ViewInject(R.id.swipeToLoadLayout)
    private SwipeToLoadLayout refreshLayout;
    @ViewInject(R.id.swipe_target)
    private RecyclerView recyclerView;

    /**
     * coupons is only the initial empty list handed to the adapter. Later refreshes pass new lists
     * to setNewData rather than filling this one.
     */
    private CouponAdapter adapter;
    private List<Coupon> coupons;

    @Override
    protected void initView() {
        // Must come before any use of refreshLayout or recyclerView, because it is what assigns
        // them.
        x.view().inject(this);
        // The right-hand text set here is handled by onRightTextClick.
        getTitlebar()
                .setTitleText("\u9886\u5238\u4e2d\u5fc3")
                .setRightText("\u6211\u7684\u4f18\u60e0\u5238");
    }

    @Override
    protected void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // Starting with an empty list lets the adapter be bound before any data arrives.
        // setEmptyView in onRefresh is given only a layout id and relies on the adapter being
        // attached to recyclerView here.
        coupons = new ArrayList<>(0);
        adapter = new CouponAdapter(coupons);
        adapter.bindToRecyclerView(recyclerView);

        // Only pull-to-refresh is used; nothing here loads further pages, because each response
        // replaces the whole list.
        refreshLayout.setLoadMoreEnabled(false);
        // Posting defers setRefreshing until the view is laid out. The refresh then reaches
        // onRefresh through the listener set in initListener, and that is how the first load
        // starts.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        recyclerView.addItemDecoration(
                new DecorationLine(mContext, LinearLayoutManager.VERTICAL, 0,
                        ContextCompat.getColor(mContext, R.color.color_dfdfdf)));
    }

    @Override
    protected void initListener() {
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Reached from a pull, from the initial setRefreshing, and directly after a successful claim;
     * the last case runs the request without turning the spinner on.
     */
    @Override
    public void onRefresh() {
        // Both callbacks stop the spinner first, so it stops whether the request succeeds or
        // fails.
        MartRequest.selectSendActivity(UserData.getUserData().getLoginUserCode(), new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                refreshLayout.setRefreshing(false);

                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    // Only a code of 1001 carries a list; any other code is shown the same way as
                    // an empty result.
                    if (jsonObject.getIntValue("code") == 1001) {
                        // messageBody is serialised back to text and parsed as an array of Coupon.
                        // If the array is absent, getJSONArray returns null and the toJSONString
                        // call throws, which the catch below swallows, leaving the old rows and no
                        // empty view.
                        List<Coupon> mDatas = JSON.parseArray(jsonObject.getJSONArray("messageBody").toJSONString(), Coupon.class);
                        if (!Kit.isEmpty(mDatas)) {
                            adapter.setNewData(mDatas);
                        } else {
                            // A fresh empty list clears the old rows before the empty view is set,
                            // so a list whose last coupon was claimed ends up empty rather than
                            // stale.
                            adapter.setNewData(new ArrayList<Coupon>(0));
                            adapter.setEmptyView(R.layout.view_data_empty);
                        }
                    } else {
                        adapter.setNewData(new ArrayList<Coupon>(0));
                        adapter.setEmptyView(R.layout.view_data_empty);
                    }
                } catch (Exception e) {
                    // Parse errors are only logged; the spinner is already off and the list keeps
                    // its previous contents.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                // Failure keeps whatever rows are already shown and only toasts.
                refreshLayout.setRefreshing(false);
                Kit.toast("\u83b7\u53d6\u4f18\u60e0\u5238\u5931\u8d25\uff01");
            }
        });
    }

    @Override
    protected void onRightTextClick(View v) {
        super.onRightTextClick(v);
        // Viewing one's own coupons needs a login, so a logged-out user is sent to the login
        // screen instead.
        if (UserData.isLogin()) {
            startActivity(new Intent(this, CouponTabs.class));
        } else {
            startActivity(new Intent(this, Login.class));
        }
    }

    /**
     * Binds one Coupon to an item_adapter_select_coupon row. Rows are recycled, so every type
     * branch sets the image, both backgrounds and the claim button colour; this keeps styling from
     * a previously bound coupon type from showing through.
     */
    private class CouponAdapter extends BaseQuickAdapter<Coupon, BaseViewHolder> {

        public CouponAdapter(List<Coupon> data) {
            super(R.layout.item_adapter_select_coupon, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final Coupon item) {
            // Types 1, 2 and 3 each get their own style, and any other id falls into the final
            // branch.
            int typeId = item.getTypeId();
            ImageView typeImage = helper.getView(R.id.typeImage);
            TextView typeText = helper.getView(R.id.typeText);

            if (typeId == 1) {
                typeImage.setImageResource(R.mipmap.coupon_zhekou);
                helper.setBackgroundRes(R.id.typeName, R.drawable.shape_coupon_zhekou_bg);
                helper.setBackgroundRes(R.id.receive, R.drawable.shape_coupon_zhekou_border_bg);
                helper.setTextColor(R.id.receive, Color.parseColor("#ff599c"));
                // Types 1 and 2 set one plain size on the whole TextView, while types 3 and others
                // size parts of the text with spans instead.
                typeText.setTextSize(40F);
                helper.setText(R.id.typeText, MartKit.swipeZero(item.getReduce()) + "\u6298");
            } else if (typeId == 2) {
                typeImage.setImageResource(R.mipmap.coupon_baoyou);
                helper.setBackgroundRes(R.id.typeName, R.drawable.shape_coupon_baoyou_bg);
                helper.setBackgroundRes(R.id.receive, R.drawable.shape_coupon_baoyou_border_bg);
                helper.setTextColor(R.id.receive, Color.parseColor("#41a1f7"));
                typeText.setTextSize(40F);
                helper.setText(R.id.typeText, "\u5305\u90ae");
            } else if (typeId == 3) {
                typeImage.setImageResource(R.mipmap.coupon_manjian);
                helper.setBackgroundRes(R.id.typeName, R.drawable.shape_coupon_manjian_bg);
                helper.setBackgroundRes(R.id.receive, R.drawable.shape_coupon_manjian_border_bg);
                helper.setTextColor(R.id.receive, Color.parseColor("#6687FF"));

                // The amount is a one-character prefix plus the formatted reduce. The prefix gets
                // 18 and the rest 40, and the true flag makes these dip sizes rather than pixels.
                // If the formatted reduce is "20", text has length 3, so the small span covers
                // index 0 to 1 and the large one covers 1 to 3.
                String text = "\u00a5" + MartKit.swipeZero(item.getReduce());
                SpannableString spannableString = new SpannableString(text);
                spannableString.setSpan(
                        new AbsoluteSizeSpan(18, true), 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(
                        new AbsoluteSizeSpan(40, true), 1, text.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                // A second, smaller line states the satisfy threshold. The builder joins it to the
                // amount with a newline, so the row shows the amount above the condition.
                String tips = "\u6ee1" + MartKit.swipeZero(item.getSatisfy()) + "\u5143\u53ef\u7528";
                SpannableString spannableTips = new SpannableString(tips);
                spannableTips.setSpan(
                        new AbsoluteSizeSpan(18, true), 0, tips.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableStringBuilder sb = new SpannableStringBuilder();
                sb.append(spannableString);
                sb.append("\n");
                sb.append(spannableTips);
                typeText.setText(sb);
            } else {
                typeImage.setImageResource(R.mipmap.coupon_lijian);
                helper.setBackgroundRes(R.id.typeName, R.drawable.shape_coupon_lijian_bg);
                helper.setBackgroundRes(R.id.receive, R.drawable.shape_coupon_lijian_border_bg);
                helper.setTextColor(R.id.receive, Color.parseColor("#F859CF"));

                // Same amount layout as type 3 but without the threshold line.
                String text = "\u00a5" + MartKit.swipeZero(item.getReduce());
                SpannableString spannableString = new SpannableString(text);
                spannableString.setSpan(
                        new AbsoluteSizeSpan(18, true), 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(
                        new AbsoluteSizeSpan(40, true), 1, text.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                typeText.setText(spannableString);
            }
            // Type name and description are set the same way for every type.
            helper.setText(R.id.typeName, item.getTypeName());
            helper.setText(R.id.activityName, item.getDescribe());

            // SAME and NEXT show a window of getDateNumber days counted from a starting day. Any
            // other value shows getCreateDate and getStopDate joined by a separator.
            if (item.getTimeType().equals("SAME")) {
                helper.setText(R.id.time, "\u81ea\u5f53\u65e5\u8d77" + item.getDateNumber() + "\u5929\u5185\u6709\u6548");
            } else if (item.getTimeType().equals("NEXT")) {
                helper.setText(R.id.time, "\u81ea\u6b21\u65e5\u8d77" + item.getDateNumber() + "\u5929\u5185\u6709\u6548");
            } else {
                helper.setText(R.id.time, item.getCreateDate() + "\u81f3" + item.getStopDate());
            }
            // The listener is rebound on every bind. item is final, so a click claims the coupon
            // this row was last bound to.
            helper.setOnClickListener(R.id.receive, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A logged-out tap only opens the login screen and sends no request.
                    if (!UserData.isLogin()) {
                        Intent intent = new Intent(CouponList.this, Login.class);
                        startActivity(intent);
                    } else {
                        // The loading dialog is dismissed first in both callbacks, before parsing,
                        // so a parse error cannot leave it showing.
                        mLoading.show();
                        MartRequest.receiveActivityCoupon(item.getNumber(), new Http.OnHttpListener() {
                            @Override
                            public void onSuccess(String response) {
                                mLoading.dismiss();
                                try {
                                    JSONObject jsonObject = JSON.parseObject(response);
                                    int code = jsonObject.getIntValue("code");
                                    String message = jsonObject.getString("describe");
                                    // Both success and error codes toast the server's describe
                                    // text. Only success reloads the list through onRefresh.
                                    if (code == MartRequest.REQUEST_OK) {
                                        Kit.toast(message);
                                        CouponList.this.onRefresh();
                                    } else {
                                        Kit.toast(message);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String describe) {
                                mLoading.dismiss();
                                Kit.toast("\u9886\u53d6\u5931\u8d25\uff01");
                            }
                        });
                    }
                }
            });
        }
    }
}
