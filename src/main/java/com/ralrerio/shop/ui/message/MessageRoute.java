/*
 * Shows the logistics history as a pull-to-refresh list. A refresh asks the presenter for routes,
 * and the presenter answers through the MessageContract.View callbacks, of which only the route
 * ones change the list. refreshRouteSuccess replaces the adapter data and emptyRoute installs an
 * empty-state view. Load-more is switched off, so loadRouteSuccess and the cost and system-notice
 * callbacks do nothing.
 */
package com.ralrerio.shop.ui.message;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.library.base.BaseActivity;
import com.android.library.kit.ImageLoader;
import com.android.library.kit.Kit;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.LogisticsDTO;
import com.ralrerio.shop.entity.PayDTO;
import com.ralrerio.shop.entity.SystemAnnoDTO;
import com.ralrerio.shop.kit.MartKit;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.base_view_refresh_with_load)
public class MessageRoute extends BaseActivity implements OnRefreshListener, MessageContract.View{
	@ViewInject(R.id.swipeToLoadLayout)
	private SwipeToLoadLayout mSwipe;
	@ViewInject(R.id.swipe_target)
	private RecyclerView mList;
	
	private RouteAdapter mAdapter;
	/**
	 * Assigned only through setPresenter; onRefresh dereferences it, so it must be set before the
	 * first refresh fires.
	 */
	private MessageContract.Presenter mPresenter;

	@Override
	protected void initView() {
		getTitlebar().setTitleText(getResources().getString(R.string.anno_logistics));
		// Fills mSwipe and mList from the layout; they stay null until this call, and initData and
		// initListener both use them.
		x.view().inject(this);
	}

	@Override
	protected void initData() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
		mList.setLayoutManager(linearLayoutManager);
		mAdapter = new RouteAdapter(new ArrayList<LogisticsDTO>(0));
		mList.setAdapter(mAdapter);
	}

	@Override
	protected void initListener() {
		// The instance is not kept here; mPresenter is set only when this presenter hands itself
		// back through setPresenter.
		new MessagePresenter(this);
		mSwipe.setOnRefreshListener(this);
		mSwipe.setLoadMoreEnabled(false);
		// Binding gives the adapter its RecyclerView, which emptyRoute's setEmptyView with a
		// layout id needs in order to inflate the empty view.
		mAdapter.bindToRecyclerView(mList);
		
		// Posted so the refresh starts once the layout is attached and the listener above is
		// registered; the refresh then reaches the presenter through onRefresh.
		mSwipe.post(new Runnable() {
			@Override
			public void run() {
				mSwipe.setRefreshing(true);
			}
		});
	}

	@Override
	public void onRefresh() {
		mPresenter.historyRoute();
	}

	@Override
	public void showLoading() {
		
	}

	@Override
	public void hideLoading() {
		
	}

	@Override
	public void error(String error) {
		Kit.toast(error);
	}

	@Override
	public void describe(String describe) {
		Kit.toast(describe);
	}

	@Override
	public void setPresenter(MessageContract.Presenter presenter) {
		this.mPresenter = presenter;
	}

	@Override
	public void setRefreshing(boolean flag) {
		mSwipe.setRefreshing(flag);
	}

	@Override
	public void setLoading(boolean flag) {
		mSwipe.setLoadingMore(flag);
	}

	@Override
	public void setLoadMoreEnable(boolean flag) {
		mSwipe.setLoadMoreEnabled(flag);
	}

	@Override
	public void refreshCostSuccess(List<PayDTO> mDatas) {
		//继承View方法不做实现
	}

	@Override
	public void loadCostSuccess(List<PayDTO> mDatas) {
		//继承View方法不做实现
	}

	@Override
	public void emptyCost() {
		//继承View方法不做实现
	}

	@Override
	public void refreshHistorySystemNoticeSuccess(List<SystemAnnoDTO> mDatas) {
		//继承View方法不做实现
	}

	@Override
	public void refreshRouteSuccess(List<LogisticsDTO> mDatas) {
		// setNewData swaps in the whole list, so each refresh replaces earlier rows rather than
		// appending to them.
		mAdapter.setNewData(mDatas);
	}

	@Override
	public void emptyRoute() {
		mAdapter.setEmptyView(R.layout.view_data_empty);
	}

	@Override
	public void loadHistorySystemNoticeSuccess(List<SystemAnnoDTO> mDatas) {
		//继承View方法不做实现
	}

	@Override
	public void loadRouteSuccess(List<LogisticsDTO> mDatas) {
		//继承View方法不做实现
	}

	/**
	 * Binds one LogisticsDTO per row into item_adapter_message_route; rows are recycled, so
	 * convert resets the layout visibility and the picture strip on every bind.
	 */
	private class RouteAdapter extends BaseQuickAdapter<LogisticsDTO, BaseViewHolder> {
		
		public RouteAdapter(@Nullable List<LogisticsDTO> data) {
			super(R.layout.item_adapter_message_route, data);
		}

		@Override
		protected void convert(BaseViewHolder helper, final LogisticsDTO item) {
			// Any count other than 1, including 0, uses the multi-picture layout with a kinds
			// count and thumbnails; exactly 1 shows the name, the specification and one picture.
			if(item.getNum() != 1){
				List<String> pics;
				if(item.getPic() == null){
					pics = new ArrayList<>();
				}else{
					pics = item.getPic();
				}
				helper.setGone(R.id.muiltiPic, true);
				helper.setGone(R.id.singlePic, false);
				
				helper.setText(R.id.totalNum, "共" + item.getNum() + "种");
				
				LinearLayout picView = helper.getView(R.id.picView);
				// Clears thumbnails left by the item previously bound to this recycled row.
				picView.removeAllViews();
				int i = 0;
				for (String url : pics) {
					// Caps the strip at four images: i takes 0 to 3, and the fifth URL meets i ==
					// 4 and stops the loop.
					if(i > 3){
						break;
					}
					ImageView img = new ImageView(mContext);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);  
					lp.width = Kit.dip2px(mContext, 64);
					lp.height = Kit.dip2px(mContext, 64);
					lp.leftMargin = Kit.dip2px(mContext, 5);
					lp.topMargin = Kit.dip2px(mContext, 6);
					lp.bottomMargin = Kit.dip2px(mContext, 6);
					img.setLayoutParams(lp);
					picView.addView(img);
					ImageLoader.displayImageWithRadius(url, img, R.mipmap.holder_goods_horizontal, 5);
					i++;
				}
			}else{
				helper.setGone(R.id.muiltiPic, false);
				helper.setGone(R.id.singlePic, true);
				
				helper.setText(R.id.goodsName, item.getGoodsName());
				helper.setText(R.id.specificationName, item.getSpecificationName());
				
				ImageLoader.displayImageWithRadius(item.getPicURL(), helper.getView(R.id.pic), R.mipmap.holder_goods_horizontal, 5);
			}
			
			helper.setText(R.id.routeStatus, item.getStatus());
			
			// Set again on every bind so a recycled row opens the route for its current item's
			// company, order code and trading order code.
			helper.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MartKit.viewRoute(mContext, item.getCompany(), item.getOrderCode(), item.getTradingOrderCode());
				}
			});
		}
	}

}
