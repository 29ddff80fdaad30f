/*
 * Robolectric tests of the intro slides. A first launch with the intro flag unset passes through
 * IntroActivity once and sets the flag; the Help drawer item then shows the slides again. The
 * download receiver also keeps working while the intro is on top. nextSlide moves the AppIntro
 * pager by hand, because no frames are drawn.
 */
package com.valtavex.valtavex_encyclopedie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.os.Looper;
import android.view.View;

import com.valtavex.valtavex_encyclopedie.model.Ringtone;
import com.valtavex.valtavex_encyclopedie.util.SettingsPreferences;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest extends AppTestSupport {

    /**
     * Looks the button up by its visible label, SKIP or DONE, in the whole window.
     */
    private static View button(IntroActivity intro, String text) {
        return withText(intro.getWindow().getDecorView(), text);
    }

    private static void nextSlide(IntroActivity intro) {
        click(intro.findViewById(com.github.paolorotolo.appintro.R.id.next));
        // Robolectric draws no frames: the pager's scroll is ended as the next frame would
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        intro.getPager().computeScroll();
    }

    @Test
    public void firstLaunchShowsIntroOnceThenHelpShowsItAgain() throws Exception {
        startServer();
        final CategoriesActivity first = (CategoriesActivity) startApp();
        // While the flag is unset, the category screen finishes itself to show the intro, so the
        // test waits for that.
        waitUntil(() -> first.isFinishing());
        IntroActivity intro = next(first);
        // The flag is already set once the intro is showing, so the next category screen does not
        // turn aside again.
        assertTrue(new SettingsPreferences(intro).getIntro());
        assertEquals("Browse the sounds by category\nSKIP\n", texts(intro.getWindow().getDecorView()));
        click(button(intro, "SKIP"));
        CategoriesActivity categories = next(intro);
        // The short pause gives the new category screen time to finish itself if it were going to;
        // it must not do so now.
        Thread.sleep(100);
        assertFalse(categories.isFinishing());

        intro = fromDrawer(categories, R.id.nav_help);
        nextSlide(intro);
        assertEquals("Tap a sound to play it, tap again to stop it\nSKIP\n", texts(intro.getWindow().getDecorView()));
        nextSlide(intro);
        // Three nextSlide calls reach the fourth slide, the last one. There SKIP stays in the
        // layout but is invisible, and DONE replaces the next button.
        nextSlide(intro);
        assertEquals("Set a downloaded sound as ringtone, notification or alarm\nDONE\n", texts(intro.getWindow().getDecorView()));
        assertEquals(View.INVISIBLE, button(intro, "SKIP").getVisibility());
        click(button(intro, "DONE"));
        assertTrue(next(intro) instanceof CategoriesActivity);
    }

    @Test
    public void downloadBroadcastMarksTrackOffline() throws Exception {
        new SettingsPreferences(org.robolectric.RuntimeEnvironment.getApplication()).updateIntro(true);
        startServer();
        // Track 1's download starts on the category screen before Help opens. Its completion
        // broadcast is then sent while IntroActivity is in front.
        IntroActivity intro = fromDrawer(download((CategoriesActivity) startApp(), 1), R.id.nav_help);
        Ringtone untitled = SplashActivity.listAllRingtones.get(1);
        downloadEnded(intro, untitled.getDonwloadId(), DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("Downloaded: Animals - Sound 2", ShadowToast.getTextOfLatestToast());
        assertTrue(untitled.isExist());
    }
}
