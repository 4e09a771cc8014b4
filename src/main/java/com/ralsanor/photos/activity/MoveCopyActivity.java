/*
 * Lets the user pick a destination for copying or moving the files passed in the launching intent,
 * and returns the outcome to the caller. The extra "copy_move_action" ("copy" or "move", in any
 * case) sets the title and chooses the task, and "files" holds the source paths. Existing folders
 * are listed by CopyMoveAdapter, which receives this activity as its listener. The menu's create
 * item instead asks NewFolderDialog for a new folder and runs CopyTask or MoveTask into it. Both
 * feed copyMoveEvent, which sets the result and closes the screen.
 */
package com.ralsanor.photos.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.photos.R;
import com.ralsanor.photos.adapter.CopyMoveAdapter;
import com.ralsanor.photos.asynctasks.CopyTask;
import com.ralsanor.photos.asynctasks.MoveTask;
import com.ralsanor.photos.utility.NewFolderDialog;
import com.ralsanor.photos.utility.Utility;

import java.util.ArrayList;

public class MoveCopyActivity extends AppCompatActivity implements CopyMoveAdapter.CopyMoveListener {


    private String TAG = MoveCopyActivity.class.getCanonicalName()+" ";

    private AppCompatActivity activity;
    private ActionBar actionBar;
    private RecyclerView recyclerView;
    private MenuItem createNewFolder;

    /**
     * Replaced in onCreate by the intent's "files" list of source paths, which is handed unchanged
     * to both the adapter and the tasks.
     */
    private ArrayList<String> paths = new ArrayList<>();
    /**
     * Holds "copy" or "move", compared without regard to case. Any other value leaves the default
     * title, and the create-folder route then starts no task.
     */
    private String action = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_copy);

        activity = MoveCopyActivity.this;
        Intent intent = getIntent();
        action = intent.getStringExtra("copy_move_action");
        paths = intent.getStringArrayListExtra("files");

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back);
        drawable.setColorFilter(getResources().getColor(R.color.menuIconTint), android.graphics.PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(drawable);

        if (action.equalsIgnoreCase("copy")) {
            actionBar.setTitle("Copy to");
        } else if (action.equalsIgnoreCase("move")) {
            actionBar.setTitle("Move to");
        }

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        // The adapter gets the action, the source paths and this activity as its CopyMoveListener.
        CopyMoveAdapter copyMoveAdapter = new CopyMoveAdapter(activity, action, paths, this);
        recyclerView.setAdapter(copyMoveAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.move_copy, menu);
        // Kept so that Utility can tint this item's icon to match the other menu icons.
        createNewFolder = menu.findItem(R.id.createNew);
        Utility.menuItemIconTint(activity, createNewFolder);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.createNew:
                // The dialog reports back through this handler. Only CREATE_FOLDER starts a copy
                // or move, and obj carries the new folder's path.
                Handler handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(@NonNull Message message) {
                        if (message.what == NewFolderDialog.CREATE_FOLDER) {
                            String folderName = message.obj.toString();
                            if (action.equalsIgnoreCase("copy")) {
                                // The task reports back here. A non-zero what means success, and
                                // obj is the list of destination paths. Both branches pass that
                                // list on.
                                Handler handler = new Handler(new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(@NonNull Message message) {
                                        if (message.what != 0) {
                                            copyMoveEvent(true, (ArrayList<String>) message.obj);
                                        } else {
                                            copyMoveEvent(false, (ArrayList<String>) message.obj);
                                        }
                                        return false;
                                    }
                                });
                                // Runs on the thread pool, so the copy does not wait behind tasks
                                // on the serial executor.
                                new CopyTask(activity, paths, handler, folderName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else if (action.equalsIgnoreCase("move")) {
                                // Same contract as the copy handler: a non-zero what means
                                // success, and obj holds the destination paths.
                                Handler handler = new Handler(new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(@NonNull Message message) {
                                        if (message.what != 0) {
                                            copyMoveEvent(true, (ArrayList<String>) message.obj);
                                        } else {
                                            copyMoveEvent(false, (ArrayList<String>) message.obj);
                                        }
                                        return false;
                                    }
                                });
                                new MoveTask(activity, paths, handler, folderName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                        // Returning false lets the Handler's own handleMessage run as well, which
                        // does nothing for a plain Handler.
                        return false;
                    }
                });
                new NewFolderDialog(activity, handler).newFolderCreate();
                break;
        }
        // Both handled cases still fall through to the superclass, and its return value is passed
        // back.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void copyMoveEvent(boolean success, ArrayList<String> destinationFiles) {
        if (success) {
            Intent resultIntent = new Intent();
            resultIntent.putStringArrayListExtra("destinations", destinationFiles);
            resultIntent.putExtra("copy_move_action", action);
            setResult(Activity.RESULT_OK, resultIntent);
        }
        finish();
    }
}
