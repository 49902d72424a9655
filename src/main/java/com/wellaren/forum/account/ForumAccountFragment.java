/*
 * Shows a forum module's account screen as two card views, an account card and a forum links card,
 * both rebuilt from the shared forumSession each time LoadCardsTask finishes. onCreate must set
 * appContext before onCreateView reads the theme from it; onActivityCreated then reads the module
 * id, fetches the session, hides both cards and starts the first load. The load's background step
 * loads the forum config and logs in when needed, and its completion builds fresh cards, shows
 * them and fades out the progress bar. Row taps dispatch on each item's string key, mostly to
 * activities that receive the module id, while the sign-out row clears the session user and stored
 * credentials before SignOutTask logs out and triggers another load. The options menu adds a
 * refresh item and, only in a MainActivity host, a search box that opens the search activity.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumInfo;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.today.bago.R;

import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is itself the close and query listener of the search view; onCreateOptionsMenu
 * wires it up only when the search item is made visible.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    /**
     * Read from the "ARG_MODULE_ID" argument in onActivityCreated; it keys every forumPreferences
     * call and is forwarded under the same extra name to every activity this fragment starts.
     */
    protected long moduleId;
    /**
     * Set in onCreate and dereferenced by onCreateView, the menu, both tasks and every card, so no
     * other callback may run before onCreate.
     */
    protected ApplicationContext appContext;
    /**
     * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it after starting a
     * search.
     */
    protected MenuItem searchItem = null;

    /**
     * Found in the activity layout and kept hidden until the first LoadCardsTask completes and
     * gives it a card.
     */
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    /**
     * The most recently started load; the refresh item inspects its status so taps during a
     * running load do not start a second one.
     */
    private LoadCardsTask loadTask;
    private SearchView searchView;
    /**
     * Session info for moduleId shared by the menu, the tasks and both cards; the sign-out handler
     * writes its user field directly, and the cards read it each time they are rebuilt.
     */
    private ForumInfo forumSession;

    public ForumAccountFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Menu
        setHasOptionsMenu(true);

        // The cast requires the application object to be an ApplicationContext; any other
        // application class makes onCreate throw ClassCastException.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = null;

        // Only the exact string "DARK" selects the dark layout; any other value, including "dark",
        // falls through to the light one.
        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
            rootView = inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            rootView = inflater.inflate(R.layout.forum_account_light, null);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // Bundle.getLong yields 0 when the key is absent, so a missing argument silently selects
        // module 0.
        moduleId = args.getLong("ARG_MODULE_ID");
        forumSession = appContext.forumPreferences.getForumInfo(moduleId);

        // The card views are looked up in the activity's hierarchy, which by onActivityCreated
        // already contains this fragment's inflated root.
        accountCard = getActivity().findViewById(R.id.card_account);
        // Both cards start hidden so an empty frame is not shown while the first load runs;
        // LoadCardsTask.onPostExecute makes them visible.
        accountCard.setVisibility(View.GONE);
        forumCard = getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // A new load is started each time the activity is created, so the cards always reflect the
        // session as it is after configuration and login.
        loadTask = new LoadCardsTask();
        loadTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        // Any exception in the menu setup, such as a missing item or an unparsable action bar
        // color, is logged and the menu stays as inflated.
        try {
            MenuItem mnuRefresh = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);
            // Search is hidden unless the host is MainActivity and either guests may search or the
            // user is logged in; for example a logged-out guest on a forum without guest search
            // sees no search item, and neither does any user in another host activity.
            if ((!forumSession.canGuestSearch() && !forumSession.isLoggedIn())
                    || !(this.getActivity() instanceof MainActivity)) {
                searchItem.setVisible(false);
            } else {
                searchItem.setVisible(true);

                // The inner try lets a failure while configuring the search view be logged without
                // skipping the icon tinting that follows.
                searchView = (SearchView) searchItem.getActionView();

                try {
                    searchView.setIconifiedByDefault(true);

                    SearchManager searchManager = (SearchManager) appContext
                            .getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        // Binds the search view to the searchable configuration of the host
                        // activity's component.
                        SearchableInfo info = searchManager
                                .getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }

                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                // The icon set is picked from the contrast color of the action bar background:
                // white contrast means a dark bar, so white icons are used, otherwise black.
                // Color.parseColor throws IllegalArgumentException on an unknown color string,
                // which the outer catch logs, leaving the default icons. Icons are only tinted
                // when search is visible.
                if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
                    mnuRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    mnuRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Refresh is the only item handled here; every item, refresh included, is still passed to
     * super, and its result is returned.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A new load starts only when none exists or the last one has reached FINISHED, so
                // repeated taps during a load are ignored.
                if (loadTask == null || loadTask.status == AsyncTaskBase.Status.FINISHED) {
                    loadTask = new LoadCardsTask();
                    loadTask.execute();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only request code 111 triggers a reload; other results are passed to super and otherwise
     * ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 111) {
            loadTask = new LoadCardsTask();
            loadTask.execute();
        }
    }

    /**
     * Called when the SearchView is closed
     */
    public boolean onClose() {
        // Returning false keeps the SearchView's default close behavior of clearing the text and
        // iconifying.
        return false;
    }

    /**
     * Search by submitting the text
     */
    public boolean onQueryTextSubmit(String query) {
        // The query and module id go to the search activity as extras; the search itself is done
        // there, not in this fragment.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);

        // This will collapse the action bar view & remove the focus of the
        // SearchView
        searchItem.collapseActionView();
        // Returning true marks the submit as handled so the SearchView does not also run its
        // default searchable action.
        return true;
    }

    /**
     * Called when the query text is changed by the user
     */
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the SearchView's default handling, such as
        // suggestions.
        return false;
    }

    /**
     * Lifecycle of one load: onPreExecute shows the progress bar, doInBackground runs loadAccount,
     * and onPostExecute rebuilds both cards whatever loadAccount returned.
     */
    private final class LoadCardsTask extends AsyncTaskBase {

        protected void onPostExecute(Object result) {
            // A fragment that is no longer attached cannot resolve strings or touch its views, so
            // the result is dropped.
            if (!isAdded())
                return;

            // A fresh card is built on every load, so its rows are recomputed from forumSession as
            // it stands after loadAccount.
            AccountCard card = new AccountCard(appContext);
            card.w();

            // The first load attaches a fresh card to the view. Later loads, from refresh, an
            // activity result or sign-out, go through the other branch, which is given the new
            // card, so the view stays in place and only its card is updated.
            if (accountCard.getCard() == null) {
                accountCard.setCard(card);
            } else {
                accountCard.a(card);
            }
            accountCard.setVisibility(View.VISIBLE);

            // The forum links card follows the same attach-or-replace pattern as the account card.
            ForumLinksCard forumLinksCard = new ForumLinksCard(appContext);
            forumLinksCard.w();

            if (forumCard.getCard() == null) {
                forumCard.setCard(forumLinksCard);
            } else {
                forumCard.a(forumLinksCard);
            }
            forumCard.setVisibility(View.VISIBLE);

            try {
                // The progress bar is faded out rather than hidden at once;
                // ProgressAnimationListener sets it to GONE when the fade ends.
                if (getView() != null) {
                    ProgressBar progress = getView().findViewById(R.id.progress);
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    anim.setAnimationListener(new ProgressAnimationListener(progress));
                    progress.startAnimation(anim);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

        }

        /**
         * The Boolean from loadAccount becomes the task result, which onPostExecute does not read,
         * so a failed login still shows the cards for whatever session state exists.
         */
        protected Object doInBackground() {
            return loadAccount();
        }

        protected void onCancelled() {
        }

        /**
         * Each step runs only when needed: the config is loaded only if the session has none, and
         * login happens only if there is no user. For example, on first open with a saved account,
         * loadConfig runs, stored credentials are copied into forumPreferences, then login runs; a
         * later refresh with a user set does nothing and returns true.
         */
        private Boolean loadAccount() {
            try {
                if (forumSession.config == null) {
                    appContext.forumPreferences.loadConfig(moduleId);
                }

                if (forumSession.user == null) {
                    // Credentials are copied from the credential store into forumPreferences only
                    // when forumPreferences has none, so credentials already set there take
                    // precedence.
                    if (!appContext.forumPreferences.hasCredentials()) {
                        String username = appContext.credentialStore.getUserName(forumSession);
                        String password = appContext.credentialStore
                                .getPassword(forumSession);
                        appContext.forumPreferences.setCredentials(
                                username,
                                password);
                    }
                    appContext.forumPreferences.login(moduleId);
                }
            } catch (Exception ex) {
                // Any exception aborts the remaining steps and returns false; steps already
                // completed, such as a loaded config, are not undone.
                ErrorLogger.log(ex);
                return false;
            }
            return true;
        }

        protected void onPreExecute() {
            try {
                // If the view is already gone, the resulting exception is logged and the load
                // still proceeds.
                ProgressBar progress = getView().findViewById(
                        R.id.progress);
                progress.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

    }

	/*
     * Account
	 */

    public final class AccountCard extends a_2 {
        /**
         * Replaced with a new list on each rebuild, so rows never accumulate across loads.
         */
        private List<a_2.c_2> items;

        public AccountCard(Context context) {
            super(context);
        }

        /**
         * A logged-in session with a non-empty user name puts that name and the avatar URL on the
         * header; otherwise the header shows the generic account string and has no icon URL, so it
         * falls back to the default avatar.
         */
        @Override
        protected it.gmariotti.cardslib.library.a.i a() {
            // Add Header
            AccountHeaderCard header = new AccountHeaderCard(v);
            if (forumSession.isLoggedIn() && !TextUtils.isEmpty(forumSession.user.userName)) {
                header.A = forumSession.user.userName;
                header.iconUrl = forumSession.user.avatarUrl;
            } else {
                header.A = getString(R.string.account);
            }
            return header;
        }

        @Override
        protected void b() {
            this.a(false);
        }

        /**
         * Generate the sub elements
         */
        @Override
        protected List<a_2.c_2> c() {
            // Row order is fixed: sign in, sign up, messages, conversations, profile, sign out. A
            // guest gets one or two rows (sign up is optional), and a logged-in user gets two to
            // four (messages and conversations are optional; profile and sign out always appear).
            items = new ArrayList<a_2.c_2>();

            // Account

            if (!forumSession.isLoggedIn()) {
                AccountItem loginItem = new AccountItem(this);
                loginItem.title = getString(R.string.sign_in);
                loginItem.key = "SIGNIN";
                loginItem.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(loginItem);
            }

            // Sign-up requires a loaded config whose signUpEnabled is exactly "1"; null, "0" or
            // "true" all hide the row.
            if (!forumSession.isLoggedIn() && forumSession.config != null
                    && forumSession.config.signUpEnabled != null
                    && forumSession.config.signUpEnabled.equals("1")) {
                AccountItem signUpItem = new AccountItem(this);
                signUpItem.title = getString(R.string.sign_up);
                signUpItem.key = "SIGNUP";
                signUpItem.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(signUpItem);
            }

            if (forumSession.isLoggedIn() && forumSession.isMessageEnabled()) {
                AccountItem otherItem = new AccountItem(this);
                otherItem.title = getString(R.string.messages);
                otherItem.key = "MESSAGE";
                otherItem.iconResId = R.drawable.ic_message_grey600_18dp;
                items.add(otherItem);
            }

            if (forumSession.isLoggedIn() && forumSession.isConversationEnabled()) {
                AccountItem otherItem = new AccountItem(this);
                otherItem.title = getString(R.string.conversations);
                otherItem.key = "CONVERSATION";
                otherItem.iconResId = R.drawable.ic_message_grey600_18dp;
                items.add(otherItem);
            }

            if (forumSession.isLoggedIn()) {
                AccountItem profileItem = new AccountItem(this);
                profileItem.title = getString(R.string.profile);
                profileItem.key = "PROFILE";
                profileItem.iconResId = R.drawable.ic_account_circle_grey600_48dp;
                items.add(profileItem);
            }

            if (forumSession.isLoggedIn()) {
                AccountItem otherItem = new AccountItem(this);
                otherItem.title = getString(R.string.sign_out);
                otherItem.key = "SIGNOUT";
                otherItem.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(otherItem);
            }

            return items;
        }

        /**
         * Binds one row. The cast assumes every row is an AccountItem, which holds because c()
         * adds nothing else.
         */
        @Override
        public View a(a_2.c_2 object, View convertView) {
            TextView label = convertView.findViewById(R.id.row_label);
            TextView value = convertView.findViewById(R.id.row_value);
            ImageView icon = convertView.findViewById(R.id.icon);
            AccountItem item = (AccountItem) object;
            label.setText(item.title);
            value.setText(item.value);
            icon.setImageResource(item.iconResId);
            // Every icon gets the same tint, alpha 200 with red 60, green 178, blue 239, in both
            // themes.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }

        /**
         * Get the layout
         */
        @Override
        public int d() {
            // Row layout uses the same "DARK" test as the fragment layout, so rows match the
            // screen's theme.
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * Header for the account card; when iconUrl is null or empty it shows a bundled default
         * avatar matching the theme instead of hiding the icon.
         */
        public final class AccountHeaderCard extends it.gmariotti.cardslib.library.a.i {
            public String iconUrl;

            public AccountHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view) {
                // Each sub-view is null-checked on its own, so a header layout lacking either the
                // icon or the title still binds the other.
                if (view != null) {
                    // Set the icon
                    SimpleDraweeView serverIcon = view.findViewById(R.id.card_header_ico);
                    if (serverIcon != null) {
                        try {
                            // An empty URL selects the theme's bundled default avatar; any other
                            // value is parsed as a URI and loaded. Passing the current controller
                            // as the old one lets Fresco reuse it instead of allocating a new one.
                            if (TextUtils.isEmpty(iconUrl)) {
                                if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                                    serverIcon.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
                                            .setAutoPlayAnimations(false)
                                            .setOldController(serverIcon.getController())
                                            .build());
                                } else {
                                    serverIcon.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
                                            .setAutoPlayAnimations(false)
                                            .setOldController(serverIcon.getController())
                                            .build());
                                }
                            } else {
                                serverIcon.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build())
                                        .setAutoPlayAnimations(false)
                                        .setOldController(serverIcon.getController())
                                        .build());
                            }
                        } catch (Exception ex) {
                            // A failure while setting the image is logged, and the title below is
                            // still set.
                            ErrorLogger.log(ex);
                        }
                    }

                    // Set the text
                    TextView textView = view.findViewById(R.id.card_header_title);
                    if (textView != null) {
                        // Shows the value the owning card's a() stored in A, colored with the
                        // theme's title color.
                        textView.setText(A);
                        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                            textView.setTextColor(appContext.getResources().getColor(
                                    R.color.theme_dark_title));
                        } else {
                            textView.setTextColor(appContext.getResources().getColor(
                                    R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /*
         * Items
         */

        public final class AccountItem extends a_2.a_3 {
            public String title;

            public String value;

            public int iconResId;

            /**
             * Compared with equals in the click handler, so it must be set before the row can be
             * tapped.
             */
            public String key;

            /**
             * The handler installed here casts the tapped object to AccountItem and acts on its
             * key; keys with no matching branch do nothing.
             */
            public AccountItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                this.a(new a_2.d_2() {
                    @Override
                    public void a(a_2.c_2 object) {
                        AccountItem accountItem = (AccountItem) object;
                        if (accountItem.key.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (accountItem.key.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (accountItem.key.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (accountItem.key.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (accountItem.key.equals("PROFILE")) {
                            // Login is checked again at tap time because the session may have
                            // changed since the card was built.
                            if (forumSession.isLoggedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", forumSession.user.userName);
                                intent.putExtra("ARG_USER_ID", forumSession.user.userId);
                                appContext.startActivity(intent);
                            }
                        } else if (accountItem.key.equals("SIGNIN")) {
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign-in and sign-up are started for a result through the host
                            // activity, with request codes 3 and 7, while the other rows start
                            // their activity from the application context.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (accountItem.key.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (accountItem.key.equals("SIGNOUT")) {
                            // prompt and then sign out
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    // Sign-out clears the session user, then sets the
                                                    // stored name and password to null, then starts
                                                    // SignOutTask; the negative button passes a null
                                                    // listener, so "no" only dismisses the dialog.
                                                    forumSession.user = null;

                                                    appContext.credentialStore.setUserName(forumSession, null);
                                                    appContext.credentialStore.setPassword(forumSession, null);

                                                    SignOutTask task = new SignOutTask();
                                                    task.execute();

                                                    // The navigation refresh runs right away, without
                                                    // waiting for SignOutTask, and only when the host is
                                                    // MainActivity.
                                                    if (getActivity() instanceof MainActivity) {
                                                        ((MainActivity) getActivity()).refreshNavigation();
                                                    }
                                                }
                                            }).setNegativeButton(getString(R.string.no), null)
                                    .show();

                        }
                    }
                });
            }
        }
    }

    /**
     * Second card with site-wide links: a People row when allowed, and a Statistics row on every
     * build, so it has one or two rows.
     */
    public final class ForumLinksCard extends a_2 {
        private List<a_2.c_2> items;

        public ForumLinksCard(Context context) {
            super(context);
        }

        @Override
        protected it.gmariotti.cardslib.library.a.i a() {
            // Add Header
            ForumHeaderCard header = new ForumHeaderCard(v);
            // No icon URL is set here, so ForumHeaderCard always hides its icon for this card.
            header.A = getString(R.string.forum);
            return header;
        }

        @Override
        protected void b() {
            this.a(false);
        }

        /**
         * Generate the sub elements
         */
        @Override
        protected List<a_2.c_2> c() {
            items = new ArrayList<a_2.c_2>();
            // Forum

            if (forumSession.config != null && !forumSession.isRestricted()
                    && ((forumSession.config.peopleVisibleToGuests != null && forumSession.config.peopleVisibleToGuests
                    .equals("1")) || forumSession.isLoggedIn())) {
                ForumLinkItem peopleItem = new ForumLinkItem(this);
                peopleItem.title = getString(R.string.people);
                peopleItem.key = "PEOPLE";
                peopleItem.iconResId = R.drawable.ic_group_grey600_48dp;
                items.add(peopleItem);
            }

            // Statistics has no condition and is always the last row.
            ForumLinkItem statisticsItem = new ForumLinkItem(this);
            statisticsItem.title = getString(R.string.statistics);
            statisticsItem.key = "STATISTICS";
            statisticsItem.iconResId = R.drawable.ic_view_list_grey600_18dp;
            items.add(statisticsItem);

            return items;
        }

        /**
         * Same binding and tint as the account rows; the cast relies on c() adding only
         * ForumLinkItem rows.
         */
        @Override
        public View a(a_2.c_2 object, View convertView) {
            TextView label = convertView.findViewById(R.id.row_label);
            TextView value = convertView.findViewById(R.id.row_value);
            ImageView icon = convertView.findViewById(R.id.icon);
            ForumLinkItem item = (ForumLinkItem) object;
            label.setText(item.title);
            value.setText(item.value);
            icon.setImageResource(item.iconResId);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }

        /**
         * Get the layout
         */
        @Override
        public int d() {
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * Unlike the account header, an empty iconUrl hides the icon view entirely instead of
         * showing a default avatar.
         */
        public final class ForumHeaderCard extends it.gmariotti.cardslib.library.a.i {
            public String iconUrl;

            public ForumHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view) {
                if (view != null) {
                    // Set the icon
                    SimpleDraweeView serverIcon = view.findViewById(R.id.card_header_ico);
                    if (serverIcon != null) {
                        if (TextUtils.isEmpty(iconUrl)) {
                            serverIcon.setVisibility(View.GONE);
                        } else {
                            try {
                                // A failure while setting the image is logged and the header title
                                // is still set.
                                serverIcon.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build())
                                        .setAutoPlayAnimations(false)
                                        .setOldController(serverIcon.getController())
                                        .build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    // Set the text
                    TextView textView = view.findViewById(R.id.card_header_title);
                    if (textView != null) {
                        textView.setText(A);
                        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                            textView.setTextColor(appContext.getResources().getColor(
                                    R.color.theme_dark_title));
                        } else {
                            textView.setTextColor(appContext.getResources().getColor(
                                    R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /*
         * Items
         */

        public final class ForumLinkItem extends a_2.a_3 {
            public String title;

            public String value;

            public int iconResId;

            public String key;

            public ForumLinkItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);

                // The handler installed here handles only the STATISTICS and PEOPLE keys, each
                // starting its activity with the module id.
                this.a(new a_2.d_2() {
                    @Override
                    public void a(a_2.c_2 object) {
                        ForumLinkItem forumLinkItem = (ForumLinkItem) object;
                        if (forumLinkItem.key.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext,
                                    ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (forumLinkItem.key.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext,
                                    ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }
        }

    }

    /**
     * Bound to one progress bar; only the end of the fade matters, so the start and repeat
     * callbacks are empty.
     */
    final class ProgressAnimationListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressAnimationListener(ProgressBar progressBar) {
            super();
            this.progressBar = progressBar;
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            // GONE keeps the bar hidden once the fade finishes and frees its layout space.
            progressBar.setVisibility(View.GONE);
        }
    }

    // Sub Classes

    private final class SignOutTask extends AsyncTaskBase {

        private boolean loaded;

        protected void onPostExecute(Object result) {
            try {
                // Once the forum session is closed, the cards are rebuilt for the guest, unless
                // the fragment has been detached.
                if (!isAdded())
                    return;
                loadTask = new LoadCardsTask();
                loadTask.execute();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        /**
         * Logs the module out, then clears the user name and password held by forumPreferences;
         * the task result is always null.
         */
        protected Object doInBackground() {
            // Logout
            loaded = appContext.forumPreferences.logout(moduleId);
            appContext.forumPreferences.userName = null;
            appContext.forumPreferences.password = null;
            return null;
        }

        protected void onCancelled() {
        }

        protected void onPreExecute() {
        }
    }
}
