/*
 * Robolectric tests that open the statistics screen for module 1 against a local HTTP forum and
 * check the rows shown, how figures are formatted, when the empty view appears and how reloads are
 * limited.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.today.bago.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.forum.account.StatisticsFragment;

import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsActivityTest {
    private HttpServer forum;

    /**
     * Stops the server started by a test, if one is still set.
     */
    @After
    public void stopForum() {
        if (forum != null) {
            forum.stop(0);
        }
    }

    /**
     * Returns once the progress view is gone, that is once the first load has finished.
     */
    private static ForumStatisticsActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumStatisticsActivity.class);
        intent.putExtra("ARG_MODULE_ID", 1L);
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent)
                .setup().get();
        Screens.await(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        return activity;
    }

    private static CardViewNative card(Activity activity) {
        return activity.findViewById(R.id.card_statistics_stats);
    }

    @Test
    public void showsTheForumsFigures() throws Exception {
        forum = Screens.standIn();
        ForumStatisticsActivity activity = open();
        // The first text is the card header; the rest are the row labels in this fixed order.
        assertEquals(Arrays.asList("Statistics", "Threads", "Posts", "Members", "Active members", "Online",
                "Guests online"), Screens.texts(card(activity)));
        assertEquals(Arrays.asList("Statistics", "2", "3", "3", "2", "1", "1"),
                Screens.texts(card(activity), R.id.row_value));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void onlyReportedFiguresFormattedLongOnesCutAndToastedInFull() throws Exception {
        // A reply with only two figures: absent ones get no row.
        forum = Screens.replying(Map.of("get_board_stat",
                "{\"total_posts\":1234567890123456789,\"guest_online\":1234}"), new CopyOnWriteArrayList<String>());
        CardViewNative card = card(open());
        assertEquals(Arrays.asList("Statistics", "Posts", "Guests online"), Screens.texts(card));
        // 1234567890123456789 formats as 1,234,567,890,123,456,789; the row keeps its first 19
        // characters and adds ..., while 1234 fits whole.
        assertEquals(Arrays.asList("Statistics", "1,234,567,890,123,4...", "1,234"),
                Screens.texts(card, R.id.row_value));
        // Child 0 is the header, so child 1 is the Posts row; tapping it shows the full value.
        card.getChildAt(1).performClick();
        assertEquals("1,234,567,890,123,456,789", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedForumNoFiguresAndNoAnswerShowTheEmptyView() throws Exception {
        // Three cases in turn: a closed forum, a server that knows no methods, and no server at
        // all.
        forum = Screens.standIn("is_open 0");
        ForumStatisticsActivity closed = open();
        assertEquals(View.VISIBLE, closed.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, card(closed).getVisibility());
        assertEquals("The forum is closed", ShadowToast.getTextOfLatestToast());
        forum.stop(0);
        // Clears the closed-forum toast so the final check sees only toasts from the later two
        // opens.
        ShadowToast.reset();

        forum = Screens.replying(Map.of(), new CopyOnWriteArrayList<String>());
        assertEquals(View.VISIBLE, open().findViewById(R.id.empty).getVisibility());
        forum.stop(0);
        // Set to null so stopForum does not stop it a second time.
        forum = null;
        assertEquals(View.VISIBLE, open().findViewById(R.id.empty).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshAndResult111ReloadWithoutOverlap() throws Exception {
        List<String> calls = new CopyOnWriteArrayList<String>();
        // calls records each method name the server receives.
        forum = Screens.replying(Map.of("get_board_stat", "{\"total_posts\":3}"), calls);
        ForumStatisticsActivity activity = open();
        StatisticsFragment fragment = (StatisticsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        a_2 shown = card(activity).getCard();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        Screens.await(() -> card(activity).getCard() != shown);
        fragment.onActivityResult(3, Activity.RESULT_OK, null);
        Thread.sleep(300);
        Screens.await(() -> true);
        // The two refreshes and the result with request code 3 add only one get_board_stat after
        // the first load's two calls; the sleep gives any stray load time to reach the server
        // first.
        assertEquals(Arrays.asList("get_config", "get_board_stat", "get_board_stat"), calls);

        a_2 refreshed = card(activity).getCard();
        // Request code 111 reloads even when cancelled, making a fourth call.
        fragment.onActivityResult(111, Activity.RESULT_CANCELED, null);
        Screens.await(() -> card(activity).getCard() != refreshed);
        assertEquals(4, calls.size());
    }
}
