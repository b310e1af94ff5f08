/*
 * Collects a feedback report made of a type chosen from a server-supplied list, free text and up
 * to five images, then uploads the images and submits everything in one request. initData loads
 * the types, and showTypeList builds the drop-down popup whose item clicks set selectedTypeId and
 * the label in typeText. Picked images arrive in onActivityResult and are appended to
 * selectedPaths. refreshPicViews rebuilds the thumbnail grid from that list every time it changes.
 * A tap on the title bar's submit text runs validateInput, uploads each selected image, and calls
 * submitFeedBack once the number of returned URLs equals the number of selected paths.
 */
package com.ralrerio.shop.ui.mine;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.android.library.kit.ImageLoader;
import com.android.library.base.BaseActivity;
import com.ralrerio.shop.R;
import com.ralrerio.shop.kit.UploadManager;
import com.ralrerio.shop.kit.GifSizeFilter;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 意见反馈
 */
@ContentView(R.layout.activity_feed_back)
public class FeedBack extends BaseActivity {
    @ViewInject(R.id.textNum)
    private TextView wordCountText;
    @ViewInject(R.id.textType)
    private TextView typeText;
    @ViewInject(R.id.indicator)
    private ImageView indicatorView;
    @ViewInject(R.id.editFeedback)
    private EditText feedbackEdit;
    @ViewInject(R.id.typeViewLayout)
    private RelativeLayout typeLayout;
    @ViewInject(R.id.picView)
    GridLayout picGrid;
    @ViewInject(R.id.notAddView)
    private LinearLayout notAddLayout;
    private PopupWindow typePopup;
    /**
     * -1 means no type has been chosen yet, and validateInput rejects it; an item click in the
     * type popup sets the parsed id.
     */
    private int selectedTypeId=-1;
    /**
     * Usable width in pixels, set in initData and used to size the grid and the square tiles, each
     * picSize/4 wide.
     */
    private int picSize=0;
    /**
     * Local file paths in pick order. It is the single source for the grid, the picker's remaining
     * limit and the number of uploads a submit must wait for.
     */
    private List<String> selectedPaths;
    /**
     * Image URLs returned by the uploads of the current submit. It is reset to null on each submit
     * and stays null when no image was picked; it is passed as is to addFeedBack.
     */
    private List<String> uploadedUrls;
    /**
     * Counts the submit taps, so that late uploads of an earlier tap are not taken for this one's.
     */
    private int uploadRound;
    @Override
    protected void initView() {
        // Binds the @ViewInject fields and @Event methods, so it has to run before any of those
        // fields is touched.
        x.view().inject(this);
        getTitlebar().setTitleText(getResources().getString(R.string.feed_back))
                .setRightText(getResources().getString(R.string.submit))
                .setRightTextColor(getResources().getColor(R.color.color_ff1818));
    }

    /**
     * 查询反馈类型
     */
    @Override
    protected void initData() {
        selectedPaths=new ArrayList<>();
        // Example: a 1080px screen at 3x density loses 60px for 20dp, giving picSize 1020 and
        // tiles of 255px.
        picSize=Kit.getScreenWidth(mContext)-Kit.dip2px(mContext,20);
        mLoading.show();
        // Without the type list the popup cannot be built, so both a non-OK code and a network
        // failure close the screen instead of leaving an unusable form.
        MartRequest.selectFeedBackType(new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                mLoading.dismiss();
                try {
                    JSONObject jsonObject=JSON.parseObject(response);
                    if (jsonObject.getIntValue("code")==MartRequest.REQUEST_OK){
                        JSONArray jsonArray=jsonObject.getJSONArray("messageBody");
                        showTypeList(jsonArray);
                    } else {
                        Kit.toast(jsonObject.getString("describe"));
                        finish();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                mLoading.dismiss();
                Kit.toast("查询反馈类型失败！");
                finish();
            }
        });
    }

    /**
     * 显示反馈类型列表
     * @param jsonArray 请求获取到的类型列表
     */
    private void showTypeList(JSONArray jsonArray){
        // One row is inflated per type object, using its "id" and "name" fields, and each row is
        // added to typeView, which becomes the popup's content.
        View typeListView=Kit.inflate(mContext,R.layout.view_feedback_type);
        final LinearLayout typeView= typeListView.findViewById(R.id.typeView);
        for (int i=0;i<jsonArray.size();i++){
            JSONObject jsonObject=jsonArray.getJSONObject(i);
            View item= Kit.inflate(mContext,R.layout.item_feed_back_type);
            final CheckBox currentBox= item.findViewById(R.id.checkbox);
            final TextView name= item.findViewById(R.id.name);
            final String id=jsonObject.getString("id");
            name.setText(jsonObject.getString("name"));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecks every row before checking the tapped one, so at most one type is
                    // ever shown as selected.
                    for (int i=0;i<typeView.getChildCount();i++){
                        CheckBox c= (CheckBox) ((FrameLayout)typeView.getChildAt(i)).findViewById(R.id.checkbox);
                        c.setChecked(false);
                    }
                    selectedTypeId=Integer.parseInt(id);
                    currentBox.setChecked(true);
                    typeText.setText(name.getText().toString());
                    typePopup.dismiss();
                }
            });
            typeView.addView(item);
        }
        // The popup is built once per load and reused by each tap on typeViewLayout.
        typePopup = new PopupWindow(typeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with focusable lets a touch outside the popup or the back
        // key dismiss it.
        typePopup.setBackgroundDrawable(new BitmapDrawable());
        typePopup.setFocusable(true);
        // Runs on every dismissal, whether from an item click or an outside touch, and undoes the
        // up arrow and the dimming set in typeViewLayoutClick.
        typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                indicatorView.setImageResource(R.mipmap.indicator_down);
                setBackgroundAlpha(1);
            }
        });
    }

    /**
     * 意见反馈内容输入监听
     */
    @Override
    protected void initListener() {
        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter is built from the whole current text rather than the change
                // arguments; typing "hello" shows "5/500,…".
                String content=feedbackEdit.getText().toString();
                if (content!=null){
                    wordCountText.setText(content.length()+"/500,建议输入5~500字");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 显示类型选择弹窗
     * @param v View
     */
    @Event(R.id.typeViewLayout)
    private void typeViewLayoutClick(View v){
        // Flips the arrow up, drops the popup below the type row and dims the window to half alpha
        // until the dismiss listener restores it.
        indicatorView.setImageResource(R.mipmap.indicator_up);
        typePopup.showAsDropDown(typeLayout);
        setBackgroundAlpha(0.5f);
    }

    @Event(R.id.pickImageBg)
    private void pickImageClick(View v){
        openImagePicker();
    }

    /**
     * 打开图片选择器
     */
    private void openImagePicker(){
        // Request code 1 is what onActivityResult matches on. The camera capture stores its file
        // through the FileProvider authority built from the package name.
        Matisse.from(this)
                .choose(MimeType.ofAll())
                .theme(R.style.Matisse_Dracula)
                .countable(true)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, getPackageName() + ".FileProvider"))
                .maxSelectable(5-selectedPaths.size())
                .addFilter(new GifSizeFilter(320, 320, 5 * 1024 * 1024))
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .forResult(1);
    }

    /**
     * 创建新增图片控件
     * @return 图片控件
     */
    private View createAddPicView(){
        // The trailing "add" tile has the same quarter-width size as a picture tile but no close
        // button, and tapping it opens the picker again.
        View view=Kit.inflate(mContext,R.layout.view_feed_back_pic);
        FrameLayout picBox= view.findViewById(R.id.picBox);
        ImageView imageView= view.findViewById(R.id.goodsPic);
        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width=picSize/4;
        lp.height=picSize/4;
        picBox.setLayoutParams(lp);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();
            }
        });
        return view;
    }

    /**
     * 创建已选图片控件
     * @param path 图片路径
     * @return 图片控件
     */
    private View createPicView(final String path){
        View view=Kit.inflate(mContext,R.layout.view_feed_back_pic);
        FrameLayout picBox= view.findViewById(R.id.picBox);
        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width=picSize/4;
        lp.height=picSize/4;
        picBox.setLayoutParams(lp);
        ImageView imageView= view.findViewById(R.id.goodsPic);
        ImageLoader.displayImage("file:///"+path,imageView,R.mipmap.holder_goods_vertical);
        ImageView closePic= view.findViewById(R.id.closePic);
        closePic.setVisibility(View.VISIBLE);
        closePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only the first entry equal to this path, so a path picked twice loses
                // one copy per tap, and then the grid is rebuilt from the list.
                Iterator iterator = selectedPaths.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().equals(path)) {
                        iterator.remove();
                        break;
                    }
                }
                refreshPicViews();
            }
        });
        return view;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK&&requestCode==1){
            // The first result swaps the empty placeholder for the grid and widens the grid to
            // picSize, the width the tiles were sized from.
            notAddLayout.setVisibility(View.GONE);
            picGrid.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.width=picSize;
            picGrid.setLayoutParams(lp);
            if (selectedPaths==null){
                selectedPaths=new ArrayList<String>();
            }
            // New paths are appended, so images from earlier picks are kept.
            selectedPaths.addAll(Matisse.obtainPathResult(data));
            refreshPicViews();
        }
    }

    /**
     * 刷新图片控件
     */
    private void refreshPicViews(){
        // The grid is rebuilt from scratch so that it always mirrors selectedPaths. The add tile
        // is appended only while fewer than five paths are held.
        picGrid.removeAllViews();
        for (String path:selectedPaths){
            View imageView=createPicView(path);
            picGrid.addView(imageView);
        }
        if (selectedPaths.size()<5){
            picGrid.addView(createAddPicView());
        }
    }

    public void setBackgroundAlpha(float alpha)
    {
        // Values outside 0..1 are ignored. Full alpha also clears the dim-behind flag, and any
        // lower value sets it.
        if (alpha < 0 || alpha > 1) {
            return;
        }
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        if (alpha == 1) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(lp);
    }

    @Override
    protected void onRightTextClick(View v) {
        if (validateInput()){
            //每次提交重新收集上传结果
            uploadedUrls=null;
            // Example: the first tap gets round 1 and a second tap gets round 2; a success from
            // round 1 arriving later sees 1 != 2 and is discarded.
            final int round=++uploadRound;
            if (Kit.isEmpty(selectedPaths)){
                //没有上传图片,直接提交数据
                submitFeedBack();
            } else {
                mLoading.show();
                for (String path:selectedPaths){
                    UploadManager.getInstance().uploadFile(path, new UploadManager.OnSingleUploadListener() {
                        @Override
                        public void onProgress(int currentSize, int totalSize) {

                        }
                        @Override
                        public void onSuccess(final String result) {
                            // Posting to the main looper keeps every read and write of
                            // uploadedUrls and uploadRound on the UI thread, whichever thread the
                            // listener is called on.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (round!=uploadRound){
                                        return;
                                    }
                                    if (uploadedUrls==null){
                                        uploadedUrls=new ArrayList<String>();
                                    }
                                    uploadedUrls.add(result);
                                    // With 3 paths, the third success of the round brings the size
                                    // to 3 and triggers the single submit.
                                    if (uploadedUrls.size()==selectedPaths.size()){
                                        //图片全部上传完成，提交数据
                                        mLoading.dismiss();
                                        submitFeedBack();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(String error) {
                            // After a failure the round's successes can no longer reach the path
                            // count, so nothing is submitted until the user taps submit again.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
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
     * 提交意见反馈
     */
    private void submitFeedBack(){
        mLoading.show();
        // The text is trimmed before sending and stays empty when the feedback consists of images
        // only.
        String content="";
        if (!Kit.isEmpty(feedbackEdit.getText().toString())){
            content=feedbackEdit.getText().toString().trim();
        }
        MartRequest.addFeedBack(selectedTypeId, content,uploadedUrls, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                mLoading.dismiss();
                try {
                    JSONObject jsonObject=JSON.parseObject(response);
                    int code=jsonObject.getIntValue("code");
                    Kit.toast(jsonObject.getString("describe"));
                    // The server's describe message is shown in both cases, but the screen closes
                    // only on REQUEST_OK so the user can retry otherwise.
                    if (code==MartRequest.REQUEST_OK){
                        finish();
                    }
                } catch (Exception e)
                {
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
     * 效验输入数据
     * @return 是否效验通过
     */
    private boolean validateInput(){
        // A type must be shown and its id set. Empty text passes only when images are picked, and
        // non-empty text needs at least 5 characters after trimming, so " abc " is rejected with
        // 3.
        boolean res=false;
        if (!Kit.isEmpty(typeText.getText().toString())&&selectedTypeId!=-1){
                if (Kit.isEmpty(feedbackEdit.getText().toString())){
                    if (Kit.isEmpty(selectedPaths)){
                        //没上传图片,也没有输入文字
                        Kit.toast("请输入内容！");
                    }else {
                        res=true;
                    }
                } else {
                    if (feedbackEdit.getText().toString().trim().length()<5){
                        Kit.toast("最少5个字！");
                    } else {
                        res=true;
                    }
                }
        } else {
            Kit.toast("请选择反馈类型！");
        }
        return res;
    }
}
