/*
 * Wires five buttons in a fragment's view to the fragment's single click handler, and can undo
 * that wiring. The constructor finds each button by id under the given root view and keeps a
 * reference to it. It gives each button a debouncing listener that passes the clicked view to
 * onViewClick, so the handler must tell the buttons apart by the view it receives. unbind may run
 * once; it drops the fragment reference and detaches every listener.
 */
package com.elnora.yxc.web;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnora.yxc.R;

public class BridgeFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value also marks that the bindings were already cleared.
   */
  private BridgeFragment target;

  private View viewCallJsNoParamsButton;

  private View viewCallJsOneParamsButton;

  private View viewCallJsMoreParamsButton;

  private View viewJsJavaCommunicationButton;

  private View viewBtJump;

  public BridgeFragment_ViewBinding(final BridgeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing under source, and its message names onViewClick
    // as the method that needed the view.
    view = Utils.findRequiredView(source, R.id.callJsNoParamsButton, "method 'onViewClick'");
    viewCallJsNoParamsButton = view;
    // After a click, DebouncingOnClickListener ignores further clicks until its posted re-enable
    // runs on the main thread, so a burst of taps in one frame reaches onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.callJsOneParamsButton, "method 'onViewClick'");
    viewCallJsOneParamsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.callJsMoreParamsButton, "method 'onViewClick'");
    viewCallJsMoreParamsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.jsJavaCommunicationButton, "method 'onViewClick'");
    viewJsJavaCommunicationButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_jump, "method 'onViewClick'");
    viewBtJump = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second call finds target already null and throws instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing each listener releases the anonymous class's hold on the fragment, which it
    // captured through the final constructor parameter.
    viewCallJsNoParamsButton.setOnClickListener(null);
    viewCallJsNoParamsButton = null;
    viewCallJsOneParamsButton.setOnClickListener(null);
    viewCallJsOneParamsButton = null;
    viewCallJsMoreParamsButton.setOnClickListener(null);
    viewCallJsMoreParamsButton = null;
    viewJsJavaCommunicationButton.setOnClickListener(null);
    viewJsJavaCommunicationButton = null;
    viewBtJump.setOnClickListener(null);
    viewBtJump = null;
  }
}
