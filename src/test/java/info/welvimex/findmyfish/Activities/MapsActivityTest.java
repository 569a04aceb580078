/*
 * Drives MapsActivity under Robolectric as a user would, then checks the screen, the map markers,
 * the toasts and the stored data. Helpers launch the activity and capture its map through
 * getMapAsync, answer the sign-in request it starts, feed location fixes, and tap menu items,
 * buttons and markers. After each step they run the main looper so that posted work, database
 * callbacks and animations finish before the assertions. Data is written to and read back from the
 * database paths the app uses for aquariums, pet hospitals and reviews. setUp empties the database
 * and signs out before every test, and tearDown destroys any activity the test still holds.
 */
package info.welvimex.findmyfish.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import info.welvimex.findmyfish.Info.Info;
import info.welvimex.findmyfish.Pojo.Aquarium;
import info.welvimex.findmyfish.Pojo.PetHospital;
import info.welvimex.findmyfish.Pojo.Review;
import info.welvimex.findmyfish.R;

/**
 * Each job of MapsActivity as a person does it: the activity launched as Android launches it,
 * driven through its views, the map stand-in, Robolectric's location manager, and the data in the
 * database replacement, which with the signed-in account lives for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    /** Ids new to each test: listeners that the app leaves attached outlive their activity. */
    private static final AtomicLong IDS = new AtomicLong(1_600_000_000_000L);
    /**
     * JUnit builds a new instance for every test, so each test takes the next block of ten ids.
     * With the counter at its start value, the first instance gets reefId 10 above it and clinicId
     * 11 above it, and the next gets 20 and 21. Tests use offsets of up to 5 inside their block,
     * so no id is reused across tests.
     */
    private final long reefId = IDS.addAndGet(10), clinicId = reefId + 1;

    /**
     * The application holds the granted permissions, the location manager and the sign-in client.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch and cleared by a test that destroys its own activity, so that tearDown
     * destroys only an activity that is still running.
     */
    private ActivityController<MapsActivity> controller;
    private MapsActivity activity;
    /**
     * Stays null until the idle at the end of launch delivers the map callback. Every marker and
     * camera check reads it.
     */
    private GoogleMap map;

    @Before
    public void setUp() {
        // Puts SoLoader in its test mode before any activity starts.
        SoLoader.setInTestMode();
        // The database and the sign-in state last for the whole run, so each test starts from an
        // empty root and a signed-out client.
        FirebaseDatabase.getInstance().getReference().removeValue();
        GoogleSignIn.getClient(app, null).signOut();
        // sUserId is static and would otherwise carry the previous test's user into this one.
        MapsActivity.sUserId = null;
    }

    @After
    public void tearDown() {
        // Tests that destroy their activity themselves set controller to null so it is not
        // destroyed twice.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Lets callbacks posted during destruction run before the next test clears the database.
        idle();
    }

    // ---- how a person drives the app ----

    private static void idle() {
        // Runs the main looper's ready tasks and those delayed by up to one second. The helpers
        // rely on this to deliver database callbacks and to show dialogs and toasts before
        // asserting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void launch() {
        // setup takes the activity through create, start and resume to visible. By then its
        // startup requests, such as the permission request and the sign-in screen, are already
        // pending.
        controller = Robolectric.buildActivity(MapsActivity.class).setup();
        activity = controller.get();
        idle();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map = googleMap;
                    }
                });
        // The map callback arrives through the looper, so map is set only after this idle.
        idle();
    }

    /** Answers the sign-in screen that the start opened, choosing the account userId. */
    private void launchSignedIn(String userId) {
        launch();
        // The display name is built from userId, so header and reviewer-name checks can predict it
        // from the id.
        answerSignIn(Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInAccount.EXTRA_ID, userId)
                .putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, "Ann " + userId)
                .putExtra(GoogleSignInAccount.EXTRA_EMAIL, userId + "@example.com"));
    }

    private void answerSignIn(int resultCode, Intent data) {
        // Takes the next activity started for a result and delivers the given code and data to the
        // activity. Taking it removes it from the queue, so the sign-in request must be the oldest
        // unanswered one. That is why signInFillsTheHeader discards the request made at launch
        // first.
        shadowOf(activity).receiveResult(
                shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
        idle();
    }

    private void grantLocation(boolean gpsOn) {
        // Granted on the application before launch so the activity already holds the permissions
        // when it checks. gpsOn switches only the GPS provider; location and the network provider
        // stay enabled.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
    }

    private void fix(double lat, double lng) {
        // The fix comes from the GPS provider, stamped with the current time. The shadowed manager
        // delivers it to registered listeners, and the idle runs whatever the app does with it.
        android.location.Location location = new android.location.Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    private void menu(int itemId) {
        NavigationView navigationView = activity.findViewById(R.id.mNavigationViewMenu);
        // Runs the item's action as if it were chosen in the drawer, without opening the drawer.
        navigationView.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private static void click(View view) {
        // performClick returns false when the view has no click listener, so this also checks that
        // the app wired the view.
        assertTrue(view.performClick());
        idle();
    }

    private void click(int id) {
        click(activity.findViewById(id));
    }

    private static Dialog dialog() {
        // Asserting that the dialog is showing makes a closed or never-opened dialog fail here
        // rather than in a later view lookup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void type(Dialog dialog, int id, String text) {
        // A dialog's views are looked up through its window's decor view.
        type(dialog.getWindow().getDecorView(), id, text);
    }

    private static String text(View root, int id) {
        // EditText extends TextView, so this reads typed fields as well as labels.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    private String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String toast() {
        // The latest toast's text stays the same until a new toast is shown or ShadowToast is
        // reset. A check after an action that shows no toast would therefore see an older message.
        return ShadowToast.getTextOfLatestToast();
    }

    private static List<View> rows(Dialog dialog, int recyclerViewId) {
        RecyclerView recyclerView = dialog.findViewById(recyclerViewId);
        // A RecyclerView creates its rows only during layout, so it is measured and laid out at
        // 480 by 2000 pixels. Only rows that fit in that height are returned, in child order from
        // the top.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 2000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            rows.add(recyclerView.getChildAt(i));
        }
        return rows;
    }

    private Marker marker(String title) {
        // Returns the first marker whose title matches exactly, or null; assertNull uses that to
        // check a marker was removed.
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    private void tap(String title) {
        // Frames follow so that the sheet's slide has finished before the test reads its state.
        map.tapMarker(marker(title));
        frames();
    }

    private void back() {
        // Frames follow so the drawer or the sheet can finish closing.
        activity.onBackPressed();
        frames();
    }

    /** A second of frames on the screen, in which the drawer and the sheet slide. */
    private void frames() {
        View screen = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this needs the decor view to have been
        // laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888));
        // Twenty steps of 50 ms make one second. Drawing each frame lets animations that advance
        // on draw move on, as they would on a device.
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(canvas);
        }
    }

    private int fabIcon() {
        FloatingActionButton fab = activity.findViewById(R.id.fab_my_location);
        // Gives the resource id the icon was created from, which tests compare with drawable ids
        // to tell add mode from normal mode.
        return shadowOf(fab.getDrawable()).getCreatedFromResId();
    }

    private SlidingUpPanelLayout.PanelState sheetState() {
        return ((SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout)).getPanelState();
    }

    // ---- data, through the database replacement ----

    private static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    private static <T> List<T> stored(String path, final Class<T> type) {
        final List<T> values = new ArrayList<>();
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    // Each child is converted to the requested type; the generated keys are
                    // dropped.
                    values.add(child.getValue(type));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        // The listener receives one snapshot of the path's current children during the idle and is
        // removed right after, so later changes are not appended. A path with no children gives an
        // empty list.
        db(path).addValueEventListener(listener);
        idle();
        db(path).removeEventListener(listener);
        return values;
    }

    private static Aquarium storeAquarium(long id, String name, String userId, double lat, double lng) {
        Aquarium aquarium = new Aquarium();
        aquarium.setAquariumId(id);
        aquarium.setName(name);
        aquarium.setAddress("1 Coral Street");
        aquarium.setPhoneNumber("555-0101");
        aquarium.setUserId(userId);
        aquarium.setLatitude(lat);
        aquarium.setLongitude(lng);
        // push stores the aquarium under a new generated key, so the id field, not the key, is
        // what ties reviews and edits to it. The idle lets a running activity receive the change.
        db("markers/aquarium").push().setValue(aquarium);
        idle();
        return aquarium;
    }

    private static void storeHospital(long id, String name, String userId) {
        PetHospital hospital = new PetHospital();
        hospital.setPetHospitalId(id);
        hospital.setHospitalName(name);
        hospital.setDoctorName("Dr Vet");
        hospital.setPhoneNumber("555-0202");
        hospital.setStartTime("9");
        hospital.setOffTime("5");
        hospital.setComments("Birds too");
        hospital.setUserId(userId);
        // Every stored hospital sits at latitude 1, longitude 2.
        hospital.setLatitude(1);
        hospital.setLongitude(2);
        db("markers/petHospital").push().setValue(hospital);
        idle();
    }

    private static void storeReview(long locationId, String userId, int rating, String text) {
        // Ties the review to locationId and userId. The reviewer name is built from userId so list
        // rows can be checked against it.
        Review review = new Review(rating, System.nanoTime(), locationId, "Ann " + userId, userId,
                null, text);
        db("reviews").push().setValue(review);
        idle();
    }

    // ---- the jobs ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startShowsTheMapScreenAndAsksForSignIn() throws Exception {
        launch();
        assertNotNull(map);
        for (int id : new int[]{R.id.et_search, R.id.ib_open_navigation_drawer,
                R.id.fab_my_location, R.id.bottom_banner_ad}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, sheetState());
        // The first permission the start asks for must be fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The sign-in screen is started for a result with the app's sign-in request code.
        assertEquals(Info.RC_SIGN_IN,
                shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // Draws the whole screen into a bitmap under native graphics and writes it as a PNG into
        // the target directory. FileOutputStream throws if that directory does not exist.
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "screenshot.png"))) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }

    @Test
    public void signInFillsTheHeader() {
        launch();
        // Discards the sign-in request made at launch so that answerSignIn answers the one the
        // menu item starts.
        shadowOf(activity).getNextStartedActivityForResult();
        menu(R.id.mi_sign_in);
        answerSignIn(Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInAccount.EXTRA_ID, "u1")
                .putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, "Ann")
                .putExtra(GoogleSignInAccount.EXTRA_EMAIL, "ann@example.com"));
        assertEquals("Ann", text(R.id.tv_user_name));
        assertEquals("ann@example.com", text(R.id.tv_user_email));
        // Choosing sign-in again while signed in only shows a toast.
        menu(R.id.mi_sign_in);
        assertEquals("Already Signed In.", toast());
    }

    @Test
    public void signOutClearsTheHeader() {
        launchSignedIn("u1");
        menu(R.id.mi_sign_out);
        assertEquals("Signed out.", toast());
        assertEquals("Not Logged In", text(R.id.tv_user_name));
        assertEquals("", text(R.id.tv_user_email));
        // Signing out a second time is refused with a toast.
        menu(R.id.mi_sign_out);
        assertEquals("Not Signed In.", toast());
    }

    @Test
    public void myLocationMarksTheFixAndZoomsTo10() {
        grantLocation(true);
        launch();
        // The button asks for the location. The fix that follows must give one marker at 10, 20
        // and centre the camera there at zoom 10.
        click(R.id.fab_my_location);
        fix(10, 20);
        assertEquals(1, map.getMarkers().size());
        assertEquals(20, map.getMarkers().get(0).getPosition().longitude, 0);
        assertEquals(10, map.getCameraPosition().target.latitude, 0);
        assertEquals(10, map.getCameraPosition().zoom, 0);
    }

    /** The device's geocoder: it knows one place. */
    @Implements(Geocoder.class)
    public static class OnePlaceGeocoder {
        /**
         * Under this shadow, Geocoder.isPresent answers true.
         */
        @Implementation
        public static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // Only the exact text Paris matches, case included, and maxResults is ignored; any
            // other name gives an empty list.
            Address paris = new Address(Locale.FRANCE);
            paris.setLatitude(48.85);
            paris.setLongitude(2.35);
            return name.equals("Paris") ? Collections.singletonList(paris)
                    : Collections.<Address>emptyList();
        }
    }

    @Test
    @Config(shadows = OnePlaceGeocoder.class)
    public void searchMovesTheCameraToThePlace() {
        launch();
        // After the search the camera must stand on the one known place, and the field must be
        // emptied.
        type(activity.getWindow().getDecorView(), R.id.et_search, "Paris");
        click(R.id.ib_search);
        assertEquals(48.85, map.getCameraPosition().target.latitude, 0);
        assertEquals(2.35, map.getCameraPosition().target.longitude, 0);
        assertEquals("", text(R.id.et_search));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void storedLocationsAreMarkedAndRedrawnOnChange() {
        launch();
        // Stored after launch, so these markers come from the activity's change listeners rather
        // than its first read.
        storeAquarium(reefId, "Reef", "u2", 3, 4);
        storeHospital(clinicId, "Clinic", "u2");
        assertEquals(2, map.getMarkers().size());
        Bitmap fish = marker("Reef").getIcon().getBitmap();
        Bitmap hospital = marker("Clinic").getIcon().getBitmap();
        // The pixel at the centre of each icon must have these values, one per kind of location.
        assertEquals(0xFF009688, fish.getPixel(fish.getWidth() / 2, fish.getHeight() / 2));
        assertEquals(0xFFD32F2F, hospital.getPixel(hospital.getWidth() / 2, hospital.getHeight() / 2));
        // Removing the whole pet hospital node must leave only the aquarium marker, so markers
        // follow removals as well as additions.
        db("markers/petHospital").removeValue();
        idle();
        assertEquals(1, map.getMarkers().size());
        assertNull(marker("Clinic"));
        // The test destroys its own activity and clears controller. A write after that must leave
        // the old map at one marker.
        controller.pause().stop().destroy();
        controller = null;
        storeAquarium(reefId + 5, "Other", "u2", 5, 6);
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void tappingALocationOpensItsSheet() {
        // Stored before launch, so the marker must come from the activity's first read.
        storeAquarium(reefId, "Reef", "u2", 3, 4);
        launch();
        tap("Reef");
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, sheetState());
        assertEquals("Aquarium Name : Reef", text(R.id.tv_shop_name_bottom_sheet));
        assertEquals("Address : 1 Coral Street", text(R.id.tv_address_bottom_sheet));
        // No fix has been received, so the sheet cannot give a distance.
        assertEquals("Distance unavailable.", text(R.id.tv_distance_from_my_location));
        assertEquals("Reviews(0)", text(R.id.tv_reviews_bottom_sheet));
    }

    @Test
    public void seeMoreShowsTheAquariumDetails() {
        Aquarium reef = new Aquarium();
        reef.setAquariumId(reefId);
        reef.setName("Reef");
        reef.setAddress("1 Coral Street");
        reef.setUserId("u2");
        reef.setHasPlants(true);
        reef.setHasRetail(true);
        reef.setImporter(true);
        // Calendar months count from zero, so month 2 appears as 03 in the day/month/year text
        // checked below.
        reef.setStartDate(new GregorianCalendar(2020, 2, 5).getTimeInMillis());
        db("markers/aquarium").push().setValue(reef);
        launch();
        tap("Reef");
        click(R.id.tv_see_more);
        Dialog details = dialog();
        assertEquals("Reef", text(details, R.id.tv_location_name_heading));
        assertEquals("Address : 1 Coral Street", text(details, R.id.tv_address));
        // Each selling flag that is set adds its word to the list.
        assertEquals("Plants, Retail.", text(details, R.id.tv_selling));
        assertEquals("Business start date : 05/03/2020", text(details, R.id.tv_start_date));
        assertEquals("I am : Importer.", text(details, R.id.tv_importer_exporter));
    }

    @Test
    public void directionsOpenTheMapsUrl() {
        // The directions link must carry the fractional coordinates unchanged, latitude first.
        storeAquarium(reefId, "Reef", "u2", 3.5, 4.5);
        launch();
        tap("Reef");
        click(R.id.ib_directions);
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("http://maps.google.com/maps?daddr=3.5,4.5", directions.getDataString());
    }

    @Test
    public void addAquariumStoresItAtTheDraggedMarker() {
        enterAddMode();
        assertEquals(R.drawable.ic_add, fabIcon());
        // The draggable marker is the last one added.
        Marker draggable = map.getMarkers().get(map.getMarkers().size() - 1);
        assertTrue(draggable.isDraggable());
        // The drag moves the marker from the fix at 10, 20 to 11, 21, and the saved aquarium must
        // take the dragged position.
        map.dragMarker(draggable, new LatLng(11, 21));
        Dialog form = addForm(R.id.ib_add_farm);
        type(form, R.id.et_shop_name, "Reef");
        type(form, R.id.et_phone_number, "555");
        type(form, R.id.et_address, "1 Coral Street");
        click(form.findViewById(R.id.btn_save));
        assertEquals("Aquarium Added Successfully.", toast());
        List<Aquarium> aquariums = stored("markers/aquarium", Aquarium.class);
        assertEquals(1, aquariums.size());
        assertEquals("Reef", aquariums.get(0).getName());
        assertEquals("u1", aquariums.get(0).getUserId());
        assertEquals(11, aquariums.get(0).getLatitude(), 0);
        assertEquals(21, aquariums.get(0).getLongitude(), 0);
        // Saving leaves add mode: the FAB gets its normal icon back and the cancel button is
        // hidden.
        assertEquals(R.drawable.ic_my_location_black_24dp, fabIcon());
        assertFalse(activity.findViewById(R.id.fab_cancel_add_location).isShown());
    }

    /** Signed in as u1, turns add mode on; the draggable marker comes at a fix of 10, 20. */
    private void enterAddMode() {
        // Location is granted with GPS on before launch, sign-in is needed for the menu item, and
        // the fix that follows places the draggable marker.
        grantLocation(true);
        launchSignedIn("u1");
        menu(R.id.mi_new_location);
        fix(10, 20);
    }

    /** The FAB in add mode, then the chooser's button for a kind of location: its form. */
    private Dialog addForm(int chooserButtonId) {
        // In add mode the FAB opens a chooser dialog, and the chosen button opens that kind's
        // form.
        click(R.id.fab_my_location);
        click(dialog().findViewById(chooserButtonId));
        return dialog();
    }

    /** Opens the pet hospital form in add mode and fills it in. */
    private Dialog hospitalForm(String opens, String closes) {
        enterAddMode();
        Dialog form = addForm(R.id.ib_add_pet_hospital);
        type(form, R.id.et_hospital_name, "Clinic");
        type(form, R.id.et_doctor_name, "Dr Vet");
        type(form, R.id.et_phone_number_hospital, "555");
        type(form, R.id.et_available_time_start, opens);
        type(form, R.id.et_available_time_end, closes);
        return form;
    }

    @Test
    public void addPetHospitalStoresIt() {
        // The marker is not dragged, so the hospital must take the fix's latitude of 10.
        click(hospitalForm("9", "5").findViewById(R.id.btn_save_pet_hospital));
        assertEquals("Pet Hospital Added.", toast());
        List<PetHospital> hospitals = stored("markers/petHospital", PetHospital.class);
        assertEquals(1, hospitals.size());
        assertEquals("Dr Vet", hospitals.get(0).getDoctorName());
        assertEquals("9", hospitals.get(0).getStartTime());
        assertEquals(10, hospitals.get(0).getLatitude(), 0);
    }

    @Test
    public void cancelAddingRemovesTheDraggableMarker() {
        enterAddMode();
        assertTrue(map.getMarkers().get(map.getMarkers().size() - 1).isDraggable());
        click(R.id.fab_cancel_add_location);
        // Cancelling must leave no draggable marker.
        for (Marker marker : map.getMarkers()) {
            assertFalse(marker.isDraggable());
        }
        assertEquals(R.drawable.ic_my_location_black_24dp, fabIcon());
        assertFalse(activity.findViewById(R.id.fab_cancel_add_location).isShown());
    }

    @Test
    public void myLocationsListsOnlyTheUsersOwn() {
        // Two of u1's locations and one of u2's are stored. The list must hold only u1's two, with
        // the aquarium row before the hospital row.
        storeAquarium(reefId, "Reef", "u1", 3, 4);
        storeHospital(clinicId, "Clinic", "u1");
        storeAquarium(reefId + 5, "Other", "u2", 5, 6);
        launchSignedIn("u1");
        menu(R.id.mi_my_locations);
        List<View> rows = rows(dialog(), R.id.rv_my_locations);
        assertEquals(2, rows.size());
        assertEquals("Reef", text(rows.get(0), R.id.tv_location_name));
        assertEquals("555-0101", text(rows.get(0), R.id.tv_phone_number));
        assertEquals("Clinic", text(rows.get(1), R.id.tv_location_name));
    }

    @Test
    public void editAquariumOverwritesItInPlace() {
        storeAquarium(reefId, "Reef", "u1", 3, 4);
        launchSignedIn("u1");
        menu(R.id.mi_my_locations);
        // The edit form must open already filled with the stored values.
        click(rows(dialog(), R.id.rv_my_locations).get(0).findViewById(R.id.btn_edit_location));
        Dialog form = dialog();
        assertEquals("Reef", text(form, R.id.et_shop_name));
        type(form, R.id.et_shop_name, "Reef Two");
        // Updating must leave one record with the same id and latitude, so the edit overwrites the
        // stored aquarium instead of adding another.
        click(form.findViewById(R.id.btn_update_aquarium));
        assertEquals("Aquarium Updated Successfully.", toast());
        List<Aquarium> aquariums = stored("markers/aquarium", Aquarium.class);
        assertEquals(1, aquariums.size());
        assertEquals("Reef Two", aquariums.get(0).getName());
        assertEquals(reefId, aquariums.get(0).getAquariumId());
        assertEquals(3, aquariums.get(0).getLatitude(), 0);
    }

    @Test
    public void deleteLocationRemovesItAndItsMarker() {
        storeAquarium(reefId, "Reef", "u1", 3, 4);
        launchSignedIn("u1");
        menu(R.id.mi_my_locations);
        // Deleting must remove both the stored record and its map marker.
        click(rows(dialog(), R.id.rv_my_locations).get(0).findViewById(R.id.btn_delete_location));
        assertEquals("Location Deleted.", toast());
        assertTrue(stored("markers/aquarium", Aquarium.class).isEmpty());
        assertNull(marker("Reef"));
    }

    @Test
    public void addReviewStoresItAndUpdatesTheSheet() {
        storeAquarium(reefId, "Reef", "u2", 3, 4);
        launchSignedIn("u1");
        tap("Reef");
        click(R.id.tv_add_review);
        Dialog form = dialog();
        ((RatingBar) form.findViewById(R.id.rb_review_activity)).setRating(4);
        type(form, R.id.et_comments_review_activity, "Healthy fish");
        click(form.findViewById(R.id.btn_save_review));
        List<Review> reviews = stored("reviews", Review.class);
        assertEquals(1, reviews.size());
        assertEquals(reefId, reviews.get(0).getLocationId());
        assertEquals(4, reviews.get(0).getRating());
        assertEquals("Healthy fish", reviews.get(0).getReviewDescription());
        // After one review of 4, the count must read 1 and the average bar must show 4.
        assertEquals("Reviews(1)", text(R.id.tv_reviews_bottom_sheet));
        assertEquals(4, ((RatingBar) activity.findViewById(R.id.rb_review_average)).getRating(), 0);
    }

    @Test
    public void reviewCountListsTheLocationsReviews() {
        storeAquarium(reefId, "Reef", "u2", 3, 4);
        // The second review belongs to reefId + 1, another id in this test's block, and must not
        // be listed under Reef.
        storeReview(reefId, "u2", 5, "Great plants");
        storeReview(reefId + 1, "u2", 1, "Another shop");
        launch();
        tap("Reef");
        click(R.id.ll_review_count);
        List<View> rows = rows(dialog(), R.id.rv_reviews);
        assertEquals(1, rows.size());
        assertEquals("Ann u2", text(rows.get(0), R.id.tv_reviewer_name));
        assertEquals("Great plants", text(rows.get(0), R.id.tv_review_description));
        // Bare's sheet is opened before a new review for Reef is stored. Bare's list must then be
        // empty, showing that the list follows the sheet's current location.
        storeAquarium(reefId + 2, "Bare", "u2", 5, 6);
        tap("Bare");
        storeReview(reefId, "u3", 4, "Nice");
        click(R.id.ll_review_count);
        assertTrue(rows(dialog(), R.id.rv_reviews).isEmpty());
    }

    @Test
    public void onlyOwnReviewsCanBeEditedAndDeleted() {
        storeAquarium(reefId, "Reef", "u2", 3, 4);
        storeReview(reefId, "u1", 5, "Mine");
        storeReview(reefId, "u2", 4, "Theirs");
        launchSignedIn("u1");
        tap("Reef");
        click(R.id.ll_review_count);
        List<View> rows = rows(dialog(), R.id.rv_reviews);
        // Rows come in stored order, so row 1 is u2's review, and its edit button must be hidden
        // for u1.
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.btn_edit_review).getVisibility());
        click(rows.get(0).findViewById(R.id.btn_edit_review));
        Dialog form = dialog();
        assertEquals("Mine", text(form, R.id.et_comments_review_activity));
        type(form, R.id.et_comments_review_activity, "Mine, edited");
        click(form.findViewById(R.id.btn_update_review));
        assertEquals("Review Updated.", toast());
        // The edited review must still be the first stored one.
        assertEquals("Mine, edited", stored("reviews", Review.class).get(0).getReviewDescription());

        // The list is opened again so its rows reflect the edit.
        click(R.id.ll_review_count);
        click(rows(dialog(), R.id.rv_reviews).get(0).findViewById(R.id.btn_delete_review));
        assertEquals("Review Deleted.", toast());
        List<Review> left = stored("reviews", Review.class);
        assertEquals(1, left.size());
        assertEquals("Theirs", left.get(0).getReviewDescription());
    }

    @Test
    public void backClosesTheDrawerThenTheSheetThenExits() {
        storeAquarium(reefId, "Reef", "u2", 3, 4);
        launch();
        click(R.id.ib_open_navigation_drawer);
        frames();
        DrawerLayout drawer = activity.findViewById(R.id.dl_maps);
        // The drawer must be open once the frames have let it slide in.
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        back();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        tap("Reef");
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, sheetState());
        // The second back must close the sheet without finishing the activity; the third must
        // finish it.
        back();
        SlidingUpPanelLayout sliding = activity.findViewById(R.id.sliding_layout);
        assertTrue(sliding.getChildAt(1).getTop() >= sliding.getHeight()); // slid off the screen
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitFinishes() {
        launch();
        menu(R.id.mi_exit);
        assertTrue(activity.isFinishing());
    }

    // ---- the rules and error paths the jobs rest on ----

    @Test
    public void addingAndListingNeedASignedInUser() {
        // Without sign-in, each of the three actions must refuse with its own toast and store
        // nothing.
        storeAquarium(reefId, "Reef", "u2", 3, 4);
        launch();
        menu(R.id.mi_new_location);
        assertEquals("Sign In to add a location.", toast());
        menu(R.id.mi_my_locations);
        assertEquals("Sign In to see Locations.", toast());
        tap("Reef");
        click(R.id.tv_add_review);
        assertEquals("Sign In to add a review.", toast());
        assertTrue(stored("reviews", Review.class).isEmpty());
    }

    @Test
    public void aFailedSignInSaysSoAndACachedAccountNeedsNone() {
        launch();
        // A cancelled result with no data must show the failure toast and leave sUserId null.
        answerSignIn(Activity.RESULT_CANCELED, null);
        assertEquals("There was trouble signing in-Please try again", toast());
        assertNull(MapsActivity.sUserId);
        // After a successful sign-in on one launch, a later launch must fill the header from the
        // cached account without any new answer.
        controller.pause().stop().destroy();
        launchSignedIn("u1");
        controller.pause().stop().destroy();
        launch();
        assertEquals("Ann u1", text(R.id.tv_user_name));
        assertEquals("u1@example.com", text(R.id.tv_user_email));
        // Every request still pending must be a location one, which proves that no sign-in screen
        // was started.
        for (ShadowActivity.IntentForResult started;
             (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            assertEquals(Info.LOCATION_REQUEST_CODE, started.requestCode);
        }
    }

    @Test
    public void myLocationWithGpsOffAsksToEnableIt() {
        grantLocation(false);
        launch();
        // The count is taken first so that only the dialog the home item opens is measured.
        int shown = ShadowDialog.getShownDialogs().size();
        menu(R.id.mi_home);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("Your GPS seems to be disabled, enable it to get your location?",
                text(dialog(), android.R.id.message));
    }

    @Test
    @Config(shadows = OnePlaceGeocoder.class)
    public void searchNeedsTextAndCloseEmptiesTheField() {
        launch();
        click(R.id.ib_search);
        // An empty search must leave the camera at its starting latitude of 0.
        assertEquals(0, map.getCameraPosition().target.latitude, 0);
        type(activity.getWindow().getDecorView(), R.id.et_search, "Par");
        // Typing must show the close button, and closing must empty the field.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ib_close_search).getVisibility());
        click(R.id.ib_close_search);
        assertEquals("", text(R.id.et_search));
    }

    @Test
    public void aquariumFormNeedsNamePhoneAndAddress() {
        enterAddMode();
        Dialog form = addForm(R.id.ib_add_farm);
        // Empty fields must be reported one at a time: the name first, then the phone, then the
        // address.
        click(form.findViewById(R.id.btn_save));
        assertEquals("Please Enter Shop Name.", toast());
        type(form, R.id.et_shop_name, "Reef");
        click(form.findViewById(R.id.btn_save));
        assertEquals("Please Enter a Phone Number.", toast());
        type(form, R.id.et_phone_number, "555");
        click(form.findViewById(R.id.btn_save));
        assertEquals("Please Enter Address.", toast());
        assertTrue(stored("markers/aquarium", Aquarium.class).isEmpty());
    }

    @Test
    public void hospitalHoursMustBeFrom1To12() {
        // An opening hour of 13 is above the range, and a closing hour of 0 below it; both must be
        // refused.
        Dialog form = hospitalForm("13", "5");
        click(form.findViewById(R.id.btn_save_pet_hospital));
        assertEquals("Enter a valid time between 12 AM and 12 PM.", toast());
        // Both refusals show the same text, so the toast is reset to make the second check see a
        // new toast.
        ShadowToast.reset();
        type(form, R.id.et_available_time_start, "9");
        type(form, R.id.et_available_time_end, "0");
        click(form.findViewById(R.id.btn_save_pet_hospital));
        assertEquals("Enter a valid time between 12 AM and 12 PM.", toast());
        assertTrue(stored("markers/petHospital", PetHospital.class).isEmpty());
        // A leading zero must be accepted and stored exactly as typed.
        type(form, R.id.et_available_time_start, "09");
        type(form, R.id.et_available_time_end, "5");
        click(form.findViewById(R.id.btn_save_pet_hospital));
        assertEquals("09", stored("markers/petHospital", PetHospital.class).get(0).getStartTime());
    }

    @Test
    public void theSheetShowsTheDistanceInKmAfterAFix() {
        grantLocation(true);
        // 0.1 degree of longitude at latitude 10 is about 11 km, and the sheet must show it as
        // 10.9 with one decimal.
        storeAquarium(reefId, "Reef", "u2", 10, 20.1);
        launch();
        fix(10, 20);
        tap("Reef");
        assertEquals("Distance from my location : \n10.9 km", text(R.id.tv_distance_from_my_location));
        Locale locale = Locale.getDefault();
        // Under a German default locale the text must still use a point, so the format must not
        // follow the default locale. The old default is restored even if the tap fails, since it
        // would otherwise carry into later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            tap("Reef");
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("Distance from my location : \n10.9 km", text(R.id.tv_distance_from_my_location));
    }

    @Test
    public void aHospitalSheetAveragesItsReviews() {
        storeHospital(clinicId, "Clinic", "u2");
        storeReview(clinicId, "u2", 5, "Kind");
        storeReview(clinicId, "u3", 2, "Slow");
        launch();
        tap("Clinic");
        assertEquals("Hospital Name : Clinic", text(R.id.tv_shop_name_bottom_sheet));
        assertEquals("Doctor's Name : Dr Vet", text(R.id.tv_address_bottom_sheet));
        assertEquals("Reviews(2)", text(R.id.tv_reviews_bottom_sheet));
        // The two reviews of 5 and 2 must average to 3.5.
        assertEquals(3.5, ((RatingBar) activity.findViewById(R.id.rb_review_average)).getRating(), 0);
    }

    @Test
    public void detailsSayNothingSoldAndShowAHospitalsHours() {
        storeAquarium(reefId, "Reef", "u2", 3, 4);
        storeHospital(clinicId, "Clinic", "u2");
        launch();
        tap("Reef");
        click(R.id.tv_see_more);
        // An aquarium with no selling flags set must show Nothing.
        assertEquals("Nothing.", text(dialog(), R.id.tv_selling));
        click(dialog().findViewById(R.id.btn_cancel_location_details));
        tap("Clinic");
        click(R.id.tv_see_more);
        Dialog details = dialog();
        // The hospital details must have no selling field but must show the hours and comments.
        assertNull(details.findViewById(R.id.tv_selling));
        assertEquals("Doctor's Name : Dr Vet", text(details, R.id.tv_doctor_name));
        assertEquals("Opens at : 9", text(details, R.id.tv_opens_at));
        assertEquals("Closes at : 5", text(details, R.id.tv_closes_at));
        assertEquals("Comments : Birds too", text(details, R.id.tv_comments));
    }

    @Test
    public void eachReviewSwitchSetsItsOwnFlag() {
        storeAquarium(reefId, "Reef", "u2", 3, 4);
        launchSignedIn("u1");
        tap("Reef");
        click(R.id.tv_add_review);
        Dialog form = dialog();
        // Only the conversation switch is clicked, so the accessories flag must stay false.
        form.findViewById(R.id.switch_conversation_review_activity).performClick();
        click(form.findViewById(R.id.btn_save_review));
        Review review = stored("reviews", Review.class).get(0);
        assertTrue(review.isConversationGood());
        assertFalse(review.isAccessoriesGood());
    }

    @Test
    public void editingAHospitalKeepsItsIdAndReviews() {
        storeHospital(clinicId, "Clinic", "u1");
        storeReview(clinicId, "u2", 4, "Kind");
        launchSignedIn("u1");
        menu(R.id.mi_my_locations);
        click(rows(dialog(), R.id.rv_my_locations).get(0).findViewById(R.id.btn_edit_location));
        Dialog form = dialog();
        type(form, R.id.et_doctor_name, "Dr New");
        type(form, R.id.et_phone_number_hospital, "555");
        // The update must keep the hospital's id, so the review stored against that id must still
        // be counted.
        click(form.findViewById(R.id.btn_update_pet_hospital));
        assertEquals("Pet Hospital Updated.", toast());
        PetHospital hospital = stored("markers/petHospital", PetHospital.class).get(0);
        assertEquals("Dr New", hospital.getDoctorName());
        assertEquals(clinicId, hospital.getPetHospitalId());
        tap("Clinic");
        assertEquals("Reviews(1)", text(R.id.tv_reviews_bottom_sheet));
    }
}
