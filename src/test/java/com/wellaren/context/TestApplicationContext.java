package com.wellaren.context;

import com.facebook.soloader.SoLoader;

/**
 * The application under Robolectric, which gives the app no native library folder: the image library's
 * native loader is put in its test mode before the application starts it.
 */
public class TestApplicationContext extends ApplicationContext {
    @Override
    public void onCreate() {
        // This must come before super.onCreate(), which starts the native loader. Otherwise the
        // loader looks for native libraries that Robolectric does not provide.
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
