/*
 * Closing screen after a goods comment, holding the Goods passed in the "goods" extra. One button
 * opens that goods' detail page. The other posts an AnyEvent with action "goods_comment" and the
 * goods on the default EventBus. Both buttons then finish the screen.
 */
package com.ralrerio.shop.ui.order;

import android.view.View;

import com.android.library.base.BaseActivity;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.AnyEvent;
import com.ralrerio.shop.entity.Goods;
import com.ralrerio.shop.kit.MartKit;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_comment_reuslt)
public class CommentResult extends BaseActivity{
	private Goods goods;
	
	@Override
	protected void initView() {
		x.view().inject(this);
		getTitlebar().hide();
	}

	@Override
	protected void initData() {
		// Both click handlers read this value.
		goods = (Goods) getIntent().getSerializableExtra("goods");
	}

	@Override
	protected void initListener() {
		
	}
	
	@Event(R.id.text_view)
	private void viewClick(View view){
		MartKit.openWebPage(mContext, goods.getGoodsDetailsURL());
		finish();
	}
	
	@Event(R.id.text_OK)
	private void completeClick(View view){
		AnyEvent anyEvent = new AnyEvent();
		anyEvent.action = "goods_comment";
		anyEvent.obj = goods;
		EventBus.getDefault().post(anyEvent);
		finish();
	}
}
