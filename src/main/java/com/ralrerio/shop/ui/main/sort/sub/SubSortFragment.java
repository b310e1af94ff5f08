/*
 * Lists the goods of one category in a two-column grid with pull-to-refresh and load-more; the
 * category id comes from the arguments set by newInstance. SwipeToLoadLayout gestures call
 * onRefresh and onLoadMore, which pass that id to SubSortPresenter. The presenter calls back to
 * replace, append or empty the adapter data and to stop the indicators. Each grid cell can add one
 * unit of its goods to the cart or open its detail page. The presenter wires itself in through
 * setPresenter when it is built in initData.
 */
package com.ralrerio.shop.ui.main.sort.sub;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.library.base.BaseFragment;
import com.android.library.kit.ImageLoader;
import com.android.library.kit.Kit;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrerio.shop.R;
import com.ralrerio.shop.dialog.AddCartsDialog;
import com.ralrerio.shop.entity.Commodity;
import com.ralrerio.shop.kit.MartKit;
import com.ralrerio.shop.ui.settle.Settle;

import java.util.ArrayList;
import java.util.List;

public class SubSortFragment extends BaseFragment implements SubSortContract.View, OnRefreshListener, OnLoadMoreListener{
	private SubSortContract.Presenter mPresenter;
		
	private SwipeToLoadLayout mSwipeToLoadLayout;
	private RecyclerView mRecyclerView;
	
	private CommodityAdapter mAdapter;
	/**
	 * Argument key shared by newInstance and initData for the category id.
	 */
	private static final String KEY_ID="id";
	private String id;
	
	@Override
	protected int getContentViewId() {
		return R.layout.base_view_refresh_with_load;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mPresenter.start();
	}
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		mSwipeToLoadLayout = findView(R.id.swipeToLoadLayout);
		mRecyclerView = findView(R.id.swipe_target);
	}

	@Override
	protected void initData() {
		// Reads the bundle set by newInstance; a fragment created another way has no arguments to
		// read here.
		id = getArguments().getString(KEY_ID);
		
		// The constructor calls setPresenter, so mPresenter holds a value from this line on.
		new SubSortPresenter(this);
		
		GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 2);
		mRecyclerView.setLayoutManager(gridLayoutManager);		
		// Starts with an empty list; refreshSuccess and emptyGoods replace it, and loadMoreSuccess
		// appends to it.
		mAdapter = new CommodityAdapter(R.layout.item_adapter_sort_goods, new ArrayList<Commodity>(0));
		mAdapter.bindToRecyclerView(mRecyclerView);	
		
		mSwipeToLoadLayout.setOnRefreshListener(this);
        mSwipeToLoadLayout.setOnLoadMoreListener(this);		
		// Posted so the refreshing state is applied after the list view is laid out, with both
		// listeners already set above.
		mRecyclerView.post(new Runnable() {			
			@Override
			public void run() {
				mSwipeToLoadLayout.setRefreshing(true);
			}
		});
	}
	
	public static SubSortFragment newInstance(String id) {
		SubSortFragment fragment = new SubSortFragment();
		Bundle bundle=new Bundle();
		bundle.putString(KEY_ID, id);
		fragment.setArguments(bundle);
		
		return fragment;
	}

	@Override
	public void setPresenter(SubSortContract.Presenter presenter) {
		mPresenter=presenter;
	}

	@Override
	public void showLoading() {
		// mLoading comes from the base fragment; the presenter shows it only around add-to-cart
		// requests.
		mLoading.show();
	}

	@Override
	public void hideLoading() {
		mLoading.dismiss();
	}

	@Override
	public void emptyGoods() {
		// Clears any earlier page before the empty view is shown, so old goods do not stay visible
		// after a refresh with no results.
		mAdapter.setNewData(new ArrayList<Commodity>(0));
		mAdapter.setEmptyView(R.layout.view_data_empty);
	}

	@Override
	public void setLoadMoreEnabled(boolean enabled) {
		mSwipeToLoadLayout.setLoadMoreEnabled(enabled);
	}

	@Override
	public void setRefreshing(boolean refreshing) {
		mSwipeToLoadLayout.setRefreshing(refreshing);
	}

	@Override
	public void setLoadingMore(boolean loadingMore) {
		mSwipeToLoadLayout.setLoadingMore(loadingMore);
	}

	@Override
	public void refreshSuccess(List<Commodity> mDatas) {
		mAdapter.setNewData(mDatas);
	}

	@Override
	public void loadMoreSuccess(List<Commodity> mDatas) {
		mAdapter.addData(mDatas);
	}
	
	@Override
	public void toLogin() {
		MartKit.toLogin(mActivity);
	}
	
	@Override
	public void addShoppingCartSuccess() {
		// The dialog's click opens the Settle screen; by this point the presenter has already
		// posted the cart-count update.
		AddCartsDialog.show(mActivity, new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,Settle.class);
    			startActivity(intent);
			}
		});
	}
	
	@Override
	public void addShoppingCartFailure(String error) {
		Kit.toast(error);
	}
	
	@Override
	public void error(String error) {
		

	}

	@Override
	public void describe(String describe) {
	

	}
	
	@Override
	public void onLoadMore() {
		// Both gestures pass the stored category id, so the presenter keeps no id of its own.
		mPresenter.onLoadMore(id);
	}

	@Override
	public void onRefresh() {
		mPresenter.onRefresh(id);
	}
	
	
	private class CommodityAdapter extends BaseQuickAdapter<Commodity,BaseViewHolder>{

		public CommodityAdapter(@LayoutRes int layoutResId, @Nullable List<Commodity> data) {
			super(layoutResId, data);
		}

		@Override
		protected void convert(BaseViewHolder helper, final Commodity item) {	
			// The horizontal goods placeholder is passed alongside the picture URL for the image
			// view.
			ImageLoader.displayImage(item.getPicURL(), helper.getView(R.id.shopPic),R.mipmap.holder_goods_horizontal);
			helper.setText(R.id.textShopName, item.getName());
			// Price shown with a ￥ prefix, so a sellprice of "25.00" displays as ￥25.00.
			helper.setText(R.id.textPrice, "￥"+item.getSellprice());
			helper.setOnClickListener(R.id.ivCars,new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// The cart icon always adds a quantity of one, sent as the string "1".
					String numb = String.valueOf(1);
					mPresenter.addShoppingCart(item.getSpecificationCode(), numb, item.getGoodsNO(), item.getSellprice());
				}
			});
			helper.itemView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Tapping elsewhere on the cell opens the goods' detail URL in a web page.
					MartKit.openWebPage(mActivity, item.getDetailUrl());
				}
			});
		}
	}
}
