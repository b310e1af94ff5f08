/*
 * Shows a return or refund form for the order passed in the intent, lets the user attach up to
 * five pictures, uploads them and submits the request. refreshData picks goods mode or refund mode
 * from the intent extras. viewLayout rebuilds the picture grid from mSelected whenever the picker
 * returns or a picture is removed. On submit, each picture is uploaded and the URLs collect in
 * picUrl on the main thread; submit sends the request only once all URLs have arrived, and a
 * success opens BackGoodsResult and closes this screen.
 */
package com.ralrerio.shop.ui.backgoods;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.base.BaseActivity;
import com.android.library.kit.ImageLoader;
import com.android.library.kit.Kit;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Goods;
import com.ralrerio.shop.entity.Order;
import com.ralrerio.shop.kit.GifSizeFilter;
import com.ralrerio.shop.kit.UploadManager;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;
import com.ralrerio.shop.ui.detailedlist.OrderGoodsDetailedList;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Description: 退货申请页面
 */

@ContentView(R.layout.activity_back_goods)
public class BackGoods extends BaseActivity {
    /**
     * Ties the picker's result in onActivityResult back to the add tile.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;

    @ViewInject(R.id.backGoodsView)
    TextView backGoodsView;

    @ViewInject(R.id.backMoneyView)
    LinearLayout backMoneyView;

    @ViewInject(R.id.goodsName)
    TextView goodsName;
    @ViewInject(R.id.specificationName)
    TextView specificationName;

    @ViewInject(R.id.sellprice)
    TextView sellprice;

    @ViewInject(R.id.goodsNum)
    TextView goodsNum;

    @ViewInject(R.id.tradingAmount)
    TextView tradingAmount;

    @ViewInject(R.id.goodsNumTotal)
    TextView goodsNumTotal;

    @ViewInject(R.id.goodsList)
    LinearLayout goodsListView;

    @ViewInject(R.id.muiltiLayout)
    FrameLayout mMuiltiLayout;

    @ViewInject(R.id.singLayout)
    FrameLayout mSingLayout;

    @ViewInject(R.id.editReason)
    EditText editReason;

    @ViewInject(R.id.wordsLimit)
    TextView wordsLimit;

    @ViewInject(R.id.picURL)
    ImageView mPic;

    @ViewInject(R.id.picView)
    GridLayout picView;

    @ViewInject(R.id.backMoney)
    private TextView mBackMoney;

    private Order mOrder;

    /**
     * Local paths of the chosen pictures, at most five; both the grid and the upload loop read
     * this list.
     */
    private List<String> mSelected;

    /**
     * Server URLs in the order the uploads finish, which need not match mSelected; stays null when
     * no pictures are sent.
     */
    private List<String> picUrl;

    /**
     * Counts the submit taps, so that the uploads of an earlier tap, still running, are told apart.
     */
    private int attempt;

    /**
     * True for a refund request, which hides the picture area and sends type 2.
     */
    private boolean backMoney;

    @ViewInject(R.id.picContainer)
    LinearLayout picContainer;

    private BackContract.Presenter mPresenter;

    /**
     * Request type sent to the server: 1 for a goods return, 2 for a refund, as set in
     * refreshData.
     */
    private int type = 1;

    /**
     * Grid width in pixels, screen width minus 20 dp, split into three square tiles.
     */
    private int width = 0;

    @Override
    protected void initView() {
        getTitlebar().setTitleText(getString(R.string.back_goods));
        x.view().inject(this);
    }

    @Override
    protected void initData() {
        mSelected = new ArrayList<>();
        // For example, a 1080 px screen where 20 dp is 60 px gives 1020, so each tile is 340 px
        // square.
        width = Kit.getScreenWidth(mContext) - Kit.dip2px(mContext, 20);
        refreshData();
    }

    private void refreshData() {
        backMoney = getIntent().getBooleanExtra("backMoney", false);
        // The caller must supply an "order" extra; a null goods list in it is treated as empty.
        mOrder = (Order) getIntent().getSerializableExtra("order");
        List<Goods> goodsList;
        if (mOrder.getGoodJsonArray() == null) {
            goodsList = new ArrayList<>(0);
        } else {
            goodsList = mOrder.getGoodJsonArray();
        }
        // With more than one kind of goods, up to three 80 dp thumbnails are shown with the count;
        // five kinds show three images and "共5种". Exactly one kind shows its full details, and
        // none leaves both layouts untouched.
        if (goodsList.size() > 1) {
            mMuiltiLayout.setVisibility(View.VISIBLE);
            mSingLayout.setVisibility(View.GONE);
            goodsListView.removeAllViews();
            ImageView imageView;
            int i = 0;
            for (Goods _goods : goodsList) {
                if (i >= 3) break;
                imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.displayImage(_goods.getPicURL(), imageView, R.mipmap.holder_goods_horizontal);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.width = Kit.dip2px(mContext, 80);
                lp.height = Kit.dip2px(mContext, 80);
                lp.leftMargin = Kit.dip2px(mContext, 10);
                imageView.setLayoutParams(lp);

                goodsListView.addView(imageView);
                i++;
            }
            goodsNumTotal.setText("共" + goodsList.size() + "种");
        } else if (!goodsList.isEmpty()) {
            Goods goods = goodsList.get(0);
            mMuiltiLayout.setVisibility(View.GONE);
            mSingLayout.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(goods.getPicURL(), mPic, R.mipmap.holder_goods_horizontal);
            goodsName.setText(goods.getGoodsName());
            specificationName.setText("规格：" + goods.getSpecificationName());
            sellprice.setText("价格：" + goods.getSellprice());
            goodsNum.setText("数量：X" + goods.getGoodsNum());
            tradingAmount.setText("￥" + mOrder.getTradingAmount());
        }
        // Refund mode changes the title, texts and hint and hides the picture area, so mSelected
        // stays empty and submit goes straight to the request. Goods mode starts the grid with
        // only the add tile.
        if (backMoney) {
            picContainer.setVisibility(View.GONE);
            getTitlebar().setTitleText(getString(R.string.back_money));
            type = 2;
            mBackMoney.setText("(退款金额￥" + mOrder.getTradingAmount() + ")");
            backGoodsView.setVisibility(View.GONE);
            backMoneyView.setVisibility(View.VISIBLE);
            editReason.setHint(getResources().getString(R.string.hint_back_money_reasion));
        } else {
            picContainer.setVisibility(View.VISIBLE);
            picView.addView(createAddView());
        }
    }

    /**
     * Builds the add tile. Tapping it opens the Matisse picker for up to 5 − mSelected.size()
     * items, so 2 chosen allow 3 more and the total never passes five. Captured photos are saved
     * through a FileProvider whose authority is the package name plus ".FileProvider", which must
     * match the provider declared for the app.
     */
    private View createAddView() {
        View view = Kit.inflate(mContext, R.layout.view_back_goods_pic);
        FrameLayout picBox = view.findViewById(R.id.picBox);
        ImageView imageView = view.findViewById(R.id.goodsPic);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = width / 3;
        lp.height = width / 3;
        picBox.setLayoutParams(lp);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matisse.from(BackGoods.this)
                        .choose(MimeType.ofAll())
                        .theme(R.style.Matisse_Dracula)
                        .countable(true)
                        .capture(true)
                        .captureStrategy( new CaptureStrategy(true, BackGoods.this.getPackageName() + ".FileProvider"))
                        .maxSelectable(5 - mSelected.size())
                        .addFilter( new GifSizeFilter( 320, 320,  5 * Filter.K * Filter.K))
                        .gridExpectedSize( getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                        .restrictOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .thumbnailScale(0.85f)
                        .imageEngine( new GlideEngine())
                        .forResult( REQUEST_CODE_PICK_IMAGE);
            }
        });

        return view;
    }

    /**
     * Builds a tile that shows a chosen picture from its local path, with a close button. Close
     * removes only the first entry equal to that path, even if the path was picked twice, then
     * rebuilds the whole grid.
     */
    private View createImageView(final String path) {
        View view = Kit.inflate(mContext, R.layout.view_back_goods_pic);
        FrameLayout picBox = view.findViewById(R.id.picBox);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = width / 3;
        lp.height = width / 3;
        picBox.setLayoutParams(lp);
        ImageView imageView = view.findViewById(R.id.goodsPic);
        ImageLoader.displayImage("file:///" + path, imageView, R.mipmap.holder_goods_vertical);

        ImageView closePic = view.findViewById(R.id.closePic);
        closePic.setVisibility(View.VISIBLE);
        closePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Iterator<String> iterator = mSelected.iterator();
                while (iterator.hasNext()) {
                    String p = iterator.next();
                    if (p.equals(path)) {
                        iterator.remove();
                        break;
                    }
                }
                viewLayout();
            }
        });

        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored. New paths are appended, so earlier
        // picks are kept, and the grid is widened to full width and redrawn.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK_IMAGE) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.width = width;
            picView.setLayoutParams(lp);
            if (mSelected == null) {
                mSelected = new ArrayList<>();
            }
            mSelected.addAll(Matisse.obtainPathResult(data));
            viewLayout();
        }
    }

    /**
     * Rebuilds from scratch: one tile per path, then the add tile only while fewer than five are
     * chosen, so five pictures leave no add tile.
     */
    private void viewLayout() {
        picView.removeAllViews();
        for (String path : mSelected) {
            View imageView = createImageView(path);
            picView.addView(imageView);
        }
        if (mSelected.size() < 5) {
            picView.addView(createAddView());
        }
    }


    @Override
    protected void initListener() {
        editReason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the counter as "n/300"; 42 characters show 42/300.
                String content = editReason.getText().toString();
                if (content != null) {
                    wordsLimit.setText(content.length() + "/300");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Runs after the server accepts the request. It posts two string events on the default
     * EventBus, opens BackGoodsResult with the order, mode, return number and reason, and finishes
     * so that Back does not return to this form.
     */
    public void returnSuccess(String backNo) {
        EventBus.getDefault().post("order_list_refresh");
        EventBus.getDefault().post("close_order_info");
        Intent intent = new Intent(mContext, BackGoodsResult.class);
        intent.putExtra("order", mOrder);
        intent.putExtra("backMoney", backMoney);
        intent.putExtra("backNo", backNo);
        intent.putExtra("backReason", editReason.getText().toString());
        startActivity(intent);
        finish();
    }


    @Event(R.id.submitReturn)
    private void submitClick(View v) {
        if (check()) {
            // drop uploaded urls left over from an earlier attempt
            picUrl = null;
            // Each tap gets a new number. Callbacks from an older tap see a different attempt and
            // do nothing, so URLs from two taps never mix in one request.
            final int tap = ++attempt;
            if (!Kit.isEmpty(mSelected)) {
                mLoading.show();
                for (String path : mSelected) {
                    UploadManager.getInstance().uploadFile(path, new UploadManager.OnSingleUploadListener() {
                        @Override
                        public void onProgress(int currentSize, int totalSize) {
                        }

                        @Override
                        public void onSuccess(final String result) {
                            // Results are handled on the main thread, where attempt, picUrl and
                            // the views are also used.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (tap != attempt) return;
                                    if (picUrl == null) {
                                        picUrl = new ArrayList<>();
                                    }
                                    picUrl.add(result);
                                    // Submits once as many URLs have arrived as pictures are
                                    // selected, for example after the third of three uploads
                                    // finishes.
                                    if (picUrl.size() == mSelected.size()) {
                                        mLoading.dismiss();
                                        submit();
                                    }
                                }
                            });

                        }

                        @Override
                        public void onFailure(String error) {
                            // A failure hides the dialog and warns the user. That picture's URL
                            // never arrives, so picUrl cannot reach the selected count and this
                            // tap does not submit.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (tap != attempt) return;
                                    mLoading.dismiss();
                                    Kit.toast("图片上传失败！");
                                }
                            });
                        }
                    });
                }
            } else {
                // With no pictures, as always in refund mode, the request goes out with picUrl
                // null.
                submit();
            }
        }
    }

    /**
     * Rejects only an empty reason, with a message worded for the current type.
     */
    private boolean check() {
        boolean flag = true;
        String returnContent = editReason.getText().toString();
        if (Kit.isEmpty(returnContent)) {
            if (type == 1) {
                Kit.toast("请输入退货原因！");
            } else {
                Kit.toast("请输入退款原因！");
            }
            flag = false;
        }
        return flag;
    }

    /**
     * Sends the trimmed reason. Code 1001 counts as success, and its messageBody becomes the
     * return number; any other code shows the server's describe text. A transport failure shows a
     * network message, and a response that fails to parse is only logged, with the dialog already
     * hidden.
     */
    private void submit() {
        mLoading.show();
        MartRequest.returnProduct(mOrder.getOrderNO(), type, editReason.getText().toString().trim(), picUrl, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                mLoading.dismiss();
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if (jsonObject.getIntValue("code") == 1001) {
                        returnSuccess(jsonObject.getString("messageBody"));
                    } else {
                        String describe = jsonObject.getString("describe");
                        Kit.toast(describe);
                    }
                } catch (Exception e) {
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

    /**
     * Opens the full goods list for an order shown in the multi-goods layout.
     */
    @Event(R.id.muiltiLayout)
    private void muiltiClick(View v) {
        Intent intent = new Intent(mContext, OrderGoodsDetailedList.class);
        intent.putExtra("goodsList", (Serializable) mOrder.getGoodJsonArray());
        mContext.startActivity(intent);
    }
}
