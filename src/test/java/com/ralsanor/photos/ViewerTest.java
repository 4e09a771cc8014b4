/*
 * Robolectric tests of ImageOpenActivity as opened from the photos tab. open() lays a.jpg, b.jpg,
 * anim.gif and clip.mp4 in DCIM, one second apart and newest first. It then taps a.jpg in the grid
 * and follows into the viewer, so the static ImageOpenActivity.imageFiles holds all four in that
 * order. more() opens the overflow popup and fires one item's listener, and favoriteIcon() reports
 * which drawable resource the favorite button shows. WallpaperShadow captures the wallpaper the
 * viewer sets.
 */
package com.ralsanor.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ralsanor.photos.activity.ImageOpenActivity;
import com.ralsanor.photos.activity.MainActivity;
import com.ralsanor.photos.activity.MoveCopyActivity;
import com.ralsanor.photos.database.DataBaseHandler;
import com.ralsanor.photos.fragment.CollectionsFragment;
import com.ralsanor.photos.utility.ConstantsVar;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** The full-screen viewer, opened by tapping a photo of the photos tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class ViewerTest {
    private File storage;
    private File a;
    private File b;
    private File gif;
    private File clip;
    private MainActivity main;
    private ImageOpenActivity viewer;
    private ViewPager pager;

    @Before
    public void open() throws Exception {
        storage = AppHost.prepare();
        File dcim = new File(storage, "DCIM");
        long now = System.currentTimeMillis();
        a = AppHost.photo(dcim, "a.jpg", now);
        b = AppHost.photo(dcim, "b.jpg", now - 1000);
        gif = AppHost.photo(dcim, "anim.gif", now - 2000);
        clip = AppHost.video(dcim, "clip.mp4", 5000, now - 3000);
        main = AppHost.launch();
        RecyclerView grid = main.findViewById(R.id.photosRecyclerView);
        // Position 1 is a.jpg, under the Today header at position 0.
        AppHost.idleUntil(() -> AppHost.frame() && grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView).performClick();
        viewer = AppHost.follow(ImageOpenActivity.class).get();
        pager = viewer.findViewById(R.id.viewPager);
        AppHost.idleUntil(() -> pager.getAdapter() != null);
    }

    private String title() {
        return ((TextView) viewer.findViewById(R.id.titleTextView)).getText().toString();
    }

    private void more(int itemId) {
        viewer.findViewById(R.id.iv_more).performClick();
        // The popup is taken from ShadowPopupMenu, and its listener is called with the chosen
        // item. The always-true idleUntil call that follows is a settle step after the click.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        AppHost.idleUntil(() -> true);
    }

    private int favoriteIcon() {
        // The drawable's shadow records the resource it was created from, such as
        // R.drawable.ic_favorite.
        return shadowOf(((ImageView) viewer.findViewById(R.id.iv_favorite)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pagesShowTheirTitleAndFavoriteAndATapTogglesTheControls() {
        assertEquals(Arrays.asList(a, b, gif, clip), ImageOpenActivity.imageFiles);
        assertEquals("a.jpg", title());
        View controls = viewer.findViewById(R.id.optionsLayout);
        assertEquals(View.VISIBLE, controls.getVisibility());
        // Tapping the full image hides optionsLayout, and a second tap shows it again.
        tap(pager.getChildAt(0).findViewById(R.id.img_full_imageview));
        assertEquals(View.GONE, controls.getVisibility());
        tap(pager.getChildAt(0).findViewById(R.id.img_full_imageview));
        assertEquals(View.VISIBLE, controls.getVisibility());

        pager.setCurrentItem(1);
        assertEquals("b", title());
        // The icon changes at once. After the wait, the database marks b.jpg as a favorite, and
        // the first collections album is the favorites album, holding only b.jpg.
        viewer.findViewById(R.id.iv_favorite).performClick();
        assertEquals(R.drawable.ic_favorite, favoriteIcon());
        DataBaseHandler db = new DataBaseHandler(viewer);
        AppHost.idleUntil(() -> db.isFavorite(b.getPath()) && !CollectionsFragment.collectionAlbumModelArrayList.isEmpty()
                && CollectionsFragment.collectionAlbumModelArrayList.get(0).isFavorite());
        assertEquals(Arrays.asList(b), CollectionsFragment.collectionAlbumModelArrayList.get(0).getFiles());
        // Paging back to a.jpg shows the unfavorite icon, so the icon follows the current page.
        // Clicking again on b.jpg then removes the favorite.
        pager.setCurrentItem(0);
        assertEquals(R.drawable.ic_unfavorite, favoriteIcon());
        pager.setCurrentItem(1);
        viewer.findViewById(R.id.iv_favorite).performClick();
        assertEquals(R.drawable.ic_unfavorite, favoriteIcon());
        AppHost.idleUntil(() -> !db.isFavorite(b.getPath()));
    }

    private static void tap(View view) {
        // DOWN and UP come 50 ms apart at one point. Idling the main looper for a full second then
        // lets any single-tap handling that waits to rule out a double tap run.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void deleteShareDetailsAndWallpaperActOnTheShownFile() {
        viewer.findViewById(R.id.shareLayout).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing from the viewer sends exactly one stream, the current file.
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        more(R.id.detail);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("a.jpg", ((TextView) details.findViewById(R.id.name_tv)).getText().toString());
        // The details dialog shows the file name, the parent folder and the size as bytes followed
        // by " B".
        assertEquals(a.getParent(), ((TextView) details.findViewById(R.id.location_tv)).getText().toString());
        assertEquals(a.length() + " B", ((TextView) details.findViewById(R.id.size_tv)).getText().toString());
        details.findViewById(R.id.close_iv).performClick();
        assertFalse(details.isShowing());

        more(R.id.setAsBackground);
        // The wallpaper menu item asks for confirmation first. Once the success toast appears, the
        // captured wallpaper's width is checked.
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        AppHost.idleUntil(() -> "Wallpaper successfully set".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(8, WallpaperShadow.wallpaper.getWidth());

        viewer.findViewById(R.id.deleteLayout).performClick();
        // After deletion is confirmed, a.jpg leaves the disk and the list, and the pager lands on
        // b.
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        AppHost.idleUntil(() -> !a.exists() && ImageOpenActivity.imageFiles.size() == 3);
        assertEquals(Arrays.asList(b, gif, clip), ImageOpenActivity.imageFiles);
        assertEquals("b", title());
    }

    @Test
    public void editRefusesGifsAndVideosAndAddsTheCroppedPhoto() {
        // Pages 2 and 3 are the GIF and the video; editing them only shows a refusal toast.
        pager.setCurrentItem(2);
        viewer.findViewById(R.id.editLayout).performClick();
        assertEquals("GIF not edit in this gallery right now !", ShadowToast.getTextOfLatestToast());
        pager.setCurrentItem(3);
        viewer.findViewById(R.id.editLayout).performClick();
        assertEquals("Video not edit in this gallery right now !", ShadowToast.getTextOfLatestToast());

        pager.setCurrentItem(1);
        viewer.findViewById(R.id.editLayout).performClick();
        // For b.jpg, the crop activity is answered and its result returned. The edited file lands
        // at the storage root with b.jpg's length, sits at index 1 of imageFiles, comes first in
        // MainActivity.filesPath and is added to the media images.
        Activity crop = AppHost.answer(viewer, UCropActivity.class).get();
        AppHost.returnResult(crop, viewer);
        File edited = ImageOpenActivity.imageFiles.get(1);
        assertEquals(storage, edited.getParentFile());
        assertEquals(b.length(), edited.length());
        assertEquals(edited, MainActivity.filesPath.get(0).getFile());
        assertTrue(AppHost.media.images.contains(edited.getPath()));
    }

    @Test
    public void slideshowPagesOnUntilBackAndPastTheLastPageStopsOnTheFirst() {
        pager.setCurrentItem(2);
        // The slideshow started on page 2 moves to page 3, and the first back press stops it
        // without finishing the viewer.
        more(R.id.slideShow);
        AppHost.idleUntil(() -> pager.getCurrentItem() == 3);
        viewer.onBackPressed();
        assertFalse(viewer.isFinishing());
        // Restarted from the last page, the slideshow ends on page 0 (title "a"), and the back
        // press after that closes the viewer.
        more(R.id.slideShow);
        AppHost.idleUntil(() -> pager.getCurrentItem() == 0);
        assertEquals("a", title());
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void copyToAddsTheCopyAndHideTakesThePageAway() {
        more(R.id.copyTo);
        ActivityController<MoveCopyActivity> copy = AppHost.answer(viewer, MoveCopyActivity.class);
        RecyclerView albums = copy.get().findViewById(R.id.recyclerView);
        AppHost.idleUntil(() -> AppHost.frame() && albums.findViewHolderForAdapterPosition(0) != null);
        // Picking album 0 in the picker copies a.jpg into its own folder as a_1.jpg. The copy goes
        // to the front of the list, and the pager shifts to index 1 so it stays on a.jpg.
        albums.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.idleUntil(copy.get()::isFinishing);
        AppHost.returnResult(copy.get(), viewer);
        copy.pause().stop().destroy();
        File copied = new File(a.getParentFile(), "a_1.jpg");
        assertEquals(Arrays.asList(copied, a, b, gif, clip), ImageOpenActivity.imageFiles);
        assertEquals(1, pager.getCurrentItem());

        // Page 2 is now b.jpg; hiding it moves the file into the hidden folder and drops it from
        // the list.
        pager.setCurrentItem(2);
        more(R.id.hideUnhide);
        File hidden = new File(storage, ConstantsVar.MY_HIDDEN_DIR + "/b.jpg");
        AppHost.idleUntil(() -> hidden.exists() && ImageOpenActivity.imageFiles.size() == 4);
        assertEquals(Arrays.asList(copied, a, gif, clip), ImageOpenActivity.imageFiles);
    }

    @Test
    public void aVideoPageOpensTheVideo() throws Exception {
        View play = null;
        // Only pages the pager has created are searched, and only the video page shows its play
        // button.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View candidate = pager.getChildAt(i).findViewById(R.id.videoPlay);
            if (candidate.getVisibility() == View.VISIBLE) play = candidate;
        }
        assertNotNull(play);
        play.performClick();
        Intent watch = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        assertEquals("video/*", watch.getType());
        assertEquals("content", watch.getData().getScheme());
        assertTrue((watch.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (ParcelFileDescriptor played = viewer.getContentResolver().openFileDescriptor(watch.getData(), "r")) {
            assertEquals(clip.length(), played.getStatSize());
        }
    }
}
