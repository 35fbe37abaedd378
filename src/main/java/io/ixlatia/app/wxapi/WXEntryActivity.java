/*
 * Receives WeChat SDK callbacks for this app. onCreate builds an IWXAPI with the app id from
 * WxManager and passes the launching intent to it, and onNewIntent does the same for later
 * intents. The SDK then calls onReq or onResp on this activity. onResp turns the result code into
 * a toast, reports some share transactions to WxManager and closes the activity. The api field is
 * shared by both entry points and must be set before handleIntent runs.
 */
package io.ixlatia.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.ixlatia.app.ui.widget.dialog.ShareDialog;
import io.ixlatia.app.utils.ProgressHudKt;

public final class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    // Must be set before use; reading it earlier fails
    public IWXAPI getApi() {
        if (this.api == null) {
            throw new IllegalStateException("api has not been initialized");
        }
        return this.api;
    }

    public void setApi(IWXAPI api) {
        this.api = api;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api is set before getApi is read here, so the IllegalStateException guard never
        // fires on this path.
        IWXAPI api = WXAPIFactory.createWXAPI(this, WxManager.Companion.getAppId());
        this.setApi(api);
        Intent intent = this.getIntent();
        this.getApi().handleIntent(intent, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps a later getIntent consistent with the intent now being handled.
        this.setIntent(intent);

        this.getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i("weixin", "onreq");
    }

    @Override
    public void onResp(BaseResp resp) {
        // The progress HUD is hidden whatever the result.
        ProgressHudKt.dismissHud();
        switch(resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ProgressHudKt.showToast(this, "授权失败");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ProgressHudKt.showToast(this, "授权取消");
                break;
            case BaseResp.ErrCode.ERR_OK:
                // A successful "login" transaction shows no toast here; it only falls through to
                // finish.
                if (!"login".equals(resp.transaction)) {
                    // The general share transaction only shows a toast and does not notify the
                    // manager.
                    if (resp.transaction.equals(ShareDialog.Companion.getShareTransaction())) {
                        ProgressHudKt.showToast(this, "分享成功");
                        break;
                    }

                    // These share transactions are also reported to the manager
                    if (resp.transaction.equals(ShareDialog.TRANSACTION_CALLBACK_NEWS) || resp.transaction.equals(ShareDialog.TRANSACTION_CALLBACK_FEED)) {
                        WxManager.Companion.get().onShareResult(resp.transaction);
                        ProgressHudKt.showToast(this, "分享成功");
                    }
                }
                break;
            default:
                Log.e("weixin", "error ->" + resp.errCode + ": " + resp.errStr);
                ProgressHudKt.showToast(this, "未知操作");
                break;
        }

        // Reached after every result code, so each response closes the activity.
        this.finish();
    }

    private IWXAPI api;
}
