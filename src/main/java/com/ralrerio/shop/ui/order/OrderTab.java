/*
 * Hosts the order lists as tabs: a ViewPager with one fragment per entry of the order_tabs string
 * array, linked to a TabLayout. The tab shown first comes from the intent extra "type", which
 * defaults to 0. The activity registers with EventBus in initView and unregisters in onDestroy,
 * and it finishes when the string event "close_order" arrives.
 */
package com.ralrerio.shop.ui.order;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.android.library.base.BaseActivity;
import com.ralrerio.shop.R;
import com.ralrerio.shop.ui.base.FragmentFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_tabs)
public class OrderTab extends BaseActivity {

    /**
     * These constants are tab positions that callers pass as the "type" extra, so they must match
     * the order of the order_tabs array.
     */
    public static final int PAGE_ALL = 0;
    public static final int PAGE_PAYMENT = 1;
    public static final int PAGE_DELIVER = 2;
    public static final int PAGE_RECEIPT = 3;
    public static final int PAGE_OVER = 4;
    @ViewInject(R.id.tabLayout)
    private TabLayout mTab;
    @ViewInject(R.id.viewPager)
    private ViewPager mPager;
    private String[] mTabs;
    private int mCurrent = 0;

    @Override
    protected void initView() {
        // Fills the @ViewInject fields mTab and mPager, which initData uses.
        x.view().inject(this);
        getTitlebar().setTitleText(getResources().getString(R.string.my_order));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        mTabs = getResources().getStringArray(R.array.order_tabs);

        mTab.setTabMode(TabLayout.MODE_FIXED);
        OrderPageAdapter mAdapter = new OrderPageAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        // A limit equal to the tab count keeps every tab's fragment alive, so switching tabs does
        // not rebuild them.
        mPager.setOffscreenPageLimit(mAdapter.getCount());
        mTab.setupWithViewPager(mPager);
        // Without a "type" extra, mCurrent keeps its value 0 and the first tab is shown.
        mCurrent = getIntent().getIntExtra("type", mCurrent);
        mPager.setCurrentItem(mCurrent);

    }

    @Override
    protected void initListener() {

    }

    private class OrderPageAdapter extends FragmentPagerAdapter {

        public OrderPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each position gets its fragment from FragmentFactory, so the position decides which
            // order list a tab shows.
            return FragmentFactory.createOrderFragment(position);
        }

        @Override
        public int getCount() {
            // mTabs is loaded before the adapter is created, so the count is known when the pager
            // asks for it.
            return mTabs.length;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs[position];
        }
    }

    /**
     * Receives every String event posted on the default bus; only "close_order" has any effect.
     */
    @Subscribe
    public void onEventMainThread(String msg) {
        if ("close_order".equals(msg)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
