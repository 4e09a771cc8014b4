/*
 * Deletes a list of files on a background thread behind a non-cancelable progress dialog. For each
 * PathPosModel path it removes the matching MediaStore row, the file itself, its favorite record
 * and its first entry in the static MainActivity.filesPath list. onPostExecute requests a rescan
 * of external storage, shows a toast and posts a Message whose obj is "DONE" to the caller's
 * Handler.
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
import com.ralsanor.photos.utility.Utility;

import java.io.File;
import java.util.List;

public class DeleteTask extends AsyncTask<Void,Integer,Void> {
    @SuppressLint("StaticFieldLeak")
    private Activity activity;
    /**
     * Position in pathPosModels of the file being deleted; doInBackground resets it to 0 before
     * the loop.
     */
    private int index;
    private List<PathPosModel> pathPosModels;
    private Handler handler;
    /**
     * Rises once for every processed file, because no step reports a failure back to the loop; it
     * only drives the progress text.
     */
    private int count = 0;
    private ProgressDialog progressDialog;

    public DeleteTask(Activity activity, List<PathPosModel> pathPosModels, Handler handler) {
        this.activity = activity;
        this.pathPosModels = pathPosModels;
        this.handler = handler;
        this.index = 0;
    }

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
        index = 0;
        while (index < pathPosModels.size()) {
            // count + 1 is the 1-based number of the current file, so the second pass shows "2 out
            // of 5 files deleting".
            publishProgress(count + 1);
            File file = new File(pathPosModels.get(index).getPath());

            // Note: Deleting file
            String[] selectionArgs = new String[]{file.getAbsolutePath()};
            // The row is matched by its DATA column against the absolute path through the generic
            // external files table, so image and video rows alike are found.
            String where = MediaStore.Files.FileColumns.DATA + "=?";
            activity.getContentResolver().delete(MediaStore.Files.getContentUri("external"), where, selectionArgs);
            file.delete();
            // A new DataBaseHandler is created for every file.
            new DataBaseHandler(activity).removeFavorite(file.toString());

            // Refresh the list.
            for (int j = 0; j < MainActivity.filesPath.size(); j++) {
                if (MainActivity.filesPath.get(j).getFile().equals(file)) {
                    MainActivity.filesPath.remove(j);
                    break;
                }
            }
            count++;
            index++;
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        try {
            progressDialog.setMessage(values[0].toString() + " out of " + pathPosModels.size() + " files deleting");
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
        Utility.toastMassage(activity, "Deleted successfully.");

        // message.what is not set here, so the receiver sees 0 and only obj marks completion.
        Message message = new Message();
        message.obj = "DONE";
        handler.sendMessage(message);

        AdManager.interstitialShow(1);
    }
}
