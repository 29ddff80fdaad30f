/*
 * One method walks the app from launch to a ringtones screen, finding the launcher activity
 * through the package manager rather than naming it. After each step it prints the screen's class
 * name, its visible texts and the latest toast. Each following screen is started by next from the
 * intent the previous one left. waitUntil holds the run until a screen finishes or a network
 * result is drawn.
 */
package com.valtavex.valtavex_encyclopedie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: launches the app under Robolectric from the manifest's launcher activity, against
 * the content server that the README starts, and prints what each screen shows on the way to a
 * category's sounds. The test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher extends AppTestSupport {

    private static void show(Activity screen) {
        // Prints "null" as the toast when none has been shown.
        System.out.println("==== " + screen.getClass().getSimpleName() + "\n" + texts(screen.getWindow().getDecorView())
                + "(toast: " + ShadowToast.getTextOfLatestToast() + ")");
    }

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Activity splash = Robolectric.buildActivity(Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start).setup().get();
        show(splash);
        // the user grants the storage permission that the app asks for
        grantStorage();
        // Answers the last permission request as granted, passing request code 1 as is.
        splash.onRequestPermissionsResult(1, shadowOf(splash).getLastRequestedPermission().requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> splash.isFinishing());
        final Activity firstCategories = next(splash);
        show(firstCategories);
        waitUntil(() -> firstCategories.isFinishing());
        Activity intro = next(firstCategories);
        show(intro);
        withText(intro.getWindow().getDecorView(), "SKIP").performClick();
        final Activity categories = next(intro);
        // Waits until the other-apps strip has children, which means its network response has
        // arrived and been drawn.
        waitUntil(() -> ((ViewGroup) categories.findViewById(R.id.childContainerOtherApps)).getChildCount() > 0);
        show(categories);
        // Index 1 is the second category card on screen.
        click(((RecyclerView) categories.findViewById(R.id.rvCategories)).getChildAt(1));
        show(next(categories));
    }
}
