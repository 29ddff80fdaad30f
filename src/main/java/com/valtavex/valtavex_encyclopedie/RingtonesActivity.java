/*
 * Builds one list of tracks from the catalogue that SplashActivity has loaded and shows it through
 * RingtonesRecyclerViewAdapter. The card taps that the adapter reports back become playing,
 * downloading, deleting, sharing or setting a default sound. The Ringtone objects are the
 * catalogue's own, so the flags set here (playing, showOption, exist, donwloadId) hold for every
 * screen that lists the same track, and each action ends with a full redraw of the cards.
 * Downloads go through the shared DownloadManager and finish in a receiver registered for the
 * whole life of the screen. At most one MediaPlayer exists at a time.
 */
package com.valtavex.valtavex_encyclopedie;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavex.valtavex_encyclopedie.adapter.RingtonesRecyclerViewAdapter;
import com.valtavex.valtavex_encyclopedie.model.Ringtone;
import com.valtavex.valtavex_encyclopedie.util.SettingsPreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the tracks chosen by tag_type_ringtone (1 category, 2 favorites, 3 history, 4 search,
 * 5 offline) and answers the actions of their cards.
 */
public class RingtonesActivity extends AppCompatActivity implements RingtonesRecyclerViewAdapter.ItemClickCallback {
    /**
     * Shared with the download receivers of the other screens, which query it for the state of a
     * finished download.
     */
    public static DownloadManager downloadManager;

    /**
     * Filled once in onCreate and handed to the adapter, so the positions that onItemClick
     * receives index this list.
     */
    private ArrayList<Ringtone> listRingtones = new ArrayList<>();
    private RingtonesRecyclerViewAdapter adapter;
    private SettingsPreferences settingsPreferences;
    /**
     * Non-null from play until stopPlaying, together with playingRingtone, which is the track this
     * player was made for.
     */
    private MediaPlayer mediaPlayer;
    private Ringtone playingRingtone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringtones_activity);
        // Reassigned on every onCreate; the static is read by other screens' receivers and by the
        // test helpers.
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        settingsPreferences = new SettingsPreferences(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A missing extra falls back to 1, the category list; a value outside 1 to 5 sets no title
        // and leaves the list empty.
        int type = getIntent().getIntExtra("tag_type_ringtone", 1);
        String category = "", key = "";
        if (type == 1) {
            // The category's title is what tracks are matched on, with equals, so the match is
            // exact and case-sensitive; a missing position means the first category.
            category = SplashActivity.listAllCategories.get(getIntent().getIntExtra("tag_category_position", 0)).getTitle();
            setTitle(category);
        } else if (type == 2) {
            setTitle(R.string.nav_favorite);
        } else if (type == 3) {
            setTitle(R.string.nav_history);
        } else if (type == 4) {
            // Lower-cased here and matched against a lower-cased join of title, keyword, tag and
            // category, so "rain" finds a track titled "Rain Song" or tagged "RAIN".
            key = getIntent().getStringExtra("tag_category_search_key").toLowerCase();
            setTitle(key);
        } else if (type == 5) {
            setTitle(R.string.nav_offline);
        }
        // The history keeps its own order, most recent first; the other lists keep the catalogue's.
        if (type == 3) {
            // The outer loop over the stored ids sets the order: history 7,3 lists track 7 then
            // track 3, and an id no longer in the catalogue adds nothing.
            for (int id : settingsPreferences.getHistory()) {
                for (Ringtone ringtone : SplashActivity.listAllRingtones) {
                    if (ringtone.getId() == id) {
                        listRingtones.add(ringtone);
                    }
                }
            }
        }
        // Type 3 meets none of these conditions, so history tracks are not added a second time.
        for (Ringtone ringtone : SplashActivity.listAllRingtones) {
            if ((type == 1 && ringtone.getCategory().equals(category))
                    || (type == 2 && ringtone.isFavorite())
                    || (type == 4 && (ringtone.getTitle() + " " + ringtone.getKeyword() + " " + ringtone.getTag() + " " + ringtone.getCategory()).toLowerCase().contains(key))
                    || (type == 5 && ringtone.isExist())) {
                listRingtones.add(ringtone);
            }
        }
        // The message and the list are exclusive, and since the list is not rebuilt later this is
        // decided once.
        findViewById(R.id.tvMessage).setVisibility(listRingtones.isEmpty() ? View.VISIBLE : View.GONE);

        RecyclerView rv = (RecyclerView) findViewById(R.id.rvRingtones);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RingtonesRecyclerViewAdapter(listRingtones, this);
        adapter.setItemClickCallback(this);
        rv.setAdapter(adapter);
        // Paired with the unregister in onDestroy; it hears every finished download of the app,
        // including ones started from other screens.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    // Marks a finished download offline, or tells why it failed, then refreshes the cards.
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no id extra, -1 matches no download, the cursor is empty and only the redraw
            // happens.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Searches the whole catalogue, not just this screen's list, so a download started
                // on another screen is still marked.
                for (Ringtone ringtone : SplashActivity.listAllRingtones) {
                    if (ringtone.getDonwloadId() != downloadId) {
                        continue;
                    }
                    // Other statuses, such as running or paused, leave the id in place for a later
                    // broadcast.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        Toast.makeText(context, String.format(getString(R.string.loading_end), ringtone.getCategory() + " - " + ringtone.getTitle()), Toast.LENGTH_LONG).show();
                        // Once the id is cleared, a repeated broadcast for the same download no
                        // longer matches; exist is what later chooses the file over the stream.
                        ringtone.setDonwloadId(0);
                        ringtone.setExist(true);
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        // The DownloadManager reason code is formatted into the message, and exist
                        // stays as it was.
                        Toast.makeText(context, getString(R.string.download_failed, c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON))), Toast.LENGTH_SHORT).show();
                        ringtone.setDonwloadId(0);
                    }
                }
            }
            // Closed on both paths; the redraw runs even when no track matched.
            c.close();
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onItemClick(int p, View v) {
        // p must be a current position of listRingtones, as given by the adapter.
        Ringtone ringtone = listRingtones.get(p);
        switch (v.getId()) {
            case R.id.ibPlay:
            case R.id.containerPiste:
                // The whole card and its play button both toggle: a playing track stops, and any
                // other track replaces whatever was playing.
                if (ringtone.isPlaying()) {
                    stopPlaying();
                } else {
                    play(ringtone);
                }
                break;
            case R.id.ibSettings:
                // Only flips the view state; the redraw at the end shows or hides the options.
                ringtone.setShowOption(!ringtone.isShowOption());
                break;
            case R.id.ibDescription:
                new AlertDialog.Builder(this).setTitle(ringtone.getTitle()).setMessage(ringtone.getDescription())
                        .setPositiveButton(android.R.string.ok, null).show();
                break;
            case R.id.ibShare:
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The shared text is the title, one space, then the stream URL.
                sendIntent.putExtra(Intent.EXTRA_TEXT, ringtone.getTitle() + " " + ringtone.getStreamUrl());
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_chooser_title)));
                break;
            case R.id.ibDownload:
                // Enqueuing returns at once. The returned id is kept so the receiver can match the
                // finished download, and exist only turns true there.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ringtone.getStreamUrl()));
                request.setTitle(ringtone.getTitle());
                request.setDestinationUri(Uri.fromFile(new File(ringtone.getFileName())));
                ringtone.setDonwloadId(downloadManager.enqueue(request));
                break;
            case R.id.ibCancel:
                // Removes the pending download by its stored id, then clears the id so the track
                // no longer counts as downloading.
                downloadManager.remove(ringtone.getDonwloadId());
                ringtone.setDonwloadId(0);
                break;
            case R.id.ibDelete:
                // The player is released before its file is removed.
                if (ringtone.isPlaying()) {
                    stopPlaying();
                }
                // The result of delete is not checked; exist turns false either way, so the next
                // play uses the stream.
                new File(ringtone.getFileName()).delete();
                ringtone.setExist(false);
                break;
            case R.id.ibRingtone:
                setAsDefault(ringtone, RingtoneManager.TYPE_RINGTONE, R.string.ringtone_set);
                break;
            case R.id.ibNotification:
                setAsDefault(ringtone, RingtoneManager.TYPE_NOTIFICATION, R.string.notification_set);
                break;
            case R.id.ibAlarm:
                setAsDefault(ringtone, RingtoneManager.TYPE_ALARM, R.string.alarm_set);
                break;
        }
        // Runs after every branch, even for a view id not listed, so each tap ends with a full
        // redraw.
        adapter.notifyDataSetChanged();
    }

    /**
     * Plays the downloaded file when there is one, else the stream. Only one track plays at a time.
     */
    private void play(Ringtone ringtone) {
        // Releases any earlier player and clears its track's flag first, which keeps one player
        // alive at a time.
        stopPlaying();
        mediaPlayer = new MediaPlayer();
        try {
            // A downloaded file wins over the stream. On IOException the toast shows the message,
            // and the track is neither marked playing nor added to history.
            mediaPlayer.setDataSource(ringtone.isExist() ? ringtone.getFileName() : ringtone.getStreamUrl());
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        // Playback starts only once preparation ends; prepareAsync below does not block the main
        // thread.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        // A track that plays to its end releases the player and clears its flag just as a tap on
        // stop would, then redraws.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying();
                adapter.notifyDataSetChanged();
            }
        });
        mediaPlayer.prepareAsync();
        // Marked playing before preparation ends, so a second tap while it still loads stops it
        // instead of starting another.
        ringtone.setPlaying(true);
        playingRingtone = ringtone;
        // Each started play moves the track to the front of the stored history.
        settingsPreferences.addHistory(ringtone.getId());
    }

    private void stopPlaying() {
        // Both checks let this run when nothing plays, since play and onPause call it
        // unconditionally.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playingRingtone != null) {
            playingRingtone.setPlaying(false);
            playingRingtone = null;
        }
    }

    /**
     * Sets the downloaded file as the default sound of the given type. Without the right to write
     * system settings, opens the screen that grants it.
     */
    private void setAsDefault(Ringtone ringtone, int type, int messageId) {
        // Order matters: without the file nothing is asked for, and on M and later the
        // write-settings right is checked before any write.
        if (!ringtone.isExist()) {
            Toast.makeText(this, R.string.download_first, Toast.LENGTH_SHORT).show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            // Opens the grant screen only; nothing is set on this tap, so the user taps again
            // after granting.
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())));
        } else {
            // Points the chosen default at the local file path, so the sound depends on that file
            // staying in place.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, Uri.fromFile(new File(ringtone.getFileName())));
            Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        // Playback stops whenever the screen leaves the foreground; the redraw clears the playing
        // state on the cards.
        stopPlaying();
        adapter.notifyDataSetChanged();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration made in onCreate.
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    /**
     * CategoriesActivity finished itself when it opened this screen, so Back opens it again.
     */
    @Override
    public void onBackPressed() {
        // Finishing keeps this screen from staying beneath the reopened categories screen.
        startActivity(new Intent(this, CategoriesActivity.class));
        finish();
    }
}
