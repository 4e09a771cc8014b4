/*
 * Shows a dialog with one text field. On OK it trims the name and refuses an empty one with a
 * toast. Otherwise it makes the folder under the collections root and posts the folder's path to
 * the handler given at construction.
 */
package com.ralsanor.photos.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import java.io.File;

/**
 * Asks for a name and creates that folder under ConstantsVar.MY_COLLECTION_DIR. The handler then
 * gets a message with what CREATE_FOLDER and the new folder's full path in obj.
 */
public class NewFolderDialog {
    public static final int CREATE_FOLDER = 1;

    private Activity activity;
    private Handler handler;

    public NewFolderDialog(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void newFolderCreate() {
        EditText editText = new EditText(activity);
        editText.setHint("Folder name");
        new AlertDialog.Builder(activity)
                .setTitle("New collection")
                .setView(editText)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Trimming makes a name of only spaces count as empty, and "  Party " becomes
                    // "Party".
                    String name = editText.getText().toString().trim();
                    if (name.isEmpty()) {
                        Utility.toastMassage(activity, "Please enter a folder name !");
                        return;
                    }
                    File folder = new File(ConstantsVar.MY_COLLECTION_DIR, name);
                    // mkdirs also makes the collections root when it is missing, and a name
                    // holding a slash makes nested folders. Its result plays no part, so the path
                    // of a folder that already existed is still sent.
                    folder.mkdirs();
                    Message message = new Message();
                    message.what = CREATE_FOLDER;
                    message.obj = folder.getAbsolutePath();
                    handler.sendMessage(message);
                })
                .show();
    }
}
