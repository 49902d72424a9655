package com.wellaren.activity.forum;

import android.app.Activity;

/**
 * A forum screen outside this code: the manifest gives its title.
 */
public class ForumConversationActivity extends Activity {
}
