/*
 * Moves files into a chosen folder on a background thread behind a non-cancelable progress dialog.
 * Each file is renamed to a unique path in the destination. A successful move adds a MediaStore
 * row for the new path, removes the old row, carries any favorite over and swaps the entry in the
 * static MainActivity.filesPath list. onPostExecute requests a rescan, sorts that list newest
 * first and posts a Message with the count and the new paths to the caller's Handler.
 */
package com.ralsanor.photos.asynctasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.ralsanor.photos.activity.MainActivity;
import com.ralsanor.photos.database.DataBaseHandler;
import com.ralsanor.photos.model.CollectionImageModel;
import com.ralsanor.photos.utility.AdManager;
import com.ralsanor.photos.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@SuppressLint("StaticFieldLeak")
public class MoveTask extends AsyncTask<Void,Integer,Void> {
    private Activity activity;
    private ArrayList<String> paths;
    private String destParentPath;
    /**
     * Rises for every file, moved or not, so message.what counts processed files rather than
     * successful moves.
     */
    private int count = 0;
    private ProgressDialog progressDialog;
    private Handler handler;
    /**
     * New paths of the moved files, passed to the handler as message.obj.
     */
    private ArrayList<String> destinations = new ArrayList<>();
    private DataBaseHandler dataBaseHandler;

    public MoveTask(Activity activity, ArrayList<String> paths, Handler handler, String destParentPath) {
        this.activity = activity;
        this.paths = paths;
        this.handler = handler;
        this.destParentPath = destParentPath;
        this.dataBaseHandler = new DataBaseHandler(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Moving files");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        for (int i = 0; i< paths.size(); i++) {
            publishProgress(count+1);
            File file = new File(paths.get(i));
            // The destination folder is not created here; if it is missing, renameTo returns false
            // and the file is counted and skipped.
            File dest = new File(destParentPath, file.getName());

            int p = 1;
            // Each clash appends "_" and p to the current candidate's name until the path is free.
            while (dest.exists()) {
                dest = new File(dest.getParent(), Utility.getFileName(dest)+"_"+p+"."+ Utility.getFileExtension(dest));
                p++;
            }

            // File.renameTo moves the file without copying its bytes, and it can return false when
            // the source and destination are on different volumes.
            boolean rename = file.renameTo(dest);
            // A file that could not be moved keeps its media entry, favorite and list entry.
            if (!rename) {
                count++;
                continue;
            }

            // Note: Insert In MediaStore
            String type = Utility.getMimeType(activity, dest.toString());
            ContentValues values = new ContentValues();
            if (type.contains("video")) {
                values.put(MediaStore.Video.Media.DATA, dest.toString());
                values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                values.put(MediaStore.Images.Media.DATA, dest.toString());
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }

            // Note: Deleting file
            String[] selectionArgs = new String[]{file.getAbsolutePath()};
            String where = MediaStore.Files.FileColumns.DATA + "=?";
            // The old row is matched on its DATA column through the generic files table, so image
            // and video rows alike are removed.
            activity.getContentResolver().delete(MediaStore.Files.getContentUri("external"), where, selectionArgs);
            // Only remove the source once it has been moved
            if (rename) {
                file.delete();
            }

            // The favorite moves only when removing the old one succeeded, so a failed removal
            // leaves it under the old path.
            if (dataBaseHandler.isFavorite(file.toString())) {
                if (dataBaseHandler.removeFavorite(file.toString())) {
                    dataBaseHandler.addFavorite(dest.toString());
                }
            }

            // Refresh the list.
            for (int j = 0; j< MainActivity.filesPath.size(); j++) {
                if (MainActivity.filesPath.get(j).getFile().equals(file)) {
                    MainActivity.filesPath.remove(j);
                    break;
                }
            }

            // Every moved file's destination is recorded.
            destinations.add(dest.toString());

            // Refresh the list.
            CollectionImageModel collectionImageModel = new CollectionImageModel();
            collectionImageModel.setImage(type.contains("image"));
            collectionImageModel.setFile(dest);
            MainActivity.filesPath.add(0, collectionImageModel);

            count++;
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        try {
            progressDialog.setMessage(values[0].toString() + " out of " + paths.size() + " files moving");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Note: Media scanner run
        String file = "file://" + Environment.getExternalStorageDirectory();
        Uri uri = Uri.parse(file);
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        } else {
            intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
        }
        intent.setData(uri);
        activity.sendBroadcast(intent);

        // Moved files keep their dates, so the list is sorted newest first again, as the grid
        // expects.
        Collections.sort(MainActivity.filesPath, (o1, o2) -> Long.valueOf(o2.getFile().lastModified()).compareTo(o1.getFile().lastModified()));

        progressDialog.dismiss();
        Utility.toastMassage("Moved successfully.");

        // Callback to Activity
        Message message = new Message();
        // The receiver gets the processed count in what and the list of new paths in obj.
        message.what = count;
        message.obj = destinations;
        handler.sendMessage(message);

        AdManager.interstitialShow(1);
    }
}
