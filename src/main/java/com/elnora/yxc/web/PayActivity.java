package com.elnora.yxc.web;

import android.content.Context;
import android.content.Intent;

/**
 * A payment page opened at the "url" extra.
 */
public class PayActivity extends WebActivity {

    public static void start(Context context, String url, boolean flag) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(URL, url);
        context.startActivity(intent);
    }

    public void cmbPay(String info, String cmbAppUrl, String h5PayUrl, String method) {
    }
}
