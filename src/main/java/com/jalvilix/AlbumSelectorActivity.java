/*
 * onCreate ties the grid adapter to selectedPaths and currentDir and the folder list to dirs, then
 * loads the media store at once or asks for permissions first. loadMedia fills dirs and shows the
 * all-pictures dir through showDir. PictureGridAdapter calls back for camera taps and finished
 * picks and calls refreshSelectionState after each change. Every exit with pictures goes through
 * finishWithPaths. photoFile and photoUri carry the camera state from takePhoto to
 * onActivityResult, and onBackPressed closes an open preview first, then the folder list, then the
 * screen.
 */
package com.jalvilix;

import android.Manifest;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Picks pictures from the device's media store. The pictures are shown newest first, all of them
 * or one folder's (the title opens the folder list); up to "intent_max_num" are picked (with 1, a
 * new pick replaces the old). With "intent_ishow_add" the grid starts with a camera tile whose
 * photo is saved in the folder "intent_extra_take_path" and returned at once. The picked file
 * paths are returned under "key_picture_arraylist".
 */
public class AlbumSelectorActivity extends BaseTintActivity implements View.OnClickListener {

    public static final String KEY_PICTURES = "key_picture_arraylist";

    private static final int REQUEST_PERMISSIONS = 1;
    private static final int REQUEST_CAMERA = 2;

    /** The most pictures one pick may hold; PictureGridAdapter reads it. */
    public static int maxSelectCount = 9;

    /**
     * Picked paths in pick order, handed to the grid adapter at construction; results always carry
     * a copy, never this list.
     */
    private final ArrayList<String> selectedPaths = new ArrayList<>();
    private final ArrayList<AlbumDir> dirs = new ArrayList<>();
    /**
     * Starts as the all-pictures dir; afterwards it is whichever dir showDir last showed.
     */
    private AlbumDir currentDir = new AlbumDir();
    private PictureGridAdapter gridAdapter;
    private AlbumDirAdapter dirAdapter;
    private TextView titleText;
    private TextView confirmText;
    private ListView dirList;
    /**
     * Folder under external storage for camera photos; null falls back to DCIM.
     */
    private String takePath;
    /**
     * Set by takePhoto and read in onActivityResult; photoUri stays null when the media store
     * insert returned nothing.
     */
    private File photoFile;
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_selector);
        // Written into the static field PictureGridAdapter reads, so the latest onCreate sets the
        // limit for every reader; 9 when the extra is absent.
        maxSelectCount = getIntent().getIntExtra("intent_max_num", 9);
        takePath = getIntent().getStringExtra("intent_extra_take_path");

        titleText = (TextView) findViewById(R.id.album_title);
        confirmText = (TextView) findViewById(R.id.album_confirm);
        dirList = (ListView) findViewById(R.id.album_dir_list);
        findViewById(R.id.album_back).setOnClickListener(this);
        titleText.setOnClickListener(this);

        currentDir.setPath("/所有图片");
        gridAdapter = new PictureGridAdapter(this, currentDir, selectedPaths, (TextView) findViewById(R.id.album_count));
        gridAdapter.setConfirmText(confirmText);
        gridAdapter.setMaxNum(maxSelectCount);
        boolean showCamera = getIntent().getBooleanExtra("intent_ishow_add", false);
        gridAdapter.setShowCamera(showCamera);
        gridAdapter.setCameraListener(new PictureGridAdapter.OnCameraClickListener() {
            @Override
            public void onCameraClick() {
                takePhoto();
            }
        });
        gridAdapter.setSelectionListener(new PictureGridAdapter.OnPathsChangedListener() {
            @Override
            public void onPathsChanged(List<String> paths) {
                // A finished pick from the adapter ends the screen with a copy of its paths.
                finishWithPaths(new ArrayList<>(paths));
            }
        });
        ((GridView) findViewById(R.id.album_grid)).setAdapter(gridAdapter);
        gridAdapter.updateSelectionState();

        dirAdapter = new AlbumDirAdapter(this, dirs, currentDir);
        dirList.setAdapter(dirAdapter);
        dirList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDir(dirs.get(position));
            }
        });

        // Taking photos also needs camera and write access, so those are asked for only when the
        // camera tile is shown.
        String[] permissions = showCamera
                ? new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        boolean granted = true;
        for (String permission : permissions) {
            // Below Android M every term is true because permissions come at install time; a
            // single missing permission leaves granted false.
            granted &= Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            loadMedia();
        } else {
            requestPermissions(permissions, REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            // Runs whatever the user answered, because loadMedia itself copes with a refused read.
            loadMedia();
        }
    }

    /** Reads the pictures from the media store, newest first, into "all" and one dir per folder. */
    private void loadMedia() {
        // On the first load currentDir is still the all-pictures dir from onCreate; it is emptied
        // and always becomes the first entry of dirs, ahead of the folders.
        dirs.clear();
        currentDir.images.clear();
        dirs.add(currentDir);
        // Keyed by folder path. Insertion order lists folders by their newest picture, since rows
        // arrive newest first: rows /a/x.jpg, /b/y.jpg, /a/z.jpg give [all (3, cover x), /a (2,
        // cover x), /b (1, cover y)].
        LinkedHashMap<String, AlbumDir> byFolder = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                File parent = path == null ? null : new File(path).getParentFile();
                // A row with no path, or with a path that has no parent folder, is left out of
                // every dir.
                if (parent == null) {
                    continue;
                }
                // One item object is shared by its folder's dir and the all-pictures dir.
                MediaItem item = new MediaItem(path, false);
                AlbumDir dir = byFolder.get(parent.getAbsolutePath());
                if (dir == null) {
                    dir = new AlbumDir();
                    dir.setPath(parent.getAbsolutePath());
                    // A folder's cover is its first row, which is its newest picture.
                    dir.setCover(path);
                    byFolder.put(parent.getAbsolutePath(), dir);
                }
                dir.images.add(item);
                // Likewise the all-pictures cover is the first row kept.
                if (currentDir.images.isEmpty()) {
                    currentDir.setCover(path);
                }
                currentDir.images.add(item);
            }
        } catch (SecurityException e) {
            // Storage permission refused: the album stays empty.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Folders are appended only after the cursor is closed, so dirs is [all, folders…] even
        // when the query fails.
        dirs.addAll(byFolder.values());
        showDir(currentDir);
    }

    private void showDir(AlbumDir dir) {
        currentDir = dir;
        // The title drops the first character of getName() and adds ▾; showing a dir also hides
        // the folder list, marks the dir there and refills the grid.
        titleText.setText(dir.getName().substring(1) + " ▾");
        dirList.setVisibility(View.GONE);
        dirAdapter.setSelectedDir(dir);
        dirAdapter.notifyDataSetChanged();
        gridAdapter.setAlbum(dir);
        gridAdapter.notifyDataSetChanged();
    }

    /** Called by PictureGridAdapter after every change of the selection. */
    public void refreshSelectionState() {
        // Two picks with a limit of 9 read 完成(2/9); with none the label is plain 完成 and disabled.
        confirmText.setText(selectedPaths.isEmpty() ? "完成" : "完成(" + selectedPaths.size() + "/" + maxSelectCount + ")");
        confirmText.setEnabled(!selectedPaths.isEmpty());
    }

    private void takePhoto() {
        File dir = new File(Environment.getExternalStorageDirectory(), takePath == null ? Environment.DIRECTORY_DCIM : takePath);
        dir.mkdirs();
        // The file name is the current time in milliseconds plus .jpg, inside the folder created
        // just above if it was missing.
        photoFile = new File(dir, System.currentTimeMillis() + ".jpg");
        // The media store hands out a content:// address for the new photo, which the camera may
        // write to, and lists the photo in the gallery.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without a media store entry the camera gets no output address.
        if (photoUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        }
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            // A successful shot returns at once with only the new photo, whatever was picked in
            // the grid.
            if (resultCode == RESULT_OK && photoFile != null) {
                ArrayList<String> paths = new ArrayList<>();
                paths.add(photoPath());
                finishWithPaths(paths);
            } else if (photoUri != null) {
                getContentResolver().delete(photoUri, null, null);
            }
        }
    }

    /** Where the photo was saved: the media store's path for it, else the file asked for. */
    private String photoPath() {
        String path = photoFile.getAbsolutePath();
        Cursor cursor = photoUri == null ? null
                : getContentResolver().query(photoUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    private void finishWithPaths(ArrayList<String> paths) {
        // Every exit with pictures ends here with RESULT_OK; the back paths never call setResult,
        // so callers see RESULT_CANCELED.
        Intent result = new Intent();
        result.putStringArrayListExtra(KEY_PICTURES, paths);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.album_back) {
            finish();
        } else if (v.getId() == R.id.album_title) {
            dirList.setVisibility(dirList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (v == confirmText && !selectedPaths.isEmpty()) {
            finishWithPaths(new ArrayList<>(selectedPaths));
        }
    }

    @Override
    public void onBackPressed() {
        Fragment preview = getFragmentManager().findFragmentById(android.R.id.content);
        if (preview instanceof AlbumBigPictureFragment) {
            ((AlbumBigPictureFragment) preview).close();
        } else if (dirList.getVisibility() == View.VISIBLE) {
            dirList.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
