package io.ixlatia.app.utils;

import android.util.Log;

import io.ixlatia.app.model.QiniuTokenModel;
import io.ixlatia.app.net.ApiClient;
import io.ixlatia.app.net.ApiSubscriber2;
import io.ixlatia.app.net.RxSchedulers;

import java.io.File;

import org.json.JSONObject;

public final class ImageUploader {

    public static final class Companion {
      private Companion() {
      }

      public Companion(b.c.b.d_2 marker) {
        this();
      }

      private final void setInstance(ImageUploader imageUploader) {
        instance = imageUploader;
      }

      private final ImageUploader currentInstance() {
        return instance;
      }

      /**
       * Creates the shared uploader on the first call. The static getInstance below only returns
       * the field.
       */
      public final ImageUploader getInstance() {
        if (currentInstance() == null) {
          setInstance(new ImageUploader());
        }
        ImageUploader imageUploader = currentInstance();
        if (imageUploader == null) {
          b.c.b.f.a();
        }
        return imageUploader;
      }
    }

    public static final Companion Companion = new Companion(null);

    private static ImageUploader instance;

    private final com.b.a.e.k uploadManager;

    public ImageUploader() {
      com.b.a.e.a_2 config = new com.b.a.e.a_2.a_3()
              .a(10)
              .b(60)
              .a(com.b.a.b.b_2.a).a();
      uploadManager = new com.b.a.e.k(config);
    }

    /**
     * An expiry of 0 means the first upload always fetches a token.
     */
    private QiniuTokenModel token = new QiniuTokenModel("", 0);

    /**
     * Returns null until Companion.getInstance or setInstance has set the field.
     */
    public static final ImageUploader getInstance() {
      return instance;
    }

    /**
     * Static helpers that take the uploader explicitly; the token callback below uses them.
     */
    public static final void uploadFile(ImageUploader imageUploader, File file, String s, b.c.a.d_2 onSuccess, b.c.a.b_2 onFailure) {
      imageUploader.uploadToQiniu(file, s, onSuccess, onFailure);
    }

    public static final void setToken(ImageUploader imageUploader, QiniuTokenModel qiniuTokenModel) {
      imageUploader.token = qiniuTokenModel;
    }

    public static final void setInstance(ImageUploader imageUploader) {
      instance = imageUploader;
    }

    /**
     * The second argument carries the upload token, not a storage key. The key is generated for
     * each upload below.
     */
    private final void uploadToQiniu(final File file, final String key, final b.c.a.d_2<? super String, ? super Integer, ? super Integer, b.e_2> onSuccess, final b.c.a.b_2<? super String, b.e_2> onFailure) {
      com.zxy.a.a_2.b_2 options = new com.zxy.a.a_2.b_2();
      options.b = 1280;
      options.c = 1280;
      com.zxy.a.a_2.a()
              .a(file)
              .a().a(options)
              .a(new com.zxy.a.b.g() {
                @Override
                public void a(boolean isSuccess, final String path, Throwable error) {
                  // Adding the current time gives repeated uploads of the same file distinct keys.
                  String uploadKey = Md5Utils.md5(file.getName() + System.currentTimeMillis());
                  // The size is read from the compressed file at path, so callers get the
                  // dimensions of what was uploaded.
                  int[] size = BitmapUtils.INSTANCE.getImageSize(path);
                  final int width = size[0];
                  final int height = size[1];
                  Log.v("ImageUpload", "width=" + width + " height=" + height);
                  ImageUploader.getUploadManager(ImageUploader.this).a(path, uploadKey, key, new com.b.a.e.h() {
                    @Override
                    public void a(String key, com.b.a.d.h responseInfo, JSONObject response) {
                      // A non-null response body counts as success; otherwise onFailure receives a
                      // field of responseInfo.
                      if (response != null) {
                        onSuccess.a(key, width, height);
                      } else {
                        onFailure.a(responseInfo.e);
                      }
                    }
                  }, null);
                }
              });
    }

    public static final com.b.a.e.k getUploadManager(ImageUploader imageUploader) {
      return imageUploader.uploadManager;
    }

    /**
     * Reuses the cached token while it is unexpired; otherwise fetches a new token first and then
     * uploads.
     */
    public final void upload(
            final File file,
            final b.c.a.d_2<? super String, ? super Integer, ? super Integer, b.e_2> onSuccess,
            final b.c.a.b_2<? super String, b.e_2> onFailure
    ) {
      b.c.b.f.b(file, "file");
      b.c.b.f.b(onSuccess, "uploadSuccess");
      b.c.b.f.b(onFailure, "uploadFailure");

      // expires is in epoch seconds: with expires 1000, the token is used up to second 999.
      if (token.getExpires() > System.currentTimeMillis() / 1000) {
        uploadToQiniu(file, token.getToken(), onSuccess, onFailure);
      } else {
        final class TokenCallback extends b.c.b.g implements b.c.a.b_2 {
          TokenCallback() {
            super(1);
          }

          @Override
          public Object a(Object obj) {
            handleToken((QiniuTokenModel) obj);
            return b.e_2.a;
          }

          public final void handleToken( QiniuTokenModel it) {
            b.c.b.f.b(it, "it");

            // The token is cached before uploading, so later calls within its lifetime skip the
            // fetch.
            ImageUploader.setToken(ImageUploader.this, it);
            ImageUploader.uploadFile(ImageUploader.this, file, it.getToken(), onSuccess, onFailure);
          }
        }

        // Errors from the token fetch reach onFailure through UploadErrorHandler, carrying only
        // the error message.
        ApiClient.INSTANCE.getApiService().getQiniuToken().a(RxSchedulers.applySchedulers()).c(
                (org.a.b_2) new ApiSubscriber2(new TokenCallback(), new UploadErrorHandler(onFailure)));
      }
    }
  }
