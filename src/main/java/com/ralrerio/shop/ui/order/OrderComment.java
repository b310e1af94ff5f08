/*
 * Lets the user write a review for one purchased item, attach up to five pictures and publish it.
 * Picked file paths are kept in mSelected, and viewLayout rebuilds the grid of tiles from that
 * list after each pick or removal. A publish tap checks the input and then uploads every selected
 * file. Upload callbacks are posted to the main thread, and the server results are gathered in
 * picUrl; once all of them have arrived, submit sends the review. The attempt counter makes
 * callbacks from an earlier tap be ignored.
 */
package com.ralrerio.shop.ui.order;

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
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.kit.GifSizeFilter;
import com.ralrerio.shop.kit.UploadManager;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_order_comment)
public class OrderComment extends BaseActivity {

    /**
     * Passed to forResult in pickImage and checked in onActivityResult, so only results from the
     * picker are handled.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;


    @ViewInject(R.id.editComment)
    private EditText editComment;

    @ViewInject(R.id.picView)
    private GridLayout picView;

    @ViewInject(R.id.textNum)
    private TextView textNum;


    /**
     * Screen width minus 12dp, set in initData; each tile is width/4 square, e.g. a 1080 px screen
     * at density 3 gives 1080 - 36 = 1044 and tiles of 261 px.
     */
    private int width = 0;
    /**
     * Local file paths from the picker, in selection order; drives the grid, the picker's
     * remaining quota and the uploads.
     */
    private List<String> mSelected = new ArrayList<>();
    /**
     * Taken from the "goods" intent extra; supplies the order number, goods code and review flag
     * for submit, and is passed on to CommentResult.
     */
    private Goods goods;

    /**
     * Stays null until the first upload of a publish tap succeeds. It then collects server results
     * in completion order, not selection order.
     */
    private List<String> picUrl;

    /**
     * Counts the publish taps, so that the uploads of an earlier tap, still running, are told apart.
     */
    private int attempt;

    private Order order;


    @Override
    protected void initView(){
        x.view().inject(this);
        getTitlebar().setTitleText(getResources().getString(R.string.publish_comment))
                .setRightText(getResources().getString(R.string.publish))
                .setRightTextColor(getResources().getColor(R.color.color_ff1818));
    }

    @Override
    protected void initData(){
        // Must be computed before createAddView below, which sizes its tile from width.
        width = Kit.getScreenWidth(mContext) - Kit.dip2px(mContext,12);
        goods = (Goods) getIntent().getSerializableExtra("goods");

        picView.addView(createAddView());
    }

    @Override
    protected void initListener(){
        editComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 200, e.g. "hello" gives "5/200"; the code shown
                // here does not stop input beyond 200.
                String content = editComment.getText().toString();
                if (content != null) {
                    textNum.setText(content.length()+"/200");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Builds the tile that opens the picker when tapped, sized like the picture tiles.
     */
    private View createAddView(){
        View view = Kit.inflate(mContext,R.layout.view_comment_pic);

        FrameLayout picBox = view.findViewById(R.id.picBox);
        ImageView imageView = view.findViewById(R.id.goodsPic);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = width/4;
        lp.height = width/4;
        picBox.setLayoutParams(lp);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        return view;
    }

    /**
     * Opens the picker for the remaining slots only, e.g. with 3 already chosen at most 5 - 3 = 2
     * more can be picked; camera captures are shared through the package's ".FileProvider"
     * authority.
     */
    private void pickImage(){
        Matisse.from(this)
                .choose(MimeType.ofAll())
                .theme(R.style.Matisse_Dracula)
                .countable(true)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true,getPackageName()+".FileProvider"))
                .maxSelectable(5-mSelected.size())
                .addFilter(new GifSizeFilter(320,320,5*Filter.K*Filter.K))
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .forResult(REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * Builds a tile showing the local file at path, with a visible close button that removes this
     * path and redraws the grid.
     */
    private View createImageView(final String path){
        View view = Kit.inflate(mContext,R.layout.view_comment_pic);
        FrameLayout picBox = view.findViewById(R.id.picBox);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = width/4;
        lp.height = width/4;
        picBox.setLayoutParams(lp);

        ImageView imageView = view.findViewById(R.id.goodsPic);
        ImageLoader.displayImage("file:///"+path,imageView,R.mipmap.holder_goods_vertical);

        ImageView closePic = view.findViewById(R.id.closePic);
        closePic.setVisibility(View.VISIBLE);
        closePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only the first entry equal to path, so if the same path was added twice,
                // one tap removes one copy.
                for (Iterator<String> iterator = mSelected.iterator(); iterator.hasNext();) {
                    String str = iterator.next();
                    if (str.equals(path)) {
                        mSelected.remove(str);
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
        // Both the result code and the request code must match; a cancelled picker leaves the
        // selection unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK_IMAGE) {
            picView.setVisibility(View.VISIBLE);

            // The grid is given the full width so that four width/4 tiles fit in a row.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.width = width;
            picView.setLayoutParams(lp);


            if (mSelected == null){
                mSelected = new ArrayList<>();
            }
            // New picks are appended to the earlier ones rather than replacing them.
            mSelected.addAll(Matisse.obtainPathResult(data));

            viewLayout();

        }


    }

    /**
     * Rebuilds the grid from scratch: one tile per selected path, then an add tile only while
     * fewer than five are chosen, so with 5 paths no add tile is shown.
     */
    private void viewLayout(){
        picView.removeAllViews();
        for (String path : mSelected){
            View imageView = createImageView(path);
            picView.addView(imageView);
        }

        if (mSelected.size()<5){
            picView.addView(createAddView());
        }
    }

    @Override
    protected void onRightTextClick(View v) {
        super.onRightTextClick(v);
        if (check()){
            // drop uploaded urls left over from an earlier attempt
            picUrl = null;
            // Each callback keeps the number of the tap that started it and compares it with
            // attempt before touching picUrl.
            final int tap = ++attempt;
            // With no pictures, submit runs at once and picUrl stays null.
            if (mSelected.isEmpty()){
                submit();
            }else {
                mLoading.show();
                for (final String path : mSelected) {
                    UploadManager.getInstance().uploadFile(path, new UploadManager.OnSingleUploadListener() {
                        @Override
                        public void onProgress(int currentSize, int totalSize) {

                        }

                        @Override
                        public void onSuccess(final String result) {
                            // Upload results arrive through UploadManager; posting to the main
                            // looper keeps picUrl, attempt and the views changed on one thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (tap != attempt) return;
                                    if (picUrl == null){
                                        picUrl = new ArrayList<>();
                                    }
                                    picUrl.add(result);
                                    // Submits when the count of results matches the selection,
                                    // e.g. three pictures submit after the third success.
                                    if (picUrl.size() == mSelected.size()){
                                        mLoading.dismiss();
                                        submit();
                                    }
                                }
                            });

                        }

                        @Override
                        public void onFailure(String error) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (tap != attempt) return;
                                    // Other uploads keep running after one fails, and their
                                    // results still go into picUrl until the next tap.
                                    mLoading.dismiss();
                                    Kit.toast("图片上传失败！");
                                }
                            });

                        }
                    });
                }
            }
        }
    }

    /**
     * Sends the review, with the text trimmed and the gathered picture urls, to addPraise.
     */
    private void submit(){
        mLoading.show();
        int ifOne = 0;
        // Maps any non-zero getIfappraise value to 1, e.g. 2 becomes 1, and 0 stays 0.
        if (goods.getIfappraise() == 0){
            ifOne = 0;
        }else {
            ifOne = 1;
        }
        MartRequest.addPraise(
                goods.getOrderNO(),
                UserData.getUserData().getLoginUserCode(),
                UserData.getUserData().getNickName(),
                1,
                ifOne,
                editComment.getText().toString().trim(),
                picUrl,
                goods.getGoodsCode(),
                new Http.OnHttpListener() {
                    @Override
                    public void onSuccess(String response) {
                        mLoading.dismiss();
                        try {
                            JSONObject jsonObject = JSON.parseObject(response);
                            // On REQUEST_OK it opens CommentResult with the same goods and closes
                            // this screen; any other code shows the server's "describe" text.
                            if (jsonObject.getIntValue("code") == MartRequest.REQUEST_OK){
                                Intent intent = new Intent(mContext,CommentResult.class);
                                intent.putExtra("goods",goods);
                                startActivity(intent);
                                finish();
                            }else {
                                Kit.toast(jsonObject.getString("describe"));
                            }
                        }catch (Exception e){
                            // A response that cannot be parsed is only logged; the loading dialog
                            // was already dismissed above.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String describe) {
                        mLoading.dismiss();
                        Kit.toast("提交失败！");
                    }
                });
    }

    /**
     * Blocks publishing only when the text is empty and no picture is chosen, so either one alone
     * is enough.
     */
    private boolean check(){
        boolean isCheck = true;
        if (Kit.isEmpty(editComment.getText().toString()) && mSelected.isEmpty()){
            isCheck = false;
            Kit.toast("请输入评论！");
        }
        return isCheck;
    }
}
