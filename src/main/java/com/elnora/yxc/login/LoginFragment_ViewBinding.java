/*
 * Wires LoginFragment to its inflated layout: the constructor looks up each required view in
 * source, stores the ones LoginFragment uses as fields, and sends clicks from seven views to
 * target.onViewClicked, which tells them apart by id. unbind undoes all of it, nulling the
 * fragment's fields and removing the click listeners, and can run only once per binding. The
 * constructor must run on a layout that has every listed id, since each lookup is required.
 */
package com.elnora.yxc.login;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soldevel.common.widget.CheckableImageButton;
import com.elnora.yxc.R;

/**
 * 账号密码登录
 */
public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null value marks the binding as already released.
   */
  private LoginFragment target;

  /**
   * Each clickable view is kept so unbind can remove its listener, including views the fragment
   * holds no field for.
   */
  private View viewBtLogin;
  private View viewIvCode;
  private View viewBtQuickRegister;

  private View viewBtExperienceImmediately;
  private View viewBtFindPassword;

  private View viewLlAgreePolicy;
  private View viewBtLoginToggle;

  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;

    // findRequiredView fails when the id is missing from source, quoting the given description in
    // the error.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.etAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'etAccount'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.etVerifyCode = Utils.findRequiredViewAsType(source, R.id.et_verify_code, "field 'etVerifyCode'", EditText.class);
    // One lookup serves both the field and the click listener, which is why the description names
    // both.
    View viewBtLogin = Utils.findRequiredView(source, R.id.bt_login, "field 'btLogin' and method 'onViewClicked'");
    target.btLogin = Utils.castView(viewBtLogin, R.id.bt_login, "field 'btLogin'", AppCompatButton.class);
    this.viewBtLogin = viewBtLogin;
    // The debouncing listener drops a further click until the main thread has run once more, so a
    // quick double tap reaches onViewClicked only once.
    viewBtLogin.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    View viewIvCode = Utils.findRequiredView(source, R.id.iv_code, "field 'ivCode' and method 'onViewClicked'");
    target.ivCode = Utils.castView(viewIvCode, R.id.iv_code, "field 'ivCode'", ImageView.class);
    this.viewIvCode = viewIvCode;
    viewIvCode.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.verifyCodeGroup = Utils.findRequiredView(source, R.id.verifyCodeGroup, "field 'verifyCodeGroup'");
    target.btEye = Utils.findRequiredViewAsType(source, R.id.bt_eye, "field 'btEye'", CheckableImageButton.class);
    target.ivAgreePolicy = Utils.findRequiredViewAsType(source, R.id.iv_agree_policy, "field 'ivAgreePolicy'", ImageView.class);
    target.tvIAgreePolicy = Utils.findRequiredViewAsType(source, R.id.tv_i_agree_policy, "field 'tvIAgreePolicy'", TextView.class);
    // The bt_quick_register view is cast to TextView and stored as tvQuickRegister, which
    // LoginFragment styles and hands to its keyboard helper.
    View viewBtQuickRegister = Utils.findRequiredView(source, R.id.bt_quick_register, "field 'tvQuickRegister' and method 'onViewClicked'");
    target.tvQuickRegister = Utils.castView(viewBtQuickRegister, R.id.bt_quick_register, "field 'tvQuickRegister'", TextView.class);
    this.viewBtQuickRegister = viewBtQuickRegister;
    viewBtQuickRegister.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });

    // Views with only a click method are kept in this binding, not in the fragment.
    viewBtExperienceImmediately = Utils.findRequiredView(source, R.id.bt_experience_immediately, "method 'onViewClicked'");
    viewBtExperienceImmediately.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    viewBtFindPassword = Utils.findRequiredView(source, R.id.bt_find_password, "method 'onViewClicked'");
    viewBtFindPassword.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    viewLlAgreePolicy = Utils.findRequiredView(source, R.id.ll_agree_policy, "method 'onViewClicked'");
    viewLlAgreePolicy.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    viewBtLoginToggle = Utils.findRequiredView(source, R.id.bt_login_toggle, "method 'onViewClicked'");
    viewBtLoginToggle.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Released before the fields are cleared, so the binding no longer refers to the fragment.
    this.target = null;

    target.rootView = null;
    target.etAccount = null;
    target.etPassword = null;
    target.etVerifyCode = null;
    target.btLogin = null;
    target.ivCode = null;
    target.verifyCodeGroup = null;
    target.btEye = null;
    target.ivAgreePolicy = null;
    target.tvIAgreePolicy = null;
    target.tvQuickRegister = null;

    // Each anonymous listener captures target, so removing it drops the views' path back to the
    // fragment.
    viewBtLogin.setOnClickListener(null);
    viewBtLogin = null;

    viewIvCode.setOnClickListener(null);
    viewIvCode = null;

    viewBtQuickRegister.setOnClickListener(null);
    viewBtQuickRegister = null;

    viewBtExperienceImmediately.setOnClickListener(null);
    viewBtExperienceImmediately = null;
    viewBtFindPassword.setOnClickListener(null);
    viewBtFindPassword = null;
    viewLlAgreePolicy.setOnClickListener(null);
    viewLlAgreePolicy = null;
    viewBtLoginToggle.setOnClickListener(null);
    viewBtLoginToggle = null;
  }
}
