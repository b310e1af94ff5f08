/*
 * Shows the coupon screen as fixed tabs over a ViewPager, with one page for each entry in the
 * coupon_tabs string array. initData loads the titles first because the inner adapter reads
 * tabTitles for both its page count and its tab labels. Each page is a CouponFragment built from
 * its position, and setupWithViewPager then builds the tabs from the adapter's titles.
 */
package com.ralrerio.shop.ui.mine.coupon;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.android.library.base.BaseActivity;
import com.ralrerio.shop.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_tabs)
public class CouponTabs extends BaseActivity {

    @ViewInject(R.id.tabLayout)
    private TabLayout tabLayout;

    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;

    private String[] tabTitles;

    @Override
    protected void initView() {
        x.view().inject(this);
        getTitlebar().setTitleText(getResources().getString(R.string.coupon));
    }

    @Override
    protected void initData() {
        tabTitles = getResources().getStringArray(R.array.coupon_tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        CouponTabPagerAdapter mAdapter = new CouponTabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // The limit equals the page count, so with three tabs up to three pages on each side stay
        // created and switching tabs never rebuilds a fragment.
        viewPager.setOffscreenPageLimit(mAdapter.getCount());
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void initListener() {

    }


    private class CouponTabPagerAdapter extends FragmentPagerAdapter {

        public CouponTabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return CouponFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }


}
