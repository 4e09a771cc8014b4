/*
 * Tests the hidden-files screen that is reached from the main screen's menu: listing, unhiding
 * back to the recorded path, deleting, opening in the viewer, and the empty state. Each test lays
 * files under the hidden directory with AppHost and records their original paths with
 * DataBaseHandler.addHidden. It then launches MainActivity and moves on to
 * HiddenCollectionsActivity through openHidden. A long press on a grid cell brings up the Unhide
 * and Delete menu items; cell() waits until the requested position is laid out before returning
 * it.
 */
package com.ralsanor.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.photos.activity.HiddenCollectionsActivity;
import com.ralsanor.photos.activity.ImageOpenActivity;
import com.ralsanor.photos.activity.MainActivity;
import com.ralsanor.photos.database.DataBaseHandler;
import com.ralsanor.photos.utility.ConstantsVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The hidden folder, opened from a tab's menu. */
@RunWith(RobolectricTestRunner.class)
public class HiddenTest {

    /**
     * The menu click starts the hidden screen; follow is given the expected class and returns the
     * controller of the started screen.
     */
    private static HiddenCollectionsActivity openHidden(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.hideCollection);
        return AppHost.follow(HiddenCollectionsActivity.class).get();
    }

    /**
     * The grid fills off the main thread, so a holder stays null until a frame has laid it out;
     * this idles until one exists.
     */
    private static RecyclerView.ViewHolder cell(HiddenCollectionsActivity hidden, int position) {
        RecyclerView grid = hidden.findViewById(R.id.recyclerView);
        AppHost.idleUntil(() -> AppHost.frame() && grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void unhidePutsAFileBackAndDeleteRemovesOne() throws Exception {
        File storage = AppHost.prepare();
        File hiddenDir = new File(storage, ConstantsVar.MY_HIDDEN_DIR);
        File trip = new File(storage, "Pictures/Trip");
        File x = AppHost.photo(hiddenDir, "x.jpg", 2000);
        File y = AppHost.photo(hiddenDir, "y.jpg", 1000);
        // Empties the fake media rows so that the later check can show unhiding inserted exactly
        // one row, the restored path.
        AppHost.media.images.clear();
        DataBaseHandler db = new DataBaseHandler(RuntimeEnvironment.getApplication());
        // Only x gets an original path (inside Pictures/Trip); y has none. x's hidden path is also
        // marked favorite with the IS_HIDE flag, and that mark must follow it back.
        db.addHidden(new File(trip, "x.jpg").getPath(), x.getPath());
        db.addFavoriteHidden(x.getPath(), DataBaseHandler.IS_HIDE);

        MainActivity main = AppHost.launch();
        HiddenCollectionsActivity hidden = openHidden(main);
        assertEquals("My Hidden", hidden.getSupportActionBar().getTitle());
        RecyclerView grid = hidden.findViewById(R.id.recyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());

        // The test does not fix the grid order, so it finds x's cell by its name in the adapter's
        // list: position 0 if x.jpg is there, else 1.
        int xCell = x.getName().equals(hiddenName(grid, 0)) ? 0 : 1;
        cell(hidden, xCell).itemView.findViewById(R.id.imageView).performLongClick();
        // On this screen the hide item is titled Unhide.
        assertEquals("Unhide", shadowOf(hidden).getOptionsMenu().findItem(R.id.hide).getTitle());
        shadowOf(hidden).clickMenuItem(R.id.hide);
        File back = new File(trip, "x.jpg");
        // Unhiding finishes asynchronously; waits until the file is back in Trip and the grid is
        // down to one cell.
        AppHost.idleUntil(() -> back.exists() && grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        assertFalse(x.exists());
        // The favorite now sits on the restored path, the media rows hold only that path, and
        // MainActivity's static file list includes it.
        assertTrue(db.isFavorite(back.getPath()));
        assertEquals(Arrays.asList(back.getPath()), AppHost.media.images);
        assertTrue(MainActivity.filesPath.stream().anyMatch(m -> m.getFile().equals(back)));

        // The one cell left is y; deleting it after confirming removes the file, and the screen
        // then closes.
        cell(hidden, 0).itemView.findViewById(R.id.imageView).performLongClick();
        shadowOf(hidden).clickMenuItem(R.id.delete);
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        AppHost.idleUntil(() -> !y.exists() && hidden.isFinishing());
    }

    /**
     * Reads the file name at a grid position from the backing list of the CollectionsOpenAdapter.
     */
    private static String hiddenName(RecyclerView grid, int position) {
        return ((com.ralsanor.photos.adapter.CollectionsOpenAdapter) grid.getAdapter()).getCollectionList().get(position).getFile().getName();
    }

    @Test
    public void aHiddenFileOpensInTheViewerAndUnhidesFromThere() throws Exception {
        File storage = AppHost.prepare();
        File hiddenFile = AppHost.photo(new File(storage, ConstantsVar.MY_HIDDEN_DIR), "z.jpg", 0);
        File home = new File(storage, "DCIM/z.jpg");
        new DataBaseHandler(RuntimeEnvironment.getApplication()).addHidden(home.getPath(), hiddenFile.getPath());
        HiddenCollectionsActivity hidden = openHidden(AppHost.launch());
        // A plain click, not a long press, opens the file in the viewer.
        cell(hidden, 0).itemView.findViewById(R.id.imageView).performClick();
        ImageOpenActivity viewer = AppHost.follow(ImageOpenActivity.class).get();
        // The favorite icon is hidden for a file opened from the hidden folder.
        assertEquals(View.GONE, viewer.findViewById(R.id.iv_favorite).getVisibility());
        viewer.findViewById(R.id.iv_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // For a hidden file the fourth popup entry reads Unhide. Its listener is called directly
        // with the hideUnhide item instead of a simulated tap.
        assertEquals("Unhide", popup.getMenu().getItem(3).getTitle());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.hideUnhide));
        // Unhiding moves the file back to DCIM and closes the viewer, which empties the viewer's
        // static image list; the hidden screen then shows its empty message.
        AppHost.idleUntil(() -> home.exists() && viewer.isFinishing());
        assertTrue(ImageOpenActivity.imageFiles.isEmpty());
        AppHost.idleUntil(() -> hidden.findViewById(R.id.errorTextView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void unhideLeavesAFileThatNowHasTheOldPlaceAlone() throws Exception {
        File storage = AppHost.prepare();
        File hiddenFile = AppHost.photo(new File(storage, ConstantsVar.MY_HIDDEN_DIR), "z.jpg", 0);
        File home = new File(storage, "DCIM/z.jpg");
        DataBaseHandler db = new DataBaseHandler(RuntimeEnvironment.getApplication());
        db.addHidden(home.getPath(), hiddenFile.getPath());
        // A different file already occupies the recorded original path before the unhide.
        home.getParentFile().mkdirs();
        Files.write(home.toPath(), "newer".getBytes());
        HiddenCollectionsActivity hidden = openHidden(AppHost.launch());
        cell(hidden, 0).itemView.findViewById(R.id.imageView).performLongClick();
        shadowOf(hidden).clickMenuItem(R.id.hide);
        // The success toast still appears. Yet the newer file keeps its content, the hidden copy
        // remains, and the database still maps the hidden path to the original.
        AppHost.idleUntil(() -> "Unhide successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("newer", new String(Files.readAllBytes(home.toPath())));
        assertTrue(hiddenFile.exists());
        assertEquals(home.getPath(), db.getOldPath(hiddenFile.getPath()));
    }

    @Test
    public void anEmptyHiddenFolderSaysSo() throws Exception {
        // With nothing hidden, the error text shows and the grid is gone.
        AppHost.prepare();
        MainActivity main = AppHost.launch();
        HiddenCollectionsActivity hidden = openHidden(main);
        assertEquals(View.VISIBLE, hidden.findViewById(R.id.errorTextView).getVisibility());
        assertEquals(View.GONE, hidden.findViewById(R.id.recyclerView).getVisibility());
    }
}
