/*
 * Connects a web page's JavaScript to the hosting Android activity. Most @JavascriptInterface
 * methods take a JSON string, parse it with JacksonEngine into one of the nested parameter classes
 * and check it. They then either answer at once with a JSON string or boolean, or post the real
 * work to the UI thread of the hosting AppActivity. Login, voice and video settings and cached
 * account data live in MMKV under fixed keys, so some bridge methods read what others wrote, such
 * as getAccountData reading what saveAccountData stored. Uploads fetch a signature through
 * ApiService and post a multipart form with OkHttp on a worker pool. Bluetooth printing opens a
 * socket and fetches footer settings in toConnectSocket, then hands the shared output stream to a
 * ticket writer through OnPrintListener.
 */
package com.elnora.yxc.web.interaction;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.soldevel.common.BaseActivity;
import com.soldevel.common.dialog.BaseDialog;
import com.soldevel.common.dialog.PermissionDialog;
import com.soldevel.common.dialog.PrintTipsDialog;
import com.soldevel.common.permission.PermissionManager;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.common.util.Utils;
import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.api.ApiService;
import com.soldevel.network.entity.Accessory;
import com.soldevel.network.entity.ApiResult;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.entity.OrderPrintPageSize;
import com.soldevel.network.entity.OrderPrintVo;
import com.soldevel.network.entity.PrintSetting;
import com.soldevel.network.entity.PrintSettingResult;
import com.soldevel.network.entity.ResourceSignature;
import com.soldevel.network.exception.ApiException;
import com.soldevel.network.network.RetrofitFactory;
import com.soldevel.network.util.JacksonEngine;
import com.common.mediapicker.business.builder.MediaPicker;
import com.common.mediapicker.listener.OnResultListener;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.type.TypeReference;
import com.elnora.yxc.AppActivity;
import com.elnora.yxc.DebugActivity;
import com.elnora.yxc.MainActivity;
import com.elnora.yxc.MyApplication;
import com.elnora.yxc.R;
import com.elnora.yxc.bean.SelectFilesData;
import com.elnora.yxc.login.LoginActivity;
import com.elnora.yxc.print.BluePrintConnectActivity;
import com.elnora.yxc.print.CustomerOrderReceipts;
import com.elnora.yxc.print.PrintEquipmentSetActivity;
import com.elnora.yxc.print.PrintHelper;
import com.elnora.yxc.print.SaleOrderReceipts;
import com.elnora.yxc.print.templates.OrderPrintTemplate;
import com.elnora.yxc.push.NotificationUtils;
import com.elnora.yxc.scan.OnCameraListener;
import com.elnora.yxc.scan.ScannerActivity;
import com.elnora.yxc.util.AndroidUtil;
import com.elnora.yxc.util.BitmapUtil;
import com.elnora.yxc.util.ContentUriUtils;
import com.elnora.yxc.util.DownloadHelper;
import com.elnora.yxc.util.FileUtils;
import com.elnora.yxc.util.SensorsDataUtil;
import com.elnora.yxc.util.SystemPermissionUtil;
import com.elnora.yxc.util.ThreadManager;
import com.elnora.yxc.web.FileDisplayActivity;
import com.elnora.yxc.web.ImageDisplayActivity;
import com.elnora.yxc.web.PayActivity;
import com.elnora.yxc.web.WebActivity;
import com.elnora.yxc.widget.ProgressDialog;
import com.just.agentwebX5.AgentWebX5;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.ReaderWizard;
import com.yingmei.printsdk.DorvinixPrint;
import com.yingmei.printsdk.bean.DeviceInfo;
import com.yingmei.printsdk.bean.PrintCallback;
import com.yingmei.printsdk.bean.PrintParameters;
import com.yingmei.printsdk.bean.SearchCallback;
import com.yingmei.printsdk.bean.TransType;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import me.dm7.barcodescanner.core.ViewFinderView1;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import top.zibin.luban.Luban;

public class HybridPlugin {

    private static final String TAG = "HybridPlugin";

    /**
     * Set to true by switchAccount just before the page finishes. It is static so the activity
     * that resumes next can read it, and nothing in this class clears it.
     */
    public static boolean isFromAccountAssistant;
    /**
     * Set by goBack, together with pageName, when the page asks for the previous page to refresh.
     * It is static so it outlives the finishing activity, and this class never resets it.
     */
    public static boolean isRefresh;
    /**
     * Name of the page that should refresh, copied from GoBack.pageName at the same time isRefresh
     * is set.
     */
    public static String pageName;

    /**
     * Host activity, kept only when the constructor receives an AppActivity. Otherwise it stays
     * null, and the many null-guarded bridge calls do nothing while still returning their usual
     * value.
     */
    private AppActivity mActivity;
    /**
     * Timer that warns about a slow Bluetooth connect. toConnectSocket cancels any earlier one
     * before scheduling a new 15-second check.
     */
    private Timer timer;
    /**
     * True only while socket.connect() is in progress. The timer task reads it to decide whether
     * to show the timeout toast, so a connect that returns first keeps the warning silent.
     */
    boolean isOverTime = false;
    /**
     * Socket and output stream shared by toConnectSocket, the print callbacks that write to the
     * stream, and closeSocket. Each print replaces both references.
     */
    public BluetoothSocket socket = null;
    public OutputStream outputStream = null;

    /**
     * Names the page sends as permissionName or settingName. checkPermission, requestPermission,
     * checkSetting and openSettingPage switch on these exact strings and ignore any other name.
     */
    private static final String NOTIFICATION = "NOTIFICATION";
    private static final String LOCATION = "LOCATION";
    private static final String LOCATION_PERMISSION = "LOCATION_PERMISSION";
    private static final String LOCATION_SERVICE = "LOCATION_SERVICE";

    /**
     * The web view argument is not kept. Only an AppActivity host is stored, so building this with
     * any other Activity leaves mActivity null.
     */
    public HybridPlugin(AgentWebX5 agentWeb, Activity activity) {
        if (activity instanceof AppActivity) {
            this.mActivity = (AppActivity) activity;
        }
    }

    /**
     * 微信分享
     */
    @JavascriptInterface
    public boolean shareWechat(String value) {
        // Parses the share payload, then runs the share later on the UI thread. The return value
        // only reports whether the JSON parsed, so it is true even when there is no host or the
        // messaging app is not installed.
        final ShareWechatData shareWechatData = JacksonEngine.fromJson(value, ShareWechatData.class);
        if (shareWechatData != null) {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Needs the app-wide IWXAPI created elsewhere in the application; when it
                        // is null the share is skipped without any message.
                        if (mActivity != null && MyApplication.mWxApi != null) {
                            if (!MyApplication.mWxApi.isWXAppInstalled()) {
                                Toast.makeText(MyApplication.getContext(), "您还没有安装微信", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // With an icon URL, Glide decodes it to a 120 x 160 target and the
                            // share waits for that callback. A load failure still shares, only
                            // without a thumbnail, so one bad icon URL does not stop the share.
                            if (shareWechatData.icon != null && shareWechatData.icon.length() > 0) {
                                Glide.with(MyApplication.getContext()).asBitmap().load(shareWechatData.icon).into(new SimpleTarget<Bitmap>(120, 160) {

                                    @Override
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        shareDataToWx(shareWechatData, bitmap);
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                        shareDataToWx(shareWechatData, null);
                                    }
                                });
                            } else {
                                shareDataToWx(shareWechatData, null);
                            }
                        }
                    }
                });

            }
        } else {
            // Unparseable JSON is the only case in which this bridge method returns false.
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        return true;
    }

    /**
     * 微信分享
     */
    public boolean shareWechat(final ShareWechatData shareWechatData) {
        // Overload without the bridge annotation, for callers inside the app; it runs on the
        // caller's thread. Unlike the bridge version it returns false when the messaging app is
        // missing, and it returns true when IWXAPI is null even though nothing is sent.
        if (shareWechatData != null) {
            if (MyApplication.mWxApi != null) {
                if (!MyApplication.mWxApi.isWXAppInstalled()) {
                    Toast.makeText(MyApplication.getContext(), "您还没有安装微信", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (shareWechatData.icon != null && shareWechatData.icon.length() > 0) {
                    Glide.with(MyApplication.getContext()).asBitmap().load(shareWechatData.icon).into(new SimpleTarget<Bitmap>(120, 160) {

                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            shareDataToWx(shareWechatData, bitmap);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            shareDataToWx(shareWechatData, null);
                        }
                    });
                } else {
                    shareDataToWx(shareWechatData, null);
                }
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        return true;
    }

    /**
     * Builds a webpage message from the share data and sends it. The optional bitmap is scaled to
     * 120 x 160 and JPEG-compressed to about 100 KB or less for thumbData. Any failure in that
     * step is swallowed, so the message still goes out without a thumbnail.
     */
    private void shareDataToWx(ShareWechatData shareWechatData, Bitmap bitmap) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareWechatData.url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareWechatData.title;
        msg.description = shareWechatData.description;
        Bitmap thumbBmp = null;
        if (null != bitmap) {
            try {
                // compressImageQualityToByte recycles the bitmap it receives, so thumbBmp must not
                // be touched after this call.
                thumbBmp = Bitmap.createScaledBitmap(bitmap, 120, 160, true);
                msg.thumbData = compressImageQualityToByte(thumbBmp, 100);
            } catch (Exception e) {

            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        // WXSceneSession sends the message to a single chat.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.message = msg;
        // 调用api接口发送数据到微信
        MyApplication.mWxApi.sendReq(req);
    }

    /**
     * Builds a request id by appending System.currentTimeMillis() to the type, so "text" at 1000
     * ms gives "text1000". A null type yields only the millisecond count, and two calls in the
     * same millisecond get the same id.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    /**
     * 获取账号体系的相应数据
     */
    @JavascriptInterface
    public String getAccountData() {
        // Returns the stored account as JSON only when a login record exists and its login flag is
        // set. In every other case the page gets "{}", including when nothing was stored or the
        // stored JSON does not parse.
        String jsonLoginResult = MMKVHelper.getString("loginResult", null);
        final LoginResult loginResult = JacksonEngine.fromJson(jsonLoginResult, LoginResult.class);
        if (loginResult != null && loginResult.isLogin()) {
            String userName = null;
            String jwtToken = null;
            int dbid = -1;
            boolean hasMoreAccount = false;
            boolean isIsPassPortAccount = false;
            String serviceProductCode = null;
            String sourceFrom = null;
            if (loginResult != null) {
                userName = loginResult.getUserName();
                jwtToken = loginResult.getJwtToken();
                dbid = loginResult.getDbid();
                hasMoreAccount = loginResult.isHasMoreAccount();
                isIsPassPortAccount = loginResult.isIsPassPortAccount();
                serviceProductCode = loginResult.getServiceProductCode();
                sourceFrom = loginResult.getSourceFrom();
            }
            // identifyId is read from the cid key, which this class never writes. org.json drops a
            // key whose value is null, so a missing cid, userName or token leaves that key out of
            // the reply.
            String identifyId = MMKVHelper.getString("cid", null);
            JSONObject loginJsonObject = new JSONObject();
            try {
                loginJsonObject.put("userName", userName);
                loginJsonObject.put("jwtToken", jwtToken);
                loginJsonObject.put("dbid", dbid);
                loginJsonObject.put("hasMoreAccount", hasMoreAccount);
                loginJsonObject.put("isPassPortAccount", isIsPassPortAccount);
                loginJsonObject.put("serviceProductCode", serviceProductCode);
                loginJsonObject.put("sourceFrom", sourceFrom);
                loginJsonObject.put("identifyId", identifyId);
                // deviceType and appType are fixed literals, sent the same with every reply.
                loginJsonObject.put("deviceType", 3);
                loginJsonObject.put("appType", "lvt-admin");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return loginJsonObject.toString();
        }
        return "{}";
    }

    /**
     * 退出H5页面
     */
    @JavascriptInterface
    public boolean finishPage() {
        // Finishes the hosting activity on the UI thread. The return value is true whether or not
        // a host exists.
        CommonLogger.d(TAG, "finishPage:  ");
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.finish();
                }
            });
        }
        return true;
    }

    /**
     * 退出H5切换页面
     */
    @JavascriptInterface
    public boolean switchAccount() {
        CommonLogger.d(TAG, "switchAccount:  ");
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The static flag is set before finish(), so it is already true when the next
                    // activity resumes.
                    isFromAccountAssistant = true;
                    mActivity.finish();
                }
            });
        }
        return true;
    }

    /**
     * brand切换小助手
     */
    @JavascriptInterface
    public boolean switchExperienceAccount() {
        CommonLogger.d(TAG, "switchExperienceAccount:  ");
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a MainActivity host refreshes. Any other host ignores the call, and the
                    // method still returns true.
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).refreshData();
                    }
                }
            });
        }
        return true;
    }

    /**
     * 保存账号信息
     */
    @JavascriptInterface
    public boolean saveAccountData(String accountData) {
        // Stores the page's account JSON as the login record with the login flag forced on. After
        // this, getAccountData, getOrganization and the token lookups for uploads and printing
        // treat the user as logged in. The analytics login event uses the parsed userName.
        LoginResult loginResult = JacksonEngine.fromJson(accountData, LoginResult.class);
        if (loginResult != null) {
            loginResult.setLogin(true);
            MMKVHelper.putString("loginResult", JacksonEngine.toJson(loginResult));
            // 神策统计
            SensorsDataUtil.trackLoginEvent(loginResult.getUserName());
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        return true;
    }

    /**
     * 自动登录
     */
    @JavascriptInterface
    public boolean autoLogin(String value) {
        // Stores the record with its token cleared and does not force the login flag.
        // getAccountData therefore only answers if the page's own JSON marks the user logged in,
        // and uploads and printing get no token. Unparseable input is ignored, and the method
        // still returns true.
        LoginResult loginResult = JacksonEngine.fromJson(value, LoginResult.class);
        if (loginResult != null) {
            loginResult.setJwtToken(null);
            MMKVHelper.putString("loginResult", JacksonEngine.toJson(loginResult));
        }
        return true;
    }

    /**
     * 保存图片
     *
     * @param value {
     *              "image": 图片地址
     *              }
     */
    @JavascriptInterface
    public boolean shareContent(String value) {
        // Only the image URL is checked here. The whole ShareContent object goes to the host's
        // showSaveWindow, which only WebActivity and MainActivity provide, so other hosts ignore
        // the call.
        final ShareContent shareContent = JacksonEngine.fromJson(value, ShareContent.class);
        if (shareContent != null) {
            final String image = shareContent.image;
            if (TextUtils.isEmpty(image)) {
                ToastUtil.toast(String.format(MyApplication.getContext().getResources().getString(R.string.common_exception_null_params), "image"));
                return false;
            }
            if (mActivity != null) {
                if (mActivity instanceof WebActivity) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((WebActivity) mActivity).showSaveWindow(shareContent);
                        }
                    });
                } else if (mActivity instanceof MainActivity) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) mActivity).showSaveWindow(shareContent);
                        }
                    });
                }
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        return true;
    }

    @JavascriptInterface
    public boolean launchMiniProgram(String value) {
        // Launches a mini program through a new IWXAPI created for this call. userName is
        // required, path is set only when it is non-empty, and miniprogramType is passed through
        // as given, 0 when the key is absent. SDK errors become a toast, and the method still
        // returns true.
        MiniProgram miniProgram = JacksonEngine.fromJson(value, MiniProgram.class);
        if (miniProgram != null) {
            String userName = miniProgram.userName;
            if (TextUtils.isEmpty(userName)) {
                ToastUtil.toast(String.format(MyApplication.getContext().getResources().getString(R.string.common_exception_null_params), "userName"));
                return false;
            }
            int miniprogramType = miniProgram.miniprogramType;
            String path = miniProgram.path;
            try {//打开小程序
                IWXAPI api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID"); //初始化一个WXAPI实例
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = userName;
                if (!TextUtils.isEmpty(path)) {
                    req.path = path;
                }
                req.miniprogramType = miniprogramType;// 可选打开 开发版，体验版和正式版
                api.sendReq(req);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.toast("打开小程序异常");
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        return true;
    }

    /**
     * 状态栏兼容
     */
    @JavascriptInterface
    public boolean statusBarCompat(String value) {
        // Alias that behaves exactly like statusBar.
        return statusBar(value);
    }

    /**
     * 状态栏
     */
    @JavascriptInterface
    public boolean statusBar(String value) {
        CommonLogger.d(TAG, "statusBar: json:" + value);
        // backgroundColor must be a string that Color.parseColor accepts, such as "#RRGGBB". An
        // invalid or missing colour throws inside the try below and leaves the status bar
        // unchanged, yet the bridge still returns true.
        final StatusBar pageData = JacksonEngine.fromJson(value, StatusBar.class);
        if (pageData != null) {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String bgColor = pageData.backgroundColor;
                        boolean isDeepTextColor = pageData.isDeepTextColor;
                        // Hosts without a status-bar padding view skip the update entirely.
                        View statusBarPaddingView = mActivity.getStatusBarPaddingView();
                        if (statusBarPaddingView != null) {
                            try {
                                int color = Color.parseColor(bgColor);
                                Utils.initStatusBar(statusBarPaddingView, mActivity.getWindow(), color, isDeepTextColor);
                            } catch (Exception e) {

                            }
                        }
                    }
                });
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        return true;
    }

    /**
     * 保存图片
     */
    @JavascriptInterface
    public boolean saveImage(String json) {
        // Without storage permission it requests WRITE_EXTERNAL_STORAGE under code 106 and returns
        // false, so the page has to call again after the user grants it. With both url and name
        // present, the image opens in ImageDisplayActivity; nothing is written to storage here.
        CommonLogger.d(TAG, "saveImage: json:" + json);
        if (!PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionManager.requestPermission(mActivity, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return false;
        }
        final DownloadFile file = JacksonEngine.fromJson(json, DownloadFile.class);
        if (file != null) {
            final String downloadUrl = file.url;
            if (TextUtils.isEmpty(downloadUrl)) {
                ToastUtil.toast(String.format(MyApplication.getContext().getResources().getString(R.string.common_exception_null_params), "downloadUrl"));
                return false;
            }
            final String fileName = file.name;
            if (TextUtils.isEmpty(fileName)) {
                ToastUtil.toast(String.format(MyApplication.getContext().getString(R.string.common_exception_null_params), "fileName"));
                return false;
            }
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageDisplayActivity.start(mActivity, downloadUrl, fileName);
                    }
                });
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        return true;
    }

    /**
     * 下载文件
     */
    @JavascriptInterface
    public boolean downloadFile(String json) {
        // Picks one of three paths. A document ReaderWizard supports opens in FileDisplayActivity,
        // a GIF opens in ImageDisplayActivity, and anything else is downloaded here. The first two
        // return true as soon as the screen is posted; only the download path returns the real
        // outcome.
        CommonLogger.d(TAG, "downloadFile: json:" + json);
        if (!PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionManager.requestPermission(mActivity, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return false;
        }
        final DownloadFile file = JacksonEngine.fromJson(json, DownloadFile.class);
        if (file != null) {
            final String downloadUrl = file.url;
            if (TextUtils.isEmpty(downloadUrl)) {
                ToastUtil.toast(String.format(MyApplication.getContext().getResources().getString(R.string.common_exception_null_params), "downloadUrl"));
                return false;
            }
            final String fileName = file.name;
            if (TextUtils.isEmpty(fileName)) {
                ToastUtil.toast(String.format(MyApplication.getContext().getString(R.string.common_exception_null_params), "fileName"));
                return false;
            }
            // The device and the format parsed from fileName must both be supported by
            // ReaderWizard for the in-app viewer path, so the same URL under another name can take
            // a different branch.
            if (ReaderWizard.isSupportCurrentPlatform(mActivity) && ReaderWizard.isSupportExt(FileUtils.parseFormat(fileName))) {
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FileDisplayActivity.start(mActivity, downloadUrl, fileName);
                        }
                    });
                }
            } else {
                if (FileUtils.isGif(fileName)) {
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageDisplayActivity.start(mActivity, downloadUrl, fileName);
                            }
                        });
                    }
                } else {
                    // Synchronous download on the bridge call's own thread. The loading indicator
                    // is posted before the download and hidden after, and the call blocks until
                    // DownloadHelper returns. On success the toast also shows the download
                    // directory.
                    showLoading();
                    boolean isSuccess = DownloadHelper.download(downloadUrl, fileName);
                    CommonLogger.d(TAG, "downloadFile: isSuccess=" + isSuccess);
                    hideLoading();
                    if (!isSuccess) {
                        ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_file_download));
                    } else {
                        ToastUtil.toast(MyApplication.getContext().getString(R.string.common_success_file_download) + ",路径:" + DownloadHelper.getDownloadDir());
                    }
                    return isSuccess;
                }
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        return true;
    }

    /**
     * Posts the host's loading indicator to the UI thread, so it can be called from bridge or
     * worker threads.
     */
    private void showLoading() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) {
                        mActivity.showLoading();
                    }
                }
            });
        }
    }

    /**
     * Counterpart of showLoading. Both post to the same UI queue, so a show followed by a hide
     * runs in that order.
     */
    private void hideLoading() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) {
                        mActivity.hideLoading();
                    }
                }
            });
        }
    }


    /**
     * 选择文件
     */
    @JavascriptInterface
    public boolean selectFiles(String value) {
        // Needs storage permission like the other file calls. The host then opens either its image
        // picker or its file picker with the full params. Picked files reach the page through the
        // host, not through this return value, which is true even for bad JSON.
        if (!PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionManager.requestPermission(mActivity, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return false;
        }
        final SelectFilesParams params = JacksonEngine.fromJson(value, SelectFilesParams.class);
        if (params != null) {
            if (mActivity != null) {
                boolean isSelectOnlyImage = params.isSelectOnlyImage();
                if (isSelectOnlyImage) {
                    mActivity.toSelectImages(params);
                } else {
                    mActivity.toSelectFiles(params);
                }
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
        }
        return true;
    }

    /**
     * 文件转为base64
     */
    @JavascriptInterface
    public String encodeFileToBase64(String value) {
        // Returns {"code": base64} for a content Uri the pickers handed out. For any other scheme
        // the value is null, and org.json drops null values, so the reply is "{}". Unparseable
        // input also yields "{}", after a toast.
        SelectFilesData.SelectedFile selectedFile = JacksonEngine.fromJson(value, SelectFilesData.SelectedFile.class);
        JSONObject jsonObject = new JSONObject();
        if (selectedFile != null) {
            String path = selectedFile.getFilePath();
            // Only the content Uris that the pickers give the page; a file path would reach any
            // file of the app.
            Uri uri = Uri.parse(path);
            String encodeFileToBase64 = ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) ? ContentUriUtils.base64EncodeToString(uri) : null;
            try {
                jsonObject.put("code", encodeFileToBase64);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
        }
        return jsonObject.toString();
    }

    /**
     * 上传文件
     */
    @JavascriptInterface
    public boolean uploadFile(String value) {
        // Opens the system document picker for any openable file. The upload data is stored on the
        // host before the picker starts, so the host's handler for request code 100 can find it.
        // Only WebActivity and DebugActivity keep it; other hosts still open the picker.
        if (!PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionManager.requestPermission(mActivity, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return false;
        }
        final UploadData uploadData = JacksonEngine.fromJson(value, UploadData.class);
        if (uploadData != null) {
            // 指定任何类型的文件，OPEN_DOCUMENT
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("*/*");
            // 添加类别OPENABLE作为文档返回，并可打开。
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            Intent createChooser = Intent.createChooser(intent, "选择一个文件上传");
            if (mActivity != null) {
                if (mActivity instanceof WebActivity) {
                    ((WebActivity) mActivity).setUploadData(uploadData);
                } else if (mActivity instanceof DebugActivity) {
                    ((DebugActivity) mActivity).setUploadData(uploadData);
                }
                mActivity.startActivityForResult(createChooser, 100);
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
        }
        return true;
    }

    /**
     * 上传图片
     */
    @JavascriptInterface
    public boolean uploadImage(String value) {
        // max must be positive, and multiple decides the picker limit: max 9 with multiple true
        // allows 9 picks, and multiple false allows 1. The picker also needs camera permission;
        // without it the call only requests permissions, and the page must try again.
        if (!PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionManager.requestPermission(mActivity, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return false;
        }
        final UploadData uploadData = JacksonEngine.fromJson(value, UploadData.class);
        if (uploadData != null) {
            int max = uploadData.max;
            if (max <= 0) {
                ToastUtil.toast(MyApplication.getContext().getString(R.string.common_upload_image_limit));
                return false;
            }
            int maxCount = 1;
            if (uploadData.multiple) {
                maxCount = max;
            } else {
                maxCount = 1;
            }
            // This second check adds CAMERA because the picker allows capture. The request in the
            // else branch asks for write storage and camera under code 106.
            if (PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
                // Show mode is 3 when isOnlyCameraPhoto is set and 0 otherwise. Request code 256
                // identifies the picker result.
                MediaPicker.create(mActivity)
                        .enableCapture(true) // 允许拍摄
                        .setShowMode(uploadData.isOnlyCameraPhoto ? 3 : 0)       // 设置显示模式
                        .setSingleType(false)
                        .setShowOrigin(true)
                        .setMaxCount(maxCount)
                        .setOnResultListener(new OnResultListener() {
                            @Override
                            public void onHandleResult(List<Uri> uriList, List<String> pathList) {
                                if (pathList != null && !pathList.isEmpty()) {
                                    // Only the path list is used, and an empty or null list starts
                                    // no upload.
                                    uploadImages(uploadData, pathList);
                                }
                            }
                        }).start(256);
            } else {
                PermissionManager.requestPermission(mActivity, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
        }
        return true;
    }

    /**
     * 上传视频
     */
    @JavascriptInterface
    public boolean uploadVideo(String value) {
        // Same flow as uploadImage, with the picker in show mode 2. The picked paths go to the
        // two-argument uploadVideo.
        if (!PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionManager.requestPermission(mActivity, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return false;
        }
        final UploadData uploadData = JacksonEngine.fromJson(value, UploadData.class);
        if (uploadData != null) {
            int max = uploadData.max;
            if (max <= 0) {
                ToastUtil.toast(MyApplication.getContext().getString(R.string.common_upload_video_limit));
                return false;
            }
            int maxCount = 1;
            if (uploadData.multiple) {
                maxCount = max;
            } else {
                maxCount = 1;
            }
            if (PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
                MediaPicker.create(mActivity)
                        .enableCapture(true) // 允许拍摄
                        .setShowMode(2)       // 设置显示模式
                        .setSingleType(false)
                        .setShowOrigin(true)
                        .setMaxCount(maxCount)
                        .setOnResultListener(new OnResultListener() {
                            @Override
                            public void onHandleResult(List<Uri> uriList, List<String> pathList) {
                                if (pathList != null && !pathList.isEmpty()) {
                                    uploadVideo(uploadData, pathList);
                                }
                            }
                        }).start(256);
            } else {
                PermissionManager.requestPermission(mActivity, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
        }
        return true;
    }

    /**
     * Uploads each picked video on the short worker pool while a progress dialog shows. Each file
     * gets its own signature request and multipart POST. Every returned Accessory reaches the host
     * in a separate {"videoInfo": {...}} call, so two videos give two callbacks, and only
     * WebActivity and MainActivity hosts receive them.
     */
    public void uploadVideo(final UploadData uploadData, final List<String> pathList) {
        final ProgressDialog dialog = new ProgressDialog(mActivity);
        dialog.setMessage("正在上传");
        dialog.show();
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Accessory> accessoryList = new ArrayList<>();
                    // With no stored login record, loginResult is null and the token read throws.
                    // The Throwable catch below then shows the failure toast and closes the
                    // dialog.
                    String jsonLoginResult = MMKVHelper.getString("loginResult", null);
                    final LoginResult loginResult = JacksonEngine.fromJson(jsonLoginResult, LoginResult.class);
                    String jwtToken = loginResult.getJwtToken();
                    ApiService apiService = mActivity.getApiService();
                    for (String path : pathList) {
                        // Videos are uploaded from their original paths, with no compression step.
                        File file = new File(path);
                        executeUploadImage(accessoryList, jwtToken, apiService, file, uploadData);
                    }

                    // The host callbacks run on this worker thread, before the dialog is
                    // dismissed.
                    for (Accessory accessory : accessoryList) {
                        String jsonImageInfo = JacksonEngine.toJson(accessory);
                        if (mActivity != null) {
                            if (mActivity instanceof WebActivity) {
                                ((WebActivity) mActivity).uploadVideoSuccess("{\"videoInfo\": " + jsonImageInfo + "}");
                            } else if (mActivity instanceof MainActivity) {
                                ((MainActivity) mActivity).uploadVideoSuccess("{\"videoInfo\": " + jsonImageInfo + "}");
                            }
                        }
                    }
                    // Dismissal is posted to the UI thread and skipped if the dialog is no longer
                    // showing.
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                } catch (Throwable throwable) {
                    // Any throwable ends the whole batch, whether from a missing login record or
                    // an IOException in the signature call. Files after the failing one are not
                    // uploaded, and the Accessory objects collected so far are never sent to the
                    // page.
                    throwable.printStackTrace();
                    ToastUtil.toast("视频选择上传异常");
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * Uploads picked images on the short worker pool. A single image is shrunk by BitmapUtil; two
     * or more are compressed as a batch by Luban. Either way, all returned Accessory objects go to
     * the host in one {"imageInfo": [...]} call, and nothing is reported if none succeeded.
     */
    public void uploadImages(final UploadData uploadData, final List<String> pathList) {
        final ProgressDialog dialog = new ProgressDialog(mActivity);
        dialog.setMessage("正在上传");
        dialog.show();
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Accessory> accessoryList = new ArrayList<>();
                    // Exactly one path takes the BitmapUtil route; two or more take the Luban
                    // batch route.
                    if (pathList.size() == 1) {
                        String jsonLoginResult = MMKVHelper.getString("loginResult", null);
                        final LoginResult loginResult = JacksonEngine.fromJson(jsonLoginResult, LoginResult.class);
                        String jwtToken = loginResult.getJwtToken();
                        ApiService apiService = mActivity.getApiService();
                        // The File returned by BitmapUtil, not the original path, is the one
                        // uploaded.
                        File file = BitmapUtil.compressBmpToFile(BitmapUtil.compressImageFromFile(pathList.get(0)), new File(pathList.get(0)));
                        executeUploadImage(accessoryList, jwtToken, apiService, file, uploadData);
                        if (accessoryList.size() > 0) {
                            String jsonImageInfo = JacksonEngine.toJson(accessoryList);
                            if (mActivity != null) {
                                if (mActivity instanceof WebActivity) {
                                    ((WebActivity) mActivity).uploadImageSuccess("{\"imageInfo\": " + jsonImageInfo + "}");
                                } else if (mActivity instanceof MainActivity) {
                                    ((MainActivity) mActivity).uploadImageSuccess("{\"imageInfo\": " + jsonImageInfo + "}");
                                }
                            }
                        }
                    } else {
                        // ignoreBy(512) is Luban's size threshold in KB, below which images are
                        // not recompressed. get() runs synchronously, so it belongs on this worker
                        // thread. getExternalCacheDir() returns null when shared storage is
                        // unavailable; that throws here and ends in the failure toast.
                        List<File> files = Luban.with(MyApplication.getContext())
                                .load(pathList)
                                .ignoreBy(512)
                                .setTargetDir(MyApplication.getContext().getExternalCacheDir().getAbsolutePath())
                                .get();
                        // The token and ApiService are read once and shared by every file in the
                        // batch.
                        String jwtToken = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class).getJwtToken();
                        ApiService apiService = mActivity.getApiService();
                        for (File file : files) {
                            executeUploadImage(accessoryList, jwtToken, apiService, file, uploadData);
                        }
                        if (accessoryList.size() > 0) {
                            String jsonImageInfo = JacksonEngine.toJson(accessoryList);
                            if (mActivity != null) {
                                if (mActivity instanceof WebActivity) {
                                    ((WebActivity) mActivity).uploadImageSuccess("{\"imageInfo\": " + jsonImageInfo + "}");
                                } else if (mActivity instanceof MainActivity) {
                                    ((MainActivity) mActivity).uploadImageSuccess("{\"imageInfo\": " + jsonImageInfo + "}");
                                }
                            }
                        }
                    }

                    // Reached after either branch, so the dialog closes even when no image
                    // succeeded.
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();

                    ToastUtil.toast("图片选择上传异常");
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Two-step upload of one file: fetch a signature from "/api" plus signatureUrl with the JWT
     * and the URL-encoded name, then post the form to uploadUrl. With signatureUrl "/sign" the
     * request path is "/api/sign", and a name like "a b.jpg" is sent as "a+b.jpg". An IOException
     * from the signature call propagates to the caller's catch.
     */
    private void executeUploadImage(List<Accessory> accessoryList, String jwtToken, ApiService apiService, File file, UploadData uploadData) throws IOException {
        String uploadUrl = uploadData.uploadUrl;
        String signatureUrl = uploadData.signatureUrl;
        String fileName = URLEncoder.encode(file.getName());
        Response<ApiResult<ResourceSignature>> resSignatureResponse = apiService.getResSignature("/api" + signatureUrl, jwtToken, fileName).execute();
        ApiException exception = ApiException.analyzeResponse(MyApplication.getContext(), resSignatureResponse, 19);
        if (exception != null) {
            // An API error only shows a toast: this file adds nothing to accessoryList, and the
            // caller moves on to the next file.
            ToastUtil.toast("接口报错");
        } else {
            ApiResult<ResourceSignature> body = resSignatureResponse.body();
            ResourceSignature resourceSignature = body.data;
            if (resourceSignature == null) {
                // A response with no data is treated like an error: a toast, and no entry in the
                // list.
                ToastUtil.toast("接口返回数据有误");
            } else {
                // Capacity 7 with load factor 1.0 holds exactly the seven form fields below
                // without resizing.
                Map<String, Object> paramMap = new HashMap<>(7, 1.0f);
                paramMap.put("key", resourceSignature.getKey());
                paramMap.put("policy", resourceSignature.getPolicy());
                paramMap.put("callback", resourceSignature.getCallback());
                paramMap.put("signature", resourceSignature.getSignature());
                paramMap.put("OSSAccessKeyId", resourceSignature.getAccessId());
                paramMap.put("host", resourceSignature.getHost());
                // Sent as the string "200", because postFile turns every value into text with
                // String.valueOf.
                paramMap.put("success_action_status", 200);
                postFile(uploadUrl, paramMap, file, fileName, accessoryList);
            }
        }
    }


    /**
     * Posts a multipart form synchronously. Each param becomes a text part through String.valueOf,
     * so a null value is sent as "null", and the file, if any, is added last as part "file" with a
     * MIME type worked out from the file. A successful response is parsed and its data appended to
     * the caller's accessoryList; failures only toast, so the caller sees failure only as a list
     * that did not grow.
     */
    protected void postFile(final String url, final Map<String, Object> params, File file, String fileName, List<Accessory> accessoryList) {
        OkHttpClient okHttpClient = RetrofitFactory.getHttpClient();
        /*构建上传文件类型及参数body*/
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (String key : params.keySet()) {
                bodyBuilder.addFormDataPart(key, String.valueOf(params.get(key)));
            }
        }
        if (file != null) {
            /*单个文件*/
            RequestBody requestBody = RequestBody.create(MediaType.parse(com.soldevel.common.util.FileUtils.getMIMEType(file)), file);
            bodyBuilder.addFormDataPart("file", fileName, requestBody);
        }
        RequestBody requestBody = bodyBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .tag(mActivity)
                .build();
        // A derived client keeps the shared client's settings but uses a 20-second read timeout
        // for this upload. try-with-resources closes the response on every path.
        try (okhttp3.Response response = okHttpClient.newBuilder()
                    .readTimeout(20000, TimeUnit.MILLISECONDS)
                    .build()
                    .newCall(request)
                    .execute()) {
            if (response.isSuccessful()) {
                String json = response.body().string();
                // The anonymous TypeReference subclass carries the full ApiResult<Accessory> type
                // to Jackson, so data is built as an Accessory rather than a map.
                ApiResult<Accessory> apiResult = JacksonEngine.fromJson(json, new TypeReference<ApiResult<Accessory>>() {
                });
                // A body that does not parse, or that has no data, adds nothing to the list.
                Accessory accessory = apiResult != null ? apiResult.data : null;
                if (accessory != null) {
                    accessoryList.add(accessory);
                }
            } else {
                // Responses outside the 2xx range only toast, and the list is left unchanged.
                ToastUtil.toast("图片选择上传异常");
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.toast("图片选择上传异常");
        }
    }

    /**
     * 打开登录页面
     */
    @JavascriptInterface
    public void openLoginActivity() {
        // Opens the login screen with the logout flag off and finishes this page, both on the UI
        // thread.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoginActivity.start(mActivity, false);
                    mActivity.finish();
                }
            });
        }
    }

    /**
     * 打开登录页面
     */
    @JavascriptInterface
    public void openLoginPage(String value) {
        // Missing or unparseable JSON is treated as isLogout false, and the login screen still
        // opens.
        final LoginPageData loginPageData = JacksonEngine.fromJson(value, LoginPageData.class);
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isLogout = false;
                    if (loginPageData != null) {
                        isLogout = loginPageData.isLogout;
                    }
                    LoginActivity.start(mActivity, isLogout);
                    mActivity.finish();
                }
            });
        }
    }

    /**
     * 退出登录
     */
    @JavascriptInterface
    public boolean logOut() {
        // Starts the login screen with the logout flag on, then finishes every activity the
        // application tracks. The return value is true even when there is no host.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoginActivity.start(mActivity, true);
                    MyApplication.finishAllActivity();
                }
            });
        }
        return true;
    }

    /**
     * 打开招行支付
     */
    @JavascriptInterface
    public boolean CMBPay(String value) {
        // Only a PayActivity host acts on this. It receives the page's info together with a fixed
        // app deep link, a fixed web payment endpoint and the literal "pay". Other hosts ignore
        // the call, and bad JSON only toasts, so the method returns true on every path.
        CMBPay cmbPay = JacksonEngine.fromJson(value, CMBPay.class);
        if (cmbPay != null) {
            final String info = cmbPay.info;
            if (mActivity instanceof PayActivity) {
                ((PayActivity) mActivity).cmbPay(info,
                        "cmbmobilebank://" + "CMBLS/FunctionJump?action=gofuncid&funcid=200013&serverid=CMBEUserPay&requesttype=post&cmb_app_trans_parms_start=here",
                        "https://" + "netpay.cmbchina.com/netpayment/BaseHttp.dll?H5PayJsonSDK",
                        "pay");
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
        }
        return true;
    }

    /**
     * 退出H5页面到主页
     */
    @JavascriptInterface
    public boolean goHome() {
        // Starts MainActivity on the UI thread without finishing this page.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.start(mActivity);
                }
            });
        }
        return true;
    }

    /**
     * 打开h5页面
     */
    @JavascriptInterface
    public boolean openPage(String value) {
        // Opens the URL in a new WebActivity. A URL containing the account-list path is replaced
        // by a fixed host prefix, the first 31 characters of the literal below, followed by that
        // page path with two support flags. The page's own host and query are then dropped.
        CommonLogger.d(TAG, "openPage: json=" + value);
        PageData pageData = JacksonEngine.fromJson(value, PageData.class);
        if (pageData != null) {
            String url = pageData.url;
            if (TextUtils.isEmpty(url)) {
                ToastUtil.toast(String.format(MyApplication.getContext().getString(R.string.common_exception_null_params), "url"));
                return false;
            }
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String loadUrl = url;
                        if (url.contains("/manage/pages/accountList/index")) {
                            String hostUrl = "https://suite-app.saasx.example/api/";
                            String host = hostUrl.substring(0, 31);
                            loadUrl = host + "/manage/pages/accountList/index?isSupportDH=1&isSupportGH=1";
                        }
                        WebActivity.start(mActivity, loadUrl, false);
                    }
                });
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        return true;
    }

    /**
     * 打开h5支付页面
     */
    @JavascriptInterface
    public boolean openPayPage(String value) {
        // Same checks as openPage, but it opens PayActivity with the URL left unchanged.
        CommonLogger.d(TAG, "openPage: json=" + value);
        PageData pageData = JacksonEngine.fromJson(value, PageData.class);
        if (pageData != null) {
            final String url = pageData.url;
            if (TextUtils.isEmpty(url)) {
                ToastUtil.toast(String.format(MyApplication.getContext().getString(R.string.common_exception_null_params), "url"));
                return false;
            }
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PayActivity.start(mActivity, url, false);
                    }
                });
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        return true;
    }

    /**
     * 打开注册页面
     */
    @JavascriptInterface
    public void openRegisterPage() {
        // Clears the login flag on any stored record, so getAccountData and getOrganization answer
        // "{}" afterwards. It then opens the registration page and finishes every tracked
        // activity.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String json = MMKVHelper.getString("loginResult", null);
                    LoginResult loginResult = JacksonEngine.fromJson(json, LoginResult.class);
                    if (loginResult != null) {
                        loginResult.setLogin(false);
                        MMKVHelper.putString("loginResult", JacksonEngine.toJson(loginResult));
                    }
                    String url = "https://accounts.saasx.example/api/";
                    // The domain is the first 30 characters of the literal, and the page path
                    // below is appended to it.
                    String domain = url.substring(0, 30);
                    // %1s is a width specifier, not an argument index, so the two placeholders
                    // take the two format arguments in order: the analytics anonymous id as
                    // touristId, then the fixed value as tenantId.
                    String registerUrl = domain + "/client/pages/init/init?touristId=%1s&tenantId=%1s&targetPage=register";
                    WebActivity.start(mActivity, String.format(registerUrl, SensorsDataUtil.getAnonymousId(), "3473583"), false);
                    MyApplication.finishAllActivity();
                }
            });
        }
    }

    /**
     * 获取版本号、版本名称
     */
    @JavascriptInterface
    public String getVersion() {
        // Returns an empty string, not JSON, when there is no host. Otherwise versionCode appears
        // twice: as a string, and as an int under versionCodeInt.
        if (mActivity == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            int versionCode = Utils.getVersionCode(mActivity);
            String versionName = Utils.getVersionName(mActivity);
            jsonObject.put("platform", "Android");
            jsonObject.put("versionCode", String.valueOf(versionCode));
            jsonObject.put("versionCodeInt", versionCode);
            jsonObject.put("versionName", versionName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 获取版本号
     */
    @JavascriptInterface
    public String getVersionCode() {
        // Same empty-string rule as getVersion; only the string form of versionCode is returned.
        if (mActivity == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            int versionCode = Utils.getVersionCode(mActivity);
            jsonObject.put("versionCode", String.valueOf(versionCode));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 是否是brand app
     */
    @JavascriptInterface
    public String isBrandApp() {
        // Looks up a bool resource named is_brand at run time. If that resource does not exist,
        // getIdentifier gives 0, getBoolean throws, and isBrand stays false. The tenantId value is
        // a fixed literal.
        if (mActivity == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        boolean isBrand = false;
        try {
            int resId = mActivity.getResources().getIdentifier("is_brand", "bool",
                    mActivity.getPackageName());
            isBrand = mActivity.getResources().getBoolean(resId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            jsonObject.put("isBrand", isBrand);
            jsonObject.put("tenantId", "3473583");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 获取插件版本信息
     * {"platform":"Android","versionCode":"100","versionName":"1.0.0"}
     */
    @JavascriptInterface
    public String getPluginVersion() {
        // Fixed plugin version values, separate from the app's own version; an empty string when
        // there is no host.
        if (mActivity == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platform", "Android");
            jsonObject.put("versionCode", "100");
            jsonObject.put("versionName", "1.0.0");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 拨打电话
     */
    @JavascriptInterface
    public boolean call(String json) {
        // Dials directly with ACTION_CALL when CALL_PHONE is granted. Otherwise a dialog explains
        // the request and, on confirm, asks for the permission under code 105. No call is placed
        // in that case, so the page must call again; the return value reflects only the input
        // checks.
        PhoneInfo phoneInfo = JacksonEngine.fromJson(json, PhoneInfo.class);
        if (phoneInfo != null) {
            final String phone = phoneInfo.phone;
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.toast(String.format(MyApplication.getContext().getString(R.string.common_exception_null_params), "phone"));
                return false;
            }
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.CALL_PHONE)) {
                            // 确认拨打
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                            mActivity.startActivity(intent);
                        } else {
                            // 申请权限
                            new PermissionDialog.Builder(mActivity.getContext())
                                    .setTitle(mActivity.getString(R.string.common_text_tips))
                                    .setMessage(mActivity.getString(R.string.common_text_request_phone_call))
                                    .setPositiveText(mActivity.getString(R.string.common_text_confirm))
                                    .setNegativeText(mActivity.getString(R.string.common_text_cancel))
                                    .setCancelableType(3)
                                    .setOnDialogClickListener(new BaseDialog.OnDialogClickListener() {
                                        @Override
                                        public void onPositive() {
                                            PermissionManager.requestPermission(mActivity,
                                                    105,
                                                    Manifest.permission.CALL_PHONE);
                                        }

                                        @Override
                                        public void onNegative() {

                                        }
                                    })
                                    .build().show();
                        }
                    }
                });
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        return true;
    }

    /**
     * 返回上一级
     */
    @JavascriptInterface
    public boolean goBack(String json) {
        // A hierarchy of 1 or less, including the default 0 when the key is missing, finishes only
        // this activity. A larger value is passed to MyApplication.finishActivity. In both cases
        // isRefresh and pageName are set before finishing when requested, so they are in place
        // when another activity resumes.
        CommonLogger.d(TAG, "goBack: json=" + json);
        final GoBack goBack = JacksonEngine.fromJson(json, GoBack.class);
        if (goBack != null) {
            CommonLogger.d(TAG, "goBack: " + goBack.toString());
            if (goBack.hierarchy <= 1) {
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (goBack.isRefresh) {
                                isRefresh = true;
                                pageName = goBack.pageName;
                            }
                            mActivity.finish();
                        }
                    });
                }
            } else {
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (goBack.isRefresh) {
                                isRefresh = true;
                                pageName = goBack.pageName;
                            }
                            MyApplication.finishActivity(goBack.hierarchy);
                        }
                    });
                }
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        return true;
    }

    /**
     * 发送邮件
     */
    @JavascriptInterface
    public boolean openEmail(String json) {
        // The address goes into a mailto: Uri shown through the system chooser; the subject and
        // body extras are empty strings.
        EmailInfo emailInfo = JacksonEngine.fromJson(json, EmailInfo.class);
        if (emailInfo != null) {
            String email = emailInfo.email;
            if (TextUtils.isEmpty(email)) {
                ToastUtil.toast(String.format(MyApplication.getContext().getString(R.string.common_exception_null_params), "email"));
                return false;
            }

            if (mActivity == null) {
                return false;
            }

            Uri uri = Uri.parse("mailto:" + email);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_EMAIL, email);
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.startActivity(Intent.createChooser(intent, "选择邮箱"));
                    }
                });
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        return true;
    }

    /**
     * 获取组织数据
     */
    @JavascriptInterface
    public String getOrganization() {
        // Returns the stored organization JSON, or "" when none is stored, only while a login
        // record with the flag set exists; otherwise it returns "{}".
        String organizationResult = MMKVHelper.getString("organizationResult", "");
        // 验证是否登录
        String jsonLoginResult = MMKVHelper.getString("loginResult", null);
        final LoginResult loginResult = JacksonEngine.fromJson(jsonLoginResult, LoginResult.class);
        if (loginResult != null && loginResult.isLogin()) {
            return organizationResult;
        } else {
            return "{}";
        }
    }

    /**
     * 获取供应商信息
     */
    @JavascriptInterface
    public String getSupplierInfo() {
        // Raw stored JSON, or null when the key was never written. Unlike getOrganization, there
        // is no login check.
        return MMKVHelper.getString("admininfoResult", null);
    }

    @JavascriptInterface
    public String getRolePermissions() {
        // Raw stored role permissions, or null when absent. Like getSupplierInfo, it does not
        // check the login flag.
        return MMKVHelper.getString("rolePermissions", null);
    }

    /**
     * 复制文本
     */
    @JavascriptInterface
    public boolean copyText(String json) {
        // Empty text is rejected with a toast and false. Otherwise the clipboard write is posted
        // to the UI thread, and true is returned at once.
        final CopyText copyText = JacksonEngine.fromJson(json, CopyText.class);
        if (copyText != null) {
            final String text = copyText.text;
            if (TextUtils.isEmpty(text)) {
                ToastUtil.toast(String.format(MyApplication.getContext().getResources().getString(R.string.common_exception_null_params), "text"));
                return false;
            }
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("Copy Text", text));
                    }
                });
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        return true;
    }

    /**
     * 检查版本
     */
    @JavascriptInterface
    public boolean checkUpgrade() {
        // Delegates to the host's own checkUpgrade; hosts other than WebActivity and MainActivity
        // ignore it.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity instanceof WebActivity) {
                        ((WebActivity) mActivity).checkUpgrade();
                    } else if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).checkUpgrade();
                    }
                }
            });

        }
        return true;
    }

    /**
     * 扫描二维码
     */
    @JavascriptInterface
    public boolean scanCode() {
        // With camera permission, the scanner opens with WebActivity.REQUEST_CODE_SCAN, so the
        // host's result handler receives the scan. Without it, only the request under code 101 is
        // made. True is returned either way.
        if (PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.CAMERA)) {
            ScannerActivity.start(mActivity, WebActivity.REQUEST_CODE_SCAN);
        } else {
            PermissionManager.requestPermission(mActivity,
                    101,
                    Manifest.permission.CAMERA);
        }
        return true;
    }

    /**
     * 请求摄像头权限
     */
    @JavascriptInterface
    public boolean requestCameraPermission() {
        // Returns the current grant state. When it is false, it also starts the request under code
        // 101, so the page learns the outcome only by calling again.
        if (PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.CAMERA)) {
            return true;
        } else {
            PermissionManager.requestPermission(mActivity,
                    101,
                    Manifest.permission.CAMERA);
            return false;
        }
    }

    /**
     * 只显示摄像头界面
     */
    @JavascriptInterface
    public String showCamera(String value) {
        // Asks the host to show the camera, then returns {"cameraHeight": n}. It returns null when
        // permission is missing, the host is not an OnCameraListener, or the JSON does not parse.
        // The height comes from ViewFinderView1 for the full width and the screen height minus
        // status and navigation bars: a screen of 2400 with bars of 80 and 120 leaves 2200.
        if (PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.CAMERA)) {
            if (mActivity instanceof OnCameraListener) {
                CameraLayout cameraLayout = JacksonEngine.fromJson(value, CameraLayout.class);
                if (cameraLayout != null) {
                    int marginTop = cameraLayout.marginTop;
                    int h = Utils.getScreenHeight(mActivity);
                    int w = Utils.getScreenWidth(mActivity);
                    h = h - Utils.getStatusBarHeight(mActivity) - Utils.getNavigationBarHeight(mActivity);
                    int cameraHeight = ViewFinderView1.calcCameraHeight(MyApplication.getContext(), w, h);
                    ((OnCameraListener) mActivity).showCamera(marginTop, cameraLayout.type, cameraLayout.manual);
                    return "{\"cameraHeight\": " + cameraHeight + "}";
                } else {
                    ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
                }
            }
        } else {
            PermissionManager.requestPermission(mActivity,
                    101,
                    Manifest.permission.CAMERA);
        }
        return null;
    }

    /**
     * 隐藏摄像头界面
     */
    @JavascriptInterface
    public boolean hideCamera() {
        if (mActivity instanceof OnCameraListener) {
            ((OnCameraListener) mActivity).hideCamera();
        }
        return true;
    }

    /**
     * 保存来单提醒
     */
    @JavascriptInterface
    public boolean saveVoiceSetting(String value) {
        // Types 1, 2 and 3 select the three stored voice flags. Any other type stores nothing, yet
        // the method still returns true.
        VoiceSetting voiceSetting = JacksonEngine.fromJson(value, VoiceSetting.class);
        if (voiceSetting != null) {
            boolean on = voiceSetting.turnOn;
            if (voiceSetting.type == 1) {
                MMKVHelper.putBoolean("voice_customer_order", on);
            } else if (voiceSetting.type == 2) {
                MMKVHelper.putBoolean("voice_member_order", on);
            } else if (voiceSetting.type == 3) {
                MMKVHelper.putBoolean("voice_business_opportunity", on);
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        return true;
    }

    /**
     * 获取来单提醒
     */
    @JavascriptInterface
    public String getVoiceSetting() {
        // Each flag is false when it was never saved. The stored voice_member_order flag is
        // reported under memberOrderVoice.
        boolean isOpenCustomerNewOrder = MMKVHelper.getBoolean("voice_customer_order", false);
        boolean isOpenTenantNewOrder = MMKVHelper.getBoolean("voice_member_order", false);
        boolean isOpenBusinessOpportunity = MMKVHelper.getBoolean("voice_business_opportunity", false);
        JSONObject json = new JSONObject();
        try {
            json.put("memberOrderVoice", isOpenTenantNewOrder);
            json.put("customerOrderVoice", isOpenCustomerNewOrder);
            json.put("businessOpportunityVoice", isOpenBusinessOpportunity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 保存视频播放设置
     */
    @JavascriptInterface
    public boolean setVideoNetwork(String value) {
        // Stores the page's type as given under video_network; getVideoNetwork reads it back, with
        // 0 when it was never set.
        VideoNetwork videoNetwork = JacksonEngine.fromJson(value, VideoNetwork.class);
        if (videoNetwork != null) {
            int type = videoNetwork.getType();
            MMKVHelper.putInt("video_network", type);
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        return true;
    }

    /**
     * 获取视频播放设置
     */
    @JavascriptInterface
    public String getVideoNetwork() {
        int type = MMKVHelper.getInt("video_network", 0);
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 获取当前网络
     */
    @JavascriptInterface
    public String getNetwork() {
        // isWifi is true only when an active network exists, is connected and is of TYPE_WIFI. Any
        // exception, including one from a null host, leaves it false.
        boolean isWifi = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // 获取可用的网络连接管理对象
                NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnected()) {
                    //如果当前的网络连接可用
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        //判断wifi
                        isWifi = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("isWifi", isWifi);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }


    /**
     * 蓝牙打印
     */
    @JavascriptInterface
    public boolean bluetoothPrint(String json) {
        // Prints a customer order receipt on the saved Bluetooth printer. If anything in the chain
        // is missing, the print tips dialog appears instead and offers the connect screen: no
        // adapter, adapter off, no device chosen on the printer set-up screen, or no remote
        // device. Otherwise toConnectSocket opens the socket and fetches footer settings, and
        // onPrintSuccess writes the ticket.
        final CustomerOrderReceipts customerOrderReceipts = JacksonEngine.fromJson(json, CustomerOrderReceipts.class);
        if (customerOrderReceipts != null) {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (bluetoothAdapter == null) {
                            //不支持蓝牙
                            showPrintDialog();
                        } else {
                            // 蓝牙是否打开
                            boolean enabled = bluetoothAdapter.isEnabled();
                            //未打开,提示去设置页打开
                            if (!enabled) {
                                showPrintDialog();
                            } else {
                                // 已打开
                                if (PrintEquipmentSetActivity.mBluetoothDeviceVo != null && PrintEquipmentSetActivity.mBluetoothDeviceVo.getDevice() != null) {
                                    //本次循环存在蓝牙连接
                                    String address = PrintEquipmentSetActivity.mBluetoothDeviceVo.getDevice().getAddress();
                                    // The address comes from the static device held by
                                    // PrintEquipmentSetActivity, so the printer chosen there is
                                    // reused by every print call.
                                    BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(address);
                                    if (remoteDevice == null) {
                                        showPrintDialog();
                                    }else {
                                        List<CustomerOrderReceipts.OrderDetail> orderDetails = customerOrderReceipts.getOrderDetails();
                                        int size = 0;
                                        if (orderDetails != null) {
                                            size = orderDetails.size();
                                        }
                                        int len = json.length();
                                        // This is the pause after printing before the socket
                                        // closes, not a connect timeout. Fewer than 45 detail
                                        // lines and JSON shorter than 3000 characters give 300 ms:
                                        // 10 lines in 1200 characters wait 300 ms, while 50 lines
                                        // wait 1000 ms.
                                        int timeout = size < 45 && len < 3000 ? 300 : 1000;
                                        toConnectSocket(timeout, remoteDevice, mActivity, new OnPrintListener() {
                                            @Override
                                            public void onPrintSuccess(PrintSettingResult result) {
                                                // Runs on toConnectSocket's single scheduler thread
                                                // while the socket is open. The footer list is
                                                // parsed from the JSON array in result.getValue().
                                                List<PrintSetting> printSettingList = null;
                                                if (result != null) {
                                                    String value = result.getValue();
                                                    if (!TextUtils.isEmpty(value)) {
                                                        printSettingList = JacksonEngine.fromJson(value, new TypeReference<List<PrintSetting>>() {
                                                        });
                                                    }
                                                }
                                                // The footer is null when the settings value is
                                                // empty.
                                                customerOrderReceipts.setFooter(printSettingList);
                                                PrintHelper.printCustomerOrderTicket58(customerOrderReceipts, HybridPlugin.this.outputStream, this);
                                            }

                                            @Override
                                            public void onPrintError() {
                                                // Reached when toConnectSocket finished without
                                                // obtaining an output stream.
                                                showPrintDialog();
                                            }
                                        });
                                    }

                                } else {
                                    showPrintDialog();
                                }
                            }
                        }
                    }
                });
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        return true;
    }

    @JavascriptInterface
    public void openBluetoothSetting() {
        // Opens the printer connection screen from the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BluePrintConnectActivity.start(mActivity);
            }
        });
    }

    /**
     * 销售单打印
     */
    @JavascriptInterface
    public boolean printSaleOrder(String json) {
        // Same connection chain and pause rule as bluetoothPrint, using the sale order's detail
        // count. The footer settings are attached before printSaleOrderTicket58 writes the ticket.
        final SaleOrderReceipts result = JacksonEngine.fromJson(json, SaleOrderReceipts.class);
        if (result != null) {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (bluetoothAdapter == null) {
                            //不支持蓝牙
                            showPrintDialog();
                        } else {
                            // 蓝牙是否打开
                            boolean enabled = bluetoothAdapter.isEnabled();
                            //未打开,提示去设置页打开
                            if (!enabled) {
                                showPrintDialog();
                            } else {
                                // 已打开
                                if (PrintEquipmentSetActivity.mBluetoothDeviceVo != null && PrintEquipmentSetActivity.mBluetoothDeviceVo.getDevice() != null) {
                                    //本次循环存在蓝牙连接
                                    String address = PrintEquipmentSetActivity.mBluetoothDeviceVo.getDevice().getAddress();
                                    BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(address);
                                    if (remoteDevice == null) {
                                        showPrintDialog();
                                    }else {
                                        List<SaleOrderReceipts.OrderDetail> orderDetails = result.getOrderDetails();
                                        int size = 0;
                                        if (orderDetails != null) {
                                            size = orderDetails.size();
                                        }
                                        int len = json.length();
                                        int timeout = size < 45 && len < 3000 ? 300 : 1000;
                                        toConnectSocket(timeout, remoteDevice, mActivity, new OnPrintListener() {
                                            @Override
                                            public void onPrintSuccess(PrintSettingResult printSettingResult) {
                                                List<PrintSetting> printSettingList = null;
                                                if (printSettingResult != null) {
                                                    String value = printSettingResult.getValue();
                                                    if (!TextUtils.isEmpty(value)) {
                                                        printSettingList = JacksonEngine.fromJson(value, new TypeReference<List<PrintSetting>>() {
                                                        });
                                                    }
                                                }
                                                result.setFooter(printSettingList);
                                                PrintHelper.printSaleOrderTicket58(result, HybridPlugin.this.outputStream, this);
                                            }

                                            @Override
                                            public void onPrintError() {
                                                showPrintDialog();
                                            }
                                        });
                                    }

                                } else {
                                    showPrintDialog();
                                }
                            }
                        }
                    }
                });
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        return true;
    }

    /**
     * 订单打印
     */
    @JavascriptInterface
    public boolean printTicket(String json) {
        // Same connection chain as bluetoothPrint, with the middle table rows used as the line
        // count for the pause rule. Once connected, it writes the OrderPrintTemplate bytes
        // straight to the shared stream, without any footer settings.
        final OrderPrintVo result = JacksonEngine.fromJson(json, OrderPrintVo.class);
        if (result != null) {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (bluetoothAdapter == null) {
                            //不支持蓝牙
                            showPrintDialog();
                        } else {
                            // 蓝牙是否打开
                            boolean enabled = bluetoothAdapter.isEnabled();
                            //未打开,提示去设置页打开
                            if (!enabled) {
                                showPrintDialog();
                            } else {
                                // 已打开
                                if (PrintEquipmentSetActivity.mBluetoothDeviceVo != null && PrintEquipmentSetActivity.mBluetoothDeviceVo.getDevice() != null) {
                                    //本次循环存在蓝牙连接
                                    String address = PrintEquipmentSetActivity.mBluetoothDeviceVo.getDevice().getAddress();
                                    BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(address);
                                    if (remoteDevice == null) {
                                        showPrintDialog();
                                    }else {
                                        List<OrderPrintVo.TableType> orderDetails = result.getMiddleList();
                                        int size = 0;
                                        if (orderDetails != null) {
                                            size = orderDetails.size();
                                        }
                                        int len = json.length();
                                        int timeout = size < 45 && len < 3000 ? 300 : 1000;
                                        toConnectSocket(timeout, remoteDevice, mActivity, new OnPrintListener() {
                                            @Override
                                            public void onPrintSuccess(PrintSettingResult printSettingResult) {
                                                String pageSize = result.getPageSize();
                                                OrderPrintTemplate.PrintPaperSize printPaperSize = OrderPrintTemplate.PrintPaperSize.PAGE_SIZE_58;
                                                // Only a pageSize equal, ignoring case, to the name
                                                // of the PAGE_SIZE_80 constant selects 80. Anything
                                                // else, including null, keeps the default 58.
                                                if (OrderPrintPageSize.PAGE_SIZE_80.name().equalsIgnoreCase(pageSize)) {
                                                    printPaperSize = OrderPrintTemplate.PrintPaperSize.PAGE_SIZE_80;
                                                }
                                                // The template produces the whole byte sequence for
                                                // the chosen paper size, which is written and
                                                // flushed in one go.
                                                OrderPrintTemplate orderPrintTemplate = new OrderPrintTemplate(result, printPaperSize);
                                                try {
                                                    HybridPlugin.this.outputStream.write(orderPrintTemplate.getPrintBytes());
                                                    HybridPlugin.this.outputStream.flush();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    CommonLogger.d(TAG, "toPrintOrder  toPrint: 打印异常---");
                                                    // to the error consumer of toConnectSocket: "打印失败", not "打印成功"
                                                    throw new RuntimeException(e);
                                                }
                                            }

                                            @Override
                                            public void onPrintError() {
                                                showPrintDialog();
                                            }
                                        });
                                    }
                                } else {
                                    showPrintDialog();
                                }
                            }
                        }
                    }
                });
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        return true;
    }

    /**
     * Builds and shows the tips dialog. Its confirm button opens BluePrintConnectActivity, and
     * cancel only closes it.
     */
    private void showPrintDialog() {
        new PrintTipsDialog.Builder(mActivity)
                .setTitle(mActivity.getString(R.string.common_text_tips))
                .setMessage(mActivity.getString(R.string.print_attention_text))
                .setCancelableType(3)
                .setOnDialogClickListener(new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onPositive() {
                        BluePrintConnectActivity.start(mActivity);
                    }

                    @Override
                    public void onNegative() {
                    }
                }).build().show();
    }

    /**
     * Prints through the DorvinixPrint SDK: it searches all transport types with the 10000 search
     * argument and stops at the first device whose address matches the given Bluetooth device. It
     * then sends the template bytes as a job built by createEscPrint. The connection is closed
     * when the callback reports state 0; other states are only logged.
     */
    private void printByDorvinix(final BluetoothDevice remoteDevice, final OrderPrintTemplate orderPrintTemplate) {
        DorvinixPrint.searchDevices(mActivity, 10000, TransType.TRANS_ALL, new SearchCallback() {
            @Override
            public void startDevices() {
            }

            @Override
            public void findDevices(DeviceInfo deviceInfo) {
                String did = deviceInfo.getDid();
                CommonLogger.i(TAG, did);
                if (remoteDevice.getAddress().equals(deviceInfo.getAddress())) {
                    CommonLogger.i(TAG, "======== 停止搜索");
                    // 停止搜索设备
                    DorvinixPrint.stopSearch(true);
                    PrintParameters printParameters = PrintParameters.createEscPrint(orderPrintTemplate.getPrintBytes());
                    DorvinixPrint.sendToData(mActivity, deviceInfo, printParameters, new PrintCallback() {
                        @Override
                        public void printResult(int i, String s, String printResult) {
                            CommonLogger.i(TAG, "state=" + i + " = " + printResult);
                            if (i == 0) {
                                DorvinixPrint.closeConnect();
                            }
                        }

                        @Override
                        public void onReceiveData(int i, byte[] bytes) {
                        }
                    });
                }
            }

            @Override
            public void stopDevices(List<DeviceInfo> list) {
            }
        });
    }

    /**
     * 判断 JS API 是否可用。
     */
    @JavascriptInterface
    public String canIUseMethod(String value) {
        // Reports whether the page may call a method, meaning a public method of this class with
        // exactly that name and the JavascriptInterface annotation. "shareWechat" is true because
        // one overload is annotated; "uploadImages" is false because it is public but not
        // annotated. Empty or missing names give false.
        CanIUseParams canIUseParams = JacksonEngine.fromJson(value, CanIUseParams.class);
        boolean isExists = false;
        if (canIUseParams != null) {
            String methodName = canIUseParams.getMethodName();
            if (!TextUtils.isEmpty(methodName)) {
                try {
                    Class<? extends HybridPlugin> plugin = this.getClass();
                    Method[] methods = plugin.getMethods();
                    boolean matchMethod = false;
                    for (Method method : methods) {
                        String name = method.getName();
                        if (methodName.equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                            matchMethod = true;
                            break;
                        }
                    }
                    if (matchMethod) {
                        isExists = true;
                    }
                } catch (Exception e) {

                }
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("canIUse", isExists);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 判断用户是否被授权。
     */
    @JavascriptInterface
    public String checkPermission(String value) {
        // Unparseable input reports isGranted false.
        CheckPermissionParams checkPermissionParams = JacksonEngine.fromJson(value, CheckPermissionParams.class);
        boolean isGranted = false;
        if (checkPermissionParams != null) {
            String permissionName = checkPermissionParams.getPermissionName();
            isGranted = checkPermission(mActivity, permissionName);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("isGranted", isGranted);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * LOCATION needs both coarse and fine location granted. NOTIFICATION asks NotificationUtils
     * whether notifications are enabled. Any other name falls through to false.
     */
    private boolean checkPermission(AppActivity activity, String permissionName) {
        boolean isGranted = false;
        switch (permissionName) {
            case LOCATION:
                isGranted = PermissionManager.hasPermissionGranted(activity, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                break;
            case NOTIFICATION:
                isGranted = NotificationUtils.areNotificationsEnabled(mActivity);
                break;
        }
        return isGranted;
    }

    /**
     * 申请用户使用某一功能的授权
     */
    @JavascriptInterface
    public boolean requestPermission(String value) {
        // LOCATION records code 103 against the permission name before requesting, so the host can
        // map the result for that code back to this name; NOTIFICATION hands off to
        // NotificationUtils. True is returned whatever happens, so the page must ask again to
        // learn the result.
        RequestPermissionParams requestPermissionParams = JacksonEngine.fromJson(value, RequestPermissionParams.class);
        if (requestPermissionParams != null) {
            String permissionName = requestPermissionParams.getPermissionName();
            switch (permissionName) {
                case LOCATION:
                    mActivity.setPermissionRequestCodeMap(103, permissionName);
                    PermissionManager.requestPermission(mActivity, 103, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                    break;
                case NOTIFICATION:
                    NotificationUtils.requestNotificationPermission(mActivity);
                    break;
            }
        }
        return true;
    }

    /**
     * 判断用户是否开启了某一系统开关
     */
    @JavascriptInterface
    public String checkSetting(String value) {
        // Only LOCATION is recognised, and it is answered by whether location services are on.
        // Other names give isOpened false.
        CheckSettingParams checkSettingParams = JacksonEngine.fromJson(value, CheckSettingParams.class);
        boolean isOpened = false;
        if (checkSettingParams != null) {
            String settingName = checkSettingParams.getSettingName();
            switch (settingName) {
                case LOCATION:
                    isOpened = AndroidUtil.isLocationEnable(mActivity);
                    break;
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("isOpened", isOpened);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 打开对应的系统开关设置界面。
     */
    @JavascriptInterface
    public boolean openSettingPage(String value) {
        // LOCATION_SERVICE opens the location settings, and LOCATION_PERMISSION opens the app
        // details screen. Each first records its request code against the name so the host can
        // match the returning result. Other names do nothing.
        OpenSettingParams openSettingParams = JacksonEngine.fromJson(value, OpenSettingParams.class);
        if (openSettingParams != null) {
            String settingName = openSettingParams.getSettingName();
            switch (settingName) {
                case LOCATION_SERVICE:
                    mActivity.setOpenSettingRequestCodeMap(AppActivity.REQUEST_CODE_OPEN_LOCATION_SETTING, settingName);
                    AndroidUtil.toLocationSetting(mActivity, AppActivity.REQUEST_CODE_OPEN_LOCATION_SETTING);
                    break;
                case LOCATION_PERMISSION:
                    mActivity.setOpenSettingRequestCodeMap(AppActivity.REQUEST_CODE_OPEN_LOCATION_PERMISSION, settingName);
                    AndroidUtil.toApplicationDetail(mActivity, AppActivity.REQUEST_CODE_OPEN_LOCATION_PERMISSION);
                    break;
            }
        }
        return true;
    }

    /**
     * 跳转应用权限设置页
     */
    @JavascriptInterface
    public boolean jumpAppPermissions(String value) {
        // Ignores its argument and opens the app's permission settings through
        // SystemPermissionUtil.
        SystemPermissionUtil.goToSetting(mActivity);
        return true;
    }

    /**
     * 获取应用类型
     */
    @JavascriptInterface
    public String appType() {
        return "{\"type\":\"Android\"}";
    }

    /**
     * 刷新页面
     */
    @JavascriptInterface
    public String refreshPage(String value) {
        // Returns the page's argument unchanged; nothing is refreshed on the native side.
        return value;
    }

    /**
     * 获取相关链接
     */
    @JavascriptInterface
    public String getProtocol() {
        // Fixed privacy and service agreement URLs, returned as {"privacy": ..., "service": ...}.
        String privacyUrl = "https://accounts.saasx.example/FE/pages/product/policy/index?tenantId=3473583&orgId=3473583&hiddenTitle=1";
        String serviceUrl = "https://accounts.saasx.example/FE/pages/product/service/index?tenantId=3473583&orgId=3473583&hiddenTitle=1";
        JSONObject json = new JSONObject();
        try {
            json.put("privacy", privacyUrl);
            json.put("service", serviceUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 连接蓝牙打印机并获取打印页脚配置，成功后回调打印
     * One print at a time: connecting, writing and closing all run on the single scheduler's
     * thread, so a second print cannot take over the shared socket and stream mid-print.
     */
    public void toConnectSocket(final int timeOut, final BluetoothDevice remoteDevice, final BaseActivity activity, final OnPrintListener listener) {
        // The print methods call this on the UI thread, so the subscribe-time consumer shows
        // loading there; connecting, the footer fetch and the result callbacks run on the single
        // scheduler's thread. The footer fetch needs a stored JWT. With no token, an API error
        // (which toasts) or null data, the result falls back to an empty PrintSettingResult, so
        // onPrintSuccess never receives null.
        CommonLogger.d(TAG, "toConnectSocket: timeOut=" + timeOut);
        Observable.create(new ObservableOnSubscribe<PrintSettingResult>() {
            @Override
            public void subscribe(ObservableEmitter<PrintSettingResult> emitter) throws Exception {
                // SPP 串口服务 UUID
                String uuid = "00001101-0000-1000-8000-00805F9B34FB";
                // Each print creates a new RFCOMM socket from the chosen device and stores it in
                // the shared field that closeSocket later closes.
                HybridPlugin.this.socket = remoteDevice.createRfcommSocketToServiceRecord(UUID.fromString(uuid));
                if (!HybridPlugin.this.socket.isConnected()) {
                    if (HybridPlugin.this.timer != null) {
                        HybridPlugin.this.timer.cancel();
                    }
                    // The 15-second timer is armed, and isOverTime set to true, just before the
                    // blocking connect. If connect returns, the flag is cleared and the later
                    // timer run stays silent. If connect throws, the flag stays true, the error
                    // consumer runs, and the timeout toast still appears when the timer fires.
                    HybridPlugin.this.timer = new Timer();
                    HybridPlugin.this.isOverTime = true;
                    HybridPlugin.this.timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            CommonLogger.d(TAG, "subscribe: timer");
                            if (HybridPlugin.this.isOverTime) {
                                ToastUtil.toast("蓝牙连接超时");
                            }
                        }
                    }, 15 * 1000);
                    HybridPlugin.this.socket.connect();
                    HybridPlugin.this.isOverTime = false;
                    CommonLogger.d(TAG, "subscribe: connected");
                }
                // The stream is assigned only after a connect that did not throw, so the success
                // consumer treats a non-null stream as connected.
                HybridPlugin.this.outputStream = HybridPlugin.this.socket.getOutputStream();

                // Reads mActivity directly, so the host that created this plugin supplies the
                // ApiService. The activity argument only ties the subscription's lifetime through
                // bindAutoDispose.
                ApiService apiService = HybridPlugin.this.mActivity.getApiService();
                PrintSettingResult result = null;
                if (apiService != null) {
                    String jsonLoginResult = MMKVHelper.getString("loginResult", null);
                    LoginResult loginResult = JacksonEngine.fromJson(jsonLoginResult, LoginResult.class);
                    String jwtToken = null;
                    if (loginResult != null) {
                        jwtToken = loginResult.getJwtToken();
                    }
                    if (!TextUtils.isEmpty(jwtToken)) {
                        // 获取打印页脚配置
                        Response<ApiResult<PrintSettingResult>> response = apiService.getPrintSettings(jwtToken).execute();
                        // analyzeResponse returns an exception for a failed response. In that case
                        // only the tips toast is shown, and printing goes on without footer
                        // settings.
                        ApiException exception = ApiException.analyzeResponse(MyApplication.getContext(), response, 17);
                        if (exception != null) {
                            ToastUtil.toast(MyApplication.getContext().getString(R.string.tips_print_footer));
                        } else {
                            ApiResult<PrintSettingResult> body = response.body();
                            result = body.data;
                        }
                    }
                }
                if (result == null) {
                    result = new PrintSettingResult();
                }
                // Emits one item and then completes: onNext triggers the print, then onComplete
                // pauses and closes the socket.
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.single()).as(activity.bindAutoDispose()).subscribe(new Consumer<PrintSettingResult>() {
            @Override
            public void accept(PrintSettingResult result) throws Exception {
                // Runs on the single scheduler thread. A null stream sends the caller to
                // onPrintError instead of printing.
                boolean isConnect = HybridPlugin.this.outputStream != null;
                if (isConnect) {
                    if (listener != null) {
                        listener.onPrintSuccess(result);
                    }
                } else {
                    if (listener != null) {
                        listener.onPrintError();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Reached by any throwable from connecting, the settings call or the print
                // callback. Loading is hidden, a failure toast is shown, and the socket is closed.
                CommonLogger.d(TAG, "subscribe: error");
                if (HybridPlugin.this.mActivity != null) {
                    HybridPlugin.this.mActivity.hideLoading();
                }
                ToastUtil.toast("打印失败");
                closeSocket();
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                // After the print callback returns, the thread sleeps for timeOut milliseconds
                // before closing, so an immediate close does not cut off the bytes just written.
                // This runs on the single scheduler, so the next print's connect waits for it as
                // well.
                CommonLogger.d(TAG, "subscribe: 打印成功:" + timeOut);
                if (HybridPlugin.this.mActivity != null) {
                    HybridPlugin.this.mActivity.hideLoading();
                }
                ToastUtil.toast("打印成功");
                try {
                    Thread.sleep(timeOut);
                    CommonLogger.d(TAG, "subscribe: sleep:" + timeOut);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeSocket();
                }
            }
        }, new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                // Runs when the subscription starts, on the subscribing thread, so the loading
                // indicator appears before the connect begins.
                if (HybridPlugin.this.mActivity != null) {
                    HybridPlugin.this.mActivity.showLoading();
                }
            }
        });
    }

    /**
     * 关闭打印
     */
    private void closeSocket() {
        // Closes the output stream and then the socket inside one try; an IOException is only
        // printed.
        try {
            if (this.outputStream != null) {
                this.outputStream.close();
            }
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 质量压缩
     *
     * @param maxSize 预压缩的最大限制（kb）
     */
    private static byte[] compressImageQualityToByte(Bitmap image, int maxSize) {
        // Encodes as JPEG at quality 100. While the result is larger than maxSize KB, using
        // integer division, it re-encodes at the current quality and then lowers that quality by
        // 5. The passes run at 100, 100, 95, 90 and on down to 5, then stop even if the result is
        // still too large. With maxSize 100, 102,400 bytes counts as 100 KB and stops, while
        // 103,424 bytes counts as 101 and continues.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        while (baos.toByteArray().length / 1024 > maxSize) {
            if (options > 0) {
                baos.reset();
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 5;
            } else {
                break;
            }
        }
        // bytes stays null only if flushing or reading the stream throws. The input bitmap is
        // recycled below, so callers must not use it after this method.
        byte[] bytes = null;
        try {
            baos.flush();
            bytes = baos.toByteArray();
            baos.close();
        } catch (IOException e) {

        }
        image.recycle();
        return bytes;
    }

    /**
     * Callbacks from toConnectSocket, invoked on its single scheduler thread. onPrintSuccess
     * receives the fetched footer settings, never null, once the output stream is open.
     * onPrintError runs when no stream was obtained.
     */
    public interface OnPrintListener {
        void onPrintSuccess(PrintSettingResult result);

        void onPrintError();
    }

    /**
     * Share payload; the outer class reads these private fields directly, and unknown JSON keys
     * are ignored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ShareWechatData {

        private String url;
        private String icon;
        private String title;
        private String description;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    /**
     * Upload request from the page. signatureUrl is the API path for the signing call and
     * uploadUrl the target of the form POST; max and multiple set the picker limit, and
     * isOnlyCameraPhoto selects image show mode 3.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UploadData {
        private String code;
        private String uid;
        private String uploadUrl;
        private String signatureUrl;
        private int max;
        private boolean multiple;
        private boolean isOnlyCameraPhoto;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getSignatureUrl() {
            return signatureUrl;
        }

        public void setSignatureUrl(String signatureUrl) {
            this.signatureUrl = signatureUrl;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public boolean isMultiple() {
            return multiple;
        }

        public void setMultiple(boolean multiple) {
            this.multiple = multiple;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }

        public void setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
        }

        public boolean isOnlyCameraPhoto() {
            return isOnlyCameraPhoto;
        }

        public void setIsOnlyCameraPhoto(boolean onlyCameraPhoto) {
            isOnlyCameraPhoto = onlyCameraPhoto;
        }
    }

    /**
     * Passed whole to the host's picker. Only isSelectOnlyImage is read here, to choose the image
     * picker over the file picker.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SelectFilesParams {
        private int maxFileCount;
        private long maxFileSize;
        private String[] mimeTypes;
        private boolean isSelectOnlyImage; // 是否只选择图片

        public int getMaxFileCount() {
            return maxFileCount;
        }

        public void setMaxFileCount(int maxFileCount) {
            this.maxFileCount = maxFileCount;
        }

        public long getMaxFileSize() {
            return maxFileSize;
        }

        public void setMaxFileSize(long maxFileSize) {
            this.maxFileSize = maxFileSize;
        }

        public String[] getMimeTypes() {
            return mimeTypes;
        }

        public void setMimeTypes(String[] mimeTypes) {
            this.mimeTypes = mimeTypes;
        }

        public boolean isSelectOnlyImage() {
            return isSelectOnlyImage;
        }

        public void setIsSelectOnlyImage(boolean selectOnlyImage) {
            isSelectOnlyImage = selectOnlyImage;
        }
    }

    /**
     * Carries the payment info string that CMBPay forwards to PayActivity.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CMBPay {
        private String info;

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }
    }

    /**
     * Stored as given under video_network and read back by getVideoNetwork.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VideoNetwork {
        private int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * type selects which stored flag saveVoiceSetting updates, and turnOn is the value written.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VoiceSetting {
        private int type; // 1:客户订单 2:企业订单 3:商机
        private boolean turnOn;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public boolean isTurnOn() {
            return turnOn;
        }

        public void setTurnOn(boolean turnOn) {
            this.turnOn = turnOn;
        }
    }

    /**
     * manual starts as true, so a page that omits the key gets true, while type and marginTop
     * default to 0. All three go to the host's showCamera.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CameraLayout {
        private int type;
        private int marginTop;
        private boolean manual = true; // 默认true

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getMarginTop() {
            return marginTop;
        }

        public void setMarginTop(int marginTop) {
            this.marginTop = marginTop;
        }

        public boolean isManual() {
            return manual;
        }

        public void setManual(boolean manual) {
            this.manual = manual;
        }
    }

    /**
     * Text for copyText; empty or missing text is rejected with a toast.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CopyText {
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * shareContent checks only image; the other fields reach the host's showSaveWindow unchanged.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ShareContent {
        private String image;
        private String webpageUrl; // 跳转的网页地址
        private String userName; // 跳转小程序的userName
        private String path; // 跳转小程序的path
        private boolean withShareTicket; // 跳转小程序是否携带shareTicket
        private boolean shareMiniProgram; // 是否分享小程序
        private int miniprogramType = 0; // 0:正式版 1:开发版 2:体验版

        public String getWebpageUrl() {
            return webpageUrl;
        }

        public void setWebpageUrl(String webpageUrl) {
            this.webpageUrl = webpageUrl;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public boolean isWithShareTicket() {
            return withShareTicket;
        }

        public void setWithShareTicket(boolean withShareTicket) {
            this.withShareTicket = withShareTicket;
        }

        public boolean isShareMiniProgram() {
            return shareMiniProgram;
        }

        public void setShareMiniProgram(boolean shareMiniProgram) {
            this.shareMiniProgram = shareMiniProgram;
        }

        public int getMiniprogramType() {
            return miniprogramType;
        }

        public void setMiniprogramType(int miniprogramType) {
            this.miniprogramType = miniprogramType;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }

    /**
     * The JSON key for the refresh flag is "isRefresh", matching the setIsRefresh setter.
     * hierarchy is 0 when absent, which goBack treats the same as 1.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class GoBack {
        private String data;
        private String pageName;
        private int hierarchy;
        private boolean isRefresh;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getPageName() {
            return pageName;
        }

        public void setPageName(String pageName) {
            this.pageName = pageName;
        }

        public int getHierarchy() {
            return hierarchy;
        }

        public void setHierarchy(int hierarchy) {
            this.hierarchy = hierarchy;
        }

        public boolean isIsRefresh() {
            return isRefresh;
        }

        public void setIsRefresh(boolean refresh) {
            isRefresh = refresh;
        }

        /**
         * Feeds the goBack debug log.
         */
        @Override
        public String toString() {
            return "GoBack{" +
                    "data='" + data + '\'' +
                    ", pageName='" + pageName + '\'' +
                    ", hierarchy=" + hierarchy +
                    ", isRefresh=" + isRefresh +
                    '}';
        }
    }

    /**
     * backgroundColor must be parseable by Color.parseColor. The dark-text flag is set from the
     * "isDeepTextColor" key through setIsDeepTextColor.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class StatusBar {
        private String backgroundColor;
        private boolean isDeepTextColor;

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public boolean isIsDeepTextColor() {
            return isDeepTextColor;
        }

        public void setIsDeepTextColor(boolean deepTextColor) {
            isDeepTextColor = deepTextColor;
        }
    }

    /**
     * Target for launchMiniProgram; miniprogramType is 0 when the key is absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class MiniProgram {
        private String userName;
        private String path;
        private int miniprogramType;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getMiniprogramType() {
            return miniprogramType;
        }

        public void setMiniprogramType(int miniprogramType) {
            this.miniprogramType = miniprogramType;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class EmailInfo {
        private String email;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class PhoneInfo {
        private String phone;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

    /**
     * Absent or unparseable input is treated as isLogout false by openLoginPage.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class LoginPageData {
        private boolean isLogout;

        public boolean isLogout() {
            return isLogout;
        }

        public void setLogout(boolean logout) {
            isLogout = logout;
        }
    }

    /**
     * openPage and openPayPage read only url.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class PageData {
        private String url;
        private String title;
        private String data;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    /**
     * saveImage and downloadFile require both url and name; in downloadFile the name also decides
     * which viewer path is taken.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class DownloadFile {
        private String url;
        private String name;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * methodName is matched exactly, case included, against the names of annotated methods.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CanIUseParams {
        private String methodName;

        public String getMethodName() {
            return methodName;
        }

        public void setMethodName(String methodName) {
            this.methodName = methodName;
        }
    }

    /**
     * Compared by checkPermission against LOCATION and NOTIFICATION; other names report false.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CheckPermissionParams {
        private String permissionName;

        public String getPermissionName() {
            return permissionName;
        }

        public void setPermissionName(String permissionName) {
            this.permissionName = permissionName;
        }
    }

    /**
     * Compared by requestPermission against LOCATION and NOTIFICATION; other names do nothing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RequestPermissionParams {
        private String permissionName;

        public String getPermissionName() {
            return permissionName;
        }

        public void setPermissionName(String permissionName) {
            this.permissionName = permissionName;
        }
    }

    /**
     * Compared by checkSetting against LOCATION only.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CheckSettingParams {
        private String settingName;

        public String getSettingName() {
            return settingName;
        }

        public void setSettingName(String settingName) {
            this.settingName = settingName;
        }
    }

    /**
     * Compared by openSettingPage against LOCATION_SERVICE and LOCATION_PERMISSION.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class OpenSettingParams {
        private String settingName;

        public String getSettingName() {
            return settingName;
        }

        public void setSettingName(String settingName) {
            this.settingName = settingName;
        }
    }
}
