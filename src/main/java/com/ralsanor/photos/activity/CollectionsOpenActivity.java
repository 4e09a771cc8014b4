/*
 * Shows a four-column grid of the files handed over through setFilesList, newest first, and only
 * database favourites when the folder extra is exactly "Favorite". The adapter reports selection
 * changes through setSelectionHeader, which switches the action bar between a browsing state and a
 * selection state. Selected files can be shared, deleted, hidden, copied or moved. Delete and hide
 * run background tasks that post "DONE" to a handler, which drops the selected rows and notifies
 * the static listener. MakeAdapter rebuilds the grid off the UI thread after each change. Because
 * the listener is called without a null check, setFileModification must run before this screen
 * changes anything.
 */
package com.ralsanor.photos.activity;

import android.annotation.SuppressLint;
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
import android.widget.ProgressBar;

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
import com.ralsanor.photos.asynctasks.HideTask;
import com.ralsanor.photos.database.DataBaseHandler;
import com.ralsanor.photos.model.CollectionImageModel;
import com.ralsanor.photos.model.PathPosModel;
import com.ralsanor.photos.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollectionsOpenActivity extends AppCompatActivity implements CollectionsOpenAdapter.SetSelectionHeader,
        HiddenCollectionsActivity.FilesModificationHiddenCollection,
        ImageOpenActivity.FilesModificationOpenImage{
    private ProgressBar progressBar;
    private AppCompatActivity activity;
    private ActionBar actionBar;
    private RecyclerView recyclerView;
    /**
     * These stay null until onCreateOptionsMenu inflates the menu, which is why setSelectionHeader
     * wraps their use in a try.
     */
    private MenuItem deleteMenuItem, selectAllMenuItem, shareMenuItem, hideMenuItem, moveToMenuItem, copyToMenuItem, hideCollectionMenuItem;
    private CollectionsOpenAdapter collectionsOpenAdapter;
    /**
     * Restored to the action bar whenever the selection becomes empty.
     */
    private String titleName = "";
    /**
     * Positions stored in the adapter's selection ids index into this list. MakeAdapter replaces
     * the whole list, so rows are never edited from the worker thread.
     */
    private ArrayList<CollectionImageModel> collectionImageModelArrayList = new ArrayList<>();
    private DataBaseHandler dataBaseHandler;
    private String TAG = CollectionsOpenActivity.class.getCanonicalName() + " ";
    /**
     * Static, so it must be set before the activity starts. MakeAdapter sorts it in place, which
     * reorders the caller's list as well.
     */
    private static ArrayList<File> fileArrayList;
    private File folderName = new File("");
    private boolean isFavorite = false;

    /**
     * Told whenever files shown here are deleted, hidden, moved or copied, or when the grid ends
     * up empty.
     */
    private static FilesModificationCollectionsOpen filesModificationCollectionsOpen;

    public static void setFileModification(FilesModificationCollectionsOpen file) {
        filesModificationCollectionsOpen = file;
    }

    /**
     * Stores the caller's list itself rather than a copy.
     */
    public static void setFilesList(ArrayList<File> arrayList) {
        fileArrayList = arrayList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_copy);
        activity = this;
        dataBaseHandler = new DataBaseHandler(this);
        // The "folderName" extra is required. The assert only runs when Java assertions are
        // enabled, so a missing extra otherwise fails in the File constructor.
        String folderName_s = getIntent().getStringExtra("folderName");
        assert folderName_s != null;
        folderName = new File(folderName_s);
        // The external storage root is compared case-insensitively and titled "Internal Storage".
        // Any other folder uses its last path segment.
        if (folderName.toString().equalsIgnoreCase(Environment.getExternalStorageDirectory().toString())) {
            titleName = "Internal Storage";
        } else {
            titleName = folderName.getName();
        }

        // File.equals compares abstract paths, so an extra of "Favorite" sets the flag, but
        // "/sdcard/Favorite" does not.
        if (folderName.equals(new File("Favorite"))) {
            isFavorite = true;
        }

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back);
        upArrow.setColorFilter(getResources().getColor(R.color.menuIconTint), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(upArrow);
        actionBar.setTitle(titleName);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        // This first adapter wraps the still-empty list. MakeAdapter's onPostExecute swaps in a
        // new adapter once files are loaded.
        collectionsOpenAdapter = new CollectionsOpenAdapter(this, collectionImageModelArrayList, false, this);
        makeAdapter();
    }

    @Override
    public void onBackPressed() {
        try {
            if (collectionImageModelArrayList.size() != 0 && collectionsOpenAdapter.getSelectionSize() != 0) {
                collectionsOpenAdapter.deselectAll();
            } else {
                super.onBackPressed();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item gets the shared tint. setSelectionHeader then sets their visibility to match
        // the current selection, because the menu can be created after items were already
        // selected.
        getMenuInflater().inflate(R.menu.collections_open_act, menu);
        hideCollectionMenuItem = menu.findItem(R.id.hideCollection);
        Utility.menuItemIconTint(activity, hideCollectionMenuItem);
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
        Utility.menuItemIconTint(activity, hideMenuItem);
        setSelectionHeader();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.hideCollection:
                // Registers this activity as the hidden-collections listener, so changes made
                // there come back through onDataChangeHiddenCollection.
                HiddenCollectionsActivity.setFileModification(this);
                startActivity(new Intent(activity, HiddenCollectionsActivity.class));
                break;
            case R.id.seleteAll:
                collectionsOpenAdapter.selectAll();
                break;
            case R.id.delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Delete");
                builder.setIcon(android.R.drawable.ic_delete);
                // The message is pluralised by the selection count. For example, 3 selected files
                // picks the plural form and fills in 3.
                builder.setMessage(
                        getResources().getQuantityString(R.plurals.delete_msg_files,
                                collectionsOpenAdapter.getSelectionSize(),
                                collectionsOpenAdapter.getSelectionSize()
                        )
                );
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Selection ids are strings holding list positions. Each is parsed back to
                        // an int and paired with its file path for the background task.
                        List<PathPosModel> list = new ArrayList<>();
                        for (String position : collectionsOpenAdapter.getSelectionIds()) {
                            int myPos = Integer.valueOf(position);
                            PathPosModel pathPosModel = new PathPosModel();
                            pathPosModel.setPosition(myPos);
                            pathPosModel.setPath(collectionImageModelArrayList.get(myPos).getFile().toString());
                            list.add(pathPosModel);
                        }
                        // Built inside the click listener on the UI thread, so it runs there. The
                        // task signals completion by posting a message whose obj is "DONE".
                        @SuppressLint("HandlerLeak") Handler handler = new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(@NonNull Message message) {
                                if (message.obj.equals("DONE")) {
                                    // Removes the selected rows in place. The j-- rechecks the
                                    // index the next row shifted into. For example, with rows 1
                                    // and 2 selected, removing 1 moves the old row 2 to index 1, j
                                    // returns to 0, and the next pass removes it too.
                                    for (int j = 0; j < collectionImageModelArrayList.size(); j++) {
                                        if (collectionImageModelArrayList.get(j).isSelected()) {
                                            collectionImageModelArrayList.remove(j);
                                            collectionsOpenAdapter.notifyItemRemoved(j);
                                            collectionsOpenAdapter.notifyItemRangeChanged(j, collectionImageModelArrayList.size() - j);
                                            j--;
                                        }
                                    }
                                    // Clearing the selection first makes the following
                                    // onBackPressed leave the screen instead of only deselecting.
                                    collectionsOpenAdapter.selectionClear();
                                    filesModificationCollectionsOpen.onDataChangeCollectionsOpen();
                                    if (collectionImageModelArrayList.size() == 0) {
                                        onBackPressed();
                                    }
                                    makeAdapter();
                                }
                                return false;
                            }
                        });
                        // THREAD_POOL_EXECUTOR lets this task run alongside others instead of
                        // queueing behind them on AsyncTask's serial default.
                        new DeleteTask(activity, list, handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                builder.show();
                break;
            case R.id.share:
                // notifyItemChanged redraws each shared row. The share prompt is pluralised by the
                // number of paths, and the selection is cleared afterwards.
                List<String> files = new ArrayList<>();
                for (String position : collectionsOpenAdapter.getSelectionIds()) {
                    int myPos = Integer.valueOf(position);
                    files.add(collectionImageModelArrayList.get(myPos).getFile().toString());
                    collectionsOpenAdapter.notifyItemChanged(myPos);
                }
                Utility.shareMultiple(files, activity, getResources().getQuantityString(R.plurals.share_msg, files.size(),
                        files.size()));
                collectionsOpenAdapter.deselectAll();
                break;
            case R.id.copyTo:
                // The paths are captured before the selection is cleared, so deselecting right
                // after starting the picker does not change what is copied.
                ArrayList<String> arrayListFiles = new ArrayList<>();
                for (String position : collectionsOpenAdapter.getSelectionIds()) {
                    int myPos = Integer.valueOf(position);
                    arrayListFiles.add(collectionImageModelArrayList.get(myPos).getFile().toString());
                }
                Intent intent = new Intent(activity, MoveCopyActivity.class);
                intent.putExtra("copy_move_action", "Copy");
                intent.putStringArrayListExtra("files", arrayListFiles);
                // onActivityResult checks only the result code, not this request code 100.
                startActivityForResult(intent, 100);
                collectionsOpenAdapter.deselectAll();
                break;
            case R.id.moveTo:
                // Works the same as copy, but passes "Move" as the action.
                arrayListFiles = new ArrayList<>();
                for (String position : collectionsOpenAdapter.getSelectionIds()) {
                    int myPos = Integer.valueOf(position);
                    arrayListFiles.add(collectionImageModelArrayList.get(myPos).getFile().toString());
                }
                intent = new Intent(activity, MoveCopyActivity.class);
                intent.putExtra("copy_move_action", "Move");
                intent.putStringArrayListExtra("files", arrayListFiles);
                startActivityForResult(intent, 100);
                collectionsOpenAdapter.deselectAll();
                break;
            case R.id.hide:
                // Built the same way as the delete list, but handed to HideTask, whose handler
                // removes the rows without reloading from disk.
                ArrayList<PathPosModel> list_hide = new ArrayList<>();
                for (String position : collectionsOpenAdapter.getSelectionIds()) {
                    int myPos = Integer.valueOf(position);
                    PathPosModel pathPosModel = new PathPosModel();
                    pathPosModel.setPosition(myPos);
                    pathPosModel.setPath(collectionImageModelArrayList.get(myPos).getFile().toString());
                    list_hide.add(pathPosModel);
                }
                @SuppressLint("HandlerLeak") Handler handler_hide = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(@NonNull Message message) {
                        if (message.obj.equals("DONE")) {
                            // itemRemove counts loop passes and is handed to removeSelection. The
                            // loop stops early once that call returns an empty collection.
                            int itemRemove = 0;
                            for (int j = 0; j < collectionImageModelArrayList.size(); j++) {
                                if (collectionImageModelArrayList.get(j).isSelected()) {
                                    collectionImageModelArrayList.remove(j);
                                    collectionsOpenAdapter.notifyItemRemoved(j);
                                    collectionsOpenAdapter.notifyItemRangeChanged(j, collectionImageModelArrayList.size());
                                    j--;
                                }
                                if (collectionsOpenAdapter.removeSelection(itemRemove).size() == 0) {
                                    break;
                                }
                                itemRemove++;
                            }
                            collectionsOpenAdapter.selectionClear();
                            // Resets the title, the up icon and the menu visibility now that
                            // nothing is selected.
                            setSelectionHeader();
                            filesModificationCollectionsOpen.onDataChangeCollectionsOpen();
                            if (collectionImageModelArrayList.size() == 0) {
                                onBackPressed();
                            }
                        }
                        return false;
                    }
                });
                new HideTask(activity, list_hide, handler_hide).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case android.R.id.home:
                // The up button behaves like back. While selecting, it shows a close icon and only
                // clears the selection.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the move/copy screen notifies the listener and reloads the grid. Any
        // exception from either call is swallowed.
        if (resultCode == RESULT_OK) {
            try {
                filesModificationCollectionsOpen.onDataChangeCollectionsOpen();
                makeAdapter();
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public void setSelectionHeader() {
        boolean isSelected = false;
        if (collectionsOpenAdapter.getSelectionSize() != 0) isSelected = true;
        if (isSelected) {
            actionBar.setTitle(String.format("%s selected", collectionsOpenAdapter.getSelectionSize()));
            Drawable upArrow = ContextCompat.getDrawable(activity, R.drawable.ic_close);
            assert upArrow != null;
            upArrow.setColorFilter(getResources().getColor(R.color.menuIconTint), PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);
        } else {
            Drawable upArrow = ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back);
            assert upArrow != null;
            upArrow.setColorFilter(getResources().getColor(R.color.menuIconTint), PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setTitle(titleName);
        }
        try {
            // Action items are shown only while selecting, and the hidden-collections entry only
            // while not. A null item before the menu exists throws into the empty catch.
            assert shareMenuItem != null;
            shareMenuItem.setVisible(isSelected);
            deleteMenuItem.setVisible(isSelected);
            selectAllMenuItem.setVisible(isSelected);
            copyToMenuItem.setVisible(isSelected);
            moveToMenuItem.setVisible(isSelected);
            hideMenuItem.setVisible(isSelected);
            hideCollectionMenuItem.setVisible(!isSelected);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onDataChangeHiddenCollection() {
        onDataChangeImageOpen();
    }

    private void makeAdapter() {
        // Each call starts a fresh task, and the last one to finish sets the adapter.
        new MakeAdapter().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    private class MakeAdapter extends AsyncTask<Void, Void, Void> {
        // Filled by the worker and handed to the grid in onPostExecute, so the list the current
        // adapter shows is never changed on another thread.
        private final ArrayList<CollectionImageModel> newCollectionImageModelArrayList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown until onPostExecute hides it.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (fileArrayList != null) {
                // Comparing o2 before o1 gives newest first. For example, a file modified at 200
                // sorts ahead of one modified at 100.
                Collections.sort(fileArrayList, (o1, o2) -> Long.valueOf(o2.lastModified()).compareTo(o1.lastModified()));
                for (File file : fileArrayList) {
                    // Files deleted since the list was built are skipped. In favourite mode, each
                    // remaining path is also checked against the database.
                    if (file.exists()) {
                        if (!isFavorite || dataBaseHandler.isFavorite(file.toString())) {
                            CollectionImageModel collectionImageModel = new CollectionImageModel();
                            collectionImageModel.setFile(file);
                            // A row is marked as an image when its MIME type contains "image". All
                            // other rows are treated as non-images.
                            collectionImageModel.setImage(Utility.getMimeType(activity,
                                    file.toString()).contains("image"));
                            newCollectionImageModelArrayList.add(collectionImageModel);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // The adapter is rebuilt around the new list, and deselectAll starts the new adapter
            // with nothing selected.
            collectionImageModelArrayList = newCollectionImageModelArrayList;
            recyclerView.removeAllViews();
            collectionsOpenAdapter = new CollectionsOpenAdapter(CollectionsOpenActivity.this,
                    collectionImageModelArrayList, false, CollectionsOpenActivity.this);
            collectionsOpenAdapter.deselectAll();
            recyclerView.setAdapter(collectionsOpenAdapter);
            // An empty result, including a null file list, notifies the listener and closes the
            // screen.
            if (collectionImageModelArrayList.size() == 0) {
                filesModificationCollectionsOpen.onDataChangeCollectionsOpen();
                onBackPressed();
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDataChangeImageOpen() {
        makeAdapter();
        filesModificationCollectionsOpen.onDataChangeCollectionsOpen();
    }

    /**
     * Implemented by whoever registers through setFileModification, so it can refresh after files
     * here are removed or changed.
     */
    public interface FilesModificationCollectionsOpen {
        void onDataChangeCollectionsOpen();
    }
}
