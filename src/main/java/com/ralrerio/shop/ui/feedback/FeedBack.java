/*
 * Runs a feedback screen where the user picks a feedback type from a list loaded from the server,
 * types text, attaches up to five media files, and submits. initData requests the types and builds
 * the drop-down popup that typeViewLayoutClick later shows. Each picker result is appended to
 * mSelected, and viewLayout rebuilds the thumbnail grid from that list. Tapping the title bar's
 * right text runs check, uploads every selected file, and calls submit once all the URLs are back.
 * The shared state is type, mSelected and picUrl.
 */
package com.ralrerio.shop.ui.feedback;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
import com.android.library.base.BaseActivity;
import com.android.library.kit.ImageLoader;
import com.android.library.kit.Kit;
import com.ralrerio.shop.R;
import com.ralrerio.shop.kit.GifSizeFilter;
import com.ralrerio.shop.kit.UploadManager;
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

@ContentView(R.layout.activity_feed_back)
public class FeedBack extends BaseActivity {

    @ViewInject(R.id.textType)
    private TextView textType;
    @ViewInject(R.id.indicator)
    private ImageView indicator;
    @ViewInject(R.id.typeView)
    private LinearLayout typeView;
    @ViewInject(R.id.typeViewLayout)
    private RelativeLayout typeViewLayout;
    @ViewInject(R.id.editFeedback)
    private EditText editFeedback;
    @ViewInject(R.id.textNum)
    private TextView textNum;
    @ViewInject(R.id.picView)
    GridLayout picView;
    @ViewInject(R.id.notAddView)
    private LinearLayout notAddView;

    /**
     * mSelected holds local paths of picked media in selection order. picUrl collects uploaded
     * URLs for the current submit round and is null when nothing is attached.
     */
    private List<String> mSelected, picUrl;
    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    /**
     * width is the screen width minus 20dp, and each grid tile is a quarter of it. type stays -1
     * until a popup row is chosen, and check refuses to submit while it is -1.
     */
    private int width = 0, type = -1;
    /**
     * Built in initPop only after the type request succeeds, so the type row's click handler
     * depends on that request having returned the list.
     */
    private PopupWindow typePopu;

    @Override
    protected void initView() {
        // Binds the @ViewInject fields and @Event methods of this class; the view fields stay null
        // until this runs.
        x.view().inject(this);
        getTitlebar().setTitleText(getResources().getString(R.string.feed_back)).setRightText(getResources().getString(R.string.submit)).setRightTextColor(getResources().getColor(R.color.color_ff1818));
    }

    @Override
    protected void initData() {
        mSelected=new ArrayList<>();
        // For example, a 1080px-wide screen at density 3 gives 1080 - 60 = 1020, so each tile is
        // 255px.
        width= Kit.getScreenWidth(mContext)-Kit.dip2px(mContext,20.0f);
        mLoading.show();
        // A success with REQUEST_OK builds the popup; any other code shows the server's message
        // and closes the screen. A parse exception is only printed, which leaves the screen open
        // without a popup.
        MartRequest.selectFeedBackType(new Http.OnHttpListener() {
            @Override
            public void onSuccess(String json) {
                mLoading.dismiss();
                try {
                    JSONObject result = JSON.parseObject(json);
                    int code = result.getIntValue("code");
                    if (code == MartRequest.REQUEST_OK) {
                        JSONArray array = result.getJSONArray("messageBody");
                        initPop(array);
                    } else {
                        Kit.toast(result.getString("describe"));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errCode, String error) {
                mLoading.dismiss();
                Kit.toast("查询反馈类型失败！");
                finish();
            }
        });
    }

    /**
     * Inflates a fresh container, a local that shadows the typeView field, and adds one row per
     * JSON entry using its id and name. A row tap clears every checkbox, checks its own, stores
     * the id in type, copies the name into textType and dismisses the popup.
     */
    private void initPop(JSONArray array) {
        LinearLayout typeView = (LinearLayout) Kit.inflate(mContext, R.layout.view_feedback_type).findViewById(R.id.typeView);
        for (int i = 0; i < array.size(); i++) {
            JSONObject obj = array.getJSONObject(i);
            View view = Kit.inflate(mContext, R.layout.item_feed_back_type);
            CheckBox currentBox = view.findViewById(R.id.checkbox);
            TextView name = view.findViewById(R.id.name);
            String id = obj.getString("id");
            name.setText(obj.getString("name"));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < typeView.getChildCount(); i++) {
                        // Each row's root must be a FrameLayout for this cast to hold.
                        CheckBox checkBox = (CheckBox) ((FrameLayout) typeView.getChildAt(i)).findViewById(R.id.checkbox);
                        checkBox.setChecked(false);
                    }
                    // parseInt throws NumberFormatException if the server id is not a decimal
                    // integer.
                    type = Integer.parseInt(id);
                    currentBox.setChecked(true);
                    textType.setText(name.getText().toString());
                    typePopu.dismiss();
                }
            });
            typeView.addView(view);
        }
        typePopu = new PopupWindow(typeView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Focus plus a background let the popup take key and outside-touch events.
        typePopu.setBackgroundDrawable(new BitmapDrawable());
        typePopu.setFocusable(true);
        // Undoes typeViewLayoutClick by restoring the down arrow and the full window alpha,
        // whichever way the popup is closed.
        typePopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                FeedBack.this.indicator.setImageResource(R.mipmap.indicator_down);
                FeedBack.this.setBackgroundAlpha(1.0f);
            }
        });
    }

    @Override
    protected void initListener() {
        editFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the current length against 500, e.g. "12/500,…" for 12 characters. The 500
                // figure is only displayed here; nothing in this listener caps the input.
                String content = FeedBack.this.editFeedback.getText().toString();
                if (content != null) {
                    FeedBack.this.textNum.setText(content.length() + "/" + 500 + ",建议输入5~500字");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Event(R.id.typeViewLayout)
    private void typeViewLayoutClick(View v) {
        // The arrow flips up and the window dims while the popup is open; the dismiss listener
        // reverses both.
        indicator.setImageResource(R.mipmap.indicator_up);
        typePopu.showAsDropDown(typeViewLayout);
        setBackgroundAlpha(0.5f);
    }

    @Event(R.id.picLayout)
    private void pickImageClick(View v) {
        pickImage();
    }

    private void pickImage() {
        // maxSelectable keeps the total at five. With 3 already picked, at most 2 more can be
        // chosen. Results come back through onActivityResult under REQUEST_CODE_PICK_IMAGE.
        Matisse.from(this)
                .choose(MimeType.ofAll())
                .theme(R.style.Matisse_Dracula)
                .countable(true)
                .capture(true)
                .captureStrategy(
                        new CaptureStrategy(true, getPackageName() + ".FileProvider"))
                .maxSelectable(5-mSelected.size())
                .addFilter(new GifSizeFilter(320, 320, 5 * 1024 * 1024))
                .gridExpectedSize(
                        getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .forResult(REQUEST_CODE_PICK_IMAGE);
    }

    private View createAddView(){
        View view=Kit.inflate(mContext,R.layout.view_feed_back_pic);
        final FrameLayout picBox= view.findViewById(R.id.picBox);
        ImageView imageView= view.findViewById(R.id.goodsPic);
        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        // A quarter of width per side fits four square tiles per grid row.
        lp.width=width/4;
        lp.height=width/4;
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
     * Builds a removable thumbnail for a local file path, loaded as a file URI with a placeholder.
     * Its close button drops that path from mSelected and rebuilds the grid.
     */
    private View createImageView(final String path){
        View view=Kit.inflate(mContext,R.layout.view_feed_back_pic);
        final FrameLayout picBox= view.findViewById(R.id.picBox);
        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        lp.width=width/4;
        lp.height=width/4;
        picBox.setLayoutParams(lp);
        ImageView imageView= view.findViewById(R.id.goodsPic);
        ImageLoader.displayImage("file:///"+path,imageView,R.mipmap.holder_goods_vertical);
        ImageView closePic= view.findViewById(R.id.closePic);
        closePic.setVisibility(View.VISIBLE);
        closePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only the first matching path, so one of two duplicate selections stays.
                // Removing through the iterator and then breaking avoids a concurrent-modification
                // error.
                for(Iterator<String> iterator = mSelected.iterator();iterator.hasNext();){
                    String str=iterator.next();
                    if(str.equals(path)){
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
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICK_IMAGE){
                // The first result swaps the empty placeholder for the grid and sizes the grid to
                // width.
                notAddView.setVisibility(View.GONE);
                picView.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                lp.width=width;
                picView.setLayoutParams(lp);
                if(mSelected==null){
                    mSelected=new ArrayList<>();
                }
                // Results are appended, so repeated picks accumulate up to the five-item limit set
                // in pickImage.
                mSelected.addAll(Matisse.obtainPathResult(data));
                viewLayout();
            }
        }
    }

    /**
     * Rebuilds every tile from mSelected and then adds the "add" tile only while fewer than five
     * items are selected. For example, 5 paths give 5 thumbnails and no add tile.
     */
    private  void viewLayout(){
        picView.removeAllViews();
        for(String path:mSelected){
            View imageView=createImageView(path);
            picView.addView(imageView);
        }
        if(mSelected.size()<5){
            picView.addView(createAddView());
        }
    }

    /**
     * Values outside 0..1 are ignored. An alpha of 1 clears FLAG_DIM_BEHIND, and anything lower
     * sets it.
     */
    public void setBackgroundAlpha(float alpha){
        if(alpha < 0 || alpha > 1){
            return;
        }
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = alpha;
        if(alpha == 1){
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }else{
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(layoutParams);
    }

    @Override
    protected void onRightTextClick(View v) {
        // With nothing attached, submit runs at once with picUrl null. Otherwise every path is
        // uploaded and submit waits for all the URLs.
        if(check()){
           if(Kit.isEmpty(mSelected)){
               picUrl=null;
               submit();
           }else{
               mLoading.show();
               // picUrl is rebuilt on each tap. A failed round leaves a partial list that the next
               // tap replaces; late answers of an earlier round are dropped.
               picUrl=new ArrayList<>();
               // round captures this round's list so callbacks can tell whether a newer tap has
               // replaced picUrl.
               final List<String> round=picUrl;
               for(String path:mSelected){
                   UploadManager.getInstance().uploadFile(path,new UploadManager.OnSingleUploadListener(){
                       @Override
                       public void onSuccess(final String url) {
                           // Results are posted to the main looper, so picUrl is only read and
                           // changed on the UI thread.
                           new Handler(Looper.getMainLooper()).post(new Runnable() {
                               @Override
                               public void run() {
                                   if(round!=picUrl){
                                       return;
                                   }
                                   if(picUrl==null){
                                       picUrl=new ArrayList<>();
                                   }
                                   picUrl.add(url);
                                   // submit once every selected image has been uploaded
                                   if(picUrl.size()==mSelected.size()){
                                       mLoading.dismiss();
                                       submit();
                                   }
                               }
                           });
                       }

                       @Override
                       public void onProgress(int currentSize, int allSize) {

                       }

                       @Override
                       public void onFailure(String error) {
                           new Handler(Looper.getMainLooper()).post(new Runnable() {
                               @Override
                               public void run() {
                                   // A failure only hides the loading dialog and shows a message;
                                   // the other uploads of the round still run, and the count of
                                   // three cannot be reached.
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

    private void submit(){
        mLoading.show();
        // con stays null when the field is empty; otherwise it is the trimmed text.
        String con=null;
        if(!Kit.isEmpty(editFeedback.getText().toString())){
            con=editFeedback.getText().toString().trim();
        }
        // picUrl is null when no picture is selected.
        MartRequest.addFeedBack(type, con, picUrl, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String json) {
                mLoading.dismiss();
                try {
                    JSONObject result = JSON.parseObject(json);
                    int code = result.getIntValue("code");
                    // The server's message is shown whatever the code, and only REQUEST_OK closes
                    // the screen.
                    Kit.toast(result.getString("describe"));
                    if (code == MartRequest.REQUEST_OK) {
                        FeedBack.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errCode, String error) {
                mLoading.dismiss();
                Kit.toast("提交失败！");
            }
        });
    }

    /**
     * Passes only when a type is chosen and the screen has either media or text. Text that is
     * present must be at least 5 characters after trimming.
     */
    private boolean check(){
        boolean flag=false;
        if(Kit.isEmpty(textType.getText().toString())||type==-1){
            Kit.toast("请选择反馈类型！");
            return flag;
        }
        // The empty test uses the untrimmed text, so "    " counts as non-empty, then fails the
        // trimmed length test with 0 < 5.
        if(Kit.isEmpty(editFeedback.getText().toString())){
            if(Kit.isEmpty(mSelected)){
                Kit.toast("请输入内容！");
                return flag;
            }
        }else if(editFeedback.getText().toString().trim().length()<5){
            Kit.toast("最少5个字！");
            return flag;
        }
        flag=true;
        return flag;
    }
}
