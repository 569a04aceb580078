/*
 * Shows aquariums and pet hospitals from the Firebase Realtime Database as map markers. It lets a
 * signed-in Google user add, edit, delete and review them. Records arrive through the activity's
 * own ValueEventListener and are drawn into markerHashMap, keyed by record id. A marker tap fills
 * the sliding bottom panel and attaches a live query for that record's reviews. Add, edit and
 * delete requests from the adapters look up the record by id and reopen the same add dialogs in
 * update mode through flags and dataSnapShotToBeUpdated. Views and dialogs are built in onCreate,
 * but database listeners and location requests wait for onMapReady because they draw on mMap.
 */
package info.welvimex.findmyfish.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sothree.slidinguppanel.ScrollableViewHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import info.welvimex.findmyfish.Adapters.RecyclerViewAdapterMyLocations;
import info.welvimex.findmyfish.Adapters.RecyclerViewAdapterReviews;
import info.welvimex.findmyfish.Info.Info;
import info.welvimex.findmyfish.Interfaces.DeleteOrEditCommentListener;
import info.welvimex.findmyfish.Interfaces.DeleteOrEditLocationListener;
import info.welvimex.findmyfish.Pojo.Aquarium;
import info.welvimex.findmyfish.Pojo.Location;
import info.welvimex.findmyfish.Pojo.PetHospital;
import info.welvimex.findmyfish.Pojo.Review;
import info.welvimex.findmyfish.R;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * The activity serves as its own click, navigation-menu, database and adapter-callback listener,
 * so each callback method below has to tell its sources apart, by view, menu id, snapshot key or
 * location type.
 */
public class MapsActivity extends AppCompatActivity implements Info, OnMapReadyCallback,
        View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, ValueEventListener,
        DeleteOrEditCommentListener, DeleteOrEditLocationListener {
    private FloatingActionButton mFabMyLocation, mFabCancelAddLocation;
    private ImageButton mIbNavigationDrawer, mIbSearch, mIbCloseSearch, mIbDirections;
    private EditText mEtSearch;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private NavigationView mNavigationView;
    private Dialog mDialogLocationsDetails, mDialogAddMarker;
    private GoogleApiClient mGoogleApiClient;
    private TextView mTvDistanceBottomSheet, mTvShopNameBottomSheet, mTvAddressBottomSheet,
            mTvReviewsBottomSheet, mTvAddReview, mTvSeeMore, mTvUserName, mTvUserEmail;
    private RatingBar mRbAverageRating;
    private LinearLayout mLlReviews, focusStealer;
    private SimpleDraweeView mSdvProfilePic;
    /**
     * The same list instance is handed to the reviews adapter, so it is cleared and refilled in
     * place and never reassigned; the adapter is told through notifyDataSetChanged after each
     * refill.
     */
    private List<Review> reviewList;
    /**
     * Maps a record id (aquariumId or petHospitalId) to its marker. Lookups from a marker back to
     * its id go through getKeysFromValue, which scans the values.
     */
    private HashMap<Long, Marker> markerHashMap;
    private List<Aquarium> aquariumList;
    private List<PetHospital> petHospitalList;
    /**
     * aquarium is one reused object: the switch listeners write its flags and both the save and
     * the update handler fill the remaining fields and write it to the database.
     */
    private Aquarium aquarium, aquariumToBeUpdated;
    private PetHospital petHospitalToBeUpdated;
    private Marker clickedMarker;
    /**
     * Shared with adapterMyLocations the same way reviewList is shared with the reviews adapter;
     * getMyLocationsList clears and refills it.
     */
    private List<Location> locationList;
    /**
     * Static and null while signed out. The add-review, new-location, my-locations and sign-out
     * paths check it first, and new records are stamped with it.
     */
    public static String sUserId;
    /**
     * The edit flags are read by the show listener of the matching dialog to choose between its
     * save and update buttons, and are cleared on cancel or after an update.
     */
    private boolean addLocationEnabled, mEditReviewEnabled, isEditAquariumEnabled,
            isEditPetHospitalEnabled, interstitialAdLoaded;
    /**
     * Coordinates of the draggable add marker, first set from the GPS fix and then from each drag
     * end; the save handlers copy them into new records.
     */
    private double lastLat, lastLong;
    private PetHospital petHospital;
    private Dialog mDialogAddAquarium, mDialogAddPetHospital, mDialogReview, mDialogReviews, mDialogMyLocations;
    private DatabaseReference mRootRef;
    /**
     * Holds the snapshot picked by the last edit request, of any kind. Each update button
     * overwrites the node this snapshot's reference points to.
     */
    private DataSnapshot dataSnapShotToBeUpdated;
    private DrawerLayout drawerLayout;
    private String mUserName, mUserEmail, mUserPhotoUrl;
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;
    private Review reviewToBeUpdated;
    private RecyclerViewAdapterReviews mRecyclerViewAdapterReviews;
    private RecyclerViewAdapterMyLocations adapterMyLocations;
    /**
     * Raw list holding both Aquarium and PetHospital objects; onDataChange swaps one type's
     * objects at a time and redraws every marker from it.
     */
    private LinkedList markedLocationList;
    /**
     * Last fix from gotoCurrentLocation. A value of zero in either coordinate is treated as no
     * fix, and the distance text is replaced with "Distance unavailable.".
     */
    private double myLat, myLong;
    private GoogleMap mMap;
    private InterstitialAd mInterstitialAd;
    /**
     * The reviews query listener for the last tapped marker, kept so the next tap can detach it
     * before attaching its own.
     */
    private ValueEventListener mReviewsListener;

    /**
     * The call order matters: the lists are created before initDialogs, because the review and
     * my-locations adapters capture them. initDrawerLayout runs before initNavigationView, which
     * needs drawerLayout for its toggle. initHeaderLayout needs mNavigationView, setListeners
     * needs the bottom-sheet views, and signInCheck must create mGoogleSignInClient before onStart
     * uses it.
     */
    private void initMembers() {
        mIbSearch = findViewById(R.id.ib_search);
        mEtSearch = findViewById(R.id.et_search);
        mTvSeeMore = findViewById(R.id.tv_see_more);
        focusStealer = findViewById(R.id.ll_focus_stealer);
        mIbCloseSearch = findViewById(R.id.ib_close_search);
        mFabMyLocation = findViewById(R.id.fab_my_location);
        mFabCancelAddLocation = findViewById(R.id.fab_cancel_add_location);
        mIbNavigationDrawer = findViewById(R.id.ib_open_navigation_drawer);
        // The cancel button is only relevant in add-location mode, which shows it again.
        mFabCancelAddLocation.hide();
        mRootRef = FirebaseDatabase.getInstance().getReference();
        reviewList = new ArrayList<>();
        markerHashMap = new HashMap<>();
        aquariumList = new ArrayList<>();
        locationList = new ArrayList<>();
        petHospitalList = new ArrayList<>();
        markedLocationList = new LinkedList();
        aquarium = new Aquarium();
        petHospital = new PetHospital();
        // Only asks for the permission; nothing here waits for the answer, and the first location
        // fix is requested later from onMapReady.
        askLocationPermission();
        initDrawerLayout();
        initBottomSheet();
        initNavigationView();
        initHeaderLayout();
        setListeners();
        initDialogs();
        signInCheck();
        initAds();
    }

    /**
     * Loads the bottom banner and one interstitial. interstitialAdLoaded becomes true only in
     * onAdLoaded, and the exit menu item and back press show the interstitial only then; otherwise
     * they finish directly.
     */
    private void initAds() {
        AdView adView = findViewById(R.id.bottom_banner_ad);
        adView.loadAd(new AdRequest.Builder().build());
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Closing the interstitial ends the activity, so showing the ad is itself the exit
                // path.
                finish();
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
                // The activity is also finished as soon as the ad opens, so exit does not depend
                // on the user closing it.
                finish();
            }

            @Override
            public void onAdLoaded() {
                interstitialAdLoaded = true;
            }
        });
    }

    /**
     * Inflates the drawer header and keeps its three views so sign-in and sign-out can write the
     * user's name, email and picture into them.
     */
    private void initHeaderLayout() {
        View headerView = mNavigationView.inflateHeaderView(R.layout.header_maps);
        mTvUserName = headerView.findViewById(R.id.tv_user_name);
        mTvUserEmail = headerView.findViewById(R.id.tv_user_email);
        mSdvProfilePic = headerView.findViewById(R.id.sdv_user_profile_pic);
    }

    /**
     * The panel starts hidden with zero height. A marker tap sets it EXPANDED, a tap on the faded
     * area collapses it, and back press hides it. Its click targets all route to onClick.
     */
    private void initBottomSheet() {
        mTvDistanceBottomSheet = findViewById(R.id.tv_distance_from_my_location);
        mTvShopNameBottomSheet = findViewById(R.id.tv_shop_name_bottom_sheet);
        mTvAddressBottomSheet = findViewById(R.id.tv_address_bottom_sheet);
        mTvReviewsBottomSheet = findViewById(R.id.tv_reviews_bottom_sheet);
        mRbAverageRating = findViewById(R.id.rb_review_average);
        mIbDirections = findViewById(R.id.ib_directions);
        mTvAddReview = findViewById(R.id.tv_add_review);
        mLlReviews = findViewById(R.id.ll_review_count);
        mIbDirections.setOnClickListener(this);
        mTvAddReview.setOnClickListener(this);
        mLlReviews.setOnClickListener(this);
        mSlidingUpPanelLayout = findViewById(R.id.sliding_layout);
        mSlidingUpPanelLayout.setGravity(Gravity.BOTTOM);
        mSlidingUpPanelLayout.setPanelHeight(0);
        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        mSlidingUpPanelLayout.setTouchEnabled(true);
        // Dragging is limited to the distance text, which acts as the panel's handle.
        mSlidingUpPanelLayout.setDragView(mTvDistanceBottomSheet);
        mSlidingUpPanelLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
        // Lets the panel tell whether its NestedScrollView content is scrolled, so a drag inside
        // the content scrolls it instead of moving the panel.
        mSlidingUpPanelLayout.setScrollableViewHelper(new NestedScrollableViewHelper());
        mSlidingUpPanelLayout.setTouchEnabled(true);
    }

    /**
     * Requests one location fix and, when it arrives, recentres the map and redraws the single "my
     * location" marker. Without either location permission it asks for the fine permission and
     * returns, so a fix is only requested on a later call.
     */
    private void gotoCurrentLocation() {
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(android.location.Location location) {
                // MY_LOCATION_MARKER_ID is kept for the "my location" marker. Only one exists at
                // a time, so the previous one is taken off the map before a new fix is drawn.
                Marker oldMarker = markerHashMap.get(MY_LOCATION_MARKER_ID);
                if (oldMarker != null) {
                    oldMarker.remove();
                    markerHashMap.remove(oldMarker);
                }
                // myLat and myLong are kept for the distance shown when a marker is tapped.
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                myLat = latLng.latitude;
                myLong = latLng.longitude;
                // Zoom level 10 is used here and in add mode when jumping to a fix.
                CameraUpdate myLocation = CameraUpdateFactory.newLatLngZoom(latLng, 10);
                mMap.animateCamera(myLocation);
                Marker marker = mMap.addMarker(
                        new MarkerOptions()
                                .position(new LatLng(location.getLatitude(),
                                        location.getLongitude()))
                                .anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory.fromBitmap(
                                        bitmapFromVector(MapsActivity.this,
                                                R.drawable.ic_my_location)))
                );
                // MY_LOCATION_MARKER_ID (69) and ADD_LOCATION_MARKER_ID (6969) are fixed markers
                // that share markerHashMap with the database ids of real locations. Those ids are
                // creation timestamps in milliseconds, far larger than these two keys.
                markerHashMap.put(MY_LOCATION_MARKER_ID, marker);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // These criteria only guide which provider requestSingleUpdate picks; the same set is
        // built again in initGPSTracker.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);
        criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
        criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Either permission is enough to continue; only when both are missing is the fine
        // permission requested.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission
                        .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // On API 23 and later the platform request is called directly; older versions go
            // through the compat helper.
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{Manifest.permission
                        .ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                        .ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
            }
            return;
        }
        // A null looper delivers the callback on the calling thread's looper, here the main
        // thread, so the listener can touch the map and views directly.
        lm.requestSingleUpdate(criteria, locationListener, null);
        // The fix has already been requested; when GPS is off the user is also offered the
        // location settings screen.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        }
    }

    /**
     * Called once during setup so the permission prompt appears early; a granted result is not
     * acted on here.
     */
    private void askLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission
                        .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                    .ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
            return;
        }
    }

    /**
     * Starts add-location mode. One fix places a draggable marker under ADD_LOCATION_MARKER_ID,
     * and lastLat and lastLong start at that fix. Dragging moves them to wherever the marker is
     * dropped, and the save handlers write those coordinates.
     */
    private void initGPSTracker() {
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(android.location.Location location) {
                // The marker is draggable; with the Maps API a long press starts the drag, and the
                // snippet text tells the user so.
                final Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng
                        (location.getLatitude(), location.getLongitude())).title("Draggable " +
                        "Marker").snippet("Long press and place the marker Where you want to " +
                        "add Location.").draggable(true));
                CameraUpdate myLocation = CameraUpdateFactory.newLatLngZoom(
                        new LatLng(location.getLatitude(),
                                location.getLongitude()), 10);
                mMap.animateCamera(myLocation);
                // Set when the fix arrives, so it replaces the interim drag listener installed
                // below right after the update request.
                mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                    @Override
                    public void onMarkerDrag(Marker draggedMarker) {
                        Log.d("Marker", "Dragging");
                        // Looks the dragged marker up by value. If add mode has been cancelled
                        // meanwhile, dragging the add marker removes it instead of moving it.
                        long markerId = getKeysFromValue(markerHashMap, draggedMarker);
                        if (markerId == ADD_LOCATION_MARKER_ID) {
                            if (!addLocationEnabled) {
                                draggedMarker.remove();
                            }
                        }
                    }

                    @Override
                    public void onMarkerDragEnd(Marker draggedMarker) {
                        // Reads the captured marker rather than the argument; only one draggable
                        // marker exists, so both are the same.
                        LatLng latLng = marker.getPosition();
                        lastLat = latLng.latitude;
                        lastLong = latLng.longitude;
                        Toast.makeText(MapsActivity.this, "Tap the Action Button to place " +
                                "marker.", Toast.LENGTH_LONG).show();
                        Log.d("Marker", "finished");
                    }

                    @Override
                    public void onMarkerDragStart(Marker draggedMarker) {
                        Log.d("Marker", "Started");
                    }
                });
                // Stored under the fixed key so the cancel button and the marker click listener
                // can find this marker.
                markerHashMap.put(ADD_LOCATION_MARKER_ID, marker);
                lastLong = location.getLongitude();
                lastLat = location.getLatitude();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);
        criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
        criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission
                        .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{Manifest.permission
                        .ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                        .ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
            }
            return;
        }
        // With GPS off no fix is requested and no marker is placed; the caller still switches the
        // button into add mode.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        } else {
            lm.requestSingleUpdate(criteria, locationListener, null);
            // Interim listener that tracks drags until the fix arrives and the listener above
            // takes over.
            mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDrag(Marker marker) {
                    Log.d("Marker", "Dragging");
                }

                @Override
                public void onMarkerDragEnd(Marker marker) {
                    LatLng latLng = marker.getPosition();
                    lastLat = latLng.latitude;
                    lastLong = latLng.longitude;
                    Toast.makeText(MapsActivity.this, "Tap the Action Button to place marker.",
                            Toast.LENGTH_LONG).show();
                    Log.d("Marker", "finished");
                }

                @Override
                public void onMarkerDragStart(Marker marker) {
                    Log.d("Marker", "Started");
                }
            });
        }
    }

    /**
     * Non-cancelable dialog; "Yes" opens the system location settings, "No" just closes it.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, enable it to get your location?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(android.provider.Settings
                                .ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    private void initDrawerLayout() {
        drawerLayout = findViewById(R.id.dl_maps);
    }

    /**
     * The toggle has no toolbar and is only synced; the drawer is opened from its own image button
     * in onClick, and menu taps go to onNavigationItemSelected.
     */
    private void initNavigationView() {
        mNavigationView = findViewById(R.id.mNavigationViewMenu);
        mNavigationView.inflateMenu(R.menu.menu_maps_activity);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout, null, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawerToggle.syncState();
        mNavigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Each dialog is built once and reused; the show listeners refill or reset their fields on
     * every show.
     */
    private void initDialogs() {
        initAddMarkerDialog();
        initAddAquarium();
        initAddPetHospital();
        initReviewDialog();
        initMyLocationsDialog();
        initReviewsDialog();
        initLocationDetailsDialog();
    }

    /**
     * Builds the "see more" dialog. Its body is not fixed: on every show it looks up the record
     * behind clickedMarker and inflates the matching detail layout into llAddView, and the cancel
     * listener empties that container again.
     */
    private void initLocationDetailsDialog() {
        mDialogLocationsDetails = new Dialog(this);
        mDialogLocationsDetails.setContentView(R.layout.dialog_location_details);
        // Full-screen window with margins on a transparent background; the same sizing is repeated
        // for the other large dialogs.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = mDialogLocationsDetails.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.horizontalMargin = 25;
        params.verticalMargin = 25;
        window.setAttributes(params);
        mDialogLocationsDetails.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        Button btnCancel = mDialogLocationsDetails.findViewById(R.id.btn_cancel_location_details);
        final TextView tvHeading = mDialogLocationsDetails.findViewById(R.id
                .tv_location_name_heading);
        final LinearLayout llAddView = mDialogLocationsDetails.findViewById(R.id.ll_location_details);
        mDialogLocationsDetails.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Zero comes back for markers that match no loaded record, so neither loop below
                // adds any detail layout.
                final long locationId = getMatchingId(clickedMarker);
                for(final Aquarium aq : aquariumList){
                    if(aq.getAquariumId() == locationId){
                        final View layout = inflater.inflate(R.layout.layout_aquarium_details,
                                findViewById(R.id.sv_root_aquarium));
                        tvHeading.setText(aq.getName());
                        TextView tvAddress = layout.findViewById(R.id.tv_address);
                        TextView tvSelling = layout.findViewById(R.id.tv_selling);
                        TextView tvStartDate = layout.findViewById(R.id.tv_start_date);
                        TextView tvDescription = layout.findViewById(R.id.tv_description);
                        TextView tvPhoneNumber = layout.findViewById(R.id.tv_phone_number);
                        TextView tvImporterExporter = layout.findViewById(R.id.tv_importer_exporter);
                        tvAddress.setText("Address : "+aq.getAddress());
                        tvDescription.setText("Description : "+aq.getDescription());
                        tvPhoneNumber.setText("Contact Number : "+aq.getPhoneNumber());
                        // The start date is stored as epoch milliseconds and shown as
                        // day/month/year.
                        tvStartDate.setText("Business start date : "+new SimpleDateFormat("dd/MM/yyyy").format(aq.getStartDate()));
                        String selling = "";
                        if(aq.isHasFish()){
                            selling += "Fish";
                        }
                        if(aq.isHasFishFood()){
                            selling += " FishFood";
                        }
                        if(aq.isHasAccessories()){
                            selling += " Accessories";
                        }
                        if(aq.isHasPlants()){
                            selling += " Plants";
                        }
                        if(aq.isHasAvailability()){
                            selling += " Availability";
                        }
                        if(aq.isHasWholeSale()){
                            selling += " WholeSale";
                        }
                        if(aq.isHasRetail()){
                            selling += " Retail";
                        }
                        // Joins the flags with commas and ends with a full stop. Fish plus Plants
                        // gives "Fish Plants", which becomes "Fish, Plants."; without Fish the
                        // leading space is trimmed first. With no flags the result is just "."
                        // and is shown as "Nothing.".
                        selling = selling.trim().replace(" ", ", ");
                        selling += ".";
                        tvSelling.setText(selling.equals(".") ? "Nothing." :selling);
                        String importerExporter = "";
                        if(aq.isExporter()){
                            importerExporter += "Exporter";
                        }
                        if(aq.isImporter()){
                            importerExporter += " Importer";
                        }
                        // Same joining as above: both flags give "Exporter, Importer.", Importer
                        // alone "Importer.", and neither gives "." which is shown as the "not
                        // importer nor exporter" text.
                        importerExporter = importerExporter.trim().replace(" ", ", ");
                        importerExporter += ".";
                        tvImporterExporter.setText("I am : "+(importerExporter.equals(".") ?
                                "Not Importer nor Exporter." :importerExporter));
                        llAddView.addView(layout);
                        break;
                    }
                }
                // This loop runs even after an aquarium matched; a hit here would add a second
                // layout to the same container.
                for(final PetHospital ph : petHospitalList){
                    if(ph.getPetHospitalId() == locationId){
                        final View layout = inflater.inflate(R.layout.layout_pet_hospital_details,
                                findViewById(R.id.sv_root_pet_hospital));
                        tvHeading.setText(ph.getHospitalName());
                        TextView tvDoctorName = layout.findViewById(R.id.tv_doctor_name);
                        TextView tvPhoneNumber = layout.findViewById(R.id.tv_phone_number);
                        TextView tvOpensAt = layout.findViewById(R.id.tv_opens_at);
                        TextView tvClosesAt = layout.findViewById(R.id.tv_closes_at);
                        TextView tvComments = layout.findViewById(R.id.tv_comments);
                        tvClosesAt.setText("Closes at : "+ph.getOffTime());
                        tvComments.setText("Comments : "+ph.getComments());
                        tvOpensAt.setText("Opens at : "+ph.getStartTime());
                        tvDoctorName.setText("Doctor's Name : "+ph.getDoctorName());
                        tvPhoneNumber.setText("Phone Number : "+ph.getPhoneNumber());
                        llAddView.addView(layout);
                        break;
                    }
                }
            }
        });
        // Clearing on cancel keeps repeated shows from stacking detail layouts; the cancel button
        // and back press both come through here.
        mDialogLocationsDetails.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                llAddView.removeAllViews();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogLocationsDetails.cancel();
            }
        });
    }

    /**
     * The list dialog for the tapped location's reviews. Its adapter is bound to reviewList, which
     * the marker tap listener refills; reviewList must therefore exist before this runs.
     */
    private void initReviewsDialog() {
        mDialogReviews = new Dialog(this);
        mDialogReviews.setContentView(R.layout.dialog_location_reviews);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = mDialogReviews.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.horizontalMargin = 25;
        params.verticalMargin = 25;
        window.setAttributes(params);
        mDialogReviews.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button btnOk = mDialogReviews.findViewById(R.id.btn_ok_reviews);
        RecyclerView rvReviews = mDialogReviews.findViewById(R.id.rv_reviews);
        // The adapter receives the activity, and edit and delete actions come back through
        // onEditCommentClicked and onDeleteCommentClicked.
        mRecyclerViewAdapterReviews = new RecyclerViewAdapterReviews(this, reviewList);
        rvReviews.setAdapter(mRecyclerViewAdapterReviews);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogReviews.cancel();
            }
        });
    }

    /**
     * Lists the signed-in user's own locations from locationList. The adapter also gets the
     * activity, and edit and delete taps come back through onEditLocationClicked and
     * onDeleteLocationClicked.
     */
    private void initMyLocationsDialog() {
        mDialogMyLocations = new Dialog(this);
        mDialogMyLocations.setContentView(R.layout.dialog_my_locations);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = mDialogMyLocations.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.horizontalMargin = 25;
        params.verticalMargin = 25;
        window.setAttributes(params);
        mDialogMyLocations.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button btnOk = mDialogMyLocations.findViewById(R.id.btn_ok_my_locations);
        RecyclerView rvMyLocations = mDialogMyLocations.findViewById(R.id.rv_my_locations);
        adapterMyLocations = new RecyclerViewAdapterMyLocations(locationList, this);
        rvMyLocations.setAdapter(adapterMyLocations);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogMyLocations.cancel();
            }
        });
        rvMyLocations.setLayoutManager(new LinearLayoutManager(this));
        mDialogMyLocations.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

            }
        });
    }

    /**
     * Geocodes the typed text, asking for up to five matches and using the first. The camera jumps
     * to zoom 15 and then animates out to zoom 10 over 2000 ms. The search field is cleared only
     * on a match, and an IOException is only printed.
     */
    private void searchLocation(String address) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocationName(address, 5);
            if (addresses.size() > 0) {
                LatLng latLng = new LatLng(addresses.get(0).getLatitude(),
                        addresses.get(0).getLongitude());
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                mMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
                mEtSearch.setText("");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the add and edit review dialog. One captured Review object receives the switch states
     * and is filled and pushed on save; the update path builds a separate Review and overwrites
     * the snapshot chosen in onEditCommentClicked.
     */
    private void initReviewDialog() {
        mDialogReview = new Dialog(this);
        mDialogReview.setContentView(R.layout.dialog_reviews);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = mDialogReview.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.horizontalMargin = 25;
        params.verticalMargin = 25;
        window.setAttributes(params);
        mDialogReview.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final Button btnSaveRating = mDialogReview.findViewById(R.id.btn_save_review);
        final RatingBar rbReview = mDialogReview.findViewById(R.id.rb_review_activity);
        final Button btnCancelReview = mDialogReview.findViewById(R.id.btn_cancel_review);
        final Button btnUpdateReview = mDialogReview.findViewById(R.id.btn_update_review);
        final EditText etComments = mDialogReview.findViewById(R.id.et_comments_review_activity);
        Switch switchFish = mDialogReview.findViewById(R.id.switch_fish_review_activity);
        Switch switchFishFood = mDialogReview.findViewById(R.id.switch_fish_food_review_activity);
        Switch switchAccessories = mDialogReview.findViewById(R.id.switch_accessories_review_activity);
        Switch switchConversation = mDialogReview.findViewById(R.id.switch_conversation_review_activity);
        final Review review = new Review();
        switchFish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    review.setFishGood(true);
                } else {
                    review.setFishGood(false);
                }
            }
        });
        switchFishFood.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    review.setFishFoodGood(true);
                } else {
                    review.setFishFoodGood(false);
                }
            }
        });
        switchAccessories.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    review.setAccessoriesGood(true);
                } else {
                    review.setAccessoriesGood(false);
                }
            }
        });
        switchConversation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    review.setConversationGood(true);
                } else {
                    review.setConversationGood(false);
                }
            }
        });
        // Five stars is the starting value and is restored each time the dialog is cancelled.
        rbReview.setRating(5);
        rbReview.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                ratingBar.setRating(v);
            }
        });
        btnSaveRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                review.setUserId(sUserId);
                review.setUserName(mUserName);
                review.setUserDpUrl(mUserPhotoUrl);
                // The cast truncates half stars: a rating of 3.5 is saved as 3.
                review.setRating((int) rbReview.getRating());
                // The creation time in milliseconds becomes the review id that the edit and delete
                // queries match on.
                review.setReviewId(System.currentTimeMillis());
                // The review is tied to the last tapped record through its marker; a marker with
                // no matching record yields zero.
                review.setLocationId(getMatchingId(clickedMarker));
                review.setReviewDescription(etComments.getText().toString().trim());
                // push() creates a new unique child under the reviews node, so every save adds a
                // record and never overwrites one.
                mRootRef.child(KEY_REVIEWS).push().setValue(review).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(MapsActivity.this, "Review Added.", Toast.LENGTH_SHORT).show();
                        mDialogReview.cancel();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(MapsActivity.this, "Failed to Add Review.", Toast
                                .LENGTH_SHORT).show();
                        mDialogReview.cancel();
                    }
                });
                // The dialog is closed right away; the write continues in the background and its
                // callbacks only show a toast.
                mDialogReview.cancel();
            }
        });
        btnUpdateReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Review editedReview = new Review();
                editedReview.setUserId(sUserId);
                editedReview.setUserName(mUserName);
                editedReview.setUserDpUrl(mUserPhotoUrl);
                editedReview.setRating((int) rbReview.getRating());
                editedReview.setReviewId(System.currentTimeMillis());
                editedReview.setLocationId(getMatchingId(clickedMarker));
                editedReview.setReviewDescription(etComments.getText().toString().trim());
                // Overwrites the stored node as a whole. The edited review gets a fresh reviewId,
                // so the stored id changes on each edit.
                dataSnapShotToBeUpdated.getRef().setValue(editedReview).addOnSuccessListener
                        (new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(MapsActivity.this, "Review Updated.", Toast.LENGTH_SHORT).show();
                        mDialogReview.cancel();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(MapsActivity.this, "Failed to Update Review.", Toast
                                .LENGTH_SHORT).show();
                        mDialogReview.cancel();
                    }
                });
                mDialogReview.cancel();
            }
        });
        btnCancelReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogReview.cancel();
            }
        });
        // Every close path, including the buttons, resets the text, the stars and the edit flag,
        // so the next show opens in add mode unless an edit sets the flag again.
        mDialogReview.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                etComments.setText("");
                rbReview.setRating(5);
                mEditReviewEnabled = false;
            }
        });
        // Chooses which button is shown. In edit mode the text and stars come from
        // reviewToBeUpdated.
        mDialogReview.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (mEditReviewEnabled) {
                    etComments.setText(reviewToBeUpdated.getReviewDescription());
                    rbReview.setRating(reviewToBeUpdated.getRating());
                    btnUpdateReview.setVisibility(View.VISIBLE);
                    btnSaveRating.setVisibility(View.GONE);
                } else {
                    btnSaveRating.setVisibility(View.VISIBLE);
                    btnUpdateReview.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds the pet hospital dialog for both adding and updating. Both buttons run the same chain
     * of checks, stop at the first failed field with a toast, and fill the shared petHospital
     * object as they go. Only the end differs: a new record goes under a new pushed key, an update
     * overwrites dataSnapShotToBeUpdated.
     */
    private void initAddPetHospital() {
        mDialogAddPetHospital = new Dialog(this);
        mDialogAddPetHospital.setContentView(R.layout.dialog_add_pet_hospital);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = mDialogAddPetHospital.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.horizontalMargin = 25;
        params.verticalMargin = 25;
        window.setAttributes(params);
        mDialogAddPetHospital.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final EditText etHospitalName = mDialogAddPetHospital.findViewById(R.id.et_hospital_name);
        final EditText etPhoneNumber = mDialogAddPetHospital.findViewById(R.id.et_phone_number_hospital);
        final EditText etDoctorName = mDialogAddPetHospital.findViewById(R.id.et_doctor_name);
        final Button btnCancel = mDialogAddPetHospital.findViewById(R.id.btn_cancel_add_hospital_dialog);
        final EditText etStartTime = mDialogAddPetHospital.findViewById(R.id.et_available_time_start);
        final EditText etComments = mDialogAddPetHospital.findViewById(R.id.et_comments);
        final Button btnSaveAddHospital = mDialogAddPetHospital.findViewById(R.id.btn_save_pet_hospital);
        final EditText etOffTime = mDialogAddPetHospital.findViewById(R.id.et_available_time_end);
        Button btnUpdateHospital = mDialogAddPetHospital.findViewById(R.id.btn_update_pet_hospital);
        btnSaveAddHospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // length() counts raw characters, so a name of only spaces passes this check and
                // is saved as an empty string after trim.
                if (etHospitalName.getText() == null) {
                    Toast.makeText(MapsActivity.this, "Enter Hospital Name.", Toast
                            .LENGTH_SHORT).show();
                    return;
                } else if (etHospitalName.length() == 0) {
                    Toast.makeText(MapsActivity.this, "Enter Hospital Name.", Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                petHospital.setHospitalName(etHospitalName.getText().toString().trim());
                if (etDoctorName.getText() == null) {
                    Toast.makeText(MapsActivity.this, "Enter Doctor Name.", Toast
                            .LENGTH_SHORT).show();
                    return;
                } else if (etDoctorName.length() == 0) {
                    Toast.makeText(MapsActivity.this, "Enter Doctor Name.", Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                petHospital.setDoctorName(etDoctorName.getText().toString().trim());
                if (etPhoneNumber.getText() == null) {
                    Toast.makeText(MapsActivity.this, "Enter Contact Number.", Toast
                            .LENGTH_SHORT).show();
                    return;
                } else if (etPhoneNumber.length() == 0) {
                    Toast.makeText(MapsActivity.this, "Enter Contact Number.", Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                petHospital.setPhoneNumber(etPhoneNumber.getText().toString().trim());
                if (etStartTime.getText() == null) {
                    Toast.makeText(MapsActivity.this, "Enter Start time.", Toast
                            .LENGTH_SHORT).show();
                    return;
                } else if (etStartTime.length() == 0) {
                    Toast.makeText(MapsActivity.this, "Enter Start time.", Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                // Only the hour is checked, and it must be 1 to 12. Text that is not a whole number
                // reads as 0 and is refused the same way.
                int startHour = hourOf(etStartTime);
                if (startHour < 1 || startHour > 12) {
                    Toast.makeText(MapsActivity.this, "Enter a valid time between 12 AM and 12 " +
                            "PM.", Toast.LENGTH_SHORT).show();
                    return;
                }
                petHospital.setStartTime(etStartTime.getText().toString().trim());
                if (etOffTime.getText() == null) {
                    Toast.makeText(MapsActivity.this, "Enter End time.", Toast
                            .LENGTH_SHORT).show();
                    return;
                } else if (etOffTime.length() == 0) {
                    Toast.makeText(MapsActivity.this, "Enter End time.", Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                // Same rule for the end time: "5" passes, while "13" and "5:30" are refused.
                int endHour = hourOf(etOffTime);
                if (endHour < 1 || endHour > 12) {
                    Toast.makeText(MapsActivity.this, "Enter a valid time between 12 AM and 12 " +
                            "PM.", Toast.LENGTH_SHORT).show();
                    return;
                }
                petHospital.setOffTime(etOffTime.getText().toString().trim());
                // Comments are optional and are saved without trimming.
                if(etComments.getText() != null){
                    petHospital.setComments(etComments.getText().toString());
                }
                // The new hospital is placed where the add marker was last dropped.
                petHospital.setLatitude(lastLat);
                petHospital.setLongitude(lastLong);
                petHospital.setUserId(sUserId);
                // The creation time in milliseconds becomes the id used as the marker key, as the
                // my-locations date and in the edit and delete queries.
                petHospital.setPetHospitalId(System.currentTimeMillis());
                // A successful write also triggers the hospital node listener, which redraws the
                // markers and the my-locations list.
                mRootRef.child(KEY_MARKERS).child(KEY_PET_HOSPITAL).push().setValue(petHospital)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(MapsActivity.this, "Pet Hospital Added.", Toast
                                .LENGTH_SHORT).show();
                        // Success leaves add mode and puts the location icon back on the main
                        // button.
                        addLocationEnabled = false;
                        mFabMyLocation.setImageDrawable(ContextCompat.getDrawable(
                                MapsActivity.this, R.drawable.ic_my_location_black_24dp));
                        mFabCancelAddLocation.hide();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(MapsActivity.this, "Failed to Add Pet Hospital.", Toast
                                .LENGTH_SHORT).show();
                        mDialogAddPetHospital.cancel();
                    }
                });
                // The dialog closes without waiting for the write; the failure callback closes it
                // again, which has no further effect.
                mDialogAddPetHospital.cancel();
            }
        });
        btnUpdateHospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etHospitalName.getText() == null) {
                    Toast.makeText(MapsActivity.this, "Enter Hospital Name.", Toast
                            .LENGTH_SHORT).show();
                    return;
                } else if (etHospitalName.length() == 0) {
                    Toast.makeText(MapsActivity.this, "Enter Hospital Name.", Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                petHospital.setHospitalName(etHospitalName.getText().toString().trim());
                if (etDoctorName.getText() == null) {
                    Toast.makeText(MapsActivity.this, "Enter Doctor Name.", Toast
                            .LENGTH_SHORT).show();
                    return;
                } else if (etDoctorName.length() == 0) {
                    Toast.makeText(MapsActivity.this, "Enter Doctor Name.", Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                petHospital.setDoctorName(etDoctorName.getText().toString().trim());
                if (etPhoneNumber.getText() == null) {
                    Toast.makeText(MapsActivity.this, "Enter Contact Number.", Toast
                            .LENGTH_SHORT).show();
                    return;
                } else if (etPhoneNumber.length() == 0) {
                    Toast.makeText(MapsActivity.this, "Enter Contact Number.", Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                petHospital.setPhoneNumber(etPhoneNumber.getText().toString().trim());
                if (etStartTime.getText() == null) {
                    Toast.makeText(MapsActivity.this, "Enter Start time.", Toast
                            .LENGTH_SHORT).show();
                    return;
                } else if (etStartTime.length() == 0) {
                    Toast.makeText(MapsActivity.this, "Enter Start time.", Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                int startHour = hourOf(etStartTime);
                if (startHour < 1 || startHour > 12) {
                    Toast.makeText(MapsActivity.this, "Enter a valid time between 12 AM and 12 " +
                            "PM.", Toast.LENGTH_SHORT).show();
                    return;
                }
                petHospital.setStartTime(etStartTime.getText().toString().trim());
                if (etOffTime.getText() == null) {
                    Toast.makeText(MapsActivity.this, "Enter End time.", Toast
                            .LENGTH_SHORT).show();
                    return;
                } else if (etOffTime.length() == 0) {
                    Toast.makeText(MapsActivity.this, "Enter End time.", Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                int endHour = hourOf(etOffTime);
                if (endHour < 1 || endHour > 12) {
                    Toast.makeText(MapsActivity.this, "Enter a valid time between 12 AM and 12 " +
                            "PM.", Toast.LENGTH_SHORT).show();
                    return;
                }
                petHospital.setOffTime(etOffTime.getText().toString().trim());
                if(etComments.getText() != null){
                    petHospital.setComments(etComments.getText().toString());
                }
                petHospital.setUserId(sUserId);
                // An update keeps the stored id and coordinates and ignores the add marker position.
                petHospital.setPetHospitalId(petHospitalToBeUpdated.getPetHospitalId());
                petHospital.setLatitude(petHospitalToBeUpdated.getLatitude());
                petHospital.setLongitude(petHospitalToBeUpdated.getLongitude());
                // The update is written to the node picked in onEditLocationClicked; the node
                // listener then redraws the markers.
                dataSnapShotToBeUpdated.getRef().setValue(petHospital)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(MapsActivity.this, "Pet Hospital Updated.", Toast
                                .LENGTH_SHORT).show();
                        mDialogAddPetHospital.cancel();
                        isEditPetHospitalEnabled = false;
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(MapsActivity.this, "Failed to Update Pet Hospital.", Toast
                                .LENGTH_SHORT).show();
                        mDialogAddPetHospital.cancel();
                    }
                });
                mDialogAddPetHospital.cancel();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogAddPetHospital.cancel();
                isEditPetHospitalEnabled = false;
            }
        });
        // Edit mode fills every field from petHospitalToBeUpdated; otherwise all fields are
        // blanked, so a new entry never shows values from an earlier edit.
        mDialogAddPetHospital.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (isEditPetHospitalEnabled) {
                    btnUpdateHospital.setVisibility(View.VISIBLE);
                    btnSaveAddHospital.setVisibility(View.GONE);
                    etHospitalName.setText(petHospitalToBeUpdated.getHospitalName());
                    etDoctorName.setText(petHospitalToBeUpdated.getDoctorName());
                    etPhoneNumber.setText(petHospitalToBeUpdated.getPhoneNumber());
                    etStartTime.setText(petHospitalToBeUpdated.getStartTime());
                    etComments.setText(petHospitalToBeUpdated.getComments());
                    etOffTime.setText(petHospitalToBeUpdated.getOffTime());
                } else {
                    btnSaveAddHospital.setVisibility(View.VISIBLE);
                    btnUpdateHospital.setVisibility(View.GONE);
                    etHospitalName.setText("");
                    etDoctorName.setText("");
                    etPhoneNumber.setText("");
                    etStartTime.setText("");
                    etComments.setText("");
                    etOffTime.setText("");
                }
            }
        });
    }

    /** The hour typed in a hospital time field, read as a decimal number; other text gives 0. */
    private static int hourOf(EditText etTime) {
        // Example: "9" gives 9 and " 11 " gives 11 after trim, while "9am" throws and becomes 0.
        try {
            return Integer.parseInt(etTime.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Builds the aquarium dialog for both adding and updating. The switches write straight into
     * the shared aquarium object, the text fields are checked in order (name, phone, address) and
     * then copied in, and the date picker supplies the business start date.
     */
    private void initAddAquarium() {
        mDialogAddAquarium = new Dialog(this);
        mDialogAddAquarium.setContentView(R.layout.dialog_add_aquarium);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = mDialogAddAquarium.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.horizontalMargin = 25;
        params.verticalMargin = 25;
        window.setAttributes(params);
        mDialogAddAquarium.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final EditText etAddress = mDialogAddAquarium.findViewById(R.id.et_address);
        final EditText etShopName = mDialogAddAquarium.findViewById(R.id.et_shop_name);
        final EditText etPhoneNumber = mDialogAddAquarium.findViewById(R.id.et_phone_number);
        final EditText etDescription = mDialogAddAquarium.findViewById(R.id.et_description);
        final DatePicker datePicker = mDialogAddAquarium.findViewById(R.id.dp_business_start_date);
        Switch fishSwitch = mDialogAddAquarium.findViewById(R.id.switch_fish);
        Switch fishFoodSwitch = mDialogAddAquarium.findViewById(R.id.switch_fish_food);
        Switch accessoriesSwitch = mDialogAddAquarium.findViewById(R.id.switch_accessories);
        Switch availabilitySwitch = mDialogAddAquarium.findViewById(R.id.switch_availability);
        Switch wholeSaleSwitch = mDialogAddAquarium.findViewById(R.id.switch_wholesale);
        Switch retailSwitch = mDialogAddAquarium.findViewById(R.id.switch_retail);
        Switch plantsSwitch = mDialogAddAquarium.findViewById(R.id.switch_plants);
        Switch importerSwitch = mDialogAddAquarium.findViewById(R.id.switch_is_importer);
        Switch exporterSwitch = mDialogAddAquarium.findViewById(R.id.switch_is_exporter);
        final Button btnSave = mDialogAddAquarium.findViewById(R.id.btn_save);
        final Button btnUpdateAquarium = mDialogAddAquarium.findViewById(R.id.btn_update_aquarium);
        Button btnCancel = mDialogAddAquarium.findViewById(R.id.btn_cancel_add_farm_dialog);
        // A business start date can only be today or earlier.
        datePicker.setMaxDate(System.currentTimeMillis());
        fishSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    aquarium.setHasFish(true);
                } else {
                    aquarium.setHasFish(false);
                }
            }
        });
        fishFoodSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    aquarium.setHasFishFood(true);
                } else {
                    aquarium.setHasFishFood(false);
                }
            }
        });
        accessoriesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    aquarium.setHasAccessories(true);
                } else {
                    aquarium.setHasAccessories(false);
                }
            }
        });
        availabilitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    aquarium.setHasAvailability(true);
                } else {
                    aquarium.setHasAvailability(false);
                }
            }
        });
        wholeSaleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    aquarium.setHasWholeSale(true);
                } else {
                    aquarium.setHasWholeSale(false);
                }
            }
        });
        retailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    aquarium.setHasRetail(true);
                } else {
                    aquarium.setHasRetail(false);
                }
            }
        });
        plantsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    aquarium.setHasPlants(true);
                } else {
                    aquarium.setHasPlants(false);
                }
            }
        });
        importerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    aquarium.setImporter(true);
                } else {
                    aquarium.setImporter(false);
                }
            }
        });
        exporterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    aquarium.setExporter(true);
                } else {
                    aquarium.setExporter(false);
                }
            }
        });
        // Setting the switches here runs their change listeners whenever a state flips. Those
        // listeners are the only writers of the flags, so the shared aquarium and the switches
        // stay in step, whether loaded from aquariumToBeUpdated or reset to false.
        mDialogAddAquarium.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (isEditAquariumEnabled) {
                    btnSave.setVisibility(View.GONE);
                    btnUpdateAquarium.setVisibility(View.VISIBLE);
                    etShopName.setText(aquariumToBeUpdated.getName());
                    etAddress.setText(aquariumToBeUpdated.getAddress());
                    etDescription.setText(aquariumToBeUpdated.getDescription());
                    etPhoneNumber.setText(aquariumToBeUpdated.getPhoneNumber());
                    fishSwitch.setChecked(aquariumToBeUpdated.isHasFish());
                    plantsSwitch.setChecked(aquariumToBeUpdated.isHasPlants());
                    retailSwitch.setChecked(aquariumToBeUpdated.isHasRetail());
                    importerSwitch.setChecked(aquariumToBeUpdated.isImporter());
                    exporterSwitch.setChecked(aquariumToBeUpdated.isExporter());
                    fishFoodSwitch.setChecked(aquariumToBeUpdated.isHasFishFood());
                    wholeSaleSwitch.setChecked(aquariumToBeUpdated.isHasWholeSale());
                    accessoriesSwitch.setChecked(aquariumToBeUpdated.isHasAccessories());
                    availabilitySwitch.setChecked(aquariumToBeUpdated.isHasAvailability());
                } else {
                    btnSave.setVisibility(View.VISIBLE);
                    btnUpdateAquarium.setVisibility(View.GONE);
                    etAddress.setText("");
                    etShopName.setText("");
                    etDescription.setText("");
                    etPhoneNumber.setText("");
                    fishSwitch.setChecked(false);
                    plantsSwitch.setChecked(false);
                    retailSwitch.setChecked(false);
                    fishFoodSwitch.setChecked(false);
                    wholeSaleSwitch.setChecked(false);
                    importerSwitch.setChecked(false);
                    exporterSwitch.setChecked(false);
                    accessoriesSwitch.setChecked(false);
                    availabilitySwitch.setChecked(false);
                }
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etShopName.getText() == null) {
                    Toast.makeText(MapsActivity.this, "Please Enter Shop Name.", Toast
                            .LENGTH_SHORT).show();
                    return;
                } else if (etShopName.length() == 0) {
                    Toast.makeText(MapsActivity.this, "Please Enter Shop Name.", Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                // The aquarium is filled field by field while checking, so a failed check leaves
                // earlier fields already changed on the shared object.
                aquarium.setName(etShopName.getText().toString().trim());
                if (etPhoneNumber.getText() == null) {
                    Toast.makeText(MapsActivity.this, "Please Enter a Phone Number.", Toast
                            .LENGTH_SHORT).show();
                    return;
                } else if (etPhoneNumber.length() == 0) {
                    Toast.makeText(MapsActivity.this, "Please Enter a Phone Number.", Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                aquarium.setPhoneNumber(etPhoneNumber.getText().toString().trim());
                if (etAddress.getText() == null) {
                    Toast.makeText(MapsActivity.this, "Please Enter Address.", Toast
                            .LENGTH_SHORT).show();
                    return;
                } else if (etAddress.length() == 0) {
                    Toast.makeText(MapsActivity.this, "Please Enter Address.", Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                aquarium.setAddress(etAddress.getText().toString().trim());
                // The description is optional and may be saved empty.
                if (etDescription.getText() != null) {
                    aquarium.setDescription(etDescription.getText().toString().trim());
                }
                aquarium.setUserId(sUserId);
                aquarium.setLatitude(lastLat);
                aquarium.setLongitude(lastLong);
                // DatePicker months count from zero, hence the +1. For day 5 and picker month 2
                // the text is "5-3-" plus the year; the default lenient parser accepts
                // single-digit parts under "dd-MM-yyyy" and yields local midnight of that day.
                int day = datePicker.getDayOfMonth();
                int month = datePicker.getMonth() + 1;
                int year = datePicker.getYear();
                String myDate = day + "-" + month + "-" + year;
                DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                Date date = null;
                try {
                    date = sdf.parse(myDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Stored as epoch milliseconds, which the details dialog formats back to
                // day/month/year.
                aquarium.setStartDate(date.getTime());
                // The creation time in milliseconds becomes the aquarium id, the marker key and
                // the value the edit and delete queries match on.
                aquarium.setAquariumId(System.currentTimeMillis());
                // Unlike the hospital save, this dialog closes from the callbacks, and both
                // success and failure leave add mode.
                mRootRef.child(KEY_MARKERS).child(KEY_AQUARIUM).push().setValue(aquarium)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(MapsActivity.this, "Aquarium Added Successfully.",
                                Toast.LENGTH_SHORT).show();
                        mFabMyLocation.setImageDrawable(ContextCompat.getDrawable(
                                MapsActivity.this, R.drawable.ic_my_location_black_24dp));
                        mFabCancelAddLocation.hide();
                        addLocationEnabled = false;
                        mDialogAddAquarium.cancel();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(MapsActivity.this, "Failed to Add Aquarium.",
                                Toast.LENGTH_SHORT).show();
                        mFabMyLocation.setImageDrawable(ContextCompat.getDrawable(
                                MapsActivity.this, R.drawable.ic_my_location_black_24dp));
                        mFabCancelAddLocation.hide();
                        addLocationEnabled = false;
                        mDialogAddAquarium.cancel();
                    }
                });
            }
        });
        btnUpdateAquarium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etShopName.getText() == null) {
                    Toast.makeText(MapsActivity.this, "Please Enter Shop Name.", Toast
                            .LENGTH_SHORT).show();
                    return;
                } else if (etShopName.length() == 0) {
                    Toast.makeText(MapsActivity.this, "Please Enter Shop Name.", Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                aquarium.setName(etShopName.getText().toString().trim());
                if (etPhoneNumber.getText() == null) {
                    Toast.makeText(MapsActivity.this, "Please Enter a Phone Number.", Toast
                            .LENGTH_SHORT).show();
                    return;
                } else if (etPhoneNumber.length() == 0) {
                    Toast.makeText(MapsActivity.this, "Please Enter a Phone Number.", Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                aquarium.setPhoneNumber(etPhoneNumber.getText().toString().trim());
                if (etAddress.getText() == null) {
                    Toast.makeText(MapsActivity.this, "Please Enter Address.", Toast
                            .LENGTH_SHORT).show();
                    return;
                } else if (etAddress.length() == 0) {
                    Toast.makeText(MapsActivity.this, "Please Enter Address.", Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                aquarium.setAddress(etAddress.getText().toString().trim());
                if (etDescription.getText() != null) {
                    aquarium.setDescription(etDescription.getText().toString().trim());
                }
                aquarium.setUserId(sUserId);
                int day = datePicker.getDayOfMonth();
                int month = datePicker.getMonth() + 1;
                int year = datePicker.getYear();
                String myDate = day + "-" + month + "-" + year;
                DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                Date date = null;
                try {
                    date = sdf.parse(myDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // An update keeps the stored id and coordinates, like the hospital update.
                aquarium.setAquariumId(aquariumToBeUpdated.getAquariumId());
                aquarium.setLongitude(aquariumToBeUpdated.getLongitude());
                aquarium.setLatitude(aquariumToBeUpdated.getLatitude());
                aquarium.setStartDate(date.getTime());
                // Overwrites the node picked in onEditLocationClicked; the date is taken from the
                // picker, which this dialog does not load from the stored record.
                dataSnapShotToBeUpdated.getRef().setValue(aquarium)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(MapsActivity.this, "Aquarium Updated Successfully.",
                                Toast.LENGTH_SHORT).show();
                        isEditAquariumEnabled = false;
                        mDialogAddAquarium.cancel();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(MapsActivity.this, "Failed to Updated Aquarium.",
                                Toast.LENGTH_SHORT).show();
                        isEditAquariumEnabled = false;
                        mDialogAddAquarium.cancel();
                    }
                });
            }
        });
        // Cancelling also drops edit mode so the next show opens blank.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogAddAquarium.cancel();
                isEditAquariumEnabled = false;
            }
        });
    }

    /**
     * A small chooser shown by the main button in add mode. Each choice opens the matching add
     * dialog and then closes the chooser.
     */
    private void initAddMarkerDialog() {
        mDialogAddMarker = new Dialog(this);
        mDialogAddMarker.setContentView(R.layout.dialog_add_new_marker);
        ImageButton btnAddFarm = mDialogAddMarker.findViewById(R.id.ib_add_farm);
        ImageButton btnAddPetHospital = mDialogAddMarker.findViewById(R.id.ib_add_pet_hospital);
        btnAddFarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogAddAquarium.show();
                mDialogAddMarker.cancel();
            }
        });
        btnAddPetHospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogAddPetHospital.show();
                mDialogAddMarker.cancel();
            }
        });
    }

    /**
     * The close-search button is shown only while the search field has text; every other view
     * routes to onClick.
     */
    private void setListeners() {
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 0) {
                    mIbCloseSearch.setVisibility(View.GONE);
                } else {
                    mIbCloseSearch.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mIbNavigationDrawer.setOnClickListener(this);
        mIbSearch.setOnClickListener(this);
        mIbCloseSearch.setOnClickListener(this);
        mTvReviewsBottomSheet.setOnClickListener(this);
        mTvSeeMore.setOnClickListener(this);
        mFabMyLocation.setOnClickListener(this);
        mFabCancelAddLocation.setOnClickListener(this);
    }

    /**
     * Both nodes report to this activity's onDataChange, which tells them apart by the snapshot
     * key. Called from onMapReady because those callbacks draw on mMap.
     */
    private void initMarkers() {
        mRootRef.child(KEY_MARKERS).child(KEY_AQUARIUM).addValueEventListener(this);
        mRootRef.child(KEY_MARKERS).child(KEY_PET_HOSPITAL).addValueEventListener(this);
    }

    /**
     * Reverse lookup by a linear scan of all keys, comparing values with equals and returning the
     * first match. A marker not in the map gives 0, which matches neither fixed key. Each value
     * must be non-null, since equals is called on it.
     */
    private long getKeysFromValue(Map<?, ?> map, Object value) {
        for (Object o : map.keySet()) {
            if (map.get(o).equals(value)) {
                return (long) o;
            }
        }
        return 0L;
    }

    /**
     * The marker shows the shop name as title and the address as snippet. It is stored under the
     * aquarium id, so a redraw replaces the map entry for the same id.
     */
    private void createAquariumMarker(Aquarium aquarium) {
        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(aquarium.getLatitude(), aquarium.getLongitude()));
        options.anchor(0.5f, 0.5f);
        options.title(aquarium.getName());
        options.snippet(aquarium.getAddress());
        options.icon(BitmapDescriptorFactory
                .fromBitmap(bitmapFromVector(this, R.drawable.ic_fish_pointer)));
        Marker marker = mMap.addMarker(options);
        markerHashMap.put(aquarium.getAquariumId(), marker);
    }

    /**
     * Same as the aquarium marker but with the hospital icon and the doctor's name as snippet,
     * stored under the hospital id.
     */
    private void createPetHospitalMarker(PetHospital petHospital) {
        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(petHospital.getLatitude(), petHospital.getLongitude()));
        options.anchor(0.5f, 0.5f);
        options.title(petHospital.getHospitalName());
        options.snippet(petHospital.getDoctorName());
        options.icon(BitmapDescriptorFactory.fromBitmap(bitmapFromVector(this, R.drawable
                .ic_hospital_pointer)));
        Marker marker = mMap.addMarker(options);
        markerHashMap.put(petHospital.getPetHospitalId(), marker);
    }

    /**
     * Returns the marker's id only when it belongs to a currently loaded aquarium or pet hospital.
     * The fixed my-location and add markers, and markers left from an older load, give 0. Reviews
     * and the details dialog rely on this to reach a real record.
     */
    private long getMatchingId(Marker marker) {
        long id = getKeysFromValue(markerHashMap, marker);
        boolean aquariumExists = false;
        for (Aquarium aq : aquariumList) {
            if (id == aq.getAquariumId()) {
                aquariumExists = true;
                break;
            }
        }
        if (aquariumExists) {
            return id;
        }
        boolean petHospitalExists = false;
        for (PetHospital ph : petHospitalList) {
            if (id == ph.getPetHospitalId()) {
                petHospitalExists = true;
                break;
            }
        }
        if (petHospitalExists) {
            return id;
        } else {
            return 0L;
        }
    }

    /**
     * The options request an ID token for the configured web client and the user's email; onStart
     * launches this client's sign-in intent when no account is remembered.
     */
    private void signInCheck() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions
                .DEFAULT_SIGN_IN).requestIdToken(getString(R.string.web_client_id))
                .requestEmail().build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    /**
     * Signs out of Firebase first, then out of Google. Only a successful Google sign-out clears
     * the user fields and resets the drawer header.
     */
    private void signOutOfGoogle() {
        mAuth.signOut();
        mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    sUserId = null;
                    mUserName = null;
                    mUserPhotoUrl = null;
                    mUserEmail = null;
                    mTvUserEmail.setText("");
                    mTvUserName.setText("Not Logged In");
                    mSdvProfilePic.setActualImageResource(R.drawable.ic_dp_placeholder);
                    Toast.makeText(MapsActivity.this, "Signed out.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MapsActivity.this, "Failed to Signed out, Try again later.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Haversine great-circle distance in metres, returned as a float. For two points one degree of
     * latitude apart on the same meridian, c is about 0.017453 rad, giving about 69.09 miles, or
     * about 111,170 m. Equal points give 0.
     */
    public float distance(double lat1, double lng1, double lat2, double lng2) {
        double earthRadius = 3958.75; // in miles
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double dist = earthRadius * c;
        // To Metres from mile
        dist = dist * 1609;
        return (float) dist;
    }

    /**
     * The soft keyboard is closed through the focused view's window token, with a bare View used
     * when nothing has focus.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        // check if no view has focus:
        View v = this.getCurrentFocus();
        if (v == null)
            v = new View(this);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * An auto-managed GoogleApiClient is tied to this activity's lifecycle. If it is already
     * connected, this method does nothing.
     */
    protected void signInWithGoogle() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions
                .DEFAULT_SIGN_IN).requestIdToken(getString(R.string.web_client_id))
                .requestEmail().build();
        // The sign-in intent is started only while no GoogleApiClient is connected. Request code
        // RC_SIGN_IN is handled in onActivityResult.
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
            try {
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .enableAutoManage(this, new GoogleApiClient
                                .OnConnectionFailedListener() {

                            @Override
                            public void onConnectionFailed(@NonNull ConnectionResult
                                                                   connectionResult) {
                                Toast.makeText(MapsActivity.this, "Failed to connect to Google. " +
                                        "Try again later.", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mGoogleApiClient == null || !mGoogleApiClient
                .isConnected()) {
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient),
                    RC_SIGN_IN);
            mGoogleApiClient.connect();
        }
    }

    /**
     * Rebuilds locationList from the loaded aquariums and hospitals whose userId equals the
     * signed-in user's, then refreshes the adapter. While signed out it returns and leaves the
     * list as it was. Each record must carry a non-null userId, since equals is called on it.
     */
    private void getMyLocationsList() {
        if(sUserId == null){
            return;
        }
        locationList.clear();
        for (Aquarium aquarium : aquariumList) {
            if (aquarium.getUserId().equals(sUserId)) {
                Location location = new Location();
                location.setLocationName(aquarium.getName());
                location.setLocationId(aquarium.getAquariumId());
                // Aquariums list their business start date, while hospitals list their id, which
                // is their creation time in milliseconds.
                location.setDateAdded(aquarium.getStartDate());
                location.setPhoneNumber(aquarium.getPhoneNumber());
                location.setIconId(R.drawable.ic_fish_pointer);
                locationList.add(location);
            }
        }
        for (PetHospital petHospital : petHospitalList) {
            if (petHospital.getUserId().equals(sUserId)) {
                Location location = new Location();
                location.setLocationName(petHospital.getHospitalName());
                location.setLocationId(petHospital.getPetHospitalId());
                location.setDateAdded(petHospital.getPetHospitalId());
                location.setPhoneNumber(petHospital.getPhoneNumber());
                location.setIconId(R.drawable.ic_hospital_pointer);
                locationList.add(location);
            }
        }
        adapterMyLocations.notifyDataSetChanged();
    }

    /**
     * Only logs whether the account carries an ID token; the token itself is not logged or passed
     * on.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.v(TAG, "Token received : " + (acct.getIdToken() != null));
    }

    /**
     * Hands the destination coordinates to whichever installed app handles the maps URL.
     */
    private void directionsToLocation(double dLat, double dLng) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?daddr=" + dLat + "," + dLng));
        startActivity(intent);
    }

    /**
     * Renders a vector drawable into an ARGB_8888 bitmap of its intrinsic size for use as a marker
     * icon. The drawable needs a positive intrinsic width and height, or createBitmap throws. The
     * scaled copy has the same size, so the image is unchanged.
     */
    private Bitmap bitmapFromVector(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable
                .getIntrinsicHeight());
        // Bitmap of the drawable's intrinsic size to render the vector into.
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap
                .getHeight(), false);
        Canvas canvas = new Canvas(scaledBitmap);
        vectorDrawable.draw(canvas);
        return scaledBitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be initialised before any SimpleDraweeView is inflated, such as the profile
        // picture in the drawer header.
        Fresco.initialize(this);
        setContentView(R.layout.activity_maps);
        mAuth = FirebaseAuth.getInstance();
        // All views, dialogs and listeners are ready before the map arrives; onMapReady then sets
        // mMap and attaches the database listeners that draw on it.
        initMembers();
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(MapsActivity.this);
    }

    /**
     * The checks are separate ifs compared by identity, so each click matches exactly one branch.
     */
    @Override
    public void onClick(View view) {
        // The main button has two roles: in add mode it opens the chooser for what to add at the
        // marker, otherwise it centres on the user.
        if (view == mFabMyLocation) {
            if (addLocationEnabled) {
                mDialogAddMarker.show();
            } else {
                gotoCurrentLocation();
            }
        }
        if (view == mFabCancelAddLocation) {
            // Cancelling add mode takes the draggable marker off the map and restores the button
            // icon.
            Marker marker = markerHashMap.get(ADD_LOCATION_MARKER_ID);
            if (marker != null) {
                marker.remove();
                markerHashMap.remove(marker);
            }
            mFabMyLocation.setImageDrawable(ContextCompat.getDrawable(this, R.drawable
                    .ic_my_location_black_24dp));
            addLocationEnabled = false;
            mFabCancelAddLocation.hide();
        }
        if (view == mLlReviews) {
            mDialogReviews.show();
        }
        // Sign-in is required before the review dialog opens.
        if (view == mTvAddReview) {
            if (sUserId == null) {
                Toast.makeText(this, "Sign In to add a review.", Toast.LENGTH_SHORT).show();
                return;
            }
            mDialogReview.show();
        }
        // Empty search text is ignored.
        if (view == mIbSearch) {
            if (mEtSearch.getText() == null) {
                return;
            } else if (mEtSearch.getText().length() == 0) {
                return;
            }
            searchLocation(mEtSearch.getText().toString());
            hideKeyboard();
        }
        if (view == mIbNavigationDrawer) {
            drawerLayout.openDrawer(Gravity.START);
            hideKeyboard();
        }
        if (view == mIbCloseSearch) {
            mEtSearch.clearFocus();
            // Moving focus to the hidden focus stealer takes the cursor out of the search field.
            focusStealer.requestFocus();
            mEtSearch.setText("");
            hideKeyboard();
        }
        // Directions go to the last tapped marker, which the marker click listener stores.
        if (view == mIbDirections) {
            directionsToLocation(clickedMarker.getPosition().latitude, clickedMarker.getPosition()
                    .longitude);
        }
        if (view == mTvSeeMore) {
            mDialogLocationsDetails.show();
        }
    }

    /**
     * Returning false keeps items from staying shown as selected. Each branch closes the drawer
     * itself, except the exit branch, which ends the activity.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.mi_new_location) {
            if (sUserId == null) {
                Toast.makeText(this, "Sign In to add a location.", Toast.LENGTH_SHORT).show();
                drawerLayout.closeDrawer(Gravity.START);
                return false;
            }
            // The first request places the draggable marker; when add mode is already on,
            // initGPSTracker is skipped, so a second marker is not added.
            if (!addLocationEnabled) {
                initGPSTracker();
                mFabMyLocation.setImageDrawable(ContextCompat.getDrawable(this, R.drawable
                        .ic_add));
                mFabCancelAddLocation.show();
                Toast.makeText(this, "Hold and Drag the Marker on the Map.", Toast.LENGTH_SHORT)
                        .show();
                drawerLayout.closeDrawer(Gravity.START);
                addLocationEnabled = true;
            } else {
                mFabCancelAddLocation.show();
                Toast.makeText(this, "Hold and Drag the Marker on the Map.", Toast.LENGTH_SHORT)
                        .show();
                drawerLayout.closeDrawer(Gravity.START);
                addLocationEnabled = true;
            }
        } else if (item.getItemId() == R.id.mi_home) {
            gotoCurrentLocation();
            drawerLayout.closeDrawer(Gravity.START);
        } else if (item.getItemId() == R.id.mi_my_locations) {
            if (sUserId == null) {
                Toast.makeText(this, "Sign In to see Locations.", Toast.LENGTH_SHORT).show();
                drawerLayout.closeDrawer(Gravity.START);
                return false;
            }
            mDialogMyLocations.show();
            drawerLayout.closeDrawer(Gravity.START);
        } else if (item.getItemId() == R.id.mi_exit) {
            // The interstitial's listener finishes the activity once the ad opens; without a
            // loaded ad the activity finishes here.
            if(interstitialAdLoaded){
                mInterstitialAd.show();
            } else {
                finish();
            }
        } else if (item.getItemId() == R.id.mi_sign_in) {
            if (sUserId != null) {
                Toast.makeText(this, "Already Signed In.", Toast.LENGTH_SHORT).show();
                drawerLayout.closeDrawer(Gravity.START);
                return false;
            }
            signInWithGoogle();
            drawerLayout.closeDrawer(Gravity.START);
        } else if (item.getItemId() == R.id.mi_sign_out) {
            if (sUserId == null) {
                Toast.makeText(this, "Not Signed In.", Toast.LENGTH_SHORT).show();
                drawerLayout.closeDrawer(Gravity.START);
                return false;
            }
            signOutOfGoogle();
            drawerLayout.closeDrawer(Gravity.START);
        }
        return false;
    }

    /**
     * Back presses unwind in order: close the drawer, hide an expanded panel, and only then exit,
     * through the interstitial when one is loaded.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState
                .EXPANDED) {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            // The padding uses the panel height, which initBottomSheet set to 0.
            mMap.setPadding(0, 0, 0, mSlidingUpPanelLayout.getPanelHeight());
        } else {
            if(interstitialAdLoaded){
                mInterstitialAd.show();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Stores the map and installs the marker tap handler. Attaching the database listeners and
     * requesting a location fix wait until now because both add markers to mMap.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.setOnMarkerClickListener(
                new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(final Marker marker) {
                        // The add marker is removed when tapped after add mode ended. The fixed
                        // markers return false so the map keeps its default tap behaviour and the
                        // panel stays untouched.
                        long markerId = getKeysFromValue(markerHashMap, marker);
                        if (markerId == ADD_LOCATION_MARKER_ID) {
                            if (!addLocationEnabled) {
                                marker.remove();
                                return false;
                            }
                        }
                        if (markerId == ADD_LOCATION_MARKER_ID) {
                            return false;
                        } else if (markerId == MY_LOCATION_MARKER_ID) {
                            return false;
                        }
                        // Only the tapped location's reviews are listened to.
                        if (mReviewsListener != null) {
                            mRootRef.child(KEY_REVIEWS).removeEventListener(mReviewsListener);
                        }
                        for (final Aquarium aq : aquariumList) {
                            if (markerId == aq.getAquariumId()) {
                                mTvDistanceBottomSheet.setText("Distance from my location : " + aq
                                        .getIconResID());
                                mTvShopNameBottomSheet.setText("Aquarium Name : " + aq.getName());
                                mTvAddressBottomSheet.setText("Address : " + aq.getAddress());
                                // Queries reviews by locationId and keeps listening until another
                                // location is tapped. The rating shown is the plain mean, e.g.
                                // ratings 5, 4 and 3 give 12 / 3 = 4.0. The division runs only
                                // when at least one review exists.
                                mReviewsListener = mRootRef.child(KEY_REVIEWS).orderByChild
                                        (KEY_LOCATION_ID).equalTo(markerId).addValueEventListener
                                        (new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        float ratingSum = 0f;
                                        if (dataSnapshot.exists()) {
                                            reviewList.clear();
                                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                                Review review = snapshot.getValue(Review.class);
                                                ratingSum += review.getRating();
                                                reviewList.add(review);
                                            }
                                            mRbAverageRating.setRating(ratingSum / reviewList.size());
                                            mTvReviewsBottomSheet.setText("Reviews(" + reviewList
                                                    .size() + ")");
                                        } else {
                                            mRbAverageRating.setRating(0f);
                                            mTvReviewsBottomSheet.setText("Reviews(0)");
                                        }
                                        mRecyclerViewAdapterReviews.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });
                                break;
                            }
                        }
                        // Same panel filling and reviews query for a hospital, with the hospital
                        // and doctor names in the text fields.
                        for (final PetHospital ph : petHospitalList) {
                            if (markerId == ph.getPetHospitalId()) {
                                mTvDistanceBottomSheet.setText("Distance from my location : " + ph
                                        .getOffTime());
                                mTvShopNameBottomSheet.setText("Hospital Name : " + ph
                                        .getHospitalName());
                                mTvAddressBottomSheet.setText("Doctor's Name : " + ph.getDoctorName());
                                mReviewsListener = mRootRef.child(KEY_REVIEWS).orderByChild
                                        (KEY_LOCATION_ID).equalTo(markerId).addValueEventListener
                                        (new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        float ratingSum = 0f;
                                        if (dataSnapshot.exists()) {
                                            reviewList.clear();
                                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                                Review review = snapshot.getValue(Review.class);
                                                ratingSum += review.getRating();
                                                reviewList.add(review);
                                            }
                                            mRbAverageRating.setRating(ratingSum / reviewList.size());
                                            mTvReviewsBottomSheet.setText("Reviews(" + reviewList
                                                    .size() + ")");
                                        } else {
                                            mRbAverageRating.setRating(0f);
                                            mTvReviewsBottomSheet.setText("Reviews(0)");
                                        }
                                        mRecyclerViewAdapterReviews.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });
                                break;
                            }
                        }
                        // The shared list is emptied and the adapter refreshed here, and the query
                        // callbacks refill it when results arrive.
                        reviewList.clear();
                        mRecyclerViewAdapterReviews.notifyDataSetChanged();
                        // Example: 12345.6 m gives 12.3456 km; the "##.#" pattern formats it as
                        // "12.3", shown as "12.3 km". The US locale keeps the decimal point a dot,
                        // which parseDouble needs.
                        if (myLat != 0 && myLong != 0) {
                            float distance = distance(marker.getPosition().latitude,
                                    marker.getPosition().longitude, myLat, myLong);
                            double km = distance / 1000.0;
                            DecimalFormat format = new DecimalFormat("##.#",
                                    DecimalFormatSymbols.getInstance(Locale.US));
                            km = Double.parseDouble(format.format(km));
                            mTvDistanceBottomSheet.setText("Distance from my location : \n" +
                                    km + " km");
                        } else {
                            mTvDistanceBottomSheet.setText("Distance unavailable.");
                        }
                        // Stored for the directions button, the review dialogs and the details
                        // dialog.
                        clickedMarker = marker;
                        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState
                                .EXPANDED);
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(marker
                                .getPosition()));
                        // Returning true consumes the tap, so the map shows no info window and the
                        // camera only moves as animated here.
                        return true;
                    }
                });
        // Starts the marker stream and the first location fix, both of which need mMap.
        initMarkers();
        gotoCurrentLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case LOCATION_REQUEST_CODE: {
                // grantResults can be empty when the request is interrupted; the catch keeps that
                // from throwing. Neither branch acts on the result.
                try {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    } else {
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                }
            }
        }
    }

    /**
     * Shared listener for the "aquarium" and "petHospital" nodes, told apart by the snapshot key.
     * Each callback replaces that type's list. The map is then cleared and redrawn from
     * markedLocationList, which holds both types, so one type's refresh keeps the other's
     * markers.
     */
    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        // The key is the node name, so one method serves both node listeners attached in
        // initMarkers.
        if (Objects.equals(dataSnapshot.getKey(), KEY_AQUARIUM)) {
            // Removes this type's previous objects from the combined list; they are the same
            // instances held in aquariumList, so they are found before the list is replaced.
            for (Aquarium aq : aquariumList) {
                if (markedLocationList.contains(aq)) {
                    markedLocationList.remove(aq);
                }
            }
            aquariumList.clear();
            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                Aquarium aq = snapshot.getValue(Aquarium.class);
                aquariumList.add(aq);
            }
            // Clears every marker on the map, the fixed ones included, before both types are drawn
            // again from the combined list.
            mMap.clear();
            markedLocationList.addAll(aquariumList);
            for (Object object : markedLocationList) {
                if (object instanceof Aquarium) {
                    Aquarium aq = (Aquarium) object;
                    createAquariumMarker(aq);
                } else if (object instanceof PetHospital) {
                    PetHospital ph = (PetHospital) object;
                    createPetHospitalMarker(ph);
                }
            }
        } else if (Objects.equals(dataSnapshot.getKey(), KEY_PET_HOSPITAL)) {
            // Same replacement for hospitals, leaving the aquarium objects in the combined list.
            for (PetHospital ph : petHospitalList) {
                if (markedLocationList.contains(ph)) {
                    markedLocationList.remove(ph);
                }
            }
            petHospitalList.clear();
            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                PetHospital ph = snapshot.getValue(PetHospital.class);
                petHospitalList.add(ph);
            }
            mMap.clear();
            markedLocationList.addAll(petHospitalList);
            for (Object object : markedLocationList) {
                if (object instanceof Aquarium) {
                    Aquarium aq = (Aquarium) object;
                    createAquariumMarker(aq);
                } else if (object instanceof PetHospital) {
                    PetHospital ph = (PetHospital) object;
                    createPetHospitalMarker(ph);
                }
            }
        }
        // Either type changing can change the user's own locations, so the list is rebuilt after
        // every update.
        getMyLocationsList();
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {

    }

    /**
     * Finds the review by its reviewId with a query that stays attached, and removes each match; a
     * snapshot with no matches does nothing.
     */
    @Override
    public void onDeleteCommentClicked(long reviewId) {
        mRootRef.child(KEY_REVIEWS).orderByChild(KEY_REVIEW_ID).equalTo(reviewId)
                .addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        snapshot.getRef().removeValue().addOnSuccessListener(new
                                OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Toast.makeText(MapsActivity.this, "Review Deleted.", Toast
                                        .LENGTH_SHORT).show();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(MapsActivity.this, "Failed to remove review, Try " +
                                        "again later.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Finds the review by id, keeps its snapshot and value for the update button, and opens the
     * review dialog in edit mode with the first match.
     */
    @Override
    public void onEditCommentClicked(long reviewId) {
        mRootRef.child(KEY_REVIEWS).orderByChild(KEY_REVIEW_ID).equalTo(reviewId)
                .addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        dataSnapShotToBeUpdated = snapshot;
                        reviewToBeUpdated = snapshot.getValue(Review.class);
                        mDialogReview.show();
                        mEditReviewEnabled = true;
                        break;
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the activity-level listener is removed here, from the two marker nodes it was
        // attached to. Listeners attached as anonymous objects stay registered.
        mRootRef.child(KEY_MARKERS).child(KEY_AQUARIUM).removeEventListener(this);
        mRootRef.child(KEY_MARKERS).child(KEY_PET_HOSPITAL).removeEventListener(this);
    }

    /**
     * Reports the scroll position of a NestedScrollView to the sliding panel so it can tell when
     * its content is at an edge.
     */
    public class NestedScrollableViewHelper extends ScrollableViewHelper {
        @Override
        public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
            if (scrollableView instanceof NestedScrollView) {
                if (isSlidingUp) {
                    return scrollableView.getScrollY();
                } else {
                    NestedScrollView nsv = (NestedScrollView) scrollableView;
                    View child = nsv.getChildAt(0);
                    // Distance left to the bottom of the content. With child bottom 1500, view
                    // height 600 and scrollY 900 it is 0, meaning fully scrolled down.
                    return (child.getBottom() - (nsv.getHeight() + nsv.getScrollY()));
                }
            } else {
                // Any other scrollable view is reported as not scrolled.
                return 0;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Check does the user already signed in or not.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account == null) {
            // With no remembered account, the sign-in screen is launched on every start; its
            // result arrives in onActivityResult.
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
        else {
            // User has already signed in, so store the account information
            // provided by the Google Play service to be used later.
            mUserName = account.getDisplayName();
            mUserEmail = account.getEmail();
            // An account without a photo leaves the URL null.
            mUserPhotoUrl = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null;
            sUserId = account.getId();
            mTvUserName.setText(mUserName);
            mTvUserEmail.setText(mUserEmail);
            mSdvProfilePic.setImageURI(mUserPhotoUrl);
            firebaseAuthWithGoogle(account);
            // Collect the user's locations so they can be shown in the dialog when needed.
            getMyLocationsList();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RC_SIGN_IN is the request code used for every sign-in intent in this activity.
        if (requestCode == RC_SIGN_IN) {
            // Both sign-in paths use the RC_SIGN_IN request code, so the result is read the same
            // way whichever one started it.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if(result.isSuccess()) {

                // On success the account fills the same fields and header views as onStart, and
                // the user's own locations are rebuilt.
                GoogleSignInAccount account = result.getSignInAccount();
                // User has signed in, so store the account information
                // provided by the Google Play service to be used later.
                mUserName = account.getDisplayName();
                mUserEmail = account.getEmail();
                mUserPhotoUrl = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null;
                sUserId = account.getId();
                mTvUserName.setText(mUserName);
                mTvUserEmail.setText(mUserEmail);
                mSdvProfilePic.setImageURI(mUserPhotoUrl);
                firebaseAuthWithGoogle(account);
                // Collect the user's locations so they can be shown in the dialog when needed.
                getMyLocationsList();
            } else {
                Toast.makeText(this, "There was trouble signing in-Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * TYPE_AQUARIUM selects the aquarium node; any other type is treated as a pet hospital.
     * Matching nodes are removed, and the node listener then redraws the markers and the
     * my-locations list.
     */
    @Override
    public void onDeleteLocationClicked(long locationId, int locationType) {
        if (locationType == TYPE_AQUARIUM) {
            // The query matches on the stored aquarium id and stays attached after the delete.
            mRootRef.child(KEY_MARKERS).child(KEY_AQUARIUM).orderByChild(KEY_AQUARIUM_ID).equalTo
                    (locationId).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            snapshot.getRef().removeValue().addOnSuccessListener(new
                                    OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Toast.makeText(MapsActivity.this, "Location Deleted.", Toast
                                            .LENGTH_SHORT).show();
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Toast.makeText(MapsActivity.this, "Failed to remove " +
                                            "Location, Try again later.", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        } else {
            // Same query and delete against the pet hospital node, matched on its own id field.
            mRootRef.child(KEY_MARKERS).child(KEY_PET_HOSPITAL).orderByChild(KEY_PET_HOSPITAL_ID)
                    .equalTo(locationId).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            snapshot.getRef().removeValue().addOnSuccessListener(new
                                    OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Toast.makeText(MapsActivity.this, "Location Deleted.", Toast
                                            .LENGTH_SHORT).show();
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Toast.makeText(MapsActivity.this, "Failed to remove " +
                                            "location, Try again later.", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Loads the record into the edit fields and opens its add dialog in update mode. Unlike the
     * review edit, the flag is set before show so the show listener sees it.
     */
    @Override
    public void onEditLocationClicked(long locationId, int locationType) {
        if (locationType == TYPE_AQUARIUM) {
            mRootRef.child(KEY_MARKERS).child(KEY_AQUARIUM).orderByChild(KEY_AQUARIUM_ID).equalTo
                    (locationId).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            dataSnapShotToBeUpdated = snapshot;
                            aquariumToBeUpdated = snapshot.getValue(Aquarium.class);
                            isEditAquariumEnabled = true;
                            mDialogAddAquarium.show();
                            break;
                        }
                    } else {
                        // No record matches the id, so nothing opens.
                        Log.v(TAG, "Aquarium Does not Exist.");
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        } else {
            // Same lookup for a pet hospital, opening its dialog in update mode.
            mRootRef.child(KEY_MARKERS).child(KEY_PET_HOSPITAL).orderByChild(KEY_PET_HOSPITAL_ID)
                    .equalTo(locationId).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            dataSnapShotToBeUpdated = snapshot;
                            petHospitalToBeUpdated = snapshot.getValue(PetHospital.class);
                            isEditPetHospitalEnabled = true;
                            mDialogAddPetHospital.show();
                            break;
                        }
                    } else {
                        // No hospital matches the id, so nothing opens.
                        Log.v(TAG, "Pet Hospital Does not Exist.");
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }
}
