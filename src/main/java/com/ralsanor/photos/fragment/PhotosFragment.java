/*
 * Shows the device's photos and videos as a date-grouped grid with multi-select actions.
 * MakeAdapterTask builds a list from MainActivity.filesPath on a worker thread, putting a header
 * entry before the first file of each date, and makes it the static photosModelList on the UI
 * thread. PhotosAdapter and the grid's span lookup both read that same flat list. Selection is
 * kept in two places that must agree: the selected and checked flags on each model, and the
 * stringified indices in selectedPositions.
 * menuShowOrHide derives menu, title and navigation state from selectedPositions, and every action
 * that changes files ends by calling refreshListByPhotos so the host can reload.
 */
package com.ralsanor.photos.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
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
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import com.amazing.commons.MyGridLayoutManager;
import com.amazing.commons.MyRecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ralsanor.photos.R;
import com.ralsanor.photos.activity.HiddenCollectionsActivity;
import com.ralsanor.photos.activity.ImageOpenActivity;
import com.ralsanor.photos.activity.MainActivity;
import com.ralsanor.photos.activity.MoveCopyActivity;
import com.ralsanor.photos.activity.PrivacyPolicyActivity;
import com.ralsanor.photos.asynctasks.HideTask;
import com.ralsanor.photos.database.DataBaseHandler;
import com.ralsanor.photos.model.CollectionImageModel;
import com.ralsanor.photos.model.PathPosModel;
import com.ralsanor.photos.model.PhotosModel;
import com.ralsanor.photos.utility.ConstantsVar;
import com.ralsanor.photos.utility.PreferenceUtil;
import com.ralsanor.photos.utility.Utility;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Receives change callbacks from ImageOpenActivity and HiddenCollectionsActivity, which it
 * registers through their static setFileModification before launching them. Both callbacks lead to
 * a full rebuild of the list.
 */
public class PhotosFragment extends Fragment implements ImageOpenActivity.FilesModificationOpenImage, HiddenCollectionsActivity.FilesModificationHiddenCollection {

    private String TAG = PhotosFragment.class.getCanonicalName() + " ";

    /**
     * Implemented by the host. Called after the camera, delete, hide and move/copy actions and
     * after external changes, so other views showing the same files can reload.
     */
    public interface RefreshListByPhotos {
        void refreshByPhotos();
    }

    private AppCompatActivity activity;
    private LinearLayout navigation;

    private TextView errorTextView;
    /**
     * Flat list of header and image entries whose indices are the RecyclerView adapter positions.
     * Every header is directly followed by the entries sharing its dateStr. It is static, so the
     * constructor resets it to keep a new instance from showing a previous instance's entries.
     */
    public static List<PhotosModel> photosModelList = new ArrayList<>();
    private MyRecyclerView photosRecyclerView;
    private ProgressBar progressBar;
    /**
     * Date strings that already have a header entry, used to avoid a second header for the same
     * date. Replaced with a fresh list at the start of each rebuild.
     */
    public static List<String> headerList = new ArrayList<>();

    private ActionBar actionBar;
    private MenuItem shareMenuItem;
    private MenuItem deleteMenuItem;
    private MenuItem cameraMenuItem;
    private MenuItem hideMenuItem;
    private MenuItem selectAllMenuItem;
    private MenuItem copyToMenuItem;
    private MenuItem moveToMenuItem;
    private MenuItem privacyPolicyMenuItem;
    private MenuItem rateUsMenuItem;
    private MenuItem shareAppMenuItem;
    private MenuItem hideCollectionMenuItem;

    private PhotosAdapter photosAdapter;
    /**
     * Adapter positions of selected images, stored as decimal strings so that remove(String)
     * removes by value rather than by index. The entries are tied to current list indices, so any
     * insertion or removal in photosModelList shifts what they point at.
     */
    private List<String> selectedPositions = new ArrayList<>();
    /**
     * Request code that tells onActivityResult a MoveCopyActivity result arrived, which triggers a
     * full rebuild.
     */
    private int MOVE_COPY_REQUEST = 100;

    private MyGridLayoutManager myGridLayoutManager;

    private RefreshListByPhotos refreshListByPhotos;

    /**
     * Target file of the pending camera capture, kept between starting the camera and
     * onActivityResult.
     */
    private File pathImage;
    private int CAMERA = 110;

    /**
     * Starts at 3 columns, is replaced by the saved preference in the constructor and changes with
     * pinch zoom.
     */
    private int COLUMN_COUNT = 3;

    /**
     * Used when the framework recreates the fragment. activity, navigation and refreshListByPhotos
     * then stay null: onCreateView takes activity and refreshListByPhotos from getActivity(), and
     * menuShowOrHide's try block absorbs a null navigation.
     */
    public PhotosFragment() {
    }

    /**
     * Reads the saved column count, with the current value of 3 as the default when nothing has
     * been stored.
     */
    public PhotosFragment(AppCompatActivity activity, LinearLayout navigation, RefreshListByPhotos refreshListByPhotos) {
        this.activity = activity;
        this.navigation = navigation;
        this.refreshListByPhotos = refreshListByPhotos;
        photosModelList = new ArrayList<>();
        COLUMN_COUNT = PreferenceUtil.getInt(activity, PreferenceUtil.COLUMN_PHOTOS, COLUMN_COUNT);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are delivered to this fragment.
        setHasOptionsMenu(true);
        if (activity == null) {
            activity = (AppCompatActivity) getActivity();
            refreshListByPhotos = (RefreshListByPhotos) activity;
        }
        View view = inflater.inflate(R.layout.fragment_photos, container, false);
        actionBar = activity.getSupportActionBar();

        // The tinted close icon replaces the up arrow. menuShowOrHide enables it only while
        // something is selected, so the home button acts as "clear selection".
        Drawable closeDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_close);
        closeDrawable.setColorFilter(getResources().getColor(R.color.menuIconTint), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(closeDrawable);

        progressBar = view.findViewById(R.id.progressBar);
        errorTextView = view.findViewById(R.id.errorTextView);
        photosRecyclerView = view.findViewById(R.id.photosRecyclerView);

        // Pinch zoom changes the column count between 2 and ConstantsVar.MAX_COLUMN_COUNT, and
        // each change is saved so the next constructor picks it up. For example, at 3 columns a
        // zoom-out sets 4 columns and stores 4, while at 2 columns a zoom-in does nothing.
        MyRecyclerView.MyZoomListener myZoomListener = new MyRecyclerView.MyZoomListener() {
            @Override
            public void zoomOut() {
                if (myGridLayoutManager.getSpanCount() < ConstantsVar.MAX_COLUMN_COUNT) {
                    myGridLayoutManager.setSpanCount(myGridLayoutManager.getSpanCount() + 1);
                    COLUMN_COUNT = myGridLayoutManager.getSpanCount();
                    PreferenceUtil.setInt(activity, PreferenceUtil.COLUMN_PHOTOS, COLUMN_COUNT);
                }
            }

            @Override
            public void zoomIn() {
                if (myGridLayoutManager.getSpanCount() > 2) {
                    myGridLayoutManager.setSpanCount(myGridLayoutManager.getSpanCount() - 1);
                    COLUMN_COUNT = myGridLayoutManager.getSpanCount();
                    PreferenceUtil.setInt(activity, PreferenceUtil.COLUMN_PHOTOS, COLUMN_COUNT);
                }
            }
        };
        photosRecyclerView.setupZoomListener(myZoomListener);
        // The zoom listener above reads myGridLayoutManager only when a gesture fires, so it can
        // be created before the layout manager exists.
        myGridLayoutManager = new MyGridLayoutManager(activity, COLUMN_COUNT);

        // headers span the whole row
        myGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the live span count, so headers keep filling the row after a zoom. With 4
                // columns a header takes 4 spans and each image takes 1.
                if (photosModelList.get(position).getViewType() == ConstantsVar.VIEW_HEADER) {
                    return myGridLayoutManager.getSpanCount();
                }
                return 1;
            }
        });
        photosRecyclerView.setLayoutManager(myGridLayoutManager);

        // Starts an asynchronous build. photosAdapter is only assigned in
        // MakeAdapterTask.onPostExecute, and only when the list is non-empty.
        makeAdapter();

        return view;
    }

    /**
     * Caches every item so menuShowOrHide can toggle them later, then applies the current
     * selection state, because the menu may be created after the selection has changed.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.photos_fragment, menu);
        cameraMenuItem = menu.findItem(R.id.camera);
        hideCollectionMenuItem = menu.findItem(R.id.hideCollection);
        privacyPolicyMenuItem = menu.findItem(R.id.privacyPolicy);
        rateUsMenuItem = menu.findItem(R.id.rateUs);
        shareAppMenuItem = menu.findItem(R.id.shareApp);
        hideMenuItem = menu.findItem(R.id.hide);
        shareMenuItem = menu.findItem(R.id.share);
        deleteMenuItem = menu.findItem(R.id.delete);
        selectAllMenuItem = menu.findItem(R.id.seleteAll);
        copyToMenuItem = menu.findItem(R.id.copyTo);
        moveToMenuItem = menu.findItem(R.id.moveTo);
        Utility.menuItemIconTint(activity, cameraMenuItem);
        Utility.menuItemIconTint(activity, shareMenuItem);
        Utility.menuItemIconTint(activity, deleteMenuItem);
        menuShowOrHide();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * The selection-based actions read selectedPositions as indices into photosModelList, so they
     * act on the positions that were current when the selection was made. The super result is
     * always returned.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // Home is visible only while a selection exists, and pressing it clears the selection.
            case android.R.id.home:
                photosAdapter.deselectAll();
                break;

            case R.id.camera:
                // The photo is written to the public DCIM directory as IMG_ plus a timestamp plus
                // .jpg. The FileProvider authority is the package name followed by a string
                // resource suffix, and it must match the declared provider or getUriForFile
                // throws.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                pathImage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString(),
                        "IMG_" + simpleDateFormat.format(new Date()) + ".jpg");
                Uri photoURI = FileProvider.getUriForFile(activity,
                        activity.getPackageName() + activity.getResources().getString(R.string.file_provider), pathImage);
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera app write the full image to pathImage. The grant
                // flag lets that app access the content URI.
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(cameraIntent, CAMERA);
                break;

            // Collects the paths of the selected images and clears each one's flag with a row
            // refresh. deselectAll then resets the headers and empties selectedPositions.
            case R.id.share:
                List<String> listPaths = new ArrayList<>();
                for (String position : selectedPositions) {
                    int p = Integer.valueOf(position);
                    listPaths.add(photosModelList.get(p).getFile().toString());
                    photosModelList.get(p).setSelected(false);
                    photosAdapter.notifyItemChanged(p);
                }
                // Plural message chosen by count; for example 3 paths selects the "other" form
                // with 3 as its argument.
                Utility.shareMultiple(listPaths, activity,
                        getResources().getQuantityString(R.plurals.share_msg, listPaths.size(), listPaths.size()));
                photosAdapter.deselectAll();
                break;

            case R.id.seleteAll:
                photosAdapter.selectAll();
                break;

            // Nothing is deleted until the positive button is pressed. Cancel leaves the selection
            // as it is.
            case R.id.delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Delete");
                builder.setIcon(android.R.drawable.ic_delete);
                builder.setMessage(getResources().getQuantityString(R.plurals.delete_msg_files, selectedPositions.size(), selectedPositions.size()));
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                builder.show();
                break;

            case R.id.hide:
                // Pairs each selected path with its list position for HideTask.
                ArrayList<PathPosModel> pathPosModelList = new ArrayList<>();
                for (String p : selectedPositions) {
                    int intP = Integer.valueOf(p);
                    PathPosModel pathPosModel = new PathPosModel();
                    pathPosModel.setPosition(intP);
                    pathPosModel.setPath(photosModelList.get(intP).getFile().toString());
                    pathPosModelList.add(pathPosModel);
                }
                // The Handler is created in a menu callback on the main thread, so handleMessage
                // runs there and may change the list and the adapter.
                Handler handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(@NonNull Message message) {
                        // Only a "DONE" message changes anything. An image is removed if it is
                        // selected, a header if it is checked. After a removal p is
                        // decremented so the shifted entry is examined next, while i keeps
                        // counting original indices to match selectedPositions. Example: with
                        // images at 2 and 3 selected, index 2 is removed, then the old index 3,
                        // now at 2, is checked with i equal to 3. The loop stops once every
                        // selected index has been consumed.
                        if (message.obj.equals("DONE")) {
                            int i = 0;
                            for (int p = 0; p < photosModelList.size(); p++, i++) {
                                PhotosModel photosModel = photosModelList.get(p);
                                if (photosModel.getViewType() == ConstantsVar.VIEW_IMAGE ? photosModel.isSelected() : photosModel.isChecked()) {
                                    photosModelList.remove(p);
                                    photosAdapter.notifyItemRemoved(p);
                                    photosAdapter.notifyItemRangeChanged(p, photosModelList.size());
                                    p--;
                                    selectedPositions.remove(String.valueOf(i));
                                    if (selectedPositions.size() == 0) {
                                        break;
                                    }
                                }
                            }
                            photosAdapter.deselectAll();
                            menuShowOrHide();
                            refreshListByPhotos.refreshByPhotos();
                        }
                        return false;
                    }
                });
                // Runs the hide on the thread pool; HideTask reports back through the handler.
                new HideTask(activity, pathPosModelList, handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.copyTo:
                // Paths are handed over under "files" with the action "Copy". The selection is
                // cleared right away, and the list is rebuilt only if MoveCopyActivity returns
                // RESULT_OK.
                ArrayList<String> copyFiles = new ArrayList<>();
                for (String p : selectedPositions) {
                    int i = Integer.valueOf(p);
                    copyFiles.add(photosModelList.get(i).getFile().toString());
                }
                Intent intent = new Intent(activity, MoveCopyActivity.class);
                intent.putExtra("copy_move_action", "Copy");
                intent.putStringArrayListExtra("files", copyFiles);
                startActivityForResult(intent, MOVE_COPY_REQUEST);
                photosAdapter.deselectAll();
                break;

            case R.id.moveTo:
                // Same as copy, but with the action "Move"; moved files leave this list when the
                // rebuild runs.
                ArrayList<String> moveFiles = new ArrayList<>();
                for (String p : selectedPositions) {
                    int i = Integer.valueOf(p);
                    moveFiles.add(photosModelList.get(i).getFile().toString());
                }
                Intent intentMove = new Intent(activity, MoveCopyActivity.class);
                intentMove.putExtra("copy_move_action", "Move");
                intentMove.putStringArrayListExtra("files", moveFiles);
                startActivityForResult(intentMove, MOVE_COPY_REQUEST);
                photosAdapter.deselectAll();
                break;

            case R.id.hideCollection:
                // Registers this fragment as the static callback before launching, so that
                // onDataChangeHiddenCollection reaches it.
                HiddenCollectionsActivity.setFileModification(this);
                startActivity(new Intent(activity, HiddenCollectionsActivity.class));
                break;

            case R.id.privacyPolicy:
                startActivity(new Intent(activity, PrivacyPolicyActivity.class));
                break;

            case R.id.rateUs:
                // Opens the store listing for this package through an ACTION_VIEW intent.
                String url = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;

            case R.id.shareApp:
                Utility.shareApp(activity);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Results other than RESULT_OK are ignored, so a cancelled capture changes neither the list
     * nor the MediaStore.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA) {
                try {
                    ContentValues values = new ContentValues();
                    // Inserts a MediaStore row with the file path and the capture time, so the new
                    // photo becomes visible to other apps.
                    values.put(MediaStore.Images.Media.DATA, pathImage.toString());
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    CollectionImageModel collectionImageModel = new CollectionImageModel();
                    collectionImageModel.setImage(true);
                    collectionImageModel.setFile(pathImage);
                    // Prepending to MainActivity.filesPath keeps the photo at the front when the
                    // list is rebuilt later.
                    MainActivity.filesPath.add(0, collectionImageModel);
                    // With no grid yet (the list was empty) the grid is built from filesPath
                    // instead of being patched.
                    if (photosAdapter == null) {
                        makeAdapter();
                        refreshListByPhotos.refreshByPhotos();
                        return;
                    }
                    // Uses the file's last-modified time with the same format as MakeAdapterTask,
                    // so the header keys match.
                    String dateStr = ConstantsVar.dd_MMMM_yyyy.format(new Date(collectionImageModel.getFile().lastModified()));
                    // A header is added at index 0 only if no header exists yet for that date.
                    if (!headerList.contains(dateStr)) {
                        headerList.add(dateStr);
                        PhotosModel photosModel = new PhotosModel();
                        photosModel.setViewType(ConstantsVar.VIEW_HEADER);
                        photosModel.setDateStr(dateStr);
                        photosModelList.add(0, photosModel);
                        photosAdapter.notifyItemInserted(0);
                        photosAdapter.notifyItemRangeChanged(0, photosModelList.size());
                    }
                    PhotosModel photosImageModel = new PhotosModel();
                    photosImageModel.setViewType(ConstantsVar.VIEW_IMAGE);
                    photosImageModel.setDateStr(dateStr);
                    photosImageModel.setImage(collectionImageModel.isImage());
                    photosImageModel.setFile(collectionImageModel.getFile());
                    // The image is placed at index 1, directly below the first header, which is
                    // the new header when one was just added. The range notify rebinds every row
                    // so position-based click listeners point at the shifted indices.
                    photosModelList.add(1, photosImageModel);
                    photosAdapter.notifyItemInserted(1);
                    photosAdapter.notifyItemRangeChanged(0, photosModelList.size());
                    refreshListByPhotos.refreshByPhotos();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == MOVE_COPY_REQUEST) {
                // A move or copy may have changed files anywhere, so the whole list is rebuilt
                // instead of being patched.
                makeAdapter();
                refreshListByPhotos.refreshByPhotos();
            }
        }
    }

    /**
     * Swaps two groups of menu items depending on whether anything is selected, and sets the title
     * to the count, for example "3 selected". The bottom navigation is hidden while a selection
     * exists. Two separate try blocks keep a missing menu from stopping the action bar update.
     */
    private void menuShowOrHide() {

        boolean isSelected = selectedPositions.size() != 0;
        // menu items, action bar and navigation may not be set up yet
        try {
            shareMenuItem.setVisible(isSelected);
            deleteMenuItem.setVisible(isSelected);
            selectAllMenuItem.setVisible(isSelected);
            copyToMenuItem.setVisible(isSelected);
            moveToMenuItem.setVisible(isSelected);
            hideMenuItem.setVisible(isSelected);

            cameraMenuItem.setVisible(!isSelected);
            hideCollectionMenuItem.setVisible(!isSelected);
            privacyPolicyMenuItem.setVisible(!isSelected);
            rateUsMenuItem.setVisible(!isSelected);
            shareAppMenuItem.setVisible(!isSelected);
        } catch (Exception e) {
        }
        try {
            actionBar.setDisplayHomeAsUpEnabled(isSelected);
            if (isSelected) {
                navigation.setVisibility(View.GONE);
                actionBar.setTitle(String.format("%s selected", selectedPositions.size()));
            } else {
                navigation.setVisibility(View.VISIBLE);
                actionBar.setTitle(R.string.app_name);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Zero means the grid is not in selection mode.
     */
    public int getSelectionSize() {
        return selectedPositions.size();
    }

    /**
     * Clears every selection flag and restores the normal menu through deselectAll.
     */
    public void onBackPressed() {
        photosAdapter.deselectAll();
    }


    /**
     * Holds no data of its own. It renders the static photosModelList and writes selection state
     * both to the models and to selectedPositions, and the row view type is the model's viewType.
     */
    private class PhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return photosModelList.get(position).getViewType();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Headers get the header layout; every other view type gets the image layout.
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            if (viewType == ConstantsVar.VIEW_HEADER) {
                View view = layoutInflater.inflate(R.layout.photos_header_item, parent, false);
                return new HeaderViewHolder(view);
            } else {
                View view = layoutInflater.inflate(R.layout.image_item, parent, false);
                return new ImageViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
            if (holder.getItemViewType() == ConstantsVar.VIEW_HEADER) {
                final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                String dateStr = photosModelList.get(position).getDateStr();

                // Compares the stored date string with today and yesterday formatted the same way,
                // so a header reads "Today", "Yesterday" or the raw date.
                Calendar today = Calendar.getInstance();
                Calendar yesterday = Calendar.getInstance();
                yesterday.add(Calendar.DATE, -1);

                if (ConstantsVar.dd_MMMM_yyyy.format(today.getTime()).equals(dateStr)) {
                    headerViewHolder.headerTextView.setText("Today");
                } else if (ConstantsVar.dd_MMMM_yyyy.format(yesterday.getTime()).equals(dateStr)) {
                    headerViewHolder.headerTextView.setText("Yesterday");
                } else {
                    headerViewHolder.headerTextView.setText(dateStr);
                }

                // The checkbox state comes from the header's checked flag, and its visibility from
                // the selected flag. headerCheckVisibility sets that flag on every header while
                // anything is selected, so the boxes appear only in selection mode. INVISIBLE
                // keeps the header height unchanged.
                headerViewHolder.checkBox.setChecked(photosModelList.get(position).isChecked());
                if (photosModelList.get(position).isSelected()) {
                    headerViewHolder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    headerViewHolder.checkBox.setVisibility(View.INVISIBLE);
                }

                // checking a header selects every item of that date
                headerViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Walks forward from the entry after the header while entries share its
                        // dateStr, selecting or deselecting each one and adding or removing its
                        // index. Example: a header at 5 with images at 6, 7 and 8 and another date
                        // at 9 adds "6", "7" and "8", and the walk stops at 9. The contains check
                        // prevents duplicate indices, and the walk also stops at the end of the
                        // list.
                        boolean isChecked = headerViewHolder.checkBox.isChecked();
                        String dateStr = photosModelList.get(position).getDateStr();
                        PhotosModel photosModel = photosModelList.get(position);
                        photosModel.setChecked(isChecked);
                        int p = position + 1;
                        while (dateStr.equalsIgnoreCase(photosModelList.get(p).getDateStr())) {
                            photosModelList.get(p).setSelected(isChecked);
                            if (isChecked) {
                                if (!selectedPositions.contains(String.valueOf(p))) {
                                    selectedPositions.add(String.valueOf(p));
                                }
                            } else {
                                selectedPositions.remove(String.valueOf(p));
                            }
                            p++;
                            if (p == photosModelList.size()) {
                                break;
                            }
                        }
                        menuShowOrHide();
                        headerCheckVisibility();
                    }
                });

            } else {
                final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                // Glide decodes the file at 300 by 300 pixels, shows a half-size thumbnail first
                // and caches both source and result on disk. On failure the placeholder is set,
                // and returning false leaves Glide's own handling in place.
                Glide.with(activity).load(photosModelList.get(position).getFile())
                        .thumbnail(0.5f)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.placeholder))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                imageViewHolder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.placeholder));
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .override(300, 300)
                        .into(imageViewHolder.imageView);

                // Videos show an overlay with their duration; the stored value is the
                // MediaMetadataRetriever duration in milliseconds.
                if (photosModelList.get(position).isImage()) {
                    imageViewHolder.videoLayout.setVisibility(View.GONE);
                } else {
                    imageViewHolder.videoLayout.setVisibility(View.VISIBLE);
                    imageViewHolder.duration.setText(Utility.getDuration(photosModelList.get(position).getDuration()));
                }

                // frameLayout is the selection overlay: it is shown for selected images, and
                // tapping it toggles the selection.
                if (photosModelList.get(position).isSelected()) {
                    imageViewHolder.frameLayout.setVisibility(View.VISIBLE);
                } else {
                    imageViewHolder.frameLayout.setVisibility(View.GONE);
                }

                imageViewHolder.frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSelection(position);
                    }
                });

                // A long press toggles the image, which puts the grid into selection mode when
                // nothing was selected.
                imageViewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        toggleSelection(position);
                        return true;
                    }
                });

                imageViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In selection mode a tap toggles the image. Otherwise the viewer is
                        // opened.
                        if (selectedPositions.size() > 0) {
                            toggleSelection(position);
                        } else {
                            // index of the clicked item among images only, headers skipped
                            int actualposition = 0;
                            // Rebuilds the viewer's static file list from every image in list
                            // order. The loop starts at 1 because a non-empty list always begins
                            // with a header. Example: header 0, images 1 and 2, header 3, image 4:
                            // tapping position 4 counts the images at 1 and 2, so Index is 2.
                            ImageOpenActivity.imageFiles = new ArrayList<>();
                            for (int p = 1; p < photosModelList.size(); p++) {
                                PhotosModel photosModel = photosModelList.get(p);
                                if (photosModel.getViewType() == ConstantsVar.VIEW_IMAGE) {
                                    ImageOpenActivity.imageFiles.add(photosModel.getFile());
                                    if (p < position) {
                                        actualposition++;
                                    }
                                }
                            }
                            // Registers this fragment so that changes made in the viewer trigger a
                            // rebuild here.
                            ImageOpenActivity.setFileModification(PhotosFragment.this);
                            Intent intent = new Intent(activity, ImageOpenActivity.class).putExtra("Index", actualposition);
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * First finds the header above the position by walking back from position - 1. When
         * deselecting, it scans back to index 0 for any other selected image; if there is none,
         * the nearest header above loses both flags. Either way the header is unchecked, because
         * its date is no longer fully selected. When selecting, every header gets the selected
         * flag so its checkbox shows.
         */
        private void toggleSelection(int position) {
            int p = position - 1;
            while (photosModelList.get(p).getViewType() != ConstantsVar.VIEW_HEADER) {
                p--;
            }
            final int headerPosition = p;
            p = headerPosition + 1;
            if (selectedPositions.contains(String.valueOf(position))) {
                selectedPositions.remove(String.valueOf(position));
                photosModelList.get(position).setSelected(false);
                int i = position;
                boolean isAnySelected = false;
                while (i != -1) {
                    if (photosModelList.get(i).getViewType() == ConstantsVar.VIEW_IMAGE) {
                        if (photosModelList.get(i).isSelected()) {
                            isAnySelected = true;
                            break;
                        }
                    }
                    i--;
                }
                if (!isAnySelected) {
                    i = position - 1;
                    while (photosModelList.get(i).getViewType() != ConstantsVar.VIEW_HEADER) {
                        i--;
                    }
                    photosModelList.get(i).setSelected(false);
                    photosModelList.get(i).setChecked(false);
                }
                photosModelList.get(headerPosition).setChecked(false);
            } else {
                selectedPositions.add(String.valueOf(position));
                photosModelList.get(position).setSelected(true);
                for (int i = 0; i < photosModelList.size(); i++) {
                    if (photosModelList.get(i).getViewType() == ConstantsVar.VIEW_HEADER) {
                        photosModelList.get(i).setSelected(true);
                        notifyItemChanged(i);
                    }
                }
                // header is checked only if every item of its date is selected
                while (p != photosModelList.size() && photosModelList.get(p).getViewType() == ConstantsVar.VIEW_IMAGE) {
                    if (!photosModelList.get(p).isSelected()) {
                        photosModelList.get(headerPosition).setChecked(false);
                        break;
                    } else {
                        photosModelList.get(headerPosition).setChecked(true);
                    }
                    p++;
                }
            }
            // A full rebind refreshes every flag changed above, including headers far from the
            // toggled row.
            notifyDataSetChanged();
            menuShowOrHide();
            headerCheckVisibility();
        }

        /**
         * Marks every entry, headers included, as selected and checked, and records each image
         * index once. For example, 2 headers and 5 images leave 5 entries in selectedPositions.
         */
        void selectAll() {
            for (int i = 0; i < photosModelList.size(); i++) {
                photosModelList.get(i).setSelected(true);
                photosModelList.get(i).setChecked(true);
                photosAdapter.notifyItemChanged(i);
                if (photosModelList.get(i).getViewType() == ConstantsVar.VIEW_IMAGE) {
                    if (!selectedPositions.contains(String.valueOf(i))) {
                        selectedPositions.add(String.valueOf(i));
                    }
                }
            }
            menuShowOrHide();
        }

        /**
         * Resets both flags on every entry and empties selectedPositions; menuShowOrHide then
         * restores the normal menu and the navigation.
         */
        void deselectAll() {
            for (int i = 0; i < photosModelList.size(); i++) {
                photosModelList.get(i).setSelected(false);
                photosModelList.get(i).setChecked(false);
                photosAdapter.notifyItemChanged(i);
            }
            selectedPositions.clear();
            menuShowOrHide();
        }

        /**
         * With nothing selected, every entry loses its selected flag, which hides the header
         * checkboxes. Otherwise only headers are marked. An exception from a notify call is logged
         * so the remaining rows still get processed.
         */
        void headerCheckVisibility() {
            for (int i = 0; i < photosModelList.size(); i++) {
                if (selectedPositions.size() == 0) {
                    photosModelList.get(i).setSelected(false);
                } else if (photosModelList.get(i).getViewType() == ConstantsVar.VIEW_HEADER) {
                    photosModelList.get(i).setSelected(true);
                }
                try {
                    notifyItemChanged(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            return photosModelList.size();
        }

        /**
         * Looks up the header views once per holder so binding does not search the view tree
         * again.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView headerTextView;
            CheckBox checkBox;

            public HeaderViewHolder(@NonNull View itemView) {
                super(itemView);
                headerTextView = itemView.findViewById(R.id.headerTextView);
                checkBox = itemView.findViewById(R.id.checkBox);
            }
        }

        /**
         * Looks up the image, video overlay, duration and selection overlay views once per holder.
         */
        class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView, videoPlay;
            RelativeLayout videoLayout;
            TextView duration;
            FrameLayout frameLayout;

            public ImageViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                videoLayout = itemView.findViewById(R.id.videoLayout);
                videoPlay = itemView.findViewById(R.id.videoPlay);
                duration = itemView.findViewById(R.id.duration);
                frameLayout = itemView.findViewById(R.id.frameLayout);
            }
        }
    }


    @SuppressLint("StaticFieldLeak")
    private class MakeAdapterTask extends AsyncTask<Void, Void, Void> {
        // Filled by the worker and handed to the grid in onPostExecute, so the adapter never reads
        // a list that another thread is changing.
        private final List<PhotosModel> newPhotosModelList = new ArrayList<>();
        private final List<String> newHeaderList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            selectedPositions.clear();
            photosModelList.clear();
            headerList = new ArrayList<>();
            photosRecyclerView.removeAllViews();
            progressBar.setVisibility(View.VISIBLE);
            photosRecyclerView.setVisibility(View.GONE);
            errorTextView.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Follows MainActivity.filesPath order, so the grid order and the header order
                // match it. Missing files are skipped, and so is any file whose parent folder sits
                // directly inside ConstantsVar.MY_COLLECTION_DIR.
                for (CollectionImageModel collectionImageModel : MainActivity.filesPath) {
                    if (!collectionImageModel.getFile().exists()) {
                        continue;
                    }
                    if (collectionImageModel.getFile().getParentFile().getParent().equals(ConstantsVar.MY_COLLECTION_DIR)) {
                        continue;
                    }
                    PhotosModel photosModel;

                    String dateStr = ConstantsVar.dd_MMMM_yyyy.format(new Date(collectionImageModel.getFile().lastModified()));
                    photosModel = new PhotosModel();
                    photosModel.setViewType(ConstantsVar.VIEW_IMAGE);
                    photosModel.setDateStr(dateStr);
                    boolean isImage = collectionImageModel.isImage();
                    photosModel.setImage(isImage);
                    photosModel.setFile(collectionImageModel.getFile());
                    if (!isImage) {
                        // Reads the video duration in milliseconds. A failure in the retriever
                        // or in parsing is logged and leaves the duration at 0, so the check
                        // below then drops that video. The retriever is released either way.
                        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                        try {
                            metaRetriever.setDataSource(collectionImageModel.getFile().toString());
                            long duration = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            photosModel.setDuration(duration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                metaRetriever.release();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // skip videos whose duration could not be read
                    if (!isImage) {
                        if (photosModel.getDuration() == 0) {
                            continue;
                        }
                    }
                    // newHeaderList gives each date exactly one header, added just before the
                    // first file with that date that stays in the grid.
                    if (!newHeaderList.contains(dateStr)) {
                        PhotosModel headerModel = new PhotosModel();
                        headerModel.setViewType(ConstantsVar.VIEW_HEADER);
                        headerModel.setDateStr(dateStr);
                        newPhotosModelList.add(headerModel);
                        newHeaderList.add(dateStr);
                    }
                    newPhotosModelList.add(photosModel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * An empty result shows the error text instead of the grid. Otherwise a new adapter is
         * created and attached, and the menu state is recomputed with the selection now empty.
         */
        @Override
        protected void onPostExecute(Void avoid) {
            super.onPostExecute(avoid);
            photosModelList = newPhotosModelList;
            headerList = newHeaderList;
            progressBar.setVisibility(View.GONE);
            if (photosModelList.size() == 0) {
                errorTextView.setVisibility(View.VISIBLE);
                photosRecyclerView.setVisibility(View.GONE);
            } else {
                errorTextView.setVisibility(View.GONE);
                photosRecyclerView.setVisibility(View.VISIBLE);
                photosAdapter = new PhotosAdapter();
                photosRecyclerView.setAdapter(photosAdapter);
            }
            menuShowOrHide();
        }
    }

    /**
     * The progress dialog cannot be cancelled, which keeps the user from acting while entries are
     * being removed.
     */
    @SuppressLint("StaticFieldLeak")
    private class DeleteTask extends AsyncTask<Void, Integer, Void> {

        private ProgressDialog progressDialog;
        // The worker removes entries from this copy, and onPostExecute hands it to the grid, so
        // the adapter never reads a list that another thread is changing.
        private final List<PhotosModel> remainingPhotosModelList = new ArrayList<>(photosModelList);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle("Deleting Files");
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // For each selected image, removes the matching MediaStore row by path, deletes the
            // file and removes its favorite entry. After a removal i is decremented so the shifted
            // entries are examined correctly.
            for (int i = 0; i < remainingPhotosModelList.size(); i++) {
                PhotosModel photosModel = remainingPhotosModelList.get(i);
                if (photosModel.getViewType() == ConstantsVar.VIEW_IMAGE) {
                    if (photosModel.isSelected()) {
                        activity.getContentResolver().delete(MediaStore.Files.getContentUri("external")
                                , MediaStore.Files.FileColumns.DATA + "=?"
                                , new String[]{photosModel.getFile().getAbsolutePath()});
                        photosModel.getFile().delete();
                        new DataBaseHandler(activity).removeFavorite(photosModel.getFile().toString());
                        // The image is the only one of its date when a header comes right before
                        // it and either a header or the end of the list comes right after it.
                        boolean isPreviousHeader = remainingPhotosModelList.get(i - 1).getViewType() == ConstantsVar.VIEW_HEADER;
                        boolean isNextHeader;
                        try {
                            isNextHeader = remainingPhotosModelList.size() != i && remainingPhotosModelList.get(i + 1).getViewType() == ConstantsVar.VIEW_HEADER;
                        } catch (Exception e) {
                            e.printStackTrace();
                            isNextHeader = false;
                        }
                        // the last item counts as followed by a header
                        if (remainingPhotosModelList.size() == i + 1) {
                            isNextHeader = isPreviousHeader;
                        }
                        // Example: a header at 4, a selected image at 5 and a header at 6. The
                        // image is removed, i becomes 4 and the header at 4 is removed, so the old
                        // header 6 now sits at 4. For a last image at 9 under a header at 8, both
                        // entries are removed the same way.
                        remainingPhotosModelList.remove(i);
                        i--;
                        // drop the header left without items
                        if (isPreviousHeader && isNextHeader) {
                            remainingPhotosModelList.remove(i);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            try {
                progressDialog.setMessage(values[0].toString() + " out of " + selectedPositions.size() + " files delete");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the UI thread after the worker has finished the list: it hands the list to the
         * grid, clears the selection, tells the host, and rebinds every row before updating the
         * menu.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            photosModelList = remainingPhotosModelList;
            photosAdapter.deselectAll();
            refreshListByPhotos.refreshByPhotos();
            photosAdapter.notifyDataSetChanged();
            menuShowOrHide();
        }
    }

    /**
     * Public entry point for a full rebuild. It runs on the thread pool rather than the default
     * serial AsyncTask executor.
     */
    public void makeAdapter() {
        new MakeAdapterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called by ImageOpenActivity after it changes files; rebuilds the list and tells the host.
     */
    @Override
    public void onDataChangeImageOpen() {
        makeAdapter();
        refreshListByPhotos.refreshByPhotos();
    }

    /**
     * A change in the hidden collection is handled the same way as a change made in the viewer.
     */
    @Override
    public void onDataChangeHiddenCollection() {
        onDataChangeImageOpen();
    }
}
