/*
 * Robolectric tests of the start-up screen. It fetches the catalogue from the local server, fills
 * the static SplashActivity.listAllCategories and listAllRingtones, and then hands over to the
 * category screen. The cases are a good catalogue, a server that goes down after one good fetch,
 * no server and no saved copy, malformed JSON, a catalogue that fails partway, and the storage
 * permission refused and then granted. setUp marks the intro as seen so that success leads
 * straight to CategoriesActivity.
 */
package com.valtavex.valtavex_encyclopedie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;

import com.valtavex.valtavex_encyclopedie.model.Ringtone;
import com.valtavex.valtavex_encyclopedie.util.SettingsPreferences;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestSupport {

    @Before
    public void setUp() {
        new SettingsPreferences(RuntimeEnvironment.getApplication()).updateIntro(true);
    }

    @Test
    public void goodCatalogueOpensCategories() throws Exception {
        startServer();
        Activity categories = startApp();
        assertTrue(categories instanceof CategoriesActivity);
        // The catalogue gives 2 categories and 6 tracks. Bell, at index 3, is the first Machines
        // track, so Animals holds indexes 0 to 2.
        assertEquals(2, SplashActivity.listAllCategories.size());
        assertEquals(6, SplashActivity.listAllRingtones.size());
        Ringtone bell = SplashActivity.listAllRingtones.get(3);
        assertEquals("Machines", bell.getCategory());
        assertEquals("http://localhost:8765/sound.wav", bell.getStreamUrl());
        assertTrue(bell.getFileName().endsWith("/Music/valtavex/sound_4.wav"));
        // untitled tracks are numbered by their place in the category
        assertEquals("Sound 2", SplashActivity.listAllRingtones.get(4).getTitle());
        assertEquals("Sound 3", SplashActivity.listAllRingtones.get(5).getTitle());
        // a track without an image takes its category's
        assertEquals("http://localhost:8765/icon.png", SplashActivity.listAllRingtones.get(0).getImage());
    }

    @Test
    public void serverDownAfterGoodDownloadUsesCachedCopy() throws Exception {
        startServer();
        // The first start saves the catalogue. After stopServer, the second start falls back to
        // that copy, shows a toast and loads the same 6 tracks.
        startApp();
        stopServer();
        Activity categories = startApp();
        assertTrue(categories instanceof CategoriesActivity);
        assertEquals("No connection: the saved list of sounds is used", ShadowToast.getTextOfLatestToast());
        assertEquals(6, SplashActivity.listAllRingtones.size());
    }

    @Test
    public void noServerNoCacheShowsErrorThenReloadWorks() throws Exception {
        // Storage is granted first so that setupActivity goes straight to the fetch instead of
        // asking for the permission.
        grantStorage();
        final SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        final View reload = splash.findViewById(R.id.btnReloadDB);
        // The fetch ends asynchronously, so the test polls until the reload button shows.
        waitUntil(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals("The list of sounds could not be downloaded. Check your connection and reload.\nReload\n", texts(splash.getWindow().getDecorView()));
        startServer();
        reload.performClick();
        waitUntil(() -> splash.isFinishing());
        assertTrue(next(splash) instanceof CategoriesActivity);
    }

    @Test
    public void invalidCatalogueShowsError() throws Exception {
        // A cut-off JSON array is served as the catalogue. Parsing fails, and the same error
        // screen appears.
        catalogueOverride = "[{\"title\": ";
        startServer();
        grantStorage();
        final SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        waitUntil(() -> splash.findViewById(R.id.btnReloadDB).getVisibility() == View.VISIBLE);
        assertTrue(texts(splash.getWindow().getDecorView()).startsWith("The list of sounds could not be downloaded."));
    }

    @Test
    public void catalogueFailingPartwayThenReloadListsEachCategoryOnce() throws Exception {
        JSONArray catalogue = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/catalogue.json")), "UTF-8"));
        // The second entry loses its note field, which makes loading fail after the first category
        // has been added.
        catalogue.getJSONObject(1).remove("note");
        catalogueOverride = catalogue.toString();
        startServer();
        grantStorage();
        final SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        final View reload = splash.findViewById(R.id.btnReloadDB);
        waitUntil(() -> reload.getVisibility() == View.VISIBLE);
        // The category added before the failure stays in the static list.
        assertEquals(1, SplashActivity.listAllCategories.size());

        catalogueOverride = null;
        // A reload with the full catalogue must list each category once: 2, not 3.
        reload.performClick();
        waitUntil(() -> splash.isFinishing());
        assertEquals(2, SplashActivity.listAllCategories.size());
        assertEquals(6, SplashActivity.listAllRingtones.size());
    }

    @Test
    public void permissionRefusedThenGranted() throws Exception {
        startServer();
        final SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Without grantStorage the screen asks for WRITE_EXTERNAL_STORAGE. The answer is fed back
        // by calling onRequestPermissionsResult directly with code 1.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission refused: the app cannot work without the storage permission\nAsk permission\n", texts(splash.getWindow().getDecorView()));

        // "Ask permission" asks again. grantStorage then lets the app's own check pass as the
        // granted result arrives.
        splash.findViewById(R.id.btnAskPermission).performClick();
        grantStorage();
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> splash.isFinishing());
        assertTrue(next(splash) instanceof CategoriesActivity);
    }
}
