/*
 * Drives the login screen, where a two-page pager holds a password login page and a quick login
 * page, and runs every login-related network call. The public methods login, experienceLogin,
 * getVerifyCode, getImgVerifyCode and requestImgVerifyCode each start a request. Each request
 * blocks on an RxJava io thread, turns a failed response into an ApiException, and delivers its
 * result on the main thread, tied to the activity lifecycle by bindAutoDispose. A successful login
 * stores the serialized LoginResult in MMKV and starts two parallel chains: organization (then
 * permissions) or admin info, and settings. Both chains report to the shared counters
 * mSuccessCount and mFinishCount: two successes open MainActivity, and two finishes hide the
 * loading indicator. After a failed password login the server is asked for the failure count, and
 * at three or more an image captcha is fetched whose cookie value goes with the next login.
 */
package com.elnora.yxc.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.soldevel.common.mvp.MvpPresenter;
import com.soldevel.common.util.ExceptionHandler;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.api.AccountsService;
import com.soldevel.network.api.ApiFactory;
import com.soldevel.network.api.UserService;
import com.soldevel.network.entity.ApiResult;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.entity.OrganizationResult;
import com.soldevel.network.entity.SettingResult;
import com.soldevel.network.exception.ApiException;
import com.soldevel.network.network.RetrofitFactory;
import com.soldevel.network.util.JacksonEngine;
import com.elnora.yxc.AppActivity;
import com.elnora.yxc.AppFragment;
import com.elnora.yxc.DebugActivity;
import com.elnora.yxc.MainActivity;
import com.elnora.yxc.MyApplication;
import com.elnora.yxc.R;
import com.elnora.yxc.adapter.MainFragmentPagerAdapter;
import com.elnora.yxc.push.PushHelper;
import com.elnora.yxc.util.AuthHelper;
import com.elnora.yxc.util.SensorsDataUtil;
import com.elnora.yxc.web.WebActivity;
import com.elnora.yxc.web.interaction.HybridPlugin;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Response;

public class LoginActivity extends AppActivity {
    private static final String TAG = "LoginActivity";
    /**
     * MMKV key that records whether the install event still needs reporting; a missing key reads
     * as true, so the first launch reports it.
     */
    private static final String IS_FIRST_INSTALL = "is_first_install";
    public static final String IS_PRIVACY_SELECTED = "IS_PRIVACY_SELECTED";
    /**
     * Page count for the pager; it must equal the number of page indices the fragment factory
     * handles, because mAppFragments is sized by it.
     */
    private static final int FRAGMENT_SIZE = 2;
    static final int INDEX_LOGIN = 0;
    static final int INDEX_QUICK_LOGIN = 1;
    /**
     * Slot in mAppFragments that receives a captcha image; it starts at INDEX_LOGIN, so the image
     * goes to the password login page.
     */
    private int mCurrentPos = 0;
    ViewPager mViewPager;
    /**
     * Fragment slots shared with the pager adapter, one per page index.
     */
    private AppFragment[] mAppFragments;
    private MainFragmentPagerAdapter mPagerAdapter;
    private UserService userService;
    /**
     * Built against its own fixed accounts address, separate from the configurable user service
     * domain.
     */
    private AccountsService experienceService;
    /**
     * Captcha cookie value from the last image captcha response. getImgVerifyCode writes it on an
     * io thread and login reads it on an io thread; a non-empty value selects login2 so the
     * captcha goes with the request, while null or empty means a plain login.
     */
    private String img_verifyCode;


    /**
     * With needClearCache the stored login result is kept but flagged as logged out and rewritten
     * under the same MMKV key, then push is cleared. If no stored JSON parses to a LoginResult,
     * only the push clear runs. In every case the login screen is then started from the given
     * context.
     */
    public static void start(Context context, boolean needClearCache) {
        // 退出登录才清除Push
        if (needClearCache) {
            String loginResultString = MMKVHelper.getString("loginResult", null);
            LoginResult loginResult = JacksonEngine.fromJson(loginResultString, LoginResult.class);
            if (loginResult != null) {
                loginResult.setLogin(false);
                loginResultString = JacksonEngine.toJson(loginResult);
                MMKVHelper.putString("loginResult", loginResultString);
            }

            PushHelper.clearPush();
        }

        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setStatusBarColor and setNavigationBarColor exist from API 21. The bar colors only apply
        // while the window draws system bar backgrounds and is not translucent, so the translucent
        // flags are cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added. The layout flags let
        // content draw under the now transparent bars.
        if (Build.VERSION.SDK_INT >= 21) {
            final Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Static flag read on every resume. It is cleared first so later resumes skip this block;
        // then the same follow-up requests as a direct login run with the stored login result.
        // These are the requests login does not make when it opens the account list page instead.
        if (HybridPlugin.isFromAccountAssistant) {
            CommonLogger.d(TAG, "onResume: getOrganization");
            HybridPlugin.isFromAccountAssistant = false;
            LoginResult loginResult = AuthHelper.getLoginResult();
            // As in login, user type 19 takes the admin info request in place of the organization
            // request.
            if (loginResult.getUserType() == 19) {
                getAdminInfo();
            } else {
                getOrganization();
            }
            getSettings();
        }

    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Stored report data is cleared each time the screen initializes, before the pages are
        // built.
        MMKVHelper.clearReportData();
        initFragment();
        initLoginService();
        reportInstallEvent();
        String packageName = getPackageName();
        // The debug entry button is made visible and wired only when the package name contains
        // "test"; otherwise it keeps the visibility set in the layout.
        if(!TextUtils.isEmpty(packageName) && packageName.contains("test")) {
            View btnTest = findViewById(R.id.btn_test);
            btnTest.setVisibility(View.VISIBLE);
            btnTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(LoginActivity.this, DebugActivity.class));
                }
            });
        }
    }

    private void reportInstallEvent() {
        // The key defaults to true when missing, so the install event is tracked once and the flag
        // is then stored as false. Later calls return early.
        boolean firstInstall = MMKVHelper.getBoolean(IS_FIRST_INSTALL, true);
        if (!firstInstall) {
            return;
        }
        SensorsDataUtil.trackInstallEvent();
        MMKVHelper.putBoolean(IS_FIRST_INSTALL, false);
    }

    private void initLoginService() {
        // Services are built once per activity instance. A stored "domain" value overrides the
        // default user service base address, and a missing or empty value falls back to the
        // default.
        if(userService == null){
            ApiFactory factory = new ApiFactory();
            String domain = MMKVHelper.getString("domain", null);
            if (TextUtils.isEmpty(domain)) {
                domain = "https://suite-app.store.example/api/";
            }

            userService = factory.createUserService(domain);
            experienceService = factory.createAccountsService("https://accounts.store.example/api/");
        }
    }

    private void initFragment() {
        // Each slot starts null. The factory below creates the fragment for a page index and
        // returns null for any index other than the two page constants.
        mAppFragments = new AppFragment[FRAGMENT_SIZE];
        mPagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), mAppFragments, new MainFragmentPagerAdapter.FragmentFactory() {
            @Override
            public AppFragment newFragment(int pos) {
                switch (pos) {
                    case INDEX_LOGIN:
                        return LoginFragment.newInstance();
                    case INDEX_QUICK_LOGIN:
                        return QuickLoginFragment.newInstance();
                    default:
                        return null;
                }
            }
        });
        mViewPager.setAdapter(mPagerAdapter);
    }


    /**
     * Switches pages, and does nothing while the pager is unset.
     */
    public void setCurrentItem(int pos) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(pos);
        }
    }

    /**
     * Join counters for the two parallel post-login chains: organization or admin info, and
     * settings. Each chain reports one onSuccess when its data is stored and one onFinish when it
     * ends, by completion or error. login and experienceLogin reset both to zero, and each counter
     * resets itself after it triggers.
     */
    private int mSuccessCount;
    private int mFinishCount;

    /**
     * Password login. Null params only show a toast. Otherwise the counters are reset, loginPhone
     * is stored, the request is sent on an io thread and the result is routed on the main thread.
     * The loading indicator shown on subscribe is hidden by the follow-up requests or the captcha
     * check, not by this chain's completion.
     */
    public void login(Map<String, Object> params) {
        if (params == null) {
            ToastUtil.toast(getString(R.string.error_login_params));
            return;
        }
        mSuccessCount = 0;
        mFinishCount = 0;
        // The user name is also passed to requestImgVerifyCode if the login fails.
        String userName = (String)params.get("userName");
        // Matches exactly eleven digits starting with 1. Such a value is saved as loginPhone; ten
        // digits, a leading 2 or any letter stores an empty string instead, so an earlier phone
        // value is not left behind.
        Pattern p = Pattern.compile("^[1][0-9]{10}$");
        Matcher m = p.matcher(userName);
        if (m.matches()) {
            MMKVHelper.putString("loginPhone", userName);
        } else {
            MMKVHelper.putString("loginPhone", "");
        }

        Observable.create(new ObservableOnSubscribe<LoginResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<LoginResult> emitter)
                    throws Exception {
                // Runs on the io scheduler chosen below, because execute blocks until the response
                // arrives. The params map becomes the JSON request body.
                String jsonString = JacksonEngine.toJson(params);
                RequestBody requestBody = RequestBody.create(MediaType
                        .parse("application/json;charset=UTF-8"), jsonString);

                Response<ApiResult<LoginResult>> response;
                CommonLogger.d(TAG, "subscribe: img_verifyCode=" + img_verifyCode);
                // A captcha value from getImgVerifyCode selects login2, which carries it as an
                // extra argument.
                if (!TextUtils.isEmpty(img_verifyCode)) {
                    response = userService.login2("<APP_ID>", requestBody, img_verifyCode).execute();
                } else {
                    response = userService.login("<APP_ID>", requestBody).execute();
                }
                // analyzeResponse returns an exception for a failed response and null otherwise.
                // Throwing here routes the failure to the error consumer below before the body is
                // read.
                ApiException apiException = ApiException.analyzeResponse(getContext().getApplicationContext(), response, 1);
                if (apiException != null) {
                    throw apiException;
                }
                LoginResult loginResult = response.body().data;
                CommonLogger.d(TAG, "login: loginResult:" + loginResult);
                // The data is checked with throwNullException before it is emitted to the main
                // thread.
                ApiException.throwNullException(MyApplication.getContext(), 1, loginResult);
                emitter.onNext(loginResult);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<LoginResult>() {
                    @Override
                    public void accept(LoginResult loginResult) throws Exception {
                        CommonLogger.d(TAG, "login: onNext:" + loginResult);
                        if (loginResult != null) {
                            boolean isPassPortAccount = loginResult.isIsPassPortAccount();
                            boolean isHasMoreAccount = loginResult.isHasMoreAccount();
                            // The logged-in flag is set before either branch serializes the
                            // result, so the stored copy says logged in on both paths.
                            loginResult.setLogin(true);
                            // A passport account with more than one account goes to the account
                            // list web page instead of the follow-up requests. Loading is hidden
                            // here, and no counter is touched in this branch.
                            if (isPassPortAccount && isHasMoreAccount) {
                                hideLoading();
                                String loginResultString = JacksonEngine.toJson(loginResult);
                                MMKVHelper.putString("loginResult", loginResultString);
                                // host part of the API address, without the trailing "/api/"
                                String url = "https://suite-app.store.example/api/".substring(0, 31) + "/manage/pages/accountList/index?isSupportDH=1&isSupportGH=1";

                                // The address comes from the first 31 characters of the API base,
                                // 8 for the scheme plus 23 for the host name, so the page path is
                                // appended directly after the host.
                                startWebActivity(url);
                            } else {
                                // The result is stored before the follow-up requests, which each
                                // read the login result through AuthHelper to get the JWT token.
                                String loginResultString = JacksonEngine.toJson(loginResult);
                                MMKVHelper.putString("loginResult", loginResultString);
                                // Two chains start here and run in parallel: admin info for user
                                // type 19 or organization otherwise, and settings. MainActivity
                                // opens only after both have reported success through onSuccess.
                                if (loginResult.getUserType() == 19) {
                                    getAdminInfo();
                                } else {
                                    getOrganization();
                                }
                                getSettings();

                            }

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // After the error is shown, the failure count check decides whether a
                        // captcha is needed; that request also takes care of hiding the loading
                        // indicator shown for this login.
                        ExceptionHandler.handleError(throwable);
                        requestImgVerifyCode(userName);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG, "login: onComplete:");
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG, "login: onSubscribe:");
                        // Runs on subscription, before the request is sent, so the indicator
                        // covers the whole login.
                        showLoading();
                    }
                });
    }

    /**
     * Same request pattern as login, but through experienceService, with no phone storage, no
     * captcha and no multi-account branch. The result is flagged as logged in and as experience
     * before it is stored. The organization chain is used whatever the user type, and a failure
     * hides loading directly.
     */
    public void experienceLogin(Map<String, Object> params) {

        mSuccessCount = 0;
        mFinishCount = 0;

        Observable.create(new ObservableOnSubscribe<LoginResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<LoginResult> emitter)
                    throws Exception {
                String jsonString = JacksonEngine.toJson(params);
                RequestBody requestBody = RequestBody.create(MediaType
                        .parse("application/json;charset=UTF-8"), jsonString);

                Response<ApiResult<LoginResult>> response = experienceService.experienceLogin(requestBody).execute();
                ApiException apiException = ApiException.analyzeResponse(getContext().getApplicationContext(), response, 1);
                if (apiException != null) {
                    throw apiException;
                }

                LoginResult loginResult = response.body().data;
                CommonLogger.d(TAG, "login: loginResult:" + loginResult);
                ApiException.throwNullException(MyApplication.getContext(), 1, loginResult);
                emitter.onNext(loginResult);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<LoginResult>() {
                    @Override
                    public void accept(LoginResult loginResult) throws Exception {
                        CommonLogger.d(TAG, "login: onNext:" + loginResult);
                        if (loginResult != null) {
                            loginResult.setLogin(true);
                            loginResult.setExperience(true);
                            String loginResultString = JacksonEngine.toJson(loginResult);
                            MMKVHelper.putString("loginResult", loginResultString);
                            getOrganization();
                            getSettings();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        hideLoading();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG, "login: onComplete:");
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG, "login: onSubscribe:");
                        showLoading();
                    }
                });
    }

    /**
     * First post-login chain for non-admin users. It loads the employee organization with the
     * stored JWT token and stores it under organizationResult. With no stored login result it
     * hides loading and returns without touching the counters.
     */
    private void getOrganization() {
        CommonLogger.d(TAG, "getOrganization: ");
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            hideLoading();
            return;
        }
        Observable.create(new ObservableOnSubscribe<OrganizationResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<OrganizationResult> emitter)
                    throws Exception {

                // A blocking call on the io thread, authorised with the token from the login
                // result captured above.
                Response<ApiResult<OrganizationResult>> response = userService.getEmployeesOrganization(loginResult.getJwtToken()).execute();
                ApiException apiException = ApiException.analyzeResponse(getApplicationContext(), response, 6);

                if (apiException != null) {
                    throw apiException;
                }

                OrganizationResult organizationResult = response.body().data;
                CommonLogger.d(TAG, "subscribe: organizationResult:" + organizationResult);
                ApiException.throwNullException(MyApplication.getContext(), 6, organizationResult);

                emitter.onNext(organizationResult);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<OrganizationResult>() {
                    @Override
                    public void accept(OrganizationResult organizationResult)
                            throws Exception {
                        CommonLogger.d(TAG, "accept: onNext:" + organizationResult);
                        String organizationResultString = JacksonEngine.toJson(organizationResult);
                        // Stored before the branch, so it is in place whichever way the chain
                        // continues.
                        MMKVHelper.putString("organizationResult", organizationResultString);
                        List<Long> roleList = organizationResult.getRoleIds();
                        CommonLogger.e(TAG, "accept: roleIds=" + roleList);
                        // For order service accounts the chain ends here, so this request reports
                        // success now and finish on completion. Otherwise getPermissions continues
                        // with the role ids and reports both itself, so the chain is never counted
                        // twice.
                        if (loginResult.isOrderService()) {
                            onSuccess();
                        } else {
                            getPermissions(roleList);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        // An error ends the chain as finished, never as success, so MainActivity
                        // is not opened.
                        onFinish();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG, "accept: onComplete:");
                        // Only order service accounts finish here; for others the finish is
                        // counted when getPermissions ends.
                        if (loginResult.isOrderService()) {
                            onFinish();
                        }
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG, "accept: onSubscribe:");
                    }
                });
    }

    /**
     * Admin version of the first chain, used for user type 19. It fetches admin info, stores it as
     * JSON under admininfoResult, and reports one success on data and one finish on completion or
     * error.
     */
    private void getAdminInfo() {
        CommonLogger.d(TAG, "getAdminInfo: ");
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            hideLoading();
            return;
        }
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter)
                    throws Exception {


                Response<ApiResult> response = userService.getAdminInfo(loginResult.getJwtToken()).execute();
                ApiException apiException = ApiException.analyzeResponse(getApplicationContext(), response, 20);

                if (apiException != null) {
                    throw apiException;
                }

                ApiResult apiResult = response.body();
                Object data = apiResult.data;
                // The raw ApiResult has an untyped data field, so it is serialized back into a
                // JSON string and stored as text.
                String adminInfos = JacksonEngine.toJson(data);
                CommonLogger.d(TAG, "subscribe: getAdminInfo:" + adminInfos);
                ApiException.throwNullException(MyApplication.getContext(), 20, adminInfos);

                emitter.onNext(adminInfos);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String adminInfo)
                            throws Exception {
                        CommonLogger.d(TAG, "accept: onNext:" + adminInfo);
                        MMKVHelper.putString("admininfoResult", adminInfo);
                        onSuccess();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        onFinish();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG, "accept: onComplete:");
                        onFinish();
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG, "accept: onSubscribe:");
                    }
                });
    }

    /**
     * Second post-login chain, which always runs alongside the organization or admin chain. It
     * loads settings with the JWT token, stores them under settings, and reports one success on
     * data and one finish on completion or error; its counts combine with the other chain's.
     */
    private void getSettings() {
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            hideLoading();
            return;
        }
        Observable.create(new ObservableOnSubscribe<SettingResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<SettingResult> emitter)
                    throws Exception {

                Response<ApiResult<SettingResult>> response = userService.getSettings(loginResult.getJwtToken()).execute();
                ApiException apiException = ApiException.analyzeResponse(getApplicationContext(), response, 10);

                if (apiException != null) {
                    throw apiException;
                }

                SettingResult settingResult = response.body().data;
                CommonLogger.d(TAG, "subscribe: organizationResult:" + settingResult);
                ApiException.throwNullException(MyApplication.getContext(), 10, settingResult);

                emitter.onNext(settingResult);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<SettingResult>() {
                    @Override
                    public void accept(SettingResult settingResult)
                            throws Exception {
                        CommonLogger.d(TAG, "accept: onNext:" + settingResult);
                        String settingResultString = JacksonEngine.toJson(settingResult);
                        MMKVHelper.putString("settings", settingResultString);
                        onSuccess();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        onFinish();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG, "accept: onComplete:");
                        onFinish();
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG, "accept: onSubscribe:");
                    }
                });
    }

    /**
     * Last step of the organization chain for accounts that are not order service. It loads the
     * permission ids for the given role ids, stores them as JSON under rolePermissions, and
     * reports the chain's success and finish in place of getOrganization.
     */
    private void getPermissions(final List<Long> roleIds) {
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            hideLoading();
            return;
        }
        Observable.create(new ObservableOnSubscribe<List<Integer>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<Integer>> emitter)
                    throws Exception {

                Response<ApiResult<List<Integer>>> response = userService.getPermissions(loginResult.getJwtToken(), roleIds).execute();
                ApiException apiException = ApiException.analyzeResponse(getApplicationContext(), response, 9);
                if (apiException != null) {
                    throw apiException;
                }

                List<Integer> permissions = response.body().data;
                CommonLogger.d(TAG, "subscribe: organizationResult:" + permissions);
                emitter.onNext(permissions);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<List<Integer>>() {
                    @Override
                    public void accept(List<Integer> permissions)
                            throws Exception {
                        CommonLogger.d(TAG, "accept: onNext:" + permissions);
                        String permissionsString = JacksonEngine.toJson(permissions);
                        // Written only on success, so a failed request leaves any earlier
                        // rolePermissions value in place.
                        MMKVHelper.putString("rolePermissions", permissionsString);
                        onSuccess();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        onFinish();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG, "accept: onComplete:");
                        onFinish();
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG, "accept: onSubscribe:");
                    }
                });
    }

    /**
     * Decodes standard Base64 text into image bytes. Base64.decode throws IllegalArgumentException
     * on malformed input, and BitmapFactory returns null when the bytes are not a decodable image.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Fetches a captcha image with the shared OkHttp client instead of a Retrofit service, so the
     * response headers can be read directly. The captcha cookie value is saved for the next login
     * and the image is handed to the login page. Loading is shown on subscribe and hidden on
     * completion or error.
     */
    public void getImgVerifyCode() {
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Bitmap> emitter)
                    throws Exception {
                Request request = new Request.Builder()
                        .url("https://suite-app.store.example/api/authservice/img-verifyCodes")
                        .build();

                Call call = RetrofitFactory.getHttpClient().newCall(request);
                // try-with-resources closes the response when the block ends, so the body stream
                // must be decoded inside it.
                try (okhttp3.Response response = call.execute()) {

                    CommonLogger.d(TAG, "subscribe: getImgVerifyCode:  response=" + response);
                    InputStream body = response.body().byteStream();
                    CommonLogger.d(TAG, "subscribe: getImgVerifyCode:" + body);
                    ApiException.throwNullException(MyApplication.getContext(), 12, body);
                    Headers headers = response.headers();
                    for (int i = 0; i < headers.size(); i++) {
                        String value = headers.value(i);
                        String name = headers.name(i);
                        // Only a Set-Cookie header whose value contains the captcha key is used;
                        // the key name and equals sign are removed and the rest of the value is
                        // kept. With several matches the last wins, and with none the previous
                        // value stays.
                        if ("Set-Cookie".equalsIgnoreCase(name) && value.contains("authService_img_verifyCode_key")) {
                            img_verifyCode = value.replace("authService_img_verifyCode_key=", "");
                        }
                        CommonLogger.d(TAG, "img_verifyCode: name=" + name + ",value=" + value);
                    }
                    CommonLogger.d(TAG, "subscribe: img_verifyCode=" + img_verifyCode);
                    // The headers are read first. decodeStream then consumes the body and yields
                    // null if it is not an image.
                    Bitmap bitmap = BitmapFactory.decodeStream(body);
                    emitter.onNext(bitmap);
                    emitter.onComplete();
                } catch (IOException e) {
                    ApiException.throwException();
                }


            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap)
                            throws Exception {
                        CommonLogger.d(TAG, "accept: onNext:" + bitmap);
                        // instanceof is false for an empty slot or another fragment type, and in
                        // that case the image is not shown.
                        AppFragment loginFragment = mAppFragments[mCurrentPos];
                        if(loginFragment instanceof LoginFragment) {
                            ((LoginFragment)loginFragment).setImageCode(bitmap);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        hideLoading();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG, "accept: onComplete:");
                        hideLoading();
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG, "accept: onSubscribe:");
                        showLoading();
                    }
                });
    }

    /**
     * Asks the server how many login failures this user name has. The loading indicator shown on
     * subscribe is hidden here unless a captcha is needed, in which case getImgVerifyCode shows
     * and hides its own.
     */
    public void requestImgVerifyCode(final String userName) {

        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> emitter)
                    throws Exception {
                Response<ApiResult<Integer>> response = userService.requestImgVerifyCode(userName).execute();
                ApiException apiException = ApiException.analyzeResponse(getApplicationContext(), response, 12);

                if (apiException != null) {
                    throw apiException;
                }

                Integer failedCount = response.body().data;
                CommonLogger.d(TAG, "subscribe: organizationResult:" + failedCount);
                ApiException.throwNullException(MyApplication.getContext(), 12, failedCount);

                emitter.onNext(failedCount);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer failedCount)
                            throws Exception {
                        CommonLogger.d(TAG, "accept: onNext:" + failedCount);
                        // Threshold of three: a count of 2 only hides loading, while 3 or more
                        // fetches a captcha image for the login page.
                        if (failedCount >= 3) {
                            getImgVerifyCode();
                        } else {
                            hideLoading();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        hideLoading();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG, "accept: onComplete:");
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG, "accept: onSubscribe:");
                        showLoading();
                    }
                });
    }

    /**
     * Counts stored results from the two post-login chains. The second success, for example
     * settings arriving before or after organization, resets the count and opens MainActivity.
     */
    private void onSuccess() {
        mSuccessCount++;
        if (mSuccessCount == 2) {
            mSuccessCount = 0;
            startMainActivity();
        }
    }

    /**
     * Counts ended chains, and the second end hides loading. A chain reports success in onNext
     * before it completes, so a full success opens MainActivity first. One failed chain plus one
     * successful chain gives one success and two finishes, so loading hides and the user stays on
     * this screen.
     */
    private void onFinish() {
        mFinishCount++;
        if (mFinishCount == 2) {
            mFinishCount = 0;
            hideLoading();
        }
    }


    private void startWebActivity(String url) {
        WebActivity.start(this, url, false);
    }

    /**
     * finish removes the login screen, so back navigation from the main screen does not return
     * here.
     */
    private void startMainActivity() {
        MainActivity.start(this);
        finish();
    }

    @Override
    protected MvpPresenter initPresenter() {
        // No presenter is used; the requests run directly in this activity.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * Requests an SMS code for an eleven-character phone value; an empty value or any other length
     * only shows an input error toast. No loading indicator is shown, success shows a code-sent
     * toast, and errors go to ExceptionHandler.
     */
    public void getVerifyCode(final String phone) {
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            Observable.create(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<Object> emitter)
                        throws Exception {
                    Response<ApiResult<Object>> response = userService.getPhoneVerifyCode(phone).execute();
                    ApiException apiException = ApiException.analyzeResponse(getContext().getApplicationContext(), response, 2, true);

                    if (apiException != null) {
                        throw apiException;
                    }
                    // A placeholder value is emitted only so that the success consumer runs; the
                    // consumer does not use it.
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(bindAutoDispose())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object isBind)
                                throws Exception {

                            ToastUtil.toast(R.string.tip_code_send);

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            ExceptionHandler.handleError(throwable);
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                            CommonLogger.d(TAG, "getVerifyCode: onComplete:");
                        }
                    }, new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            CommonLogger.d(TAG, "getVerifyCode: onSubscribe:");
                        }
                    });
        } else {
            ToastUtil.toast(getString(R.string.error_phone_input));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is brought back with a new intent, the user name on the password login
        // page is refreshed.
        refreshUserName();
    }

    /**
     * Acts only when the adapter returns a LoginFragment for the current page; other pages are
     * left unchanged.
     */
    private void refreshUserName() {
        if (mViewPager != null) {
            Fragment fragment = mPagerAdapter.getItem(mViewPager.getCurrentItem());
            if (fragment instanceof LoginFragment) {
                ((LoginFragment) fragment).setUserName();
            }
        }
    }
}
