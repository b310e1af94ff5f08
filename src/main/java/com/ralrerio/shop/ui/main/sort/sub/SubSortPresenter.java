/*
 * Drives one category's goods list and its add-to-cart action. onRefresh asks for page one and, on
 * a non-empty result, sets page to 2. onLoadMore asks for the current page and advances it only
 * when a full page of ten comes back. Both parse messageBody.goodsArray and switch the view's
 * refresh or load-more indicator off first. addShoppingCart checks login, then shows loading
 * around the request and posts a cart-count event on success.
 */
package com.ralrerio.shop.ui.main.sort.sub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.ralrerio.shop.entity.Commodity;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SubSortPresenter implements SubSortContract.Presenter{
	private final SubSortContract.View mSortView;
	

	public SubSortPresenter(SubSortContract.View sortView) {
		mSortView=sortView;
		mSortView.setPresenter(this);
	}
	
	@Override
	public void start() {
		
	}
	
	/**
	 * Next page for load-more, shared by both paths; it starts at 1, so a load-more before any
	 * refresh asks for page one.
	 */
	private int page=1;
	
	@Override
	public void onRefresh(String id) {
		// A refresh always asks for page one, whatever load-more reached. page is reset only when
		// page one comes back, so a failed refresh leaves load-more on the page it had reached.
		MartRequest.getSubtypeByParentId(id,"","",1,"",new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
            	mSortView.setRefreshing(false);
                try {
                	JSONObject jsonObject = JSON.parseObject(response);
                	if(jsonObject.getIntValue("code")==1001){
                		// Goods sit one level down, at messageBody.goodsArray.
                		List<Commodity> mDatas=JSON.parseArray(jsonObject.getJSONObject("messageBody").getString("goodsArray"), Commodity.class);
						if(!Kit.isEmpty(mDatas)){
							mSortView.refreshSuccess(mDatas);
							// Any non-empty first page re-enables load-more, even a short one; the
							// next load-more then returns an empty or short page and turns it off.
							mSortView.setLoadMoreEnabled(true);
							page=2;
						}else{
							mSortView.setLoadMoreEnabled(false);
							mSortView.emptyGoods();
						}
                	}else{
						String describe = jsonObject.getString("describe");
						mSortView.describe(describe);
						// Any other code clears the list and stops load-more, the same as an empty
						// category.
						mSortView.setLoadMoreEnabled(false);
						mSortView.emptyGoods();
					}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
            	mSortView.setRefreshing(false);
            	mSortView.error(describe);
            }
		});
	}

	@Override
	public void onLoadMore(String id) {
		MartRequest.getSubtypeByParentId(id,"","",page,"",new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
            	mSortView.setLoadingMore(false);
                try {
                	JSONObject jsonObject = JSON.parseObject(response);
                	if(jsonObject.getIntValue("code")==1001){
                		List<Commodity> mDatas=JSON.parseArray(jsonObject.getJSONObject("messageBody").getString("goodsArray"), Commodity.class);
						if(!Kit.isEmpty(mDatas)){
							mSortView.loadMoreSuccess(mDatas);
							// Ten is the full page size this code expects. After a refresh page is
							// 2: ten items move it to 3 and keep load-more on, while seven items
							// turn load-more off and leave page at 2. More than ten matches
							// neither branch.
							if(mDatas.size()<10){
								mSortView.setLoadMoreEnabled(false);
							}else if(mDatas.size()==10){
								mSortView.setLoadMoreEnabled(true);
								page++;
							}
						}else{
							// An empty page turns load-more off and leaves page unchanged.
							mSortView.setLoadMoreEnabled(false);
						}
                	}else{
						String describe = jsonObject.getString("describe");
						// Unlike refresh, an error code here keeps the items already shown and
						// leaves load-more as it was.
						mSortView.describe(describe);
					}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
            	// A network failure only stops the indicator; page stays the same, so the next
            	// pull asks for the same page again.
            	mSortView.setLoadingMore(false);
            }
		});
	}
	
	/**
	 * 添加购物车
	 */
	@Override
	public void addShoppingCart(String specifCode, String numb, String goodCode, String sellprice) {
		// Without login no request is made; the view routes to the login screen instead.
		if(!UserData.isLogin()){
			mSortView.toLogin();
			return;
		}
		mSortView.showLoading();
		MartRequest.addShoppingCart(specifCode,numb,goodCode,sellprice,new Http.OnHttpListener() {
			
			@Override
			public void onSuccess(String response) {
				mSortView.hideLoading();
				try {
					JSONObject jsonObject = JSON.parseObject(response);
					if(jsonObject.getIntValue("code")==MartRequest.REQUEST_OK){
						// Posted before the success dialog so that EventBus subscribers can update
						// the cart count.
						EventBus.getDefault().post("carts_num_update");
						mSortView.addShoppingCartSuccess();
					}else{
						mSortView.addShoppingCartFailure(jsonObject.getString("describe"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A response that cannot be parsed is reported as a failure with a fixed
					// message, whereas the list loaders only print the error.
					mSortView.addShoppingCartFailure("添加失败！");
				}
			}
			
			@Override
			public void onFailure(int errorCode, String describe) {
				mSortView.hideLoading();
				// The server's describe text is dropped here in favour of a fixed network message.
				mSortView.addShoppingCartFailure("请检查您的网络！");
			}
		});
	}
}
