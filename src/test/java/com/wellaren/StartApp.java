package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.today.bago.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumInfo;

import forum.ForumServer;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Paths;

/**
 * The app's start under Robolectric, its host here (not part of the plain test run): starts the forum
 * stand-in on port 8089, saves the credentials given by -Dmember and -Dpassword (if any) as a member who signed
 * in earlier, opens MainActivity, prints both cards and saves the screen to target/account.png, then taps
 * Statistics and saves that page to target/statistics.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Sends the app's log output to the console, alongside the printed card texts.
        ShadowLog.stream = System.out;
        // Uses the data file as it is, with no flags added as in Screens.standIn.
        HttpServer forum = ForumServer.start(8089, Paths.get("stubs/forum/forum.txt"));
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // The credentials are stored before MainActivity is set up, so its start sees a member who
        // signed in earlier. Without -Dmember it starts as a guest. A missing -Dpassword is stored
        // as null.
        if (System.getProperty("member") != null) {
            ForumInfo forumInfo = app.forumPreferences.getForumInfo(1);
            app.credentialStore.setUserName(forumInfo, System.getProperty("member"));
            app.credentialStore.setPassword(forumInfo, System.getProperty("password"));
        }
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        CardViewNative accountCard = main.findViewById(R.id.card_account);
        CardViewNative forumCard = main.findViewById(R.id.card_forum);
        // The forum card shows once its load ends. If it never shows, await gives up after about
        // 10 s, and the prints show whatever the cards hold then.
        Screens.await(() -> forumCard.getVisibility() == View.VISIBLE);
        System.out.println("Account card: " + Screens.texts(accountCard));
        System.out.println("Forum card: " + Screens.texts(forumCard));
        Screens.savePng(main.getWindow().getDecorView(), "target/account.png");

        // The last row of the forum card is Statistics. Under Robolectric the tap only records the
        // intent, so the activity is built from it below.
        forumCard.getChildAt(forumCard.getChildCount() - 1).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ForumStatisticsActivity statistics = Robolectric.buildActivity(ForumStatisticsActivity.class, intent)
                .setup().get();
        View progress = statistics.findViewById(R.id.progress);
        // The progress view is hidden once the statistics have loaded or failed.
        Screens.await(() -> progress.getVisibility() == View.GONE);
        CardViewNative statsCard = statistics.findViewById(R.id.card_statistics_stats);
        System.out.println("Statistics card: "
                + (statsCard.getVisibility() == View.VISIBLE ? Screens.texts(statsCard) : "empty"));
        Screens.savePng(statistics.getWindow().getDecorView(), "target/statistics.png");
        forum.stop(0);
    }
}
