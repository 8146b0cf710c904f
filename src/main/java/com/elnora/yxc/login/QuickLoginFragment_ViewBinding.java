/*
 * Looks up views by resource id in a given source view, stores them in QuickLoginFragment's
 * fields, and routes clicks on the login, verify-code, login-toggle and agree-policy views to the
 * fragment's one onViewClicked handler, which gets the clicked view to tell them apart. The
 * constructor does all the binding, and unbind is allowed only once afterwards.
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

import com.soldevel.common.widget.CountdownView;
import com.elnora.yxc.R;

public class QuickLoginFragment_ViewBinding implements Unbinder {
  private QuickLoginFragment target;

  /**
   * These four views are kept only so that unbind can detach their click listeners.
   */
  private View btLoginView;

  private View btVerifyCodeView;

  private View btLoginToggleView;

  private View llAgreePolicyView;

  public QuickLoginFragment_ViewBinding(final QuickLoginFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout, so a layout missing any of
    // these views fails here, with the quoted text naming the field.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.etAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'etAccount'", EditText.class);
    target.etVerifyCode = Utils.findRequiredViewAsType(source, R.id.et_verify_code, "field 'etVerifyCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.bt_login, "field 'btLogin' and method 'onViewClicked'");
    target.btLogin = Utils.castView(view, R.id.bt_login, "field 'btLogin'", AppCompatButton.class);
    btLoginView = view;
    // ButterKnife's debouncing listener filters rapid repeated clicks before doClick forwards to
    // the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_verify_code, "field 'btVerifyCode' and method 'onViewClicked'");
    // The verify-code view must be a CountdownView in the layout, or castView throws.
    target.btVerifyCode = Utils.castView(view, R.id.bt_verify_code, "field 'btVerifyCode'", CountdownView.class);
    btVerifyCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.ivAgreePolicy = Utils.findRequiredViewAsType(source, R.id.iv_agree_policy, "field 'ivAgreePolicy'", ImageView.class);
    target.tvIAgreePolicy = Utils.findRequiredViewAsType(source, R.id.tv_i_agree_policy, "field 'tvIAgreePolicy'", TextView.class);
    // The toggle and policy row get a click handler only; the fragment has no field for them.
    view = Utils.findRequiredView(source, R.id.bt_login_toggle, "method 'onViewClicked'");
    btLoginToggleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_agree_policy, "method 'onViewClicked'");
    llAgreePolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    QuickLoginFragment target = this.target;
    // A null target marks bindings already released, so a second unbind fails instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.etAccount = null;
    target.etVerifyCode = null;
    target.btLogin = null;
    target.btVerifyCode = null;
    target.ivAgreePolicy = null;
    target.tvIAgreePolicy = null;

    // Removing listeners stops these views from holding references to the fragment through the
    // anonymous listeners.
    btLoginView.setOnClickListener(null);
    btLoginView = null;
    btVerifyCodeView.setOnClickListener(null);
    btVerifyCodeView = null;
    btLoginToggleView.setOnClickListener(null);
    btLoginToggleView = null;
    llAgreePolicyView.setOnClickListener(null);
    llAgreePolicyView = null;
  }
}
