/*
 * Robolectric tests of the forum account page for module 1, hosted in MainActivity or a plain
 * AppCompatActivity: which rows the account and forum cards show for guests and members under each
 * forum flag, which screens the rows start, signing out, reload limits, the search menu item and
 * colours. Each test starts its own HTTP server or none, and the saved credentials decide whether
 * the page signs in.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.today.bago.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumInfo;
import com.wellaren.forum.account.ForumAccountFragment;

import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Robolectric gives each test a fresh application, so the forum state and saved credentials
     * start empty.
     */
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    /**
     * Module 1 must be in the app's config.json for these tests.
     */
    private final ForumInfo forumInfo = app.forumPreferences.getForumInfo(1);
    private HttpServer forum;

    @After
    public void stopForum() {
        if (forum != null) {
            forum.stop(0);
        }
    }

    /**
     * Credentials are saved before the activity starts so the page finds them on its first load; a
     * null member leaves the store untouched.
     */
    private MainActivity open(String member, String password) throws Exception {
        if (member != null) {
            app.credentialStore.setUserName(forumInfo, member);
            app.credentialStore.setPassword(forumInfo, password);
        }
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        CardViewNative forumCard = main.findViewById(R.id.card_forum);
        // Waiting for the forum card to be visible lets the first load complete before the test
        // reads the cards.
        Screens.await(() -> forumCard.getVisibility() == View.VISIBLE);
        return main;
    }

    private AppCompatActivity openOutsideMain() throws Exception {
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", 1);
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so its views exist before the wait.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        Screens.await(() -> host.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        return host;
    }

    private static List<String> account(Activity activity) {
        return Screens.texts((CardViewNative) activity.findViewById(R.id.card_account));
    }

    private static List<String> forumLinks(Activity activity) {
        return Screens.texts((CardViewNative) activity.findViewById(R.id.card_forum));
    }

    private static void tap(Activity activity, int cardId, String label) {
        CardViewNative card = activity.findViewById(cardId);
        // The label's index in the card's texts is used as its child index: the header is child 0
        // and each row adds one text.
        card.getChildAt(Screens.texts(card).indexOf(label)).performClick();
    }

    @Test
    public void guestWithNoForumStillSeesBothCards() throws Exception {
        MainActivity main = open(null, null);
        assertEquals(Arrays.asList("Account", "Sign in"), account(main));
        assertEquals(Arrays.asList("Forum", "Statistics"), forumLinks(main));
    }

    @Test
    public void guestPageLoadsTheForumConfig() throws Exception {
        forum = Screens.standIn();
        MainActivity main = open(null, null);
        // Sign up and People follow from the default server's flags; the progress view is hidden
        // after loading.
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), account(main));
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), forumLinks(main));
        assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void guestRowsFollowSignUpAndGuestPeopleFlags() throws Exception {
        // Turning sign_up and guest_people off removes those two rows for a guest.
        forum = Screens.standIn("sign_up 0", "guest_people 0");
        MainActivity main = open(null, null);
        assertEquals(Arrays.asList("Account", "Sign in"), account(main));
        assertEquals(Arrays.asList("Forum", "Statistics"), forumLinks(main));
    }

    @Test
    public void savedCredentialsSignTheMemberIn() throws Exception {
        // guest_people 0 does not hide People from a signed-in member, whose name replaces the
        // Account header.
        forum = Screens.standIn("guest_people 0");
        MainActivity main = open("alice", "secret");
        assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"), account(main));
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), forumLinks(main));
    }

    @Test
    public void memberRowsFollowMessageConversationAndOpenFlags() throws Exception {
        // messages 0 and conversations 0 remove those rows, and is_open 0 removes People even for
        // a member.
        forum = Screens.standIn("messages 0", "conversations 0", "is_open 0");
        MainActivity main = open("alice", "secret");
        assertEquals(Arrays.asList("alice", "Profile", "Sign out"), account(main));
        assertEquals(Arrays.asList("Forum", "Statistics"), forumLinks(main));
    }

    @Test
    public void wrongSavedPasswordLeavesAGuest() throws Exception {
        forum = Screens.standIn();
        // A rejected login keeps the guest rows.
        MainActivity main = open("alice", "wrong");
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), account(main));
    }

    @Test
    public void memberRowsOpenTheirScreens() throws Exception {
        forum = Screens.standIn();
        MainActivity main = open("alice", "secret");
        // Each entry is a card, a row label and the activity that row should start.
        Object[][] rows = {{R.id.card_account, "Messages", ForumMessageActivity.class},
                {R.id.card_account, "Conversations", ForumConversationActivity.class},
                {R.id.card_account, "Profile", ForumProfileActivity.class},
                {R.id.card_forum, "People", ForumPeopleActivity.class},
                {R.id.card_forum, "Statistics", ForumStatisticsActivity.class}};
        for (Object[] row : rows) {
            tap(main, (Integer) row[0], (String) row[1]);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // its own tap.
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) row[2]).getName(), intent.getComponent().getClassName());
            // Every started screen carries module id 1.
            assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        }
        // Profile is tapped a second time to read its extras, since the loop already took the
        // first intent.
        tap(main, R.id.card_account, "Profile");
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        // The profile intent also carries the name and id from the login reply.
        assertEquals("2", profile.getStringExtra("ARG_USER_ID"));
    }

    @Test
    public void signInAndSignUpOpenForResult() throws Exception {
        forum = Screens.standIn();
        MainActivity main = open(null, null);
        tap(main, R.id.card_account, "Sign in");
        tap(main, R.id.card_account, "Sign up");
        ShadowActivity shadow = shadowOf(main);
        // Both launches use startActivityForResult, with request code 3 for sign in and 7 for sign
        // up.
        ShadowActivity.IntentForResult signUp = shadow.getNextStartedActivityForResult();
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(3, signIn.requestCode);
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        assertEquals(7, signUp.requestCode);
        assertEquals(1L, signUp.intent.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void signOutAsksThenClearsUserCredentialsAndSession() throws Exception {
        forum = Screens.standIn();
        MainActivity main = open("alice", "secret");
        tap(main, R.id.card_account, "Sign out");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Do you want to sign out?", shadowOf(dialog).getMessage().toString());
        // Declining the dialog leaves the user and the saved password in place.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.await(() -> true);
        assertEquals("alice", forumInfo.user.userName);
        assertEquals("secret", app.credentialStore.getPassword(forumInfo));

        tap(main, R.id.card_account, "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.await(() -> true);
        assertNull(forumInfo.user);
        assertNull(app.credentialStore.getUserName(forumInfo));
        assertNull(app.credentialStore.getPassword(forumInfo));
        // Polled rather than asserted, since the held credentials may clear later than the saved
        // ones.
        Screens.await(() -> app.forumPreferences.userName == null);
        assertFalse(app.forumPreferences.hasCredentials());
        // The test expects guestOnline to equal totalOnline, so the forum no longer counts a
        // signed-in member online.
        Long guests = app.forumPreferences.getStatistics(1).data.guestOnline;
        assertEquals(app.forumPreferences.getStatistics(1).data.totalOnline, guests);
        // Waits for the card to fall back to its three guest texts.
        Screens.await(() -> account(main).size() == 3);
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), account(main));
    }

    @Test
    public void signOutOutsideMainActivityShowsTheGuestRows() throws Exception {
        forum = Screens.standIn();
        app.credentialStore.setUserName(forumInfo, "alice");
        app.credentialStore.setPassword(forumInfo, "secret");
        // Same sign-out flow in a host that has no refreshNavigation; the guest rows must still
        // come back.
        AppCompatActivity host = openOutsideMain();
        tap(host, R.id.card_account, "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.await(() -> account(host).size() == 3);
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), account(host));
    }

    @Test
    public void refreshAndResult111ReloadWithoutOverlap() throws Exception {
        List<String> calls = new CopyOnWriteArrayList<String>();
        // login always fails, so each reload after the first shows up as one more login call.
        forum = Screens.replying(Map.of("get_config", "{\"is_open\":\"1\"}", "login", "{\"result\":false}"), calls);
        MainActivity main = open("alice", "wrong");
        CardViewNative accountCard = main.findViewById(R.id.card_account);
        // The first fragment is the account page MainActivity added.
        ForumAccountFragment fragment = (ForumAccountFragment) main.getSupportFragmentManager().getFragments().get(0);

        a_2 shown = accountCard.getCard();
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        // Waits until the card is replaced, showing the refresh has finished.
        Screens.await(() -> accountCard.getCard() != shown);
        fragment.onActivityResult(3, Activity.RESULT_OK, null);
        Thread.sleep(300);
        Screens.await(() -> true);
        // As in the statistics test, two refreshes and a sign-in result add only one login call
        // between them.
        assertEquals(Arrays.asList("get_config", "login", "login"), calls);

        a_2 refreshed = accountCard.getCard();
        // Request code 111 reloads even when cancelled.
        fragment.onActivityResult(111, Activity.RESULT_CANCELED, null);
        Screens.await(() -> accountCard.getCard() != refreshed);
        assertEquals(4, calls.size());
    }

    @Test
    public void searchSubmitsItsQueryWithWhiteIconsOnTheDarkBar() throws Exception {
        // guest_search 0 limits only guests: a member still sees search.
        forum = Screens.standIn("guest_search 0");
        MainActivity main = open("alice", "secret");
        Menu menu = shadowOf(main).getOptionsMenu();
        MenuItem search = menu.findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        // The white variants of the search and refresh icons are expected.
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_white_24dp,
                shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("meeting", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("meeting", intent.getStringExtra("ARG_SEARCH_QUERY"));
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void searchHiddenForAGuestWhenGuestsMayNotSearch() throws Exception {
        forum = Screens.standIn("guest_search 0");
        MainActivity main = open(null, null);
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void searchHiddenOutsideMainActivity() throws Exception {
        forum = Screens.standIn();
        AppCompatActivity host = openOutsideMain();
        // Rebuilds the menu by hand, since this host has no refreshNavigation; search stays hidden
        // even with default flags.
        host.supportInvalidateOptionsMenu();
        Screens.await(() -> true);
        assertFalse(shadowOf(host).getOptionsMenu().findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void darkPrimaryColourAndLightActionBar() throws Exception {
        forum = Screens.standIn();
        // These config changes must come before open, so the page reads them when it builds its
        // views.
        app.configManager.config.PrimaryBgColor = "DARK";
        app.configManager.config.ActionBarBgColor = "#FFFFFF";
        MainActivity main = open(null, null);
        CardViewNative accountCard = main.findViewById(R.id.card_account);
        TextView title = accountCard.getChildAt(0).findViewById(R.id.card_header_title);
        TextView signIn = accountCard.getChildAt(1).findViewById(R.id.row_label);
        assertEquals(app.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        // With PrimaryBgColor DARK the header takes theme_dark_title and the row labels
        // 0xFFEEEEEE.
        assertEquals(0xFFEEEEEE, signIn.getCurrentTextColor());
        MenuItem search = shadowOf(main).getOptionsMenu().findItem(R.id.menu_search);
        // #FFFFFF has brightness 0.299*255 + 0.587*255 + 0.114*255 = 255 by ColorUtils' weights,
        // not below 128, so the black search icon is expected.
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
    }
}
