package com.elnora.yxc.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elnora.yxc.MyApplication;
import com.elnora.yxc.R;
import com.elnora.yxc.util.DownloadHelper;
import com.elnora.yxc.web.interaction.HybridPlugin;
import com.soldevel.common.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * The window of the page's shareContent: saves the image into the gallery, or shares it to a WeChat chat
 * as the card of a mini program (shareMiniProgram) or of a web page.
 */
class ShareWindow {
    private static final int THUMB_SIZE = 150;

    static void show(final Activity activity, final HybridPlugin.ShareContent content, final String title) {
        String[] actions = {activity.getString(R.string.share_save_image), activity.getString(R.string.share_to_wechat)};
        new AlertDialog.Builder(activity).setItems(actions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    save(content.getImage());
                } else {
                    share(activity, content, title);
                }
            }
        }).show();
    }

    private static void save(String image) {
        String name = Uri.parse(image).getLastPathSegment();
        // the name alone, so that the file stays in the gallery folder
        final String fileName = TextUtils.isEmpty(name) ? "share_" + System.currentTimeMillis() + ".png" : new File(name).getName();
        DownloadHelper.downloadAsync(image, DownloadHelper.getGalleryPath(), fileName, new DownloadHelper.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                DownloadHelper.scanPhotos(fileName, MyApplication.getContext());
                ToastUtil.toast(R.string.common_success_save_image);
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed(Exception e) {
                ToastUtil.toast(R.string.common_fail_save_image);
            }
        });
    }

    private static void share(Activity activity, final HybridPlugin.ShareContent content, final String title) {
        if (!MyApplication.mWxApi.isWXAppInstalled()) {
            ToastUtil.toast(R.string.share_no_wechat);
            return;
        }
        Glide.with(activity.getApplicationContext()).asBitmap().load(content.getImage())
                .into(new SimpleTarget<Bitmap>(THUMB_SIZE, THUMB_SIZE) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        send(content, title, out.toByteArray());
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        send(content, title, null);
                    }
                });
    }

    private static void send(HybridPlugin.ShareContent content, String title, byte[] thumb) {
        WXMediaMessage message;
        if (content.isShareMiniProgram()) {
            WXMiniProgramObject miniProgram = new WXMiniProgramObject();
            // shown by WeChat versions without mini programs
            miniProgram.webpageUrl = content.getWebpageUrl();
            miniProgram.userName = content.getUserName();
            miniProgram.path = content.getPath();
            miniProgram.withShareTicket = content.isWithShareTicket();
            miniProgram.miniprogramType = content.getMiniprogramType();
            message = new WXMediaMessage(miniProgram);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = content.getWebpageUrl();
            message = new WXMediaMessage(webpage);
        }
        message.title = title;
        message.thumbData = thumb;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.message = message;
        MyApplication.mWxApi.sendReq(req);
    }
}
