/*
 * Robolectric tests of the track list of the first category, Animals. They cover playback, the
 * options panel, the description and share buttons, download, cancel and delete, and setting a
 * file as a system sound. setUp keeps Owl (track 0) and Wolf (track 2) from the static
 * SplashActivity.listAllRingtones. card, cardColor and downloadCard use a card's position as its
 * index in that list. This holds only because Animals' tracks come first in the catalogue.
 */
package com.valtavex.valtavex_encyclopedie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valtavex.valtavex_encyclopedie.model.Ringtone;
import com.valtavex.valtavex_encyclopedie.util.SettingsPreferences;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RingtonesActivityTest extends AppTestSupport {
    private RingtonesActivity ringtones;
    private RecyclerView list;
    private Ringtone owl, wolf;

    @Before
    public void setUp() throws Exception {
        new SettingsPreferences(RuntimeEnvironment.getApplication()).updateIntro(true);
        startServer();
        ringtones = openFirstCategory((CategoriesActivity) startApp());
        list = ringtones.findViewById(R.id.rvRingtones);
        owl = SplashActivity.listAllRingtones.get(0);
        wolf = SplashActivity.listAllRingtones.get(2);
    }

    private View card(int position, int viewId) {
        return list.getChildAt(position).findViewById(viewId);
    }

    private int cardColor(int position) {
        return ((CardView) list.getChildAt(position)).getCardBackgroundColor().getDefaultColor();
    }

    /** Downloads the card's track: the request, then its end as the device reports it. */
    private void downloadCard(int position) {
        click(card(position, R.id.ibDownload));
        Ringtone ringtone = SplashActivity.listAllRingtones.get(position);
        downloadEnded(ringtones, ringtone.getDonwloadId(), DownloadManager.STATUS_SUCCESSFUL);
        // Idling the main looper lets the screen react to the broadcast before the card is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void playStopsTheOtherTrackAndGoesToHistory() throws Exception {
        // MediaInfo(1000, 0) gives the stream a 1000 ms duration and no preparation delay. The 2 s
        // idle further down therefore outlasts the sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(owl.getStreamUrl()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        int idle = cardColor(0);
        // Wolf starts first. A tap on Owl's card body then plays Owl and stops Wolf, and Owl's
        // card takes the selected background colour.
        click(card(2, R.id.ibPlay));
        click(card(0, R.id.containerPiste));
        assertTrue(owl.isPlaying());
        assertFalse(wolf.isPlaying());
        assertEquals(ringtones.getColor(R.color.ringtone_card_view_selected_bg), cardColor(0));
        click(card(0, R.id.ibPlay));
        assertFalse(owl.isPlaying());
        assertEquals(idle, cardColor(0));

        click(card(2, R.id.ibPlay));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse("stops at the end of the sound", wolf.isPlaying());
        click(card(2, R.id.ibPlay));
        // onPause is called directly, and pausing alone must stop the sound.
        ringtones.onPause();
        assertFalse("leaving the screen stops the sound", wolf.isPlaying());
        ringtones.onBackPressed();
        CategoriesActivity categories = next(ringtones);
        // History lists the most recent sound first: Wolf was played after Owl.
        assertEquals("History [Wolf, Owl]", titles(fromDrawer(categories, R.id.nav_history)));
    }

    @Test
    public void optionsDescriptionAndShare() {
        // The settings button toggles the options panel open and closed.
        click(card(0, R.id.ibSettings));
        assertEquals(View.VISIBLE, card(0, R.id.containerSettings).getVisibility());
        click(card(0, R.id.ibSettings));
        assertEquals(View.GONE, card(0, R.id.containerSettings).getVisibility());

        // Track 1's description button is gone. Owl's button opens a dialog with its title and
        // text.
        assertEquals(View.GONE, card(1, R.id.ibDescription).getVisibility());
        click(card(0, R.id.ibDescription));
        assertEquals("Owl\nAn owl at night\nOK\n", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));

        click(card(0, R.id.ibShare));
        Intent send = shadowOf(ringtones).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Share sends the title and the stream address, wrapped in a chooser.
        assertEquals("Owl http://localhost:8765/sound.wav", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void downloadCancelAndDelete() throws Exception {
        click(card(0, R.id.ibDownload));
        // The request is held by the static RingtonesActivity.downloadManager under the id stored
        // on the track. Its source is the stream and its destination the track's file.
        DownloadManager.Request request = shadowOf(RingtonesActivity.downloadManager).getRequest(owl.getDonwloadId());
        assertEquals(Uri.parse(owl.getStreamUrl()), shadowOf(request).getUri());
        assertEquals(Uri.fromFile(new File(owl.getFileName())), shadowOf(request).getDestination());
        assertEquals(View.VISIBLE, card(0, R.id.ibCancel).getVisibility());
        assertEquals(View.GONE, card(0, R.id.ibDownload).getVisibility());
        // The id is kept first because cancelling removes the request from the manager.
        long id = owl.getDonwloadId();
        click(card(0, R.id.ibCancel));
        assertNull(shadowOf(RingtonesActivity.downloadManager).getRequest(id));
        assertEquals(View.VISIBLE, card(0, R.id.ibDownload).getVisibility());

        downloadCard(2);
        assertEquals("Downloaded: Animals - Wolf", ShadowToast.getTextOfLatestToast());
        // Once the track is downloaded, tvOffline adds "( offline )" after the category and tag.
        assertEquals("Animals - forest ( offline )", ((android.widget.TextView) card(2, R.id.tvOffline)).getText().toString());
        // Robolectric's DownloadManager writes no file, so the test creates one; createNewFile
        // returning true shows the file was absent before. Delete must remove it from disk, clear
        // isExist and bring back the download button.
        File file = new File(wolf.getFileName());
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        click(card(2, R.id.ibDelete));
        assertFalse(file.exists());
        assertFalse(wolf.isExist());
        assertEquals(View.VISIBLE, card(2, R.id.ibDownload).getVisibility());
    }

    @Test
    public void setAsRingtoneNeedsTheFileAndTheRight() {
        // Before the file is downloaded, setting a sound is refused with a toast.
        click(card(0, R.id.ibRingtone));
        assertEquals("Download the sound first", ShadowToast.getTextOfLatestToast());

        downloadCard(0);
        AppOpsManager appOps = (AppOpsManager) ringtones.getSystemService(Context.APP_OPS_SERVICE);
        // Setting WRITE_SETTINGS to MODE_ERRORED takes away the right to change system settings.
        // The alarm button then opens ACTION_MANAGE_WRITE_SETTINGS for this package and sets
        // nothing.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), ringtones.getPackageName(), AppOpsManager.MODE_ERRORED);
        click(card(0, R.id.ibAlarm));
        Intent intent = shadowOf(ringtones).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        assertEquals("package:" + ringtones.getPackageName(), intent.getDataString());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), ringtones.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Once the right is allowed, the file's Uri becomes the default notification sound, which
        // RingtoneManager reads back.
        click(card(0, R.id.ibNotification));
        assertEquals("Set as notification sound", ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.fromFile(new File(owl.getFileName())), RingtoneManager.getActualDefaultRingtoneUri(ringtones, RingtoneManager.TYPE_NOTIFICATION));
    }
}
