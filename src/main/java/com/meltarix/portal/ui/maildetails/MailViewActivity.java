/*
 * Pages through a list of mails in a ViewPager, one MailViewFragment per mail, backed by a view
 * model. onCreate builds the pager and adapter, fills the view model from saved state or intent
 * extras and asks it to load mails. Each published list goes into the adapter and the pager jumps
 * to the selected mail. Page callbacks record swipe direction, start loading a neighbour's body
 * while the user drags and tell neighbours they were scrolled away. Up and back lead to the mail
 * list or search, and leaving for good deletes temporary files from the cache.
 */
package com.meltarix.portal.ui.maildetails;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.TaskStackBuilder;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.meltarix.android.pgp.decrypt.DecryptMailTaskFragment;
import com.meltarix.android.pgp.keychain.PrivateKeyPasswordDelegate;
import com.meltarix.android.pgp.keychain.PrivateKeyPasswordHandler;
import com.meltarix.portal.ads.inboxad.GoogleInboxAdLoader;
import com.meltarix.portal.android.lib.util.DeviceUtils;
import com.meltarix.portal.database.orm.Mail;
import com.meltarix.portal.featuretoggle.FeatureEnum;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.mail.maillist.ads.ProgrammaticInboxAdLoaderWrapper;
import com.meltarix.portal.mail.maillist.view.Folder;
import com.meltarix.portal.tracking.MailTrackerSections;
import com.meltarix.portal.ui.BaseActivity;
import com.meltarix.portal.ui.maillist.MailComposeStarter;
import com.meltarix.portal.ui.search.SearchMailActivity;

import de.web.mobile.android.mail.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Shows mails one per page in a swipeable pager.
 */
public class MailViewActivity extends BaseActivity
        implements MailViewFragment.MailViewFragmentCallback, PrivateKeyPasswordHandler, ViewPager.OnPageChangeListener {

    public static final String ANALYTICS_SCREEN_NAME_MAIL_VIEW = "mail_view";
    /**
     * These keys name both the launching intent's extras and the saved instance state entries, so
     * both restore paths in initViewModel read the same names.
     */
    public static final String CLICKED_MAIL_ID_KEY = "MailViewActivity.ClickedMailId";
    public static final String CLICKED_ACCOUNT_ID_KEY = "MailViewActivity.AccountId";
    public static final String FOLDER_ID_KEY = "MailViewActivity.FolderId";
    public static final String QUERY_KEY = "MailViewActivity.Query";
    public static final String FILTER_KEY = "MailViewActivity.Filters";
    public static final String UUID_LIST_KEY = "MailViewActivity.Uuids";
    public static final String OPENED_FROM_NOTIFICATION_OR_WIDGET_KEY = "MailViewActivity.OpenedFromNotificationOrWidget";
    public static final String PRIVATE_KEY_PASSWORD_KEY = "PRIVATE_KEY_PASSWORD";
    public static final String NOT_COMING_FROM_SEARCH_KEY = "MailViewActivity.NOT_COMING_FROM_SEARCH_KEY";
    /**
     * Page index from the last onPageSelected, compared with the new one to tell a swipe to the
     * next mail from one to the previous mail.
     */
    private int previousPage = 0;
    /**
     * Set when a drag turns into settling and cleared when settling reaches idle; onPageSelected
     * records a swipe only while it is set.
     */
    private boolean userSwiped = false;
    /**
     * True only while the pager reports dragging; onPageScrolled preloads neighbours only then.
     */
    private boolean pagerSwiping = false;
    private int previousPagerState;

    private ViewPager pager;
    private MailViewFragmentPagerAdapter adapter;

    @Inject
    ProgrammaticInboxAdLoaderWrapper programmaticInboxAdLoaderWrapper;
    
    @Inject
    GoogleInboxAdLoader googleInboxAdLoader;

    MailViewActivityViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before initViewModel, which may use the injected ad loaders.
        super.onCreate(savedInstanceState);
        ComponentProvider.getApplicationComponent().inject(this);
        setContentView(R.layout.mail_view_activity);

        pager = findViewById(R.id.mail_fragment_pager);
        // The adapter has to exist before initViewModel, because the list observer registered
        // there writes into it.
        initFragmentPagerAdapter();

        initViewModel(savedInstanceState);
    }

    private void initFragmentPagerAdapter() {
        pager.setPageMargin(DeviceUtils.dpToPx(this, 20));
        adapter = new MailViewFragmentPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
    }
    
    private void initViewModel(final Bundle savedInstanceState) {
        // ViewModelProvider keeps the view model across configuration changes, so the setters
        // below overwrite values a retained instance already holds.
        viewModel = new ViewModelProvider(this, new MailViewActivityViewModelFactory()).get(MailViewActivityViewModel.class);

        final Bundle extras = getIntent().getExtras();

        // restore intent extra information
        if (savedInstanceState != null) {
            // Saved state is read before the extras; the mail id defaults to -1 when absent, and
            // the private key password is restored only on this path.
            viewModel.setSelectedMailId(savedInstanceState.getLong(CLICKED_MAIL_ID_KEY, -1));
            viewModel.setAccountId(savedInstanceState.getLong(CLICKED_ACCOUNT_ID_KEY));
            viewModel.setFolderId(savedInstanceState.getLong(FOLDER_ID_KEY));
            viewModel.setSearchQuery(savedInstanceState.getString(QUERY_KEY));
            viewModel.setPrivateKeyPassword(savedInstanceState.getString(PRIVATE_KEY_PASSWORD_KEY));
            viewModel.setMailFilters(savedInstanceState.getStringArrayList(FILTER_KEY));
            viewModel.setMailUuids(savedInstanceState.getStringArrayList(UUID_LIST_KEY));
            viewModel.setNotComingFromSearch(savedInstanceState.getBoolean(NOT_COMING_FROM_SEARCH_KEY));
        } else if (extras != null) {
            viewModel.setSelectedMailId(extras.getLong(MailViewActivity.CLICKED_MAIL_ID_KEY, -1));
            viewModel.setAccountId(extras.getLong(MailViewActivity.CLICKED_ACCOUNT_ID_KEY));
            viewModel.setFolderId(extras.getLong(MailViewActivity.FOLDER_ID_KEY));
            viewModel.setSearchQuery(extras.getString(MailViewActivity.QUERY_KEY));
            viewModel.setMailFilters(extras.getStringArrayList(MailViewActivity.FILTER_KEY));
            viewModel.setMailUuids(extras.getStringArrayList(MailViewActivity.UUID_LIST_KEY));
            viewModel.setNotComingFromSearch(extras.getBoolean(NOT_COMING_FROM_SEARCH_KEY, false));

            // Only a launch from a notification or widget preloads inbox ads: the programmatic
            // loader when the mail list module is active for the account, the Google loader
            // otherwise.
            if (extras.getBoolean(MailViewActivity.OPENED_FROM_NOTIFICATION_OR_WIDGET_KEY, false)) {
                viewModel.setOpenedFromNotificationOrWidget(true);

                trackerHelper.callTracker(accountId, MailTrackerSections.GOOGLE_ADS_PRELOAD_FROM_MAILVIEW_NOTIFICATION);

                if (featureManager.isFeatureActivatedForAccount(viewModel.getAccountId(), FeatureEnum.MAIL_LIST_MODULE)) {
                    programmaticInboxAdLoaderWrapper.preloadAds(viewModel.getAccountId());
                } else {
                    googleInboxAdLoader.preloadGoogleAds(viewModel.getAccountId());
                }
            }
        } else {
            Timber.w("No instance state and no extras -> finish");
            finish();
        }
       
        viewModel.getMailList().observe(this, mailListUpdateObserver);

        // The delegate receives any password restored from saved state, so it is reused after
        // recreation.
        setPrivateKeyPasswordDelegate(new PrivateKeyPasswordDelegate(this, accountId, viewModel.getPrivateKeyPassword()));

        viewModel.loadMails();
    }

    /**
     * Empty lists are ignored, so the pager keeps its last content. All page listeners are removed
     * while the adapter data is swapped and re-added before setCurrentItem, so the jump to the
     * selected mail, made without animation, can reach onPageSelected while the swap cannot.
     */
    private final Observer<List<Mail>> mailListUpdateObserver = mailList -> {
        if (mailList.size() > 0) {
            pager.clearOnPageChangeListeners();

            adapter.setMailList(mailList, viewModel.getFolderType());
            adapter.setSelectedMail(viewModel.getSelectedMailId());

            adapter.notifyDataSetChanged();

            pager.addOnPageChangeListener(this);

            int currentPosition = adapter.getSelectedPosition();
            Timber.v("updateAdapter, setCurrentItem %s", currentPosition);
            pager.setCurrentItem(currentPosition, false);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mail_view_options, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.lock_app).setVisible(pinLockManager.isLockingEnabled());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false during a configuration change, so cached files survive a rotation
        // and are removed only when the activity is going away for good.
        if (isFinishing()) {
            cleanCacheDirectory();
        }
    }

    private void cleanCacheDirectory() {

        Timber.d("cleanCacheDirectory");

        File dir = getApplicationContext().getCacheDir();
        // listFiles returns null when the directory cannot be listed, hence the check; only files
        // with the two prefixes are deleted, and a failed delete is just logged.
        File[] files = dir.listFiles();

        if (files != null) {
            for (File file : files) {
                final String filename = file.getName();
                if (filename.startsWith("secure_attachment") || filename.startsWith("inlined_body_")) {
                    final boolean res = file.delete();
                    Timber.v("Clean up file %s, result: %s ", file.toString(), res);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.reply) {
            // Reply, reply-all and forward act on the mail of the visible page, not the one the
            // activity was opened with.
            new MailComposeStarter().startReplyMessage(this, getCurrentFragment().getMailId());
        } else if (itemId == R.id.reply_all) {
            new MailComposeStarter().startReplyAllMessage(this, getCurrentFragment().getMailId());
        } else if (itemId == R.id.forward) {
            new MailComposeStarter().startForwardMessage(this, getCurrentFragment().getMailId());
        } else if (itemId == R.id.lock_app) {
            pinLockManager.setLocked();
            trackerHelper.callTracker(accountId, MailTrackerSections.MAILVIEW_LOCK_APP);
            checkIsLocked();
        } else {
            handled = false;
        }
        return handled;
    }
    
    /**
     * Cancels a running decryption before removing its fragment, found by tag; nothing happens
     * when no such fragment is attached.
     */
    private void removeDecryptMailTaskFragment() {
        DecryptMailTaskFragment fragment = (DecryptMailTaskFragment) getSupportFragmentManager().findFragmentByTag("DecryptMailTaskFragment");
        if (fragment != null) {
            fragment.cancelDecryption();
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Intent upIntent = createParentActivityIntent();
        // A synthetic back stack is built only for launches from a notification or widget, and
        // only when going up would need a new task or this activity is the task root; otherwise it
        // simply navigates up.
        if ((shouldUpRecreateTask(upIntent) || isTaskRoot()) && viewModel.getOpenedFromNotificationOrWidget()) {
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(upIntent)
                    .startActivities();
        } else {
            navigateUpTo(upIntent);
        }
    }

    /**
     * Carries the current account and a Folder built from the view model's folder id, so the
     * parent screen opens on that folder.
     */
    private Intent createParentActivityIntent() {

        Intent intent = getParentActivityIntent();

        intent.putExtra("MailListFragment.AccountId", accountId);
        intent.putExtra("MailListFragment.Folder", Folder.withFolderId(viewModel.getFolderId(), false));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        return intent;
    }

    @Override
    public Intent getParentActivityIntent() {
        // Search is the parent when the view model holds uuids or a non-empty query, unless the
        // not-coming-from-search flag is set; otherwise the declared parent is used.
        if (!viewModel.getNotComingFromSearch() && isStartedFromSearch()) {
            return new Intent(this, SearchMailActivity.class);
        }

        return super.getParentActivityIntent();
    }

    /* Returns whether or not this was started from the search screen.
     * If so, we return back to that after to retain search context. */
    private boolean isStartedFromSearch() {
        return !viewModel.getDatabaseMailUuids().isEmpty() || !TextUtils.isEmpty(viewModel.getSearchQuery());
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        getToolbar().setTitle("");
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onMailLoaded(boolean hasAttachment, long mailId, long accountId, long folderId, boolean isNma, String inboxAdType, boolean isEncrypted, boolean isUnsubscribeableNewsletter) {
        // Each loaded page becomes the selected mail, so saved state and later list updates come
        // back to it.
        viewModel.setSelectedMailId(mailId);

        //if needed recreate the PrivateKeyPasswordDelegate
        if (accountId != this.accountId) {
            // Runs before accountId is overwritten below, because the comparison needs the old
            // value; the new delegate is created without a stored password.
            setPrivateKeyPasswordDelegate(new PrivateKeyPasswordDelegate(this, accountId));
        }

        this.accountId = accountId;

        if (featureManager.isFeatureEnabled(FeatureEnum.SMART_FOLDER_API)) {
            throw new RuntimeException("SmartFolderApi not implemented");
        } else {
            this.folder = Folder.withFolderId(folderId, false);
        }
    }

    /**
     * Save the IDs of the mail we're viewing so if necessary we can restore the
     * state of the mail view.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same keys initViewModel reads back; the uuids are copied into an ArrayList
        // because the bundle takes that type.
        super.onSaveInstanceState(outState);

        outState.putLong(MailViewActivity.CLICKED_MAIL_ID_KEY, viewModel.getSelectedMailId());
        outState.putLong(MailViewActivity.CLICKED_ACCOUNT_ID_KEY, viewModel.getAccountId());
        outState.putLong(MailViewActivity.FOLDER_ID_KEY, viewModel.getFolderId());
        outState.putString(MailViewActivity.QUERY_KEY, viewModel.getSearchQuery());
        outState.putString(MailViewActivity.PRIVATE_KEY_PASSWORD_KEY, getPrivateKeyPassword());
        outState.putStringArrayList(MailViewActivity.FILTER_KEY, viewModel.getMailFilterStringList());
        outState.putStringArrayList(MailViewActivity.UUID_LIST_KEY, new ArrayList<>(viewModel.getDatabaseMailUuids()));
        outState.putBoolean(MailViewActivity.NOT_COMING_FROM_SEARCH_KEY, viewModel.getNotComingFromSearch());
    }

    @Override
    public void onPrivateKeyPasswordEntered(String password, boolean shouldSavePassword, boolean requestFeedback, int requestCode) {
        // The current account's delegate takes the password first; the visible page then restarts
        // its decryption with it.
        getPrivateKeyPasswordDelegate(this.accountId).onPrivateKeyPasswordEntered(password, shouldSavePassword, requestFeedback, requestCode);
        if (pager != null) {
            MailViewFragment fragment = getCurrentFragment();
            if (fragment != null) {
                fragment.restartDecrypting(password, shouldSavePassword);
            }
        }
    }

    @Override
    public void onNoPrivateKeyPasswordEntered(boolean requestFeedback) {
        getPrivateKeyPasswordDelegate(accountId).onNoPrivateKeyPasswordEntered(requestFeedback);
        MailViewFragment fragment = getCurrentFragment();
        if (fragment != null) fragment.showNoPrivateKeyError();
    }

    @Override
    public String getScreenName() {
        return ANALYTICS_SCREEN_NAME_MAIL_VIEW;
    }

    /**
     * Pages are looked up in the adapter by position; next and previous use the current index plus
     * or minus one, and all three return null while pager is null.
     */
    MailViewFragment getCurrentFragment() {
        if (pager != null) {
            return adapter.getFragment(pager.getCurrentItem());
        }
        return null;
    }

    private MailViewFragment getNextFragment() {
        if (pager != null) {
            return adapter.getFragment(pager.getCurrentItem() + 1);
        }
        return null;
    }

    private MailViewFragment getPreviousFragment() {
        if (pager != null) {
            return adapter.getFragment(pager.getCurrentItem() - 1);
        }
        return null;
    }

    @Override
    public View getViewForSnackbar() {
        return getCurrentFragment().getCoordinatorLayout();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // getCurrentItem stays on the page the drag started from, while position is the leftmost
        // page now visible.
        int currentPosition = pager.getCurrentItem();

        Timber.v("onPageScrolled(position = %s, positionOffset = %s, positionOffsetPixels = %s), currentPosition = %s",
                position, positionOffset, positionOffsetPixels, currentPosition);

        // Preloading runs only during a user drag, not while settling or after programmatic moves.
        if (pagerSwiping) {
            PageToLoad page = PageToLoad.CURRENT;
            // Dragging toward the previous mail gives position = current - 1 with the offset
            // falling from 1, and dragging toward the next gives position = current with the
            // offset rising, so each threshold means a quarter of the neighbour is visible. With
            // current 3: position 2, offset 0.7 loads page 2; position 3, offset 0.1 loads
            // nothing.
            if (position < currentPosition && positionOffset <= 0.75) {
                page = PageToLoad.PREVIOUS;
            } else if (position == currentPosition && positionOffset >= 0.25) {
                page = PageToLoad.NEXT;
            }
            MailViewFragment fragment = null;
            switch (page) {
                case PREVIOUS:
                    fragment = getPreviousFragment();
                    break;
                case NEXT:
                    fragment = getNextFragment();
                    break;
                case CURRENT:
                    fragment = null;
                    Timber.d("Current page - no loading needed");
                    break;
                default:
                    break;
            }

            if (fragment != null) {
                Timber.v("onPageScrolled %s - mail body not shown, page to load %s", position, page);
                // This runs on every scroll event past the threshold, not once per drag.
                fragment.scheduleWebViewLoadingUrl();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        Timber.v("onPageSelected %s", position);
        // Any decryption in progress is cancelled on every page change, whatever caused it.
        removeDecryptMailTaskFragment();

        // Direction is recorded only for user swipes: a higher index counts as next, anything else
        // as previous.
        if (userSwiped) {
            if(previousPage < position) {
                viewModel.trackMailAction(MailTrackerSections.MAILVIEW_SWIPE_TO_NEXT_MAIL);
            } else {
                viewModel.trackMailAction(MailTrackerSections.MAILVIEW_SWIPE_TO_PREVIOUS_MAIL);
            }
        }
        previousPage = position;

        // Both neighbours of the new page are notified, and one of them is the page just left.
        MailViewFragment fragment = getNextFragment();
        if (fragment != null) {
            fragment.mailScrolledAway();
        }
        fragment = getPreviousFragment();
        if (fragment != null) {
            fragment.mailScrolledAway();
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Cleared as soon as the drag turns into settling or idle.
        pagerSwiping = state == ViewPager.SCROLL_STATE_DRAGGING;

        // Drag then settle marks a user swipe, so a selection that follows a released drag is
        // counted; settle then idle clears it. A drag released straight to idle changes neither.
        if (previousPagerState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
            userSwiped = true;
        } else if (previousPagerState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE) {
            userSwiped = false;
        }
        previousPagerState = state;
    }

    /**
     * Which neighbour, if any, onPageScrolled should start loading.
     */
    private enum PageToLoad {
        CURRENT, NEXT, PREVIOUS
    }
}
