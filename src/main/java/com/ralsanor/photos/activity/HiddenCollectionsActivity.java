/*
 * Shows every entry of the hidden directory on external storage in a four-column grid and lets the
 * user select entries to share, delete, copy, move or unhide. makeAdapter rebuilds the model list
 * and a new adapter from the directory. It runs again after an unhide finishes, after
 * MoveCopyActivity returns RESULT_OK, and when ImageOpenActivity reports a change. Selection state
 * lives in the adapter, which calls back setSelectionHeader to switch the title, home icon and
 * menu visibility. DeleteTask and UnHideTask report back through a main-thread Handler whose
 * message object "DONE" starts the refresh, and each change is then forwarded to the static
 * filesModification listener.
 */
package com.ralsanor.photos.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.photos.R;
import com.ralsanor.photos.adapter.CollectionsOpenAdapter;
import com.ralsanor.photos.asynctasks.DeleteTask;
import com.ralsanor.photos.asynctasks.UnHideTask;
import com.ralsanor.photos.model.CollectionImageModel;
import com.ralsanor.photos.model.PathPosModel;
import com.ralsanor.photos.utility.ConstantsVar;
import com.ralsanor.photos.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HiddenCollectionsActivity extends AppCompatActivity implements CollectionsOpenAdapter.SetSelectionHeader, ImageOpenActivity.FilesModificationOpenImage {

    /**
     * Static, so one listener is shared by every instance. It must be set through
     * setFileModification before a delete, unhide, successful copy or move, or image-open change
     * happens, because those paths call it directly.
     */
    private static FilesModificationHiddenCollection filesModification;
    private AppCompatActivity activity;
    private RecyclerView recyclerView;
    private CollectionsOpenAdapter collectionsOpenAdapter;
    private ActionBar actionBar;
    private MenuItem shareMenuItem, deleteMenuItem, selectAllMenuItem, copyToMenuItem, moveToMenuItem, hideMenuItem;
    private TextView errorTextView;
    /**
     * Indexes in this list double as adapter positions. The adapter's selection ids are parsed
     * back into indexes here, so the list must not be reordered between selecting and acting on a
     * selection.
     */
    private ArrayList<CollectionImageModel> collectionImageModelArrayList = new ArrayList<>();
    private String TAG = HiddenCollectionsActivity.class.getCanonicalName() + " ";
    /**
     * Title shown whenever nothing is selected; setSelectionHeader restores it when the selection
     * empties.
     */
    private String folderName = "My Hidden";

    /**
     * Replaces the single shared listener for all instances; call it before starting this
     * activity.
     */
    public static void setFileModification(FilesModificationHiddenCollection filesModification) {
        HiddenCollectionsActivity.filesModification = filesModification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_copy);
        activity = this;
        errorTextView = findViewById(R.id.errorTextView);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable backArrow = ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back);
        backArrow.setColorFilter(getResources().getColor(R.color.menuIconTint), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(backArrow);
        actionBar.setTitle(folderName);
        recyclerView = findViewById(R.id.recyclerView);
        // Four thumbnails per row.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        makeAdapter();
    }

    /**
     * Clears and refills the model list from the directory's current contents, switches between
     * the grid and the empty message, then installs a fresh adapter so positions match the new
     * list.
     */
    private void makeAdapter() {
        String path = Environment.getExternalStorageDirectory().toString();
        File directory = new File(path, ConstantsVar.MY_HIDDEN_DIR);
        collectionImageModelArrayList.clear();
        // listFiles returns null when the directory is missing or unreadable; the list then stays
        // empty and the error text is shown instead of the grid.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                CollectionImageModel collectionImageModel = new CollectionImageModel();
                collectionImageModel.setFile(file);
                // The MIME type is lowercased before the "image" check, so any casing matches; an
                // entry whose type lacks "image" is marked as a non-image.
                String mimeType = Utility.getMimeType(activity, file.toString()).toLowerCase();
                collectionImageModel.setImage(mimeType.contains("image"));
                collectionImageModelArrayList.add(collectionImageModel);
            }
        }
        if (collectionImageModelArrayList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            errorTextView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.GONE);

        }
        recyclerView.removeAllViews();
        collectionsOpenAdapter = new CollectionsOpenAdapter(this, collectionImageModelArrayList, true, this);
        // The new adapter starts with no selection, so ids left from the old list cannot point at
        // the wrong files.
        collectionsOpenAdapter.deselectAll();
        recyclerView.setAdapter(collectionsOpenAdapter);

    }

    @Override
    public void onBackPressed() {
        // The first back press only clears an active selection; back leaves the screen only when
        // nothing is selected.
        if (collectionsOpenAdapter.getSelectionSize() != 0) {
            collectionsOpenAdapter.deselectAll();

        } else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.collections_open_act, menu);
        // hideCollection never shows here, and the hide item is retitled Unhide because on this
        // screen it runs UnHideTask.
        menu.findItem(R.id.hideCollection).setVisible(false);
        shareMenuItem = menu.findItem(R.id.share);
        Utility.menuItemIconTint(activity, shareMenuItem);
        deleteMenuItem = menu.findItem(R.id.delete);
        Utility.menuItemIconTint(activity, deleteMenuItem);
        selectAllMenuItem = menu.findItem(R.id.seleteAll);
        Utility.menuItemIconTint(activity, selectAllMenuItem);
        copyToMenuItem = menu.findItem(R.id.copyTo);
        Utility.menuItemIconTint(activity, copyToMenuItem);
        moveToMenuItem = menu.findItem(R.id.moveTo);
        Utility.menuItemIconTint(activity, moveToMenuItem);
        hideMenuItem = menu.findItem(R.id.hide);
        hideMenuItem.setTitle("Unhide");
        Utility.menuItemIconTint(activity, hideMenuItem);

        // The menu fields are set only now, so the header is applied once more to give the items
        // their first visibility.
        setSelectionHeader();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.seleteAll: {
                collectionsOpenAdapter.selectAll();
                break;
            }
            case R.id.share: {
                List<String> selectedFiles = new ArrayList<>();
                // Selection ids are position strings; each is parsed into an index of
                // collectionImageModelArrayList.
                for (String pos : collectionsOpenAdapter.getSelectionIds()) {
                    int position = Integer.valueOf(pos);
                    selectedFiles.add(collectionImageModelArrayList.get(position).getFile().toString());
                    collectionsOpenAdapter.notifyItemChanged(position);
                }
                // The count is passed twice: once to choose the plural form and once as the format
                // argument, so three files select the plural text showing 3.
                Utility.shareMultiple(selectedFiles, activity, getResources().getQuantityString(R.plurals.share_msg, selectedFiles.size(), selectedFiles.size()));
                collectionsOpenAdapter.deselectAll();
                break;
            }
            case R.id.delete: {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Delete");
                builder.setIcon(android.R.drawable.ic_delete);
                builder.setMessage(getResources().getQuantityString(R.plurals.delete_msg_files, collectionsOpenAdapter.getSelectionSize(), collectionsOpenAdapter.getSelectionSize()));
                builder.setNegativeButton(android.R.string.cancel, null);
                // Paths are collected only when Delete is confirmed, so the selection at that
                // moment is what gets deleted.
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Handler handler = new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(@NonNull Message msg) {
                                if (msg.obj.equals("DONE")) {
                                    // Removes selected models in place using each model's own
                                    // isSelected flag. The i-- steps back because later items
                                    // shift down one slot. With four items and 1 and 2 selected:
                                    // remove 1, i returns to 1, which now holds the old 2; it is
                                    // removed, and the loop ends with two items.
                                    for (int i = 0; i < collectionImageModelArrayList.size(); i++) {
                                        if (collectionImageModelArrayList.get(i).isSelected()) {
                                            collectionImageModelArrayList.remove(i);
                                            collectionsOpenAdapter.notifyItemRemoved(i);
                                            // Rebinds every item after the removed slot so their
                                            // displayed positions match the shifted list.
                                            collectionsOpenAdapter.notifyItemRangeChanged(i, collectionImageModelArrayList.size() - i);
                                            i--;
                                        }
                                    }
                                    collectionsOpenAdapter.selectionClear();
                                    filesModification.onDataChangeHiddenCollection();
                                    if (collectionImageModelArrayList.size() == 0) {
                                        // With the selection already cleared, this back press
                                        // finishes the activity once nothing remains.
                                        onBackPressed();
                                    }
                                }
                                return false;
                            }
                        });

                        List<PathPosModel> selectedFilesList = new ArrayList<>();
                        for (String posString : collectionsOpenAdapter.getSelectionIds()) {
                            int pos = Integer.valueOf(posString);
                            PathPosModel pathPosModel = new PathPosModel();
                            pathPosModel.setPosition(pos);
                            pathPosModel.setPath(collectionImageModelArrayList.get(pos).getFile().toString());
                            selectedFilesList.add(pathPosModel);
                        }
                        // THREAD_POOL_EXECUTOR lets the delete run alongside other AsyncTasks
                        // instead of queueing behind them.
                        new DeleteTask(activity, selectedFilesList, handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                builder.show();

                break;
            }
            // Request code 100; onActivityResult reacts only to RESULT_OK and does not check the
            // code.
            case R.id.copyTo: {
                ArrayList<String> selectedFiles = new ArrayList<>();
                for (String pos : collectionsOpenAdapter.getSelectionIds()) {
                    int position = Integer.valueOf(pos);
                    selectedFiles.add(collectionImageModelArrayList.get(position).getFile().toString());
                }
                Intent intent_copy = new Intent(activity, MoveCopyActivity.class);
                intent_copy.putExtra("copy_move_action", "Copy");
                intent_copy.putStringArrayListExtra("files", selectedFiles);
                startActivityForResult(intent_copy, 100);
                // The file list is already captured in the intent, so clearing the selection here
                // does not change what gets copied.
                collectionsOpenAdapter.deselectAll();
                break;
            }
            case R.id.hide: {
                // Selection is not cleared here; when "DONE" arrives, makeAdapter builds a new
                // adapter, which drops it.
                ArrayList<PathPosModel> pathPosModelArrayList = new ArrayList<>();
                for (String pos : collectionsOpenAdapter.getSelectionIds()) {
                    int position = Integer.valueOf(pos);
                    PathPosModel pathPosModel = new PathPosModel();
                    pathPosModel.setPosition(position);
                    pathPosModel.setPath(collectionImageModelArrayList.get(position).getFile().toString());
                    pathPosModelArrayList.add(pathPosModel);
                }

                Handler handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(@NonNull Message msg) {
                        if (msg.obj.equals("DONE")) {
                            makeAdapter();
                            filesModification.onDataChangeHiddenCollection();
                        }
                        return false;
                    }
                });
                UnHideTask unHideTask = new UnHideTask(activity, pathPosModelArrayList, handler);
                unHideTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            }
            case R.id.moveTo: {
                ArrayList<String> selectedFiles = new ArrayList<>();
                for (String pos : collectionsOpenAdapter.getSelectionIds()) {
                    int position = Integer.valueOf(pos);
                    selectedFiles.add(collectionImageModelArrayList.get(position).getFile().toString());
                }
                Intent intent_move = new Intent(activity, MoveCopyActivity.class);
                intent_move.putExtra("copy_move_action", "Move");
                intent_move.putStringArrayListExtra("files", selectedFiles);
                startActivityForResult(intent_move, 100);
                // As with copy, the paths are already in the intent before the selection is
                // cleared.
                collectionsOpenAdapter.deselectAll();
                break;
            }
            case android.R.id.home: {
                // The home arrow acts like back, so when items are selected it clears the
                // selection instead of leaving.
                onBackPressed();
                break;
            }
        }

        // Every case falls through to the superclass result after handling its action.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful return from a launched activity refreshes the listener and then the grid;
        // an exception from either is only printed.
        if (resultCode == Activity.RESULT_OK) {
            try {
                filesModification.onDataChangeHiddenCollection();
                makeAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setSelectionHeader() {
        // isSelected is true whenever at least one item is selected. It switches both the header and
        // the menu actions between selection mode and normal mode.
        boolean isSelected = collectionsOpenAdapter.getSelectionSize() != 0;
        if (isSelected) {
            // The title shows the selection count, for example "3 selected", and the home icon
            // becomes a close icon.
            actionBar.setTitle(String.format("%s selected", collectionsOpenAdapter.getSelectionSize()));
            Drawable backArrow = ContextCompat.getDrawable(activity, R.drawable.ic_close);
            backArrow.setColorFilter(getResources().getColor(R.color.menuIconTint), PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(backArrow);
        } else {
            Drawable backArrow = ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back);
            backArrow.setColorFilter(getResources().getColor(R.color.menuIconTint), PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(backArrow);
            actionBar.setTitle(folderName);
        }
        // Before onCreateOptionsMenu has run, these menu fields are null; the catch lets the
        // adapter call this method that early without failing.
        try {
            shareMenuItem.setVisible(isSelected);
            deleteMenuItem.setVisible(isSelected);
            selectAllMenuItem.setVisible(isSelected);
            copyToMenuItem.setVisible(isSelected);
            moveToMenuItem.setVisible(isSelected);
            hideMenuItem.setVisible(isSelected);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDataChangeImageOpen() {
        makeAdapter();
        filesModification.onDataChangeHiddenCollection();
    }

    /**
     * Implemented by whatever registers through setFileModification, to be told that hidden files
     * were deleted, unhidden, copied, moved or changed.
     */
    public interface FilesModificationHiddenCollection {
        void onDataChangeHiddenCollection();
    }
}
