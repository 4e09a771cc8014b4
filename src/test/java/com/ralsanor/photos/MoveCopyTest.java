/*
 * Tests MoveCopyActivity, which is opened with an action string and one file path and lets the
 * user pick a target folder. Before each test a.jpg (three days old, marked favorite) is in DCIM
 * and b.jpg is in Pictures. An album Trip under the app's collection directory already holds its
 * own a.jpg. The screen finishes with RESULT_OK and the new paths under "destinations". The tests
 * check the name-clash rename, that the favorite and media rows follow the file, a move that
 * cannot happen, and a copy into a folder made from the menu.
 */
package com.ralsanor.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.photos.activity.MainActivity;
import com.ralsanor.photos.activity.MoveCopyActivity;
import com.ralsanor.photos.database.DataBaseHandler;
import com.ralsanor.photos.model.CollectionImageModel;
import com.ralsanor.photos.utility.ConstantsVar;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Copy to and move to: the albums as targets, a free name in the target, and the new paths handed back. */
@RunWith(RobolectricTestRunner.class)
public class MoveCopyTest {
    private File a;
    private File b;
    private File trip;
    private DataBaseHandler db;

    @Before
    public void lay() throws Exception {
        File storage = AppHost.prepare();
        long now = System.currentTimeMillis();
        // 86400000 ms is one day, so a is three days older than b and than Trip's photo.
        a = AppHost.photo(new File(storage, "DCIM"), "a.jpg", now - 3 * 86400000L);
        b = AppHost.photo(new File(storage, "Pictures"), "b.jpg", now);
        trip = new File(ConstantsVar.MY_COLLECTION_DIR, "Trip");
        // Trip's own a.jpg means a moved a.jpg has to take a different name.
        AppHost.photo(trip, "a.jpg", now);
        db = new DataBaseHandler(RuntimeEnvironment.getApplication());
        db.addFavorite(a.getPath());
        AppHost.launch();
    }

    /**
     * Builds the intent with copy_move_action ("Move" or "Copy") and a files list holding one
     * path, then runs the screen to its resumed state.
     */
    private static MoveCopyActivity open(String action, File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoveCopyActivity.class)
                .putExtra("copy_move_action", action)
                .putStringArrayListExtra("files", new ArrayList<>(Arrays.asList(file.getPath())));
        return Robolectric.buildActivity(MoveCopyActivity.class, intent).setup().get();
    }

    private static RecyclerView.ViewHolder target(MoveCopyActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        AppHost.idleUntil(() -> AppHost.frame() && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Waits for the screen to finish by itself, checks RESULT_OK, and returns the list of new
     * paths.
     */
    private static List<String> destinations(MoveCopyActivity screen) {
        AppHost.idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getStringArrayListExtra("destinations");
    }

    @Test
    public void moveIntoAnAlbumTakesAFreeNameAndKeepsTheFavorite() {
        MoveCopyActivity move = open("Move", a);
        assertEquals("Move to", move.getSupportActionBar().getTitle());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(((TextView) target(move, i).itemView.findViewById(R.id.folderName)).getText().toString());
        }
        // Trip, from the app's collection directory, is listed before DCIM and Pictures, and these
        // are the only three targets.
        assertEquals(Arrays.asList("Trip", "DCIM", "Pictures"), names);
        assertEquals(3, ((RecyclerView) move.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        target(move, 0).itemView.performClick();
        // With a.jpg taken in Trip, the move inserts _1 before the extension.
        File moved = new File(trip, "a_1.jpg");
        assertEquals(Arrays.asList(moved.getPath()), destinations(move));
        assertEquals("Move", shadowOf(move).getResultIntent().getStringExtra("copy_move_action"));
        assertFalse(a.exists());
        assertTrue(moved.exists());
        // The favorite mark moves to the new path, the media rows swap the old path for the new,
        // and the moved file is appended last to MainActivity.filesPath.
        assertTrue(db.isFavorite(moved.getPath()));
        assertFalse(db.isFavorite(a.getPath()));
        assertTrue(AppHost.media.images.contains(moved.getPath()));
        assertFalse(AppHost.media.images.contains(a.getPath()));
        assertEquals(moved, MainActivity.filesPath.get(MainActivity.filesPath.size() - 1).getFile());
    }

    @Test
    public void aMoveThatCannotTakePlaceLeavesTheFileAndItsEntries() throws Exception {
        MoveCopyActivity move = open("Move", a);
        RecyclerView.ViewHolder tripTarget = target(move, 0);
        // The target folder is deleted after its row is shown, so the move cannot land; the
        // snapshots let the test show that the media rows and the file list are unchanged.
        FileUtils.deleteDirectory(trip);
        List<String> mediaRows = new ArrayList<>(AppHost.media.images);
        Set<CollectionImageModel> listed = new HashSet<>(MainActivity.filesPath);
        tripTarget.itemView.performClick();
        // Even a failed move finishes with RESULT_OK, but with an empty destination list.
        assertEquals(Arrays.asList(), destinations(move));
        assertTrue(a.exists());
        assertTrue(db.isFavorite(a.getPath()));
        assertEquals(mediaRows, AppHost.media.images);
        assertEquals(listed, new HashSet<>(MainActivity.filesPath));
    }

    @Test
    public void copyIntoANewFolderMadeFirst() {
        MoveCopyActivity copy = open("Copy", b);
        // createNew opens a dialog whose view is a single EditText; confirming "Best" creates that
        // folder under the collection directory and copies b into it under its own name.
        shadowOf(copy).clickMenuItem(R.id.createNew);
        ((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText("Best");
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        File copied = new File(ConstantsVar.MY_COLLECTION_DIR, "Best/b.jpg");
        assertEquals(Arrays.asList(copied.getPath()), destinations(copy));
        // A copy leaves the source in place.
        assertTrue(copied.exists() && b.exists());
    }
}
