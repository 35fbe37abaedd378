/*
 * Drives the account screens end to end against the stub server. The test opens LoginActivity with
 * the intent the 我的 tab started, feeds it the code the server recorded, and waits for it to finish
 * before checking the tab. LoginUtil is one shared instance whose state outlives a test, so each
 * test starts logged out. Server state is often set up straight through ApiService, and the
 * assertions check both the views and what the server now returns.
 */
package io.ixlatia.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import io.ixlatia.app.R;
import io.ixlatia.app.TestSupport;
import io.ixlatia.app.WithServer;
import io.ixlatia.app.net.ApiClient;
import io.ixlatia.app.net.ApiService;
import io.ixlatia.app.ui.activity.CommonTextEditActivity;
import io.ixlatia.app.ui.activity.LoginActivity;
import io.ixlatia.app.ui.activity.UserModifyActivity;
import io.ixlatia.app.ui.fragment.MeFragment;
import io.ixlatia.app.utils.LoginUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The 我的 area: phone-code login, the 我的 tab with credits and sign-in, requireLogin, nickname editing. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends WithServer {

    /**
     * Runs before each test, so no login carries over from an earlier test in the same class.
     */
    @Before
    public void loggedOut() {
        LoginUtil.Companion.getInstance().logout();
    }

    private static ApiService api() {
        return ApiClient.INSTANCE.getApiService();
    }

    private static LoginUtil login() {
        return LoginUtil.Companion.getInstance();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void awaitToast(String text) {
        // A toast appears only after a reply has come back through the main looper, so this polls
        // instead of asserting at once.
        TestSupport.awaitMain(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens LoginActivity with the intent the app started and requests a code for the phone. */
    private static LoginActivity openLogin(Intent intent, String phone) {
        // setup() drives the activity through create, start and resume so that its views exist.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.phone_input)).setText(phone);
        // Waiting for this toast ensures the server has issued the code before a caller reads
        // lastCode.
        activity.findViewById(R.id.send_code_button).performClick();
        awaitToast("验证码已发送");
        return activity;
    }

    private static void submitCode(LoginActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.code_input)).setText(code);
        ((CheckBox) activity.findViewById(R.id.login_agree_cb)).setChecked(true);
        activity.findViewById(R.id.login_button).performClick();
    }

    /** Logs in through the login screen the app started; returns once the screen has closed. */
    private static void logInThroughScreen(Intent intent, String phone) {
        LoginActivity activity = openLogin(intent, phone);
        submitCode(activity, server.lastCode(phone));
        // The login screen finishes itself on success, so once it is finishing the login state is
        // already stored.
        TestSupport.awaitMain(activity::isFinishing);
    }

    /** The 我的 tab hosted alone, as MainActivity adds it. */
    private static ActivityController<FragmentActivity> hostMeTab() {
        // A bare FragmentActivity hosts MeFragment in android.R.id.content, so the tab is tested
        // without the rest of MainActivity.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MeFragment()).commitNow();
        return host;
    }

    private static Intent nextStarted(Activity activity, Class<?> expected) {
        // Takes the next started intent off the queue, so each call checks the following start.
        // With none started, getComponent fails on null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void aCodeLogsInAndTheMeTabShowsTheUserAndTheServersCredits() {
        String phone = "13900000001";
        api().getVerificationCode(phone).blockingFirst();
        // Logs in directly through the API with phone and code joined by a colon, which yields a
        // session separate from the app's own.
        String elsewhere = api().login("3", phone + ":" + server.lastCode(phone)).blockingFirst().getData().getLoginToken();
        api().signIn(elsewhere).blockingFirst(); // the server now holds 5 credits and today's sign for this user

        ActivityController<FragmentActivity> host = hostMeTab();
        View me = host.get().findViewById(android.R.id.content);
        // Before login the tab shows the login prompt and the first-login hint.
        assertEquals("点击登录", text(me, R.id.me_user_nickname_text));
        assertEquals(View.VISIBLE, me.findViewById(R.id.first_login_tv).getVisibility());

        me.findViewById(R.id.me_user_cell).performClick();
        // Pause and resume bracket the login, so the tab goes through onResume afterwards as it
        // would when returning from LoginActivity.
        host.pause();
        logInThroughScreen(nextStarted(host.get(), LoginActivity.class), phone);
        host.resume();

        // The sign label changes only after the server's state has arrived, so the other checks
        // wait for it.
        TestSupport.awaitMain(() -> "已签到".equals(text(me, R.id.sign_tv)));
        assertTrue(login().isLoggedIn());
        assertEquals("用户0001", text(me, R.id.me_user_nickname_text));
        assertEquals("5 DB", text(me, R.id.user_db_tv));
        assertEquals(View.GONE, me.findViewById(R.id.first_login_tv).getVisibility());
        assertFalse(me.findViewById(R.id.sign_tv).isEnabled());
    }

    @Test
    public void aMalformedPhoneAndAWrongCodeAreRefusedWithTheirMessages() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phone_input)).setText("1290000000");
        activity.findViewById(R.id.send_code_button).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastCode("1290000000"));

        String phone = "13900000002";
        activity = openLogin(new Intent(), phone);
        // Picks a code certain to differ from the real one: "1111" if the server's code is "0000",
        // otherwise "0000".
        submitCode(activity, "0000".equals(server.lastCode(phone)) ? "1111" : "0000");

        awaitToast("验证码错误");
        // After a wrong code the screen stays open and nobody is logged in.
        assertFalse(activity.isFinishing());
        assertFalse(login().isLoggedIn());
    }

    @Test
    public void signingWhileLoggedOutLogsInFirstThenAddsCreditsOnceAndIsRefusedTheSecondTime() {
        ActivityController<FragmentActivity> host = hostMeTab();
        View me = host.get().findViewById(android.R.id.content);

        me.findViewById(R.id.sign_tv).performClick(); // behind requireLogin: opens the login screen
        logInThroughScreen(nextStarted(host.get(), LoginActivity.class), "13900000003");

        // No second tap is made: the sign that was waiting behind the login completes by itself
        // and shows 5 credits.
        TestSupport.awaitMain(() -> "已签到".equals(text(me, R.id.sign_tv)));
        assertEquals("5 DB", text(me, R.id.user_db_tv));

        // A second sign on the same day is refused with a toast, and both the displayed and the
        // server-side credits stay at 5.
        me.findViewById(R.id.sign_tv).performClick();
        awaitToast("今天已经签到过了");
        assertEquals("5 DB", text(me, R.id.user_db_tv));
        assertEquals(5, api().getCredits(login().getLoginToken()).blockingFirst().getData().getCredits());
    }

    @Test
    public void aNicknameEditedThroughCommonTextEditReachesTheServer() {
        ActivityController<FragmentActivity> host = hostMeTab();
        host.get().findViewById(R.id.me_user_cell).performClick();
        logInThroughScreen(nextStarted(host.get(), LoginActivity.class), "13900000004");
        // Tapping the user cell again, now logged in, opens UserModifyActivity instead of the
        // login screen.
        host.get().findViewById(R.id.me_user_cell).performClick();
        UserModifyActivity modify = Robolectric.buildActivity(UserModifyActivity.class,
                nextStarted(host.get(), UserModifyActivity.class)).setup().get();

        modify.findViewById(R.id.user_nickname_cell).performClick();
        // The editor is started for a result, so its reply must be handed back by hand with
        // receiveResult below.
        ShadowActivity.IntentForResult edit = shadowOf(modify).getNextStartedActivityForResult();
        CommonTextEditActivity editor = Robolectric.buildActivity(CommonTextEditActivity.class, edit.intent).setup().get();
        EditText field = editor.findViewById(R.id.common_text);
        assertEquals("用户0004", field.getText().toString());

        // An empty nickname is refused and the editor stays open.
        field.setText("");
        editor.findViewById(R.id.txt_toolbar_right).performClick();
        assertEquals("昵称不能为空哦~", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        field.setText("新昵称");
        editor.findViewById(R.id.txt_toolbar_right).performClick();
        assertTrue(editor.isFinishing());
        // Activities built separately by Robolectric don't pass results to each other, so the
        // editor's result is fed to UserModifyActivity here along with the original request
        // intent.
        shadowOf(modify).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        // The success toast marks the server's reply. After it, the edit screen, the 我的 tab and
        // the server record all show the new nickname.
        awaitToast("资料修改成功！");
        assertEquals("新昵称", text(modify.findViewById(android.R.id.content), R.id.user_nickname_text));
        assertEquals("新昵称", text(host.get().findViewById(android.R.id.content), R.id.me_user_nickname_text));
        String token = login().getLoginToken();
        // Logging in again with type "1" and the stored token reads the user back as the server
        // now holds it.
        assertEquals("新昵称", api().login("1", token).blockingFirst().getData().getUser().getUsername());
    }
}
