package com.elnora.yxc.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnora.yxc.R;

/**
 * The service agreement or privacy policy page, opened at the "url" extra under the "title" extra.
 */
public class PrivacyAndServiceActivity extends WebActivity {

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, PrivacyAndServiceActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        TextView title = findViewById(R.id.tv_title);
        title.setText(getIntent().getStringExtra("title"));
        title.setVisibility(View.VISIBLE);
    }
}
