/*
 * Shows the goods of an order, passed in through the "goodsList" intent extra as Goods items, in
 * the same row layout as the cart list. The adapter is attached first and filled once from the
 * extra; a null or empty list leaves it empty. Each row shows the name, unit price, specification,
 * quantity from getGoodsNum and a line total from MartKit.calcTotalGoodsMoney. Tapping a row opens
 * that item's details URL as a web page.
 */
package com.ralrerio.shop.ui.detailedlist;

import android.view.View;
import android.widget.ListView;

import com.android.library.base.BaseActivity;
import com.android.library.kit.ImageLoader;
import com.android.library.kit.Kit;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Goods;
import com.ralrerio.shop.kit.MartKit;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 订单详细列表
 */
@ContentView(R.layout.base_view_list)
public class OrderGoodsDetailedList extends BaseActivity {

    @ViewInject(R.id.list)
    private ListView mList;

    @Override
    protected void initView() {
        getTitlebar().setTitleText(getResources().getString(R.string.goods_detailed_list));
        x.view().inject(this);
    }

    @Override
    protected void initData() {
        final QuickAdapter<Goods> mAdapter = new QuickAdapter<Goods>(mContext, R.layout.item_adapter_goods_detailed_list){
            @Override
            protected void convert(BaseAdapterHelper helper, final Goods item) {
                helper.setText(R.id.goodsName, item.getGoodsName());
                helper.setText(R.id.sellprice, "￥" + item.getSellprice());
                helper.setText(R.id.specificationName, "规格：" + item.getSpecificationName());
                helper.setText(R.id.num, "数量：x" + item.getGoodsNum());
                // Uses getGoodsNum, the same quantity shown on the line above, so the total
                // matches what the row displays.
                helper.setText(R.id.totalMoney, "￥" + MartKit.calcTotalGoodsMoney(item.getSellprice(), item.getGoodsNum()));
                ImageLoader.displayImage(item.getPicURL(), helper.getView(R.id.picURL), R.mipmap.holder_goods_horizontal);
                // Set on every bind, so a recycled row view always opens the URL of the item it
                // now shows, not the one it showed before.
                helper.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MartKit.openWebPage(mContext, item.getGoodsDetailsURL());
                    }
                });
            }
        };
        mList.setAdapter(mAdapter);

        List<Goods> mDatas = (List<Goods>) getIntent().getSerializableExtra("goodsList");
        if (!Kit.isEmpty(mDatas)){
            mAdapter.replaceAll(mDatas);
        }
    }

    @Override
    protected void initListener() {

    }

}
