/*
 * Hides files by moving each one into a hidden folder under external storage, on a background
 * thread behind a non-cancelable progress dialog. For each moved file it removes the old
 * MediaStore row and records the old and new paths through DataBaseHandler. It also carries a
 * favorite over as a hidden favorite and drops the file from the static MainActivity.filesPath
 * list. onPostExecute requests a rescan, shows a toast and posts a Message with the count and
 * "DONE" to the caller's Handler.
 */
package com.ralsanor.photos.asynctasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
import com.ralsanor.photos.model.PathPosModel;
import com.ralsanor.photos.utility.AdManager;
import com.ralsanor.photos.utility.ConstantsVar;
import com.ralsanor.photos.utility.Utility;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("StaticFieldLeak")
public class HideTask extends AsyncTask<Void,Integer,Void> {
    private Activity activity;
    private ArrayList<PathPosModel> paths;
    /**
     * Rises for every processed file, moved or not, so message.what equals the number of selected
     * files once the loop ends.
     */
    private int count = 0;
    private ProgressDialog progressDialog;
    private Handler handler;
    /**
     * Target folder named by ConstantsVar.MY_HIDDEN_DIR under the external storage root.
     */
    private File destParentPath;
    private DataBaseHandler dataBaseHandler;

    public HideTask(Activity activity, ArrayList<PathPosModel> paths, Handler handler) {
        this.activity = activity;
        this.paths = paths;
        this.handler = handler;
        this.destParentPath = new File(Environment.getExternalStorageDirectory().toString(), ConstantsVar.MY_HIDDEN_DIR);
        this.dataBaseHandler = new DataBaseHandler(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Hiding files");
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
            File dest = new File(destParentPath, file.getName());

            // Creates the hidden folder on first use; renameTo fails when the parent folder is
            // missing.
            if (!dest.getParentFile().exists()) {
                dest.getParentFile().mkdirs();
            }
            int p = 1;
            // On a clash the candidate grows by "_" and p, built from the current candidate, until
            // the path is free.
            while (dest.exists()) {
                dest = new File(dest.getParent(), Utility.getFileName(dest)+"_"+p+"."+ Utility.getFileExtension(dest));
                p++;
            }

            // A file that could not be moved keeps its media entry, list entry and favorite, and
            // gets no hidden record.
            if (!file.renameTo(dest)) {
                count++;
                continue;
            }

            // Note: Remove the old entry from MediaStore
            String[] selectionArgs = new String[]{file.getAbsolutePath()};
            String where = MediaStore.Files.FileColumns.DATA + "=?";
            // Only the old row is removed and no row is inserted for the hidden path, so the moved
            // file drops out of the media index.
            activity.getContentResolver().delete(MediaStore.Files.getContentUri("external"), where, selectionArgs);

            // Note: Insert in Data
            dataBaseHandler.addHidden(file.toString(), dest.toString());

            // The favorite is rewritten under the hidden path with the IS_HIDE flag, so the old
            // path no longer appears among favorites.
            if (dataBaseHandler.isFavorite(file.toString())) {
                dataBaseHandler.removeFavorite(file.toString());
                dataBaseHandler.addFavoriteHidden(dest.toString(), DataBaseHandler.IS_HIDE);
            }

            // Refresh the list.
            for (int j = 0; j< MainActivity.filesPath.size(); j++) {
                if (MainActivity.filesPath.get(j).getFile().equals(file)) {
                    MainActivity.filesPath.remove(j);
                    break;
                }
            }

            count++;
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        try {
            progressDialog.setMessage(values[0].toString() + " out of " + paths.size() + " files hiding");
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

        progressDialog.dismiss();
        Utility.toastMassage("Hide successfully.");

        Message message = new Message();
        // With 4 files selected and one rename failing, what is still 4.
        message.what = count;
        message.obj = "DONE";
        handler.sendMessage(message);

        AdManager.interstitialShow(1);
    }
}
