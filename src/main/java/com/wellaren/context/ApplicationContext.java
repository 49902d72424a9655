package com.wellaren.context;

import android.app.Application;

import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumPreferences;

/**
 * The application: holds the app's settings, the forums and the saved credentials.
 */
public class ApplicationContext extends Application {
    public ConfigManager configManager;
    public ForumPreferences forumPreferences;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        configManager = new ConfigManager(this);
        forumPreferences = new ForumPreferences(configManager.config);
        credentialStore = new CredentialStore(this);
    }
}
