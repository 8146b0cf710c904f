// Replacement for the in-house media picker library (not on public registries): receives the
// picked items as Uris and as paths of local copies.
package com.common.mediapicker.listener;

import android.net.Uri;

import java.util.List;

public interface OnResultListener {
    void onHandleResult(List<Uri> uris, List<String> paths);
}
