/*
 * Drives the account-and-password login screen: it prefills the account from stored values, keeps
 * the login button tied to both fields having text, and turns taps routed in by
 * LoginFragment_ViewBinding into actions through onViewClicked. Password logins, visitor logins
 * and image-code requests are handed to the host LoginActivity held in mActivity, the logins as
 * parameter maps. Both logins first check the selected state of ivAgreePolicy, which the
 * agree-policy row toggles. The host can push an image verify code through setImageCode, which
 * reveals the code field, and from then on a login needs that code as well. The keyboard helper is
 * created in init and released in onDestroyView.
 */
package com.elnora.yxc.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldevel.common.util.EditUtil;
import com.soldevel.common.util.InputTextHelper;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.common.widget.CheckableImageButton;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.util.JacksonEngine;
import com.elnora.yxc.AppActivity;
import com.elnora.yxc.AppFragment;
import com.elnora.yxc.R;
import com.elnora.yxc.util.FitsKeyboard;
import com.elnora.yxc.util.SensorsDataUtil;
import com.elnora.yxc.web.PrivacyAndServiceActivity;
import com.elnora.yxc.web.WebActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

public class LoginFragment extends AppFragment {

    /**
     * All view fields are package-private so LoginFragment_ViewBinding can assign them on bind and
     * null them on unbind; they are null before binding and after unbind.
     */
    View rootView;
    EditText etAccount;
    EditText etPassword;
    EditText etVerifyCode;
    AppCompatButton btLogin;
    ImageView ivCode;
    View verifyCodeGroup;
    CheckableImageButton btEye;
    ImageView ivAgreePolicy;
    TextView tvIAgreePolicy;
    TextView tvQuickRegister;
    /**
     * Set in onAttach only when the host is an AppActivity, then cast to LoginActivity; while
     * null, login, experienceLogin and the image-code tap send nothing.
     */
    private LoginActivity mActivity;

    /**
     * Created in fitsKeyboard during init, then cancelled and cleared in onDestroyView.
     */
    private FitsKeyboard mFitsKeyboard;

    public static LoginFragment newInstance() {
        // No arguments are read back; the empty Bundle only gives the fragment a non-null
        // arguments object.
        Bundle args = new Bundle();

        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppActivity) {
            mActivity = (LoginActivity) context;
        }
    }

    @Override
    protected void init() {
        // Runs keyboard handling, input listeners, account prefill and then the two styled texts;
        // every step uses bound views, so none of it can run before binding.
        fitsKeyboard();
        setListeners();
        setUserName();
        initAgreePolicyText();
        initQuickRegisterText();
    }

    private void setListeners() {
        InputTextHelper.with(getActivity())
                .addView(etAccount)
                .addView(etPassword)
                .setMain(btLogin)
                .setListener(new InputTextHelper.OnInputTextListener() {
                    @Override
                    public boolean onInputChange(InputTextHelper helper) {
                        // True only when account and password each have at least one character;
                        // the helper applies this result to btLogin, registered as the main view.
                        return etAccount.getText().toString().length() > 0
                                && etPassword.getText().toString().length() > 0;
                    }
                })
                .build();
        btEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditUtil.passwordVisibilityToggleRequested(btEye, etPassword,false);
                // Reports the tap to the analytics helper after the visibility toggle.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        etAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Fires the analytics event only when the field gains focus, not when it loses it.
                if (hasFocus) {
                    // 登录，登录账号输入框聚焦
                    SensorsDataUtil.trackLoginAccountInputEvent();
                }
            }
        });
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // 登录，登录密码输入框聚焦
                    SensorsDataUtil.trackLoginPasswordInputEvent();
                }
            }
        });
    }

    public void setUserName() {
        // Public and callable outside init, so it returns early when the views are unbound, as
        // they are before binding and after unbind.
        if (etAccount == null) { return; }

        LoginResult loginResult = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class);
        // Visitor (experience) results are skipped, so a visitor name never lands in the account
        // field.
        if (loginResult != null && !loginResult.isExperience()) {
            String userName = loginResult.getUserName();
            if (etAccount != null) {
                etAccount.setText(userName);
            }
        }

        // Applied after the stored user name, so a saved non-empty phone wins: with both present,
        // the field ends up showing the phone.
        String phone = MMKVHelper.getString("loginPhone", null);
        if (!TextUtils.isEmpty(phone)) {
            etAccount.setText(phone);
        }
    }

    private void initAgreePolicyText() {
        int color = ContextCompat.getColor(requireContext(), R.color.common_color_white);
        String textPolicy = getString(R.string.msg_policy);

        // Each marker is six characters long, so start + 6 ends the span right after its closing
        // bracket; msg_policy must contain both markers, since indexOf returns -1 otherwise and
        // the span range would start below zero.
        int startService = textPolicy.indexOf("《服务协议》"), endService = startService + 6;
        int startPolicy = textPolicy.indexOf("《隐私政策》"), endPolicy = startPolicy + 6;
        SpannableString spannableString = new SpannableString(textPolicy);
        // Each marker gets two spans over the same range: a ClickSpan that opens the page with the
        // marker as its title, and a colour span, needed because ClickSpan skips the default link
        // styling.
        spannableString.setSpan(new ClickSpan("《服务协议》", "https://accounts.demo1.example/FE/pages/product/service/index?tenantId=3473583&orgId=3473583&hiddenTitle=1"), startService, endService, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), startService, endService, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickSpan("《隐私政策》", "https://accounts.demo1.example/FE/pages/product/policy/index?tenantId=3473583&orgId=3473583&hiddenTitle=1"), startPolicy, endPolicy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), startPolicy, endPolicy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvIAgreePolicy.setText(spannableString);
        // LinkMovementMethod is what passes touches on to the ClickSpans; without it the markers
        // would be coloured but not clickable.
        tvIAgreePolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Because updateDrawState does not call the superclass, the default link colour and underline
     * are never applied; only the underline is set, to off, and the colour comes from the separate
     * ForegroundColorSpan.
     */
    private class ClickSpan extends ClickableSpan {
        private String title;
        private String mUrl;

        ClickSpan(String title, String url) {
            this.title = title;
            mUrl = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Opens the page in PrivacyAndServiceActivity, passing the marker text as the title.
            PrivacyAndServiceActivity.start(getActivity(), mUrl, title);
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
        }
    }

    private void initQuickRegisterText() {
        int color = ContextCompat.getColor(requireContext(), R.color.common_color_theme);
        String text = getString(R.string.text_quick_register);
        String textSpan = getString(R.string.text_quick_register_suffix);
        // Colours only the suffix where it occurs inside the full text; e.g. a 10-character text
        // ending in a 4-character suffix gives start 6 and end 10. The suffix must occur in the
        // text, or start is -1.
        int startSuffix = text.indexOf(textSpan), endSuffix = startSuffix + textSpan.length();
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(color), startSuffix, endSuffix, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvQuickRegister.setText(spannableString);
    }

    private void fitsKeyboard() {
        // The common_dp_10 dimension is converted to whole pixels before being handed to
        // FitsKeyboard.
        mFitsKeyboard = new FitsKeyboard(rootView, getActivity().getWindow(),
                getResources().getDimensionPixelOffset(R.dimen.common_dp_10));
        // iv_login_icon is looked up in the activity's layout, not in this fragment's;
        // tvQuickRegister is the second view given to the helper.
        mFitsKeyboard.enable(getActivity().findViewById(R.id.iv_login_icon),
                tvQuickRegister);
    }

    private void cancelKeyboardListener() {
        // Clearing the field makes a repeated call do nothing.
        if (mFitsKeyboard != null) {
            mFitsKeyboard.cancel();
            mFitsKeyboard = null;
        }
    }

    /**
     * Opens WebActivity from the host activity with its flag set to false; used for password
     * recovery and quick registration.
     */
    private void startWebActivity(String fullUrl) {
        WebActivity.start(mActivity, fullUrl, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on every view teardown, pairing with the helper created in init.
        cancelKeyboardListener();
    }

    public void onViewClicked(View view) {

        // Every tap first clears jwtToken from the stored login result and writes it back,
        // whatever view was tapped; with no stored result nothing is written.
        LoginResult loginResult = JacksonEngine.fromJson(MMKVHelper.getString("loginResult",
                null), LoginResult.class);
        if (loginResult != null) {
            loginResult.setJwtToken(null);
            MMKVHelper.putString("loginResult", JacksonEngine.toJson(loginResult));
        }
        // base address without the trailing "/api/"
        String baseUrl = "https://suite-app.demo1.example/api/".substring(0, 31);
        String findPassUrl = baseUrl + "/manage/pages/forgetpassword/index";
        // %1s is a width of 1, not an argument index, so touristId gets the anonymous id and
        // tenantId gets "3473583".
        String quickRegisterUrl = String.format(baseUrl +
                        "/client/pages/init/init?touristId=%1s&tenantId=%1s&targetPage=register",
                SensorsDataUtil.getAnonymousId(), "3473583");
        switch (view.getId()) {
            case R.id.bt_experience_immediately:
                experienceLogin();
                break;
            case R.id.bt_find_password:
                startWebActivity(findPassUrl);
                break;
            case R.id.bt_login:
                // Once setImageCode has shown the code group, an empty code stops the login with a
                // toast, and the visibility flag is passed on so login adds the code.
                boolean bVisible = verifyCodeGroup.getVisibility() == View.VISIBLE;
                if (bVisible) {
                    String verifyCodeValue = etVerifyCode.getText().toString();
                    if (verifyCodeValue.length() == 0) {
                        ToastUtil.toast(R.string.text_login_verify_code_hint);
                        return;
                    }
                }
                login(bVisible);
                break;
            case R.id.iv_code:
                // Asks the host for a new image code; a bitmap given to setImageCode replaces the
                // shown image.
                if (null != mActivity) {
                    mActivity.getImgVerifyCode();
                }
                break;
            case R.id.bt_login_toggle:
                // Switches the host to the page at INDEX_QUICK_LOGIN.
                mActivity.setCurrentItem(LoginActivity.INDEX_QUICK_LOGIN);
                break;
            case R.id.ll_agree_policy:
                setAgreePolicy(true);
                break;
            case R.id.bt_quick_register:
                startWebActivity(quickRegisterUrl);
                break;
        }
    }

    private void setAgreePolicy(boolean trackEvent) {
        // Flips the selected state; that state is the agreement flag both login and
        // experienceLogin check before sending anything.
        ivAgreePolicy.setSelected(!ivAgreePolicy.isSelected());
    }

    public void setImageCode(Bitmap codeBitmap) {
        // Shows the code group the first time an image arrives; nothing in this class hides it
        // again, so from then on bt_login requires a code.
        if (null != verifyCodeGroup && verifyCodeGroup.getVisibility() != View.VISIBLE) {
            verifyCodeGroup.setVisibility(View.VISIBLE);
        }
        if (null != ivCode) {
            ivCode.setImageBitmap(codeBitmap);
        }
    }

    private void login(boolean isVerify) {
        // Checked before any field is read, so without agreement only a toast appears.
        if (!ivAgreePolicy.isSelected()) {
            ToastUtil.toast(R.string.please_agree_policy);
            return;
        }
        String account = etAccount.getText().toString();
        String password = etPassword.getText().toString();

        if (mActivity != null) {
            // Fixed values sent with every password login; QuickLoginFragment sends loginType 2
            // instead.
            Map<String, Object> params = new HashMap<>(3);
            params.put("userName", account);
            params.put("password", password);
            params.put("loginServerType", 5);
            params.put("loginType", 1);
            params.put("loginPoint", "HYBRID_POINT");
            // verifyCode is added only when the image-code group was visible at tap time.
            if (isVerify) {
                params.put("verifyCode", etVerifyCode.getText().toString());
            }
            mActivity.login(params);
        }
    }

    /**
     * A visitor login that sends no account data; like the others, it needs the agreement.
     */
    private void experienceLogin() {
        if (!ivAgreePolicy.isSelected()) {
            ToastUtil.toast(R.string.please_agree_policy);
            return;
        }
        if (mActivity != null) {
            // Sends only the two fixed values, with no account or password fields.
            Map<String, Object> params = new HashMap<>(3);
            params.put("clientMode", false);
            params.put("serviceProduct", 37);
            mActivity.experienceLogin(params);
        }
    }

}
