/*
 * Hosts the account page for the first forum listed in config.json and lets that page have the
 * options menu rebuilt.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The launcher: shows the account page of the first forum module.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity already gets its fragment back from the fragment manager, so only a
        // fresh start adds one.
        if (savedInstanceState == null) {
            ApplicationContext appContext = (ApplicationContext) getApplicationContext();
            Bundle args = new Bundle();
            // With no forum configured, next() throws NoSuchElementException.
            args.putLong("ARG_MODULE_ID", appContext.configManager.config.forumUrls.keySet().iterator().next());
            ForumAccountFragment fragment = new ForumAccountFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    /**
     * Re-evaluates the options menu after the session has changed.
     */
    public void refreshNavigation() {
        supportInvalidateOptionsMenu();
    }
}
