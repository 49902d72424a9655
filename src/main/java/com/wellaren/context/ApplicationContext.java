package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumPreferences;

/**
 * The application: holds the app's settings, the forums and the saved credentials.
 */
public class ApplicationContext extends Application {
    /**
     * These fields are null until onCreate has run.
     */
    public ConfigManager configManager;
    public ForumPreferences forumPreferences;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        // The image pipeline keeps its buffers on the Java heap and runs none of its native code.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).experiment().setNativeCodeDisabled(true).build());
        // Must come before forumPreferences, which reads configManager.config.
        configManager = new ConfigManager(this);
        forumPreferences = new ForumPreferences(configManager.config);
        credentialStore = new CredentialStore(this);
    }
}
