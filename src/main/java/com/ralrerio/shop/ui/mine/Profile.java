/*
 * Lets the signed-in user edit avatar, nickname, sex, age and region. Every edit collects in one
 * UserData held in the userData field, which goes to the server only when the title bar's right
 * text is pressed. initView loads that object, and initData builds the sex and age dialogs once
 * and fills the views. After that, the listeners, dialogs and onActivityResult write straight into
 * userData. The avatar is picked, compressed and uploaded at once, and only the address that comes
 * back goes into userData. isInfoChanged compares userData with the stored profile to decide
 * whether saving sends anything and whether leaving asks for confirmation.
 */
package com.ralrerio.shop.ui.mine;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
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
import com.android.library.kit.Kit;
import com.android.library.kit.ImageLoader;
import com.android.library.base.BaseActivity;
import com.android.library.widget.CircleImageView;
import com.joanzapata.android.QuickAdapter;
import com.joanzapata.android.BaseAdapterHelper;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Token;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.kit.MartKit;
import com.ralrerio.shop.kit.UploadManager;
import com.ralrerio.shop.kit.GifSizeFilter;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 个人资料
 */
@ContentView(R.layout.activity_user_profile)
public class Profile extends BaseActivity {
    /**
     * These fields are filled by x.view().inject in initView and stay null until that call.
     */
    @ViewInject(R.id.headImg)
    private CircleImageView headImage;          // 头像
    @ViewInject(R.id.editName)
    private EditText nameEdit;                  // 昵称
    @ViewInject(R.id.textSex)
    private TextView sexText;                   // 性别
    @ViewInject(R.id.textAge)
    private TextView ageText;                   // 年龄
    @ViewInject(R.id.textArea)
    private TextView areaText;                  // 地区

    /**
     * Built once in initData and reused; the click handlers only show them, so they rely on
     * initData having run.
     */
    private Dialog sexDialog, ageDialog;

    /**
     * The profile being edited; every picker and the name watcher write into it, and saveUserInfo
     * sends and saves it.
     */
    private UserData userData;

    @Override
    protected void initView() {
        // Fills the @ViewInject fields and binds the @Event click handlers, which the later init
        // steps and clicks depend on.
        x.view().inject(this);
        // The right text becomes the save action handled in onRightTextClick.
        getTitlebar().setTitleText(getString(R.string.user_profile)).setRightText(getString(R.string.save));
        userData = UserData.getUserData();
    }

    @Override
    protected void initData() {
        initSexDialog();
        initAgeDialog();
        showUserInfo();
    }

    @Override
    protected void initListener() {
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the change, so userData always holds the full
                // current nickname; an emptied field stores empty text, which the nickname check
                // in onRightTextClick examines.
                String input = nameEdit.getText().toString();
                userData.setNickName(input);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 性别选择对话框
     */
    private void initSexDialog() {
        sexDialog = new Dialog(mContext, R.style.BaseDialogTheme);
        sexDialog.setContentView(R.layout.view_dialog_sex);
        sexDialog.setCancelable(true);
        // The two rows of the dialog layout; each closes the dialog, updates the label and stores
        // a sex code.
        RelativeLayout reBoy = sexDialog.findViewById(R.id.reBoy);
        RelativeLayout reGril = sexDialog.findViewById(R.id.reGril);
        reBoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sexDialog.dismiss();
                sexText.setText("男");
                // Code 0 here and 1 below must match showUserInfo, which shows the first label
                // only for 0.
                userData.setSex(0);
            }
        });
        reGril.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sexDialog.dismiss();
                sexText.setText("女");
                userData.setSex(1);
            }
        });
    }

    /**
     * 年龄选择对话框
     */
    private void initAgeDialog() {
        ageDialog = new Dialog(mContext,R.style.BaseDialogTheme);
        ageDialog.setContentView(R.layout.view_dialog_age);
        ageDialog.setCancelable(true);
        ListView listAge = ageDialog.findViewById(R.id.list);
        // The adapter only binds each age string into its row.
        final QuickAdapter<String> adapter = new QuickAdapter<String>(mContext,R.layout.item_adapter_age) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.textAge, item);
            }
        };
        listAge.setAdapter(adapter);
        List<String> ages = new ArrayList<>();
        // Ages 10 through 99, 90 entries, so position 0 is 10 and position 89 is 99.
        for (int i = 10; i<100; i++){
            ages.add(String.valueOf(i));
        }
        adapter.replaceAll(ages);
        listAge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ageText.setText(ages.get(position));
                // The row text is parsed back to a number, e.g. position 15 gives 25; the label
                // and userData get the same value.
                userData.setAge(Integer.valueOf(ages.get(position)));
                ageDialog.dismiss();
            }
        });
    }

    /**
     * 显示个人资料
     */
    private void showUserInfo(){
        // Reads the stored profile directly instead of the userData field; this local name shadows
        // the field within this method.
        UserData userData = UserData.getUserData();
        ImageLoader.displayImage(userData.getHeadImg(),headImage,R.mipmap.holder_portrait);
        nameEdit.setText(userData.getNickName());
        if (userData.getSex() == null){
            sexText.setHint("未设置");
        }else{
            // Any non-null code other than 0 shows the second label, matching the 1 stored by the
            // dialog.
            if(userData.getSex() == 0){
                sexText.setText("男");
            }else{
                sexText.setText("女");
            }
        }
        // Age 0 counts as unset, the same as null. The save check in onRightTextClick uses the
        // same rule.
        if (userData.getAge() == null || userData.getAge() == 0){
            ageText.setHint("未设置");
        }else{
            ageText.setText(userData.getAge().toString().trim());
        }
        // Region is shown only when all three parts are present, joined with single spaces as
        // onActivityResult does after a region pick.
        if (Kit.isEmpty(userData.getProvince()) || Kit.isEmpty(userData.getCity()) || Kit.isEmpty(userData.getArea())){
            areaText.setHint("未设置");
        }else{
            areaText.setText(userData.getProvince()+" "+userData.getCity()+" "+userData.getArea());
        }
    }

    /**
     * 头像点击
     */
    @Event(R.id.headViewLay)
    private void headViewClick(View view){
        // Request code 1 routes the result to the avatar branch of onActivityResult, and
        // maxSelectable(1) means a successful result holds one path. Camera capture uses the
        // FileProvider authority built from the package name plus .FileProvider, which must match
        // the provider declared in the manifest.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .theme(R.style.Matisse_Dracula)
                .countable(true)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true,getPackageName() + ".FileProvider"))
                .maxSelectable(1)
                .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                .forResult(1);
    }

    /**
     * 性别点击
     */
    @Event(R.id.sexViewLay)
    private void sexViewClick(View view){
        // Shows the dialog built in initSexDialog; the choice is applied by its row listeners.
        sexDialog.show();
    }

    /**
     * 年龄点击
     */
    @Event(R.id.ageViewLay)
    private void ageViewClick(View view){
        // Shows the dialog built in initAgeDialog; the choice is applied by its item listener.
        ageDialog.show();
    }

    /**
     * 地区点击
     */
    @Event(R.id.areaViewLay)
    private void areaViewClick(View view){
        // Request code 2 routes RegionSelect's result to the region branch; RegionSelect sets
        // RESULT_OK only after a district is tapped.
        Intent intent = new Intent(mContext,RegionSelect.class);
        startActivityForResult(intent,2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or region choice changes nothing.
        if (resultCode == RESULT_OK){
            if (requestCode == 1){
                List<String> mSelected = Matisse.obtainPathResult(data);
                // Only the first path is used, as the picker allows one image.
                String imageUrl = mSelected.get(0);
                // Shows the local file as a preview at once; userData's avatar changes only after
                // the upload succeeds.
                ImageLoader.displayImage("file:///"+imageUrl,headImage,R.mipmap.holder_portrait);
                // 压缩后上传
                Luban.with(this)
                    .load(imageUrl)
                    .ignoreBy(100)
                    .setTargetDir(MartKit.getAppPath())
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            // The loading dialog opens when compression starts and is closed in
                            // every outcome: upload success, upload failure or compression error.
                            mLoading.show();
                        }

                        @Override
                        public void onSuccess(File file) {
                            // Uploads the compressed file, written under MartKit.getAppPath(), and
                            // stores the result string as the new avatar value.
                            UploadManager.getInstance().uploadFile(file.getAbsolutePath(), new UploadManager.OnSingleUploadListener() {
                                @Override
                                public void onProgress(int currentSize, int totalSize) {

                                }

                                @Override
                                public void onSuccess(final String result) {
                                    // Posted to the main looper so the dialog and userData are
                                    // touched on the UI thread, whichever thread UploadManager
                                    // calls back on.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mLoading.dismiss();
                                            // The avatar is set only in memory here; it reaches
                                            // the server and local storage only when the user
                                            // saves.
                                            userData.setHeadImg(result);
                                            // Subscribers to this string event hear of the new
                                            // avatar now, before any save.
                                            EventBus.getDefault().post("user_profile_changed");
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(String error) {
                                    // Same main-thread hop as onSuccess; userData keeps its
                                    // previous avatar.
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
                            // A failed compression closes the dialog and says the avatar was not
                            // uploaded. The preview keeps showing the picked image.
                            mLoading.dismiss();
                            Kit.toast("头像上传失败！");
                        }
                    }).launch();
            }else if (requestCode == 2){
                // Keys match the extras RegionSelect puts before finishing.
                String provinceName = data.getStringExtra("provinceName");
                String cityName = data.getStringExtra("cityName");
                String districtName = data.getStringExtra("districtName");
                userData.setProvince(provinceName);
                userData.setCity(cityName);
                userData.setArea(districtName);
                // Same space-joined format as showUserInfo.
                String region = provinceName+ " " +cityName+ " " +districtName;
                areaText.setText(region);
            }
        }
    }

    @Override
    protected boolean onLeftTextClick(View view) {
        // Returning true consumes the click, so the page stays open behind the dialog; false
        // leaves the base class's default handling.
        if (isInfoChanged()){
            showDiscardDialog();
            return true;
        }
        return false;
    }

    @Override
    protected void onRightTextClick(View view) {

        // Checks run in this order and stop at the first failure: nickname, region, then age; sex
        // is not required.
        if (Kit.isEmpty(userData.getNickName())){
            Kit.toast("昵称不能为空！");
            return;
        }
        if (Kit.isEmpty(userData.getProvince()) || Kit.isEmpty(userData.getCity()) || Kit.isEmpty(userData.getArea())){
            Kit.toast("请选择地区！");
            return;
        }
        if (userData.getAge() == null || userData.getAge() == 0){
            Kit.toast("请选择年龄！");
            return;
        }
        // Valid but unchanged data is not sent.
        if (!isInfoChanged())
        {
            Kit.toast("您未做任何修改！");
        }
        else
        {
            saveUserInfo(userData);
        }
    }

    /**
     * 保存用户信息   头像+昵称+性别+年龄+省市区
     */
    private void saveUserInfo(final UserData userData){
        // Dismissed in both request callbacks.
        mLoading.show();
        // Argument order is area, avatar, province, city, nickname, sex, age; sex and age become
        // text through string concatenation, and age is non-null here after the check above.
        MartRequest.modifyInformation(
                userData.getArea(),
                userData.getHeadImg(),
                userData.getProvince(),
                userData.getCity(),
                userData.getNickName(),
                ""+userData.getSex(),
                ""+userData.getAge(), new Http.OnHttpListener() {
                    @Override
                    public void onSuccess(String response) {
                        // Dismissed before parsing, so an exception below still leaves the dialog
                        // closed and the page open.
                        mLoading.dismiss();
                        try {
                            JSONObject jsonObject = JSON.parseObject(response);
                            int code = jsonObject.getIntValue("code");
                            if (code == MartRequest.REQUEST_OK){
                                // A token in the response replaces the stored one only when
                                // present and non-empty.
                                if (jsonObject.containsKey("token") && !Kit.isEmpty(jsonObject.getString("token"))){
                                    Token.setToken(jsonObject.getString("token"));
                                }
                                // The local save happens only after the server reports success, so
                                // a rejected request leaves the stored profile as it was.
                                userData.save();
                                // UI更新
                                EventBus.getDefault().post("user_profile_changed");
                                Kit.toast("资料更新成功");
                                finish();
                            }else{
                                // Any code other than REQUEST_OK shows the server's describe text
                                // and keeps the page open.
                                Kit.toast(jsonObject.getString("describe"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String describe) {
                        mLoading.dismiss();
                        // The page stays open with the edits kept, so the user can retry.
                        Kit.toast("资料更新失败！");
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same rule as onLeftTextClick for the back key; other keys, or back with nothing changed,
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isInfoChanged()){
            showDiscardDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示放弃修改对话框
     */
    private void showDiscardDialog(){
        // The first callback discards the edits by finishing; the second only closes the dialog.
        Kit.showDialog(this, "警告", "是否放弃更改并退出？", new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
                finish();
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 判断信息是否已经修改
     */
    private boolean isInfoChanged(){
        // A field counts as changed only when its edited value is non-null and differs from the
        // one in UserData.getUserData(). Sex and age compare as text and also count as changed
        // when the stored value is null; for example, edited age 25 against a stored null gives
        // true. A field that is null in userData never counts.
        return  (userData.getHeadImg() != null && !userData.getHeadImg().equals(UserData.getUserData().getHeadImg()))    ||
                (userData.getNickName() != null && !userData.getNickName().equals(UserData.getUserData().getNickName()))            ||
                (userData.getSex() != null && (UserData.getUserData().getSex() == null||!userData.getSex().toString().equals(UserData.getUserData().getSex().toString().trim())))                ||
                (userData.getAge() != null && (UserData.getUserData().getAge() == null || !userData.getAge().toString().equals(UserData.getUserData().getAge().toString().trim())))                 ||
                (userData.getProvince() != null && !userData.getProvince().equals(UserData.getUserData().getProvince()))        ||
                (userData.getCity() != null && !userData.getCity().equals(UserData.getUserData().getCity()))                    ||
                (userData.getArea() != null && !userData.getArea().equals(UserData.getUserData().getArea()));
    }
}
