/*
 * Shows a four-slide intro built on the AppIntro library, with each slide an IntroSlideFragment
 * inflating its own layout. When the user skips or finishes, it opens CategoriesActivity and
 * closes itself. While open, it also listens for completed downloads and updates entries in
 * SplashActivity.listAllRingtones with the same handling as CategoriesActivity.
 */
package com.valtavex.valtavex_encyclopedie;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.valtavex.valtavex_encyclopedie.fragment.IntroSlideFragment;
import com.github.paolorotolo.appintro.AppIntro;

public class IntroActivity extends AppIntro {

    /**
     * Slides appear in the order they are added. The skip button is shown, the progress button
     * enabled and vibration turned off. The download receiver is registered here and unregistered
     * in onDestroy.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addSlide(IntroSlideFragment.newInstance(R.layout.fragment_intro_slide1));
        addSlide(IntroSlideFragment.newInstance(R.layout.fragment_intro_slide2));
        addSlide(IntroSlideFragment.newInstance(R.layout.fragment_intro_slide3));
        addSlide(IntroSlideFragment.newInstance(R.layout.fragment_intro_slide4));


        showSkipButton(true);
        setProgressButtonEnabled(true);
        setVibrate(false);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, filter);

    }


    //BroadCast Receiver that notifies when the Download in progress has been complete
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        // Same logic as the receiver in CategoriesActivity, but the two copies are independent, so
        // a change to one does not reach the other. Nothing happens until RingtonesActivity has
        // created its DownloadManager.
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default of -1 is used when the broadcast carries no download id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (RingtonesActivity.downloadManager != null) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = RingtonesActivity.downloadManager.query(query);
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                    String error_reasone = "";
                    switch (c.getInt(columnIndex)) {
                        case DownloadManager.STATUS_PAUSED:
                        case DownloadManager.STATUS_PENDING:
                        case DownloadManager.STATUS_RUNNING:
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            // The first ringtone with a matching id gets a toast, has its id reset
                            // to 0 and is marked as existing; the search then stops.
                            for (int i = 0; i < SplashActivity.listAllRingtones.size(); i++) {
                                if (SplashActivity.listAllRingtones.get(i).getDonwloadId() == downloadId) {
                                    Toast.makeText(context, String.format(getString(R.string.loading_end), (SplashActivity.listAllRingtones.get(i).getCategory() + " - " + SplashActivity.listAllRingtones.get(i).getTitle())), Toast.LENGTH_LONG).show();
                                    SplashActivity.listAllRingtones.get(i).setDonwloadId(0);
                                    SplashActivity.listAllRingtones.get(i).setExist(true);
                                    break;
                                }
                            }
                            break;
                        case DownloadManager.STATUS_FAILED:
                            // A reason code not listed leaves error_reasone empty.
                            switch (reason) {
                                case DownloadManager.ERROR_CANNOT_RESUME:
                                    error_reasone = "ERROR_CANNOT_RESUME";
                                    break;
                                case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                                    error_reasone = "ERROR_DEVICE_NOT_FOUND";
                                    break;
                                case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                                    error_reasone = "ERROR_FILE_ALREADY_EXISTS";
                                    break;
                                case DownloadManager.ERROR_FILE_ERROR:
                                    error_reasone = "ERROR_FILE_ERROR";
                                    break;
                                case DownloadManager.ERROR_HTTP_DATA_ERROR:
                                    error_reasone = "ERROR_HTTP_DATA_ERROR";
                                    break;
                                case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                    error_reasone = "ERROR_INSUFFICIENT_SPACE";
                                    break;
                                case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                                    error_reasone = "ERROR_TOO_MANY_REDIRECTS";
                                    break;
                                case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                                    error_reasone = "ERROR_UNHANDLED_HTTP_CODE";
                                    break;
                                case DownloadManager.ERROR_UNKNOWN:
                                    error_reasone = "ERROR_UNKNOWN";
                                    break;

                            }
                            Toast.makeText(context, error_reasone, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
                // The cursor is closed whether or not a row was found.
                c.close();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate; without it the receiver would leak once the
        // activity is destroyed.
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }


    /**
     * Skip and done both call the library handler first, then leave through openCategories.
     */
    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        openCategories();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        openCategories();
    }


    /**
     * Adds nothing to the library behavior; slide changes need no extra handling here.
     */
    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }



    /**
     * Finishing removes the intro from the back stack, so leaving the category screen does not
     * return to it.
     */
    private void openCategories() {
        startActivity(new Intent(this, CategoriesActivity.class));
        finish();
    }
}
