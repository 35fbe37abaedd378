/*
 * Uploads image files to Qiniu storage through one lazily created shared instance. upload checks
 * the cached upload token and either reuses it or fetches and stores a new one from the API.
 * uploadToQiniu then shrinks the image with Tiny, names it by an MD5 of the file name and time,
 * reads the compressed size, and puts it with the UploadManager. Results reach the caller only
 * through callbacks: onSuccess gets the stored key, width and height, and onFailure gets a
 * message.
 */
package io.ixlatia.app.utils;

import android.util.Log;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import io.ixlatia.app.config.AppConfig;
import io.ixlatia.app.model.QiniuTokenModel;
import io.ixlatia.app.net.ApiClient;
import io.ixlatia.app.net.ApiSubscriber2;
import io.ixlatia.app.net.RxSchedulers;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

public final class ImageUploader {

    public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
        this();
      }

      private final void setInstance(ImageUploader imageUploader) {
        instance = imageUploader;
      }

      private final ImageUploader currentInstance() {
        return instance;
      }

      /**
       * Creates the instance on the first call and returns that same one afterwards.
       */
      public final ImageUploader getInstance() {
        if (currentInstance() == null) {
          setInstance(new ImageUploader());
        }
        ImageUploader imageUploader = currentInstance();
        if (imageUploader == null) {
          kotlin.jvm.internal.Intrinsics.throwNpe();
        }
        return imageUploader;
      }
    }

    public static final Companion Companion = new Companion(null);

    private static ImageUploader instance;

    private final UploadManager uploadManager;

    public ImageUploader() {
      Configuration config = new Configuration.Builder()
              .connectTimeout(10)
              .responseTimeout(60)
              .zone(AppConfig.instance.getUploadHost() == null ? FixedZone.zone0 : new FixedZone(new String[]{AppConfig.instance.getUploadHost()})).build();
      uploadManager = new UploadManager(config);
    }

    /**
     * An expiry of 0 makes the first upload always fetch a token.
     */
    private QiniuTokenModel token = new QiniuTokenModel("", 0);

    public static final ImageUploader getInstance() {
      return Companion.getInstance();
    }

    /**
     * Static bridges like this one, setToken and getUploadManager let the nested callback classes
     * reach private members.
     */
    public static final void uploadFile(ImageUploader imageUploader, File file, String s, Function3 onSuccess, Function1 onFailure) {
      imageUploader.uploadToQiniu(file, s, onSuccess, onFailure);
    }

    public static final void setToken(ImageUploader imageUploader, QiniuTokenModel qiniuTokenModel) {
      imageUploader.token = qiniuTokenModel;
    }

    public static final void setInstance(ImageUploader imageUploader) {
      instance = imageUploader;
    }

    private final void uploadToQiniu(final File file, final String uploadToken, final Function3<? super String, ? super Integer, ? super Integer, Unit> onSuccess, final Function1<? super String, Unit> onFailure) {
      Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
      // Bounds for compression. The size later reported to onSuccess is that of the compressed
      // file, not the original.
      options.width = 1280;
      options.height = 1280;
      Tiny.getInstance()
              .source(file)
              .asFile().withOptions(options)
              .compress(new FileCallback() {
                @Override
                public void callback(boolean isSuccess, final String path, Throwable error) {
                  if (!isSuccess) {
                    // A compression failure without a throwable gets a fixed message.
                    onFailure.invoke(error == null ? "图片压缩失败" : error.getMessage());
                    return;
                  }
                  // Adding the current time gives two uploads of the same file name different
                  // keys.
                  String uploadKey = Md5Utils.md5(file.getName() + System.currentTimeMillis());
                  int[] size = BitmapUtils.INSTANCE.getImageSize(path);
                  final int width = size[0];
                  final int height = size[1];
                  Log.v("ImageUpload", "width=" + width + " height=" + height);
                  ImageUploader.getUploadManager(ImageUploader.this).put(path, uploadKey, uploadToken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo responseInfo, JSONObject response) {
                      // A non-null response body counts as success; otherwise the library's error
                      // text is passed on.
                      if (response != null) {
                        onSuccess.invoke(key, width, height);
                      } else {
                        onFailure.invoke(responseInfo.error);
                      }
                    }
                  }, null);
                }
              });
    }

    public static final UploadManager getUploadManager(ImageUploader imageUploader) {
      return imageUploader.uploadManager;
    }

    public final void upload(
            final File file,
            final Function3<? super String, ? super Integer, ? super Integer, Unit> onSuccess,
            final Function1<? super String, Unit> onFailure
    ) {
      kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(file, "file");
      kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(onSuccess, "uploadSuccess");
      kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(onFailure, "uploadFailure");

      // Expiry is in seconds and is compared with the current time in seconds. With expiry 1000, a
      // clock of 999500 ms gives 999, so the token is reused; at 1000000 ms a new one is fetched.
      if (token.getExpires() > System.currentTimeMillis() / 1000) {
        uploadToQiniu(file, token.getToken(), onSuccess, onFailure);
      } else {
        final class TokenCallback extends Lambda implements Function1 {
          TokenCallback() {
            super(1);
          }

          @Override
          public Object invoke(Object obj) {
            handleToken((QiniuTokenModel) obj);
            return Unit.INSTANCE;
          }

          public final void handleToken( QiniuTokenModel it) {
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(it, "it");

            // The new token is cached before uploading so later calls can reuse it.
            ImageUploader.setToken(ImageUploader.this, it);
            ImageUploader.uploadFile(ImageUploader.this, file, it.getToken(), onSuccess, onFailure);
          }
        }

        // Token fetch errors reach onFailure as their message through UploadErrorHandler.
        ApiClient.INSTANCE.getApiService().getQiniuToken().compose(RxSchedulers.applySchedulers()).subscribeWith(
                new ApiSubscriber2(new TokenCallback(), new UploadErrorHandler(onFailure)));
      }
    }
  }
