/*
 * Wraps the WeChat OpenSDK. The single instance registers the app when it is built, shares an
 * image to a chat or to Moments, and reports finished shares to the backend. shareImage stores
 * feedId in mShareId and tags the request's transaction by share type. onShareResult matches the
 * result string against the two callback transactions and calls shareFeed or shareDynamic with the
 * stored id, so it needs an earlier shareImage call. On success with a logged-in user, it updates
 * the cached credits, shows a toast when credits were added and posts event code 4; on failure it
 * shows the error message.
 */
package io.ixlatia.app.wxapi

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.ixlatia.app.DBDApplication
import io.ixlatia.app.R
import io.ixlatia.app.net.ApiClient
import io.ixlatia.app.net.ApiSubscriber2
import io.ixlatia.app.net.RxSchedulers
import io.ixlatia.app.ui.widget.ShareSuccessToast
import io.ixlatia.app.ui.widget.dialog.ShareDialog
import io.ixlatia.app.utils.BitmapUtils
import io.ixlatia.app.utils.EventBusUtils
import io.ixlatia.app.utils.LoginUtil
import io.ixlatia.app.utils.showToast
import kotlin.properties.Delegates

class WxManager {

    /**
     * Delegates.notNull throws IllegalStateException if read before it is assigned. mWxApi is set
     * in init, but mShareId is set only by shareImage, so onShareResult before any share throws.
     */
    private var mWxApi: IWXAPI by Delegates.notNull()
    private var mShareId: String by Delegates.notNull()

    companion object {

        private var instance: WxManager? = null

        // The first call runs the init block, so that call also does the SDK registration.
        fun get(): WxManager {
            if (null == instance) {
                instance = WxManager()
            }
            return instance as WxManager
        }

        // shareImage compares its scene argument to sceneSession only; any other value, not just
        // sceneTimeline, goes to Moments.
        var sceneSession = 1 // 聊天界面
        var sceneTimeline = 2 //朋友圈

        var appId = "YOUR_WX_APP_ID"
    }

    init {
        // appId is read only here, so changing it after the first get() does not affect the
        // existing instance.
        mWxApi = WXAPIFactory.createWXAPI(DBDApplication.requireInstance(), appId, true)
        mWxApi.registerApp(appId)
    }

    fun shareImage(resource: Bitmap, scene: Int, shareType: Int, feedId: String) {
        // Only the latest id is kept; a second share before the first result arrives makes that
        // result report the second id.
        mShareId = feedId
        //初始化一个WXImageObject对象，填充一个WXImageObject对象
        val msgImage = WXImageObject(resource)

        val msg = WXMediaMessage()
        msg.mediaObject = msgImage

        // The thumbnail is always the share_coin resource compressed by BitmapUtils, not a reduced
        // copy of the shared bitmap.
        val bmp = BitmapFactory.decodeResource(DBDApplication.requireInstance().resources, R.mipmap.share_coin)

        msg.thumbData = BitmapUtils.INSTANCE.compressThumb(bmp)

        //构造一个Req
        val req = SendMessageToWX.Req()
        // The transaction decides what onShareResult does later: the news and feed types get the
        // two callback constants, and every other type uses ShareDialog.shareTransaction.
        if (shareType == ShareDialog.SHARE_TYPE_CALLBACK_NEWS) {
            req.transaction = ShareDialog.TRANSACTION_CALLBACK_NEWS
        } else if (shareType == ShareDialog.SHARE_TYPE_CALLBACK_FEED) {
            req.transaction = ShareDialog.TRANSACTION_CALLBACK_FEED
        } else {
            req.transaction = ShareDialog.shareTransaction
        }
        req.message = msg
        // For example, scene 1 selects WXSceneSession, while 2 or any other value selects
        // WXSceneTimeline.
        req.scene = if (scene == sceneSession) {
            //聊天界面 （0是聊天界面 ）
            SendMessageToWX.Req.WXSceneSession
        } else {
            //朋友圈
            SendMessageToWX.Req.WXSceneTimeline
        }
        //调用api接口，发送数据到微信
        mWxApi.sendReq(req)
    }

    fun onShareResult(result: String) {
        // Matching is by prefix, so the result may carry extra text after the constant. A result
        // matching neither prefix sends no request.
        if (result.startsWith(ShareDialog.TRANSACTION_CALLBACK_NEWS)) {
            ApiClient.INSTANCE.apiService.shareFeed(mShareId)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribeWith(ApiSubscriber2({
                        // Credits are set on the cached UserModel object without going through the
                        // user setter, so UserPrefs is not rewritten here.
                        if (LoginUtil.getInstance().isLoggedIn()) {
                            LoginUtil.getInstance().user?.credits = it.totalCredits

                            // With addCredits of 0, the total is still updated and the event is
                            // still posted, but no toast is shown.
                            if (it.addCredits > 0) {
                                ShareSuccessToast.makeShareSuccessToast(DBDApplication.requireInstance(),
                                        DBDApplication.requireInstance().getString(R.string.add_db, it.addCredits)
                                ).show()
                            }

                            EventBusUtils.postEventCode(4)
                        }
                    },
                            {
                                // On failure, the ErrorResponse message is shown as a plain toast.
                                showToast(DBDApplication.requireInstance(), it.message)
                            }))
        } else if (result.startsWith(ShareDialog.TRANSACTION_CALLBACK_FEED)) {
            // Same handling as the news branch, but it reports the share through shareDynamic.
            ApiClient.INSTANCE.apiService.shareDynamic(mShareId)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribeWith(ApiSubscriber2({
                        if (LoginUtil.getInstance().isLoggedIn()) {
                            LoginUtil.getInstance().user?.credits = it.totalCredits

                            if (it.addCredits > 0) {
                                ShareSuccessToast.makeShareSuccessToast(DBDApplication.requireInstance(),
                                        DBDApplication.requireInstance().getString(R.string.add_db, it.addCredits)
                                ).show()
                            }

                            EventBusUtils.postEventCode(4)
                        }
                    },
                            {
                                showToast(DBDApplication.requireInstance(), it.message)
                            }))
        }
    }

    /**
     * Scans the installed packages for WeChat's package name and returns true at the first match;
     * a null list gives false.
     */
    fun isWeChatInstalled(context: Context): Boolean {
        val psi = context.packageManager.getInstalledPackages(0)
        if (null != psi) {
            for (i in 0 until psi.size) {
                val installed = psi[i].packageName == "com.tencent.mm"
                if (installed) return true
            }
        }
        return false
    }
}
