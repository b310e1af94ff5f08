/*
 * Shows the tracking details for one shipment: goods list, picture, status, carrier, express
 * number and a timeline of route events. initData reads expressNo, companyCode and
 * tradingOrderCode from the intent and requests the route with them. On success it picks a parser
 * by carrier: companyCode "xl" uses Route entries and the response's xlExpressNO, and every other
 * code uses ZTORoute entries and the intent's express number. Both paths fill the goods list
 * first, then the header views and the timeline adapter.
 */
package com.ralrerio.shop.ui.route;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.base.BaseActivity;
import com.android.library.kit.ImageLoader;
import com.android.library.kit.Kit;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Goods;
import com.ralrerio.shop.entity.Route;
import com.ralrerio.shop.entity.ZTORoute;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_route)
public class RouteView extends BaseActivity{

    @Override
    protected void initView() {
        x.view().inject(this);
        getTitlebar().setTitleText(getResources().getString(R.string.route_details));
    }

    /**
     * Filled by x.view().inject in initView, not at declaration.
     */
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.goodsPic)
    private ImageView mGoodsPic;
    @ViewInject(R.id.status)
    private TextView mStatus;
    @ViewInject(R.id.company)
    private TextView mCompany;
    @ViewInject(R.id.expressNO)
    private TextView mExpressNO;
    @ViewInject(R.id.goodsList)
    private ListView goodsList;
    @ViewInject(R.id.routeList)
    private ListView routeList;

    /**
     * Intent extras read in initData; companyCode picks the parser, and expressNo is shown on the
     * non-xl path.
     */
    private String tradingOrderCode;
    private String companyCode;
    private String expressNo;

    @Override
    protected void initData() {

        expressNo=getIntent().getStringExtra("expressNo");
        companyCode=getIntent().getStringExtra("companyCode");
        tradingOrderCode=getIntent().getStringExtra("tradingOrderCode");

        // Dismissed in both callbacks before any parsing, so a parse failure leaves the screen
        // without the loading dialog and without content.
        mLoading.show();
        MartRequest.findexpressNobyExpressRoute(tradingOrderCode,companyCode,expressNo,new Http.OnHttpListener() {
            @Override
            public void onSuccess(String data) {
                mLoading.dismiss();
                try {
                    JSONObject jsonObject = JSON.parseObject(data);
                    // 1001 is the success code this request is compared against; any other value
                    // shows the response's describe text.
                    if (jsonObject.getIntValue("code")==1001){
                        JSONObject messageBody;
                        // companyCode comes from the intent; "xl" selects the Route model with its
                        // own number field, and any other value selects the ZTORoute model.
                        if(companyCode.equals("xl")){
                            messageBody = jsonObject.getJSONObject("messageBody");
                            String goodsPic=messageBody.getString("goodsPic");
                            String status=messageBody.getString("status");
                            String company=messageBody.getString("company");
                            String expressNO=messageBody.getString("xlExpressNO");
                            // expressRoute and goodsInfo arrive as JSON array strings inside
                            // messageBody and are parsed into typed lists.
                            List<Route> mDatas=JSON.parseArray(messageBody.getString("expressRoute"), Route.class);
                            List<Goods> goodsInfo=JSON.parseArray(messageBody.getString("goodsInfo"), Goods.class);
                            goodsList(goodsInfo);
                            xlRoute(goodsPic, status, company, expressNO, mDatas);
                        }else{
                            messageBody = jsonObject.getJSONObject("messageBody");
                            String status=messageBody.getString("status");
                            String company=messageBody.getString("company");
                            String goodsPic=messageBody.getString("goodsPic");
                            List<ZTORoute> mDatas=JSON.parseArray(messageBody.getString("expressRoute"), ZTORoute.class);
                            List<Goods> goodsInfo=JSON.parseArray(messageBody.getString("goodsInfo"), Goods.class);
                            goodsList(goodsInfo);
                            ztRoute(goodsPic, status, company, mDatas);
                        }
                    }else {
                        Kit.toast(jsonObject.getString("describe"));
                    }
                } catch (Exception e) {
                    // Any exception while parsing or filling views is logged and swallowed,
                    // leaving whatever was already set on screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                mLoading.dismiss();
                Kit.toast("请检查您的网络！");
            }
        });

    }

    private void goodsList(List<Goods> goodsInfo){
        // When Kit.isEmpty reports the list empty, no adapter is set and the list keeps the
        // visibility from its layout.
        if (!Kit.isEmpty(goodsInfo)){
            goodsList.setVisibility(View.VISIBLE);
            // Each row shows the goods picture, name and specification name.
            QuickAdapter<Goods> adapter=new QuickAdapter<Goods>(mContext, R.layout.item_adapter_route_goods) {
                @Override
                protected void convert(BaseAdapterHelper helper, Goods bean) {
                    // The picture is drawn with a radius argument of 5 and holder_goods_horizontal
                    // as the placeholder image.
                    ImageLoader.displayImageWithRadius(bean.getPicURL(), helper.getView(R.id.pic), R.mipmap.holder_goods_horizontal, 5);
                    helper.setText(R.id.goodsName, bean.getGoodsName());
                    helper.setText(R.id.specificationName, bean.getSpecificationName());
                }
            };
            // Turning off focus keeps the list inside the ScrollView from taking focus when it is
            // filled.
            goodsList.setFocusable(false);
            goodsList.setAdapter(adapter);
            adapter.replaceAll(goodsInfo);
        }
    }

    @Override
    protected void initListener() {
    }

    public void xlRoute(String goodsPic, String status, String company, String expressNO, List<Route> mDatas){
        // The list is reversed in place before display, so row 0 shows the last element the server
        // sent; the same list object is then given to the adapter.
        Collections.reverse(mDatas);
        ImageLoader.displayImage(goodsPic, mGoodsPic, R.mipmap.holder_goods_horizontal);
        mStatus.setText(status);
        mCompany.setText(company);
        mExpressNO.setText(expressNO);

        QuickAdapter<Route> adapter = new QuickAdapter<Route>(mContext, R.layout.item_adapter_route) {
            @Override
            protected void convert(BaseAdapterHelper helper, Route bean) {
                View view = helper.getView(R.id.item_status_ivPic);
                // Row position decides the timeline look. With 3 rows, row 0 gets the solid marker
                // and no top connector, row 1 gets both connectors, and row 2 gets no bottom
                // connector. A single row hits this first branch, since position 0 is checked
                // before count - 1.
                if (helper.getPosition() == 0) {
                    helper.setVisible(R.id.item_time_viewTop, false);
                    helper.setVisible(R.id.item_tiem_viewBottom, true);
                    view.setBackgroundResource(R.drawable.shape_small_solid_red);
                    helper.setText(R.id.text_info_item_kuaijian, bean.getDepict());
                    helper.setText(R.id.text_date_item_kuaijian, bean.getCreateDate());
                } else if (helper.getPosition() == getCount() - 1) {
                    helper.setVisible(R.id.item_time_viewTop, true);
                    helper.setVisible(R.id.item_tiem_viewBottom, false);
                    view.setBackgroundResource(R.drawable.shape_small_empty_red);
                    helper.setText(R.id.text_info_item_kuaijian, bean.getDepict());
                    helper.setText(R.id.text_date_item_kuaijian, bean.getCreateDate());
                } else {
                    helper.setVisible(R.id.item_time_viewTop, true);
                    helper.setVisible(R.id.item_tiem_viewBottom, true);
                    view.setBackgroundResource(R.drawable.shape_small_empty_red);
                    helper.setText(R.id.text_date_item_kuaijian, bean.getCreateDate());
                    helper.setText(R.id.text_info_item_kuaijian, bean.getDepict());
                }
            }
        };
        routeList.setFocusable(false);
        routeList.setAdapter(adapter);
        adapter.replaceAll(mDatas);
        // Resets the outer scroll to the top after the lists are filled.
        scrollView.scrollTo(0,0);
    }

    public void ztRoute(String goodsPic, String status, String company, List<ZTORoute> mDatas){
        Collections.reverse(mDatas);
        ImageLoader.displayImage(goodsPic, mGoodsPic, R.mipmap.holder_goods_horizontal);
        mStatus.setText(status);
        mCompany.setText(company);
        // The response on this path carries no number, so the expressNo intent extra is shown.
        mExpressNO.setText(expressNo);

        QuickAdapter<ZTORoute> adapter = new QuickAdapter<ZTORoute>(mContext, R.layout.item_adapter_route) {
            @Override
            protected void convert(BaseAdapterHelper helper, ZTORoute bean) {
                View view = helper.getView(R.id.item_status_ivPic);
                if (helper.getPosition() == 0) {
                    helper.setVisible(R.id.item_time_viewTop, false);
                    helper.setVisible(R.id.item_tiem_viewBottom, true);
                    view.setBackgroundResource(R.drawable.shape_small_solid_red);
                } else if (helper.getPosition() == getCount() - 1) {
                    helper.setVisible(R.id.item_time_viewTop, true);
                    helper.setVisible(R.id.item_tiem_viewBottom, false);
                    view.setBackgroundResource(R.drawable.shape_small_empty_red);
                } else {
                    helper.setVisible(R.id.item_time_viewTop, true);
                    helper.setVisible(R.id.item_tiem_viewBottom, true);
                    view.setBackgroundResource(R.drawable.shape_small_empty_red);
                }
                // Unlike xlRoute, the text is set once after the branch because it does not depend
                // on position; acceptStation and acceptTime fill the info and date fields.
                helper.setText(R.id.text_info_item_kuaijian, bean.getAcceptStation());
                helper.setText(R.id.text_date_item_kuaijian, bean.getAcceptTime());
            }
        };
        routeList.setFocusable(false);
        routeList.setAdapter(adapter);
        adapter.replaceAll(mDatas);
        scrollView.scrollTo(0,0);
    }
}
