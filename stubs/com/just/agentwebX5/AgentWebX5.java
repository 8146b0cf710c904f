// Stand-in for AgentWebX5 (a web container over the X5 engine, not on public registries): a small
// web container over android.webkit.WebView with JavaScript enabled.
//
// API:
//   AgentWebX5 web = AgentWebX5.with(activity)
//           .setAgentWebParent(parentViewGroup, layoutParams)  // the WebView is added to this parent
//           .createAgentWeb();                                 // creates the WebView
//   web.getWebView();                          // the android.webkit.WebView
//   web.addJavascriptInterface(name, object);  // window.<name> in the page (@JavascriptInterface methods)
//   web.callJs("fn", "a", "b");                // evaluates fn("a","b") on the UI thread (args as JS strings, null as null)
//   web.loadUrl(url);
//   web.back();                                // goes back in the page history; false when there is none
package com.just.agentwebX5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AgentWebX5 {
    private final WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    private AgentWebX5(Activity activity, ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
        mWebView = new WebView(activity);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this view instead of an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        if (parent != null) {
            parent.addView(mWebView, layoutParams != null ? layoutParams
                    : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public WebView getWebView() {
        return mWebView;
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptInterface(String name, Object object) {
        mWebView.addJavascriptInterface(object, name);
    }

    public void loadUrl(final String url) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }

    /**
     * Calls a page function; may be called from any thread.
     */
    public void callJs(String function, String... args) {
        StringBuilder js = new StringBuilder(function).append('(');
        for (int i = 0; args != null && i < args.length; i++) {
            if (i > 0) {
                js.append(',');
            }
            js.append(quote(args[i]));
        }
        final String script = js.append(')').toString();
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavascript(script, null);
            }
        });
    }

    public boolean back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    private void runOnUi(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mWebView.post(runnable);
        }
    }

    private static String quote(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length() + 2).append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == '<') {
                // '<' keeps "</script>" inert; the line separators end a JS string literal.
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    public static class Builder {
        private final Activity mActivity;
        private ViewGroup mParent;
        private ViewGroup.LayoutParams mLayoutParams;

        Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            mParent = parent;
            mLayoutParams = layoutParams;
            return this;
        }

        public AgentWebX5 createAgentWeb() {
            return new AgentWebX5(mActivity, mParent, mLayoutParams);
        }
    }
}
