/*
 * Reads a ShareModel, a share type and a target id from its arguments, shows the credits and share
 * count, and hands a bitmap of the host screen to WxManager.shareImage when a WeChat button is
 * tapped. Only newInstance fills those arguments, and both onCreateView and share read them, so
 * newInstance has to be how the dialog is made. The show overload then adds it under a fixed tag.
 * After handing the image over, the dialog dismisses itself and does not wait for WeChat's
 * response.
 */
package io.ixlatia.app.ui.widget.dialog

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.ixlatia.app.R
import io.ixlatia.app.model.ShareModel
import io.ixlatia.app.utils.showToast
import io.ixlatia.app.wxapi.WxManager

/**
 * The share sheet for every shareable item. It shows what sharing earns (the ShareModel) and sends
 * a snapshot of the screen behind it to a WeChat chat or to Moments through WxManager.shareImage.
 * WeChat's response reaches WXEntryActivity, which hands the transaction back to
 * WxManager.onShareResult for the credits.
 */
class ShareDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No title bar; a theme of 0 leaves DialogFragment to pick its default theme for that
        // style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_share, container, false)
        // Both !! throw unless the dialog came from newInstance, which is what sets these
        // arguments.
        val shareModel = arguments!!.getParcelable<ShareModel>(KEY_SHARE_MODEL)!!
        // isShare: this period's share credits are already earned; sharing again earns none.
        view.findViewById<TextView>(R.id.share_credits_tv).text = if (shareModel.isShare)
            // The credits text is chosen once, when the view is built; e.g. isShare false with
            // credits 5 formats share_credits with 5.
            getString(R.string.share_credits_earned) else getString(R.string.share_credits, shareModel.credits)
        view.findViewById<TextView>(R.id.share_count_tv).text = getString(R.string.share_count, shareModel.shares)
        // Both share buttons go through share and differ only in the WxManager scene constant
        // passed on.
        view.findViewById<View>(R.id.share_session_btn).setOnClickListener { share(WxManager.sceneSession) }
        view.findViewById<View>(R.id.share_timeline_btn).setOnClickListener { share(WxManager.sceneTimeline) }
        view.findViewById<View>(R.id.share_cancel_btn).setOnClickListener { dismiss() }
        return view
    }

    override fun onStart() {
        super.onStart()
        // A sheet across the bottom of the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }

    fun show(manager: FragmentManager) {
        // TAG is the fragment tag, so the manager can find a shown dialog by it.
        show(manager, TAG)
    }

    private fun share(scene: Int) {
        // A dialog already detached from its activity ignores the tap.
        val activity = activity ?: return
        // Without WeChat the user gets a toast and the dialog stays open.
        if (!WxManager.get().isWeChatInstalled(activity)) {
            showToast(activity, getString(R.string.share_wechat_missing))
            return
        }
        val args = arguments!!
        // The image is what the user is looking at: the host screen's content, without this dialog.
        val image = snapshot(activity.findViewById<View>(android.R.id.content))
        // Type and target id come from newInstance; getInt gives 0, the value of
        // SHARE_TYPE_NORMAL, if the type key is absent.
        WxManager.get().shareImage(image, scene, args.getInt(KEY_TYPE), args.getString(KEY_TARGET_ID)!!)
        dismiss()
    }

    private fun snapshot(view: View): Bitmap {
        // The bitmap takes the view's current pixel size at 4 bytes a pixel; e.g. a 1080 by 1920
        // content view needs about 8.3 MB.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // draw renders the view tree into the canvas before it returns, so the bitmap is complete
        // here.
        view.draw(Canvas(bitmap))
        return bitmap
    }

    companion object {

        private const val TAG = "ShareDialog"
        private const val KEY_TARGET_ID = "target_id"
        private const val KEY_SHARE_MODEL = "share_model"
        private const val KEY_TYPE = "type"

        /*
         * The share types WxManager.shareImage takes, and the WeChat transaction it sends for each.
         * WXEntryActivity reads the transaction back from WeChat's response, and
         * WxManager.onShareResult turns a callback transaction into its credits call.
         */
        /** Earns nothing; sent as [shareTransaction]. */
        const val SHARE_TYPE_NORMAL = 0
        /** A feed (express, disclosure, symbol discussion): credits through /share/feed. */
        const val SHARE_TYPE_CALLBACK_NEWS = 1
        /** A dynamic (a review): credits through /share/dynamic. */
        const val SHARE_TYPE_CALLBACK_FEED = 2

        val shareTransaction = "share"
        const val TRANSACTION_CALLBACK_NEWS = "share_callback_news"
        const val TRANSACTION_CALLBACK_FEED = "share_callback_feed"

        /** The types callers pass to [newInstance]: the share type the dialog shares with. */
        const val TYPE_FEED = SHARE_TYPE_CALLBACK_NEWS
        const val TYPE_DYNAMIC = SHARE_TYPE_CALLBACK_FEED

        /** targetId is the feed or dynamic id sent to the credits call. */
        @JvmStatic
        fun newInstance(targetId: String, shareModel: ShareModel, type: Int): ShareDialog {
            // The fragment manager keeps a fragment's arguments Bundle across recreation, so these
            // values survive where plain fields would not.
            val dialog = ShareDialog()
            val args = Bundle()
            args.putString(KEY_TARGET_ID, targetId)
            args.putParcelable(KEY_SHARE_MODEL, shareModel)
            args.putInt(KEY_TYPE, type)
            dialog.arguments = args
            return dialog
        }
    }
}
