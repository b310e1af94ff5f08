/*
 * Edits the user's avatar, nickname, sex, age and region, and saves them to the server. Edits are
 * written straight into mUserData, fetched from UserData.getUserData(). changed() compares that
 * object with a fresh UserData.getUserData() result to decide whether saving, the title-bar back
 * button and the back key need to act. Avatars are picked with Matisse, compressed with Luban and
 * uploaded before the returned address is stored, and regions come back from RegionSelect. Saving
 * sends every field; on success it stores the user data and any new token, then posts
 * "user_profile_changed" on EventBus.
 */
package com.ralrerio.shop.ui.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.base.BaseActivity;
import com.android.library.kit.ImageLoader;
import com.android.library.kit.Kit;
import com.android.library.widget.CircleImageView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Token;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.kit.GifSizeFilter;
import com.ralrerio.shop.kit.MartKit;
import com.ralrerio.shop.kit.UploadManager;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;
import com.ralrerio.shop.ui.area.RegionSelect;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

@ContentView(R.layout.activity_user_profile)
public class Profile extends BaseActivity {

    /**
     * Request code for the Matisse picker, told apart from REQUEST_CODE_PICK_REGION in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 0x1;

    @ViewInject(R.id.headImg)
    private CircleImageView headImg;
    @ViewInject(R.id.editName)
    private EditText editName;
    @ViewInject(R.id.textSex)
    private TextView textSex;
    @ViewInject(R.id.textAge)
    private TextView textAge;
    @ViewInject(R.id.textArea)
    private TextView textArea;

    /**
     * Working copy that every edit writes into; submit sends it, and changed() compares it against
     * UserData.getUserData().
     */
    private UserData mUserData;

    /**
     * Built once in initData and only shown on click; their item handlers write straight into
     * mUserData and the matching text view.
     */
    private Dialog sexDialog;
    private Dialog ageDialog;

    private static final int REQUEST_CODE_PICK_REGION = 0x2;

    @Override
    protected void initView() {
        x.view().inject(this);
        getTitlebar().setTitleText(getString(R.string.user_profile)).setRightText(getString(R.string.save));
        // The dialogs, the text watcher and the picker results all write into this object.
        mUserData = UserData.getUserData();
    }

    @Override
    protected void initData() {
        initSexDialog();
        initAgeDialog();
        // Fills the views from a fresh UserData.getUserData() result rather than from mUserData.
        refreshData();
    }

    @Override
    protected void initListener() {
        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke copies the whole text into mUserData, so an emptied field stores
                // "" rather than null and counts as a change against a non-empty stored name.
                final String input = editName.getText().toString();
                mUserData.setNickName(input);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initSexDialog(){
        sexDialog = new Dialog(mContext,R.style.BaseDialogTheme);
        sexDialog.setContentView(R.layout.view_dialog_sex);
        sexDialog.setCancelable(true);
        RelativeLayout reBoy = sexDialog.findViewById(R.id.reBoy);
        RelativeLayout reGril = sexDialog.findViewById(R.id.reGril);

        reBoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexDialog.dismiss();
                // Sex is stored as 0 for 男 and 1 for 女; refreshData reads it back the same way and
                // shows 女 for any non-zero value.
                textSex.setText("男");
                mUserData.setSex(0);
            }
        });
        reGril.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexDialog.dismiss();
                textSex.setText("女");
                mUserData.setSex(1);
            }
        });
    }
    private void initAgeDialog(){
        ageDialog = new Dialog(mContext,R.style.BaseDialogTheme);
        ageDialog.setContentView(R.layout.view_dialog_age);
        ageDialog.setCancelable(true);
        ListView listAge = ageDialog.findViewById(R.id.list);
        QuickAdapter<String> adapter = new QuickAdapter<String>(mContext,R.layout.item_adapter_age) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.textAge,item);
            }
        };
        listAge.setAdapter(adapter);
        final List<String> ages  = new ArrayList<>();
        // Ages 10 to 99 inclusive, 90 entries; list position p maps to age p + 10, e.g. position 5
        // is "15".
        for(int i =10;i<100;i++){
            ages.add(String.valueOf(i));
        }
        adapter.replaceAll(ages);
        listAge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                textAge.setText(ages.get(position));
                // Parsed from the same list string that is shown, so the stored age always matches
                // the displayed text.
                mUserData.setAge(Integer.valueOf(ages.get(position)));
                ageDialog.dismiss();
            }
        });
    }

    private void refreshData(){
        UserData userData = UserData.getUserData();
        ImageLoader.displayImage(userData.getHeadImg(),headImg,R.mipmap.holder_portrait);
        editName.setText(userData.getNickName());
        // A null sex shows only the "未设置" hint; no text is written.
        if(userData.getSex()==null){
            textSex.setHint("未设置");
        }else{
            if(userData.getSex()==0)
                textSex.setText("男");
            else
                textSex.setText("女");
        }
        // An age of 0 is treated like a missing age and shows the hint.
        if(userData.getAge()==null||userData.getAge()==0){
            textAge.setHint("未设置");
        }else{
            textAge.setText(userData.getAge().toString().trim());
        }
        // The region text is set only when all three parts are non-empty; otherwise the hint is
        // used.
        if(Kit.isEmpty(userData.getProvince())||Kit.isEmpty(userData.getCity())||Kit.isEmpty(userData.getArea())){
            textArea.setHint("未设置");
        }else{
            textArea.setText(userData.getProvince()+" "+userData.getCity()+" "+userData.getArea());
        }

    }

    @Event(R.id.headView)
    private void headViewClick(View view){
        // At most one image, from the gallery or the camera; captured photos are shared through
        // the app's FileProvider authority, and the result returns to onActivityResult with
        // REQUEST_CODE_PICK_IMAGE.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .theme(R.style.Matisse_Dracula)
                .countable(true)
                .capture(true)
                .captureStrategy(
                        new CaptureStrategy(true,getPackageName()+".FileProvider"))
                .maxSelectable(1)
                .addFilter(new GifSizeFilter(320,320,5*Filter.K*Filter.K))
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .forResult(REQUEST_CODE_PICK_IMAGE);
    }
    @Event(R.id.sexView)
    private void sexViewClick(View view){
        sexDialog.show();
    }
    @Event(R.id.ageView)
    private void ageViewClick(View view){
        ageDialog.show();
    }
    @Event(R.id.areaView)
    private void areaViewClick(View view){
        Intent intent = new Intent(mContext, RegionSelect.class);
        startActivityForResult(intent, REQUEST_CODE_PICK_REGION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled picker, is ignored and leaves mUserData
        // untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                // maxSelectable(1) makes the first path the only one.
                final String path = Matisse.obtainPathResult(data).get(0);
                // The local file is shown at once, but mUserData gets the new avatar only after
                // the upload succeeds, so after a failed upload the old address is what gets
                // saved.
                ImageLoader.displayImage("file:///"+path,headImg,R.mipmap.holder_portrait);

                Luban.with(this)
                        .load(path)                     //传人要压缩的图片
                        .ignoreBy(100)
                        .setTargetDir(MartKit.getAppPath()) //设置压缩后文件存储位置
                        .setCompressListener(new OnCompressListener() { //设置回调
                            @Override
                            public void onStart() {
                                // 压缩开始前调用，启动 loading UI
                                mLoading.show();
                            }

                            @Override
                            public void onSuccess(File file) {
                                // 压缩成功后调用，上传压缩后的图片文件
                                UploadManager.getInstance().uploadFile(file.getAbsolutePath(), new UploadManager.OnSingleUploadListener() {
                                    @Override
                                    public void onProgress(int currentSize, int totalSize) {

                                    }

                                    @Override
                                    public void onSuccess(final String result) {
                                        // Posting to the main looper makes the dialog and the
                                        // toast run on the UI thread, whatever thread the upload
                                        // reports on.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mLoading.dismiss();
                                                mUserData.setHeadImg(result);
                                                // Listeners are told as soon as the avatar is
                                                // uploaded, separately from the later save.
                                                EventBus.getDefault().post("user_profile_changed");
                                            }
                                        });

                                    }

                                    @Override
                                    public void onFailure(String error) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mLoading.dismiss();
                                                Kit.toast("头像上传失败！");
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable e) {
                                // 当压缩过去出现问题时调用
                                mLoading.dismiss();
                                Kit.toast("头像上传失败！");
                            }
                        }).launch();    //启动压缩

            }else if(requestCode==REQUEST_CODE_PICK_REGION){
                // The three names come back as extras from RegionSelect and are joined with single
                // spaces, the same format refreshData uses.
                String provinceName = data.getStringExtra("provinceName");
                String cityName = data.getStringExtra("cityName");
                String districtName = data.getStringExtra("districtName");
                mUserData.setProvince(provinceName);
                mUserData.setCity(cityName);
                mUserData.setArea(districtName);
                String region = provinceName+" "+cityName+" "+districtName;
                textArea.setText(region);
            }
        }
    }

    @Override
    protected boolean onLeftTextClick(View v) {
        // Returns true after showing the discard dialog; with no changes it returns false.
        if(changed()){
            showDialog();
            return true;
        }
        return false;
    }

    @Override
    protected void onRightTextClick(View v) {
        // Nothing is sent unless changed() finds a difference.
        if(!changed()){
            Kit.toast("您未做任何修改！");
            return;
        }
        submit(mUserData);
    }

    private void submit(final UserData userData){
        mLoading.show();
        // Sex and age are turned into text by string concatenation before sending.
        MartRequest.modifyInformation(userData.getArea(), userData.getHeadImg(), userData.getProvince(), userData.getCity(),
                userData.getNickName(), userData.getSex() + "", userData.getAge() + "", new Http.OnHttpListener() {
                    @Override
                    public void onSuccess(String response) {
                        mLoading.dismiss();
                        try {
                            JSONObject jsonObject = JSON.parseObject(response);
                            if(jsonObject.getIntValue("code")==MartRequest.REQUEST_OK){
                                // The token is replaced only when the response carries a non-empty
                                // one.
                                if(jsonObject.containsKey("token")&&!Kit.isEmpty(jsonObject.getString("token"))){
                                    Token.setToken(jsonObject.getString("token"));
                                }
                                // userData.save() runs only after the server returns REQUEST_OK,
                                // so a rejected update leaves the stored data as it was.
                                userData.save();
                                EventBus.getDefault().post("user_profile_changed");
                                Kit.toast("资料更新成功");
                                finish();
                            }else{
                                Kit.toast(jsonObject.getString("describe"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String describe) {
                        mLoading.dismiss();
                        Kit.toast("资料更新失败！");
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only when there are unsaved changes; otherwise the default handling
        // continues.
        if((keyCode == KeyEvent.KEYCODE_BACK)&&changed()){
            showDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    private void showDialog(){
        // The first callback discards the edits by finishing the screen; the second only closes
        // the dialog so editing can go on.
        Kit.showDialog(this, "警告", "是否放弃更改并退出？", new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                finish();
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
    }

    private boolean changed(){
        // A field counts as changed when its edited value is non-null and differs from the stored
        // one. Sex and age are compared as strings, so a stored 1 and an edited 1 match, while any
        // edited value against a null stored one is a change. Null edited values never count as
        // changes.
        return (mUserData.getHeadImg()!=null&&!mUserData.getHeadImg().equals(UserData.getUserData().getHeadImg()))||
                (mUserData.getNickName()!=null&&!mUserData.getNickName().equals(UserData.getUserData().getNickName()))||
                (mUserData.getSex()!=null&&(UserData.getUserData().getSex()==null||!mUserData.getSex().toString().equals(UserData.getUserData().getSex().toString().trim())))||
                (mUserData.getAge()!=null&&(UserData.getUserData().getAge()==null||!mUserData.getAge().toString().equals(UserData.getUserData().getAge().toString().trim())))||
                (mUserData.getProvince()!=null&&!mUserData.getProvince().equals(UserData.getUserData().getProvince()))||
                (mUserData.getCity()!=null&&!mUserData.getCity().equals(UserData.getUserData().getCity()))||
                (mUserData.getArea()!=null&&!mUserData.getArea().equals(UserData.getUserData().getArea()));
    }

}
