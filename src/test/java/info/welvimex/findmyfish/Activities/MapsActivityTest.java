package info.welvimex.findmyfish.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.facebook.soloader.SoLoader;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.database.FirebaseDatabase;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import info.welvimex.findmyfish.R;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    private ActivityController<MapsActivity> controller;
    private MapsActivity activity;
    private GoogleMap map;

    @Before
    public void setUp() {
        SoLoader.setInTestMode();
        FirebaseDatabase.getInstance().getReference().removeValue();
        GoogleSignIn.getClient(null, null).signOut();
        MapsActivity.sUserId = null;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void launch() {
        controller = Robolectric.buildActivity(MapsActivity.class).setup();
        activity = controller.get();
        idle();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.map);
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startShowsTheMapScreenAndAsksForSignIn() throws Exception {
        launch();
        assertNotNull(map);
        for (int id : new int[]{R.id.et_search, R.id.ib_open_navigation_drawer, R.id.fab_my_location,
                R.id.bottom_banner_ad}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, ((SlidingUpPanelLayout) activity
                .findViewById(R.id.sliding_layout)).getPanelState());
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(83, signIn.requestCode);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "screenshot.png"))) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
