/*
 * Runs the WeChat share path under Robolectric against the stub API server from WithServer. The
 * test logs in, reads the first feed's id, installs a WeChat package that passes the SDK's
 * signature check, opens that feed's detail screen and taps share, then the session button. The
 * intent the SDK starts toward WeChat gives the transaction id. weChatResponds feeds that id back
 * through WXEntryActivity as a successful response. CreditEvents counts the app's credit events so
 * the test can wait for each response to be handled, and two deliveries of the same response must
 * raise credits by SHARE_CREDITS only once.
 */
package io.ixlatia.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import io.ixlatia.app.R;
import io.ixlatia.app.TestSupport;
import io.ixlatia.app.WithServer;
import io.ixlatia.app.net.ApiClient;
import io.ixlatia.app.ui.activity.DisclosureDetailActivity;
import io.ixlatia.app.utils.BitmapUtils;
import io.ixlatia.app.utils.LoginUtil;
import io.ixlatia.app.wxapi.WXEntryActivity;
import io.ixlatia.stub.ApiStubServer;

import java.lang.reflect.Field;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing a feed to WeChat: the app's request out, WeChat's response back in, the server's credits. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends WithServer {

    /** Counts the app's "credits changed" events (code 4). */
    public static class CreditEvents {
        int count;

        @Subscribe
        public void on(Bundle event) {
            // Other codes on the shared Bundle event type are ignored, so unrelated app events
            // posted during the test leave the count alone.
            if (event.getInt("event_bus_code") == 4) count++;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** WeChat installed, signed as the SDK checks, so the app's request reaches it. */
    private void installWeChat() throws Exception {
        // The SDK's own expected signature is read by reflection, so the fake package matches it
        // without the value appearing in the test.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /** WeChat answers a request: its response intent to the app's WXEntryActivity, as its SDK sends it. */
    private void weChatResponds(String transaction) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = transaction;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        args.content = "weixin://sendresp";
        // MMessageActV2 takes the sender's package from this context, so the response appears to
        // come from com.tencent.mm.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // send only starts an activity, which Robolectric records; the test takes that intent and
        // creates WXEntryActivity with it, which handles the response.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).create();
    }

    @Test
    public void aWeChatShareOfAFeedEarnsTheServersCreditsOnce() throws Exception {
        LoginUtil login = LoginUtil.Companion.getInstance();
        TestSupport.login(server, "13800138101");
        int before = login.getUser().getCredits();
        // blockingFirst waits for the server's reply, and get(0) needs at least one feed on page
        // 1.
        String feedId = ApiClient.INSTANCE.getApiService().getFeedList(1, null, 10, "share-device", null)
                .blockingFirst().getData().get(0).get_id();
        // Must come before the share tap, since the app's request reaches WeChat only when it is
        // installed.
        installWeChat();

        DisclosureDetailActivity detail = Robolectric.buildActivity(DisclosureDetailActivity.class,
                new Intent().putExtra("key_feed_id", feedId)).setup().get();
        detail.findViewById(R.id.share_button).performClick();
        TestSupport.awaitMain(() -> detail.getSupportFragmentManager().findFragmentByTag("ShareDialog") != null);
        ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("ShareDialog"))
                .getDialog().findViewById(R.id.share_session_btn).performClick();
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // The responses below carry this same transaction, as WeChat's would.
        String transaction = toWeChat.getStringExtra("_wxapi_basereq_transaction");

        // Registered before the first response, so its credits event is not missed.
        CreditEvents events = new CreditEvents();
        EventBus.getDefault().register(events);
        weChatResponds(transaction);
        TestSupport.awaitMain(() -> events.count == 1);
        assertEquals(before + ApiStubServer.SHARE_CREDITS, login.getUser().getCredits());

        // The same response again: waiting for the second event makes sure the app has handled it
        // before the unchanged credits are checked.
        weChatResponds(transaction);
        TestSupport.awaitMain(() -> events.count == 2);
        assertEquals(before + ApiStubServer.SHARE_CREDITS, login.getUser().getCredits());
    }

    @Test
    public void anImageAlreadyUnder32KbStillGivesAThumb() {
        // A 40×40 ARGB_8888 bitmap is 6400 bytes raw, well under 32 KB, yet compressThumb must
        // still return a non-empty result.
        assertTrue(BitmapUtils.INSTANCE.compressThumb(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)).length > 0);
    }
}
