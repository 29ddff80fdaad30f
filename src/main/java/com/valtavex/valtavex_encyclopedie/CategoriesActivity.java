/*
 * Serves as the main category screen. It shows the categories in SplashActivity.listAllCategories
 * as a three-column grid. A tapped category, a search submission or a drawer choice starts
 * RingtonesActivity or another screen, and most of these paths then finish this one. On creation
 * it registers a receiver for completed downloads, which marks the matching entry of
 * SplashActivity.listAllRingtones as present. It fetches a JSON list of other apps into the static
 * listApps only while that field is null, and turns entries flagged for the banner into icon
 * buttons in a scrollable strip.
 */
package com.valtavex.valtavex_encyclopedie;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valtavex.valtavex_encyclopedie.adapter.CategoriesRecyclerViewAdapter;
import com.valtavex.valtavex_encyclopedie.application.StarterApplication;
import com.valtavex.valtavex_encyclopedie.config.MyConfig;
import com.valtavex.valtavex_encyclopedie.layout_manager.CategoriesGridLayoutManager;
import com.valtavex.valtavex_encyclopedie.model.App;
import com.valtavex.valtavex_encyclopedie.util.Ads;
import com.valtavex.valtavex_encyclopedie.util.SettingsPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, CategoriesRecyclerViewAdapter.ItemClickCallback {

    private SettingsPreferences settingsPreferences;
    private FloatingActionButton fabVote;
    private LinearLayout otherAppsContainer;
    private ScrollView otherAppsScroll;
    /**
     * Static, so the list outlives each instance of this activity. Null means no response has been
     * parsed yet, and that is the only case in which onCreate sends the request.
     */
    public static ArrayList<App> listApps;
    private Ads ads;
    /**
     * Counts category taps across all instances in the process and is never reset here. The
     * interstitial is requested only when the count reaches exactly 2, so the third and later taps
     * do not request it.
     */
    public static int NUM_CLICK_IN_CATEGORIES=0;
    /**
     * Filled while the app list is parsed, with the URL of the first go_direct entry whose package
     * is not installed. Once it holds a non-empty value, later entries leave it unchanged.
     */
    public static String urlOtherApp;
    static {
        // Runs once when the class loads, before any layout is inflated, so that vector drawables
        // referenced from resources can be used by AppCompat widgets.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Asks only about write access to external storage, which onResume uses to decide whether this
     * screen may stay.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onResume() {
        // Without that permission, SplashActivity is started and this instance is finished.
        // super.onResume still runs afterwards, because the lifecycle requires it.
        if (!hasStoragePermission()) {
            // Start splash activity
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories_activity);
        otherAppsContainer = (LinearLayout) findViewById(R.id.childContainerOtherApps);
        otherAppsScroll = (ScrollView) findViewById(R.id.containerOtherApps);
        settingsPreferences = new SettingsPreferences(this);
        fabVote = (FloatingActionButton) findViewById(R.id.fab);
        fabVote.setOnClickListener(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar shows no title text; the drawer toggle and menu items fill it instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar button. syncState below draws the button in
        // the state that matches the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);


        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);


        RecyclerView rv = (RecyclerView) findViewById(R.id.rvCategories);

        // The same dimension is used for all four margins. COMPLEX_UNIT_PX returns the value
        // unchanged, and getDimension has already converted it to pixels, so each margin equals
        // that dimension in pixels.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) rv.getLayoutParams();
        marginLayoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.doubl_half_dimen), getResources().getDisplayMetrics());
        marginLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.doubl_half_dimen), getResources().getDisplayMetrics());
        marginLayoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.doubl_half_dimen), getResources().getDisplayMetrics());
        marginLayoutParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.doubl_half_dimen), getResources().getDisplayMetrics());
        rv.setLayoutParams(marginLayoutParams);


        rv.setHasFixedSize(false);


        // The adapter and the grid layout manager both receive SplashActivity.listAllCategories,
        // so that list must be filled before this screen is created.
        CategoriesRecyclerViewAdapter adapter = new CategoriesRecyclerViewAdapter(SplashActivity.listAllCategories, this);
        rv.setAdapter(adapter);
        adapter.setItemClickCallback(this);
        rv.setLayoutManager(new CategoriesGridLayoutManager(this, 3, SplashActivity.listAllCategories));
        // Registered here and unregistered in onDestroy; the two calls must stay paired, or
        // unregistering would throw or the receiver would leak.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, filter);
        // An empty URL in MyConfig hides the other-apps strip entirely. Otherwise the list is
        // fetched only when listApps is null, and a list that is already held is rendered only
        // when it has entries.
        if (!MyConfig.URL_OTHER_APPS_JSON.equals("")) {
            if (listApps == null) {
                loadOtherApps();
            } else {
                if (listApps.size() > 0) {
                    showOtherApps();
                }
            }
        } else {
            otherAppsScroll.setVisibility(View.GONE);
        }


        ads = new Ads(this);
        RelativeLayout containerAds= (RelativeLayout) findViewById(R.id.containerAds);
        ads.loadBannerFacebook(containerAds,"YOUR_FACEBOOK_BANNER_PLACEMENT_ID");
        // When the intro flag in preferences is still false, the intro is started, the flag is
        // saved so it is shown once, and this screen is finished. This work runs on a separate
        // thread.
        if (!settingsPreferences.getIntro()) {
            Thread threadCategories = new Thread(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(CategoriesActivity.this, IntroActivity.class));
                    settingsPreferences.updateIntro(true);
                    finish();
                }
            });
            threadCategories.start();
        }
    }

    //BroadCast Receiver that notifies when the Download in progress has been complete
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        // Only the first row of the query is read. Paused, pending and running states are ignored;
        // success updates the ringtone list, and failure shows the name of the failure reason.
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default of -1 is used when the broadcast carries no download id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Nothing is done until RingtonesActivity has created its DownloadManager, since that
            // is the only instance queried here.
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
                            // Linear search for the ringtone whose stored download id matches. On
                            // the first match it shows a toast with category and title, resets the
                            // id to 0, marks the ringtone as existing and stops the loop.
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
                            // Maps the reason code to the name of its constant for the toast; a
                            // code not listed leaves error_reasone empty.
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
        // Matches the registration in onCreate.
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    /**
     * Three items start RingtonesActivity with different tag_type_ringtone values and finish this
     * screen, help reopens the intro, and two open a store page. Send shares a text through a
     * chooser. The drawer is then closed and true returned, marking the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_offline) {
            Intent intent = new Intent(this, RingtonesActivity.class);
            intent.putExtra("tag_type_ringtone", 5);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_history) {
            Intent intent = new Intent(this, RingtonesActivity.class);
            intent.putExtra("tag_type_ringtone", 3);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_favorite) {
            Intent intent = new Intent(this, RingtonesActivity.class);
            intent.putExtra("tag_type_ringtone", 2);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_about) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.valtavex.valtavex_encyclopedie"));
            // startActivity would throw ActivityNotFoundException if no installed app could handle
            // the intent, so in that case an error toast is shown instead.
            if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                startActivity(intent);
            } else {
                Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_help) {
            startActivity(new Intent(this, IntroActivity.class));
            finish();
        } else if (id == R.id.nav_send) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // The shared text is the formatted message followed by a space and the store link.
            sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.shar_this_app), getString(R.string.app_name)) + " https://play.google.com/store/apps/details?id=com.valtavex.valtavex_encyclopedie");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_chooser_title)));
        } else if (id == R.id.nav_other_apps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=example_developer"));
            if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                startActivity(intent);
            } else {
                Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Only taps on the category container react. p is the position in the category list: it is
     * saved as the last category and passed as tag_category_position, together with
     * tag_type_ringtone 1.
     */
    @Override
    public void onItemClick(int p, View v) {
        switch (v.getId()) {
            case R.id.containerCategory:
                NUM_CLICK_IN_CATEGORIES++;
                // Fires on exactly the second tap in the process, since the counter is static and
                // never reset.
                if (NUM_CLICK_IN_CATEGORIES==2){
                    ads.loadInterstitialAdmob("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
                }
                settingsPreferences.updateLastCategory(p);
                Intent intent = new Intent(this, RingtonesActivity.class);
                intent.putExtra("tag_type_ringtone", 1);
                intent.putExtra("tag_category_position", p);
                startActivity(intent);
                finish();
        }
    }


    /**
     * Wires the search action view. Submissions shorter than 2 characters only show a toast;
     * longer ones open RingtonesActivity with tag_type_ringtone 4 and the query, then finish this
     * screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate menu
        getMenuInflater().inflate(R.menu.menu_categories, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Uses the searchable configuration registered for this activity's own component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (query.length() < 2) {
                    Toast.makeText(CategoriesActivity.this, getString(R.string.search_need_2_chars), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(CategoriesActivity.this, RingtonesActivity.class);
                    intent.putExtra("tag_type_ringtone", 4);
                    intent.putExtra("tag_category_search_key", query);
                    startActivity(intent);
                    finish();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true consumes each text change without filtering anything, so only
                // submissions have an effect.
                return true;
            }
        });
        return true;
    }


    /**
     * Only the vote button is handled. It builds a title-less dialog: confirm opens the store
     * page, or shows an error toast when nothing can handle it, and cancel only dismisses. Both
     * paths dismiss the dialog.
     */
    @Override
    public void onClick(View v) {
        if (v == fabVote) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_vote);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.tvDialogTitle);
            Button btnNo = (Button) dialog.findViewById(R.id.btnExit);
            Button btnYes = (Button) dialog.findViewById(R.id.btnConfirm);
            tvTitle.setText(String.format(getString(R.string.vote_message), getString(R.string.app_name)));
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.valtavex.valtavex_encyclopedie"));
                    if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(CategoriesActivity.this, CategoriesActivity.this.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(true);
            // A transparent window background leaves only the dialog layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
        }

    }

    /**
     * Back closes an open drawer first; otherwise the activity finishes directly instead of using
     * the default handling.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            finish();
        }
    }


    /**
     * Builds a click listener bound to one URI for each banner button, with the same check for a
     * handling app as the menu items.
     */
    private View.OnClickListener createOpenUrlListener(final String uri) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    startActivity(intent);
                } else {
                    Toast.makeText(CategoriesActivity.this, CategoriesActivity.this.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which becomes false. A
     * null name is reported as not installed without a query.
     */
    private boolean isPackageInstalled(String packagename) {
        boolean isInstalled = false;
        if (packagename != null) {
            PackageManager pm = getPackageManager();
            try {
                pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
                isInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                isInstalled = false;
            }
        }
        return isInstalled;
    }


    /**
     * Adds one asynchronous request to the application's shared request queue. The listeners run
     * later, so listApps stays null until a response arrives. A network error or malformed JSON
     * hides the strip.
     */
    private void loadOtherApps() {
        JsonArrayRequest req = new JsonArrayRequest(MyConfig.URL_OTHER_APPS_JSON, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                parseApps(jsonArray);
            }

            public void parseApps(JSONArray jsonArray) {
                // listApps is replaced before parsing starts. Even a parse that stops midway
                // leaves a non-null list, so later onCreate calls do not fetch again.
                listApps = new ArrayList<App>();
                int length = jsonArray.length();

                try {
                    for (int i = 0; i < length; i++) {
                        // Every key is required. getString and getBoolean throw JSONException when
                        // one is missing, which stops the loop, keeps the entries already added
                        // and hides the strip.
                        JSONObject obj = (JSONObject) jsonArray.get(i);
                        App app = new App();
                        app.setTitle(obj.getString("title"));
                        app.setUrlIcon(obj.getString("url_icon"));
                        app.setUrl(obj.getString("url"));
                        app.setPackageApp(obj.getString("package_app"));
                        app.setUseInBanner(obj.getBoolean("use_in_banner"));
                        app.setGoDirect(obj.getBoolean("go_direct"));

                        listApps.add(app);
                        if (urlOtherApp==null || urlOtherApp.equals("")) {
                            // Only an app flagged go_direct that is not installed on this device
                            // can supply urlOtherApp.
                            if (app.isGoDirect() && !isPackageInstalled(app.getPackageApp())) {
                                urlOtherApp = app.getUrl();
                            }
                        }
                    }
                    if (listApps.size() > 0) {
                        // show banners
                        showOtherApps();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    otherAppsScroll.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                otherAppsScroll.setVisibility(View.GONE);
            }
        });
        // The response listeners run on the main thread, where touching views such as
        // otherAppsScroll is allowed.
        StarterApplication.getInstance().addToRequestQueue(req);
    }


    /**
     * Adds one ImageButton for each entry flagged use_in_banner and shows the strip only if the
     * container ends up with children. For example, with 4 entries of which 2 are flagged, the
     * array has 4 slots, 2 stay null, 2 buttons are added and the strip becomes visible.
     */
    private void showOtherApps() {
        // Buttons are 38 dp tall, with width following the icon. On a screen with density 2.0,
        // applyDimension gives 76 pixels.
        LinearLayout.LayoutParams imageButton_Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, getResources().getDisplayMetrics()));
        imageButton_Params.gravity = Gravity.CENTER;
        imageButton_Params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.doubl_half_dimen), getResources().getDisplayMetrics());
        ImageButton[] mImageBtns = new ImageButton[listApps.size()];

        for (int i = 0; i < listApps.size(); i++) {
            if (listApps.get(i).isUseInBanner()) {
                mImageBtns[i] = new ImageButton(this);

                // Glide loads the icon asynchronously, showing the placeholder first, then a
                // thumbnail at 20 percent of full size, and caches both the source and the resized
                // images on disk.
                Glide.with(this).load(listApps.get(i).getUrlIcon()).placeholder(R.drawable.no_image_available_thumbnail).thumbnail(0.2f).diskCacheStrategy(DiskCacheStrategy.ALL).into(mImageBtns[i]);
                mImageBtns[i].setAdjustViewBounds(true);
                mImageBtns[i].setBackgroundColor(android.graphics.Color.TRANSPARENT);
                mImageBtns[i].setPadding(0, 0, 0, 0);
                mImageBtns[i].setOnClickListener(createOpenUrlListener(listApps.get(i).getUrl()));
                // Every button shares the same LayoutParams object, so all get the same height,
                // centering and bottom margin.
                otherAppsContainer.addView(mImageBtns[i], imageButton_Params);
            }
        }
        if (otherAppsContainer.getChildCount() > 0) {
            otherAppsScroll.setVisibility(View.VISIBLE);
        } else {
            otherAppsScroll.setVisibility(View.GONE);
        }
    }

}
