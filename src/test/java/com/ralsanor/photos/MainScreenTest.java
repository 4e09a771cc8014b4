/*
 * Drives MainActivity through its bottom navigation, its back press and the menus the tabs share.
 * Before each test one current photo is put in DCIM and the screen is launched with AppHost, so
 * the tabs have content. Back press brings up a rate dialog: the positive button opens the store
 * page, finishes and stores RATE_US as false; the negative button finishes and leaves the
 * preference untouched. Two further tests check the tabs after recreating the screen, and back
 * pressed while background loading is held.
 */
package com.ralsanor.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ralsanor.photos.activity.MainActivity;
import com.ralsanor.photos.activity.PrivacyPolicyActivity;
import com.ralsanor.photos.fragment.PhotosFragment;
import com.ralsanor.photos.fragment.PlacesFragment;
import com.ralsanor.photos.utility.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;

import java.io.File;
import java.util.List;

/** The main screen's navigation and back press, and the menus that the tabs share. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Store listing for this package; both the rate action and the shared text must use it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.ralsanor.photos";
    private MainActivity main;

    @Before
    public void launch() throws Exception {
        // The recreation test reads the DCIM album from the first entry of MainActivity.filesPath,
        // so at least this one photo is needed.
        AppHost.photo(new File(AppHost.prepare(), "DCIM"), "a.jpg", System.currentTimeMillis());
        main = AppHost.launch();
    }

    private Intent nextStarted() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void navigationSwitchesAndHighlightsTheChosenTab() {
        // The selected label color; tapping Collections must give it to that label, move the pager
        // to page 1 and show only that tab's underline.
        int selected = ContextCompat.getColor(main, R.color.navigationTextSelected);
        main.findViewById(R.id.layoutCollections).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(selected, ((TextView) main.findViewById(R.id.textCollections)).getCurrentTextColor());
        assertTrue(((TextView) main.findViewById(R.id.textPhotos)).getCurrentTextColor() != selected);
        assertEquals(View.VISIBLE, main.findViewById(R.id.collectionLine).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.photosLine).getVisibility());

        // Places is pager page 2; the underline of the previous tab becomes invisible, not gone.
        main.findViewById(R.id.layoutPlaces).performClick();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.placeLine).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.collectionLine).getVisibility());
    }

    @Test
    public void backOffersToRateTheApp() {
        main.onBackPressed();
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        // The default read here is true, so a false value can only have been written by the
        // positive answer.
        assertEquals(STORE, nextStarted().getDataString());
        assertTrue(main.isFinishing());
        assertFalse(PreferenceUtil.getBoolean(main, PreferenceUtil.RATE_US, true));
    }

    @Test
    public void backWhileTheTabsAreStillLoadingOffersToRateTheApp() {
        // Holds the background executor so the new screen's tabs are still loading when back is
        // pressed; the held work is run only after the screen is finishing.
        PausedExecutorService pool = AppHost.holdBackgroundWork();
        MainActivity loading = Robolectric.buildActivity(MainActivity.class).setup().get();
        loading.onBackPressed();
        AppHost.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(loading.isFinishing());
        AppHost.runHeldWork(pool);
    }

    @Test
    public void tabsRecreatedWithTheScreenStillTellItOfChanges() {
        // DCIM folder taken from the first listed file; the test ends by deleting this album.
        File dcim = MainActivity.filesPath.get(0).getFile().getParentFile();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.idleUntil(() -> controller.get().findViewById(R.id.navigation).isShown());
        // After recreation, the FragmentManager restores the tab fragments. The change notices and
        // the album delete below go to these restored tabs of the new screen.
        controller.recreate();
        MainActivity again = controller.get();
        AppHost.idleUntil(() -> again.findViewById(R.id.navigation).isShown());
        // Fragment index matches pager position: 0 photos, 1 collections, 2 places.
        List<Fragment> tabs = again.getSupportFragmentManager().getFragments();
        ((PhotosFragment) tabs.get(0)).onDataChangeImageOpen();
        ((PlacesFragment) tabs.get(2)).onDataChangeImageOpen();

        again.findViewById(R.id.layoutCollections).performClick();
        RecyclerView albums = tabs.get(1).getView().findViewById(R.id.recyclerView);
        AppHost.idleUntil(() -> AppHost.frame() && albums.findViewHolderForAdapterPosition(0) != null);
        // A long press selects the first album; Delete and then the positive button remove its
        // folder from disk.
        albums.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(again).clickMenuItem(R.id.delete);
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        AppHost.idleUntil(() -> !dcim.exists());
    }

    @Test
    public void noThanksCloses() {
        main.onBackPressed();
        AppHost.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
        // Declining leaves RATE_US at the default of true.
        assertTrue(PreferenceUtil.getBoolean(main, PreferenceUtil.RATE_US, true));
    }

    @Test
    public void tabMenusOpenThePolicyShareTheAppAndRateIt() {
        // The policy item opens a WebView screen on the policy page; its back arrow finishes it.
        shadowOf(main).clickMenuItem(R.id.privacyPolicy);
        PrivacyPolicyActivity policy = AppHost.follow(PrivacyPolicyActivity.class).get();
        assertEquals("https://policy.example/app/", shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl());
        policy.findViewById(R.id.back_iv).performClick();
        assertTrue(policy.isFinishing());

        // Switching tabs before each click checks that the share and rate items also work from the
        // Collections and Places tabs.
        main.findViewById(R.id.layoutCollections).performClick();
        shadowOf(main).clickMenuItem(R.id.shareApp);
        // Share goes through a chooser, so the real send intent is the chooser's EXTRA_INTENT,
        // whose text ends with the store address.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));

        main.findViewById(R.id.layoutPlaces).performClick();
        shadowOf(main).clickMenuItem(R.id.rateUs);
        assertEquals(STORE, nextStarted().getDataString());
    }
}
