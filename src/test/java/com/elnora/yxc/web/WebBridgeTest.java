/*
 * Calls the HybridPlugin of WebActivity, PayActivity, MainActivity and DebugActivity directly, as
 * the page's window.android would. It checks the activities started and finished, the values
 * stored, the toasts and the JavaScript sent back into the page. HybridPlugin keeps isRefresh and
 * pageName in static fields shared by all hosts, so reset() clears them before each test. Work
 * that completes later is observed through lastJs, which idles the main looper before it reads the
 * WebView's last evaluated script.
 */
package com.elnora.yxc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.elnora.yxc.web.PageHosts.host;
import static com.elnora.yxc.web.PageHosts.lastJs;
import static com.elnora.yxc.web.PageHosts.plugin;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.elnora.yxc.DebugActivity;
import com.elnora.yxc.MainActivity;
import com.elnora.yxc.R;
import com.elnora.yxc.login.LoginActivity;
import com.elnora.yxc.util.AuthHelper;
import com.elnora.yxc.web.interaction.HybridPlugin;
import com.soldevel.common.util.MMKVHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The page hosts and the bridge, called as the page calls window.android. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    private static final String ORDER = "https://suite-app.store.example/manage/pages/order/index";
    private static final String DETAIL = "https://suite-app.store.example/manage/pages/detail/index";
    /**
     * The application is used to build intents and system services and to read the activities that
     * were started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Clears the refresh request that goBack can leave set, so it does not carry into another
        // test.
        HybridPlugin.isRefresh = false;
        HybridPlugin.pageName = null;
    }

    /**
     * Keeps the controller so a test can drive lifecycle steps such as pause and resume later.
     * PageHosts.host returns only the activity.
     */
    private ActivityController<WebActivity> controller(String url) {
        return Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class).putExtra(WebActivity.URL, url)).setup();
    }

    private static WebView web(WebActivity host) {
        return host.mAgentWeb.getWebView();
    }

    /**
     * Idles so a posted start has run, then takes the next intent recorded at the application and
     * checks its target. Each call consumes one intent, in the order they were started.
     */
    private Intent started(Class<? extends Activity> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void session() throws Exception {
        WebActivity below = host(ORDER);
        HybridPlugin plugin = plugin(below);
        // With no stored account data, the call returns an empty JSON object.
        assertEquals("{}", plugin.getAccountData());
        assertTrue(plugin.saveAccountData("{\"userName\":\"alice\",\"jwtToken\":\"t1\"}"));
        JSONObject account = new JSONObject(plugin.getAccountData());
        assertEquals("alice", account.getString("userName"));
        assertEquals("t1", account.getString("jwtToken"));

        assertTrue(plugin.autoLogin("{\"login\":true,\"userName\":\"bob\",\"jwtToken\":\"t2\"}"));
        assertEquals("bob", AuthHelper.getLoginResult().getUserName());
        // After autoLogin, the stored login keeps the user name but has no JWT token.
        assertNull(AuthHelper.getLoginResult().getJwtToken());

        WebActivity top = host(DETAIL);
        assertTrue(plugin(top).logOut());
        started(LoginActivity.class);
        // Logging out from the top host finishes both hosts, opens LoginActivity and clears the
        // stored login.
        assertTrue(below.isFinishing() && top.isFinishing());
        assertNull(AuthHelper.getLoginResult());

        plugin(host(ORDER)).openRegisterPage();
        String register = started(WebActivity.class).getStringExtra(WebActivity.URL);
        assertTrue(register, register.startsWith("https://accounts.saasx.example/client/pages/init/init?touristId="));
        // The registration URL carries a tourist id, a fixed tenant and the register target, and
        // none of it is percent-encoded.
        assertTrue(register, register.endsWith("&tenantId=3473583&targetPage=register") && !register.contains("%"));
    }

    @Test
    public void navigation() {
        // Stores a logged-in result so the hosts open as user alice.
        MMKVHelper.putString("loginResult", "{\"login\":true,\"userName\":\"alice\",\"jwtToken\":\"t1\"}");
        ActivityController<WebActivity> belowController = controller(ORDER);
        WebActivity below = belowController.get();
        WebActivity top = host(DETAIL);
        HybridPlugin plugin = plugin(top);

        assertTrue(plugin.openPage("{\"url\":\"" + DETAIL + "?id=1\"}"));
        // A store-host URL with a query string is opened as it is.
        assertEquals(DETAIL + "?id=1", started(WebActivity.class).getStringExtra(WebActivity.URL));
        assertTrue(plugin.openPage("{\"url\":\"https://suite-app.store.example/manage/pages/accountList/index\"}"));
        // The account list page is redirected to the saasx host, with the isSupportDH and
        // isSupportGH flags appended.
        assertEquals("https://suite-app.saasx.example/manage/pages/accountList/index?isSupportDH=1&isSupportGH=1",
                started(WebActivity.class).getStringExtra(WebActivity.URL));
        assertTrue(plugin.openPayPage("{\"url\":\"https://pay.example/order\"}"));
        assertEquals("https://pay.example/order", started(PayActivity.class).getStringExtra(WebActivity.URL));
        assertTrue(plugin.goHome());
        // goHome opens MainActivity with CLEAR_TOP, so the activities above it are removed.
        assertTrue((started(MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // One level back; the page below, named "order", reloads when it shows again.
        assertTrue(plugin.goBack("{\"hierarchy\":1,\"isRefresh\":true,\"pageName\":\"order\"}"));
        assertTrue(top.isFinishing());
        assertFalse(below.isFinishing());
        // The pause and resume bring the page below back to the front. It reloads exactly once,
        // and the flag is cleared so a later resume does not reload it again.
        belowController.pause().resume();
        assertEquals(1, shadowOf(web(below)).getReloadInvocations());
        assertFalse(HybridPlugin.isRefresh);

        WebActivity first = host(DETAIL);
        WebActivity second = host(DETAIL);
        WebActivity third = host(DETAIL);
        // hierarchy 3 finishes the three newest hosts and leaves the order page that was opened
        // earlier.
        assertTrue(plugin(third).goBack("{\"hierarchy\":3}"));
        assertTrue(first.isFinishing() && second.isFinishing() && third.isFinishing());
        assertFalse(below.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity loads the index page when it is set up. switchExperienceAccount loads
        // MAIN_URL even after the WebView has moved to another page.
        assertEquals("https://suite-app.store.example/manage/pages/index/index", shadowOf(web(main)).getLastLoadedUrl());
        web(main).loadUrl(DETAIL);
        assertTrue(plugin(main).switchExperienceAccount());
        assertEquals(MainActivity.MAIN_URL, shadowOf(web(main)).getLastLoadedUrl());

        // The bank's app, when one can open its URL, gets the order info.
        ComponentName bank = new ComponentName("com.bank", "com.bank.Pay");
        // A VIEW filter for the cmbmobilebank scheme lets the payment intent resolve to the bank
        // activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("cmbmobilebank");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(bank);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(bank, filter);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        // info is a JSON string nested inside the JSON argument. The started URI ends with it
        // percent-encoded as jsonRequestData, so {"orderNo":"9"} becomes
        // %7B%22orderNo%22%3A%229%22%7D.
        assertTrue(plugin(pay).CMBPay("{\"info\":\"{\\\"orderNo\\\":\\\"9\\\"}\"}"));
        assertTrue(shadowOf(pay).getNextStartedActivity().getDataString()
                .endsWith("&jsonRequestData=%7B%22orderNo%22%3A%229%22%7D"));
    }

    @Test
    public void device() throws Exception {
        HybridPlugin plugin = plugin(host(ORDER));
        JSONObject version = new JSONObject(plugin.getVersion());
        assertEquals("Android", version.getString("platform"));
        assertEquals("1.0.0", version.getString("versionName"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes each network type active in turn. isWifi is true only for TYPE_WIFI.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    type, 0, true, NetworkInfo.State.CONNECTED));
            assertEquals("{\"isWifi\":" + (type == ConnectivityManager.TYPE_WIFI) + "}", plugin.getNetwork());
        }

        // type 2 with turnOn true switches on member order voice only, and customer order voice
        // stays off.
        assertTrue(plugin.saveVoiceSetting("{\"type\":2,\"turnOn\":true}"));
        JSONObject voice = new JSONObject(plugin.getVoiceSetting());
        assertTrue(voice.getBoolean("memberOrderVoice"));
        assertFalse(voice.getBoolean("customerOrderVoice"));
        assertTrue(plugin.setVideoNetwork("{\"type\":2}"));
        assertEquals("{\"type\":2}", plugin.getVideoNetwork());

        // Returns true only for a method name that the plugin has.
        assertEquals("{\"canIUse\":true}", plugin.canIUseMethod("{\"methodName\":\"getVersion\"}"));
        assertEquals("{\"canIUse\":false}", plugin.canIUseMethod("{\"methodName\":\"noSuchMethod\"}"));

        assertTrue(plugin.copyText("{\"text\":\"A-100\"}"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("A-100", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void permissionsAndSettings() throws Exception {
        WebActivity host = host(ORDER);
        HybridPlugin plugin = plugin(host);
        ShadowActivity shadow = shadowOf(host);
        for (boolean granted : new boolean[]{true, false}) {
            assertTrue(plugin.requestPermission("{\"permissionName\":\"LOCATION\"}"));
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // 103 is the request code for the LOCATION permission. The result is passed back under
            // the same code so the host reports it to the page.
            assertEquals(103, request.requestCode);
            int result = granted ? 0 : -1; // PERMISSION_GRANTED : PERMISSION_DENIED
            host.onRequestPermissionsResult(103, request.requestedPermissions, new int[]{result, result});
            // The page receives notifyPermissionResult with a JSON string that carries the outcome
            // and the permission name.
            assertEquals("notifyPermissionResult(\"{\\\"isGranted\\\":" + granted + ",\\\"name\\\":\\\"LOCATION\\\"}\")", lastJs(host));
        }

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(false);
        // With location services off, checkSetting reports the setting as not opened.
        assertEquals("{\"isOpened\":false}", plugin.checkSetting("{\"settingName\":\"LOCATION\"}"));
        assertTrue(plugin.openSettingPage("{\"settingName\":\"LOCATION_SERVICE\"}"));
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // 10003 is the request code for the location settings screen.
        assertEquals(10003, settings.requestCode);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // Even with RESULT_CANCELED, the page is told isGranted true, because location and GPS
        // were on when the result arrived.
        assertEquals("notifySettingPageResult(\"{\\\"isGranted\\\":true,\\\"settingName\\\":\\\"LOCATION_SERVICE\\\"}\")", lastJs(host));

        // Upload results arrive on a pool thread.
        Thread pool = new Thread(() -> host.uploadImageSuccess("{\"imageInfo\":[]}"));
        pool.start();
        // The join makes sure the call has posted its script before lastJs idles the main looper,
        // where that script runs.
        pool.join();
        assertEquals("uploadImageSuccess(\"{\\\"imageInfo\\\":[]}\")", lastJs(host));
    }

    @Test
    public void badArgumentsToastAndFail() throws Exception {
        HybridPlugin plugin = plugin(host(ORDER));
        Callable<?>[] calls = {() -> plugin.saveAccountData(""), () -> plugin.openPage("{url"),
                () -> plugin.goBack(""), () -> plugin.copyText("[1]"), () -> plugin.setVideoNetwork("")};
        for (Callable<?> call : calls) {
            // Clears earlier toasts so each call has to produce the params error itself.
            ShadowToast.reset();
            assertEquals(false, call.call());
            assertEquals(app.getString(R.string.common_exception_error_params), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void debugPageButtonsReachThePage() throws Exception {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertEquals(DebugActivity.DEMO_URL, shadowOf(web(debug)).getLastLoadedUrl());
        String page;
        try (InputStream in = app.getAssets().open("bridge_demo.html")) {
            // The \A delimiter makes a single token of the whole stream, so the full HTML page is
            // read.
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // Confirms that the demo page calls the bridge under the name the host registers.
        assertTrue(page.contains("window." + WebActivity.JS_NAME + ".getVersion()"));
        int[] buttons = {R.id.callJsNoParamsButton, R.id.callJsOneParamsButton, R.id.callJsMoreParamsButton,
                R.id.jsJavaCommunicationButton};
        String[] calls = {"callByAndroid()", "callByAndroidParam(\"Hello JS\")",
                "callByAndroidMoreParams(\"Hello\",\"JS\",\"2\")", "getVersionFromAndroid()"};
        for (int i = 0; i < buttons.length; i++) {
            debug.findViewById(buttons[i]).performClick();
            assertEquals(calls[i], lastJs(debug));
            // Each button must evaluate its exact call, and the demo page must define the function
            // named before the '('.
            assertTrue(calls[i], page.contains("function " + calls[i].substring(0, calls[i].indexOf('(')) + "("));
        }
        debug.findViewById(R.id.bt_jump).performClick();
        // The jump button opens a page host on the same demo URL.
        assertEquals(DebugActivity.DEMO_URL, started(WebActivity.class).getStringExtra(WebActivity.URL));
    }
}
