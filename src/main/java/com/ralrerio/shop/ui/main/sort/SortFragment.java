/*
 * Shows top-level shop categories as scrollable tabs over a pager, with one child page per
 * category. It builds a SortPresenter in initData, which hands itself back through setPresenter.
 * onResume and setUserVisibleHint then ask it to start until shopTypes arrives and sets mLoaded.
 * The returned list becomes the pager adapter, and the tab strip takes its titles from it. The
 * fragment stays registered on the EventBus from initView to onDestroy.
 */
package com.ralrerio.shop.ui.main.sort;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.base.BaseFragment;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.ShopTypeDTO;
import com.ralrerio.shop.kit.MartKit;
import com.ralrerio.shop.ui.base.FragmentFactory;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SortFragment extends BaseFragment implements SortContract.View{
	private SortContract.Presenter mPresenter;
		
	private TextView mSearch;
	private TabLayout mTab;
	private ViewPager mPager;
	
	private SortAdapter mAdapter;
	/**
	 * Set only in shopTypes; once true, later resumes and visibility changes no longer request the
	 * categories again.
	 */
	private boolean mLoaded;

	@Override
	protected void initView(Bundle savedInstanceState) {			
		mSearch = findView(R.id.textSearch);
		mTab = findView(R.id.tabLayout);
		mPager = findView(R.id.viewPager);
		
		// Paired with the unregister in onDestroy; registering lets onEventMainThread receive
		// posted strings.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initData() {
		// The presenter constructor calls setPresenter on this view, which is the only place
		// mPresenter gets its value.
		new SortPresenter(this);
	}

	@Override
	protected void initListener() {
		mSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MartKit.openSearch(mActivity);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The screen-level loading view shown here is hidden again only in shopTypes, not by the
		// empty, error or describe callbacks.
		if(!mLoaded){
			((BaseActivity)mActivity).showLoadingView();
			mPresenter.start();			
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.fragment_main_sort;
	}

	@Override
	public void setPresenter(SortContract.Presenter presenter) {
		mPresenter=presenter;
	}

	@Override
	public void showLoading() {
		
	}

	@Override
	public void hideLoading() {
		
	}

	@Override
	public void shopTypes(List<ShopTypeDTO> shopTypes) {
		((BaseActivity)mActivity).hideLoadingView();
		// Uses the child fragment manager because the category pages are nested inside this
		// fragment.
		mAdapter=new SortAdapter(getChildFragmentManager(), shopTypes);
		mPager.setAdapter(mAdapter);
		// Keeps every category page alive: with five types, the pager retains all five instead of
		// dropping the off-screen ones.
		mPager.setOffscreenPageLimit(shopTypes.size());
		mTab.setTabMode(TabLayout.MODE_SCROLLABLE);
		// Tab titles come from SortAdapter.getPageTitle, so each tab shows its type's name.
		mTab.setupWithViewPager(mPager);
		mLoaded=true;
	}

	@Override
	public void emptyShopTypes() {
		
	}

	@Override
	public void error(String error) {
		
	}

	@Override
	public void describe(String describe) {
		
	}
	
	@Subscribe
	public void onEventMainThread(String action) {
		if(action.equals("net_isavailable")){
					
		}
	} 
	
	
	/**
	 * Maps position n to the nth ShopTypeDTO for both the page fragment and the tab title.
	 */
	private class SortAdapter extends FragmentPagerAdapter{
		private List<ShopTypeDTO> shopTypes;
	    
		public SortAdapter(FragmentManager fm, List<ShopTypeDTO> shopTypes) {
			super(fm);
			this.shopTypes=shopTypes;
		}
		
		@Override
		public Fragment getItem(int position) {
			// The numeric id is turned into a string by concatenation, so id 12 becomes "12" for
			// the child page.
			return FragmentFactory.createSortFragment(shopTypes.get(position).getId()+"");
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return shopTypes.get(position).getName();
		}
		
		@Override
		public int getCount() {
			return shopTypes.size();
		}		
	}
	
	public static Fragment newInstance() {
		return new SortFragment();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {	
		super.setUserVisibleHint(isVisibleToUser);
		// Also starts the load when the page becomes visible before data has arrived; unlike
		// onResume, this path shows no loading view.
		if(getUserVisibleHint()&&!mLoaded){
			mPresenter.start();
		}
	}
}
