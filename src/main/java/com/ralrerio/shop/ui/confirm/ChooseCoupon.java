/*
 * Lets the user pick one coupon for the shops passed in the "goodsList" extra and hands the choice
 * back to the calling screen. initData turns each shop's cart code into a CartCodeItem and starts
 * a refresh. onRefresh sends those codes to the server, pre-checks the coupon whose id equals the
 * "myActivityId" extra, and shows the list in CouponAdapter. Tapping a row returns that coupon in
 * the "coupon" extra with RESULT_OK. The right title action returns RESULT_OK with no extra,
 * meaning no coupon. Chosen and expanded state live on the Coupon objects themselves, so every
 * click updates the model and then redraws the whole list.
 */
package com.ralrerio.shop.ui.confirm;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.base.BaseActivity;
import com.android.library.base.BaseEntity;
import com.android.library.kit.Kit;
import com.android.library.widget.DecorationLine;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrerio.shop.R;
import com.ralrerio.shop.model.Coupon;
import com.ralrerio.shop.entity.WaresShop;
import com.ralrerio.shop.kit.MartKit;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/** 选择优惠券 */
@ContentView(R.layout.base_view_refresh_with_load)
public class ChooseCoupon extends BaseActivity implements OnRefreshListener {
    @ViewInject(R.id.swipeToLoadLayout)
    private SwipeToLoadLayout swipeLayout;
    @ViewInject(R.id.swipe_target)
    private RecyclerView recyclerView;
    /**
     * Built once in initData and sent unchanged as the request payload on every refresh.
     */
    private List<CartCodeItem> cartCodes;
    /**
     * Only the initial empty list given to the adapter. onRefresh parses into a local list of the
     * same name and installs it with setNewData, so this field no longer backs the adapter after a
     * successful load.
     */
    private List<Coupon> coupons;
    private CouponAdapter couponAdapter;
    /**
     * Id of the coupon the caller already applied, compared with each coupon's parsed id. It
     * defaults to 0 when the extra is missing.
     */
    private int activityId = 0;

    @Override
    protected void initView() {
        x.view().inject(this);
        // The right text "取消使用" is handled by onRightTextClick.
        getTitlebar().setTitleText("选择优惠券").setRightText("取消使用");
    }

    @Override
    protected void initData() {
        activityId = getIntent().getIntExtra("myActivityId", 0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        coupons = new ArrayList<>(0);
        couponAdapter = new CouponAdapter(coupons);
        // Binding ties the adapter to this RecyclerView, so setEmptyView can later inflate layout
        // ids into it.
        couponAdapter.bindToRecyclerView(recyclerView);
        // Only pull-to-refresh is used, because the whole coupon list arrives in one request.
        swipeLayout.setLoadMoreEnabled(false);

        List<WaresShop> stores = (List<WaresShop>) getIntent().getSerializableExtra("goodsList");
        // With no shops there is nothing to query. The screen closes without calling setResult, so
        // the caller gets Android's default RESULT_CANCELED.
        if (Kit.isEmpty(stores)) {
            Kit.toast("暂无可用优惠券！");
            finish();
        } else {
            cartCodes = new ArrayList<>();
            for (WaresShop waresShop : stores) {
                CartCodeItem item = new CartCodeItem();
                item.setCartCode(waresShop.getCartCode());
                cartCodes.add(item);
            }
            // The first load is started by turning the refresh indicator on rather than by calling
            // onRefresh directly. It is posted so it runs after the RecyclerView has been attached
            // and laid out.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                }
            });
            // The divider is 20 thick and is added only when shops exist.
            recyclerView.addItemDecoration(new DecorationLine(mContext, LinearLayoutManager.VERTICAL, 20, ContextCompat.getColor(mContext, R.color.color_dfdfdf)));
        }
    }

    @Override
    protected void initListener() {
        swipeLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        MartRequest.selectPayActivity(cartCodes, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                // The indicator is stopped before parsing, so it also stops when parsing throws.
                swipeLayout.setRefreshing(false);
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    // Only code 1001 is treated as a coupon list. Any other code shows the empty
                    // layout.
                    if (jsonObject.getIntValue("code") == 1001) {
                        List<Coupon> coupons = JSON.parseArray(jsonObject.getJSONArray("messageBody").toJSONString(), Coupon.class);
                        if (!Kit.isEmpty(coupons)) {
                            for (Coupon coupon : coupons) {
                                // The coupon id arrives as a string. For example, an extra of 5
                                // and an id of "5" pre-check that row. A non-numeric id throws,
                                // and the catch below handles it.
                                if (Integer.parseInt(coupon.getMyActivityId()) == activityId) {
                                    coupon.setChoosed(true);
                                }
                            }
                            // setNewData makes this parsed list the adapter's mData, which the row
                            // click handlers iterate.
                            couponAdapter.setNewData(coupons);
                        } else {
                            // An empty array shows the empty layout instead of rows.
                            couponAdapter.setEmptyView(R.layout.view_data_empty);
                        }
                    } else {
                        couponAdapter.setEmptyView(R.layout.view_data_empty);
                    }
                } catch (Exception e) {
                    // Parse errors show the failure toast; the list keeps what it showed before.
                    Kit.toast("获取优惠券失败！");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                swipeLayout.setRefreshing(false);
                Kit.toast("获取优惠券失败！");
            }
        });
    }

    @Override
    protected void onRightTextClick(View view) {
        super.onRightTextClick(view);
        // Clearing the flags keeps the shared Coupon objects consistent with "no coupon" before
        // the screen closes.
        for (Coupon coupon : couponAdapter.getData()) {
            coupon.setChoosed(false);
        }
        couponAdapter.notifyDataSetChanged();
        Intent intent = new Intent();
        // RESULT_OK without a "coupon" extra tells the caller to drop any applied coupon.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Binds one Coupon per row. It picks the badge and headline by typeId, fills in the text
     * fields, and wires the select and expand clicks that rewrite model flags and redraw the list.
     */
    private class CouponAdapter extends BaseQuickAdapter<Coupon, BaseViewHolder> {
        public CouponAdapter(List<Coupon> data) {
            super(R.layout.item_adapter_choose_coupon, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, final Coupon item) {
            // typeId 1 shows the reduce value followed by "折", and 2 shows the fixed text "包邮".
            // Type 3 shows a price plus a "满…元可用" threshold line, and any other value shows the
            // price alone.
            int typeId = item.getTypeId();
            ImageView typeImage = baseViewHolder.getView(R.id.typeImage);
            TextView typeText = baseViewHolder.getView(R.id.typeText);
            if (typeId == 1) {
                typeImage.setImageResource(R.mipmap.coupon_zhekou);
                baseViewHolder.setBackgroundRes(R.id.typeName, R.drawable.shape_coupon_zhekou_bg);
                typeText.setTextSize(40);
                baseViewHolder.setText(R.id.typeText, MartKit.swipeZero(item.getReduce()) + "折");
            } else if (typeId == 2) {
                typeImage.setImageResource(R.mipmap.coupon_baoyou);
                baseViewHolder.setBackgroundRes(R.id.typeName, R.drawable.shape_coupon_baoyou_bg);
                typeText.setTextSize(40);
                baseViewHolder.setText(R.id.typeText, "包邮");
            } else if (typeId == 3) {
                typeImage.setImageResource(R.mipmap.coupon_manjian);
                baseViewHolder.setBackgroundRes(R.id.typeName, R.drawable.shape_coupon_manjian_bg);
                // Sizes are set per character range in dip. For "¥10", range 0..1 makes "¥" 18 and
                // range 1..3 makes "10" 40.
                String count = "¥" + MartKit.swipeZero(item.getReduce());
                SpannableString spannableString = new SpannableString(count);
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(18, true);
                spannableString.setSpan(absoluteSizeSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                AbsoluteSizeSpan absoluteSizeSpan2 = new AbsoluteSizeSpan(40, true);
                spannableString.setSpan(absoluteSizeSpan2, 1, count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The threshold text is 18 dip throughout and goes on a second line under the
                // price.
                String tip = "满" + MartKit.swipeZero(item.getSatisfy()) + "元可用";
                SpannableString spannableStringTip = new SpannableString(tip);
                AbsoluteSizeSpan absoluteSizeSpan3 = new AbsoluteSizeSpan(18, true);
                spannableStringTip.setSpan(absoluteSizeSpan3, 0, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append(spannableString);
                spannableStringBuilder.append("\n");
                spannableStringBuilder.append(spannableStringTip);
                typeText.setText(spannableStringBuilder);
            } else {
                typeImage.setImageResource(R.mipmap.coupon_lijian);
                baseViewHolder.setBackgroundRes(R.id.typeName, R.drawable.shape_coupon_lijian_bg);
                String count = "¥" + MartKit.swipeZero(item.getReduce());
                SpannableString spannableString = new SpannableString(count);
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(18, true);
                spannableString.setSpan(absoluteSizeSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                AbsoluteSizeSpan absoluteSizeSpan2 = new AbsoluteSizeSpan(40, true);
                spannableString.setSpan(absoluteSizeSpan2, 1, count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                typeText.setText(spannableString);
            }
            baseViewHolder.setText(R.id.typeName, item.getTypeName());
            baseViewHolder.setText(R.id.activityName, item.getDescribe());
            baseViewHolder.setText(R.id.time, item.getCreateDate() + "至" + item.getStopDate());
            // An empty description falls back to "暂无说明".
            baseViewHolder.setText(R.id.content, Kit.isEmpty(item.getContent()) ? "暂无说明" : item.getContent());
            // Selecting a row clears the flag on every coupon in mData, so at most one stays
            // chosen. It then returns the tapped coupon as the "coupon" extra.
            baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (Coupon coupon : mData) {
                        coupon.setChoosed(false);
                    }
                    item.setChoosed(true);
                    notifyDataSetChanged();

                    Intent intent = new Intent();
                    intent.putExtra("coupon", item);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            // The explain button flips only this coupon's expand flag. notifyDataSetChanged then
            // rebinds every row, so convert re-reads the flag.
            baseViewHolder.setOnClickListener(R.id.explain, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item.setExpande(!item.isExpande());
                    notifyDataSetChanged();
                }
            });
            CheckBox checkBox = baseViewHolder.getView(R.id.checkbox);
            // The checkbox is set from the model on every bind, because recycled row views would
            // otherwise keep another coupon's state.
            checkBox.setChecked(item.isChoosed());

            ImageView imageView = baseViewHolder.getView(R.id.expand);
            // setGone(id, true) makes the view visible, so an expanded coupon shows its
            // contentView. Duration 0 makes the arrow jump to 90 degrees instead of animating.
            if (item.isExpande()) {
                baseViewHolder.setGone(R.id.contentView, true);
                imageView.animate().setDuration(0);
                imageView.animate().rotation(90f);
                // When the last row expands, the list scrolls to it so the content opened below it
                // comes into view.
                if (baseViewHolder.getLayoutPosition() == mData.size() - 1) {
                    recyclerView.smoothScrollToPosition(baseViewHolder.getLayoutPosition());
                }
            } else {
                baseViewHolder.setGone(R.id.contentView, false);
                // Collapsing resets the arrow image and turns it back to 0 degrees.
                baseViewHolder.setImageResource(R.id.expand, R.mipmap.coupon_expand);
                imageView.animate().setDuration(0);
                imageView.animate().rotation(0f);
            }
        }
    }

    /**
     * One request element holding a single shop's cart code. It is an inner, non-static class, so
     * instances are tied to this activity.
     */
    public class CartCodeItem extends BaseEntity {
        private String cartCode;

        public String getCartCode() {
            return cartCode;
        }

        public void setCartCode(String cartCode) {
            this.cartCode = cartCode;
        }
    }
}
