/*
 * Drives the phone-and-code quick login screen: init prefills the phone from the stored login
 * result, keeps the login button tied to both phone and code having text, and styles the agreement
 * text with two clickable links. Taps reach onViewClicked, where an 11-character phone triggers a
 * code request to the host LoginActivity, and a login tap sends a code-based parameter map to it
 * once the agreement icon is selected. A toggle tap switches the host back to the password page,
 * and the keyboard helper created in init is released in onDestroyView.
 */
package com.elnora.yxc.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldevel.common.util.InputTextHelper;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.common.widget.CountdownView;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.util.JacksonEngine;
import com.elnora.yxc.AppActivity;
import com.elnora.yxc.AppFragment;
import com.elnora.yxc.R;
import com.elnora.yxc.util.FitsKeyboard;
import com.elnora.yxc.web.WebActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 快捷登录
 **/
public class QuickLoginFragment extends AppFragment {

    private static final String TAG = "QuickLoginFragment";

    /**
     * Package-private so code in this package can assign the bound views.
     */
    View rootView;
    EditText etAccount;
    EditText etVerifyCode;
    CountdownView btVerifyCode;
    AppCompatButton btLogin;
    ImageView ivAgreePolicy;
    TextView tvIAgreePolicy;

    /**
     * Null unless the host is an AppActivity; login and getVerifyCode then send nothing.
     */
    private LoginActivity mActivity;

    //输入法的监听器
    private FitsKeyboard mFitsKeyboard;

    public static QuickLoginFragment newInstance() {
        Bundle args = new Bundle();

        QuickLoginFragment fragment = new QuickLoginFragment();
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
        fitsKeyboard();

        // Same rule as the password screen: the helper drives btLogin from whether both phone and
        // code are non-empty.
        InputTextHelper.with(getActivity())
                .addView(etAccount)
                .addView(etVerifyCode)
                .setMain(btLogin)
                .setListener(new InputTextHelper.OnInputTextListener() {
                    @Override
                    public boolean onInputChange(InputTextHelper helper) {
                        return etAccount.getText().toString().length() > 0
                                && etVerifyCode.getText().toString().length() > 0;
                    }
                })
                .build();

        LoginResult loginResult = JacksonEngine.fromJson(MMKVHelper.getString("loginResult",
                null), LoginResult.class);
        // Unlike the password screen, visitor results are not filtered out here, and a null phone
        // leaves the field empty.
        if (loginResult != null) {
            String phone = loginResult.getPhone();
            etAccount.setText(phone);
        }

        initAgreePolicyText();
    }

    private void initAgreePolicyText() {
        int color = ContextCompat.getColor(requireContext(), R.color.common_color_white);
        String textPolicy = getString(R.string.msg_policy);

        // Both markers are six characters long and must be present in msg_policy, otherwise
        // indexOf gives -1 and the span range starts below zero.
        int startService = textPolicy.indexOf("《服务协议》"), endService = startService + 6;
        int startPolicy = textPolicy.indexOf("《隐私政策》"), endPolicy = startPolicy + 6;
        SpannableString spannableString = new SpannableString(textPolicy);
        // These spans carry only a URL and open it in WebActivity with no title, unlike the
        // password screen's spans.
        spannableString.setSpan(new ClickSpan("https://accounts.demo1.example/FE/pages/product/service/index?tenantId=3473583&orgId=3473583&hiddenTitle=1"), startService, endService, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), startService, endService, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickSpan("https://accounts.demo1.example/FE/pages/product/policy/index?tenantId=3473583&orgId=3473583&hiddenTitle=1"), startPolicy, endPolicy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), startPolicy, endPolicy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvIAgreePolicy.setText(spannableString);
        tvIAgreePolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private class ClickSpan extends ClickableSpan {
        private String mUrl;

        ClickSpan(String url) {
            mUrl = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The superclass is not called, so the span draws without the default link colour and
            // underline; the colour span supplies the white colour.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            WebActivity.start(getActivity(), mUrl, false);
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
        }
    }

    private void fitsKeyboard() {
        mFitsKeyboard = new FitsKeyboard(rootView, getActivity().getWindow());
        // Uses the two-argument FitsKeyboard constructor and passes null as the second view, where
        // the password screen passes its register text.
        mFitsKeyboard.enable(getActivity().findViewById(R.id.iv_login_icon),
                null);
    }

    private void cancelKeyboardListener() {
        if (mFitsKeyboard != null) {
            mFitsKeyboard.cancel();
            mFitsKeyboard = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_quick;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelKeyboardListener();
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_verify_code:
                String phone = etAccount.getText().toString();
                // Only the length is checked: an 11-character entry requests a code, while e.g. a
                // 10-character entry resets the countdown view and shows a toast, so no code is
                // requested.
                if (phone.length() != 11) {
                    btVerifyCode.resetState();
                    ToastUtil.toast(R.string.error_phone_input);
                } else {
                    getVerifyCode();
                }
                break;
            case R.id.bt_login:
                login();
                break;
            case R.id.bt_login_toggle:
                // Switches the host back to the page at INDEX_LOGIN.
                mActivity.setCurrentItem(LoginActivity.INDEX_LOGIN);
                break;
            case R.id.ll_agree_policy:
                setAgreePolicy(true);
                break;
        }
    }

    private void setAgreePolicy(boolean trackEvent) {
        ivAgreePolicy.setSelected(!ivAgreePolicy.isSelected());
    }

    private void login() {
        // Nothing is sent without agreement; only a toast appears.
        if (!ivAgreePolicy.isSelected()) {
            ToastUtil.toast(R.string.please_agree_policy);
            return;
        }
        String userName = etAccount.getText().toString();
        String activeCodeString = etVerifyCode.getText().toString();

        if (mActivity != null) {
            Map<String, Object> loginParams = new HashMap<>(3);
            loginParams.put("userName", userName);
            loginParams.put("loginPoint", "HYBRID_POINT");
            loginParams.put("loginServerType", 5);
            // password is sent empty and the code travels as activeCode, with loginType 2 against
            // the password screen's 1.
            loginParams.put("password", "");
            loginParams.put("specialApp:", true);
            loginParams.put("activeCode", activeCodeString);
            loginParams.put("loginType", 2);

            mActivity.login(loginParams);

        }
        // Runs after the request is handed over, and also when mActivity is null, clearing any
        // stored password.
        MMKVHelper.putString("loginPassword", "");
    }

    private void getVerifyCode() {
        // The caller has already checked the length, so the text goes to the host unchanged.
        String account = etAccount.getText().toString();
        if (mActivity != null) {
            mActivity.getVerifyCode(account);
        }
    }


}
