/*
 * Tests the 爆料 detail and publish screens against the stub server. Feeds are created straight
 * through ApiService, then DisclosureDetailActivity is opened by id. Its list is laid out at a
 * fixed tall size so rows can be found by position: row 0 is the feed and later rows are comments,
 * newest first. The publish test writes three JPEGs, serves their paths through a test
 * ContentProvider registered as "media", and carries the album picker's result back into
 * DisclosurePublishActivity by hand. Login happens once per class because the login state is
 * static.
 */
package io.ixlatia.app.disclosure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.jalvilix.AlbumSelectorActivity;
import com.previewlibrary.GPreviewBuilder;
import com.previewlibrary.GPreviewActivity;

import io.ixlatia.app.R;
import io.ixlatia.app.TestSupport;
import io.ixlatia.app.WithServer;
import io.ixlatia.app.config.AppConfig;
import io.ixlatia.app.model.FeedModel;
import io.ixlatia.app.model.ImageModel;
import io.ixlatia.app.net.ApiClient;
import io.ixlatia.app.net.ApiService;
import io.ixlatia.app.ui.activity.DisclosureDetailActivity;
import io.ixlatia.app.ui.activity.DisclosurePublishActivity;
import io.ixlatia.app.ui.widget.dialog.ShareDialog;
import io.ixlatia.app.utils.LoginUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 爆料: one opened by id, commented on, liked and shared; a new one posted with pictures. */
@RunWith(RobolectricTestRunner.class)
public class DisclosureTest extends WithServer {

    /**
     * Static so that MediaStoreProvider, which Robolectric creates itself, can read the paths the
     * test wrote; only the publish test fills it.
     */
    private static final List<String> pictures = new ArrayList<>();

    /** The device's media store: the pictures above, as rows of file paths. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // A single _data column holds one absolute file path per row, and every query returns
            // all the pictures whatever its selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            for (String path : pictures) cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * The provider does nothing on insert, delete or update.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Signs in once per class (login state is static) and takes the image host as SplashActivity does. */
    @Before
    public void signIn() {
        // Skipped when an earlier test in this class already logged in.
        if (!LoginUtil.Companion.getInstance().isLoggedIn()) {
            String phone = "13800138051";
            TestSupport.login(server, phone);
            // Asks a freshly created ApiService for the image host and stores it in AppConfig, so
            // picture keys can be turned into server URLs.
            AppConfig.instance.setImageUrl(ApiClient.INSTANCE.createApiService().getApi().blockingFirst().getImageUrl());
        }
    }

    private static ApiService api() {
        return ApiClient.INSTANCE.getApiService();
    }

    private static String newFeed(String text, String media) {
        // Posts a category 1 feed with the extra fields empty and returns its id.
        return api().addFeed(1, text, media, "", "", "", "").blockingFirst().getData().get_id();
    }

    private static DisclosureDetailActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisclosureDetailActivity.class)
                .putExtra("key_feed_id", id)
                .putExtra("from_type", DisclosureDetailActivity.Companion.getFromTypeFeed());
        DisclosureDetailActivity activity = Robolectric.buildActivity(DisclosureDetailActivity.class, intent).setup().get();
        // Row 0 bound with its text filled means the detail reply has arrived.
        TestSupport.awaitMain(() -> row(activity, 0) != null && text(row(activity, 0), R.id.content_text).length() > 0);
        return activity;
    }

    /** Row at position (0 is the feed), the list laid out tall enough for every row. */
    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // An exact 4000 px height gives room to lay out every row these tests create, so comment
        // rows can be found too. Each call measures again and picks up rows added since.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Null while that position is not bound yet, which callers poll for.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Glide cross-fades from the placeholder to the picture it fetched. */
    private static boolean loaded(View image) {
        Drawable drawable = ((ImageView) image).getDrawable();
        // Layer 1 of the cross-fade is the fetched image; while only the placeholder shows, this
        // check fails.
        return drawable instanceof TransitionDrawable && ((TransitionDrawable) drawable).getDrawable(1) instanceof GlideDrawable;
    }

    @Test
    public void opensAFeedByIdWithItsTextImagesAndComments() {
        // The media string lists two pictures as key,widthxheight entries separated by a
        // semicolon.
        String id = newFeed("两张图的爆料", "seed/photo1,320x240;seed/avatar1,96x96");
        api().commentFeed(id, "第一条评论").blockingFirst();
        api().commentFeed(id, "第二条评论").blockingFirst();

        DisclosureDetailActivity activity = open(id);

        assertEquals("两张图的爆料", text(row(activity, 0), R.id.content_text));
        ViewGroup grid = row(activity, 0).findViewById(R.id.images_view);
        assertEquals(2, grid.getChildCount());
        TestSupport.awaitMain(() -> loaded(grid.getChildAt(0)) && loaded(grid.getChildAt(1)));
        // Comments are listed newest first, so the second one posted sits in row 1.
        assertEquals("第二条评论", text(row(activity, 1), R.id.content_text));
        assertEquals("第一条评论", text(row(activity, 2), R.id.content_text));

        // One picture goes to the single-image box instead of the grid.
        View single = row(open(newFeed("一张图的爆料", "seed/photo1,320x240")), 0);
        assertEquals(View.VISIBLE, single.findViewById(R.id.image_single_container).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.images_view).getVisibility());
        // This only checks that some drawable reached the single image view.
        TestSupport.awaitMain(() -> ((ImageView) single.findViewById(R.id.image_single_view)).getDrawable() != null);
    }

    @Test
    public void aPreviewOfAnHttpsPictureGoesToItsLoader() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ImageModel> images = new ArrayList<>();
        // The server's URL is switched to https, so the preview loader is what handles it.
        images.add(new ImageModel(server.url().replace("http:", "https:") + "seed/photo1", 320, 240, true));
        GPreviewBuilder.from(activity).setData(images).setCurrentIndex(0).start();
        // Builds the preview from the intent that GPreviewBuilder started on the plain activity.
        GPreviewActivity preview = Robolectric.buildActivity(GPreviewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // The first child of the content root is the pager, and its pages hold the image views.
        ViewGroup pager = (ViewGroup) root.getChildAt(0);
        // The stand-in answers plain HTTP only, so the load ends in the error picture; with no load
        // the page would stay empty.
        TestSupport.awaitMain(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void aPostedCommentIsListed() {
        String id = newFeed("等评论的爆料", "");
        DisclosureDetailActivity activity = open(id);
        EditText input = activity.findViewById(R.id.input_text);

        // Whitespace alone counts as empty; this toast's text is read from its view.
        input.setText("   ");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("内容不能为空", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        input.setText("说得对");
        activity.findViewById(R.id.btn_submit).performClick();
        // A new comment appears in row 1, directly below the feed.
        TestSupport.awaitMain(() -> row(activity, 1) != null);
        assertEquals("说得对", text(row(activity, 1), R.id.content_text));
        // The server also stores it as the feed's first comment.
        assertEquals("说得对", api().getFeedDetail(id).blockingFirst().getData().getCommentList().get(0).getContent());
    }

    @Test
    public void aSecondLikeAddsNoSecondLikeAndShareOpensTheSheet() {
        String id = newFeed("等点赞的爆料", "");
        DisclosureDetailActivity activity = open(id);
        View likeButton = row(activity, 0).findViewById(R.id.like_button);

        likeButton.performClick();
        // A new result intent on the activity is taken as the sign that a like reply came back;
        // the second wait looks for a different object.
        TestSupport.awaitMain(() -> shadowOf(activity).getResultIntent() != null);
        Intent first = shadowOf(activity).getResultIntent();
        assertEquals("哈哈 1", text(row(activity, 0), R.id.feed_likes_tv));
        // A second like on the same feed leaves the count at 1, both on screen and on the server.
        likeButton.performClick();
        TestSupport.awaitMain(() -> shadowOf(activity).getResultIntent() != first);
        assertEquals("哈哈 1", text(row(activity, 0), R.id.feed_likes_tv));
        assertEquals(1, api().getFeedDetail(id).blockingFirst().getData().getLikes());

        activity.findViewById(R.id.share_button).performClick();
        // The share sheet is a ShareDialog fragment added under the tag "ShareDialog".
        TestSupport.awaitMain(() -> activity.getSupportFragmentManager().findFragmentByTag("ShareDialog") instanceof ShareDialog);
    }

    @Test
    public void publishesTextWithTwoPicturesPickedInTheAlbum() throws Exception {
        // Three JPEGs 100 px tall and 200, 201 and 202 px wide, so each picture can later be told
        // apart by its width.
        for (int n = 0; n < 3; n++) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo" + n + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(200 + n, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            pictures.add(file.getAbsolutePath());
        }
        // Registered under the authority "media", so the album's media queries reach this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The permission is granted so that the album can read storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        DisclosurePublishActivity publish = Robolectric.buildActivity(DisclosurePublishActivity.class).setup().get();
        RecyclerView pics = publish.findViewById(R.id.pics_view);
        // In an empty grid, tile 0 is the add tile.
        TestSupport.tapPicture(pics, 0);
        Intent albumIntent = shadowOf(publish).getNextStartedActivityForResult().intent;
        AlbumSelectorActivity album = Robolectric.buildActivity(AlbumSelectorActivity.class, albumIntent).setup().get();
        GridView grid = album.findViewById(R.id.album_grid);
        // A height spec of 0 is UNSPECIFIED; the layout at 1920 px tall is enough for the first
        // three cells to exist as children.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        grid.layout(0, 0, 1080, 1920);
        // Picks the first and third pictures, which are 200 and 202 px wide.
        grid.getChildAt(0).findViewById(R.id.iv_change_check).performClick();
        grid.getChildAt(2).findViewById(R.id.iv_change_check).performClick();
        album.findViewById(R.id.album_confirm).performClick();
        // Hands the album's result to the publish screen by hand, as for any activity built
        // separately.
        shadowOf(publish).receiveResult(albumIntent, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        // Two picked pictures plus the add tile make 3 items.
        assertEquals(3, pics.getAdapter().getItemCount());
        // The album now offers only what is left of the nine.
        TestSupport.tapPicture(pics, 2);
        // Nine minus the two already picked leaves 7.
        assertEquals(7, shadowOf(publish).getNextStartedActivityForResult().intent.getIntExtra("intent_max_num", 0));

        ((EditText) publish.findViewById(R.id.feed_text)).setText("带两张图的爆料");
        publish.findViewById(R.id.nav_right_button).performClick();
        // The publish screen finishes once the feed has been posted.
        TestSupport.awaitMain(publish::isFinishing);

        // Reads the first page of category 1 and takes its first entry, the feed just posted.
        FeedModel feed = api().getFeedList(1, null, 1, "", null).blockingFirst().getData().get(0);
        assertEquals("带两张图的爆料", feed.getContent());
        // initImages must run before getImages returns the pictures.
        feed.initImages();
        List<ImageModel> images = feed.getImages();
        assertEquals(2, images.size());
        // Widths 200 and 202 show that the two picked files were uploaded, in the order they were
        // picked.
        assertEquals(200, images.get(0).getWidth());
        assertEquals(202, images.get(1).getWidth());
        for (ImageModel image : images) {
            // Each uploaded key is fetched over plain HTTP and decoded, to confirm that the stored
            // file has the recorded size.
            try (InputStream served = new URL(server.url() + image.getKey()).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(served);
                assertEquals(image.getWidth(), bitmap.getWidth());
                assertEquals(image.getHeight(), bitmap.getHeight());
            }
        }
    }

    @Test
    public void anEmptyTextIsRefusedWithItsMessage() {
        DisclosurePublishActivity publish = Robolectric.buildActivity(DisclosurePublishActivity.class).setup().get();

        // The toast is checked right after the click, so the refusal happens without waiting on
        // any reply.
        publish.findViewById(R.id.nav_right_button).performClick();

        assertEquals("爆料内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
    }
}
