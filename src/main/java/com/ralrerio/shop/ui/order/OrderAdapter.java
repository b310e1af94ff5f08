/*
 * Binds each Order into one list row: a goods preview chosen by how many goods the order holds, a
 * price summary, and action buttons chosen by the order's status string. Button taps either start
 * other screens (order info, comment, goods list, route viewer) or call the
 * OrderContract.Presenter to confirm receipt, pay a second time or buy again. Because rows are
 * recycled, convert sets the visibility of each layout and button on every bind.
 */
package com.ralrerio.shop.ui.order;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.library.kit.ImageLoader;
import com.android.library.kit.Kit;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Goods;
import com.ralrerio.shop.entity.Order;
import com.ralrerio.shop.kit.MartKit;
import com.ralrerio.shop.ui.detailedlist.OrderGoodsDetailedList;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseQuickAdapter<Order, BaseViewHolder>{
	/**
	 * Context given at construction, used for images, dp conversion, dialogs and starting
	 * activities.
	 */
	private Context mContext;
	private OrderContract.Presenter mPresenter;
	
	public OrderAdapter(Context context, @Nullable List<Order> data,OrderContract.Presenter presenter) {
		super(R.layout.item_adapter_order, data);
		this.mContext = context;
		this.mPresenter = presenter;
	}

	@Override
	protected void convert(BaseViewHolder helper, final Order item) {
		helper.setText(R.id.orderNO, "订单编号：" + item.getOrderNO());
		
		final String status = item.getStatus();
		
		
		final List<Goods> goods;
		// A null goods array is treated as empty, so the summary then reads zero kinds and neither
		// preview layout is shown.
		if (item.getGoodJsonArray() == null) {
			goods = new ArrayList<>();
		} else {
			goods = item.getGoodJsonArray();
		}
		
		try {
			// More than one goods gives a thumbnail strip with a kinds count, none hides both
			// layouts, and exactly one shows the full single-goods row.
			if (goods.size() > 1) {
				helper.setGone(R.id.singleLayout, false);
				helper.setGone(R.id.multiLayout, true);
				LinearLayout goodsLayout = helper.getView(R.id.multiLayoutView);
				goodsLayout.removeAllViews();
				int i = 0;
				for (Goods _goods : goods) {
					// At most three thumbnails: i runs 0 to 2, so an order of five goods shows
					// three images while the label counts five.
					if(i >= 3){
						break;
					}
					ImageView imageView = new ImageView(mContext);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ImageLoader.displayImage(_goods.getPicURL(), imageView,R.mipmap.holder_goods_horizontal);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);  
					lp.width = Kit.dip2px(mContext, 100);
					lp.height = Kit.dip2px(mContext, 100);
					lp.leftMargin = Kit.dip2px(mContext, 10);
					imageView.setLayoutParams(lp);
					goodsLayout.addView(imageView);
					
					i++;
				}
				
				helper.setGone(R.id.multiRight, true);
				helper.setGone(R.id.goodsNum, false);
				
				helper.setText(R.id.multiRight, "共" + goods.size() + "种");
				// The kinds label opens the full goods list, passed as a Serializable extra.
				helper.setOnClickListener(R.id.multiRight, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, OrderGoodsDetailedList.class);
						intent.putExtra("goodsList", (Serializable)goods);
						mContext.startActivity(intent);
					}
				});
			}else if (goods.isEmpty()) {
				helper.setGone(R.id.singleLayout, false);
				helper.setGone(R.id.multiLayout, false);
			}else{
				helper.setGone(R.id.singleLayout, true);
				helper.setGone(R.id.sellprice, true);
				helper.setGone(R.id.multiRight, false);
				helper.setGone(R.id.multiLayout, false);
				helper.setGone(R.id.goodsNum, true);
				
				helper.setText(R.id.goodsNum, "数量：x" + item.getGoodsNumTotal());
				
				Goods singGoods = goods.get(0);
				
				ImageLoader.displayImage(singGoods.getPicURL(), helper.getView(R.id.goodsPic),R.mipmap.holder_goods_horizontal);
				helper.setText(R.id.sellprice, "￥" + singGoods.getSellprice());
				helper.setText(R.id.totalMoney, "￥" + MartKit.calcTotalGoodsMoney(singGoods.getSellprice(), singGoods.getGoodsNum()));
				helper.setText(R.id.goodsName, singGoods.getGoodsName());
				helper.setText(R.id.specificationName, "规格：" + singGoods.getSpecificationName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// goods.size() counts kinds, not units; the trading amount is drawn in red through
		// Html.fromHtml, with the postage total appended.
		helper.setText(R.id.goodsSellPriceTotal, Html.fromHtml("共" + goods.size() + "种商品 合计:<font color='#e6262e'>" + item.getTradingAmount() + "</font>元(包含邮费:" + item.getExpressCostTotal() + "元)"));
		
		// Shown by default and hidden only for status "0"; each branch below sets every button it
		// owns so a recycled row does not keep the previous order's buttons.
		helper.setGone(R.id.reBtns, true);//按钮布局（显示）
		if ("0".equals(status)) {
			helper.setGone(R.id.reBtns, false);//按钮布局（隐藏）
			helper.setGone(R.id.status, true);//状态标记（显示）
			
			helper.setGone(R.id.toPay, false);//第二次付款的按钮（隐藏）
			helper.setGone(R.id.comment, false);//评论按钮（隐藏）
			helper.setGone(R.id.logistics, false);//查看物流按钮（隐藏）
			helper.setGone(R.id.buyAgain, false);//再次购买按钮（隐藏）
			helper.setGone(R.id.confirmReceipt,false);//确定收货按钮（隐藏）
			helper.setText(R.id.status, "待发货");
		} else if ("1".equals(status)) {
			helper.setGone(R.id.status, true);//状态标记（显示）
			helper.setGone(R.id.toPay, true);//第二次付款的按钮（显示）
			
			helper.setGone(R.id.comment, false);//评论按钮（隐藏）
			helper.setGone(R.id.logistics, false);//查看物流按钮（隐藏）
			helper.setGone(R.id.buyAgain, false);//再次购买按钮（隐藏）
			helper.setGone(R.id.confirmReceipt,false);//确定收货按钮（隐藏）
			helper.setText(R.id.status, "待付款");
		} else if ("2".equals(status)) {
			helper.setGone(R.id.status, false);//状态标记（隐藏）
			
			helper.setGone(R.id.toPay, false);//第二次付款的按钮（隐藏）
			helper.setGone(R.id.comment, false);//评论按钮（隐藏）
			helper.setGone(R.id.logistics, false);//查看物流按钮（隐藏）
			helper.setGone(R.id.buyAgain, false);//再次购买按钮（隐藏）
			helper.setGone(R.id.confirmReceipt,false);//确定收货按钮（隐藏）
		} else if ("3".equals(status)) {
			helper.setGone(R.id.status, true);//状态标记（显示）
			helper.setGone(R.id.toPay, false);//第二次付款的按钮（隐藏）
			helper.setGone(R.id.comment, false);//评论按钮（隐藏）
			helper.setGone(R.id.logistics, true);//查看物流按钮（显示）
			helper.setGone(R.id.buyAgain, false);//再次购买按钮（隐藏）
			
			helper.setGone(R.id.confirmReceipt,true);//确定收货按钮（显示）
			helper.setOnClickListener(R.id.confirmReceipt, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Kit.showDialog(mContext, "是否确认收货？", new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							dialog.dismiss();
							mPresenter.confirmReceipt(item.getOrderNO());
						}
					}, new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							dialog.dismiss();
						}
					});
				}
			});
			helper.setText(R.id.status, "待收货");
		} else {
			helper.setGone(R.id.status, true);//状态标记（显示）
			helper.setGone(R.id.toPay, false);//第二次付款的按钮（隐藏）
			helper.setGone(R.id.logistics, false);//查看物流按钮（隐藏）
			helper.setGone(R.id.buyAgain, true);//再次购买按钮（显示）
			helper.setGone(R.id.confirmReceipt,false);//确定收货按钮（隐藏）
			helper.setText(R.id.status, "已完成");

			if (goods.size() == 1) {
				int ifappraise = goods.get(0).getIfappraise();
				// With one goods, ifappraise 2 hides the comment button, 0 labels it for a first
				// review, and any other value labels it for a follow-up review.
				if(ifappraise == 2){
					helper.setGone(R.id.comment, false);//评论按钮（隐藏）
				}else{
					helper.setGone(R.id.comment, true);//评论按钮（显示）
					if(ifappraise == 0){
						helper.setText(R.id.comment, "评价");
					}else{
						helper.setText(R.id.comment, "追加评价");
					}
				}
			} else {
				// With zero or several goods, the button appears with the first-review label only
				// if ifOne finds a goods with ifappraise 0 or 1.
				if(ifOne(goods)){
					helper.setGone(R.id.comment, true);//评论按钮（显示）
					helper.setText(R.id.comment, "评价");
				}else{
					helper.setGone(R.id.comment, false);//评论按钮（隐藏）
				}
			}
		}
		
		// These listeners are set on every bind, even when the status hides their buttons.
		helper.setOnClickListener(R.id.toPay, new View.OnClickListener() {//二次付款
			@Override
			public void onClick(View v) {
				// Converts the amount string to whole cents: "12.50" becomes 1250.0 and formats as
				// "1250"; the pattern has no decimals, so DecimalFormat rounds and 1989.9999999
				// still gives "1990".
				double d = Double.parseDouble(item.getTradingAmount()) * 100;
				DecimalFormat df = new DecimalFormat("######0");     
				Integer money = Integer.valueOf(df.format(d)); 
				mPresenter.sencondPay(item.getOrderNO(), money.toString(), item);
			}
		});
		helper.setOnClickListener(R.id.logistics, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MartKit.viewRoute(mContext, item.getCompanyCode(), item.getExpressNo(), item.getOrderNO());
			}
		});
		helper.setOnClickListener(R.id.buyAgain, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPresenter.buyAgain(item.getGoodJsonArray());
			}
		});
		helper.setOnClickListener(R.id.comment, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One goods opens OrderComment for that goods directly; otherwise the order opens
				// in OrderInfo with the "comment" extra set to true.
				if(goods.size() == 1){
					Goods _goods = goods.get(0);
					// The order number is written onto the goods object itself before it goes into
					// the "goods" extra.
					_goods.setOrderNO(item.getOrderNO());
					Intent intent = new Intent(mContext, OrderComment.class);
					intent.putExtra("goods", _goods);
					mContext.startActivity(intent);
				}else{
					Intent intent = new Intent(mContext, OrderInfo.class);
					intent.putExtra("order", item);
					intent.putExtra("comment", true);
					mContext.startActivity(intent);
				}
			}
		});
		// A tap on the row outside the buttons opens the order's details without the comment flag.
		helper.convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OrderInfo.class);
				intent.putExtra("order", item);
				mContext.startActivity(intent);
			}
		});
	}
	/**
	 * Returns true as soon as any goods has ifappraise 0 or 1; an empty list, or one where every
	 * goods has another value, gives false.
	 */
	private boolean ifOne(List<Goods> goods) {
		boolean ifOne = false;
		for (Goods _goods : goods) {
			if(_goods.getIfappraise() == 0 || _goods.getIfappraise() == 1){
				ifOne = true;
				break;
			}
		}
		return ifOne;
	}
}
