/*
 * Binds ImageDisplayActivity's zoom image field and its two save controls, and later releases
 * them. The constructor finds iv_zoom as a ZoomImageView and stores it in the activity's imageView
 * field. It then gives tv_save and iv_save debouncing listeners that both call onViewClicked.
 * unbind may run once; it nulls the field and detaches both listeners.
 */
package com.elnora.yxc.web;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnora.yxc.R;
import com.elnora.yxc.widget.ZoomImageView;

public class ImageDisplayActivity_ViewBinding implements Unbinder {
  private ImageDisplayActivity target;

  private View viewTvSave;

  private View viewIvSave;

  public ImageDisplayActivity_ViewBinding(ImageDisplayActivity target) {
    // Searches from the window's decor view, so the activity's layout must already be in the
    // window when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public ImageDisplayActivity_ViewBinding(final ImageDisplayActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if iv_zoom is missing or is not a ZoomImageView.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.iv_zoom, "field 'imageView'", ZoomImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_save, "method 'onViewClicked'");
    viewTvSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_save, "method 'onViewClicked'");
    viewIvSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy lets the binding's reference be cleared first while the activity is still
    // reachable for resetting imageView.
    ImageDisplayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;

    viewTvSave.setOnClickListener(null);
    viewTvSave = null;
    viewIvSave.setOnClickListener(null);
    viewIvSave = null;
  }
}
