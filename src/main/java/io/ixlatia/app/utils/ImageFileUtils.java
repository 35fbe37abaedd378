/*
 * Defines fixed folders under the external storage root, named after the app package. It creates
 * timestamped image file paths in the image folder and launches the system crop activity.
 * cropImage stores its output address in the static cropUri before starting, so the result handler
 * reads it back through getCropUri.
 */
package io.ixlatia.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import io.ixlatia.app.DBDApplication;

import java.io.File;

public class ImageFileUtils {

    /**
     * Computed once when the class loads, so the application instance must exist by then.
     */
    public static final String appDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + DBDApplication.Companion.requireInstance().getPackageName();
    public static final String imageDir = appDir + "/image/";
    public static final String downloadDir = appDir + "/download/";
    public static final String cacheDir = appDir + "/Cache/";
    //聊天发送图片路径
    public static final String chatImageDir=appDir+"/ChatImage/";
    //语音保存路径
    public static final String chatVoiceDir=appDir+"/ChatVoice/";

    public static final String shortVideoDir=appDir+"/ShortVideo/";

    private static File imageFile;

    /**
     * Holds the output of the latest cropImage call; each call replaces it.
     */
    private static Uri cropUri;

    public static Uri getCropUri() {
        return cropUri;
    }

    /**
     * 裁剪图片
     *
     * @param data
     *            图片uri
     * @param activity
     *            回调此activity
     */
    public static void cropImage(Uri data, Activity activity) {

        cropUri = createImageUri();

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        // The crop result is written to cropUri. Setting "return-data" to false asks for no bitmap
        // in the result intent.
        intent.putExtra("output", cropUri);
        intent.putExtra("crop", "true");// 可裁剪
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("scaleUpIfNeeded", true); // 去黑边
        // Request code 2 must be matched in the activity's onActivityResult.
        activity.startActivityForResult(intent, 2);
    }

    public enum PathType {
        ImagePath(imageDir),
        CachePath(cacheDir),
        ChatImagePath(chatImageDir),
        ChatVoicePath(chatVoiceDir),
        VideoPath(shortVideoDir);

        private String path;

        PathType(String path) {
            this.path = path;
        }

        @Override
        public String toString() {
            return path;
        }
    }

    /**
     * Create a directory if needed.
     *
     */
    private static void ensureDirectory(PathType pathType) {
        File fd = new File(pathType.toString());
        // mkdirs creates missing parent folders too; an existing folder is left alone.
        if (!fd.exists()) {
            fd.mkdirs();
        }
    }

    /**
     * Create the temporary image file in the image directory.
     *
     */
    public static Uri createImageUri() {
        return Uri.fromFile(createImageFile());
    }

    /**
     * Create the temporary image file in the image directory.
     *
     */
    public static File createImageFile() {
        ensureDirectory(PathType.ImagePath);
        // The name is the current time in milliseconds, so two calls in the same millisecond get
        // the same path. Only the path is made here, not the file.
        imageFile = new File(PathType.ImagePath.toString(), System.currentTimeMillis() + ".jpg");
        return imageFile;
    }

}
