/*
 * Persists each forum's user name and password in the private "credentials" SharedPreferences
 * file, under keys suffixed with the module id.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumInfo;

/**
 * The user name and password saved for each forum, keyed by its module id. Setting null removes them.
 */
public class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumInfo forum) {
        // For module 1 the keys are user_name_1 and password_1; a key never saved returns null.
        return preferences.getString("user_name_" + forum.moduleId, null);
    }

    public String getPassword(ForumInfo forum) {
        return preferences.getString("password_" + forum.moduleId, null);
    }

    public void setUserName(ForumInfo forum, String userName) {
        save("user_name_" + forum.moduleId, userName);
    }

    public void setPassword(ForumInfo forum, String password) {
        save("password_" + forum.moduleId, password);
    }

    private void save(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background.
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }
}
