/*
 * Robolectric tests of the places tab, the third fragment of MainActivity, which puts photos
 * carrying GPS EXIF tags on a Google map. located() writes a photo and stamps degree/minute/second
 * rationals into it, and map() waits for the tab's map to be delivered. Photos close together
 * share one marker with a null title and an icon drawn from several photos, while a lone photo
 * gets a marker titled with its file name. Tapping a marker opens ImageOpenActivity with that
 * marker's files. The locations read are kept in DataBaseHandler, and a photo without tags is
 * stored as "0.0,0.0".
 */
package com.ralsanor.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.ExifInterface;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.ralsanor.photos.activity.ImageOpenActivity;
import com.ralsanor.photos.activity.MainActivity;
import com.ralsanor.photos.database.DataBaseHandler;
import com.ralsanor.photos.fragment.PlacesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    /**
     * Coordinates are EXIF rationals, degrees, minutes and seconds, with N/S and E/W refs. For
     * example, "35/1,40/1,0/1" N is 35 + 40/60 = 35.666…, which the Tokyo check matches with
     * startsWith("35.66").
     */
    private static File located(File dir, String name, String lat, String latRef, String lng, String lngRef) throws Exception {
        File file = AppHost.photo(dir, name, System.currentTimeMillis());
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat);
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latRef);
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lng);
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lngRef);
        // saveAttributes writes the tags back into the file; without this call only the in-memory
        // ExifInterface would change.
        exif.saveAttributes();
        return file;
    }

    private static GoogleMap map(MainActivity main) {
        // The places tab is fragment index 2, and the map fragment sits in its child manager.
        SupportMapFragment mapFragment = (SupportMapFragment) main.getSupportFragmentManager().getFragments().get(2)
                .getChildFragmentManager().findFragmentById(R.id.map);
        // getMapAsync hands the map to a callback, so a one-element array carries it out of the
        // lambda while idleUntil waits for delivery.
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(googleMap -> map[0] = googleMap);
        AppHost.idleUntil(() -> map[0] != null);
        return map[0];
    }

    @Test
    public void locatedPhotosAreGroupedOnTheMapAndOpenInTheViewer() throws Exception {
        File dir = new File(AppHost.prepare(), "Trips");
        // The Louvre and Eiffel photos differ by 10 seconds of latitude and 2'20" of longitude, so
        // they share one marker. Tokyo gets its own marker, and home.jpg has no GPS tags.
        File louvre = located(dir, "louvre.jpg", "48/1,51/1,40/1", "N", "2/1,20/1,0/1", "E");
        File eiffel = located(dir, "eiffel.jpg", "48/1,51/1,30/1", "N", "2/1,17/1,40/1", "E");
        File tokyo = located(dir, "tokyo.jpg", "35/1,40/1,0/1", "N", "139/1,45/1,0/1", "E");
        File home = AppHost.photo(dir, "home.jpg", System.currentTimeMillis());

        MainActivity main = AppHost.launch();
        main.findViewById(R.id.layoutPlaces).performClick();
        GoogleMap map = map(main);
        // Two markers are expected, the Paris group and Tokyo, with the camera at zoom 5. Marker
        // icons arrive later, so the second wait is for every icon to be non-null.
        AppHost.idleUntil(() -> map.getMarkers().size() == 2 && map.getCameraPosition().zoom == 5);
        AppHost.idleUntil(() -> map.getMarkers().size() == 2 && map.getMarkers().stream().allMatch(m -> m.getIcon() != null));

        DataBaseHandler db = new DataBaseHandler(main);
        assertTrue(db.getLatLong(tokyo.getPath()).startsWith("35.66"));
        assertEquals("0.0,0.0", db.getLatLong(home.getPath()));

        List<Marker> markers = map.getMarkers();
        // Only the group marker has a null title, which is how the two markers are told apart.
        Marker group = markers.get(0).getTitle() == null ? markers.get(0) : markers.get(1);
        Marker single = group == markers.get(0) ? markers.get(1) : markers.get(0);
        assertEquals("tokyo.jpg", single.getTitle());
        assertNull(group.getTitle());
        assertTrue(drawnFromPhotos(group, 2));

        PlacesFragment places = (PlacesFragment) main.getSupportFragmentManager().getFragments().get(2);
        // The single marker opens the viewer with Tokyo alone. Favoriting there sets
        // places.isRefresh, and the viewer is then torn down before the group marker is tapped.
        map.tapMarker(single);
        ActivityController<ImageOpenActivity> viewer = AppHost.follow(ImageOpenActivity.class);
        assertEquals(List.of(tokyo), ImageOpenActivity.imageFiles);
        viewer.get().findViewById(R.id.iv_favorite).performClick();
        AppHost.idleUntil(() -> places.isRefresh);
        viewer.pause().stop().destroy();

        map.tapMarker(group);
        AppHost.follow(ImageOpenActivity.class);
        assertEquals(2, ImageOpenActivity.imageFiles.size());
        assertTrue(ImageOpenActivity.imageFiles.contains(louvre) && ImageOpenActivity.imageFiles.contains(eiffel));
    }

    /** The marker's icon draws the given number of photos (the legacy canvas lists each drawn bitmap). */
    private static boolean drawnFromPhotos(Marker marker, int photos) {
        // The shadow bitmap's description records each drawn bitmap as "Bitmap scaled". Splitting
        // with limit -1 keeps a trailing empty piece, so the piece count minus one equals the
        // number of draws; for example, two occurrences give three pieces, hence 2.
        return shadowOf(marker.getIcon().getBitmap()).getDescription().split("Bitmap scaled", -1).length - 1 == photos;
    }

    @Test
    public void leavingAndReturningBeforeTheFirstLoadStillShowsTheGroupedPhotos() throws Exception {
        File dir = new File(AppHost.prepare(), "Rome");
        // Forum, Colosseum and Pantheon lie within seconds of each other and form one group, while
        // Oslo is far off, so two markers are expected.
        located(dir, "forum.jpg", "41/1,53/1,34/1", "N", "12/1,29/1,7/1", "E");
        located(dir, "colosseum.jpg", "41/1,53/1,24/1", "N", "12/1,29/1,32/1", "E");
        located(dir, "pantheon.jpg", "41/1,53/1,55/1", "N", "12/1,28/1,36/1", "E");
        located(dir, "oslo.jpg", "59/1,54/1,50/1", "N", "10/1,45/1,8/1", "E");

        MainActivity main = AppHost.launch();
        // The tab is left and reopened before the first load can finish. The map must still end
        // with two markers, a hidden progress bar and a group icon drawn from three photos.
        main.findViewById(R.id.layoutPlaces).performClick();
        main.findViewById(R.id.layoutPhotos).performClick();
        main.findViewById(R.id.layoutPlaces).performClick();
        GoogleMap map = map(main);
        AppHost.idleUntil(() -> map.getMarkers().size() == 2 && map.getMarkers().stream().allMatch(m -> m.getIcon() != null));

        View places = main.getSupportFragmentManager().getFragments().get(2).getView();
        assertEquals(View.GONE, places.findViewById(R.id.progressBar).getVisibility());
        Marker group = map.getMarkers().get(0).getTitle() == null ? map.getMarkers().get(0) : map.getMarkers().get(1);
        assertTrue(drawnFromPhotos(group, 3));
    }

    @Test
    public void aGroupLeavesOutAPhotoThatIsGone() throws Exception {
        File dir = new File(AppHost.prepare(), "Rome");
        located(dir, "forum.jpg", "41/1,53/1,34/1", "N", "12/1,29/1,7/1", "E");
        located(dir, "colosseum.jpg", "41/1,53/1,24/1", "N", "12/1,29/1,32/1", "E");
        File gone = AppHost.photo(dir, "gone.jpg", System.currentTimeMillis());
        // A cached location places gone.jpg beside the two Rome photos, but the file is deleted
        // before launch. The single group icon must draw only the two files still on disk.
        new DataBaseHandler(RuntimeEnvironment.getApplication()).addLatLong(gone.getPath(), "41.8902", "12.4922");
        gone.delete();

        MainActivity main = AppHost.launch();
        main.findViewById(R.id.layoutPlaces).performClick();
        GoogleMap map = map(main);
        AppHost.idleUntil(() -> map.getMarkers().size() == 1 && map.getMarkers().get(0).getIcon() != null);
        assertTrue(drawnFromPhotos(map.getMarkers().get(0), 2));
    }

    @Test
    public void withNoLocatedPhotoTheEmptyTextShows() throws Exception {
        AppHost.photo(new File(AppHost.prepare(), "DCIM"), "plain.jpg", System.currentTimeMillis());
        MainActivity main = AppHost.launch();
        main.findViewById(R.id.layoutPlaces).performClick();
        // With only an untagged photo, the map layout goes GONE and the error text is shown.
        AppHost.idleUntil(() -> main.findViewById(R.id.mapLayout).getVisibility() == View.GONE);
        View places = main.getSupportFragmentManager().getFragments().get(2).getView();
        assertEquals(View.VISIBLE, places.findViewById(R.id.errorTextView).getVisibility());
    }
}
