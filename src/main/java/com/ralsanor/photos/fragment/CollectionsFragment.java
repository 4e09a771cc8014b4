/*
 * Shows the device's photos as a two-column grid of albums and lets the user open, select, delete
 * and create collections or take a new photo. makeAdapter rebuilds the static album list each
 * time: it groups the files in MainActivity.filesPath by folder, sorts those albums by name, puts
 * the app's own collection folders in front, and puts a Favorite album from the database first of
 * all. The adapter reads that list by position, and the selected positions are kept as strings in
 * selectionFolders; menuShowOrHide switches the action bar between normal mode and selection mode.
 * Camera capture, deletion and changes made in the hidden-collection or open-collection screens
 * all end with a rebuild and the host's refreshByCollections callback.
 */
package com.ralsanor.photos.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ralsanor.photos.R;
import com.ralsanor.photos.activity.CollectionsOpenActivity;
import com.ralsanor.photos.activity.HiddenCollectionsActivity;
import com.ralsanor.photos.activity.MainActivity;
import com.ralsanor.photos.activity.PrivacyPolicyActivity;
import com.ralsanor.photos.asynctasks.DeleteTask;
import com.ralsanor.photos.database.DataBaseHandler;
import com.ralsanor.photos.model.CollectionAlbumModel;
import com.ralsanor.photos.model.CollectionImageModel;
import com.ralsanor.photos.model.PathPosModel;
import com.ralsanor.photos.model.PhotosModel;
import com.ralsanor.photos.utility.ConstantsVar;
import com.ralsanor.photos.utility.NewFolderDialog;
import com.ralsanor.photos.utility.Utility;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class CollectionsFragment
        extends Fragment
        implements HiddenCollectionsActivity.FilesModificationHiddenCollection, CollectionsOpenActivity.FilesModificationCollectionsOpen {

    private RecyclerView recyclerView;
    private AppCompatActivity activity;
    private ActionBar actionBar;
    private TextView errorTextView;
    private MyAdapter myAdapter;
    /**
     * Adapter positions of the selected albums, stored as decimal strings, so the count of this
     * list is the number of selected albums.
     */
    private ArrayList<String> selectionFolders = new ArrayList<>();
    /**
     * Albums in display order, indexed by adapter position. It is static and is cleared and
     * refilled by each makeAdapter call.
     */
    public static ArrayList<CollectionAlbumModel> collectionAlbumModelArrayList = new ArrayList<>();

    private MenuItem deleteMenuItem, cameraMenuItem, hideCollection, privacyPolicyMenuItem, rateUsMenuItem, shareAppMenuItem, newCollection;
    private LinearLayout navigation;
    /**
     * Target file of the pending camera capture. It is set when the camera is launched and read
     * back in onActivityResult.
     */
    private File pathImage;
    /**
     * Told after any change to the albums, so the host can refresh its other lists. It is injected
     * or taken from the host activity.
     */
    private RefreshListByCollections refreshListByCollections;

    private String TAG = CollectionsFragment.class.getCanonicalName() + " ";
    /**
     * Request code that ties the camera intent to its result in onActivityResult.
     */
    private int CAMERA = 110;

    /**
     * Callback the host implements to hear that collections changed, after a rebuild, a capture or
     * a delete.
     */
    public interface RefreshListByCollections {
        void refreshByCollections();
    }

    public CollectionsFragment() {
    }

    /**
     * This constructor is needed for callers that pass in the host, bottom navigation and refresh
     * callback. When the framework recreates the fragment it uses the empty constructor, and
     * activity and the refresh callback are recovered in onCreateView.
     */
    public CollectionsFragment(AppCompatActivity activity, LinearLayout navigation, RefreshListByCollections refreshListByCollections) {
        this.activity = activity;
        this.navigation = navigation;
        this.refreshListByCollections = refreshListByCollections;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == CAMERA) {
            try {
                // The DATA path and DATE_TAKEN of now let the system gallery index the captured
                // file.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, pathImage.toString());
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                CollectionImageModel collectionImageModel = new CollectionImageModel();
                collectionImageModel.setImage(true);
                collectionImageModel.setFile(pathImage);

                // Index 0 keeps the newest photo first in the shared file list that makeAdapter
                // groups into albums.
                MainActivity.filesPath.add(0, collectionImageModel);

                // The header key is the file's last-modified day in the dd_MMMM_yyyy format, so
                // every photo from one day shares one header.
                final String date = ConstantsVar.dd_MMMM_yyyy.format(new Date(collectionImageModel.getFile().lastModified()));
                // A header row is added only for a day not yet in headerList, and it goes at the
                // top of the photo list.
                if (!PhotosFragment.headerList.contains(date)) {
                    PhotosFragment.headerList.add(date);

                    PhotosModel photosModel = new PhotosModel();
                    photosModel.setViewType(ConstantsVar.VIEW_HEADER);
                    photosModel.setDateStr(date);
                    PhotosFragment.photosModelList.add(0, photosModel);
                }

                PhotosModel photosModel = new PhotosModel();
                photosModel.setViewType(ConstantsVar.VIEW_IMAGE);
                photosModel.setDateStr(date);

                photosModel.setImage(collectionImageModel.isImage());
                photosModel.setFile(collectionImageModel.getFile());

                // Index 1 puts the image directly after whatever row now sits first, which is the
                // new header when one was just added.
                PhotosFragment.photosModelList.add(1, photosModel);

                // Reuses the hidden-collection handler, which rebuilds the albums and tells the
                // host.
                onDataChangeHiddenCollection();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the number of selected albums, not the list itself.
     */
    public int getSelectionFolders() {
        return selectionFolders.size();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collections, container, false);
        // activity and the refresh callback fall back to the host only when the injected ones are
        // absent, which is the case after the no-argument constructor is used.
        if (activity == null) activity = (AppCompatActivity) getActivity();
        // When no callback was injected, the host activity must implement
        // RefreshListByCollections, or this cast throws ClassCastException.
        if (refreshListByCollections == null) refreshListByCollections = (RefreshListByCollections) activity;

        setHasOptionsMenu(true);
        // The up arrow is replaced with a tinted close icon. It is shown only in selection mode,
        // where pressing it clears the selection.
        actionBar = activity.getSupportActionBar();
        Drawable upArrow = ContextCompat.getDrawable(activity, R.drawable.ic_close);
        upArrow.setColorFilter(getResources().getColor(R.color.menuIconTint), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(upArrow);

        errorTextView = view.findViewById(R.id.errorTextView);
        recyclerView = view.findViewById(R.id.recyclerView);

        // Must run after errorTextView and recyclerView are found, because makeAdapter writes to
        // both.
        makeAdapter();

        return view;
    }

    public void makeAdapter() {
        // Clearing first keeps repeated rebuilds from duplicating albums in the static list.
        collectionAlbumModelArrayList.clear();
        recyclerView.removeAllViews();

        ArrayList<String> listPath = new ArrayList<>();

        for (CollectionImageModel collectionImageModel : MainActivity.filesPath) {
            if (collectionImageModel.getFile().exists()) {
                // Files whose folder sits directly inside MY_COLLECTION_DIR are skipped here. The
                // second pass below builds those albums straight from the disk.
                if (!collectionImageModel.getFile().getParentFile().getParent().equals(ConstantsVar.MY_COLLECTION_DIR)) {
                    try {
                        String parentFilePath = collectionImageModel.getFile().getParentFile().getPath();

                        // listPath holds folder paths already turned into albums, so two folders
                        // with the same name under different parents stay separate albums.
                        if (listPath.contains(parentFilePath)) {
                            for (int i = 0; i < collectionAlbumModelArrayList.size(); i++) {
                                if (collectionAlbumModelArrayList.get(i).getParentFile().getPath().equals(parentFilePath)) {
                                    collectionAlbumModelArrayList.get(i).getFiles().add(collectionImageModel.getFile());
                                    break;
                                }
                            }
                        } else {
                            CollectionAlbumModel collectionAlbumModel = new CollectionAlbumModel();
                            collectionAlbumModel.setParentFile(collectionImageModel.getFile().getParentFile());

                            ArrayList<File> fileArrayList = new ArrayList<>();
                            fileArrayList.add(collectionImageModel.getFile());

                            collectionAlbumModel.setFiles(fileArrayList);
                            collectionAlbumModelArrayList.add(collectionAlbumModel);

                            listPath.add(parentFilePath);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        // Case-insensitive by folder name, so folders named beta and Alpha come out as Alpha, then
        // beta. Only the gallery albums are sorted; everything added afterwards is prepended.
        Collections.sort(collectionAlbumModelArrayList, (o1, o2) ->
                o1.getParentFile().getName().toLowerCase().compareTo(o2.getParentFile().getName().toLowerCase()));

        // listFiles returns null when the collection directory is missing or unreadable, and then
        // no collection albums are added.
        File[] files = new File(ConstantsVar.MY_COLLECTION_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only folders become albums. Every entry inside a folder, files and subfolders
                // alike, is counted as one of its items.
                if (!file.isFile()) {
                    String parentFilePath = file.getPath();

                    File[] files1 = file.listFiles();
                    if (files1 != null) {

                        // An empty collection folder still gets an album with no files, so a newly
                        // created collection stays visible.
                        if (files1.length == 0) {
                            CollectionAlbumModel collectionAlbumModel = new CollectionAlbumModel();
                            collectionAlbumModel.setParentFile(file);
                            collectionAlbumModel.setFiles(new ArrayList<File>());
                            collectionAlbumModelArrayList.add(0, collectionAlbumModel);

                            listPath.add(parentFilePath);
                        }

                        for (File file1 : files1) {
                            // The folder is in listPath once its first file has made its album,
                            // and the later files join that album instead of creating a new one.
                            if (listPath.contains(parentFilePath)) {
                                for (int i = 0; i < collectionAlbumModelArrayList.size(); i++) {
                                    if (collectionAlbumModelArrayList.get(i).getParentFile().getPath().equals(parentFilePath)) {
                                        collectionAlbumModelArrayList.get(i).getFiles().add(file1);
                                        break;
                                    }
                                }
                            } else {
                                CollectionAlbumModel collectionAlbumModel = new CollectionAlbumModel();
                                collectionAlbumModel.setParentFile(file);

                                ArrayList<File> fileArrayList = new ArrayList<>();
                                fileArrayList.add(file1);

                                collectionAlbumModel.setFiles(fileArrayList);
                                // Collection albums are prepended one at a time, so they end up in
                                // reverse listFiles order, ahead of the sorted gallery albums.
                                collectionAlbumModelArrayList.add(0, collectionAlbumModel);

                                listPath.add(parentFilePath);
                            }
                        }

                    }
                }
            }
        }

        DataBaseHandler dataBaseHandler = new DataBaseHandler(activity);
        ArrayList<File> favoriteList = new ArrayList<>();
        // Favorites whose file no longer exists are removed from the database while the list is
        // read, so stale entries are cleaned up on each rebuild.
        for (String filePath : dataBaseHandler.getAllFavorites()) {
            File file = new File(filePath);
            if (file.exists()) {
                favoriteList.add(file);
            } else {
                dataBaseHandler.removeFavorite(filePath);
            }
        }
        if (favoriteList.size() > 0) {
            CollectionAlbumModel collectionAlbumModel = new CollectionAlbumModel();
            // The Favorite album has a plain relative File as its folder only to supply its
            // display name, and the favorite flag marks it as not selectable. Prepended last, it
            // is always the first album.
            collectionAlbumModel.setParentFile(new File("Favorite"));
            collectionAlbumModel.setFiles(favoriteList);
            collectionAlbumModel.setFavorite(true);
            collectionAlbumModelArrayList.add(0, collectionAlbumModel);
        }

        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(layoutManager);
        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);

        // An empty album list shows the error text in place of the grid.
        if (collectionAlbumModelArrayList.size() == 0) {
            errorTextView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            errorTextView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.newCollection:
                // NewFolderDialog reports a created folder through this handler, with what set to
                // CREATE_FOLDER and the folder path in obj. Other messages are ignored.
                Handler handler1 = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(@NonNull Message msg) {
                        if (msg.what == NewFolderDialog.CREATE_FOLDER) {
                            String newFolderPath = msg.obj.toString();

                            CollectionAlbumModel collectionAlbumModel = new CollectionAlbumModel();
                            collectionAlbumModel.setParentFile(new File(newFolderPath));
                            collectionAlbumModel.setFiles(new ArrayList<>());

                            // Prepending puts the new empty collection ahead of even the Favorite
                            // album until the next rebuild.
                            collectionAlbumModelArrayList.add(0, collectionAlbumModel);
                            // The insert is notified at index 0, and the full range is then
                            // refreshed so every row rebinds with its shifted position.
                            myAdapter.notifyItemInserted(0);
                            myAdapter.notifyItemRangeChanged(0, collectionAlbumModelArrayList.size());
                            recyclerView.scrollTo(0, 0);
                        }
                        return false;
                    }
                });

                NewFolderDialog newFolderDialog = new NewFolderDialog(activity, handler1);
                newFolderDialog.newFolderCreate();

                break;
            case R.id.camera:
                // HH is the 24-hour clock, so a morning shot and an evening shot taken at the same
                // clock time on the same day get different file names.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
                pathImage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString(), "IMG_" + formatter.format(new Date()) + ".jpg");
                // The FileProvider authority is the package name followed by the file_provider
                // string resource, so the two must match the provider declared for this app.
                Uri uri = FileProvider.getUriForFile(activity,
                        activity.getPackageName() + activity.getResources().getString(R.string.file_provider),
                        pathImage);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult with request code CAMERA.
                startActivityForResult(intent, CAMERA);
                break;
            case R.id.shareApp:
                Utility.shareApp(activity);
                break;
            case R.id.rateUs:
                // Opens this package's store listing in whatever app handles ACTION_VIEW for the
                // URL.
                String url = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;
            case R.id.privacyPolicy:
                Intent privacyPolicy = new Intent(activity, PrivacyPolicyActivity.class);
                startActivity(privacyPolicy);
                break;
            case R.id.hideCollection:
                // The callback is registered statically before the screen starts, so
                // HiddenCollectionsActivity can reach onDataChangeHiddenCollection afterwards.
                HiddenCollectionsActivity.setFileModification(this);
                Intent hiddenCollection = new Intent(activity, HiddenCollectionsActivity.class);
                startActivity(hiddenCollection);
                break;
            case R.id.delete:
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setTitle("Delete");
                alert.setIcon(android.R.drawable.ic_delete);
                // The plural message takes the selection count both to pick the form and as its
                // argument.
                alert.setMessage(getResources().getQuantityString(R.plurals.delete_msg_folders, selectionFolders.size(), selectionFolders.size()));
                alert.setNegativeButton(android.R.string.cancel, null);
                alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Created inside the button's click callback, so it runs on the main
                        // thread's looper, and DeleteTask's completion message is handled there.
                        Handler handler = new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(@NonNull Message msg) {
                                // Only a message whose obj is DONE triggers the cleanup; any other
                                // message is ignored.
                                if (msg.obj.equals("DONE")) {
                                    for (int i = 0; i < collectionAlbumModelArrayList.size(); i++) {
                                        if (collectionAlbumModelArrayList.get(i).isSelected()) {
                                            try {
                                                // The whole album folder is deleted recursively. An
                                                // IOException is printed, and the album is still
                                                // removed from the list.
                                                FileUtils.deleteDirectory(collectionAlbumModelArrayList.get(i).getParentFile());
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            collectionAlbumModelArrayList.remove(i);

                                            myAdapter.notifyItemRemoved(i);
                                            myAdapter.notifyItemRangeChanged(i, collectionAlbumModelArrayList.size() - i);

                                            selectionFolders.remove(String.valueOf(i));
                                            if (selectionFolders.size() == 0) break;
                                            else --i;
                                        }
                                    }
                                    // Clearing here makes sure selection mode ends even if entries
                                    // are still left after the loop.
                                    selectionFolders.clear();
                                    menuShowOrHide();
                                    refreshListByCollections.refreshByCollections();
                                }
                                return false;
                            }
                        });

                        // Each selected album gives one entry per file, and each entry pairs the
                        // file path with the album's position, for DeleteTask to work through off
                        // the main thread.
                        List<PathPosModel> pathPosModels = new ArrayList<>();
                        for (String pos : selectionFolders) {
                            int position = Integer.valueOf(pos);
                            for (File file : collectionAlbumModelArrayList.get(position).getFiles()) {
                                PathPosModel pathPosModel = new PathPosModel();
                                pathPosModel.setPosition(position);
                                pathPosModel.setPath(file.toString());
                                pathPosModels.add(pathPosModel);
                            }
                        }

                        DeleteTask task = new DeleteTask(activity, pathPosModels, handler);
                        // Runs on the thread pool executor so this delete can run in parallel with
                        // other AsyncTasks instead of waiting in the default serial queue.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                alert.show();
                break;
            case android.R.id.home:
                myAdapter.deselectAll();
                break;
        }
        // Every case breaks rather than returning true, so the superclass result is always
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        // The item references are kept for menuShowOrHide. Only camera, new collection and delete
        // get their icons tinted.
        inflater.inflate(R.menu.collection_fragment, menu);

        cameraMenuItem = menu.findItem(R.id.camera);
        Utility.menuItemIconTint(activity, cameraMenuItem);

        newCollection = menu.findItem(R.id.newCollection);
        Utility.menuItemIconTint(activity, newCollection);

        deleteMenuItem = menu.findItem(R.id.delete);
        Utility.menuItemIconTint(activity, deleteMenuItem);

        hideCollection = menu.findItem(R.id.hideCollection);

        privacyPolicyMenuItem = menu.findItem(R.id.privacyPolicy);
        rateUsMenuItem = menu.findItem(R.id.rateUs);
        shareAppMenuItem = menu.findItem(R.id.shareApp);

        // Applies the current selection state each time the menu is created again.
        menuShowOrHide();

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * With any album selected, only delete is shown, the bottom navigation is hidden, and the
     * title shows the count; otherwise the reverse. The menu items are null until
     * onCreateOptionsMenu has run, and navigation is set only by the three-argument constructor,
     * so each block catches and prints its own exception.
     */
    private void menuShowOrHide() {
        boolean selection = selectionFolders.size() != 0;

        try {
            deleteMenuItem.setVisible(selection);
            cameraMenuItem.setVisible(!selection);
            hideCollection.setVisible(!selection);
            newCollection.setVisible(!selection);
            privacyPolicyMenuItem.setVisible(!selection);
            rateUsMenuItem.setVisible(!selection);
            shareAppMenuItem.setVisible(!selection);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            actionBar.setDisplayHomeAsUpEnabled(selection);
            if (selection) {
                navigation.setVisibility(View.GONE);
                // For example, three selected albums give the title 3 selected.
                actionBar.setTitle(String.format("%s selected", selectionFolders.size()));
            } else {
                navigation.setVisibility(View.VISIBLE);
                actionBar.setTitle(R.string.app_name);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Leaves selection mode by clearing every selection, the same as pressing the up arrow.
     */
    public void onBackPressed() {
        myAdapter.deselectAll();
    }

    @Override
    public void onDataChangeHiddenCollection() {
        try {
            makeAdapter();
            refreshListByCollections.refreshByCollections();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDataChangeCollectionsOpen() {
        onDataChangeHiddenCollection();
    }

    /**
     * Binds collectionAlbumModelArrayList by position. The click listeners capture the bound
     * position, so any change to the list order must be followed by a notify that rebinds the rows
     * it shifts.
     */
    class MyAdapter
            extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(activity.getLayoutInflater().inflate(R.layout.collections_item, null));
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

            final ArrayList<File> files = collectionAlbumModelArrayList.get(position).getFiles();
            if (files != null && files.size() != 0) {
                // The cover is the album's first file, loaded at 300 by 300 and cached on disk.
                // Albums with no files show the placeholder.
                Glide.with(activity)
                        .load(files.get(0))
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.placeholder)
                        )
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e,
                                                        Object model,
                                                        Target<Drawable> target,
                                                        boolean isFirstResource) {
                                // On a failed load the placeholder is set by hand. Returning false
                                // still lets Glide finish its own failure handling.
                                holder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.placeholder));
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource,
                                                           Object model,
                                                           Target<Drawable> target,
                                                           DataSource dataSource,
                                                           boolean isFirstResource) {
                                return false;
                            }
                        })
                        .override(300, 300)
                        .into(holder.imageView);
            } else {
                holder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.placeholder));
            }

            if (collectionAlbumModelArrayList.get(position).isFavorite()) {
                holder.iv_favorite.setVisibility(View.VISIBLE);
            } else {
                holder.iv_favorite.setVisibility(View.GONE);
            }

            if (collectionAlbumModelArrayList.get(position).isSelected()) {
                holder.frameLayout.setVisibility(View.VISIBLE);
            } else {
                holder.frameLayout.setVisibility(View.GONE);
            }

            // An album whose folder is the external storage root is labelled Internal Storage
            // instead of its folder name.
            if (collectionAlbumModelArrayList.get(position).getParentFile().toString().equalsIgnoreCase(Environment.getExternalStorageDirectory().toString())) {
                holder.name.setText("Internal Storage");
            } else {
                holder.name.setText(collectionAlbumModelArrayList.get(position).getParentFile().getName());
            }
            holder.items.setText(
                    getResources()
                            .getQuantityString(R.plurals.items,
                                    files.size(), files.size())
            );

            holder.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The Favorite album is never selected by a long press, so it can't be
                    // deleted. Returning true consumes the press, so no click follows.
                    if (!collectionAlbumModelArrayList.get(position).isFavorite()) {
                        toggleSelection(position);
                    } else {
                        Utility.toastMassage("Favorite files are not selectable !");
                    }
                    return true;
                }
            });
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While any album is selected, a tap changes selection instead of opening the
                    // album.
                    if (selectionFolders.size() > 0) {
                        toggleSelection(position);
                    } else {
                        if (files.size() != 0) {
                            // The file list and this fragment are handed over through static
                            // setters before the launch, and the folder's full path is passed as
                            // the folderName extra.
                            CollectionsOpenActivity.setFileModification(CollectionsFragment.this);
                            CollectionsOpenActivity.setFilesList(collectionAlbumModelArrayList.get(position).getFiles());
                            Intent intent = new Intent(activity, CollectionsOpenActivity.class);
                            intent.putExtra("folderName", collectionAlbumModelArrayList.get(position).getParentFile().toString());
                            startActivity(intent);
                        } else {
                            Utility.toastMassage("No photos or videos in " + holder.name.getText().toString() + " !");
                        }
                    }
                }
            });
        }

        /**
         * The position string is added or removed, and the model's flag is set to match. Rebinding
         * the row shows or hides its selection overlay, and the menu follows the new count.
         */
        private void toggleSelection(int position) {
            if (selectionFolders.contains(String.valueOf(position))) {
                collectionAlbumModelArrayList.get(position).setSelected(false);
                selectionFolders.remove(String.valueOf(position));
            } else {
                collectionAlbumModelArrayList.get(position).setSelected(true);
                selectionFolders.add(String.valueOf(position));
            }
            notifyItemChanged(position);
            menuShowOrHide();
        }

        @Override
        public int getItemCount() {
            return collectionAlbumModelArrayList.size();
        }

        /**
         * Each row is rebound so every overlay disappears, and the empty selection list then
         * restores the normal menu, title and navigation.
         */
        public void deselectAll() {
            for (int position = 0; position < collectionAlbumModelArrayList.size(); position++) {
                collectionAlbumModelArrayList.get(position).setSelected(false);
                notifyItemChanged(position);
            }
            selectionFolders.clear();
            menuShowOrHide();
        }

        /**
         * Holds the views of one grid cell: the clickable root, the cover, the favorite badge, the
         * selection overlay, the name and the item count.
         */
        class MyViewHolder
                extends RecyclerView.ViewHolder {

            RelativeLayout mainLayout;
            ImageView imageView, iv_favorite;
            TextView name, items;
            FrameLayout frameLayout;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                mainLayout = itemView.findViewById(R.id.mainLayout);
                frameLayout = itemView.findViewById(R.id.frameLayout);
                imageView = itemView.findViewById(R.id.imageView);
                name = itemView.findViewById(R.id.name);
                items = itemView.findViewById(R.id.items);
                iv_favorite = itemView.findViewById(R.id.iv_favorite);
            }
        }
    }

}
