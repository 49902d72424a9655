/*
 * Shows a forum's statistics in a themed card list and lets the user reload them. When the
 * activity is ready, the fragment reads the module id from its arguments, hides the card and empty
 * view, and starts a StatsLoadTask. The task loads the forum config if needed and fetches
 * statistics in the background. onPostExecute then turns the non-null counts into StatRow entries
 * and hands them to a StatisticsCard, or shows the empty view. The refresh menu item and returning
 * activity results start the same task again, and the card and row layouts follow the configured
 * dark or light theme.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.model.StatRow;
import com.wellaren.data.forum.ForumInfo;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.manager.ForumPreferences;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.today.bago.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the module id, forum info, view references and current load task between lifecycle
 * callbacks, so refreshes reuse the same card view.
 */
public final class StatisticsFragment extends Fragment {
    protected long moduleId;
    protected ApplicationContext applicationContext;
    private ForumInfo forumInfo;

    private TextView emptyView;
    private CardViewNative statsCard;
    /**
     * Replaced on each reload. The refresh menu reads its status to decide whether a new load may
     * start.
     */
    private StatsLoadTask statsTask;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set option menu
        setHasOptionsMenu(true);

        this.applicationContext = (ApplicationContext) getActivity().getApplicationContext();

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the exact string "DARK" selects the dark layout. Any other value of PrimaryBgColor
        // falls back to the light one.
        if (this.applicationContext.configManager.config.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_statistics_light, null);
        }
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Bundle arguments = this.getArguments();
        this.moduleId = arguments.getLong("ARG_MODULE_ID");
        this.forumInfo = this.applicationContext.forumPreferences.getForumInfo(this.moduleId);

        // The card and empty view start hidden so neither shows stale or placeholder content until
        // onPostExecute decides which one applies.
        this.statsCard = getActivity().findViewById(R.id.card_statistics_stats);
        this.statsCard.setVisibility(View.GONE);

        this.emptyView = getActivity().findViewById(R.id.empty);
        this.emptyView.setVisibility(View.GONE);

        this.statsTask = new StatsLoadTask();
        this.statsTask.execute();

    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.forum_statistics_option_menu, menu);
        try {
            final MenuItem refreshMenu = menu.findItem(R.id.menu_refresh);
            // If the configured colour string cannot be parsed, or the item is missing, the
            // exception is logged and the icon from the menu resource stays as is.
            final int color = Color.parseColor(this.applicationContext.configManager.config.ActionBarBgColor);
            if (ColorUtils.getContrastColor(color) == Color.WHITE) {
                refreshMenu.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                refreshMenu.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                if (this.statsTask == null || this.statsTask.status == AsyncTaskBase.Status.FINISHED) {
                    this.statsTask = new StatsLoadTask();
                    this.statsTask.execute();

                }

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 triggers a reload, and it starts a new task without checking
        // whether one is still running.
        if (requestCode == 111) {
            this.statsTask = new StatsLoadTask();
            this.statsTask.execute();

        }
    }

    /**
     * Removes the progress bar from layout once its fade-out animation ends. The start and repeat
     * callbacks are intentionally empty.
     */
    final class ProgressHider implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressHider(final ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(final Animation animation) {

        }

        @Override
        public void onAnimationRepeat(final Animation animation) {

        }

        @Override
        public void onAnimationEnd(final Animation animation) {
            // The view is set to GONE here rather than before the animation, so the fade can play
            // while the bar is still visible.
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches statistics off the main thread and then updates the card, the empty view and the
     * progress bar on completion.
     */
    private final class StatsLoadTask extends AsyncTaskBase {
        @Override
        protected final void onPreExecute() {
            // Any failure to show the progress bar, for example when the view is not yet
            // available, is logged so that the load still proceeds.
            try {
                final ProgressBar progressBar = StatisticsFragment.this.getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        protected final Object doInBackground() {
            // The result is passed to onPostExecute as a plain Object and cast back there.
            return this.fetchStats();
        }

        @Override
        protected final void onCancelled() {
        }

        private ForumPreferences.ServiceResult<ForumStatistics> fetchStats() {
            // Stays null when loading throws, and onPostExecute treats null as a failed load.
            ForumPreferences.ServiceResult<ForumStatistics> statsResult = null;

            try {
                // the forum has to be configured before its statistics can be requested
                if (StatisticsFragment.this.forumInfo.config == null) {
                    StatisticsFragment.this.applicationContext.forumPreferences.loadConfig(StatisticsFragment.this.moduleId);
                }
                // Loading the config first, only when it is absent, means getStatistics runs
                // against a configured forum on the first call. Later calls skip the config load.
                statsResult = StatisticsFragment.this.applicationContext.forumPreferences.getStatistics(StatisticsFragment.this.moduleId);

            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            return statsResult;
        }

        @Override
        protected final void onPostExecute(final Object o) {
            // The isAdded check below keeps getString and the view updates from running after the
            // fragment has been detached while the task was in flight.
            final ForumPreferences.ServiceResult<ForumStatistics> stats = (ForumPreferences.ServiceResult<ForumStatistics>) o;
            if (StatisticsFragment.this.isAdded()) {
                if (stats != null && stats.success && stats.data != null) {
                    // The default DecimalFormat uses the locale's grouping, so a count of 1234567
                    // shows as "1,234,567" in an English locale.
                    final DecimalFormat numberFormat = new DecimalFormat();
                    final List<StatRow> statRows = new ArrayList<StatRow>();
                    StatRow statRow;

                    // Rows are added in a fixed order (threads, posts, members, active members,
                    // online, guests) and any null count is skipped. For example, with only
                    // totalPosts and totalOnline set, the card gets two rows in that order.
                    if (stats.data.totalThreads != null) {
                        statRow = new StatRow();
                        statRow.label = getString(R.string.total_threads);
                        statRow.value = numberFormat.format(stats.data.totalThreads);
                        statRows.add(statRow);
                    }
                    if (stats.data.totalPosts != null) {
                        statRow = new StatRow();
                        statRow.label = getString(R.string.total_posts);
                        statRow.value = numberFormat.format(stats.data.totalPosts);
                        statRows.add(statRow);
                    }
                    if (stats.data.totalMembers != null) {
                        statRow = new StatRow();
                        statRow.label = getString(R.string.total_members);
                        statRow.value = numberFormat.format(stats.data.totalMembers);
                        statRows.add(statRow);
                    }
                    if (stats.data.activeMembers != null) {
                        statRow = new StatRow();
                        statRow.label = getString(R.string.active_members);
                        statRow.value = numberFormat.format(stats.data.activeMembers);
                        statRows.add(statRow);
                    }
                    if (stats.data.totalOnline != null) {
                        statRow = new StatRow();
                        statRow.label = getString(R.string.total_online);
                        statRow.value = numberFormat.format(stats.data.totalOnline);
                        statRows.add(statRow);
                    }
                    if (stats.data.guestOnline != null) {
                        statRow = new StatRow();
                        statRow.label = getString(R.string.guest_online);
                        statRow.value = numberFormat.format(stats.data.guestOnline);
                        statRows.add(statRow);
                    }
                    // If every count was null, the load counts as empty rather than failed: the
                    // empty view shows, but no toast does.
                    if (statRows.size() > 0) {
                        final StatisticsCard statsCardItem = new StatisticsCard(StatisticsFragment.this.applicationContext);
                        statsCardItem.statRows = statRows;
                        // The card receives its rows before w() is called.
                        statsCardItem.w();

                        // Set card in the cardView
                        if (StatisticsFragment.this.statsCard.getCard() == null) {
                            StatisticsFragment.this.statsCard.setCard(statsCardItem);
                        } else {
                            StatisticsFragment.this.statsCard.a(statsCardItem);
                        }
                        StatisticsFragment.this.statsCard.setVisibility(View.VISIBLE);
                        StatisticsFragment.this.emptyView.setVisibility(View.GONE);
                    } else {
                        StatisticsFragment.this.statsCard.setVisibility(View.GONE);
                        StatisticsFragment.this.emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A null result, a failed result or one without data all show the empty view.
                    // A toast appears only when the service returned a non-empty message.
                    StatisticsFragment.this.statsCard.setVisibility(View.GONE);
                    StatisticsFragment.this.emptyView.setVisibility(View.VISIBLE);
                    if (stats != null && stats.message != null && stats.message.length() > 0) {
                        Toast.makeText(StatisticsFragment.this.getActivity(), stats.message, Toast.LENGTH_LONG).show();
                    }

                }

                try {
                    // The progress bar is faded out whether the load succeeded or not.
                    // ProgressHider removes it at the end of the fade.
                    if (StatisticsFragment.this.getView() != null) {
                        final ProgressBar progressBar = StatisticsFragment.this.getView().findViewById(R.id.progress);
                        final Animation fadeOutAnimation = AnimationUtils.loadAnimation(StatisticsFragment.this.getActivity(), R.anim.fade_out_fast);
                        fadeOutAnimation.setAnimationListener(new ProgressHider(progressBar));
                        progressBar.startAnimation(fadeOutAnimation);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

            }
        }
    }

    /**
     * A card with a "Statistics" header and one row per StatRow, each with a fixed list icon. Its
     * header, row and item layouts depend on the same theme setting as the fragment.
     */
    public final class StatisticsCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        /**
         * Filled by onPostExecute before the card is shown, and read when the rows are built in
         * c().
         */
        List<StatRow> statRows;
        private List<c_2> rows;

        public StatisticsCard(final Context context) {
            super(context);
        }

        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            final HeaderCard header = new HeaderCard(this.v);
            header.A = StatisticsFragment.this.getString(R.string.statistics);
            return header;
        }

        @Override
        protected final void b() {
            this.a(false);
        }

        @Override
        protected final List<c_2> c() {
            this.rows = new ArrayList<c_2>();

            for (final StatRow statRow : this.statRows) {
                final RowItem item = new RowItem(this);
                item.label = statRow.label;
                item.value = statRow.value;
                item.iconRes = R.drawable.ic_view_list_grey600_18dp;
                this.rows.add(item);
            }

            return this.rows;
        }

        @Override
        public final View a(final c_2 cardObject, final View view) {
            final TextView labelView = view.findViewById(R.id.row_label);
            final TextView valueView = view.findViewById(R.id.row_value);
            final ImageView iconView = view.findViewById(R.id.icon);
            final RowItem rowItem = (RowItem) cardObject;
            labelView.setText(rowItem.label);

            // Values longer than 20 characters keep their first 19 characters plus "...". A
            // 25-character value therefore shows as 22 characters, while a value of exactly 20
            // characters shows unchanged.
            if (rowItem.value.length() > 20) {
                valueView.setText(rowItem.value.substring(0, 19) + "...");
            } else {
                valueView.setText(rowItem.value);
            }

            iconView.setImageResource(rowItem.iconRes);
            iconView.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public final int d() {
            if (StatisticsFragment.this.applicationContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }

        /**
         * Header view holder that shows an optional image and the title set in a().
         */
        public final class HeaderCard extends it.gmariotti.cardslib.library.a.i {
            public String imageUrl;

            public HeaderCard(final Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void a(final View view) {
                // Returns early on a null view, so each later lookup also checks its own view for
                // null.
                if (view == null) {
                    return;
                }

                // icon
                final SimpleDraweeView headerIcon = view.findViewById(R.id.card_header_ico);
                if (headerIcon != null) {
                    // A null or empty imageUrl hides the icon entirely. Otherwise Fresco loads the
                    // URL with animations off and reuses the previous controller.
                    if (TextUtils.isEmpty(this.imageUrl)) {
                        headerIcon.setVisibility(View.GONE);
                    } else {
                        try {

                            headerIcon.setController(Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.imageUrl)).build()).setAutoPlayAnimations(false)
                                    .setOldController(headerIcon.getController()).build());

                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                }

                // Retrieve the title
                final TextView headerTitle = view.findViewById(R.id.card_header_title);
                if (headerTitle != null) {
                    headerTitle.setText(this.A);
                    // The title colour follows the same theme check as the layouts, using the dark
                    // or light title colour resource.
                    if (StatisticsFragment.this.applicationContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                        headerTitle.setTextColor(StatisticsFragment.this.applicationContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        headerTitle.setTextColor(StatisticsFragment.this.applicationContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }

        }

        /**
         * Holds the label, value and icon for one statistics row.
         */
        public final class RowItem extends a_3 {
            public String label;
            public String value;

            public int iconRes;

            public RowItem(final it.gmariotti.cardslib.library.a.b_2 card) {
                super(card);
                // Tapping a row shows its full value in a long toast, which also reveals text that
                // the row display truncated.
                this.a(new d_2() {
                    @Override
                    public final void a(final c_2 cardObject) {
                        final RowItem row = (RowItem) cardObject;
                        Toast.makeText(StatisticsFragment.this.applicationContext, row.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
