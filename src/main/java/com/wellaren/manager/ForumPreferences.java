/*
 * Keeps a ForumInfo per configured module and the user name and password to sign in with, and
 * talks to each forum through call, a form POST whose JSON reply fills ForumInfo.config,
 * ForumInfo.user or a ServiceResult. A single CookieManager serves every call, so cookies a forum
 * sets on one call go back on the next, such as from login to logout. Network and JSON failures
 * reach callers as IOException, except in logout, which returns false instead.
 */
package com.wellaren.manager;

import com.wellaren.data.forum.ForumInfo;
import com.wellaren.model.forum.ForumStatistics;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The forums of the app, the credentials held for signing in, and the calls to a forum: a POST of the form
 * fields method=NAME plus its parameters, answered by one JSON object. A cookie keeps the session.
 */
public class ForumPreferences {
    /**
     * Volatile so credentials set on one thread are seen by network calls on another.
     */
    public volatile String userName;
    public volatile String password;

    private final Map<Long, ForumInfo> forums = new HashMap<Long, ForumInfo>();
    private final CookieManager cookies = new CookieManager();

    public ForumPreferences(ConfigManager.Config config) {
        for (Map.Entry<Long, String> forum : config.forumUrls.entrySet()) {
            forums.put(forum.getKey(), new ForumInfo(forum.getKey(), forum.getValue()));
        }
    }

    public ForumInfo getForumInfo(long moduleId) {
        // An id not in config.json gives null, and the calls below then throw
        // NullPointerException.
        return forums.get(moduleId);
    }

    public boolean hasCredentials() {
        return userName != null && password != null;
    }

    public void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public void loadConfig(long moduleId) throws IOException {
        JSONObject reply = call(moduleId, "get_config");
        ForumInfo.Config config = new ForumInfo.Config();
        // optString with a null fallback leaves an absent flag null, which ForumInfo's checks
        // treat as off.
        config.signUpEnabled = reply.optString("sign_up", null);
        config.guestSearch = reply.optString("guest_search", null);
        config.peopleVisibleToGuests = reply.optString("guest_people", null);
        config.messages = reply.optString("messages", null);
        config.conversations = reply.optString("conversations", null);
        config.isOpen = reply.optString("is_open", null);
        getForumInfo(moduleId).config = config;
    }

    /**
     * Signs in with the held credentials; the forum's user is set when the forum accepts them.
     */
    public boolean login(long moduleId) throws IOException {
        // Returning early keeps URLEncoder from being handed a null value in call.
        if (!hasCredentials()) {
            return false;
        }
        JSONObject reply = call(moduleId, "login", "login_name", userName, "password", password);
        // A missing result counts as failure, and the forum's current user is then left as it was.
        if (!reply.optBoolean("result")) {
            return false;
        }
        ForumInfo.User user = new ForumInfo.User();
        user.userId = reply.optString("user_id", null);
        user.userName = reply.optString("username", userName);
        user.avatarUrl = reply.optString("icon_url", null);
        getForumInfo(moduleId).user = user;
        return true;
    }

    public boolean logout(long moduleId) {
        try {
            // Only asks the forum to end the session; the user and the credentials are left for
            // the caller to clear.
            return call(moduleId, "logout_user").optBoolean("result");
        } catch (IOException ex) {
            return false;
        }
    }

    public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException {
        JSONObject reply = call(moduleId, "get_board_stat");
        ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
        // An absent result counts as success, so a reply of {"total_posts":3} gives data with
        // totalPosts 3 and every other figure null.
        result.success = reply.optBoolean("result", true);
        result.message = reply.optString("result_text", null);
        if (result.success) {
            ForumStatistics statistics = new ForumStatistics();
            statistics.totalThreads = figure(reply, "total_threads");
            statistics.totalPosts = figure(reply, "total_posts");
            statistics.totalMembers = figure(reply, "total_members");
            statistics.activeMembers = figure(reply, "active_members");
            statistics.totalOnline = figure(reply, "total_online");
            statistics.guestOnline = figure(reply, "guest_online");
            result.data = statistics;
        }
        return result;
    }

    private static Long figure(JSONObject reply, String name) {
        // has() separates an absent figure, null, from a reported 0; optLong gives 0 for a value
        // it cannot read as a number.
        return reply.has(name) ? reply.optLong(name) : null;
    }

    /**
     * Posts method=NAME and the name/value pairs that follow to the forum, and reads its JSON reply.
     */
    private JSONObject call(long moduleId, String method, String... parameters) throws IOException {
        URI uri = URI.create(getForumInfo(moduleId).url);
        StringBuilder form = new StringBuilder("method=").append(method);
        // parameters must come in name/value pairs; names go in as given and values are
        // URL-encoded as UTF-8, so login_name with value "a b" becomes login_name=a+b.
        for (int i = 0; i < parameters.length; i += 2) {
            form.append('&').append(parameters[i]).append('=').append(URLEncoder.encode(parameters[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Cookies held for this URI are added before the body is written, since request
            // headers cannot change once the connection is open.
            for (Map.Entry<String, List<String>> header
                    : cookies.get(uri, connection.getRequestProperties()).entrySet()) {
                for (String value : header.getValue()) {
                    connection.addRequestProperty(header.getKey(), value);
                }
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // getInputStream sends the request and throws IOException for an error status, so only
            // a successful reply has its cookies stored.
            try (InputStream in = connection.getInputStream()) {
                cookies.put(uri, connection.getHeaderFields());
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        } catch (org.json.JSONException ex) {
            // JSON errors are rewrapped so callers handle a single exception type.
            throw new IOException(ex);
        } finally {
            connection.disconnect();
        }
    }

    public static class ServiceResult<T> {
        public boolean success;
        public T data;
        public String message;
    }
}
