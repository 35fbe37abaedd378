/*
 * A screen with one link field and a confirm button, where every tap runs fetchSource. fetchSource
 * trims the link, refuses an empty one with a toast, shows a progress hud and asks the server for
 * the source through addSubscription. Both success and failure dismiss the hud first.
 */
package io.ixlatia.app.ui.activity

import android.os.Bundle
import android.widget.EditText
import io.ixlatia.app.R
import io.ixlatia.app.model.SourceModel
import io.ixlatia.app.net.ApiClient
import io.ixlatia.app.net.ApiSubscriber2
import io.ixlatia.app.net.RxSchedulers
import io.ixlatia.app.utils.dismissHud
import io.ixlatia.app.utils.showHud
import io.ixlatia.app.utils.showToast
import org.greenrobot.eventbus.EventBus

/**
 * Adds a source to a post: the link typed in is sent to /feed/source, and the SourceModel it
 * gives back is posted on the EventBus for the publish screen; then the screen closes.
 */
class SourceActivity : BaseActivity() {

    override fun initPage(savedInstanceState: Bundle?, tag: String) {
        setContentView(R.layout.activity_source)
    }

    override fun initViews() {
    }

    override fun initListeners() {
        findView(R.id.source_confirm).setOnClickListener { fetchSource() }
    }

    private fun fetchSource() {
        // The link is trimmed first, so a link of only spaces counts as empty and never reaches
        // the server.
        val link = (findView(R.id.source_link) as EditText).text.toString().trim()
        if (link.isEmpty()) {
            showToast(this, "请输入来源链接")
            return
        }
        showHud(this)
        addSubscription(ApiClient.INSTANCE.apiService.getFeedSource(link)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber2<SourceModel>(
                        { source ->
                            dismissHud()
                            // The SourceModel itself is the event, so subscribers to that type
                            // receive it. The screen closes right after.
                            EventBus.getDefault().post(source)
                            finish()
                        },
                        {
                            dismissHud()
                            // On failure the screen stays open with the link still typed, so the
                            // user can correct it and confirm again.
                            showToast(this, it.message)
                        })))
    }
}
