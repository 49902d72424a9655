/*
 * Parses assets/config.json once, at construction, into the colours and an ordered map of forum
 * ids to URLs that the rest of the app reads.
 */
package com.wellaren.manager;

import android.content.Context;

import com.wellaren.util.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Reads the app's settings from assets/config.json.
 */
public class ConfigManager {
    public final Config config = new Config();

    public ConfigManager(Context context) {
        try (InputStream in = context.getAssets().open("config.json")) {
            // The \A delimiter makes next() return the whole stream as one token.
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            config.PrimaryBgColor = json.getString("PrimaryBgColor");
            config.ActionBarBgColor = json.getString("ActionBarBgColor");
            JSONArray forums = json.getJSONArray("forums");
            for (int i = 0; i < forums.length(); i++) {
                JSONObject forum = forums.getJSONObject(i);
                // A repeated id keeps its first position in the map but takes the later URL.
                config.forumUrls.put(forum.getLong("id"), forum.getString("url"));
            }
        } catch (Exception ex) {
            // A failure is only logged: fields read before it stay set and the rest stay null or
            // empty, so a missing forums array leaves forumUrls empty.
            ErrorLogger.log(ex);
        }
    }

    public static final class Config {
        public String PrimaryBgColor;
        public String ActionBarBgColor;
        /** Forum URL by module id, in the file's order. */
        public final Map<Long, String> forumUrls = new LinkedHashMap<Long, String>();
    }
}
