/*
 * Shows the outcome of a return or refund request. It lists the order number, a time from
 * Kit.createTime, and the return number and reason passed in by BackGoods, followed by a list of
 * the order's goods.
 */
package com.ralrerio.shop.ui.backgoods;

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
import com.ralrerio.shop.kit.MartKit;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_back_goods_result)
public class BackGoodsResult extends BaseActivity {

    @ViewInject(R.id.list)
    private ListView list;

    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;

    @ViewInject(R.id.orderNO)
    private TextView orderNO;

    @ViewInject(R.id.time)
    private TextView time;

    @ViewInject(R.id.reason)
    private TextView reason;

    @ViewInject(R.id.typeName)
    private TextView typeName;

    @ViewInject(R.id.reasonType)
    private TextView reasonType;

    @ViewInject(R.id.backNo)
    private TextView backNoText;

    private Order mOrder;

    private boolean backMoney;

    private String backNo;
    private String backReason;

    @Override
    protected void initView() {
        getTitlebar().setTitleText(getResources().getString(R.string.customer_apply));
        x.view().inject(this);
    }

    @Override
    protected void initData() {
        // Reads the extras that BackGoods.returnSuccess writes; the "order" extra must be present.
        backMoney = getIntent().getBooleanExtra("backMoney", false);
        mOrder = (Order) getIntent().getSerializableExtra("order");
        backReason = getIntent().getStringExtra("backReason");
        backNo = getIntent().getStringExtra("backNo");
        orderNO.setText(mOrder.getOrderNO());
        time.setText(Kit.createTime());
        reason.setText(backReason);
        backNoText.setText(backNo);
        // Refund mode only relabels the number and reason fields; goods mode keeps the layout's
        // own labels.
        if (backMoney) {
            typeName.setText("退款编号：");
            reasonType.setText("退款原因：");
        }

        QuickAdapter<Goods> mAdapter = new QuickAdapter<Goods>(mContext, R.layout.item_adapter_order_goods) {
            @Override
            protected void convert(BaseAdapterHelper helper, Goods item) {
                ImageLoader.displayImage(item.getPicURL(), helper.getView(R.id.goodsPic), R.mipmap.holder_goods_horizontal);
                helper.setText(R.id.goodsName, item.getGoodsName());
                helper.setText(R.id.specificationName, "规格：" + item.getSpecificationName());
                // Each line total is computed by MartKit.calcTotalGoodsMoney from unit price and
                // quantity.
                helper.setText(R.id.totalMoney, "￥" + MartKit.calcTotalGoodsMoney(item.getSellprice(), item.getGoodsNum()));
                helper.setText(R.id.sellprice, "￥" + item.getSellprice());
                helper.setText(R.id.goodsNum, "数量x" + item.getGoodsNum());
            }
        };
        list.setAdapter(mAdapter);
        mAdapter.replaceAll(mOrder.getGoodJsonArray());
        // The list sits inside a ScrollView; taking focus away from it and scrolling to 0,0 makes
        // the page open at its top.
        list.setFocusable(false);
        scrollView.scrollTo(0, 0);
    }

    @Override
    protected void initListener() {

    }
}
