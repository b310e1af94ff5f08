/*
 * Shows the result of paying an order, built from the intent extras "order" (an Order) and
 * "status" (a boolean that defaults to true). When status is false, the success, order number and
 * pay time rows are hidden and the failure view is shown. The amount and the goods list are filled
 * in either way. The payOrder button opens OrderInfo for the same order and closes this screen.
 */
package com.ralrerio.shop.ui.order;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.kit.ImageLoader;
import com.android.library.kit.Kit;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Goods;
import com.ralrerio.shop.entity.Order;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_pay_result)
public class PayResult extends BaseActivity {

    @ViewInject(R.id.list)
    private ListView list;

    @ViewInject(R.id.tradingAmount)
    private TextView tradingAmount;

    @ViewInject(R.id.orderNO)
    private TextView orderNO;

    @ViewInject(R.id.payTime)
    private TextView payTime;


    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;



    @ViewInject(R.id.successView)
    private LinearLayout successView;

    @ViewInject(R.id.orderNOView)
    private LinearLayout orderNOView;

    @ViewInject(R.id.payTimeView)
    private LinearLayout payTimeView;

    @ViewInject(R.id.failureView)
    private LinearLayout failureView;

    private Order mOrder;

    @Override
    protected void initView() {
        getTitlebar().setTitleText(getResources().getString(R.string.order_pay));
        x.view().inject(this);
    }

    @Override
    protected void initData() {
        refreshData();
    }

    @Override
    protected void initListener() {

    }

    private void refreshData() {
        mOrder = (Order) getIntent().getSerializableExtra("order");
        // A missing "status" extra is treated as a successful payment.
        boolean status = getIntent().getBooleanExtra("status", true);
        if (!status) {
            successView.setVisibility(View.GONE);
            orderNOView.setVisibility(View.GONE);
            payTimeView.setVisibility(View.GONE);
            failureView.setVisibility(View.VISIBLE);

        }
        // mOrder is used without a null check, so callers must always supply the "order" extra.
        tradingAmount.setText("￥" + mOrder.getTradingAmount());
        orderNO.setText(mOrder.getOrderNO());
        // The pay time comes from Kit.createTime() and not from the order.
        payTime.setText(Kit.createTime());
        // Binds each Goods to a row: its picture, with holder_goods_horizontal passed as the
        // fallback resource, plus its name, specification, unit price and quantity, each under a
        // fixed label prefix.
        QuickAdapter<Goods> adapter = new QuickAdapter<Goods>(mContext, R.layout.item_adapter_order_pay_result_goods) {
            @Override
            protected void convert(BaseAdapterHelper helper, Goods item) {

                ImageLoader.displayImage(item.getPicURL(), helper.getView(R.id.goodsPic), R.mipmap.holder_goods_horizontal);
                helper.setText(R.id.goodsName, item.getGoodsName());
                helper.setText(R.id.specificationName, "规格：" + item.getSpecificationName());
                helper.setText(R.id.sellprice, "单价：" + item.getSellprice());
                helper.setText(R.id.goodsNum, "数量：x" + item.getGoodsNum());


            }
        };
        // Keeping the list from taking focus, together with scrollTo at the end, leaves the screen
        // opened at its top.
        list.setFocusable(false);
        list.setAdapter(adapter);
        // The adapter's rows are replaced with the order's goods, so the list shows exactly the
        // items of this order.
        adapter.replaceAll(mOrder.getGoodJsonArray());

        scrollView.scrollTo(0, 0);
    }


    @Event(R.id.payOrder)
    private void payClick(View view){
        // The same Order is passed on as the "order" extra, and finish() removes this result
        // screen from the back stack.
        Intent intent = new Intent(mContext, OrderInfo.class);
        intent.putExtra("order", mOrder);
        mContext.startActivity(intent);
        finish();
    }
}
