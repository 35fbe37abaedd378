/*
 * Lets the logged-in user change their nickname, gender and avatar. Each edit writes the new value
 * into the cached user from LoginUtil and then calls updateUser with only that field filled: empty
 * strings for username and avatar and 0 for gender and birthday otherwise. On success the server's
 * reply is copied back into the cached user, the views are redrawn and a UserUpdateEvent is
 * posted. A nickname comes back from CommonTextEditActivity under request 101. An avatar takes the
 * album picker (request 4), then cropping (request 2), then ImageUploader, and finally updateUser
 * with the key the uploader returns.
 */
package io.ixlatia.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.SinglePicker;

import com.bumptech.glide.Glide;
import com.jalvilix.AlbumSelectorActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import io.ixlatia.app.R;
import io.ixlatia.app.image.ImageLoader;
import io.ixlatia.app.model.UserModel;
import io.ixlatia.app.model.UserUpdateEvent;
import io.ixlatia.app.net.ApiClient;
import io.ixlatia.app.net.ApiSubscriber2;
import io.ixlatia.app.net.ErrorResponse;
import io.ixlatia.app.net.RxSchedulers;
import io.ixlatia.app.utils.BitmapUtils;
import io.ixlatia.app.utils.CollectionUtils;
import io.ixlatia.app.utils.ImageFileUtils;
import io.ixlatia.app.utils.ImageUploader;
import io.ixlatia.app.utils.LoginUtil;
import io.ixlatia.app.utils.ProgressHudKt;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.greenrobot.eventbus.EventBus;

public final class UserModifyActivity extends BaseActivity {


   /**
    * Map from view id to found view, created on first use by findView.
    */
   private HashMap viewCache13;


   /**
    * Caches findViewById by id. A null result is stored, but get still returns null, so the lookup
    * repeats.
    */
   @Override
   public View findView(int id) {
      if(this.viewCache13 == null) {
         this.viewCache13 = new HashMap();
      }

      View view = (View)this.viewCache13.get(Integer.valueOf(id));
      if(view == null) {
         view = this.findViewById(id);
         this.viewCache13.put(Integer.valueOf(id), view);
      }

      return view;
   }

   @Override
   protected void initPage(Bundle savedInstanceState, String tag) {
      Intrinsics.checkParameterIsNotNull(tag, "tag");
      this.setContentView(R.layout.activity_user_modify);
   }

   @Override
   protected void initViews() {
      ((TextView)this.findView(R.id.txt_toolbar_title)).setText(R.string.tilte_user_modify);

   }

   @Override
   protected void initListeners() {
      // Fills the cells from the cached user before the click listeners are set.
      this.refreshViews();
      ((RelativeLayout)this.findView(R.id.user_avatar_cell)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            UserModifyActivity.onAvatarClick(UserModifyActivity.this);
         }
      }));
      ((RelativeLayout)this.findView(R.id.user_nickname_cell)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            // The editor receives the current nickname under "value". Its answer arrives in
            // onActivityResult under request 101.
            Intent intent = new Intent((Context)UserModifyActivity.this, CommonTextEditActivity.class);
            intent.putExtra("name", "\u6635\u79f0");
            intent.putExtra("value", ((TextView)UserModifyActivity.this.findView(R.id.user_nickname_text)).getText().toString());
            UserModifyActivity.this.startActivityForResult(intent, 101);
         }
      }));
      ((RelativeLayout)this.findView(R.id.user_gender_cell)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            UserModifyActivity.this.showGenderPicker();
         }
      }));

   }

   /**
    * Reads LoginUtil's user again for each field, so the cells show whatever is cached at that
    * moment.
    */
   public final void refreshViews() {
      TextView nicknameText = (TextView)this.findView(R.id.user_nickname_text);
      UserModel nicknameUser = LoginUtil.Companion.getInstance().getUser();
      nicknameText.setText((CharSequence)(nicknameUser != null ? nicknameUser.getUsername() : null));
      UserModel avatarUser = LoginUtil.Companion.getInstance().getUser();
      // The avatar is loaded unless the stored avatar is exactly the empty string. Otherwise the
      // image view is left as it is.
      if(!Intrinsics.areEqual(avatarUser != null ? avatarUser.getAvatar() : null, "")) {
         BitmapUtils imageUtils = BitmapUtils.INSTANCE;
         UserModel urlUser = LoginUtil.Companion.getInstance().getUser();
         String url = imageUtils.buildImageUrl(urlUser != null ? urlUser.getAvatar() : null, "120");
         ImageLoader.load(Glide.with((FragmentActivity)this).load(url).asBitmap()).into((RoundedImageView)this.findView(R.id.user_avatar_image));
      }

      TextView genderText = (TextView)this.findView(R.id.user_gender_text);
      UserModel genderUser = LoginUtil.Companion.getInstance().getUser();
      // Gender 1 shows the first label. Any other value, and a missing user, shows the second.
      genderText.setText((CharSequence)(genderUser != null && genderUser.getGender() == 1 ? "\u7537" : "\u5973"));
   }

   /**
    * The labels are in the same order as in refreshViews, so index 0 sends gender 1 and index 1
    * sends gender 2.
    */
   public final void showGenderPicker() {
      ArrayList data = new ArrayList();
      data.add("\u7537");
      data.add("\u5973");
      SinglePicker picker = new SinglePicker(this, data);
      // The picker always starts on the first entry, whatever the user's current gender.
      picker.setSelectedIndex(0);
      picker.setCycleDisable(true);
      picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
         @Override
         public final void onItemPicked(int index, String item) {
            UserModel user = LoginUtil.Companion.getInstance().getUser();
            if(user != null) {
               // The cached user changes before the server replies. OnUserUpdated later overwrites
               // it with the server's value.
               user.setGender(index + 1);
            }

            UserModifyActivity.this.updateUser("", "", index + 1, 0);
         }
      });
      picker.show();
   }

   /**
    * Converts the Uri's string to a java.net.URI and then to a File. File(URI) accepts only file:
    * URIs and throws IllegalArgumentException for any other scheme.
    */
   public final void uploadAvatar(Uri result) {
      try {
         Intrinsics.checkParameterIsNotNull(result, "result");
         // The progress HUD stays up until the upload fails or until the updateUser call that
         // follows it finishes.
         ProgressHudKt.showHud((Context)this);
         ImageUploader.Companion.getInstance().upload(new File(new URI(result.toString())), (Function3)(new UserModifyActivity.OnAvatarUploaded()), (Function1)(new UserModifyActivity.OnAvatarUploadError()));
      } catch (URISyntaxException e) {
         // sneakyThrow throws the URISyntaxException unchanged, and the outer throw only satisfies
         // the compiler.
         throw UserModifyActivity.<RuntimeException>sneakyThrow(e);
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // The editor signals a saved value with result code 1, not RESULT_OK (-1). A null intent
      // throws here.
      if(requestCode == 101 && resultCode == 1) {
         if(data == null) {
            Intrinsics.throwNpe();
         }
         String username = data.getStringExtra("value");
         UserModel user = LoginUtil.Companion.getInstance().getUser();
         if(user != null) {
            Intrinsics.checkExpressionValueIsNotNull(username, "username");
            user.setUsername(username);
         }
         Intrinsics.checkExpressionValueIsNotNull(username, "username");
         this.updateUser(username, "", 0, 0);
      }

      // Album result on RESULT_OK. The picker allows one picture, so the first path is the only
      // one, and it goes to cropping. An empty list is ignored.
      if(requestCode == 4 && resultCode == -1) {
         if(data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("key_picture_arraylist");
            if(!CollectionUtils.isEmpty((Collection)paths)) {
               Activity activity = (Activity)this;
               File file = new File((String)paths.get(0));
               Uri uri = Uri.fromFile(file);
               ImageFileUtils.cropImage(uri, activity);
            }
         }
      } else if(requestCode == 2 && resultCode == -1 && data != null) {
         Uri cropUri = ImageFileUtils.getCropUri();
         if(cropUri != null) {
            this.uploadAvatar(cropUri);
         }
      }
   }

   /**
    * Allows one picture, which onActivityResult relies on when it reads only index 0. The result
    * comes back under request 4.
    */
   private final void openAlbum() {
      Intent intent = new Intent((Context)this, AlbumSelectorActivity.class);
      intent.putExtra("intent_max_num", 1);
      intent.putExtra("intent_ishow_add", true);
      intent.putExtra("intent_extra_take_path", "dbd_photo");
      this.startActivityForResult(intent, 4);
   }

   /**
    * Shows the HUD and sends the update. ApiSubscriber2 sends a reply to OnUserUpdated and a
    * failure to OnUserUpdateError, and both dismiss the HUD. Every caller in this file passes 0
    * for finalBrithday.
    */
   public final void updateUser(String finalUsername, String finalAvatar, int finalGender, int finalBrithday) {
      Intrinsics.checkParameterIsNotNull(finalUsername, "username");
      Intrinsics.checkParameterIsNotNull(finalAvatar, "avatar");
      ProgressHudKt.showHud((Context)this);

      ApiSubscriber2 userUpdate = ApiClient.INSTANCE.getApiService().updateUser(finalUsername, finalAvatar, finalGender, finalBrithday).compose(RxSchedulers.applySchedulers()).subscribeWith((new ApiSubscriber2((Function1)(new UserModifyActivity.OnUserUpdated()), (Function1)(new UserModifyActivity.OnUserUpdateError()))));

      // Throws if subscribeWith returned null.
      Intrinsics.checkExpressionValueIsNotNull(userUpdate, "APIClient.api().userUpda\u2026ssage)\n               }))");
      this.addSubscription(userUpdate);

   }

   /**
    * Static entry point that lets the click listener reach the private openAlbum.
    */
   public static final void onAvatarClick(UserModifyActivity activity) {
      activity.openAlbum();
   }

   public final class OnAvatarUploaded extends Lambda implements Function3 {

      /**
       * The uploaded key becomes the avatar both in the cache and in the request. index and total
       * are ignored because one file is uploaded.
       */
      public final void handleUploaded(String key, int index, int total) {
         Intrinsics.checkParameterIsNotNull(key, "key");
         UserModel user = LoginUtil.Companion.getInstance().getUser();
         if(user != null) {
            user.setAvatar(key);
         }

         UserModifyActivity.this.updateUser("", key, 0, 0);
      }

      @Override
      public Object invoke(Object key, Object index, Object total) {
         // Kotlin passes boxed numbers, so they are unboxed to int here.
         this.handleUploaded((String)key, ((Number)index).intValue(), ((Number)total).intValue());
         return Unit.INSTANCE;
      }

      OnAvatarUploaded() {
         super(3);
      }
   }

   public final class OnAvatarUploadError extends Lambda implements Function1 {

      /**
       * Upload failed: the HUD is dismissed and the message string is shown. updateUser is not
       * called.
       */
      public final void handleError(String it) {
         Intrinsics.checkParameterIsNotNull(it, "it");
         ProgressHudKt.dismissHud();
         ProgressHudKt.showToast((Context)UserModifyActivity.this, it);
      }

      @Override
      public Object invoke(Object p1) {
         this.handleError((String)p1);
         return Unit.INSTANCE;
      }

      OnAvatarUploadError() {
         super(1);
      }
   }



   public final class OnUserUpdated extends Lambda implements Function1 {

      /**
       * The server's username, avatar and gender overwrite the cached user, so the reply is what
       * the screen finally shows.
       */
      public final void handleSuccess(UserModel it) {
         Intrinsics.checkParameterIsNotNull(it, "it");
         ProgressHudKt.dismissHud();
         ProgressHudKt.showToast((Context)UserModifyActivity.this, "\u8d44\u6599\u4fee\u6539\u6210\u529f\uff01");
         UserModel nameUser = LoginUtil.Companion.getInstance().getUser();
         if(nameUser != null) {
            nameUser.setUsername(it.getUsername());
         }
         UserModel avatarUser = LoginUtil.Companion.getInstance().getUser();
         if(avatarUser != null) {
            avatarUser.setAvatar(it.getAvatar());
         }
         UserModel genderUser = LoginUtil.Companion.getInstance().getUser();
         if(genderUser != null) {
            genderUser.setGender(it.getGender());
         }
         UserModifyActivity.this.refreshViews();
         // Posted after the cache is updated, so subscribers that read LoginUtil see the new
         // values.
         EventBus.getDefault().post(new UserUpdateEvent());
      }

      @Override
      public Object invoke(Object p1) {
         this.handleSuccess((UserModel)p1);
         return Unit.INSTANCE;
      }

      OnUserUpdated() {
         super(1);
      }
   }

   public final class OnUserUpdateError extends Lambda implements Function1 {
      /**
       * Dismisses the HUD and shows the server's message. The locally changed cached user is left
       * as it is.
       */
      public final void handleError(ErrorResponse it) {
         Intrinsics.checkParameterIsNotNull(it, "it");
         ProgressHudKt.dismissHud();
         ProgressHudKt.showToast((Context)UserModifyActivity.this, it.getMessage());
      }

      @Override
      public Object invoke(Object p1) {
         this.handleError((ErrorResponse)p1);
         return Unit.INSTANCE;
      }

      OnUserUpdateError() {
         super(1);
      }
   }

   // Rethrows a checked exception unchanged without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the checked exception leaves unwrapped. The
      // declared return type lets callers write throw sneakyThrow(e).
      throw (T) thrown;
   }

}
