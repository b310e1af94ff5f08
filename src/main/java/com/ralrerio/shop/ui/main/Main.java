/*
 * Hosts the app's four main pages in a swipeable tab pager and keeps a cart-count badge on the
 * cart tab. initData registers with EventBus, creates the presenter (whose constructor hands
 * itself back through setPresenter), builds the tabs and asks for a version check. onResume, page
 * changes and cart events ask the presenter for the cart count, which comes back through cartsNum
 * or unLogin. Update prompts arrive through newVersion and are shown as a two-button dialog.
 */
package com.ralrerio.shop.ui.main;

import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
import com.android.library.kit.SPHelper;
import com.android.library.widget.ExtendViewPager;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.net.update.UpdateManager;
import com.ralrerio.shop.ui.base.FragmentFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class Main extends BaseActivity implements MainContract.View, ViewPager.OnPageChangeListener {
    /**
     * Page positions in the pager; getItem passes these same positions to FragmentFactory, and the
     * badge is taken from the PAGE_CARTS tab.
     */
    public static final int PAGE_INDEX = 0;
    public static final int PAGE_SORT = 1;
    public static final int PAGE_CARTS = 2;
    public static final int PAGE_MINE = 3;

    private String[] mainTabs;

    @ViewInject(R.id.tabLayout)
    TabLayout tabLayout;
    @ViewInject(R.id.viewPager)
    ExtendViewPager viewPager;

    /**
     * Badge on the cart tab, found only while the tabs are built in initData; unLogin and cartsNum
     * use it, so they need initData to have run first.
     */
    private TextView textCartsNum;
    private MainContract.Presenter mPresenter;

    @Override
    protected void initView() {
        JPushInterface.clearAllNotifications(this);

        getTitlebar().hide();

        // Fills the @ViewInject fields tabLayout and viewPager, which initData relies on.
        x.view().inject(this);
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        // The instance is not kept here; its constructor calls setPresenter, which stores it in
        // mPresenter before checkVersion below.
        new MainPresenter(this);

        mainTabs = getResources().getStringArray(R.array.main_tabs);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabPagerAdapter);
        // Keeps every page's fragment alive once created, since the limit equals the page count.
        viewPager.setOffscreenPageLimit(tabPagerAdapter.getCount());
        tabLayout.setupWithViewPager(viewPager);

        // Four icons indexed by page position, so the tab string array must not hold more than
        // four entries.
        int[] mainIcons = new int[]{R.drawable.main_tabs_index, R.drawable.main_tabs_sort, R.drawable.main_tabs_carts, R.drawable.main_tabs_mine};
        for (int i = 0; i < tabPagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(R.layout.view_main_tab);
            TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tabText);
            textView.setText(mainTabs[i]);
            ImageView tabIcon = (ImageView) tab.getCustomView().findViewById(R.id.tabIcon);
            // Only the cart tab's custom view supplies the badge.
            if (i == PAGE_CARTS) {
                textCartsNum = (TextView) tab.getCustomView().findViewById(R.id.textCartsNum);
            }
            tabIcon.setImageResource(mainIcons[i]);

            tabLayout.getTabAt(i).setIcon(mainIcons[i]);
        }

        mPresenter.checkVersion();
    }

    @Override
    protected void initListener() {
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge each time the activity comes back to the front; for logged-out users
        // the presenter only hides it.
        mPresenter.shoppingCartNum();

        if(UserData.isLogin()){
            // Broadcast for other subscribers; this class does not handle this action itself.
            EventBus.getDefault().post("order_num_update");
        }
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mainTabs[position];
        }

        @Override
        public int getCount() {
            return mainTabs.length;
        }

        @Override
        public Fragment getItem(int position) {
            return FragmentFactory.createMainFragment(position);
        }

    }

    @Override
    public void setPresenter(MainContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void error(String error) {

    }

    @Override
    public void describe(String describe) {

    }

    @Override
    public void unLogin() {
        textCartsNum.setVisibility(View.GONE);
    }

    @Override
    public void cartsNum(int num) {
        // Example: 42 shows "42", 150 shows "99+", and 0 or a negative count hides the badge.
        if (num > 0 && num < 100) {
            textCartsNum.setVisibility(View.VISIBLE);
            textCartsNum.setText(String.valueOf(num));
        } else if (num > 99) {
            textCartsNum.setVisibility(View.VISIBLE);
            textCartsNum.setText("99+");
        } else {
            textCartsNum.setVisibility(View.GONE);
        }

        // The raw count is stored even when it is outside the shown range.
        SPHelper.put("cartsNum",num);
    }

    @Override
    public void newVersion(final boolean forceUpdate, final String content, final String url) {
        Kit.showDialog(this, "版本更新", content, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                //升级
                materialDialog.dismiss();
                // First dialog callback: a forced update goes through forceUpdateApp with the
                // release notes, otherwise the APK is downloaded directly.
                if (forceUpdate) {
                    UpdateManager.forceUpdateApp(mContext, content, url);
                } else {
                    UpdateManager.downloadAPK(mContext, url, true);
                }

            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                materialDialog.dismiss();
                // Second dialog callback: declining a forced update closes this activity, while
                // declining an optional one only dismisses the dialog.
                if (forceUpdate) {
                    finish();
                    //强制更新，则退出
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any page switch re-requests the cart count.
        mPresenter.shoppingCartNum();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives plain string actions posted on the default bus; strings not listed here are
     * ignored.
     */
    @Subscribe
    public void onEventMainThread(String action) {
        // Both "carts_num_update" and "carts_update" only refresh the badge.
        if ("carts_num_update".equals(action)) {
            mPresenter.shoppingCartNum();
        } else if ("jump_to_carts".equals(action)) {
            viewPager.setCurrentItem(PAGE_CARTS);
        } else if ("carts_update".equals(action)) {
            mPresenter.shoppingCartNum();
        }
    }

}
