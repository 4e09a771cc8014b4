/*
 * Copies a list of files into one destination folder on a background thread while a non-cancelable
 * progress dialog shows a running count. doInBackground first adds up the sizes of the source
 * files. It copies nothing unless that total is below the free space reported by
 * getAvailableInternalMemorySize. Each copy gets a unique name, a new MediaStore row and a new
 * entry at the front of the static MainActivity.filesPath list. onPostExecute then asks the media
 * scanner to rescan external storage and posts a Message to the caller's Handler with the success
 * count and the created paths.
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
import android.os.StatFs;
import android.provider.MediaStore;

import com.ralsanor.photos.activity.MainActivity;
import com.ralsanor.photos.model.CollectionImageModel;
import com.ralsanor.photos.utility.AdManager;
import com.ralsanor.photos.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

@SuppressLint("StaticFieldLeak")
public class CopyTask extends AsyncTask<Void,Integer,Void> {
    private Activity activity;
    private ArrayList<String> paths;
    private String destParentPath;
    /**
     * Number of files copied without an IOException; it feeds the progress text, the choice of
     * toast and message.what.
     */
    private int count = 0;
    private ProgressDialog progressDialog;
    private Handler handler;
    /**
     * Absolute paths of the created copies, in copy order, handed to the handler as message.obj.
     */
    private ArrayList<String> destinations = new ArrayList<>();

    public CopyTask(Activity activity, ArrayList<String> paths, Handler handler, String destParentPath) {
        this.activity = activity;
        this.paths = paths;
        this.handler = handler;
        this.destParentPath = destParentPath;
    }

    /**
     * Returns the free bytes on the external storage volume as available blocks times block size,
     * so 1000 blocks of 4096 bytes give 4,096,000. From API 18 the long getters are used. Older
     * releases only offer the deprecated int getters, whose results are stored in long variables
     * before the multiply.
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long availableBlocks;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            //noinspection deprecation
            blockSize = stat.getBlockSize();
            //noinspection deprecation
            availableBlocks = stat.getAvailableBlocks();
        }
        return availableBlocks * blockSize;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Coping files");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        // A failure to show the dialog is only logged, so the copy still runs.
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        int i;
        // Total bytes of all sources; a path that does not exist adds 0, because File.length
        // returns 0 for it.
        long size = 0;
        for (i = 0; i < paths.size(); i++) {
            File file = new File(paths.get(i));
            size += file.length();
        }

        // Strict less-than against the free space: with three 2 MB files and 5 MB free, 6 MB is
        // not below 5 MB, so the whole loop is skipped and count stays 0.
        if (size < getAvailableInternalMemorySize()) {
            for (i = 0; i < paths.size(); i++) {
                // Shows count + 1 as the current file number; because count only rises on success,
                // after a failed copy the next file reports the same number.
                publishProgress(count + 1);
                File file = new File(paths.get(i));
                File dest = new File(destParentPath, file.getName());

                int p = 1;
                // Each clash builds the next candidate from the current candidate's name and
                // extension plus "_" and p, so p keeps rising across retries and the loop stops at
                // the first free path.
                while (dest.exists()) {
                    dest = new File(dest.getParent(), Utility.getFileName(dest) + "_" + p + "." + Utility.getFileExtension(dest));
                    p++;
                }

                FileChannel source = null;
                FileChannel destination = null;
                try {
                    if (!dest.exists()) {
                        dest.createNewFile();
                    }
                    source = new FileInputStream(file).getChannel();
                    destination = new FileOutputStream(dest).getChannel();
                    // Copies the whole source, sized by source.size(), in one channel transfer
                    // into the destination starting at offset 0.
                    destination.transferFrom(source, 0, source.size());

                    // Note: Insert In MediaStore
                    String type = Utility.getMimeType(activity, dest.toString());
                    ContentValues values = new ContentValues();
                    // A MIME type containing "video" goes into the video table; any other type is
                    // registered as an image, with the current time as its date taken.
                    if (type.contains("video")) {
                        values.put(MediaStore.Video.Media.DATA, dest.toString());
                        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                        activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        values.put(MediaStore.Images.Media.DATA, dest.toString());
                        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }

                    // Reached only after the copy and the MediaStore insert returned without an
                    // IOException.
                    destinations.add(dest.toString());

                    // Refresh the list.
                    CollectionImageModel collectionImageModel = new CollectionImageModel();
                    collectionImageModel.setImage(type.contains("image"));
                    collectionImageModel.setFile(dest);
                    // Index 0 puts the new copy at the front of the shared list.
                    MainActivity.filesPath.add(0, collectionImageModel);

                    count++;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (source != null) {
                            source.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (destination != null) {
                            destination.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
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
            progressDialog.setMessage(values[0].toString() + " out of " + paths.size() + " files coping");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        progressDialog.dismiss();
        // count is 0 either when the space check skipped the loop or when no copy finished without
        // an exception; both cases reach this branch.
        if (count == 0) {
            // Note: nothing was copied
            Utility.toastMassage("Insufficient space.");
        } else {
            Utility.toastMassage("Copied successfully.");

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
        }

        // Callback to Activity
        Message message = new Message();
        // The handler receives the number of copies in what and the list of created paths in obj.
        message.what = count;
        message.obj = destinations;
        handler.sendMessage(message);

        AdManager.interstitialShow(1);
    }
}
