package com.ralrerio.shop.ui.main.sort;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.ralrerio.shop.entity.ShopTypeDTO;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import java.util.List;

/**
 * Fetches all goods types and passes them to the view. It keeps no state of its own.
 */
public class SortPresenter implements SortContract.Presenter{
	
	private final SortContract.View mSrotView;

	public SortPresenter(SortContract.View srotView) {
		mSrotView=srotView;
		mSrotView.setPresenter(this);
	}
	
	@Override
	public void start() {
		findParentType();
	}

	@Override
	public void findParentType() {
		mSrotView.showLoading();
		MartRequest.queryAllgoodsType(new Http.OnHttpListener() {
			@Override
			public void onSuccess(String response) {
				mSrotView.hideLoading();
				try {
					JSONObject jsonObject = JSON.parseObject(response);
					// 1001 marks success for this call. Any other code sends the server's describe
					// text to the view.
					if(jsonObject.getIntValue("code")==1001){
						List<ShopTypeDTO> mDatas=JSON.parseArray(jsonObject.getString("messageBody"), ShopTypeDTO.class);
						if(!Kit.isEmpty(mDatas)){
							mSrotView.shopTypes(mDatas);
						}else{
							mSrotView.emptyShopTypes();
						}
					}else{
						String describe = jsonObject.getString("describe");
						mSrotView.describe(describe);
					}
				} catch (Exception e) {
					// A malformed response is only logged, so the view receives neither types nor
					// an error.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorCode, String describe) {
				mSrotView.hideLoading();
				mSrotView.error(describe);
			}
		});
	}
}
