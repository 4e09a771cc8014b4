/*
 * Lower-level tests of DataBaseHandler and of the copy, hide and unhide AsyncTasks, run against a
 * bare Activity rather than through the UI. Each task posts its outcome to handler, whose callback
 * copies the Message into reply[0]. await() waits for that slot, takes the message and empties the
 * slot, so a later task in the same test is awaited afresh. picks() wraps files into the
 * PathPosModel list that HideTask and UnHideTask take.
 */
package com.ralsanor.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralsanor.photos.asynctasks.CopyTask;
import com.ralsanor.photos.asynctasks.HideTask;
import com.ralsanor.photos.asynctasks.UnHideTask;
import com.ralsanor.photos.database.DataBaseHandler;
import com.ralsanor.photos.model.PathPosModel;
import com.ralsanor.photos.utility.ConstantsVar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules under the jobs: what the database keeps, and how the file tasks name and place files. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private File storage;
    private Activity activity;
    private DataBaseHandler db;
    private Message[] reply;
    private Handler handler;

    @Before
    public void lay() throws Exception {
        storage = AppHost.prepare();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        db = new DataBaseHandler(activity);
        reply = new Message[1];
        handler = new Handler(Looper.getMainLooper(), message -> {
            // Message.obtain copies the message, because the looper recycles the original once the
            // callback returns.
            reply[0] = Message.obtain(message);
            return true;
        });
    }

    private Message await() {
        AppHost.idleUntil(() -> reply[0] != null);
        Message message = reply[0];
        // Clearing the slot stops a second await from returning the previous reply.
        reply[0] = null;
        return message;
    }

    private static ArrayList<PathPosModel> picks(File... files) {
        ArrayList<PathPosModel> picks = new ArrayList<>();
        for (File file : files) {
            PathPosModel pick = new PathPosModel();
            pick.setPath(file.getPath());
            picks.add(pick);
        }
        return picks;
    }

    @Test
    public void favoritesListOnlyShownFilesThatStillExist() throws Exception {
        File kept = AppHost.photo(storage, "kept.jpg", 0);
        File hidden = AppHost.photo(storage, "hidden.jpg", 0);
        db.addFavorite(kept.getPath());
        db.addFavorite(new File(storage, "gone.jpg").getPath());
        db.addFavoriteHidden(hidden.getPath(), DataBaseHandler.IS_HIDE);
        // Only kept.jpg is listed: gone.jpg does not exist, and the entry added with IS_HIDE is
        // left out even though isFavorite still reports it.
        assertEquals(Arrays.asList(kept.getPath()), db.getAllFavorites());
        assertTrue(db.isFavorite(hidden.getPath()));
        // removeFavorite returns true when it removes an entry and false on a second call, when
        // nothing is left to remove.
        assertTrue(db.removeFavorite(kept.getPath()));
        assertFalse(db.isFavorite(kept.getPath()));
        assertFalse(db.removeFavorite(kept.getPath()));
    }

    @Test
    public void hiddenMappingsAndCachedLocations() {
        String old = storage + "/Trip/x.jpg";
        String hiddenPath = storage + "/" + ConstantsVar.MY_HIDDEN_DIR + "/x.jpg";
        db.addHidden(old, hiddenPath);
        assertTrue(db.isHidden(hiddenPath));
        assertEquals(old, db.getOldPath(hiddenPath));
        db.removeHidden(old);
        assertFalse(db.isHidden(hiddenPath));
        // Once the mapping is removed, getOldPath falls back to the storage root plus the file
        // name (storage/x.jpg) rather than the old Trip path.
        assertEquals(new File(storage, "x.jpg").getPath(), db.getOldPath(hiddenPath));

        // With no cached location the result is an empty string; once added, it is latitude and
        // longitude joined by a comma.
        assertEquals("", db.getLatLong(old));
        db.addLatLong(old, "48.85", "2.35");
        assertEquals("48.85,2.35", db.getLatLong(old));
    }

    @Test
    public void copiesTakeTheNextFreeNameAndFailWithoutSpace() throws Exception {
        File target = new File(storage, "Album");
        AppHost.photo(target, "a.jpg", 0);
        AppHost.photo(target, "a_1.jpg", 0);
        File source = AppHost.photo(new File(storage, "DCIM"), "a.jpg", 0);
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(source.getPath()));
        // The album already holds a.jpg and a_1.jpg. Copying another a.jpg there reports what 1
        // with the list of new paths, and the new name comes out as a_1_2.jpg.
        new CopyTask(activity, paths, handler, target.getPath()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Message message = await();
        assertEquals(1, message.what);
        assertEquals(Arrays.asList(new File(target, "a_1_2.jpg").getPath()), message.obj);

        // The storage folder is registered with one block, no free blocks and none available. The
        // copy then reports what 0 with a toast, and the album still holds the three earlier
        // files.
        ShadowStatFs.registerStats(storage, 1, 0, 0);
        new CopyTask(activity, paths, handler, target.getPath()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        message = await();
        assertEquals(0, message.what);
        assertEquals("Insufficient space.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, target.list().length);
    }

    @Test
    public void hidingTwoFilesOfOneNameKeepsBothAndUnhidingSendsEachHome() throws Exception {
        File first = AppHost.photo(new File(storage, "One"), "x.jpg", 0);
        File second = AppHost.photo(new File(storage, "Two"), "x.jpg", 0);
        db.addFavorite(second.getPath());
        // The two files share the name x.jpg but come from different folders. Hiding keeps both,
        // and the second arrives as x_1.jpg.
        new HideTask(activity, picks(first, second), handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        await();
        File hiddenDir = new File(storage, ConstantsVar.MY_HIDDEN_DIR);
        File hiddenSecond = new File(hiddenDir, "x_1.jpg");
        assertTrue(new File(hiddenDir, "x.jpg").exists() && hiddenSecond.exists());
        assertFalse(first.exists() || second.exists());
        // The favorite follows the file to its hidden path, yet getAllFavorites stays empty while
        // it is hidden, and both media rows are gone.
        assertTrue(db.isFavorite(hiddenSecond.getPath()));
        assertTrue(db.getAllFavorites().isEmpty());
        assertTrue(AppHost.media.images.isEmpty());

        // Unhiding sends each file back to its own folder, lists the favorite under its original
        // path again, empties the hidden folder and restores both media rows.
        new UnHideTask(activity, picks(new File(hiddenDir, "x.jpg"), hiddenSecond), handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        await();
        assertTrue(first.exists() && second.exists());
        assertEquals(Arrays.asList(second.getPath()), db.getAllFavorites());
        assertEquals(0, hiddenDir.list().length);
        List<String> mediaRows = AppHost.media.images;
        assertTrue(mediaRows.contains(first.getPath()) && mediaRows.contains(second.getPath()));
    }
}
