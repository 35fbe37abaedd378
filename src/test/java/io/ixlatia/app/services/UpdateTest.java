/*
 * Checks the update flow under Robolectric, with the stub server set to offer a version whose
 * notes MainActivity's update dialog must show once started. Two taps on confirm must queue a
 * single DownloadManager request for the server's download/app-release.apk. The test then marks
 * that request successful and drops the activities started so far. It signals a change on the
 * downloads content URI and runs the main looper, after which the app must start a
 * package-installer VIEW intent for the request's destination.
 */
package io.ixlatia.app.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import io.ixlatia.app.R;
import io.ixlatia.app.TestSupport;
import io.ixlatia.app.WithServer;
import io.ixlatia.app.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/** A newer version offered by the server: confirmed, downloaded through DownloadManager, handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends WithServer {

    @Test
    public void anUpdateOfferedByTheServerIsDownloadedAndHandedToTheInstaller() {
        server.setVersion(2, 0, "修复了一些问题");
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The dialog only appears after the app hears back from the server, so the test polls for
        // it instead of reading it at once.
        TestSupport.awaitMain(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.topic_tv) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("修复了一些问题", ((TextView) offer.findViewById(R.id.topic_tv)).getText().toString());

        offer.findViewById(R.id.confirm_btn).performClick();
        offer.findViewById(R.id.confirm_btn).performClick(); // a second request while it downloads
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request despite the two taps.
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(server.url() + "download/app-release.apk", shadowOf(request).getUri().toString());

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        while (shadowOf(app).getNextStartedActivity() != null) { } // keep only what the download starts
        // A change on the downloads URI, delivered by idling the main looper, is what lets the app
        // see the finished download and start the installer.
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(shadowOf(request).getDestination(), install.getData());
    }
}
