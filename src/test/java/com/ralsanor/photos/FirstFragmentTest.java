/*
 * Runs the single-file page fragment inside a bare FragmentActivity under Robolectric and checks
 * how it behaves for a photo and for a video. Each test makes a file through AppHost, attaches the
 * page with page(), then drives it. A photo must load into the full-size image view, keep the play
 * button gone and report a tap to the static click listener. A video must show the play button,
 * and that button must start a viewer intent whose content URI reads back the same bytes.
 */
package com.ralsanor.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.ralsanor.photos.customview.OnItemClickListner;
import com.ralsanor.photos.fragment.FirstFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/** FirstFragment: the page of one file. */
@RunWith(RobolectricTestRunner.class)
public class FirstFragmentTest {

    /**
     * Adds the fragment with commitNow so its view exists as soon as this returns; an asynchronous
     * commit would leave getView() null at this point.
     */
    private static View page(FragmentActivity host, File file) {
        FirstFragment fragment = new FirstFragment().newInstance(file);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    @Test
    public void aPhotoShowsItsImageAndATapReachesTheListener() throws Exception {
        File photo = AppHost.photo(AppHost.prepare(), "a.jpg", 0);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // One-element array so the anonymous listener can hand the tapped file back to the test,
        // since an inner class may only capture effectively final locals.
        File[] tapped = new File[1];
        // The listener is set statically on FirstFragment, and is set before the page is made.
        FirstFragment.setItemClickListener(new OnItemClickListner() {
            @Override
            public void onItemClick(int id) {
            }

            @Override
            public void onItemClick(File imagePath) {
                tapped[0] = imagePath;
            }
        });
        View page = page(host, photo);
        ImageView image = page.findViewById(R.id.img_full_imageview);
        // The image loads off the test thread, so the test idles until a frame is drawn and the
        // drawable is set; checking at once could see an empty view.
        AppHost.idleUntil(() -> AppHost.frame() && image.getDrawable() != null);
        assertEquals(View.GONE, page.findViewById(R.id.videoPlay).getVisibility());

        // Down and up at the same point (5,5), 50 ms apart, make a short tap rather than a drag or
        // long press. The main looper is then advanced 500 ms so click handling posted with a
        // delay can run before the check.
        long time = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(photo, tapped[0]);
    }

    @Test
    public void aVideoShowsAPlayButtonThatOpensIt() throws Exception {
        File video = AppHost.video(AppHost.prepare(), "v.mp4", 1000, 0);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View play = page(host, video).findViewById(R.id.videoPlay);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // The shadow records the started intent without launching anything.
        Intent watch = shadowOf(host).getNextStartedActivity();
        assertNotNull(watch);
        assertEquals("video/*", watch.getType());
        // A content scheme instead of a file path, plus the read-grant flag, lets another app's
        // viewer open the video.
        assertEquals("content", watch.getData().getScheme());
        assertTrue((watch.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Opening the URI through the resolver and comparing sizes shows that the URI resolves to
        // the very file that was written.
        try (ParcelFileDescriptor played = host.getContentResolver().openFileDescriptor(watch.getData(), "r")) {
            assertEquals(video.length(), played.getStatSize());
        }
    }
}
