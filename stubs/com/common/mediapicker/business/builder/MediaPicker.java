// Replacement for the in-house media picker library (not on public registries): lets the user pick
// images/videos through the system picker, or take a photo with the camera app, and hands the
// Uris plus the paths of copies in the activity's cache dir to the listener on the main thread.
// Show modes: 0 images and videos, 2 videos, 3 camera photo only, any other value images.
// With enableCapture the picker also offers the camera (photo, or video in mode 2).
// setSingleType/setShowOrigin are accepted but the system picker has no such options.
package com.common.mediapicker.business.builder;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.MimeTypeMap;

import com.common.mediapicker.listener.OnResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MediaPicker {
    private static final String TAG = "MediaPicker";
    private final Activity mActivity;
    private boolean mCapture;
    private int mShowMode;
    private int mMaxCount = 1;
    private OnResultListener mListener;

    private MediaPicker(Activity activity) {
        mActivity = activity;
    }

    public static MediaPicker create(Activity activity) {
        return new MediaPicker(activity);
    }

    public MediaPicker enableCapture(boolean enable) {
        mCapture = enable;
        return this;
    }

    public MediaPicker setShowMode(int showMode) {
        mShowMode = showMode;
        return this;
    }

    public MediaPicker setSingleType(boolean singleType) {
        return this;
    }

    public MediaPicker setShowOrigin(boolean showOrigin) {
        return this;
    }

    public MediaPicker setMaxCount(int maxCount) {
        mMaxCount = Math.max(1, maxCount);
        return this;
    }

    public MediaPicker setOnResultListener(OnResultListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Adds a headless fragment to the (support) activity that starts the picker with requestCode
     * and receives its result.
     */
    public void start(int requestCode) {
        if (!(mActivity instanceof FragmentActivity)) {
            return;
        }
        PickerFragment fragment = new PickerFragment();
        fragment.picker = this;
        fragment.requestCode = requestCode;
        ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction()
                .add(fragment, TAG).commitNowAllowingStateLoss();
        fragment.launch();
    }

    public static class PickerFragment extends Fragment {
        MediaPicker picker;
        int requestCode;
        private Uri captureUri;

        void launch() {
            Intent capture = null;
            if (picker.mShowMode == 2) {
                capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            } else if (picker.mCapture || picker.mShowMode == 3) {
                capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes the photo to a new gallery entry (no file Uri leaves the app).
                captureUri = insertImage(requireContext());
                if (captureUri != null) {
                    capture.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                    capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
            Intent intent;
            if (picker.mShowMode == 3) {
                intent = capture;
            } else {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
                if (picker.mShowMode == 0) {
                    pick.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                } else {
                    pick.setType(picker.mShowMode == 2 ? "video/*" : "image/*");
                }
                pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, picker.mMaxCount > 1);
                intent = Intent.createChooser(pick, null);
                if (picker.mCapture && capture != null) {
                    intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
                }
            }
            startActivityForResult(intent, requestCode);
        }

        private static Uri insertImage(Context context) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (RuntimeException e) {
                return null;
            }
        }

        @Override
        public void onActivityResult(int code, int resultCode, Intent data) {
            super.onActivityResult(code, resultCode, data);
            if (code != requestCode || picker == null) {
                // picker is null when the activity was recreated meanwhile: the listener is gone.
                return;
            }
            final Context context = requireContext().getApplicationContext();
            final List<Uri> uris = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount() && uris.size() < picker.mMaxCount; i++) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
            }
            if (captureUri != null) {
                // The photo landed in captureUri unless the user picked something else or cancelled.
                if (resultCode == Activity.RESULT_OK && uris.isEmpty()) {
                    uris.add(captureUri);
                } else {
                    context.getContentResolver().delete(captureUri, null, null);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            final OnResultListener listener = picker.mListener;
            if (listener == null || uris.isEmpty()) {
                return;
            }
            // Copies run off the main thread (videos can be large); the listener runs on it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<String> paths = new ArrayList<>();
                    for (int i = 0; i < uris.size(); i++) {
                        String path = copyToCache(context, uris.get(i), i);
                        if (path != null) {
                            paths.add(path);
                        }
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onHandleResult(uris, paths);
                        }
                    });
                }
            }, "media-picker").start();
        }

        private static String copyToCache(Context context, Uri uri, int index) {
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                return uri.getPath();
            }
            ContentResolver resolver = context.getContentResolver();
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            File file = new File(context.getCacheDir(), "picker_" + System.currentTimeMillis() + "_" + index
                    + (ext != null ? "." + ext : ""));
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                if (in == null) {
                    return null;
                }
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return file.getPath();
            } catch (Exception e) {
                return null;
            }
        }
    }
}
