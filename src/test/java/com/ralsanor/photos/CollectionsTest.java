/*
 * Drives the collections tab and an opened album in Robolectric, against temp storage that AppHost
 * prepares before each test. It checks album order and counts, new collections, deleting, camera
 * shots, and the selection actions of an opened album. Photos are made with chosen modification
 * times, so the newest-first orders the tests expect follow from those times. Helpers scroll rows
 * into view and pass frames until a holder is bound, since the list binds only rows it has laid
 * out.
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
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.photos.activity.CollectionsOpenActivity;
import com.ralsanor.photos.activity.HiddenCollectionsActivity;
import com.ralsanor.photos.activity.MainActivity;
import com.ralsanor.photos.activity.MoveCopyActivity;
import com.ralsanor.photos.adapter.CollectionsOpenAdapter;
import com.ralsanor.photos.database.DataBaseHandler;
import com.ralsanor.photos.model.CollectionImageModel;
import com.ralsanor.photos.utility.ConstantsVar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The collections tab and an album opened from it. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {
    private File storage;
    private long now;
    private MainActivity main;
    private RecyclerView albums;

    @Before
    public void lay() throws Exception {
        storage = AppHost.prepare();
        now = System.currentTimeMillis();
    }

    private void openTab() {
        main = AppHost.launch();
        main.findViewById(R.id.layoutCollections).performClick();
        // The collections page is taken as the second fragment the manager holds after the tab is
        // clicked.
        albums = main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.recyclerView);
    }

    private RecyclerView.ViewHolder album(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // A row exists only after a layout pass, so frames are passed until the scrolled-to holder
        // is bound.
        AppHost.idleUntil(() -> AppHost.frame() && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    private List<String> albumNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < albums.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = album(albums, i);
            // Each entry joins the name and count texts, as in "DCIM 2 items".
            names.add(((TextView) holder.itemView.findViewById(R.id.name)).getText() + " "
                    + ((TextView) holder.itemView.findViewById(R.id.items)).getText());
        }
        return names;
    }

    private void newCollection(String name) {
        shadowOf(main).clickMenuItem(R.id.newCollection);
        ((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText(name);
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void albumsComeFavoriteFirstThenCollectionsThenFoldersByName() throws Exception {
        File a = AppHost.photo(new File(storage, "Pictures"), "a.jpg", now);
        AppHost.photo(new File(storage, "DCIM"), "b.jpg", now);
        AppHost.photo(new File(storage, "DCIM"), "c.jpg", now);
        AppHost.photo(new File(storage, "Backup/DCIM"), "d.jpg", now - 1000);
        AppHost.photo(new File(ConstantsVar.MY_COLLECTION_DIR, "Trip"), "t.jpg", now);
        new DataBaseHandler(RuntimeEnvironment.getApplication()).addFavorite(a.getPath());
        openTab();
        // The favorited a.jpg makes the Favorite album, and Trip lies under the collections root;
        // folders by name follow. The two DCIM albums are storage/DCIM with two photos and
        // Backup/DCIM with one.
        assertEquals(Arrays.asList("Favorite 1 item", "Trip 1 item", "DCIM 2 items", "DCIM 1 item", "Pictures 1 item"), albumNames());

        newCollection("");
        assertEquals("Please enter a folder name !", ShadowToast.getTextOfLatestToast());
        newCollection("Party");
        assertTrue(new File(ConstantsVar.MY_COLLECTION_DIR, "Party").isDirectory());
        // The new, empty collection is listed first, ahead of Favorite.
        assertEquals("Party 0 items", albumNames().get(0));
        album(albums, 0).itemView.performClick();
        assertEquals("No photos or videos in Party !", ShadowToast.getTextOfLatestToast());

        // With Party first, the list is Party, Favorite, Trip, DCIM, so position 3 is the DCIM
        // folder with two items.
        album(albums, 3).itemView.performClick();
        CollectionsOpenActivity open = AppHost.follow(CollectionsOpenActivity.class).get();
        assertEquals("DCIM", open.getSupportActionBar().getTitle());
    }

    @Test
    public void selectedAlbumsAreDeletedWithTheirFiles() throws Exception {
        File b = AppHost.photo(new File(storage, "DCIM"), "b.jpg", now);
        File p = AppHost.photo(new File(storage, "Pictures"), "p.jpg", now);
        openTab();
        // Position 1 is Pictures, since DCIM sorts ahead of it.
        assertTrue(album(albums, 1).itemView.performLongClick());
        assertEquals("1 selected", main.getSupportActionBar().getTitle());
        shadowOf(main).clickMenuItem(R.id.delete);
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        // Deleting the album removes its folder, which is what the wait checks; the DCIM photo
        // must survive.
        AppHost.idleUntil(() -> !p.getParentFile().exists());
        assertEquals(Arrays.asList("DCIM 1 item"), albumNames());
        assertTrue(b.exists());
    }

    @Test
    public void aCameraShotFromTheCollectionsTabJoinsItsAlbum() throws Exception {
        File dcim = new File(storage, "DCIM");
        AppHost.photo(dcim, "old.jpg", now);
        openTab();
        shadowOf(main).clickMenuItem(R.id.camera);
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        // The output URI's path starts with /external. Stripping that maps it onto the test
        // storage root, where a real JPEG is copied before the result is delivered.
        File shot = new File(storage, capture.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath().replaceFirst("^/external", ""));
        Files.copy(new File(dcim, "old.jpg").toPath(), shot.toPath());
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("DCIM 2 items"), albumNames());
        // The shot must become the first entry of MainActivity.filesPath and be added to the media
        // store.
        assertEquals(shot, MainActivity.filesPath.get(0).getFile());
        assertTrue(AppHost.media.images.contains(shot.getPath()));
    }

    private CollectionsOpenActivity openAlbum(int position) {
        album(albums, position).itemView.performClick();
        CollectionsOpenActivity open = AppHost.follow(CollectionsOpenActivity.class).get();
        // The wait ends once the grid has an adapter, which files(open) needs in order to read the
        // list.
        AppHost.idleUntil(() -> ((RecyclerView) open.findViewById(R.id.recyclerView)).getAdapter() != null);
        return open;
    }

    private static List<String> files(CollectionsOpenActivity open) {
        List<String> names = new ArrayList<>();
        RecyclerView grid = open.findViewById(R.id.recyclerView);
        for (CollectionImageModel model : ((CollectionsOpenAdapter) grid.getAdapter()).getCollectionList()) {
            names.add(model.getFile().getName());
        }
        return names;
    }

    @Test
    public void anOpenedAlbumListsNewestFirstAndActsOnASelection() throws Exception {
        File dcim = new File(storage, "DCIM");
        File old = AppHost.photo(dcim, "old.jpg", now - 5000);
        File mid = AppHost.photo(dcim, "mid.jpg", now - 3000);
        File last = AppHost.photo(dcim, "new.jpg", now);
        openTab();
        CollectionsOpenActivity open = openAlbum(0);
        // Modified times of now - 5000, now - 3000 and now put new.jpg first and old.jpg last.
        assertEquals(Arrays.asList("new.jpg", "mid.jpg", "old.jpg"), files(open));
        RecyclerView grid = open.findViewById(R.id.recyclerView);

        shadowOf(open).clickMenuItem(R.id.seleteAll);
        assertEquals("3 selected", open.getSupportActionBar().getTitle());
        AppHost.frame();
        View tile = album(grid, 0).itemView;
        int overlay = tile.findViewById(R.id.frameLayout).getHeight();
        // Each tile's selection overlay must be laid out at the image's full height, not zero.
        assertTrue(overlay > 0 && overlay == tile.findViewById(R.id.imageView).getHeight());
        shadowOf(open).clickMenuItem(R.id.share);
        // The started activity is the chooser, so the share intent with its three URIs sits in its
        // EXTRA_INTENT.
        ArrayList<Uri> shared = shadowOf(open).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, shared.size());

        // Position 2 is old.jpg; a long press on its image selects just that one file.
        assertTrue(album(grid, 2).itemView.findViewById(R.id.imageView).performLongClick());
        shadowOf(open).clickMenuItem(R.id.delete);
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        AppHost.idleUntil(() -> !old.exists() && files(open).size() == 2);

        album(grid, 0).itemView.findViewById(R.id.imageView).performLongClick();
        shadowOf(open).clickMenuItem(R.id.hide);
        // Hiding moves new.jpg into the hidden folder at the storage root and removes the
        // original.
        AppHost.idleUntil(() -> new File(storage, ConstantsVar.MY_HIDDEN_DIR + "/new.jpg").exists());
        assertFalse(last.exists());

        // After the delete and the hide, position 0 is mid.jpg, the only file left.
        album(grid, 0).itemView.findViewById(R.id.imageView).performLongClick();
        shadowOf(open).clickMenuItem(R.id.moveTo);
        Intent move = shadowOf(open).getNextStartedActivityForResult().intent;
        assertEquals(MoveCopyActivity.class.getName(), move.getComponent().getClassName());
        assertEquals("Move", move.getStringExtra("copy_move_action"));
        // The move itself does not happen here; only the request to MoveCopyActivity, with its
        // action and file list, is checked.
        assertEquals(Arrays.asList(mid.getPath()), move.getStringArrayListExtra("files"));

        shadowOf(open).clickMenuItem(R.id.hideCollection);
        // follow fails unless the next started screen is HiddenCollectionsActivity.
        AppHost.follow(HiddenCollectionsActivity.class);
    }

    @Test
    public void aReloadLeavesTheShownListAloneUntilTheNewOneIsBuilt() throws Exception {
        File dcim = new File(storage, "DCIM");
        File gone = AppHost.photo(dcim, "gone.jpg", now - 1000);
        AppHost.photo(dcim, "kept.jpg", now);
        openTab();
        CollectionsOpenActivity open = openAlbum(0);
        gone.delete();
        PausedExecutorService pool = AppHost.holdBackgroundWork();
        // With background work held, the reload cannot build its new list yet.
        open.onDataChangeImageOpen();
        AppHost.runHeldWork(pool);
        // The held work has run, yet until the main thread takes its result the grid still shows
        // the old two-file list.
        assertEquals(Arrays.asList("kept.jpg", "gone.jpg"), files(open));
        // Once the main thread runs, the list swaps to the one without the deleted file.
        AppHost.idleUntil(() -> files(open).equals(Arrays.asList("kept.jpg")));
    }

    @Test
    public void theFavoriteAlbumOpensOnlyFavorites() throws Exception {
        File dcim = new File(storage, "DCIM");
        File liked = AppHost.photo(dcim, "liked.jpg", now);
        AppHost.photo(dcim, "other.jpg", now);
        new DataBaseHandler(RuntimeEnvironment.getApplication()).addFavorite(liked.getPath());
        openTab();
        CollectionsOpenActivity open = openAlbum(0);
        // Only the favorited file is listed, though both files are in DCIM, and the Favorite album
        // sits at position 0.
        assertEquals("Favorite", open.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("liked.jpg"), files(open));
    }
}
