/*
 * Checks three widget helpers under Robolectric, with the main looper driven by hand so that time
 * passes only through idle and idleFor. The tests cover a toast posted from a worker thread,
 * CountdownView's countdown and its reset from a click listener, and InputTextHelper enabling a
 * main button from its listener's answer. Each test builds its own activity.
 */
package com.soldevel.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.soldevel.common.widget.CountdownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonWidgetsTest {

    @Test
    public void toastFromWorkerThreadShowsOnMainLooper() throws Exception {
        // ToastUtil must be initialised with a context before toast is called.
        ToastUtil.init(RuntimeEnvironment.getApplication());
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.toast("上传成功");
            }
        });
        worker.start();
        // After join the call has returned, yet there is no toast until the main looper runs; this
        // shows the toast is posted to the main thread, not shown on the worker.
        worker.join();
        assertNull(ShadowToast.getLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void countdownRunsAfterClickAndStopsOnReset() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final CountdownView view = new CountdownView(activity);
        activity.setContentView(view);
        // An array, so the anonymous listener reads the value the test changes later.
        final boolean[] validInput = {false};
        // As the SMS login page does: invalid input resets the button from its click listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validInput[0]) {
                    view.resetState();
                }
            }
        });

        // The listener's reset cancels the countdown this click started, so five seconds later the
        // initial text and enabled state are back.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals("获取验证码", view.getText().toString());
        assertTrue(view.isEnabled());

        validInput[0] = true;
        view.performClick();
        // The countdown starts at 60 and shows each value as Ns: 59s after one second, and the
        // initial text again once the sixty seconds have run out.
        assertEquals("60s", view.getText().toString());
        assertFalse(view.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("59s", view.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        assertEquals("获取验证码", view.getText().toString());
        assertTrue(view.isEnabled());
    }

    @Test
    public void mainViewFollowsTheInput() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final EditText account = new EditText(activity);
        final EditText password = new EditText(activity);
        Button login = new Button(activity);
        LinearLayout root = new LinearLayout(activity);
        root.addView(account);
        root.addView(password);
        root.addView(login);
        activity.setContentView(root);

        InputTextHelper.with(activity).addView(account).addView(password).setMain(login)
                .setListener(new InputTextHelper.OnInputTextListener() {
                    @Override
                    public boolean onInputChange(InputTextHelper helper) {
                        // The listener's boolean sets the main button's enabled state and is
                        // checked again on each text change in any added view.
                        return account.length() > 0 && password.length() > 0;
                    }
                }).build();
        // build applies the listener once, so with both fields empty the button starts disabled.
        assertFalse(login.isEnabled());
        account.setText("13800000000");
        assertFalse(login.isEnabled());
        password.setText("secret");
        assertTrue(login.isEnabled());
        account.setText("");
        assertFalse(login.isEnabled());
    }
}
