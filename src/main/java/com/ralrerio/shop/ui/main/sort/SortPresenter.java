/*
 * Fetches all goods types through MartRequest and reports the result to the view. start simply
 * runs findParentType. The response is parsed as JSON: code 1001 leads to a list or empty call,
 * and any other code passes the server's describe text on.
 */
package com.ralrerio.shop.ui.main.sort;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.ralrerio.shop.entity.ShopTypeDTO;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import java.util.List;

public class SortPresenter implements SortContract.Presenter{
	
	private final SortContract.View mSortView;

	public SortPresenter(SortContract.View sortView) {
		mSortView=sortView;
		mSortView.setPresenter(this);
	}
	
	@Override
	public void start() {
		findParentType();
	}

	@Override
	public void findParentType() {
		mSortView.showLoading();
		MartRequest.queryAllgoodsType(new Http.OnHttpListener() {
			@Override
			public void onSuccess(String response) {
				mSortView.hideLoading();
				try {
					JSONObject jsonObject = JSON.parseObject(response);
					if(jsonObject.getIntValue("code")==1001){
						// Here messageBody holds the array itself, which is parsed straight into
						// ShopTypeDTO objects.
						List<ShopTypeDTO> mDatas=JSON.parseArray(jsonObject.getString("messageBody"), ShopTypeDTO.class);
						if(!Kit.isEmpty(mDatas)){
							mSortView.shopTypes(mDatas);
						}else{
							mSortView.emptyShopTypes();
						}
					}else{
						String describe = jsonObject.getString("describe");
						mSortView.describe(describe);
					}
				} catch (Exception e) {
					// A parse failure is only printed, so after hideLoading the view receives none
					// of its other callbacks.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorCode, String describe) {
				mSortView.hideLoading();
				mSortView.error(describe);
			}
		});
	}
}
