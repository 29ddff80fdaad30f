/*
 * Shows a splash screen that first makes sure the app holds the external-storage write permission,
 * then fetches the content JSON with Volley and turns it into the shared category and ringtone
 * lists before opening CategoriesActivity. If the request fails or the response cannot be parsed,
 * the copy Volley keeps in its cache for the same URL is parsed instead on a background AsyncTask.
 * Whichever path finishes decides whether to move on or to show an error message with a reload
 * button. A denied permission leaves a button for asking again, and a granted one starts the
 * download from onRequestPermissionsResult.
 */
package com.valtavex.valtavex_encyclopedie;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.valtavex.valtavex_encyclopedie.application.StarterApplication;
import com.valtavex.valtavex_encyclopedie.config.MyConfig;
import com.valtavex.valtavex_encyclopedie.model.Category;
import com.valtavex.valtavex_encyclopedie.model.Ringtone;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {
    static {
        // Runs once when the class loads, before any instance inflates its layout, so vector
        // drawables referenced from resources work through the compat library on older platform
        // versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Public static, so the lists outlive this activity. Both parse paths only append to them, so
     * each load clears them first.
     */
    public static ArrayList<Ringtone> listAllRingtones = new ArrayList<>();
    public static ArrayList<Category> listAllCategories = new ArrayList<>();

    private TextView messageView;
    private Button reloadButton, permissionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_activity);
        // onCreate also runs again when the activity is recreated, so leftovers from an earlier
        // instance are dropped here too.
        listAllRingtones.clear();
        listAllCategories.clear();

        messageView = (TextView) findViewById(R.id.tvMessage);
        reloadButton = (Button) findViewById(R.id.btnReloadDB);
        // Both buttons start hidden. The reload button appears only after a failed load, and the
        // permission button only after the permission is refused.
        reloadButton.setVisibility(View.GONE);
        reloadButton.setOnClickListener(this);

        permissionButton = (Button) findViewById(R.id.btnAskPermission);
        permissionButton.setVisibility(View.GONE);
        permissionButton.setOnClickListener(this);

        // With the permission already granted the download starts at once. Otherwise the request
        // is made, and its answer arrives in onRequestPermissionsResult under request code 1.
        if (hasStoragePermission()) {
            downloadDatabase();
        } else {
            messageView.setText(getString(R.string.you_need_permission_stockage));
            Toast.makeText(this, getString(R.string.you_need_permission_stockage), Toast.LENGTH_SHORT).show();
            requestStoragePermission();
        }
    }

    /**
     * Starts the network load. Volley delivers both listener callbacks on the main thread, so
     * parseCategories can touch the views directly. The buttons stay hidden while the request is
     * pending, so no second request can be queued from them.
     */
    private void downloadDatabase() {
        listAllRingtones.clear();
        listAllCategories.clear();
        reloadButton.setVisibility(View.GONE);
        permissionButton.setVisibility(View.GONE);
        messageView.setText(R.string.please_wait_to_download_db);
        // The response listener parses the array. The error listener covers network and HTTP
        // failures and bodies that Volley cannot turn into a JSONArray, and it falls back to the
        // cached copy.
        JsonArrayRequest request = new JsonArrayRequest(MyConfig.URL_CONTENT_JSON,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        parseCategories(jsonArray);
                    }

                    // Each array element is a category with title, description, image, color, note
                    // and a "pists" array, and each pist becomes a Ringtone that also carries its
                    // category's title and color. A missing key or a wrong type throws
                    // JSONException and abandons the rest of the array, so one bad entry sends the
                    // whole load to the cached copy.
                    public void parseCategories(JSONArray response) {
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject object = (JSONObject) response.get(i);

                                Category category = new Category();
                                category.setTitle(object.getString("title"));
                                category.setDescription(object.getString("description"));
                                category.setImage(object.getString("image"));
                                category.setColor(object.getString("color"));
                                category.setNote(object.getString("note"));

                                JSONArray pistsArray = object.getJSONArray("pists");
                                for (int j = 0; j < pistsArray.length(); j++) {
                                    JSONObject pistObject = (JSONObject) pistsArray.get(j);

                                    Ringtone ringtone = new Ringtone();
                                    ringtone.setId(pistObject.getInt("id"));
                                    ringtone.setCategory(category.getTitle());
                                    ringtone.setColor(category.getColor());
                                    ringtone.setTitle(pistObject.getString("title"));
                                    ringtone.setDescription(pistObject.getString("description"));
                                    ringtone.setFavorite(pistObject.getBoolean("favorite"));
                                    ringtone.setImage(pistObject.getString("image"));
                                    // A pist with an empty or null image takes its category's
                                    // image, but only when the category has a non-empty one.
                                    // Otherwise the empty value is kept, and the adapter then
                                    // shows its default drawable.
                                    if ((ringtone.getImage() == null || ringtone.getImage().equals("")) && (category.getImage() != null && !category.getImage().equals("")))
                                        ringtone.setImage(category.getImage());

                                    ringtone.setKeyword(pistObject.getString("keyword"));
                                    ringtone.setAudioExtention(pistObject.getString("audio_extention"));
                                    ringtone.setAudioName(pistObject.getString("audio_name"));
                                    ringtone.setAudioHost(pistObject.getString("audio_host"));
                                    ringtone.setTag(pistObject.getString("tag"));
                                    // Built by plain concatenation, e.g. host "h", name "song" and
                                    // extension "mp3" give "h/song.mp3".
                                    ringtone.setStreamUrl(ringtone.getAudioHost() + "/" + ringtone.getAudioName() + "." + ringtone.getAudioExtention());
                                    if (ringtone.getTitle() == null || ringtone.getTitle().equals("")) {
                                        // The number is the track's 1-based position in its
                                        // category (inner index j), so untitled tracks of one
                                        // category get different names.
                                        ringtone.setTitle(getString(R.string.default_ringtone_name) + " " + (j + 1));
                                    }
                                    // Expected local copy under the public Music/valtavex directory.
                                    // The id suffix keeps tracks with the same audio_name apart,
                                    // e.g. "song_7.mp3".
                                    File downloadedFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC + File.separator + "valtavex" + File.separator), ringtone.getAudioName() + "_" + ringtone.getId() + "." + ringtone.getAudioExtention());
                                    if (downloadedFile != null) {
                                        // The path is stored whether or not the file is there. The
                                        // exist flag records only whether the file is on disk at
                                        // load time.
                                        ringtone.setFileName(downloadedFile.getPath());
                                        if (downloadedFile.exists())
                                            ringtone.setExist(true);
                                        else
                                            ringtone.setExist(false);
                                    }
                                    listAllRingtones.add(ringtone);
                                }
                                listAllCategories.add(category);
                            }
                            // Success needs at least one ringtone. If every category has an empty
                            // "pists" array, an error is shown and the cached copy is not tried.
                            if (listAllRingtones.size() > 0) {
                                messageView.setText("");
                                Toast.makeText(SplashActivity.this, getString(R.string.list_is_correct), Toast.LENGTH_SHORT).show();
                                openCategories();
                            } else {
                                messageView.setText(R.string.error_after_download_db);
                            }
                        } catch (JSONException e) {
                            // Malformed or incomplete JSON is handled like a network failure.
                            loadLocalDatabase();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadLocalDatabase();
            }
        });
        StarterApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Switches to the cached response. Both the error listener and a failed parse end up here.
     */
    private void loadLocalDatabase() {
        // Drops what a download parse that failed partway has already appended.
        listAllRingtones.clear();
        listAllCategories.clear();
        // The argument is handed to loadCachedDatabase, which does not read it.
        new LocalDatabaseLoadTask().execute("");
    }

    /**
     * finish() removes the splash from the back stack, so pressing back in the categories screen
     * does not return here.
     */
    private void openCategories() {
        startActivity(new Intent(SplashActivity.this, CategoriesActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        // The views are compared by identity. Asking again shows the explanation text before the
        // system dialog appears.
        if (v == permissionButton) {
            messageView.setText(getString(R.string.you_need_permission_stockage));
            requestStoragePermission();
        } else if (v == reloadButton) {
            downloadDatabase();
        }
    }

    private boolean hasStoragePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermission() {
        // Request code 1 must match the case handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // The length check covers an empty results array, which the platform can deliver
                // when the request is interrupted. Anything other than a grant of the first
                // permission counts as a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadDatabase();
                } else {
                    messageView.setText(getString(R.string.you_need_permission_stockage_after_ask));
                    permissionButton.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
    }

    /**
     * Loads the cached response off the main thread. doInBackground parses it into the shared
     * lists, and onPostExecute picks the message and next step on the UI thread from the fields
     * the background work leaves behind.
     */
    private class LocalDatabaseLoadTask extends AsyncTask<String, Integer, String> {
        private Cache cache;
        private Cache.Entry cacheEntry;
        /**
         * Set only when decoding or parsing fails. A null cacheEntry with failed still false means
         * nothing was cached for the URL.
         */
        private boolean failed = false;

        @Override
        protected String doInBackground(String... params) {
            return loadCachedDatabase(params);
        }

        @Override
        protected void onPostExecute(String s) {
            showCacheResult(s);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            handleProgress(values);
        }

        protected String loadCachedDatabase(String... params) {
            cache = StarterApplication.getInstance().getRequestQueue().getCache();
            // Volley stores a GET response under its URL, so this is the entry saved by an earlier
            // successful download of the same address.
            cacheEntry = cache.get(MyConfig.URL_CONTENT_JSON);
            if (cacheEntry != null) {
                try {
                    // The cache holds the raw response body, which is decoded here as UTF-8 before
                    // parsing.
                    String dataStr = new String(cacheEntry.data, "UTF-8");
                    JSONArray response = new JSONArray(dataStr);
                    // Same mapping as parseCategories, including the image and title fallbacks and
                    // the local file check. A change to the JSON format has to be made in both
                    // places.
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject object = (JSONObject) response.get(i);

                        Category category = new Category();
                        category.setTitle(object.getString("title"));
                        category.setDescription(object.getString("description"));
                        category.setImage(object.getString("image"));
                        category.setColor(object.getString("color"));
                        category.setNote(object.getString("note"));

                        JSONArray pistsArray = object.getJSONArray("pists");
                        for (int j = 0; j < pistsArray.length(); j++) {
                            JSONObject pistObject = (JSONObject) pistsArray.get(j);

                            Ringtone ringtone = new Ringtone();
                            ringtone.setId(pistObject.getInt("id"));
                            ringtone.setCategory(category.getTitle());
                            ringtone.setColor(category.getColor());
                            ringtone.setTitle(pistObject.getString("title"));
                            ringtone.setDescription(pistObject.getString("description"));
                            ringtone.setFavorite(pistObject.getBoolean("favorite"));
                            ringtone.setImage(pistObject.getString("image"));
                            if ((ringtone.getImage() == null || ringtone.getImage().equals("")) && (category.getImage() != null && !category.getImage().equals("")))
                                ringtone.setImage(category.getImage());

                            ringtone.setKeyword(pistObject.getString("keyword"));
                            ringtone.setAudioExtention(pistObject.getString("audio_extention"));
                            ringtone.setAudioName(pistObject.getString("audio_name"));
                            ringtone.setAudioHost(pistObject.getString("audio_host"));
                            ringtone.setTag(pistObject.getString("tag"));
                            ringtone.setStreamUrl(ringtone.getAudioHost() + "/" + ringtone.getAudioName() + "." + ringtone.getAudioExtention());
                            if (ringtone.getTitle() == null || ringtone.getTitle().equals("")) {
                                ringtone.setTitle(getString(R.string.default_ringtone_name) + " " + (j + 1));
                            }
                            File downloadedFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC + File.separator + "valtavex" + File.separator), ringtone.getAudioName() + "_" + ringtone.getId() + "." + ringtone.getAudioExtention());
                            if (downloadedFile != null) {
                                ringtone.setFileName(downloadedFile.getPath());
                                if (downloadedFile.exists())
                                    ringtone.setExist(true);
                                else
                                    ringtone.setExist(false);
                            }
                            listAllRingtones.add(ringtone);
                        }
                        listAllCategories.add(category);
                    }
                } catch (UnsupportedEncodingException | JSONException e) {
                    // Entries added before the failure stay in the lists, but showCacheResult
                    // checks this flag first, so they never lead to opening the categories.
                    failed = true;
                }
            }
            // The outcome travels through failed, cacheEntry and the list size, not through the
            // return value.
            return null;
        }

        /**
         * Chooses one of three outcomes in order. A parse failure offers a reload. A non-empty
         * parsed cache opens the categories. An empty cache result or no cache entry at all shows
         * an error with the reload button.
         */
        protected void showCacheResult(String response) {
            if (failed) {
                messageView.setText(R.string.error_in_use_old_db);
                reloadButton.setVisibility(View.VISIBLE);
            } else if (cacheEntry != null) {
                if (listAllRingtones.size() > 0) {
                    messageView.setText("");
                    Toast.makeText(SplashActivity.this, getString(R.string.message_use_old_db), Toast.LENGTH_SHORT).show();
                    openCategories();
                } else {
                    messageView.setText(R.string.error_after_get_old_db);
                    reloadButton.setVisibility(View.VISIBLE);
                }
            } else {
                messageView.setText(R.string.error_internet_in_download_db);
                reloadButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Never called with values, because nothing in the task publishes progress.
         */
        protected void handleProgress(Integer... values) {

        }

        @Override
        protected void onPreExecute() {
            reloadButton.setVisibility(View.GONE);
            permissionButton.setVisibility(View.GONE);
            messageView.setText(R.string.please_wait_to_download_local_db);
        }
    }
}
