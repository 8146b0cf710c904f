/*
 * Loads a local file or a URL into an ImageView with Glide, using the view's own context for the
 * request. The gif variants ask Glide to decode the source as an animated GIF. The other two leave
 * the decoding choice to Glide.
 */
package com.soldevel.common.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Image loading through Glide into an ImageView.
 */
public class GlideUtil {

    public static void loadImageByGif(ImageView imageView, File file) {
        Glide.with(imageView.getContext()).asGif().load(file).into(imageView);
    }

    public static void loadImageByGif(ImageView imageView, String url) {
        Glide.with(imageView.getContext()).asGif().load(url).into(imageView);
    }

    public static void loadImageByFile(ImageView imageView, File file) {
        Glide.with(imageView.getContext()).load(file).into(imageView);
    }

    public static void loadImageByUrl(ImageView imageView, String url) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }
}
