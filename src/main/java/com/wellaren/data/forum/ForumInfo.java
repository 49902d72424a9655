/*
 * Holds one forum's state: a fixed module id and URL, plus the config and user that
 * ForumPreferences sets after get_config and login, which the checks below read.
 */
package com.wellaren.data.forum;

/**
 * One forum module: its URL, the config the forum reported and the signed-in user.
 */
public class ForumInfo {
    public final long moduleId;
    public final String url;
    /**
     * Volatile, so a reference set on a background thread is visible to readers on other threads.
     */
    public volatile Config config;
    public volatile User user;

    public ForumInfo(long moduleId, String url) {
        this.moduleId = moduleId;
        this.url = url;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    public boolean canGuestSearch() {
        // Each flag check is true only for the exact string "1"; a null config, a null flag or any
        // other value gives false.
        return config != null && "1".equals(config.guestSearch);
    }

    public boolean isMessageEnabled() {
        return config != null && "1".equals(config.messages);
    }

    public boolean isConversationEnabled() {
        return config != null && "1".equals(config.conversations);
    }

    public boolean isRestricted() {
        // Only an explicit "0" restricts; with no config the forum counts as open.
        return config != null && "0".equals(config.isOpen);
    }

    /** The forum's flags, "1" or "0". */
    public static final class Config {
        public String signUpEnabled;
        public String guestSearch;
        public String peopleVisibleToGuests;
        public String messages;
        public String conversations;
        public String isOpen;
    }

    public static final class User {
        public String userId;
        public String userName;
        public String avatarUrl;
    }
}
