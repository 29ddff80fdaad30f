/*
 * Robolectric tests of the category screen. Each test runs against the local catalogue server and
 * an app whose intro is already marked as seen. It then drives the real views (grid, search box,
 * drawer, rating button, other-apps strip and ads) and checks the toasts, dialogs and activities
 * that follow. The expected titles, such as Owl, Sound 2, Wolf and Bell, come from the server's
 * catalogue, so the texts asserted here depend on it. startApp must run after startServer: without
 * a server or a saved catalogue, the splash screen stops on its error screen, as
 * SplashActivityTest shows.
 */
package com.valtavex.valtavex_encyclopedie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.valtavex.valtavex_encyclopedie.model.Ringtone;
import com.valtavex.valtavex_encyclopedie.util.SettingsPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoriesActivityTest extends AppTestSupport {
    private CategoriesActivity categories;

    @Before
    public void setUp() throws Exception {
        // Marking the intro as seen keeps the first launch from turning aside to IntroActivity,
        // which IntroActivityTest shows it does while the flag is unset.
        new SettingsPreferences(RuntimeEnvironment.getApplication()).updateIntro(true);
        // listApps and NUM_CLICK_IN_CATEGORIES are static and outlive each activity, so they are
        // reset here. Otherwise an earlier test's list of other apps or its tap count would change
        // what the strip and interstitial tests see.
        CategoriesActivity.listApps = null;
        CategoriesActivity.NUM_CLICK_IN_CATEGORIES = 0;
        startServer();
        categories = (CategoriesActivity) startApp();
    }

    @Test
    public void gridShowsCardsAndTapOpensTheCategory() throws Exception {
        RecyclerView rv = categories.findViewById(R.id.rvCategories);
        // Children 0 and 1 are the first two cards in adapter order, Animals then Machines. Only
        // Animals carries the "( new )" line.
        View animals = rv.getChildAt(0), machines = rv.getChildAt(1);
        assertEquals("Animals\n( new )\n", texts(animals));
        assertEquals("Machines\n", texts(machines));
        // the last category takes the two columns left in its row
        assertEquals(2, Math.round((float) machines.getWidth() / animals.getWidth()));

        animals.performClick();
        // Tapping Animals opens its three tracks. The untitled second track is shown as Sound 2
        // because untitled tracks are numbered by their place in the category.
        RingtonesActivity ringtones = next(categories);
        assertEquals(3, ((RecyclerView) ringtones.findViewById(R.id.rvRingtones)).getAdapter().getItemCount());
        assertEquals("Animals [Owl, Sound 2, Wolf]", titles(ringtones));
    }

    @Test
    public void searchNeedsTwoCharacters() throws Exception {
        Toolbar toolbar = categories.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // With submit set to true, setQuery fires the submit listener. A one-letter query is
        // refused with a toast, and the screen keeps running.
        searchView.setQuery("o", true);
        assertEquals("Type at least 2 characters to search", ShadowToast.getTextOfLatestToast());
        assertFalse(categories.isFinishing());

        // The query reaches the list in lower case, as its title shows, and is passed with
        // tag_type_ringtone 4. Only Wolf matches it.
        searchView.setQuery("HOWL", true);
        RingtonesActivity ringtones = next(categories);
        assertEquals(4, ringtones.getIntent().getIntExtra("tag_type_ringtone", 0));
        assertEquals("howl [Wolf]", titles(ringtones));
    }

    @Test
    public void drawerOpensTheLists() throws Exception {
        assertEquals("Favourites [Owl, Bell]", titles(fromDrawer(categories, R.id.nav_favorite)));
        // The category screen is started again so that the second drawer item is tried from a
        // fresh screen.
        categories = (CategoriesActivity) startApp();
        // No track has been downloaded yet, so the offline list shows its empty-list text.
        assertEquals("Offline\nNo sound in this list\n", texts(fromDrawer(categories, R.id.nav_offline).getWindow().getDecorView()));
    }

    @Test
    public void drawerLinksOpenOrTellTheError() throws Exception {
        NavigationView navigationView = categories.findViewById(R.id.nav_view);
        // Counting the toasts first lets the later check ignore any toasts shown earlier. Two new
        // ones mean both links failed, because nothing resolves their intents yet.
        int toasts = ShadowToast.shownToastCount();
        navigationView.getMenu().performIdentifierAction(R.id.nav_about, 0);
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
        navigationView.getMenu().performIdentifierAction(R.id.nav_other_apps, 0);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());

        Intent store = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=com.valtavex.valtavex_encyclopedie"));
        // Registering a ResolveInfo for the store intent gives the package manager a handler. The
        // same nav_about item then starts an activity for that link instead of showing a toast.
        shadowOf(categories.getPackageManager()).addResolveInfoForIntent(store, new android.content.pm.ResolveInfo());
        navigationView.getMenu().performIdentifierAction(R.id.nav_about, 0);
        assertEquals(store.getData(), shadowOf(categories).getNextStartedActivity().getData());

        navigationView.getMenu().performIdentifierAction(R.id.nav_send, 0);
        // nav_send wraps its ACTION_SEND in a chooser, so the shared text is read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(categories).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Listen to the sounds of Valtavex Encyclopedie: https://play.google.com/store/apps/details?id=com.valtavex.valtavex_encyclopedie", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void voteDialogConfirmsOrCloses() {
        // The fab opens the rating dialog. Confirming with no store handler shows the error toast
        // and still dismisses the dialog.
        categories.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Do you like Valtavex Encyclopedie? Rate it on the store.\nNot now\nRate\n", texts(dialog.getWindow().getDecorView()));
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        categories.findViewById(R.id.fab).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // "Not now" only dismisses the dialog: no activity is started.
        dialog.findViewById(R.id.btnExit).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(categories).getNextStartedActivity());
    }

    @Test
    public void otherAppsStripShowsBannerApps() throws Exception {
        final ViewGroup strip = categories.findViewById(R.id.childContainerOtherApps);
        // The strip fills in asynchronously, so the test polls until a child appears. The server's
        // list gives exactly one banner app.
        waitUntil(() -> strip.getChildCount() > 0);
        assertEquals(View.VISIBLE, categories.findViewById(R.id.containerOtherApps).getVisibility());
        assertEquals(1, strip.getChildCount());
        strip.getChildAt(0).performClick();
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());

        CategoriesActivity.listApps = null;
        // With listApps cleared and the server stopped, the splash screen falls back to the saved
        // catalogue and the category screen still opens. The list of other apps cannot load, so
        // the whole container ends up hidden.
        stopServer();
        final CategoriesActivity offline = (CategoriesActivity) startApp();
        waitUntil(() -> offline.findViewById(R.id.containerOtherApps).getVisibility() == View.GONE);
    }

    @Test
    public void bannerAndInterstitialOnSecondTap() throws Exception {
        // containerAds holds the banner, whose loadAd shows the text "Ad".
        assertEquals("Ad\n", texts(categories.findViewById(R.id.containerAds)));
        RecyclerView rv = categories.findViewById(R.id.rvCategories);
        rv.getChildAt(0).performClick();
        // The first category tap shows no interstitial. After going back, a new category screen is
        // read again, and tapping its second card shows the interstitial dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        RingtonesActivity ringtones = next(categories);
        ringtones.onBackPressed();
        categories = next(ringtones);
        rv = categories.findViewById(R.id.rvCategories);
        rv.getChildAt(1).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void downloadBroadcastMarksTrackOfflineOrTellsFailure() throws Exception {
        // Downloads of track 0 (Owl) and track 2 (Wolf) are started. Each one then ends through a
        // DOWNLOAD_COMPLETE broadcast that carries its id.
        categories = download(categories, 0, 2);
        Ringtone owl = SplashActivity.listAllRingtones.get(0), wolf = SplashActivity.listAllRingtones.get(2);
        // Wolf's id is kept before any broadcast so the failure case can show that the id is left
        // unchanged. A success resets the id to 0 instead.
        long wolfDownload = wolf.getDonwloadId();
        downloadEnded(categories, owl.getDonwloadId(), DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("Downloaded: Animals - Owl", ShadowToast.getTextOfLatestToast());
        assertTrue(owl.isExist());
        assertEquals(0, owl.getDonwloadId());

        downloadEnded(categories, wolfDownload, DownloadManager.STATUS_FAILED);
        // A failed download shows a toast with empty text, and the track is not marked offline.
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertFalse(wolf.isExist());
        assertEquals(wolfDownload, wolf.getDonwloadId());
    }

    @Test
    public void closedScreenStopsListeningForDownloads() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        int listening = app.getReceiversForIntent(done).size();
        // Builds, sets up and destroys a second category screen. The count of DOWNLOAD_COMPLETE
        // receivers must return to its earlier value, so whatever setup registers, destroy
        // unregisters.
        Robolectric.buildActivity(CategoriesActivity.class).setup().destroy();
        assertEquals(listening, app.getReceiversForIntent(done).size());
    }
}
