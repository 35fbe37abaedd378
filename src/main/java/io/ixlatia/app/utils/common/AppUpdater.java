/*
 * Compares a server-supplied Version with the installed version code, downloads the APK through
 * DownloadManager and then launches the installer. showUpdateDialog is the entry point: it
 * rechecks hasNewVersion, shows a blocking progress dialog for forced updates or a toast
 * otherwise, and calls startDownload. A ContentObserver on the downloads provider calls
 * checkDownloadStatus on every change. That method passes progress to the dialog and listener, and
 * on success or failure it unregisters the observer; for a forced update it then closes the app.
 * The download id, the in-flight flag and the dialog views are kept on the instance between these
 * calls.
 */
package io.ixlatia.app.utils.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilix.utils.ToastUtils;

import io.ixlatia.app.DBDApplication;
import io.ixlatia.app.R;
import io.ixlatia.app.model.Version;
import io.ixlatia.app.utils.LogUtils;

public class AppUpdater {

    private Context context;
    private Version version;
    /**
     * Name of the saved APK, the app name plus ".apk", placed in the public Downloads directory.
     */
    private String apkName = null;
    private DownloadManager dm;

    /**
     * Id returned by DownloadManager.enqueue. It stays 0 until the first download is queued, and
     * checkDownloadStatus filters on it.
     */
    private long downloadId = 0;
    /**
     * Installed version code. It stays 0 if the package lookup fails, which makes any positive
     * server version count as newer.
     */
    private int versionCode = 0;

    /**
     * These are created only when the forced-update dialog is built, so they are touched only
     * while that dialog exists and is showing.
     */
    private ProgressBar progressBar;
    private TextView progressText;
    private Dialog dialog;

    /**
     * When set, this receives progress and failures; a failure with no listener falls back to a
     * toast.
     */
    private UpdateListener listener;

    /**
     * Set after enqueue and cleared on failure, so a repeat call to startDownload checks the
     * status instead of queuing a second download.
     */
    private boolean isDownloading = false;

    private ContentObserver downloadObserver;

    public AppUpdater(Context context, Version version) {
        this.context = context;
        this.version = version;
        this.apkName = this.context.getString(R.string.app_name) + ".apk";

        dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        try {
            versionCode = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError(getClass(), e.getMessage());
        }
    }

    /**
     * Formats the R.string.updated text with the percentage, for example 25 when a quarter of the
     * file has arrived.
     */
    private String getUpdatedText(int progress) {
        return context.getResources().getString(R.string.updated, progress);
    }

    private void startInstall(String path) {
        Intent intent = buildInstallIntent(path);
        context.startActivity(intent);
    }

    /**
     * NEW_TASK is added because the context may not be an activity; the path is the local URI
     * taken from the finished download's row.
     */
    private Intent buildInstallIntent(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(path), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The observer is registered on both branches, so status tracking continues even when a
     * download is already in flight.
     */
    private void startDownload() {
        if (!isDownloading) {
            Uri resource = Uri.parse(version.androidUpdateUrl);
            DownloadManager.Request request = new DownloadManager.Request(resource);

            // Wi-Fi, mobile data and roaming are all allowed, so network type never holds the
            // download back.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(true);
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // The MIME type comes from the URL's file extension; an unknown extension makes the
            // lookup return null.
            String extension = MimeTypeMap.getFileExtensionFromUrl(version.androidUpdateUrl);
            String mimeString = mimeTypeMap.getMimeTypeFromExtension(extension);
            request.setMimeType(mimeString);
            request.setShowRunningNotification(true);
            request.setVisibleInDownloadsUi(true);

            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);
            request.setTitle(context.getString(R.string.app_name));
            request.setDescription(context.getString(R.string.updated_form, context.getString(R.string.app_name)));
            downloadId = dm.enqueue(request);
            isDownloading = true;
        } else {
            checkDownloadStatus();
        }

        registerDownloadObserver();
    }

    // Watches the download provider so progress and completion get picked up
    private void registerDownloadObserver() {

        // The observer is created once and reused, so repeated calls register the same instance.
        if (downloadObserver == null) {
            // new Handler() binds to the calling thread's Looper, so onChange runs on that thread;
            // this must be called on a thread that has a Looper, such as the main thread.
            downloadObserver = new ContentObserver(new Handler()) {

                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);

                    checkDownloadStatus();
                }
            };
        }

        // Registration includes descendants, so a change to any row under my_downloads triggers a
        // status check, not only this download's row.
        DBDApplication.Companion.requireInstance().getContentResolver().registerContentObserver(
                Uri.parse("content://downloads/my_downloads"), true,
                downloadObserver
        );
    }

    /**
     * Reads the single row for downloadId and acts on its status; paused, pending and unknown
     * statuses are only logged or ignored.
     */
    private void checkDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = null;
        try {
            c = dm.query(query);
            // An empty cursor, such as one returned after the row was removed, leaves all state
            // unchanged.
            if (c != null && c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                        LogUtils.logInfo(getClass(), "STATUS_PAUSED");
                        break;
                    case DownloadManager.STATUS_PENDING:
                        LogUtils.logInfo(getClass(), "STATUS_PENDING");
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        LogUtils.logInfo(getClass(), "STATUS_RUNNING");

                        int total = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        int current = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        // total is -1 until the server reports a length
                        int progress = total > 0 ? (int) (((float) current / (float) total) * 100) : 0;
                        // Example: 2,500,000 of 10,000,000 bytes gives 0.25 * 100 = 25; the cast
                        // truncates, so 99.9 shows as 99.
                        String progressStr = getUpdatedText(progress);
                        // Only the forced-update dialog has progress views to update; for
                        // background updates only the listener sees progress.
                        if (dialog != null && dialog.isShowing()) {
                            progressBar.setProgress(progress);
                            progressText.setText(progressStr);
                        }

                        if (listener != null) {
                            listener.onProgress(progress);
                        }

                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        LogUtils.logInfo(getClass(), "STATUS_SUCCESSFUL");

                        if (listener != null) {
                            listener.onProgress(100);
                        }

                        // Installs from the local URI that DownloadManager reports for the
                        // finished file.
                        startInstall(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));

                        // Unregistering stops further status checks once the download has
                        // finished.
                        if (downloadObserver != null) {
                            DBDApplication.Companion.requireInstance().getContentResolver()
                                    .unregisterContentObserver(downloadObserver);
                        }

                        // For a forced update, the dialog is closed and the app exits after the
                        // installer has been started.
                        if (isForceUpdate()) {
                            dismissDialogAndExit();
                        }

                        break;
                    case DownloadManager.STATUS_FAILED:
                        LogUtils.logInfo(getClass(), "STATUS_FAILED");

                        // Removing the failed entry and clearing isDownloading lets the next
                        // startDownload queue a fresh download.
                        dm.remove(downloadId);
                        isDownloading = false;

                        if (downloadObserver != null) {
                            DBDApplication.Companion.requireInstance().getContentResolver()
                                    .unregisterContentObserver(downloadObserver);
                        }

                        if (isForceUpdate()) {
                            dismissDialogAndExit();
                        }

                        if (listener != null) {
                            listener.onFailed(context.getString(R.string.update_fail));
                        } else {
                            Toast.makeText(context, context.getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private void dismissDialogAndExit() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        DBDApplication.Companion.requireInstance().exitApp();
    }

    /**
     * Returns true only when a version is known and its androidLastVersion is above both the
     * installed code and the ignored code. Example: installed 10, latest 12 and ignored 0 gives
     * true; ignored 12 gives false.
     */
    public boolean hasNewVersion() {

        if (version == null) {
            if (listener != null) {
                // A missing version is reported as a failure with a null message.
                listener.onFailed(null);
            }
            return false;
        } else if (version.androidLastVersion <= versionCode) {
            return false;
        }

        // A version the user chose to ignore is not offered again
        int ignoredVersionCode = new VersionPrefs(context).getIgnoredVersionCode();

        return ignoredVersionCode < version.androidLastVersion;
    }

    /**
     * Does nothing when hasNewVersion is false; otherwise the download starts whether or not a
     * dialog is shown.
     */
    public void showUpdateDialog() {

        if (hasNewVersion()) {

            if (isForceUpdate()) {
                // The dialog is built once and kept, so later calls reuse it along with the
                // progress views it owns.
                if (dialog == null) {
                    Resources res = context.getResources();

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    LinearLayout layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setGravity(Gravity.CENTER);
                    layout.setBackgroundResource(R.color.version_update_white);

                    TextView txtTitle = new TextView(context);
                    LinearLayout.LayoutParams txtTitleParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    txtTitleParams.setMargins(
                            res.getDimensionPixelSize(R.dimen.bdp_8),
                            res.getDimensionPixelSize(R.dimen.bdp_8),
                            0,
                            res.getDimensionPixelSize(R.dimen.bdp_8)
                    );
                    txtTitle.setLayoutParams(txtTitleParams);
                    txtTitle.setGravity(Gravity.CENTER);
                    txtTitle.setTextColor(res.getColor(R.color.version_update_blue));
                    txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            res.getDimensionPixelSize(R.dimen.text_font_size_middle));
                    txtTitle.setText(res.getString(R.string.update_ing));


                    ImageView divider = new ImageView(context);
                    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            res.getDimensionPixelSize(R.dimen.bdp_2)
                    );
                    divider.setBackgroundResource(R.color.version_update_blue);
                    divider.setLayoutParams(dividerParams);

                    LinearLayout progressLayout = new LinearLayout(context);
                    progressLayout.setPadding(
                            0,
                            res.getDimensionPixelSize(R.dimen.bdp_8),
                            0,
                            res.getDimensionPixelSize(R.dimen.bdp_8)
                    );
                    progressLayout.setOrientation(LinearLayout.HORIZONTAL);
                    progressLayout.setGravity(Gravity.CENTER);

                    progressBar = new ProgressBar(context);
                    int size = res.getDimensionPixelSize(R.dimen.bdp_40);
                    LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                            size,
                            size
                    );
                    progressBar.setLayoutParams(progressParams);

                    progressText = new TextView(context);
                    LinearLayout.LayoutParams progressTextParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    progressTextParams.setMargins(res.getDimensionPixelSize(R.dimen.bdp_5), 0, 0, 0);
                    progressTextParams.gravity = Gravity.CENTER_VERTICAL;
                    progressText.setLayoutParams(progressTextParams);
                    progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            res.getDimensionPixelSize(R.dimen.text_font_size_middle));
                    progressText.setText(getUpdatedText(0));

                    progressLayout.addView(progressBar);
                    progressLayout.addView(progressText);

                    layout.addView(txtTitle);
                    layout.addView(divider);
                    layout.addView(progressLayout);

                    builder.setView(layout);
                    dialog = builder.create();
                    // The dialog is not cancelable, so a forced update cannot be dismissed with
                    // back; it closes only on success or failure.
                    dialog.setCancelable(false);
                }

                // Prevents a second show when this method is called again.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } else {
                ToastUtils.show(context, R.string.background_wait);
            }

            startDownload();
        }
    }

    /**
     * The update is forced when the installed code is below androidMinVersion, for example
     * installed 10 and minimum 11. version must be non-null here.
     */
    public boolean isForceUpdate() {
        return version.androidMinVersion > versionCode;
    }

    /**
     * onFailed receives a message, or null when no version was given.
     */
    public interface UpdateListener {

        public void onProgress(int progress);

        public void onFailed(String remake);
    }


    /**
     * Reads the version code the user chose to ignore from the version_config preferences. It is 0
     * when never set, so by default it hides no version.
     */
    private class VersionPrefs {

        private Context context;

        public VersionPrefs(Context context) {
            this.context = context;
        }

        private SharedPreferences getPrefs() {
            return context.getSharedPreferences("version_config", Context.MODE_PRIVATE);
        }

        public int getIgnoredVersionCode() {
            return getPrefs().getInt("ignore_version_code", 0);
        }
    }
}
