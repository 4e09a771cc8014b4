/*
 * Hosts three fragment pages in a pager that is switched only through a bottom navigation bar, and
 * keeps the pages in step when one of them changes the media. onCreate binds the views, hides the
 * pager and the bar, and starts LoadFiles. LoadFiles sorts the static filesPath list, which
 * SplashActivity fills, newest first, then builds the three fragments and opens page 0. Each
 * fragment calls back through one of the refresh methods, which rebuild the other pages' adapters
 * or flag the places page. Separately, LoadingAds waits three seconds and, if an interstitial is
 * ready, AdsLoaderTask shows a short blocking dialog before showing it.
 */
package com.ralsanor.photos.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdSize;
import com.ralsanor.photos.R;
import com.ralsanor.photos.adapter.ViewPagerAdapter;
import com.ralsanor.photos.customview.NonSwipeableViewPager;
import com.ralsanor.photos.fragment.CollectionsFragment;
import com.ralsanor.photos.fragment.PhotosFragment;
import com.ralsanor.photos.fragment.PlacesFragment;
import com.ralsanor.photos.model.CollectionImageModel;
import com.ralsanor.photos.utility.AdManager;
import com.ralsanor.photos.utility.PreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, PhotosFragment.RefreshListByPhotos,
        CollectionsFragment.RefreshListByCollections, PlacesFragment.RefreshListByPlace {

    private String TAG = MainActivity.class.getCanonicalName() + " ";

    private AppCompatActivity activity;
    private ProgressBar progressBar;
    private NonSwipeableViewPager viewPager;
    private LinearLayout navigation;
    private LinearLayout layoutPhotos;
    private ImageView iconPhotos;
    private TextView textPhotos;
    private LinearLayout layoutCollections;
    private ImageView iconCollections;
    private TextView textCollections;
    private LinearLayout layoutPlaces;
    private ImageView iconPlaces;
    private TextView textPlaces;

    private CollectionsFragment collectionsFragment;
    private PhotosFragment photoFragment;
    private PlacesFragment placesFragment;

    /**
     * Set true only in AdsLoaderTask, right after its dialog is dismissed. Being static, it keeps
     * its value across activity recreation for the life of the process.
     */
    public static boolean isFirstAdsLoaded = false;

    View photosLine;
    View collectionLine;
    View placeLine;

    /**
     * Shared list of image and video models. SplashActivity clears it and adds every photo, then
     * every video, before starting this activity. LoadFiles then sorts it in place.
     */
    public static ArrayList<CollectionImageModel> filesPath = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Uses the default serial executor. Its three-second sleep therefore holds up only other
        // tasks started with plain execute(), such as AdsLoaderTask.
        new LoadingAds().execute();
        RelativeLayout bannerLayout = findViewById(R.id.bannerLayout);
        AdManager.bannerAds(bannerLayout, AdSize.SMART_BANNER);

        // Keeps the display awake for as long as this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity = this;
        progressBar = findViewById(R.id.progressBar);
        viewPager = findViewById(R.id.viewPager);
        // The pager and the navigation bar stay hidden until LoadFiles.onPostExecute has attached
        // the fragments. This means a tab cannot be tapped before the pages exist.
        viewPager.setVisibility(View.GONE);

        navigation = findViewById(R.id.navigation);
        navigation.setVisibility(View.GONE);

        layoutPhotos = findViewById(R.id.layoutPhotos);
        layoutPhotos.setOnClickListener(this);
        iconPhotos = findViewById(R.id.iconPhotos);
        textPhotos = findViewById(R.id.textPhotos);
        photosLine = findViewById(R.id.photosLine);

        layoutCollections = findViewById(R.id.layoutCollections);
        layoutCollections.setOnClickListener(this);
        iconCollections = findViewById(R.id.iconCollections);
        textCollections = findViewById(R.id.textCollections);
        collectionLine = findViewById(R.id.collectionLine);

        layoutPlaces = findViewById(R.id.layoutPlaces);
        layoutPlaces.setOnClickListener(this);
        iconPlaces = findViewById(R.id.iconPlaces);
        textPlaces = findViewById(R.id.textPlaces);
        placeLine = findViewById(R.id.placeLine);

        // Runs on the thread pool so it is not queued behind LoadingAds, which sleeps for three
        // seconds on the serial executor.
        new LoadFiles().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        // Order matters. A photo selection is cleared first, then a folder selection, and only
        // then does the rate prompt or a normal back press happen. Before LoadFiles has created
        // the fragments there is no selection to clear.
        if (photoFragment != null && photoFragment.getSelectionSize() != 0) {
            photoFragment.onBackPressed();
        }
        else if (collectionsFragment != null && collectionsFragment.getSelectionFolders() != 0) {
            collectionsFragment.onBackPressed();
        }
        else if (PreferenceUtil.getBoolean(activity, PreferenceUtil.RATE_US, true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Rate this app");
            builder.setMessage("I hope you enjoying this app, please take a moment to rate it on Google Play. Thanks for your support!");

            builder.setPositiveButton("Rate us", (dialog, which) -> {
                // The flag is cleared before leaving, so later back presses skip the dialog and
                // exit normally.
                PreferenceUtil.setBoolean(activity, PreferenceUtil.RATE_US, false);
                final String appPackageName = getPackageName();
                // The store listing address is built from this app's package name and opened by
                // whatever app handles ACTION_VIEW.
                String url = "https://play.google.com/store/apps/details?id=" + appPackageName;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                finish();
            });

            builder.setNegativeButton("No, Thanks", (dialog, which) -> finish());

            AlertDialog alert = builder.create();
            alert.show();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * First resets all three tabs to grey and hides every underline, then highlights only the
     * chosen one. Positions 0, 1 and 2 match the order in which LoadFiles adds the fragments. Any
     * other value still moves the pager but leaves every tab grey.
     */
    private void navigationSelection(int position) {
        viewPager.setCurrentItem(position);

        iconPhotos.setColorFilter(ContextCompat.getColor(this, R.color.navigationIconGray), android.graphics.PorterDuff.Mode.SRC_IN);
        iconCollections.setColorFilter(ContextCompat.getColor(this, R.color.navigationIconGray), android.graphics.PorterDuff.Mode.SRC_IN);
        iconPlaces.setColorFilter(ContextCompat.getColor(this, R.color.navigationIconGray), android.graphics.PorterDuff.Mode.SRC_IN);
        textPhotos.setTextColor(getResources().getColor(R.color.navigationTextGray));
        textCollections.setTextColor(getResources().getColor(R.color.navigationTextGray));
        textPlaces.setTextColor(getResources().getColor(R.color.navigationTextGray));

        photosLine.setVisibility(View.INVISIBLE);
        collectionLine.setVisibility(View.INVISIBLE);
        placeLine.setVisibility(View.INVISIBLE);

        switch (position) {
            case 0:
                iconPhotos.setColorFilter(ContextCompat.getColor(this, R.color.navigationIconSelected), android.graphics.PorterDuff.Mode.SRC_IN);
                textPhotos.setTextColor(getResources().getColor(R.color.navigationTextSelected));
                photosLine.setVisibility(View.VISIBLE);
                break;
            case 1:
                iconCollections.setColorFilter(ContextCompat.getColor(this, R.color.navigationIconSelected), android.graphics.PorterDuff.Mode.SRC_IN);
                textCollections.setTextColor(getResources().getColor(R.color.navigationTextSelected));
                collectionLine.setVisibility(View.VISIBLE);
                break;
            case 2:
                iconPlaces.setColorFilter(ContextCompat.getColor(this, R.color.navigationIconSelected), android.graphics.PorterDuff.Mode.SRC_IN);
                textPlaces.setTextColor(getResources().getColor(R.color.navigationTextSelected));
                placeLine.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Maps each tab layout to its page index, so the highlight and the pager always change
        // together.
        switch (view.getId()) {
            case R.id.layoutPhotos:
                navigationSelection(0);
                break;
            case R.id.layoutCollections:
                navigationSelection(1);
                break;
            case R.id.layoutPlaces:
                navigationSelection(2);
                break;
        }
    }

    /**
     * Called when the photos page has changed the media. It rebuilds the collections adapter and
     * marks the places page. If LoadFiles has not yet created the fragments, the null field throws
     * and the exception is only logged.
     */
    @Override
    public void refreshByPhotos() {
        try {
            collectionsFragment.makeAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }

        refreshPlaceFragment();
    }

    @Override
    public void refreshByCollections() {
        try {
            photoFragment.makeAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }

        refreshPlaceFragment();
    }

    /**
     * Only sets isRefresh on the places page and leaves the rebuild to that page. Before the
     * fragment exists, the null access is caught and logged.
     */
    private void refreshPlaceFragment() {
        try {
            placesFragment.isRefresh = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each rebuild has its own try, so a failure in the photos page still lets the collections
     * page rebuild.
     */
    @Override
    public void refreshByPlace() {
        try {
            photoFragment.makeAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            collectionsFragment.makeAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadFiles extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            navigation.setVisibility(View.GONE);
            // Newest files first
            Collections.sort(filesPath, new Comparator<CollectionImageModel>() {
                @Override
                public int compare(CollectionImageModel lhs, CollectionImageModel rhs) {
                    // rhs's time is compared with lhs's, so the order is descending. For example,
                    // with lhs at time 100 and rhs at 200, compare(200, 100) > 0, so the file with
                    // time 200 comes first.
                    long rhsTime = rhs.getFile().lastModified();
                    long lhsTime = lhs.getFile().lastModified();
                    return Long.compare(rhsTime, lhsTime);
                }
            });
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            navigation.setVisibility(View.VISIBLE);
            // The photos and collections fragments get the navigation bar as well as this activity
            // as their refresh listener. The places fragment gets only the activity and the
            // listener.
            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
            photoFragment = new PhotosFragment(activity, navigation, MainActivity.this);
            adapter.addFragment(photoFragment);
            collectionsFragment = new CollectionsFragment(activity, navigation, MainActivity.this);
            adapter.addFragment(collectionsFragment);
            placesFragment = new PlacesFragment(activity, MainActivity.this);
            adapter.addFragment(placesFragment);
            viewPager.setAdapter(adapter);
            // Called after setAdapter, so the highlighted tab matches page 0 once the pager has
            // content.
            navigationSelection(0);
            // A limit of 3 covers all three pages. Every fragment stays attached while another
            // page is shown, so the refresh callbacks can reach a page that is off screen.
            viewPager.setOffscreenPageLimit(3);
            // After a restart the pager shows the tabs the framework restored, so the fields
            // take the pages the adapter really holds.
            photoFragment = (PhotosFragment) adapter.getItem(0);
            collectionsFragment = (CollectionsFragment) adapter.getItem(1);
            placesFragment = (PlacesFragment) adapter.getItem(2);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class AdsLoaderTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setTitle("Please wait");
            progressDialog.setMessage("Ads loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // If the dialog is no longer showing, the flag is not set and no ad is shown.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                isFirstAdsLoaded = true;
                AdManager.interstitialShow(1);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadingAds extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                TimeUnit.SECONDS.sleep(3);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (AdManager.interstitialAd != null && AdManager.interstitialAd.isLoaded()) {
                new AdsLoaderTask().execute();
            }
        }
    }
}
