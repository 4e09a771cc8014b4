package com.ralsanor.photos;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.ralsanor.photos.activity.ImageOpenActivity;
import com.ralsanor.photos.activity.MainActivity;
import com.ralsanor.photos.activity.SplashActivity;
import com.ralsanor.photos.fragment.CollectionsFragment;
import com.ralsanor.photos.fragment.PhotosFragment;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Does the Android host's part for the tests and the start command: external storage, the media
 * provider, the storage permissions, and the launch from SplashActivity into MainActivity.
 */
public final class AppHost {
    /** One storage root for the whole run, since ConstantsVar reads it once. */
    private static Path storage;
    public static MediaStoreProvider media;

    public static File prepare() throws IOException {
        if (storage == null) storage = Files.createTempDirectory("photos-storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        FileUtils.cleanDirectory(storage.toFile());
        MainActivity.filesPath.clear();
        CollectionsFragment.collectionAlbumModelArrayList.clear();
        PhotosFragment.photosModelList.clear();
        PhotosFragment.headerList.clear();
        ImageOpenActivity.imageFiles = null;
        ImageOpenActivity.setFileModification(null);
        ShadowStatFs.registerStats(storage.toFile(), 1 << 20, 1 << 20, 1 << 20);
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.SET_WALLPAPER);
        return storage.toFile();
    }

    /** A small JPEG in the media store, last changed at the given time. */
    public static File photo(File dir, String name, long modified) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(name.length() * 20, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(modified);
        media.images.add(file.getPath());
        return file;
    }

    /** A video in the media store whose length the media metadata of the host reports. */
    public static File video(File dir, String name, long durationMs, long modified) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[64]);
        file.setLastModified(modified);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        media.videos.add(file.getPath());
        return file;
    }

    /** Runs the main thread until the condition holds, while background tasks finish. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets one frame pass, so views that asked for a layout get it. */
    public static boolean frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        return true;
    }

    /** The next screen the app starts, launched as Android would. */
    public static <T extends Activity> ActivityController<T> follow(Class<T> type) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (!next[0].getComponent().getClassName().equals(type.getName())) throw new AssertionError("started " + next[0]);
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    /** A two-finger pinch on the view whose fingers start fromSpan pixels apart and end toSpan apart. */
    public static void pinch(View view, float fromSpan, float toSpan) {
        long time = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].y = 200;
        }
        for (int step = 0; step <= 12; step++) {
            float span = fromSpan + (toSpan - fromSpan) * Math.min(step, 10) / 10f;
            coords[0].x = 300 - span / 2;
            coords[1].x = 300 + span / 2;
            int action = step == 0 ? MotionEvent.ACTION_DOWN
                    : step == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : step == 12 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + step * 20, action, step == 0 ? 1 : 2,
                    properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idleUntil(() -> true);
    }

    /** Holds the app's background work until the test runs it with runHeldWork, so it can look in between. */
    public static PausedExecutorService holdBackgroundWork() {
        PausedExecutorService pool = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(pool);
        return pool;
    }

    /** Runs the held work, and lets the work that follows run freely again. */
    public static void runHeldWork(PausedExecutorService pool) {
        ShadowPausedAsyncTask.overrideExecutor(null);
        pool.runAll();
    }

    /** Presses a button of the dialog on screen, such as DialogInterface.BUTTON_POSITIVE. */
    public static void press(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((AlertDialog) dialog).getButton(button).performClick();
        }
        idleUntil(() -> true);
    }

    /** Opens the screen that the caller started for a result. */
    public static <T extends Activity> ActivityController<T> answer(Activity caller, Class<T> type) {
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        if (!intent.getComponent().getClassName().equals(type.getName())) throw new AssertionError("started " + intent);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands the result of a screen that finished back to the screen that asked for it. */
    public static void returnResult(Activity from, Activity to) {
        ShadowActivity shadow = shadowOf(from);
        shadowOf(to).receiveResult(from.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        idleUntil(() -> true);
    }

    /** Launches the app from SplashActivity and waits until MainActivity shows its tabs. */
    public static MainActivity launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = follow(MainActivity.class).get();
        idleUntil(() -> main.findViewById(R.id.navigation).isShown());
        return main;
    }
}
