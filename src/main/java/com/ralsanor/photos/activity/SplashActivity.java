/*
 * Entry screen that asks for storage read and write permission, then builds the media list that
 * MainActivity shows. When permission is granted, it queries photos and refills
 * MainActivity.filesPath with them. It then queries videos and appends those, and only after both
 * steps opens MainActivity and closes itself. When permission is denied, it shows a toast and
 * closes. The nested callbacks fix this order: photos go in before videos, and MainActivity never
 * starts with a half-filled list.
 */
package com.ralsanor.photos.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jiajunhui.xapp.medialoader.MediaLoader;
import com.jiajunhui.xapp.medialoader.bean.PhotoItem;
import com.jiajunhui.xapp.medialoader.bean.PhotoResult;
import com.jiajunhui.xapp.medialoader.bean.VideoItem;
import com.jiajunhui.xapp.medialoader.bean.VideoResult;
import com.jiajunhui.xapp.medialoader.callback.OnPhotoLoaderCallBack;
import com.jiajunhui.xapp.medialoader.callback.OnVideoLoaderCallBack;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.ralsanor.photos.R;
import com.ralsanor.photos.fragment.CollectionsFragment;
import com.ralsanor.photos.fragment.PhotosFragment;
import com.ralsanor.photos.model.CollectionImageModel;
import com.ralsanor.photos.utility.AdManager;

import java.io.File;
import java.util.ArrayList;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature and fullscreen flag must be set before setContentView. Requesting a
        // feature after content has been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // Built before MainActivity starts. MainActivity then reaches AdManager only through its
        // static members, such as interstitialAd and bannerAds.
        new AdManager(this);

        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        String rationale = "Please provide all permissions...";
        Permissions.Options options = new Permissions.Options()
                .setRationaleDialogTitle("Info")
                .setSettingsDialogTitle("Warning");


        Permissions.check(this, permissions, rationale, options, new PermissionHandler() {
            @Override
            public void onGranted() {
                MediaLoader.getLoader().loadPhotos(SplashActivity.this, new OnPhotoLoaderCallBack() {
                    @Override
                    public void onResult(PhotoResult photoResult) {
                        try {
                            // All four static lists are cleared together, so a repeat launch does
                            // not append to stale entries.
                            CollectionsFragment.collectionAlbumModelArrayList.clear();
                            PhotosFragment.photosModelList.clear();
                            PhotosFragment.headerList.clear();
                            MainActivity.filesPath.clear();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Each photo becomes a model flagged as an image, holding a File made from
                        // the photo's path.
                        for (PhotoItem item : photoResult.getItems()) {
                            CollectionImageModel model = new CollectionImageModel();
                            model.setImage(true);
                            model.setFile(new File(item.getPath()));
                            MainActivity.filesPath.add(model);
                        }

                        // The video query starts only from inside the photo result, so the two
                        // loads run one after the other.
                        MediaLoader.getLoader().loadVideos(SplashActivity.this, new OnVideoLoaderCallBack() {
                            @Override
                            public void onResult(VideoResult videoResult) {
                                for (VideoItem item : videoResult.getItems()) {
                                    CollectionImageModel model = new CollectionImageModel();
                                    // Videos are flagged as not images, which is how the pages can
                                    // tell the two kinds apart in the shared list.
                                    model.setImage(false);
                                    model.setFile(new File(item.getPath()));
                                    MainActivity.filesPath.add(model);
                                }
                                // Reached only after both loads, so MainActivity begins with the
                                // full list, which it then sorts by modification time.
                                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                finish();
                            }
                        });
                    }
                });
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                // Without the permissions nothing is loaded, and the app closes after the message.
                Toast.makeText(SplashActivity.this, "You need to access all permissions to open " + getResources().getString(R.string.app_name) + " !", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
}
