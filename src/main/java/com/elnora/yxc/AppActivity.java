/*
 * Abstract base activity for MVP screens. onViewCreated binds views, wires the title bar clicks,
 * builds and attaches the presenter, creates the file-selection model and then calls the
 * subclass's init. File picks from the system document picker or from MediaPicker end up in
 * notifySelectFilesSuccess. Permission and settings-page results for request codes registered
 * beforehand are turned into JSON and passed to the notifyPermissionResult and
 * notifySettingPageResult hooks. The registration calls must come before the matching permission
 * request or settings launch, and each registration covers only the next result.
 */
package com.elnora.yxc;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.soldevel.common.BaseActivity;
import com.soldevel.common.dialog.LoadingDialog;
import com.soldevel.common.mvp.IView;
import com.soldevel.common.mvp.MvpPresenter;
import com.soldevel.common.permission.PermissionManager;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.network.api.ApiService;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.upgrade.DownloadManager;
import com.soldevel.upgrade.UpgradeInfo;
import com.soldevel.upgrade.listener.OnInstallApkListener;
import com.soldevel.upgrade.util.ApkUtil;
import com.common.mediapicker.business.builder.MediaPicker;
import com.common.mediapicker.listener.OnResultListener;
import com.google.gson.Gson;
import com.elnora.yxc.bean.PermissionResult;
import com.elnora.yxc.bean.SelectFilesData;
import com.elnora.yxc.bean.SettingPageResult;
import com.elnora.yxc.model.SelectFileModel;
import com.elnora.yxc.util.AndroidUtil;
import com.elnora.yxc.util.AuthHelper;
import com.elnora.yxc.util.ContentUriUtils;
import com.elnora.yxc.util.UpgradeUtil;
import com.elnora.yxc.web.interaction.HybridPlugin;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本类首先会初始化一些基本成员变量，如ivLeft，ivRight等；
 * 然后会调用子类的方法，如init() 来实现对应的功能；
 * onClick方法，可知子类的跳转逻辑；
 */

public abstract class AppActivity<P extends MvpPresenter> extends BaseActivity implements View.OnClickListener,
        IView, UpgradeUtil.OnUpgradeStateListener, OnInstallApkListener {
    /**
     * Set by ButterKnife in onViewCreated and released in onDestroy; stays null if onViewCreated
     * never ran.
     */
    private Unbinder unbinder;
    /**
     * Passed to startActivityForResult by toSelectFiles and matched again in onActivityResult.
     */
    public static final int REQUEST_CODE_SELECT_FILES = 10001;
    public static final int REQUEST_CODE_SELECT_IMAGES = 10002;
    /**
     * 10003 and 10004 are the only settings request codes that handleOpenSettingPageResult reports
     * back.
     */
    public static final int REQUEST_CODE_OPEN_LOCATION_SETTING = 10003;
    public static final int REQUEST_CODE_OPEN_LOCATION_PERMISSION = 10004;

    /**
     * May be null when initPresenter returns null; each use here checks for null first.
     */
    protected P mPresenter;
    private LoadingDialog loadingDialog;
    /**
     * Created in onViewCreated, so toSelectFiles and the file-picker result both need
     * onViewCreated to have run first.
     */
    private SelectFileModel mModelSelectFile;

    /**
     * Maps a request code to an action name, which is echoed back in the JSON result. Entries are
     * never removed, and registering the same code again overwrites its action.
     */
    private Map<Integer, String> mMapPermissionNames = new HashMap<>();
    private Map<Integer, String> mMapSettingNames = new HashMap<>();
    /**
     * Set by setOpenSettingRequestCodeMap and cleared by the first handled result, so each
     * registration covers one settings return.
     */
    private boolean shouldHandleSettingPageResult = false;

    /**
     * Called last in onViewCreated, after the views are bound, the presenter is attached and the
     * file model exists.
     */
    public abstract void init(Bundle savedInstanceState);

    protected abstract P initPresenter();

    /**
     * 获取ApiService 的接口实例对象
     * @return  网关
     */
    public ApiService getApiService() {
        // Returns null unless a subclass overrides it.
        return null;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        // Binding must come first, because the listeners below go onto the bound views.
        unbinder = ButterKnife.bind(this);
        setOnClickListener(ivLeft);
        setOnClickListener(ivRight);
        setOnClickListener(tvRight);
        setOnClickListener(tvLeft);
        // Attached before init so that subclass setup can already use the presenter.
        mPresenter = initPresenter();
        if (mPresenter != null) {
            mPresenter.attach(this);
        }
        // mCallbackSelectFile is a field initializer, so it is already set when the model is built
        // here.
        mModelSelectFile = new SelectFileModel(mCallbackSelectFile);
        init(savedInstanceState);
    }

    /**
     * Null-safe, because a layout may lack any of the four title bar views.
     */
    private void setOnClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Detaching stops the presenter from holding on to this destroyed view.
        if (mPresenter != null) {
            mPresenter.detach();
        }
    }

    /**
     * The title bar setters only act on views that exist, and they make the view visible before
     * filling it.
     */
    public void setLeftImage(int drawableId) {
        if (ivLeft != null) {
            setVisibility(ivLeft, View.VISIBLE);
            ivLeft.setImageResource(drawableId);
        }
    }

    public void setTitleBarBackground(int colorId) {
        if (actionBar != null) {
            actionBar.setBackgroundColor(ContextCompat.getColor(this, colorId));
        }
    }

    public void setRightImage(int drawableId) {
        if (ivRight != null) {
            setVisibility(ivRight, View.VISIBLE);
            ivRight.setImageResource(drawableId);
        }
    }

    /**
     * Takes any of View.VISIBLE, INVISIBLE or GONE and passes it through as is.
     */
    public void setRightDot(int visibility) {
        if (dot != null) {
            setVisibility(dot, visibility);
        }
    }

    public void setLeftText(String text) {
        if (tvLeft != null) {
            setVisibility(tvLeft, View.VISIBLE);
            tvLeft.setText(text);
        }
    }

    public void setLeftText(String text, float size) {
        if (tvLeft != null) {
            setVisibility(tvLeft, View.VISIBLE);
            // The size is read as raw pixels, not scaled sp.
            tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            tvLeft.setText(text);
        }
    }

    public void setRightText(String text) {
        if (tvRight != null) {
            setVisibility(tvRight, View.VISIBLE);
            tvRight.setText(text);
        }
    }

    /**
     * 重复设置为同一属性时, 仅第一次执行.
     *
     * @param visibility 可见/不可见
     */
    public void setVisibility(View view, int visibility) {
        if (view == null) {
            return;
        }
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * 用于子类点击回调
     */
    protected void onRightImageClick() {
    }

    @Override
    public void onClick(View v) {
        // Only the two image views have actions; clicks on tvLeft, tvRight or other views reach
        // just the tracking call below.
        switch (v.getId()) {
            case R.id.iv_left:
                goBack();
                break;
            case R.id.iv_right:
                onRightImageClick();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Default back action for the left image; subclasses can override it to run logic before
     * leaving.
     */
    protected void goBack() {
        finish();
    }

    @Override
    public void showLoading() {
        // The dialog is built on first use and then reused, and showing is skipped while it is
        // already up, so repeated calls never stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this).build();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this).build();
        }
        if (!loadingDialog.isShowing()) {
            // If the dialog is already showing, the new message is not applied.
            loadingDialog.show(msg);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected LoginResult isLogin() {
        return isLogin(false);
    }

    protected LoginResult isLogin(boolean showTips) {
        // Returns null when nobody is logged in; with showTips, a toast also tells the user.
        LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null && showTips) {
            ToastUtil.toast(getString(R.string.tips_no_login));
        }
        return loginResult;
    }

    //请求安装落后打开安装未识别应用对话框
    @Override
    public void requestInstallPermission() {
        ApkUtil.openUnknownAppSourcesActivity(this);
    }

    @Override
    public void onUpgradeState(int state) {
    }

    public void toSelectFiles(HybridPlugin.SelectFilesParams selectFilesParams) {
        String[] allowTypes = selectFilesParams.getMimeTypes();
        // Multiple selection is enabled for a count above one; one, zero or a negative count means
        // a single file.
        boolean allowsMultiple = selectFilesParams.getMaxFileCount() > 1;

        // Stored on the model now because the limits are applied later, when the picker result
        // reaches onActivityResult.
        mModelSelectFile.setMaxFileCount(selectFilesParams.getMaxFileCount());
        mModelSelectFile.setMaxFileSize(selectFilesParams.getMaxFileSize());

        Intent newIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // Any type is allowed unless a non-empty MIME list narrows it; a null or empty array
        // leaves every type open.
        newIntent.setType("*/*");
        if (allowTypes != null && allowTypes.length > 0) {
            newIntent.putExtra(Intent.EXTRA_MIME_TYPES, allowTypes);
        }
        newIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowsMultiple);
        newIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(newIntent, "选择文件上传"), REQUEST_CODE_SELECT_FILES);
    }


    /**
     * 可以选择图片也可以选择视频。
     */
    public void toSelectImages(HybridPlugin.SelectFilesParams selectFilesParams) {
        int maxFileCount = selectFilesParams.getMaxFileCount();
        // The two integer divisions truncate: 5,000,000 bytes gives 4882, then 4; anything under
        // 1,048,576 bytes becomes 0.
        long maxFileSize = selectFilesParams.getMaxFileSize() / 1024 / 1024; //bytes->KB->MB

        // The picker opens only when all three permissions are granted. Otherwise it asks for
        // WRITE_EXTERNAL_STORAGE and CAMERA under code 106 and returns, so the caller has to start
        // the pick again.
        if (PermissionManager.hasPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
            MediaPicker.create(this)
                    .enableCapture(true)//启用拍摄拍照
                    .setShowMode(0)//显示类型
                    .setSingleType(false)
                    .setShowOrigin(true)//flag=true表示显示原图按钮  false表示不显示
                    .setMaxCount(maxFileCount)//最多选择数量
                    .setOnResultListener(new OnResultListener() {//回调
                        @Override
                        public void onHandleResult(List<Uri> photoList, List<String> bmpPaths) {
                            // A null or empty pick sends no notification at all.
                            if (photoList != null && !photoList.isEmpty()) {
                                List<SelectFilesData.SelectedFile> selectedFiles = ContentUriUtils.getSelectedFileFromUris(photoList);
                                notifySelectFilesSuccess(new SelectFilesData(selectedFiles));
                            }
                        }
                    }).start(256);
        } else {
            PermissionManager.requestPermission(AppActivity.this, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        }

    }

    /**
     * Hook for subclasses; both the document picker and MediaPicker deliver their results here,
     * and the default does nothing.
     */
    protected void notifySelectFilesSuccess(SelectFilesData selectedFile) {
    }

    /**
     * The model calls these methods: limit breaches only show a toast, and a valid pick is
     * forwarded to notifySelectFilesSuccess.
     */
    private SelectFileModel.Callback mCallbackSelectFile = new SelectFileModel.Callback() {
        @Override
        public void overMaxFileCount(int maxFileCount) {
            ToastUtil.toast(getString(R.string.over_max_file_count_tips, maxFileCount));
        }

        @Override
        public void overMaxFileSize(long maxFileSize) {
            ToastUtil.toast(getString(R.string.over_max_file_size_tips, maxFileSize));
        }

        @Override
        public void onSelectFilesSuccess(SelectFilesData selectedFiles) {
            notifySelectFilesSuccess(selectedFiles);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked first, so a registered settings code takes priority over the install and
        // file-pick codes.
        if (shouldSettingPageResult(requestCode)) {
            handleOpenSettingPageResult(requestCode);
        } else if (requestCode == ApkUtil.REQUEST_CODE_INSTALL_PERMISSION) {
            // 安装包下载完成后返回, 继续安装
            DownloadManager downloadManager = DownloadManager.with(this);
            UpgradeInfo upgradeInfo = downloadManager.getUpgradeInfo();
            // Installs only when upgrade info exists and the download has already finished;
            // otherwise the return is ignored.
            if (upgradeInfo != null && downloadManager.getDownloadStatus() == DownloadManager.STATUS_DOWNLOADED) {
                ApkUtil.installApk(ApkUtil.getApkPath(upgradeInfo.apkUrl, this), this, false);
            }
        } else if (requestCode == REQUEST_CODE_SELECT_FILES) {
            // Cancelled picks or missing data are ignored without a callback.
            if (data != null && resultCode == RESULT_OK) {
                // A multi-select result comes as ClipData and a single pick as getData, so
                // ClipData is checked first and a single URI is wrapped in a list.
                if (data.getClipData() != null) {
                    mModelSelectFile.handleSelectedFilesData(data.getClipData());
                } else if (data.getData() != null) {
                    List<Uri> selectedUris = new ArrayList<>();
                    selectedUris.add(data.getData());
                    mModelSelectFile.handleSelectedFilesData(selectedUris);
                }
            }
        }
    }

    /////////////////////////////////////////调用权限相关//////////////////////////////////////////////

    /**
     * 设置某个请求码onPermissionGranted回调为仅parent处理
     * 子类仅需重写handlePermissionResult，notifyPermissionResult方法即可满足要求
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        // Routed here only for a code registered with setPermissionRequestCodeMap while its flag
        // is set; every other code goes to the base class.
        if (shouldHandlePermission(requestCode)) {
            handlePermissionResult(requestCode, true);
        } else {
            super.onPermissionGranted(requestCode);
        }

    }

    @Override
    public void onPermissionDenied(int requestCode) {
        if (shouldHandlePermission(requestCode)) {
            handlePermissionResult(requestCode, false);
        } else {
            super.onPermissionDenied(requestCode);
        }
    }

    @Override
    public void onPermissionPermanentlyDenied(int requestCode) {
        if (shouldHandlePermission(requestCode)) {
            // Permanent denial is reported the same way as a normal denial, with isGranted false.
            handlePermissionResult(requestCode, false);
        } else {
            super.onPermissionPermanentlyDenied(requestCode);
        }
    }

    /**
     * 设置某个请求码onPermissionResult回调为仅parent处理
     */
    public void setPermissionRequestCodeMap(int requestCode, String action) {
        // Must be called before requesting the permission; the flag lets only the next result
        // through.
        shouldChildHandlePermission = true;
        mMapPermissionNames.put(requestCode, action);
    }

    protected void handlePermissionResult(int requestCode, boolean isGranted) {
        // Cleared first, so later results for the same code go to the base class until the code is
        // registered again.
        shouldChildHandlePermission = false;
        PermissionResult result = new PermissionResult(isGranted, mMapPermissionNames.get(requestCode));
        notifyPermissionResult(new Gson().toJson(result));
    }

    protected void notifyPermissionResult(String jsonResult) {
    }
    //发起层为parent返回结果, 由onPermissionXX处理
    private boolean shouldHandlePermission(int requestCode) {
        // Both conditions are needed: a code left in the map after an earlier result is ignored
        // once the flag is cleared.
        return (mMapPermissionNames.containsKey(requestCode) && shouldChildHandlePermission);
    }

    private boolean shouldSettingPageResult(int requestCode) {
        return (mMapSettingNames.containsKey(requestCode) && shouldHandleSettingPageResult);
    }

    public void setOpenSettingRequestCodeMap(int requestCode, String action) {
        shouldHandleSettingPageResult = true;
        mMapSettingNames.put(requestCode, action);
    }

    /**
     * The flag is cleared before the code checks, so a registered code other than the two location
     * codes uses up the flag with no notification.
     */
    protected void handleOpenSettingPageResult(int requestCode) {
        shouldHandleSettingPageResult = false;
        Gson gson = new Gson();
        if (requestCode == REQUEST_CODE_OPEN_LOCATION_SETTING) {
            // Reports whether location services are on, not whether the app holds a permission.
            boolean isGranted = AndroidUtil.isLocationEnable(this);
            notifySettingPageResult(gson.toJson(new SettingPageResult(
                    isGranted, mMapSettingNames.get(requestCode))));
        } else if (requestCode == REQUEST_CODE_OPEN_LOCATION_PERMISSION) {
            // This branch checks the coarse and fine location permissions instead of the device
            // location switch.
            boolean locationGranted = PermissionManager.hasPermissionGranted(
                    this, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            notifySettingPageResult(gson.toJson(new SettingPageResult(
                    locationGranted, mMapSettingNames.get(requestCode))));
        }
    }

    /**
     * Hook for subclasses; receives the JSON from handleOpenSettingPageResult, and the default
     * does nothing.
     */
    protected void notifySettingPageResult(String jsonResult) {
    }

}
