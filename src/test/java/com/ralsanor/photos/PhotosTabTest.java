/*
 * Robolectric tests that drive MainActivity's photos tab end to end. Each test lays media files
 * into a fresh storage folder, launches the app through launch(), and reads the grid back through
 * StartTest.photosTab, or reads single rows through row(). The tests cover date grouping, pinch
 * zoom of the grid's span count and how it carries over a relaunch, selection mode (long press,
 * day checkboxes, select all, back), and the delete, share, hide, copy and camera actions. Each
 * launch() replaces main and grid, so rows and titles read after a relaunch come from the new
 * activity. Where a test must control when background work runs, it holds that work in a
 * PausedExecutorService and releases it later.
 */
package com.ralsanor.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.photos.activity.MainActivity;
import com.ralsanor.photos.activity.MoveCopyActivity;
import com.ralsanor.photos.database.DataBaseHandler;
import com.ralsanor.photos.fragment.CollectionsFragment;
import com.ralsanor.photos.fragment.PhotosFragment;
import com.ralsanor.photos.utility.ConstantsVar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The photos tab: its date groups, the pinch zoom, selection and the actions on a selection, the camera. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTabTest {
    /**
     * One day in milliseconds (24 * 60 * 60 * 1000). Subtracting multiples of it backdates files
     * into separate date headers; for example, now - 40 * DAY falls under a header formatted by
     * ConstantsVar.dd_MMMM_yyyy.
     */
    private static final long DAY = 86400000L;
    private File storage;
    private File dcim;
    private long now;
    private MainActivity main;
    private RecyclerView grid;

    @Before
    public void lay() throws Exception {
        storage = AppHost.prepare();
        dcim = new File(storage, "DCIM");
        // now is taken once per test, so every backdated timestamp and every expected header date
        // share a single reference time.
        now = System.currentTimeMillis();
    }

    /**
     * Relaunches the app and rebinds main and grid. Waiting for a non-null adapter keeps callers
     * from reading rows before the grid has been filled in.
     */
    private void launch() {
        main = AppHost.launch();
        grid = main.findViewById(R.id.photosRecyclerView);
        AppHost.idleUntil(() -> grid.getAdapter() != null);
    }

    /**
     * RecyclerView only creates holders near the visible area, so this scrolls first and then
     * waits until a holder exists for the position; the lookup on the return line then cannot be
     * null. Positions count headers too: with one Today group, position 0 is the header and
     * position 1 is the newest photo.
     */
    private View row(int position, int viewId) {
        grid.scrollToPosition(position);
        AppHost.idleUntil(() -> AppHost.frame() && grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    private String title() {
        // In selection mode the action bar title reads "N selected"; outside it, the title is the
        // app name.
        return main.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void photosAreGroupedByDayAndThePinchedColumnCountIsKept() throws Exception {
        AppHost.photo(dcim, "old.jpg", now - 40 * DAY);
        AppHost.photo(dcim, "yesterday.jpg", now - DAY);
        // The zero-duration video is left out of the expected rows below.
        AppHost.video(dcim, "unreadable.mp4", 0, now - 60 * DAY);
        launch();
        // Groups come newest first. The photo from one day ago is labelled Yesterday, and the
        // 40-day-old one gets a formatted date, so there are two headers and two files.
        List<String> grouped = Arrays.asList("== Yesterday", "yesterday.jpg",
                "== " + ConstantsVar.dd_MMMM_yyyy.format(new Date(now - 40 * DAY)), "old.jpg");
        assertEquals(grouped, StartTest.photosTab(main));
        PhotosFragment photos = (PhotosFragment) main.getSupportFragmentManager().getFragments().get(0);
        // makeAdapter runs twice while background work is held, and both runs are then released
        // together. The grid must still settle on four rows, so overlapping builds must not
        // duplicate entries.
        PausedExecutorService pool = AppHost.holdBackgroundWork();
        photos.makeAdapter();
        photos.makeAdapter();
        AppHost.runHeldWork(pool);
        AppHost.idleUntil(() -> grid.getAdapter().getItemCount() == 4);
        assertEquals(grouped, StartTest.photosTab(main));

        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        // The grid opens with three columns. pinch(grid, 400, 100) raises that to four, and the
        // reverse pinch further down brings it back to three.
        assertEquals(3, layout.getSpanCount());
        AppHost.pinch(grid, 400, 100);
        assertEquals(4, layout.getSpanCount());
        // A relaunch builds a new activity and a new grid. Reading four columns from it shows the
        // pinched span count persists across launches.
        launch();
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        AppHost.pinch(grid, 100, 400);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void longPressHeaderBoxSelectAllAndBackDriveTheSelection() throws Exception {
        AppHost.photo(dcim, "a.jpg", now);
        AppHost.photo(dcim, "b.jpg", now - 1);
        AppHost.photo(dcim, "c.jpg", now - 3 * DAY);
        launch();
        // Rows here are 0 Today, 1 a.jpg, 2 b.jpg, 3 an older date header, 4 c.jpg. A long press
        // on a.jpg returns true, starts selection with one item and hides the bottom navigation.
        assertTrue(row(1, R.id.imageView).performLongClick());
        assertEquals("1 selected", title());
        assertEquals(View.GONE, main.findViewById(R.id.navigation).getVisibility());
        // In selection mode each header shows its checkbox. Ticking Today adds b.jpg to the
        // already selected a.jpg, giving 2.
        CheckBox todayBox = (CheckBox) row(0, R.id.checkBox);
        assertEquals(View.VISIBLE, todayBox.getVisibility());

        todayBox.performClick();
        assertEquals("2 selected", title());
        // Select all also takes c.jpg from the older day, giving 3. Back then leaves selection
        // mode, restores the app name and shows the navigation again.
        shadowOf(main).clickMenuItem(R.id.seleteAll);
        assertEquals("3 selected", title());
        main.onBackPressed();
        assertEquals(getStringAppName(), title());
        assertEquals(View.VISIBLE, main.findViewById(R.id.navigation).getVisibility());
    }

    @Test
    public void aDayIsTickedOnlyWhileAllItsPhotosAreSelectedAndTapsToggleInSelection() throws Exception {
        AppHost.photo(dcim, "a.jpg", now);
        AppHost.photo(dcim, "b.jpg", now - 1);
        AppHost.photo(dcim, "c.jpg", now - 3 * DAY);
        launch();
        row(1, R.id.imageView).performLongClick();
        CheckBox today = (CheckBox) row(0, R.id.checkBox);
        // Only one of Today's two photos is selected, so the Today box stays unticked.
        assertFalse(today.isChecked());
        // Position 3 is the older day's header; its box is shown as well.
        assertEquals(View.VISIBLE, row(3, R.id.checkBox).getVisibility());
        // While selecting, a tap toggles the photo instead of opening it. Adding b.jpg completes
        // Today, so its box becomes ticked, and a second tap on b.jpg unticks it.
        row(2, R.id.imageView).performClick();
        assertEquals("2 selected", title());
        assertTrue(((CheckBox) row(0, R.id.checkBox)).isChecked());
        row(2, R.id.imageView).performClick();
        assertFalse(((CheckBox) row(0, R.id.checkBox)).isChecked());
        // Deselecting the last item ends selection mode. The header box then turns INVISIBLE, not
        // GONE.
        row(1, R.id.imageView).performClick();
        assertEquals(getStringAppName(), title());
        assertEquals(View.INVISIBLE, row(0, R.id.checkBox).getVisibility());
        // No activity was started, so none of the taps during selection opened the viewer.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    private String getStringAppName() {
        return main.getString(R.string.app_name);
    }

    @Test
    public void deleteAfterConfirmingRemovesTheFilesAndTheirRows() throws Exception {
        File a = AppHost.photo(dcim, "a.jpg", now);
        File b = AppHost.photo(dcim, "b.jpg", now - 3 * DAY);
        launch();
        // Rows are Today, a.jpg, the older header, b.jpg, so position 3 selects b.jpg.
        row(3, R.id.imageView).performLongClick();
        shadowOf(main).clickMenuItem(R.id.delete);
        // The deletion runs only after the positive dialog button is pressed. Holding the pool
        // lets the test run that work at a chosen point.
        PausedExecutorService pool = AppHost.holdBackgroundWork();
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        AppHost.runHeldWork(pool);
        assertFalse(b.exists());
        // Right after the work runs, the static list still holds four entries. The grid drops to
        // two rows only after the wait below.
        assertEquals(4, PhotosFragment.photosModelList.size());
        AppHost.idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("== Today", "a.jpg"), StartTest.photosTab(main));
        // Only a.jpg's media row remains, so deleting b.jpg also removed its row from the media
        // images.
        assertEquals(Arrays.asList(a.getPath()), AppHost.media.images);
    }

    @Test
    public void shareHandsTheSelectedFilesOnAndHideMovesThemToTheHiddenFolder() throws Exception {
        File a = AppHost.photo(dcim, "a.jpg", now);
        File b = AppHost.photo(dcim, "b.jpg", now - 1);
        launch();
        shadowOf(main).clickMenuItem(R.id.seleteAll);
        shadowOf(main).clickMenuItem(R.id.share);
        // The started intent carries the real share intent in EXTRA_INTENT. Its EXTRA_STREAM holds
        // one content Uri per selected file, under the app's provider authority.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertEquals("com.ralsanor.photos.provider", streams.get(0).getAuthority());

        // After select all and a tap on a.jpg, only b.jpg is hidden below, and a.jpg stays in the
        // grid.
        shadowOf(main).clickMenuItem(R.id.seleteAll);
        row(1, R.id.imageView).performClick();
        shadowOf(main).clickMenuItem(R.id.hide);
        // Hiding moves b.jpg into MY_HIDDEN_DIR under storage with its name unchanged. The
        // database maps the hidden path back to b.jpg's original path.
        File hidden = new File(storage, ConstantsVar.MY_HIDDEN_DIR + "/b.jpg");
        AppHost.idleUntil(() -> hidden.exists() && grid.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("== Today", "a.jpg"), StartTest.photosTab(main));
        assertFalse(b.exists());
        assertEquals(b.getPath(), new DataBaseHandler(main).getOldPath(hidden.getPath()));

        row(1, R.id.imageView).performLongClick();
        // The file is deleted before Hide runs. The grid still empties, headers included, and the
        // database records no hidden entry for a.jpg.
        a.delete();
        shadowOf(main).clickMenuItem(R.id.hide);
        AppHost.idleUntil(() -> grid.getAdapter().getItemCount() == 0);
        assertFalse(new DataBaseHandler(main).isHidden(new File(hidden.getParentFile(), "a.jpg").getPath()));
    }

    @Test
    public void copyToAnAlbumShowsTheCopyUnderAFreeName() throws Exception {
        AppHost.photo(dcim, "a.jpg", now);
        // Creates an album folder named Trip under the collections directory, so the picker lists
        // it.
        new File(ConstantsVar.MY_COLLECTION_DIR, "Trip").mkdirs();
        launch();
        row(1, R.id.imageView).performLongClick();
        shadowOf(main).clickMenuItem(R.id.copyTo);
        // AppHost.answer yields the MoveCopyActivity that the Copy to item started; its title must
        // read "Copy to".
        MoveCopyActivity copy = AppHost.answer(main, MoveCopyActivity.class).get();
        assertEquals("Copy to", copy.getSupportActionBar().getTitle());
        RecyclerView albums = copy.findViewById(R.id.recyclerView);
        AppHost.idleUntil(() -> AppHost.frame() && albums.findViewHolderForAdapterPosition(1) != null);
        // Trip comes first (the user's collections lead), then DCIM, where the copy gets a suffix.
        albums.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Copying into a.jpg's own folder finishes the picker with RESULT_OK. Once that result
        // reaches main, the grid holds three rows, with a_1.jpg listed before a.jpg.
        AppHost.idleUntil(copy::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(copy).getResultCode());
        AppHost.returnResult(copy, main);
        AppHost.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("== Today", "a_1.jpg", "a.jpg"), StartTest.photosTab(main));
    }

    @Test
    public void aCameraShotGoesToDcimAndShowsFirst() throws Exception {
        AppHost.photo(dcim, "old.jpg", now - 3 * DAY);
        launch();
        shadowOf(main).clickMenuItem(R.id.camera);
        // The camera item starts ACTION_IMAGE_CAPTURE for a result, passing a content Uri in
        // EXTRA_OUTPUT.
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.ralsanor.photos.provider", output.getAuthority());
        // Stripping the leading "/external" maps the Uri path onto the storage folder; for
        // example, "/external/DCIM/x.jpg" becomes storage/DCIM/x.jpg, and the next line checks
        // that parent.
        File shot = new File(storage, output.getPath().replaceFirst("^/external", ""));
        assertEquals(new File(storage, Environment_DCIM), shot.getParentFile());
        // Copying old.jpg's bytes to the output path stands in for the camera writing the picture
        // before the OK result comes back.
        Files.copy(new File(dcim, "old.jpg").toPath(), shot.toPath());
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        AppHost.idleUntil(() -> grid.getAdapter().getItemCount() == 4);
        // The shot is first in MainActivity.filesPath and in the grid under Today, and it has been
        // added to the media images.
        assertEquals(shot, MainActivity.filesPath.get(0).getFile());
        assertEquals("== Today", StartTest.photosTab(main).get(0));
        assertEquals(shot.getName(), StartTest.photosTab(main).get(1));
        assertTrue(AppHost.media.images.contains(shot.getPath()));
    }

    @Test
    public void aCameraShotOnAnEmptyTabBuildsTheGrid() throws Exception {
        main = AppHost.launch();
        grid = main.findViewById(R.id.photosRecyclerView);
        View empty = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.errorTextView);
        // With no media, the fragment shows errorTextView instead of a grid.
        AppHost.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        shadowOf(main).clickMenuItem(R.id.camera);
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        File shot = new File(storage, capture.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath().replaceFirst("^/external", ""));
        AppHost.photo(shot.getParentFile(), shot.getName(), now);
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        // The wait ends only once the grid exists with a header and the shot, and the collections
        // list is no longer empty.
        AppHost.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2
                && !CollectionsFragment.collectionAlbumModelArrayList.isEmpty());
        assertEquals(Arrays.asList("== Today", shot.getName()), StartTest.photosTab(main));
    }

    /**
     * Android's standard DCIM folder name, used to check where the camera output goes.
     */
    private static final String Environment_DCIM = android.os.Environment.DIRECTORY_DCIM;
}
