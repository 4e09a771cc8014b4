/*
 * Plots photos that carry GPS coordinates on a Google map with marker clustering. When the
 * fragment becomes visible and isRefresh is set, an AddItemsTask runs. Its onPreExecute resets the
 * map and builds a fresh ClusterManager wired to this fragment's click callbacks. doInBackground
 * walks MainActivity.filesPath, taking coordinates from the database cache or, failing that, from
 * EXIF. onPostExecute then clusters the items, chooses between the map and the empty message, and
 * centres the camera. Marker clicks put the files into ImageOpenActivity's static list. Changes
 * reported back from that activity or HiddenCollectionsActivity set isRefresh again and ask the
 * host to refresh. onPreExecute uses getMap(), so onMapReady must have run first.
 */
package com.ralsanor.photos.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.ralsanor.photos.R;
import com.ralsanor.photos.activity.HiddenCollectionsActivity;
import com.ralsanor.photos.activity.ImageOpenActivity;
import com.ralsanor.photos.activity.MainActivity;
import com.ralsanor.photos.activity.PrivacyPolicyActivity;
import com.ralsanor.photos.database.DataBaseHandler;
import com.ralsanor.photos.model.Person;
import com.ralsanor.photos.utility.MultiDrawable;
import com.ralsanor.photos.utility.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PlacesFragment extends Fragment implements OnMapReadyCallback, ClusterManager.OnClusterClickListener<Person>,
        ClusterManager.OnClusterInfoWindowClickListener<Person>, ClusterManager.OnClusterItemClickListener<Person>, ClusterManager.OnClusterItemInfoWindowClickListener<Person>
        , HiddenCollectionsActivity.FilesModificationHiddenCollection, ImageOpenActivity.FilesModificationOpenImage {
    /**
     * Gates makeList. It starts true so the first visible call loads. It is cleared after each
     * visible call and set again only by the data-change callbacks, so switching back to this page
     * does not reload the map.
     */
    public boolean isRefresh = true;
    private GoogleMap googleMap;
    private ClusterManager<Person> mClusterManager;
    private DataBaseHandler dataBaseHandler;
    private TextView errorTextView;
    private ProgressBar progressBar;
    private RelativeLayout mapLayout;
    private RefreshListByPlace refreshListByPlace;
    /**
     * Paths of files that got a marker in the current load; onPreExecute empties it.
     */
    private ArrayList<String> mappedPaths = new ArrayList<>();
    private AddItemsTask addItemsTask;
    private String TAG = PlacesFragment.class.getCanonicalName() + " ";
    private AppCompatActivity activity;
    /**
     * Stays null and is handed to every Person; marker images are decoded from the file in
     * PersonRenderer instead.
     */
    Drawable drawable = null;
    Bitmap bitmap;
    /**
     * latitude and longitude hold the camera centre computed in onPostExecute.
     */
    double latitude, longitude, percentAvail;

    public PlacesFragment() {

    }

    /**
     * Keeps the activity passed in; the no-argument constructor leaves it and the refresh callback
     * null until onCreateView falls back to getActivity().
     */
    public PlacesFragment(AppCompatActivity activity, RefreshListByPlace refreshListByPlace) {
        this.activity = activity;
        this.refreshListByPlace = refreshListByPlace;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Load the places once the fragment becomes visible
        if (isVisibleToUser) {
            makeList();
            isRefresh = false;
        }
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // With the no-argument constructor the host activity must implement RefreshListByPlace, or
        // this cast throws ClassCastException.
        if (activity == null) {
            activity = (AppCompatActivity) getActivity();
            refreshListByPlace = (RefreshListByPlace) activity;
        }
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_places, container, false);
        mapLayout = root.findViewById(R.id.mapLayout);
        errorTextView = root.findViewById(R.id.errorTextView);
        progressBar = root.findViewById(R.id.progressBar);
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called back later; googleMap stays null until then.
        supportMapFragment.getMapAsync(this);
        dataBaseHandler = new DataBaseHandler(activity);
        return root;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.clear();
    }

    /**
     * Does nothing unless isRefresh is set, so repeated visibility calls start no new task.
     */
    private void makeList() {
        if (isRefresh == true) {
            if (addItemsTask != null) {
                // Cancelling keeps a superseded task's onPostExecute from running, since AsyncTask
                // calls onCancelled instead; a pending load is cancelled only for a new one.
                addItemsTask.cancel(true);
            }
            addItemsTask = new AddItemsTask();
            addItemsTask.execute();
        }
    }


    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.place_fragment, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int i = item.getItemId();
        // Registering this fragment before opening HiddenCollectionsActivity lets changes made
        // there come back through onDataChangeHiddenCollection.
        if (i == R.id.hideCollection) {
            HiddenCollectionsActivity.setFileModification(this);
            startActivity(new Intent(activity, HiddenCollectionsActivity.class));
        } else if (i == R.id.shareApp) {
            Utility.shareApp(activity);
        } else if (i == R.id.rateUs) {
            // The store page is built from this app's package name.
            String appUrl = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
            Intent shareIntent = new Intent(Intent.ACTION_VIEW);
            shareIntent.setData(Uri.parse(appUrl));
            startActivity(shareIntent);
        } else if (i == R.id.privacyPolicy) {
            startActivity(new Intent(activity, PrivacyPolicyActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    private GoogleMap getMap() {
        return googleMap;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<Person> cluster) {

    }


    @Override
    public boolean onClusterClick(Cluster<Person> cluster) {
        // The static list is replaced with every file in the cluster, and the Index extra is 0.
        // Registering this fragment lets changes made in ImageOpenActivity trigger a reload.
        ImageOpenActivity.imageFiles = new ArrayList<>();
        for (Person p : cluster.getItems()) {
            ImageOpenActivity.imageFiles.add(p.mFile);
        }
        ImageOpenActivity.setFileModification(this);
        Intent intent = new Intent(activity, ImageOpenActivity.class);
        intent.putExtra("Index", 0);
        startActivity(intent);

        // Returning true marks the cluster click as handled.
        return true;
    }

    @Override
    public void onClusterItemInfoWindowClick(Person item) {

    }


    @Override
    public boolean onClusterItemClick(Person item) {
        // Same hand-off as a cluster click, but with a one-file list. Returning false reports the
        // click as not consumed.
        ImageOpenActivity.imageFiles = new ArrayList<>();
        ImageOpenActivity.imageFiles.add(item.mFile);
        ImageOpenActivity.setFileModification(this);
        Intent intent = new Intent(activity, ImageOpenActivity.class);
        intent.putExtra("Index", 0);
        startActivity(intent);
        return false;
    }


    /**
     * Runs on the worker thread. For each image it looks up the cached coordinates. An empty
     * string means the file was never checked, so EXIF is read and the result cached, which skips
     * the EXIF read on later loads. Otherwise the cached value is parsed as two comma-separated
     * numbers.
     */
    private void addItems() {
        try {
            for (int k = 0; k < MainActivity.filesPath.size(); k++) {
                if (MainActivity.filesPath.get(k).isImage()) {
                    String latLongString = dataBaseHandler.getLatLong(MainActivity.filesPath.get(k).getFile().toString());
                    if (latLongString.equals("")) {
                        // Defaults of 0 mean a photo with no GPS, or whose EXIF read fails, is
                        // cached as 0,0.
                        float latitude = 0f, longitude = 0f;
                        try {
                            ExifInterface exif = new ExifInterface(MainActivity.filesPath.get(k).getFile().toString());
                            float[] latLong = new float[2];
                            boolean hasLatLong = exif.getLatLong(latLong);

                            if (hasLatLong) {
                                latitude = latLong[0];
                                longitude = latLong[1];
                                mClusterManager.addItem(new Person(new LatLng(latitude, longitude),
                                        MainActivity.filesPath.get(k).getFile().getName(), drawable, MainActivity.filesPath.get(k).getFile()));
                                // mappedPaths lists only the files placed on the map; onPostExecute
                                // uses it for the empty state and the initial camera position.
                                mappedPaths.add(MainActivity.filesPath.get(k).getFile().toString());
                            } else {
                                Log.e(TAG, "addItems: Latitude: not found !");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Runs whether or not EXIF had coordinates, so a photo without them is
                        // cached once as 0.0,0.0.
                        dataBaseHandler.addLatLong(MainActivity.filesPath.get(k).getFile().toString(), String.valueOf(latitude), String.valueOf(longitude));
                    } else {
                        try {
                            // For example, a cached "48.85,2.35" gives 48.85 and 2.35 and is
                            // added. A cached "0.0,0.0" fails the nonzero check below and gets no
                            // marker.
                            float latitude = Float.parseFloat(latLongString.split(",")[0]);
                            float longitude = Float.parseFloat(latLongString.split(",")[1]);
                            if (latitude != 0 && longitude != 0) {
                                mClusterManager.addItem(new Person(new LatLng(latitude, longitude),
                                        MainActivity.filesPath.get(k).getFile().getName(), drawable, MainActivity.filesPath.get(k).getFile()));
                                mappedPaths.add(MainActivity.filesPath.get(k).getFile().toString());
                            }

                        } catch (Exception e) {
                            // A cached value that will not parse skips only that file.
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any other exception stops the whole walk; items added before it stay on the map.
            Log.d("addItems", "addItems: " + e.getMessage() + "////");
            e.printStackTrace();
        }
    }


    @Override
    public void onDataChangeHiddenCollection() {
        // Setting isRefresh makes the next visible makeList start a new load; the host is then
        // asked to refresh.
        isRefresh = true;
        refreshListByPlace.refreshByPlace();
    }

    @Override
    public void onDataChangeImageOpen() {
        onDataChangeHiddenCollection();
    }

    @SuppressLint("StaticFieldLeak")
    class AddItemsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the main thread before the background work. Each load gets a new ClusterManager.
         * The map's camera-idle, marker and info-window events are routed to it, so it re-clusters
         * when the camera stops and reports clicks to the four callbacks here.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            mapLayout.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.GONE);
            getMap().clear();
            mappedPaths.clear();
            mClusterManager = new ClusterManager<Person>(activity, getMap());
            mClusterManager.setRenderer(new PersonRenderer());
            getMap().setOnCameraIdleListener(mClusterManager);
            getMap().setOnMarkerClickListener(mClusterManager);
            getMap().setOnInfoWindowClickListener(mClusterManager);
            mClusterManager.setOnClusterClickListener(PlacesFragment.this);
            mClusterManager.setOnClusterInfoWindowClickListener(PlacesFragment.this);
            mClusterManager.setOnClusterItemClickListener(PlacesFragment.this);
            mClusterManager.setOnClusterItemInfoWindowClickListener(PlacesFragment.this);

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on the worker thread; items are added there and not drawn until cluster() in
            // onPostExecute.
            mClusterManager.clearItems();
            addItems();
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Back on the main thread, cluster() groups and renders everything added in
            // doInBackground.
            mClusterManager.cluster();
            try {
                progressBar.setVisibility(View.GONE);
                // No mapped files means the map is hidden and the message is shown.
                if (mappedPaths.size() == 0) {
                    mapLayout.setVisibility(View.GONE);
                    errorTextView.setVisibility(View.VISIBLE);
                } else {
                    mapLayout.setVisibility(View.VISIBLE);
                    errorTextView.setVisibility(View.GONE);
                    // The first mapped file's coordinates are read back from the database. A file
                    // found through EXIF was cached earlier in the same pass, so its lookup finds
                    // the pair. The camera then zooms to level 5 there.
                    String latLongString = dataBaseHandler.getLatLong(mappedPaths.get(0));

                    latitude = Double.parseDouble(latLongString.split(",")[0]);
                    longitude = Double.parseDouble(latLongString.split(",")[1]);

                    CameraUpdate center =
                            CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 5);
                    googleMap.animateCamera(center);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds marker icons from the photos. One IconGenerator wraps a single padded ImageView for
     * lone photos. The other wraps the multi_profile layout for a collage labelled with the
     * cluster size.
     */
    private class PersonRenderer extends DefaultClusterRenderer<Person> {
        private final IconGenerator mIconGenerator = new IconGenerator(activity);
        private final IconGenerator mClusterIconGenerator = new IconGenerator(activity);
        private final ImageView mImageView;
        private final ImageView mClusterImageView;
        private final int mDimension;
        Drawable drawable;
        Bitmap icon;
        List<Drawable> profilePhotos;

        public PersonRenderer() {
            super(activity, getMap(), mClusterManager);

            View multiProfile = getLayoutInflater().inflate(R.layout.multi_profile, null);
            mClusterIconGenerator.setContentView(multiProfile);
            mClusterImageView = multiProfile.findViewById(R.id.image);

            mImageView = new ImageView(activity);
            // Side of a thumbnail in pixels; it sizes the single-photo view and each collage tile.
            mDimension = (int) getResources().getDimension(R.dimen._40sdp);
            mImageView.setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));
            int padding = (int) getResources().getDimension(R.dimen._2sdp);
            mImageView.setPadding(padding, padding, padding, padding);
            mIconGenerator.setContentView(mImageView);
        }

        @Override
        protected void onBeforeClusterItemRendered(Person person, MarkerOptions markerOptions) {

            // Decodes the file again every time the marker is rendered; the marker title is the
            // file name.
            Drawable drawable = Drawable.createFromPath(person.mFile.toString());
            mImageView.setImageDrawable(drawable);
            Bitmap icon = mIconGenerator.makeIcon();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon)).title(person.name);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<Person> cluster, MarkerOptions markerOptions) {
            // Draw multiple people.
            profilePhotos = new ArrayList<Drawable>(Math.min(4, cluster.getSize()));
            // Every collage tile gets the same square bounds as a single thumbnail.
            int width = mDimension;
            int height = mDimension;

            for (Person p : cluster.getItems()) {
                // Draw 4 at most.
                if (profilePhotos.size() == 4) break;
                drawable = Drawable.createFromPath(p.mFile.toString());
                // A photo that is gone or cannot be decoded is left out of the collage.
                if (drawable == null) continue;
                drawable.setBounds(0, 0, width, height);
                profilePhotos.add(drawable);
            }
            // Combines the collected drawables, at most four, into the collage shown in the
            // cluster layout.
            MultiDrawable multiDrawable = new MultiDrawable(profilePhotos);
            multiDrawable.setBounds(0, 0, width, height);

            mClusterImageView.setImageDrawable(multiDrawable);
            // The label is the full cluster size, so a cluster of 7 photos shows "7" even though
            // only four are drawn.
            icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Render as a cluster only when it holds more than one item.
            return cluster.getSize() > 1;
        }
    }

    /**
     * Implemented by the host; refreshByPlace is called after hidden-collection or image-view
     * changes.
     */
    public interface RefreshListByPlace {
        void refreshByPlace();
    }
}
