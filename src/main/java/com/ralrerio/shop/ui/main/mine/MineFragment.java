/*
 * Shows the "mine" tab, with a profile header, order badges, the vipView row and menu entries, and
 * switches between a logged-in and a logged-out layout. The prepare flag gates both fill methods,
 * so no view or presenter is touched before setup ends. initData sets it only after MinePresenter
 * has been built and has handed itself over through setPresenter. Login state is read again from
 * UserData whenever the tab becomes visible and whenever an EventBus String event reports login,
 * logout, a profile change or an order change. loginFill asks the presenter for data, and the
 * replies come back through orderNum and couponsUser.
 */
package com.ralrerio.shop.ui.main.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.library.base.BaseFragment;
import com.android.library.kit.ImageLoader;
import com.android.library.kit.Kit;
import com.android.library.widget.CircleImageView;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.OrderNum;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.ui.about.About;
import com.ralrerio.shop.ui.address.AddressList;
import com.ralrerio.shop.ui.customer.CustomerService;
import com.ralrerio.shop.ui.discount.VIPCardList;
import com.ralrerio.shop.ui.feedback.FeedBack;
import com.ralrerio.shop.ui.follow.MyFollow;
import com.ralrerio.shop.ui.login.Login;
import com.ralrerio.shop.ui.message.Message;
import com.ralrerio.shop.ui.modify.ModifyPass;
import com.ralrerio.shop.ui.order.OrderTab;
import com.ralrerio.shop.ui.profile.Profile;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @描述 Mine视图
 * 显示“我的”信息，比如登录或未登录状态个人和会员信息的界面
 */

public class MineFragment extends BaseFragment implements View.OnClickListener, MineContract.View {

    private TextView textName, textPhone, textAllOrder, textLogin;
    private FrameLayout ivMessage;
    /**
     * Count badges for the five order entries, plus a dot on the message icon; only orderNum shows
     * them, and unLoginFill hides them.
     */
    private TextView badge1, badge2, badge3, badge4, badge5, badgeMsg;
    /**
     * llItem1 to llItem3 and llItem5 open the order list with a type extra, llItem4 opens customer
     * service, and vipView is visible only after couponsUser(true).
     */
    private LinearLayout llItem1, llItem2, llItem3, llItem4, llItem5, vipView;
    private CircleImageView headImg;
    private RelativeLayout reFollow, reFeedback;
    private RelativeLayout reModify, reAddress, reAbout, reDiscountCard, reExit;
    private LinearLayout userDataView;
    //是否准备好数据挂载到View上
    private boolean prepare;
    /**
     * Set by MinePresenter's constructor through setPresenter during initData and null until then,
     * which is why prepare is checked before it is used.
     */
    private MineContract.Presenter mPresenter;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_main_mine;
    }

    public static Fragment newInstance() {
        return new MineFragment();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so events can arrive before initData;
        // each handler is guarded by prepare.
        EventBus.getDefault().register(this);
        userDataView = findView(R.id.userDataView);
        userDataView.setOnClickListener(this);
        headImg = findView(R.id.headImg);
        headImg.setOnClickListener(this);
        textName = findView(R.id.textName);
        textPhone = findView(R.id.textPhone);
        ivMessage = findView(R.id.ivMessage);
        badgeMsg = findView(R.id.badgeMsg);
        textLogin = findView(R.id.textLogin);
        textLogin.setOnClickListener(this);
        ivMessage.setOnClickListener(this);
        badge1 = findView(R.id.badge1);
        badge2 = findView(R.id.badge2);
        badge3 = findView(R.id.badge3);
        badge4 = findView(R.id.badge4);
        badge5 = findView(R.id.badge5);
        textAllOrder = findView(R.id.textAllOrder);
        textAllOrder.setOnClickListener(this);
        vipView = findView(R.id.vipView);
        llItem1 = findView(R.id.llItem1);
        llItem2 = findView(R.id.llItem2);
        llItem3 = findView(R.id.llItem3);
        llItem4 = findView(R.id.llItem4);
        llItem5 = findView(R.id.llItem5);
        llItem1.setOnClickListener(this);
        llItem2.setOnClickListener(this);
        llItem3.setOnClickListener(this);
        llItem4.setOnClickListener(this);
        llItem5.setOnClickListener(this);
        reFollow = findView(R.id.reFollow);
        reModify = findView(R.id.reModify);
        reAddress = findView(R.id.reAddress);
        reAbout = findView(R.id.reAbout);
        reDiscountCard = findView(R.id.reDiscountCard);
        reFeedback = findView(R.id.reFeedback);
        reExit = findView(R.id.reExit);
        reFollow.setOnClickListener(this);
        reModify.setOnClickListener(this);
        reAddress.setOnClickListener(this);
        reDiscountCard.setOnClickListener(this);
        reAbout.setOnClickListener(this);
        reFeedback.setOnClickListener(this);
        reExit.setOnClickListener(this);
        // loginFill does nothing until initData has set prepare, so initData fills the views.
        if (!notLogin()) {
            loginFill();
        }
    }

    @Override
    protected void initData() {
        // Must come before prepare is set, because the constructor calls setPresenter and
        // loginFill uses mPresenter at once.
        new MinePresenter(this);
        prepare = true;
        // Fills a logged-in page now that it is prepared, so a page shown before this (the first
        // visible tab) is not left unfilled.
        if (!notLogin()) {
            loginFill();
        }
    }

    @Override
    public void onClick(View v) {
        // A logged-out user is sent to Login from most entries. About and FeedBack open either
        // way, and textLogin does nothing once logged in.
        switch (v.getId()) {
            case R.id.headImg:
                if (notLogin()) toLogin();
                else toProfile();
                break;
            case R.id.ivMessage:
                if (notLogin()) toLogin();
                else mActivity.startActivity(new Intent(mActivity, Message.class));
                break;
            case R.id.userDataView:
                if (notLogin()) toLogin();
                else toProfile();
                break;
            case R.id.textLogin:
                if (notLogin()) toLogin();
                break;
            case R.id.textAllOrder:
                if (notLogin()) toLogin();
                else mActivity.startActivity(new Intent(mActivity, OrderTab.class));
                break;
            case R.id.reFollow:
                if (notLogin()) toLogin();
                else mActivity.startActivity(new Intent(mActivity, MyFollow.class));
                break;
            case R.id.reDiscountCard:
                if (notLogin()) toLogin();
                else mActivity.startActivity(new Intent(mActivity, VIPCardList.class));
                break;
            case R.id.reModify:
                if (notLogin()) toLogin();
                else
                    mActivity.startActivity(new Intent(mActivity, ModifyPass.class));
                break;
            case R.id.reAddress:
                if (notLogin()) toLogin();
                else
                    mActivity.startActivity(new Intent(mActivity, AddressList.class));
                break;
            case R.id.reAbout:
                mActivity.startActivity(new Intent(mActivity, About.class));
                break;
            case R.id.reFeedback:
                mActivity.startActivity(new Intent(mActivity, FeedBack.class));
                break;
            case R.id.reExit:
                // Logout happens only in the dialog's first callback; the second one just closes
                // the dialog.
                Kit.showDialog(mActivity, "警告", "是否退出登录并清除账户信息？", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        exitLogin();
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
                break;
            // Each order entry passes a "type" extra to OrderTab: llItem1 gives 1, llItem2 gives 2
            // and llItem3 gives 3.
            case R.id.llItem1:
                if (notLogin()) toLogin();
                else {
                    Intent intent = new Intent(mActivity, OrderTab.class);
                    intent.putExtra("type", 1);
                    mActivity.startActivity(intent);
                }
                break;
            case R.id.llItem2:
                if (notLogin()) toLogin();
                else {
                    Intent intent = new Intent(mActivity, OrderTab.class);
                    intent.putExtra("type", 2);
                    mActivity.startActivity(intent);
                }
                break;
            case R.id.llItem3:
                if (notLogin()) toLogin();
                else {
                    Intent intent = new Intent(mActivity, OrderTab.class);
                    intent.putExtra("type", 3);
                    mActivity.startActivity(intent);
                }
                break;
            // llItem5 passes type 4, while llItem4 below opens customer service rather than an
            // order tab.
            case R.id.llItem5:
                if (notLogin()) toLogin();
                else {
                    Intent intent = new Intent(mActivity, OrderTab.class);
                    intent.putExtra("type", 4);
                    mActivity.startActivity(intent);
                }
                break;
            case R.id.llItem4:
                if (notLogin()) toLogin();
                else mActivity.startActivity(new Intent(mActivity, CustomerService.class));
                break;
            default:
                break;
        }
    }

    /**
     * 退出登录
     */
    private void exitLogin() {
        // Clears push notifications and the stored user data, then resets the page to the
        // logged-out layout.
        JPushInterface.clearAllNotifications(mActivity);
        UserData.clearUserData();
        unLoginFill();
    }

    private void toLogin() {
        Intent intent = new Intent(mActivity, Login.class);
        mActivity.startActivity(intent);
    }

    private void toProfile() {
        Intent intent = new Intent(mActivity, Profile.class);
        mActivity.startActivity(intent);
    }

    /**
     * Reads UserData on each call, so every check reflects the current login state.
     */
    private boolean notLogin() {
        return !UserData.isLogin();
    }

    /**
     * EventBus Event
     */
    @Subscribe
    public void onEventMainThread(String action) {
        // With no threadMode on @Subscribe, EventBus calls this on the posting thread. Every
        // String posted on the default bus arrives here, and actions that match none of these
        // branches are ignored.
        if (action.equals("user_login_in") || action.equals("user_profile_changed")) {
            loginFill();
        } else if (action.equals("order_num_update")) {
            // Guarded because mPresenter stays null until initData has run.
            if (prepare) mPresenter.slectOrderNum();
        } else if (action.equals("user_login_out")) {
            unLoginFill();
        }
    }


    /**
     * Does nothing before initData sets prepare. It starts both presenter requests and shows the
     * logged-in rows, but never shows the badges or vipView itself; the replies to those requests
     * do that.
     */
    private void loginFill() {
        if (prepare) {
            mPresenter.slectOrderNum();
            mPresenter.findCouponsUser();
            textLogin.setVisibility(View.GONE);
            userDataView.setVisibility(View.VISIBLE);
            reFollow.setVisibility(View.VISIBLE);
            reAddress.setVisibility(View.VISIBLE);
            reDiscountCard.setVisibility(View.VISIBLE);
            reModify.setVisibility(View.VISIBLE);
            reExit.setVisibility(View.VISIBLE);
            reFeedback.setVisibility(View.VISIBLE);
            UserData userData = UserData.getUserData();
            textName.setText(userData.getNickName());
            // 隐藏手机号中间四位
            String loginUserCode = userData.getLoginUserCode();
            // Keeps the first three characters and everything from index 7 on, and puts "****" in
            // place of indices 3 to 6, so "12345678901" becomes "123****8901". It needs a code of
            // at least seven characters.
            textPhone.setText(loginUserCode.substring(0, 3) + "****" + loginUserCode.substring(7));
            ImageLoader.displayImage(userData.getHeadImg(), headImg, R.mipmap.holder_portrait);
        }
    }

    /**
     * Also hides every badge and vipView, which loginFill never resets, so counts from the
     * previous account do not stay visible after logout.
     */
    private void unLoginFill() {
        if (prepare) {
            badge1.setVisibility(View.GONE);
            badge2.setVisibility(View.GONE);
            badge3.setVisibility(View.GONE);
            badge4.setVisibility(View.GONE);
            badge5.setVisibility(View.GONE);
            badgeMsg.setVisibility(View.GONE);
            vipView.setVisibility(View.GONE);
            reFeedback.setVisibility(View.GONE);
            textLogin.setVisibility(View.VISIBLE);
            userDataView.setVisibility(View.GONE);
            reFollow.setVisibility(View.GONE);
            reAddress.setVisibility(View.GONE);
            reDiscountCard.setVisibility(View.GONE);
            reModify.setVisibility(View.GONE);
            reExit.setVisibility(View.GONE);
            headImg.setImageResource(R.mipmap.holder_portrait);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);// 必须调用父类方法
        // Reads the hint after super has stored it. Each time the tab is shown, the layout is
        // brought back in line with the login state; nothing happens before prepare is set.
        if (getUserVisibleHint()) {
            if (notLogin()) {
                unLoginFill();
            } else {
                loginFill();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so a destroyed fragment stops getting events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setPresenter(MineContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    /**
     * The loading, error and describe callbacks are left empty; this page shows none of those
     * states.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void error(String msg) {
    }

    @Override
    public void describe(String msg) {
    }

    @Override
    public void orderNum(List<OrderNum> nums) {
        // Each status string selects one badge: "DZ" badge1, "DF" badge2, "DS" badge3, "SH"
        // badge4, "DPJ" badge5 and "msg" badgeMsg. Other statuses are skipped, and badges whose
        // status is missing from the list keep their last state.
        for (OrderNum orderNum : nums) {
            int num = orderNum.getNum();
            if (orderNum.getStatus().equals("DZ")) {
                // A count of 1 to 99 shows as the number and anything above 99 as "99+", so 150
                // shows "99+"; 0 or less hides the badge. The same rule repeats for each status.
                if (num > 0 && num < 100) {
                    badge1.setVisibility(View.VISIBLE);
                    badge1.setText(String.valueOf(num));
                } else if (num > 99) {
                    badge1.setVisibility(View.VISIBLE);
                    badge1.setText("99+");
                } else {
                    badge1.setVisibility(View.GONE);
                }
            } else if (orderNum.getStatus().equals("DF")) {
                if (num > 0 && num < 100) {
                    badge2.setVisibility(View.VISIBLE);
                    badge2.setText(String.valueOf(num));
                } else if (num > 99) {
                    badge2.setVisibility(View.VISIBLE);
                    badge2.setText("99+");
                } else {
                    badge2.setVisibility(View.GONE);
                }
            } else if (orderNum.getStatus().equals("DS")) {
                if (num > 0 && num < 100) {
                    badge3.setVisibility(View.VISIBLE);
                    badge3.setText(String.valueOf(num));
                } else if (num > 99) {
                    badge3.setVisibility(View.VISIBLE);
                    badge3.setText("99+");
                } else {
                    badge3.setVisibility(View.GONE);
                }
            } else if (orderNum.getStatus().equals("SH")) {
                if (num > 0 && num < 100) {
                    badge4.setVisibility(View.VISIBLE);
                    badge4.setText(String.valueOf(num));
                } else if (num > 99) {
                    badge4.setVisibility(View.VISIBLE);
                    badge4.setText("99+");
                } else {
                    badge4.setVisibility(View.GONE);
                }
            } else if (orderNum.getStatus().equals("DPJ")) {
                if (num > 0 && num < 100) {
                    badge5.setVisibility(View.VISIBLE);
                    badge5.setText(String.valueOf(num));
                } else if (num > 99) {
                    badge5.setVisibility(View.VISIBLE);
                    badge5.setText("99+");
                } else {
                    badge5.setVisibility(View.GONE);
                }
            } else if (orderNum.getStatus().equals("msg")) {
                // The message badge is only a marker, shown for any positive count and never with
                // a number.
                if (num > 0) {
                    badgeMsg.setVisibility(View.VISIBLE);
                } else {
                    badgeMsg.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void couponsUser(boolean couponsUser) {
        if (couponsUser) {
            vipView.setVisibility(View.VISIBLE);
        } else {
            vipView.setVisibility(View.GONE);
        }
    }
}
