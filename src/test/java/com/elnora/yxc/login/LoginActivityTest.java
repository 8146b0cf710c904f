package com.elnora.yxc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.elnora.yxc.web.PageHosts.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.elnora.yxc.MainActivity;
import com.elnora.yxc.R;
import com.elnora.yxc.web.PageHosts;
import com.elnora.yxc.web.WebActivity;
import com.elnora.yxc.web.interaction.HybridPlugin;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.util.JacksonEngine;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import server.BackendProcess;

/** The login screen against the backend replacement (stubs/server/users.json). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static BackendProcess backend;
    private LoginActivity activity;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendProcess.start();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next activity started, waiting for it. */
    private static Intent awaitStarted() throws Exception {
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    private void startLogin() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View page(Class<?> fragmentClass) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + fragmentClass.getSimpleName());
    }

    private void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private void click(View page, int id) {
        shadowOf(Looper.getMainLooper()).idle(); // the debounced click listener re-arms on the main looper
        assertTrue(page.findViewById(id).performClick());
    }

    private void passwordLogin(String user, String password, boolean agree) {
        View page = page(LoginFragment.class);
        type(page, R.id.et_account, user);
        type(page, R.id.et_password, password);
        if (agree && !page.findViewById(R.id.iv_agree_policy).isSelected()) click(page, R.id.ll_agree_policy);
        click(page, R.id.bt_login);
    }

    private static void assertMainWithLogin(Intent started) {
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        LoginResult login = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class);
        assertTrue(login.isLogin());
        assertNotNull(login.getJwtToken());
        assertNotNull(MMKVHelper.getString("settings", null));
    }

    @Test
    public void launcherWithoutLoginOpensLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void passwordLoginStoresSessionAndOpensMain() throws Exception {
        startLogin();
        View page = page(LoginFragment.class);
        assertFalse(page.findViewById(R.id.bt_login).isEnabled());
        passwordLogin("zhangsan", "123456", true);
        assertMainWithLogin(awaitStarted());
        assertTrue(MMKVHelper.getString("organizationResult", "").contains("示例门店"));
        assertEquals("[101,102,103,201,202]", MMKVHelper.getString("rolePermissions", null).replace(" ", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginWithoutAgreementSendsNothing() throws Exception {
        startLogin();
        passwordLogin("zhangsan", "123456", false);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.please_agree_policy), ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(MMKVHelper.getString("loginResult", null));
        assertNull(nextStarted());
    }

    @Test
    public void threeWrongPasswordsBringCaptchaThatTheNextLoginCarries() throws Exception {
        startLogin();
        final View page = page(LoginFragment.class);
        final View group = page.findViewById(R.id.verifyCodeGroup);
        for (int i = 1; i <= 3; i++) {
            final int toasts = ShadowToast.shownToastCount();
            passwordLogin("zhangsan", "wrong" + i, true);
            idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        }
        idleUntil(() -> group.getVisibility() == View.VISIBLE && readKey() != null);
        String text = backend.captchaText(readKey());
        assertNotNull(text);
        type(page, R.id.et_verify_code, text);
        passwordLogin("zhangsan", "123456", true);
        assertMainWithLogin(awaitStarted());
    }

    private String readKey() throws Exception {
        Field key = LoginActivity.class.getDeclaredField("img_verifyCode");
        key.setAccessible(true);
        return (String) key.get(activity);
    }

    @Test
    public void adminUserTakesAdminInfoPath() throws Exception {
        startLogin();
        passwordLogin("admin", "admin123", true);
        assertMainWithLogin(awaitStarted());
        assertTrue(MMKVHelper.getString("admininfoResult", "").contains("管理员"));
        assertNull(MMKVHelper.getString("organizationResult", null));
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // both chains ended: loading hidden
    }

    @Test
    public void passportWithSeveralAccountsOpensAccountList() throws Exception {
        startLogin();
        passwordLogin("wangwu", "123456", true);
        Intent started = awaitStarted();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://suite-app.store.example/manage/pages/accountList/index?isSupportDH=1&isSupportGH=1",
                started.getStringExtra("url"));
    }

    @Test
    public void smsCodeLogin() throws Exception {
        startLogin();
        click(page(LoginFragment.class), R.id.bt_login_toggle);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.mViewPager.getCurrentItem());
        View page = page(QuickLoginFragment.class);
        type(page, R.id.et_account, "13800000001");
        click(page, R.id.bt_verify_code);
        String sent = activity.getString(R.string.tip_code_send);
        idleUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        type(page, R.id.et_verify_code, backend.lastSmsCode("13800000001"));
        click(page, R.id.ll_agree_policy);
        click(page, R.id.bt_login);
        assertMainWithLogin(awaitStarted());
        assertEquals("zhangsan", JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class).getUserName());
    }

    @Test
    public void trialLoginStoresExperienceLogin() throws Exception {
        startLogin();
        click(page(LoginFragment.class), R.id.bt_experience_immediately);
        idleUntil(() -> activity.getString(R.string.please_agree_policy).equals(ShadowToast.getTextOfLatestToast()));
        click(page(LoginFragment.class), R.id.ll_agree_policy);
        click(page(LoginFragment.class), R.id.bt_experience_immediately);
        assertMainWithLogin(awaitStarted());
        assertTrue(JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class).isExperience());
    }

    @Test
    public void switchAccountFromMainPageFetchesForTheChosenAccount() throws Exception {
        String chosen = PageHosts.login("wangwu");
        PageHosts.login("zhangsan");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(PageHosts.plugin(main.get()).openPage("{\"url\":\"https://suite-app.store.example/manage/pages/accountList/index\"}"));
        WebActivity list = Robolectric.buildActivity(WebActivity.class, awaitStarted()).setup().get();
        main.pause().stop();
        HybridPlugin plugin = PageHosts.plugin(list);
        assertTrue(plugin.saveAccountData(chosen));
        assertTrue(plugin.switchAccount());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isFinishing());
        main.restart().start().resume();
        Intent login = awaitStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        Intent back = awaitStarted();
        assertMainWithLogin(back);
        assertTrue(MMKVHelper.getString("organizationResult", "").contains("连锁总店"));
        assertEquals("[101,102,103]", MMKVHelper.getString("rolePermissions", null).replace(" ", ""));
        WebView web = (WebView) ((ViewGroup) main.get().findViewById(R.id.web_container)).getChildAt(0);
        web.loadUrl("about:blank"); // the page has moved on meanwhile
        main.newIntent(back);
        assertEquals(MainActivity.MAIN_URL, shadowOf(web).getLastLoadedUrl());
    }
}
