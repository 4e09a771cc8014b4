/*
 * Restores hidden files on a background thread behind a non-cancelable progress dialog. Each file
 * goes back to the path that DataBaseHandler.getOldPath returns for it, or into a My Gallery
 * folder on external storage when that path is empty. A successful move registers the file in
 * MediaStore, clears its hidden record, carries any favorite over and adds it to the front of the
 * static MainActivity.filesPath list. onPostExecute then sorts that list newest first and posts a
 * Message with the count and "DONE" to the caller's Handler.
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
import com.ralsanor.photos.model.PathPosModel;
import com.ralsanor.photos.utility.AdManager;
import com.ralsanor.photos.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("StaticFieldLeak")
public class UnHideTask extends AsyncTask<Void,Integer,Void> {
    private Activity activity;
    private ArrayList<PathPosModel> paths;
    /**
     * Rises for every processed file, skipped ones included, so message.what equals the size of
     * paths once the loop finishes.
     */
    private int count = 0;
    private ProgressDialog progressDialog;
    private Handler handler;
    private DataBaseHandler dataBaseHandler;

    public UnHideTask(Activity activity, ArrayList<PathPosModel> paths, Handler handler) {
        this.activity = activity;
        this.paths = paths;
        this.handler = handler;
        this.dataBaseHandler = new DataBaseHandler(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Unhiding files");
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
            File file = new File(paths.get(i).getPath());
            // The lookup key is the hidden path string.
            File dest = new File(dataBaseHandler.getOldPath(file.toString()));
            // An empty stored path gives a File whose toString is empty, and the fallback target
            // keeps the hidden file's name.
            if (dest.toString().equals("")) {
                dest = new File(Environment.getExternalStorageDirectory() + "/My Gallery", file.getName());
            }

            // Recreates the target folder if it no longer exists.
            if (!dest.getParentFile().exists()) {
                dest.getParentFile().mkdirs();
            }

            // A file already at the original path is never replaced. A file that could not be
            // moved stays hidden and keeps its records.
            boolean rename = !dest.exists() && file.renameTo(dest);
            if (!rename) {
                count++;
                continue;
            }

            // Note: Insert In MediaStore
            String type = Utility.getMimeType(activity, file.toString());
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
            activity.getContentResolver().delete(MediaStore.Files.getContentUri("external"), where, selectionArgs);
            // Only remove the source once it has been moved
            if (rename) {
                file.delete();
            }

            // Note: Remove from Data
            dataBaseHandler.removeHidden(dest.toString());
            // The favorite moves only when removing it under the hidden path succeeded.
            if (dataBaseHandler.isFavorite(file.toString())) {
                if (dataBaseHandler.removeFavorite(file.toString())) {
                    dataBaseHandler.addFavorite(dest.toString());
                }
            }

            // Refresh the list.
            CollectionImageModel collectionImageModel = new CollectionImageModel();
            collectionImageModel.setImage(type.contains("image"));
            collectionImageModel.setFile(dest);
            // Added at index 0 here; the sort in onPostExecute then places it by its lastModified
            // date.
            MainActivity.filesPath.add(0, collectionImageModel);

            count++;
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        try {
            progressDialog.setMessage(values[0].toString() + " out of " + paths.size() + " unhiding");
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

        // Note: Sort the add element in list
        Collections.sort(MainActivity.filesPath, new Comparator<CollectionImageModel>() {
            @Override
            public int compare(CollectionImageModel obj1, CollectionImageModel obj2) {
                // Newest first
                return Long.valueOf(obj2.getFile().lastModified()).compareTo(obj1.getFile().lastModified());
            }
        });

        progressDialog.dismiss();
        Utility.toastMassage("Unhide successfully.");

        Message message = new Message();
        message.what = count;
        message.obj = "DONE";
        handler.sendMessage(message);

        AdManager.interstitialShow(1);
    }
}
