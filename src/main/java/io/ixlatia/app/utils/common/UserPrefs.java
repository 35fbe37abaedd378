/*
 * Stores the logged-in user as JSON and the login token in the "dbd_db" shared preferences,
 * through one lazily created instance.
 */
package io.ixlatia.app.utils.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import io.ixlatia.app.DBDApplication;
import io.ixlatia.app.model.UserModel;
import io.ixlatia.app.utils.GsonUtils;

public class UserPrefs {

    private static UserPrefs instance;

    private SharedPreferences preferences;
    /**
     * One Editor is kept and reused, and every write ends with apply, which saves to disk
     * asynchronously.
     */
    private SharedPreferences.Editor editor;

    private UserPrefs() {
        preferences = DBDApplication.Companion.requireInstance().getSharedPreferences("dbd_db", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static UserPrefs getInstance() {
        if (instance == null) {
            instance = new UserPrefs();
        }

        return instance;
    }

    /**
     * A null user is ignored and the stored one stays in place.
     */
    public void saveUser(UserModel userModel) {
        if (userModel != null) {
            editor.putString("user_info", GsonUtils.toJson(userModel));
            editor.apply();
        }
    }

    public void saveToken(String token) {
        editor.putString("loginToken", token);
        editor.apply();
    }

    /**
     * Returns null when no user has been saved, or after clear.
     */
    public UserModel getUser() {
        String userString = preferences.getString("user_info", "");
        if (!TextUtils.isEmpty(userString)) {
            return GsonUtils.fromJson(userString, UserModel.class);
        }
        return null;
    }

    public String getToken() {
        // An empty string means there is no token.
        return preferences.getString("loginToken", "");
    }

    /**
     * Removes only these two keys; other entries in the file stay.
     */
    public void clear() {
        editor.remove("loginToken");
        editor.remove("user_info");
        editor.apply();
    }
}
