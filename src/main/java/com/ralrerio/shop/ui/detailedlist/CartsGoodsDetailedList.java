/*
 * Shows a read-only list of the goods passed in through the "goodsList" intent extra as WaresShop
 * items. The adapter is created and attached first, then filled once from the extra; a null or
 * empty list leaves it empty. Each row shows the name, unit price, specification and quantity. It
 * also shows a line total that MartKit.calcTotalGoodsMoney computes from price and quantity, and
 * the picture with a placeholder.
 */
package com.ralrerio.shop.ui.detailedlist;

import android.widget.ListView;

import com.android.library.base.BaseActivity;
import com.android.library.kit.ImageLoader;
import com.android.library.kit.Kit;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.WaresShop;
import com.ralrerio.shop.kit.MartKit;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 购物车订单详细
 */
@ContentView(R.layout.base_view_list)
public class CartsGoodsDetailedList extends BaseActivity {

    @ViewInject(R.id.list)
    private ListView mList;

    @Override
    protected void initView() {
        getTitlebar().setTitleText(getResources().getString(R.string.goods_detailed_list));
        // Fills the @ViewInject field mList; initData relies on this having run, since mList stays
        // null until then.
        x.view().inject(this);
    }

    @Override
    protected void initData() {
        final QuickAdapter<WaresShop> mAdapter = new QuickAdapter<WaresShop>(mContext, R.layout.item_adapter_goods_detailed_list){
            @Override
            protected void convert(BaseAdapterHelper helper, WaresShop item) {
                helper.setText(R.id.goodsName, item.getGoodsName());
                helper.setText(R.id.sellprice, "￥" + item.getSellprice());
                helper.setText(R.id.specificationName, "规格：" + item.getSpecificationName());
                // For a quantity of 3 the row reads "数量：x3".
                helper.setText(R.id.num, "数量：x" + item.getNum());
                helper.setText(R.id.totalMoney, "￥" + MartKit.calcTotalGoodsMoney(item.getSellprice(), item.getNum()));
                ImageLoader.displayImage(item.getPicURL(), helper.getView(R.id.picURL), R.mipmap.holder_goods_horizontal);
            }
        };
        mList.setAdapter(mAdapter);

        List<WaresShop> mDatas = (List<WaresShop>) getIntent().getSerializableExtra("goodsList");
        if (!Kit.isEmpty(mDatas)){
            mAdapter.replaceAll(mDatas);
        }
    }

    @Override
    protected void initListener() {

    }

}
