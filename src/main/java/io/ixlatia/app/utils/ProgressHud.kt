/*
 * Top-level helpers for a single spinner HUD, shared through one file-private variable, and for
 * short toasts.
 */
package io.ixlatia.app.utils

import android.content.Context
import android.widget.Toast

import com.kaopiz.kprogresshud.KProgressHUD

/**
 * Only one HUD exists at a time. Further showHud calls do nothing until dismissHud clears it.
 */
private var hud: KProgressHUD? = null

fun dismissHud() {
    hud?.dismiss()
    // Cleared so that the next showHud creates a new HUD.
    hud = null
}

fun showHud(context: Context) {
    if (hud == null) {
        hud = KProgressHUD.create(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(true).show()
    }
}

fun showToast(context: Context?, text: String?) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

/**
 * On the JVM both functions take a Context and a String, so the extension gets its own JVM name to
 * avoid a clash.
 */
@JvmName("showToastIn")
fun Context?.showToast(text: String?) = showToast(this, text)
