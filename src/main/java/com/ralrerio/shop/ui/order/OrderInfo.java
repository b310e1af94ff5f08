/*
 * Shows one order, read from the serialized "order" intent extra, and offers the actions allowed
 * by its status. refreshData picks the status text and up to three buttons from the status code,
 * then fills the goods list. Each button either opens another screen or calls the presenter. The
 * presenter's success callbacks post EventBus strings and close this screen. For an unpaid order,
 * a one-second runnable counts down a two-hour payment window. Alipay payment runs on a worker
 * thread, and its result comes back through mHandler on the main thread, which opens the pay
 * result screen.
 */
package com.ralrerio.shop.ui.order;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.app.PayTask;
import com.android.library.base.BaseActivity;
import com.android.library.kit.ImageLoader;
import com.android.library.kit.Kit;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.AnyEvent;
import com.ralrerio.shop.entity.Goods;
import com.ralrerio.shop.entity.Order;
import com.ralrerio.shop.kit.MartKit;
import com.ralrerio.shop.ui.backgoods.BackGoods;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_order_info)
public class OrderInfo extends BaseActivity implements OrderContract.OrderInfoView {

    @ViewInject(R.id.expressCostTotal)
    private TextView mExpressCostTotal;
    @ViewInject(R.id.goodsSellPriceTotal)
    private TextView mGoodsSellPriceTotal;
    @ViewInject(R.id.tradingAmount)
    private TextView mTradingAmount;
    @ViewInject(R.id.tradingAmount2)
    private TextView mTradingAmount2;
    @ViewInject(R.id.textCommonOffer)
    private TextView textCommonOffer;
    @ViewInject(R.id.orderNO)
    private TextView mOrderNO;
    @ViewInject(R.id.createDate)
    private TextView mCreateDate;
    @ViewInject(R.id.list)
    private ListView mList;

    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;

    @ViewInject(R.id.status)
    private TextView mStatus;
    @ViewInject(R.id.btnLeft)
    private TextView mLeft;
    @ViewInject(R.id.btnCenter)
    private TextView mCenter;
    @ViewInject(R.id.btnRight)
    private TextView mRight;

    private QuickAdapter<Goods> mAdapter;

    private OrderContract.OrderInfoPresenter mPresenter;

    /**
     * Set to true only in the completed-order branch of refreshData, and set before the adapter is
     * built. Each row's convert reads it to decide whether the review area is shown.
     */
    private boolean comment;

    /**
     * Built in initView on the main thread, so messages sent to it from the pay thread are handled
     * on the main thread, where UI and activity calls are allowed.
     */
    private Handler mHandler;
    private static final int SDK_PAY_FLAG = 1;

    @ViewInject(R.id.countDown)
    private TextView countDown;

    @ViewInject(R.id.countDownView)
    private LinearLayout countDownView;

    /**
     * Assigned in refreshData. Click listeners and event handlers read it when they run, not when
     * they are created.
     */
    private Order mOrder;

    // 倒计时
    private long time = 0;
    /**
     * A separate main-thread handler used only for the countdown; onDestroy removes its pending
     * runnable.
     */
    private Handler handler = new Handler();
    /**
     * Decrements before displaying, so the first text shown is one second less than the computed
     * time. Example with time=3: it shows 00:00:02, then 00:00:01, then shows 00:00:00 and at once
     * replaces it with the expired message.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            time--;
            String remaining = formatLongToTimeStr(time);
            showCountDown(remaining);
            // Reposts itself once per second while time stays positive; this repeated posting is
            // the whole timer.
            if (time > 0) {
                handler.postDelayed(this, 1000);
            } else {
                handler.removeCallbacks(this);
                badTime();
            }
        }
    };

    @Override
    protected void initView() {
        x.view().inject(this);
        getTitlebar().setTitleText(getResources().getString(R.string.order_details));

        // msg.obj is the Map returned by payV2; the unchecked cast relies on orderInfoCreated
        // being the only sender of SDK_PAY_FLAG.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        @SuppressWarnings("unchecked")
                        com.ralrerio.shop.alipay.PayResult payResult = new com.ralrerio.shop.alipay.PayResult((Map<String, String>) msg.obj);
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            showPayStatus(true);
                        } else {
                            showPayStatus(false);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Posts "order_list_refresh" so list screens reload, then opens the result screen with the
     * order and whether payment succeeded. The unqualified PayResult resolves in this package, not
     * to the alipay PayResult class used in the handler.
     */
    private void showPayStatus(boolean status) {
        EventBus.getDefault().post("order_list_refresh");
        // 跳转到支付结果界面
        Intent intent = new Intent(mContext, PayResult.class);
        intent.putExtra("order", mOrder);
        intent.putExtra("status", status);
        mContext.startActivity(intent);

        finish();
    }

    @Override
    protected void initData() {
        // Registered before refreshData and unregistered in onDestroy, so the @Subscribe methods
        // below get events for the whole life of the screen.
        EventBus.getDefault().register(this);
        // Builds the presenter with this view. In the code shown, mPresenter is assigned only
        // through setPresenter.
        new OrderInfoPresenterImpl(this);
        refreshData();
    }

    /**
     * mOrder must be present in the intent. Status "0", "1", "2" and "3" each get their own
     * branch, and any other value, null included, falls into the completed branch.
     */
    private void refreshData() {
        mOrder = (Order) getIntent().getSerializableExtra("order");
        String status = mOrder.getStatus();
        if("0".equals(status)){//待发货
            mStatus.setText("待发货");
            mCenter.setText("申请退款");
            mLeft.setVisibility(View.GONE);
            mCenter.setVisibility(View.VISIBLE);
            mRight.setVisibility(View.GONE);
            mCenter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, BackGoods.class);//退款
                    // This flag marks a refund request. The return-goods buttons for statuses "3"
                    // and completed open the same screen without it.
                    intent.putExtra("backMoney",true);
                    intent.putExtra("order", mOrder);
                    mContext.startActivity(intent);
                }
            });
        }else if("1".equals(status)){//待付款
            countDownView.setVisibility(View.VISIBLE);
            //获取订单创建时间
            String createTime = mOrder.getCreateDate();
            //将创建时间装换成时间戳
            long validTime = dateToStamp(createTime);
            //订单有效时间
            validTime = validTime + 7200;
            //获取当前系统时间
            long currentTime = System.currentTimeMillis()/1000;
            // Seconds left in the payment window. Example: created 10:00:00, now 11:30:00 gives
            // 7200 - 5400 = 1800, so the countdown starts near 00:30:00. If the date fails to
            // parse, dateToStamp returns 0, time comes out hugely negative, and the order shows as
            // expired.
            time = validTime - currentTime;
            if (time <= 0) {
                badTime();
            } else {
                // The first tick comes one second later, so the countdown text is first set at
                // that point.
                handler.postDelayed(runnable, 1000);
            }

            mStatus.setText("待付款");
            mLeft.setVisibility(View.VISIBLE);
            mCenter.setVisibility(View.GONE);
            mRight.setVisibility(View.VISIBLE);
            mLeft.setText("取消订单");
            mRight.setText("去支付");
            mLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Kit.showDialog(mContext, "警告", "是否取消该订单？", new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            // On success the presenter's path ends in cancelOrderSuccess, which
                            // refreshes lists and closes this screen.
                            mPresenter.cancelOrder(mOrder.getOrderNO());
                        }
                    }, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    });
                }
            });
            mRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Converts yuan to fen. DecimalFormat rounds with its default half-even mode
                    // instead of truncating, so "0.29", which gives 28.999999999999996 here, is
                    // sent as "29". A trading amount that is not numeric throws
                    // NumberFormatException on click.
                    double price = Double.parseDouble(mOrder.getTradingAmount())*100;  //转换为分
                    DecimalFormat df = new DecimalFormat("######0");
                    Integer totalMoney = Integer.valueOf(df.format(price));
                    mPresenter.sencondPay(mOrder.getOrderNO(), totalMoney.toString());
                }
            });
        }else if("2".equals(status)){//已关闭
            // Closed orders change no button visibility, so the buttons keep whatever state the
            // layout gives them.
            mStatus.setText("已关闭");
        }else if("3".equals(status)){//待收货
            mStatus.setText("待收货");
            mLeft.setVisibility(View.VISIBLE);
            mCenter.setVisibility(View.GONE);
            mRight.setVisibility(View.VISIBLE);
            mLeft.setText("申请退货");
            mRight.setText("再次购买");
            mLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, BackGoods.class);//退货
                    intent.putExtra("order", mOrder);
                    mContext.startActivity(intent);
                }
            });
            mRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the order's goods list back to the presenter; on success
                    // buyAgainSuccess sends the user to the cart.
                    mPresenter.buyAgain(mOrder.getGoodJsonArray());
                }
            });
        }else{//已完成
            // Only this branch turns on the per-item review area used by the adapter.
            comment = true;
            mStatus.setText("已完成");
            mLeft.setVisibility(View.VISIBLE);
            mCenter.setVisibility(View.VISIBLE);
            mRight.setVisibility(View.VISIBLE);

            mLeft.setText("删除订单");
            mCenter.setText("申请退货");
            mRight.setText("再次购买");
            mLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Kit.showDialog(mContext, "警告", "是否删除该订单？", new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            mPresenter.deleteOrder(mOrder.getOrderNO());
                        }
                    }, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    });
                }
            });
            mCenter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, BackGoods.class);//退货
                    intent.putExtra("order", mOrder);
                    mContext.startActivity(intent);
                }
            });
            mRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPresenter.buyAgain(mOrder.getGoodJsonArray());
                }
            });
        }

        // Amounts are shown as the raw strings from the order, with the unit appended and no
        // reformatting.
        mTradingAmount.setText(mOrder.getTradingAmount() + "元");
        mTradingAmount2.setText(mOrder.getTradingAmount() + "元");
        textCommonOffer.setText(mOrder.getDiscount() + "元");
        mOrderNO.setText(mOrder.getOrderNO());
        mCreateDate.setText(mOrder.getCreateDate());
        mGoodsSellPriceTotal.setText(mOrder.getGoodsSellPriceTotal()  + "元");
        mExpressCostTotal.setText(mOrder.getExpressCostTotal()  + "元");

        // A new adapter is built on each call, so the comment flag is read fresh from this
        // refresh.
        mAdapter = new QuickAdapter<Goods>(mContext, R.layout.item_adapter_order_goods) {
            @Override
            protected void convert(BaseAdapterHelper helper, final Goods item) {
                ImageLoader.displayImage(item.getPicURL(), helper.getView(R.id.goodsPic), R.mipmap.holder_goods_horizontal);
                helper.setText(R.id.goodsName, item.getGoodsName());
                helper.setText(R.id.specificationName, "规格：" + item.getSpecificationName());
                helper.setText(R.id.totalMoney, "￥" + MartKit.calcTotalGoodsMoney(item.getSellprice(), item.getGoodsNum()));
                helper.setText(R.id.sellprice, "￥" + item.getSellprice());
                helper.setText(R.id.goodsNum, "数量x" + item.getGoodsNum());

                // ifappraise 0 offers a first review, 1 offers a follow-up, and anything else
                // hides the button. The goods_comment handler increments it, so a row steps from 0
                // to 1 to 2, which hides the button.
                if(item.getIfappraise() == 0){
                    helper.setVisible(R.id.comment, true);
                    helper.setText(R.id.comment, "评价");
                }else if(item.getIfappraise() == 1){
                    helper.setVisible(R.id.comment, true);
                    helper.setText(R.id.comment, "追加评价");
                }else{
                    helper.setVisible(R.id.comment, false);
                }

                if (comment) {
                    helper.setVisible(R.id.commentView, true);
                } else {
                    helper.setVisible(R.id.commentView, false);
                }
                helper.setOnClickListener(R.id.comment, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The goods item carries its order number into the review screen, because
                        // the Goods extra is the only data passed.
                        item.setOrderNO(mOrder.getOrderNO());
                        Intent intent = new Intent(mContext, OrderComment.class);
                        intent.putExtra("goods", item);
                        mContext.startActivity(intent);
                    }
                });
                // Tapping anywhere else on the row opens the goods detail page.
                helper.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MartKit.openWebPage(mContext, item.getGoodsDetailsURL());
                    }
                });
            }
        };

        mList.setAdapter(mAdapter);
        mAdapter.replaceAll(mOrder.getGoodJsonArray());
        // Keeps the list inside the ScrollView from taking focus. scrollTo then resets the page to
        // the top after the list is filled.
        mList.setFocusable(false);
        scrollView.scrollTo(0, 0);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void setPresenter(OrderContract.OrderInfoPresenter presenter) {
        mPresenter = presenter;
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

    /**
     * orderInfo is the signed string handed straight to payV2. Confirming runs the payment;
     * declining only closes this screen.
     */
    @Override
    public void orderInfoCreated(final String orderInfo) {
        Kit.showDialog(mContext, "是否立即支付？", new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                // Posted before payment starts, so cart screens update whatever the payment result
                // turns out to be.
                EventBus.getDefault().post("carts_update");
                // payV2 blocks until the Alipay flow ends, so it runs on its own thread, and the
                // result is passed to the main thread by message.
                final Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(OrderInfo.this);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        // Posted from the pay thread just before the result message is queued, so
                        // it goes out whatever the payment result.
                        EventBus.getDefault().post("close_settle");
                        mHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                finish();
            }
        });
    }

    @Override
    public void cancelOrderSuccess(String orderNO) {
        // Cancel, delete and confirm all end the same way: order lists are told to reload and this
        // screen closes.
        EventBus.getDefault().post("order_list_refresh");
        finish();
    }

    @Override
    public void deleteOrderSuccess(String orderNO) {
        EventBus.getDefault().post("order_list_refresh");
        finish();
    }

    @Override
    public void confirmOrderSuccess(String orderNO) {
        EventBus.getDefault().post("order_list_refresh");
        finish();
    }

    @Override
    public void buyAgainSuccess() {
        // Closes order screens and asks the app to show the cart, then closes this screen.
        EventBus.getDefault().post("close_order");
        EventBus.getDefault().post("jump_to_carts");
        finish();
    }

    /**
     * 将剩余秒数格式化为 HH:mm:ss
     * @param  l 剩余时间（秒）
     */
    public String formatLongToTimeStr(Long l) {
        // Example: 3725 gives 62 minutes and 5 seconds, then 1 hour and 2 minutes, so the result
        // is "01:02:05". More than 99 hours gives a three-digit hour, and a null argument throws
        // when unboxed.
        int hour = 0;
        int minute = 0;
        // The long is cut to an int; the countdown only passes values that start within a two-hour
        // window.
        int second = l.intValue();
        if (second >= 60) {
            minute = second / 60;         //取整
            second = second % 60;         //取余
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        String strtime;

        String hourString = String.valueOf(hour);
        // Pads single digits to two, so 5 becomes "05".
        if (hourString.length()==1){
            hourString = "0"+hourString;
        }
        String minuteString = String.valueOf(minute);
        if (minuteString.length()==1){
            minuteString = "0"+minuteString;
        }
        String secondString = String.valueOf(second);
        if (secondString.length()==1){
            secondString = "0"+secondString;
        }
        strtime = hourString + ":" + minuteString + ":" + secondString;
        return strtime;
    }

    private void showCountDown(String time) {
        // The remaining time is wrapped in red font tags and rendered through Html.fromHtml inside
        // the fixed sentence.
        countDown.setText(Html.fromHtml("该订单在<font color='#ff0000'><font size='40px'>" + time + "</font></font>后关闭"));
    }

    private void badTime() {
        // Replaces the countdown sentence. It is also called directly when the window has already
        // passed at load time.
        countDown.setText("该订单已失效！");
    }

    /**
     * 时间(格式yyyy-MM-dd HH:mm:ss)转换成时间戳（秒）
     * @param s 时间字符串
     */
    private static Long dateToStamp(String s) {
        // Stays 0 when parsing fails, and callers then treat the order as long expired. The date
        // is read in the device's default time zone.
        long ts = 0;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = simpleDateFormat.parse(s);
            // Date.getTime is in milliseconds; dividing by 1000 gives seconds, matching
            // System.currentTimeMillis()/1000 in refreshData.
            ts = date.getTime()/1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ts;
    }

    @Subscribe
    public void onEventMainThread(String action) {
        // Lets other screens close this one by posting "close_order_info"; every other string is
        // ignored here.
        if (action.equals("close_order_info")) {
            finish();
        }
    }

    @Subscribe
    public void onEventMainThread(AnyEvent anyEvent) {
        // After a review is posted, the first item with the same goods code has its review level
        // raised by one. notifyDataSetChanged then redraws the rows, so that item's button moves
        // to the next label.
        if (anyEvent.action.equals("goods_comment")) {
            Goods _goods = (Goods) anyEvent.obj;
            for (Goods goods : mOrder.getGoodJsonArray()) {
                if (goods.getGoodsCode().equals(_goods.getGoodsCode())) {
                    int status = goods.getIfappraise()+1;
                    goods.setIfappraise(status);
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus and removes the pending countdown runnable, so neither runs
        // against a destroyed activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(runnable);
    }
}
