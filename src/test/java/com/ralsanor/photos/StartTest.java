/*
 * Start-up tests, plus photosTab(), which the other test classes use to read the photos grid as
 * strings. startLoadsEveryPhotoAndVideoNewestFirst lays three sample files, or copies the folder
 * named by the photos.media property into DCIM/Camera and registers each image or video with
 * AppHost.media by MIME type. It then launches the app and prints the rows. With the samples it
 * checks the exact rows; with a custom folder it checks only that every image appears. The second
 * test denies storage permission to SplashActivity and expects it to close with a toast.
 */
package com.ralsanor.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.photos.activity.MainActivity;
import com.ralsanor.photos.activity.SplashActivity;
import com.ralsanor.photos.fragment.PhotosFragment;
import com.ralsanor.photos.utility.ConstantsVar;
import com.ralsanor.photos.utility.Utility;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The start job. Run alone it is the README's start command: it lays sample media, or the files of
 * the folder named by -Dphotos.media, launches the app and prints what the photos tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The rows of the photos tab as it shows them: date headers, then files (videos with their length). */
    static List<String> photosTab(MainActivity main) {
        // For each adapter position, this scrolls and waits for a holder, because only bound rows
        // have views. A row with a header view becomes "== label". Any other row takes the file
        // name from PhotosFragment.photosModelList at the same index, plus the duration text when
        // it is shown, so that list must line up with adapter positions, headers included.
        RecyclerView grid = main.findViewById(R.id.photosRecyclerView);
        AppHost.idleUntil(() -> grid.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // This copy of i is what the wait lambda captures; the lambda cannot use i itself
            // because the loop changes it.
            int position = i;
            grid.scrollToPosition(i);
            AppHost.idleUntil(() -> AppHost.frame() && grid.findViewHolderForAdapterPosition(position) != null);
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            TextView header = holder.itemView.findViewById(R.id.headerTextView);
            TextView duration = holder.itemView.findViewById(R.id.duration);
            rows.add(header != null ? "== " + header.getText()
                    : PhotosFragment.photosModelList.get(i).getFile().getName()
                    + (duration.isShown() ? " " + duration.getText() : ""));
        }
        return rows;
    }

    @Test
    public void startLoadsEveryPhotoAndVideoNewestFirst() throws Exception {
        File storage = AppHost.prepare();
        String folder = System.getProperty("photos.media");
        File camera = new File(storage, "DCIM/Camera");
        long now = System.currentTimeMillis();
        if (folder == null) {
            // cat.jpg is newest, and party.mp4 is 1 ms older with 65000 ms of length, shown as
            // 1:05 (65 s is 1 min 5 s). beach.jpg, three days back, falls under a dated header.
            AppHost.photo(camera, "beach.jpg", now - 3 * 86400000L);
            AppHost.photo(camera, "cat.jpg", now);
            AppHost.video(camera, "party.mp4", 65000, now - 1);
        } else {
            // Passing true keeps the files' modification dates, which decide the order and
            // grouping in the tab.
            FileUtils.copyDirectory(new File(folder), camera, true);
            for (File file : camera.listFiles()) {
                // Only files whose MIME type starts with image or video are registered in the fake
                // media store; other copied files are skipped.
                String type = Utility.getMimeType(null, file.getPath());
                if (type.startsWith("image")) AppHost.media.images.add(file.getPath());
                if (type.startsWith("video")) AppHost.media.videos.add(file.getPath());
            }
        }

        MainActivity main = AppHost.launch();
        List<String> rows = photosTab(main);
        System.out.println("Photos tab:");
        for (String row : rows) System.out.println("  " + row);

        if (folder == null) {
            String threeDaysAgo = ConstantsVar.dd_MMMM_yyyy.format(new Date(now - 3 * 86400000L));
            assertEquals(Arrays.asList("== Today", "cat.jpg", "party.mp4 1:05", "== " + threeDaysAgo, "beach.jpg"), rows);
        } else {
            // Real files have unknown dates, so only the presence of each registered image name is
            // checked.
            for (String path : AppHost.media.images) assertTrue(rows.contains(new File(path).getName()));
        }
    }

    @Test
    public void deniedStoragePermissionClosesWithAToast() throws Exception {
        AppHost.prepare();
        // After storage permission is denied, the splash screen's permission request is answered
        // with PERMISSION_DENIED, reusing the request code and permissions it asked for.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
        assertEquals("You need to access all permissions to open Photos !", ShadowToast.getTextOfLatestToast());
    }
}
