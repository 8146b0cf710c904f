package com.elnora.yxc.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * A payment page opened at the "url" extra; pays through the bank's app or its H5 page.
 */
public class PayActivity extends WebActivity {

    public static void start(Context context, String url, boolean flag) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(URL, url);
        context.startActivity(intent);
    }

    /**
     * Opens the bank's app at cmbAppUrl with the order info when an app can take it, else posts
     * the info to the bank's H5 pay page in this page (method names the bank's function, e.g. "pay").
     */
    public void cmbPay(String info, String cmbAppUrl, String h5PayUrl, String method) {
        String data = "jsonRequestData=" + Uri.encode(info);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(cmbAppUrl + "&" + data));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            String body = "cmbpbsdk_method=" + Uri.encode(method) + "&sdk_deviceType=E&" + data;
            mAgentWeb.getWebView().postUrl(h5PayUrl, body.getBytes());
        }
    }
}
