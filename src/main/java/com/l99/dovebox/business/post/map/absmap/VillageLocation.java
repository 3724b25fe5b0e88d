/*
 * Map screen that shows one village passed in the launching intent. onCreate reads the village
 * first through initIntent, then after 100 ms fetches the map and, only if it is ready, runs
 * setUpMap. setUpMap centres the camera at zoom 16 on the village and adds a single marker titled
 * with its name. That order matters because setUpMap reads the village field set by initIntent.
 * Tapping the marker shows its info window.
 */
package com.l99.dovebox.business.post.map.absmap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.interfaces.IVillage;
import com.l99.dovebox.business.post.map.utils.AMapUtil;

public class VillageLocation extends FragmentActivity implements
        AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener {
    /**
     * Set by initIntent; stays null when "village_location" matches neither handled value.
     */
    private IVillage village;
    private AMap mAmap;

    @Override
    protected void onResume() {
        super.onResume();
        DoveboxApp.getInstance().addActivityState(this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DoveboxApp.getInstance().addActivityState(this, false);
        DoveboxApp.getInstance().isActivityAlive();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mapabc);
        initIntent();
        // Set up the map after a short delay so the map fragment is attached
        findViewById(R.id.mapview).postDelayed(new Runnable() {
            @Override
            public void run() {
                mAmap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
                if (AMapUtil.checkReady(VillageLocation.this, mAmap)) {
                    setUpMap();
                }
            }
        }, 100);
    }

    private void initIntent() {
        Intent intent = getIntent();
        // The "village_location" extra selects how "key_village" is read: "check_local" reads it
        // as a Serializable, "key_village" as a Parcelable.
        String locationType = intent.getExtras().getString("village_location");
        if (locationType.equals("check_local")) {
            village = (IVillage) intent.getSerializableExtra("key_village");
        } else if (locationType.equals("key_village")) {
            village = (IVillage) intent.getExtras().getParcelable("key_village");
        }
    }

    private void setUpMap() {
        // Coordinates are strings parsed with Double.valueOf; the camera target and the marker use
        // the same parsed values.
        LatLng myLatLng = new LatLng(
                Double.valueOf(village.getLat()),
                Double.valueOf(village.getLng()));
        CameraPosition position = CameraPosition.builder().target(myLatLng)
                .zoom(16).build();
        mAmap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
        mAmap.setOnMarkerClickListener(this);
        // Null from both methods keeps the map's default info window, which shows the village name
        // given as the title.
        mAmap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        mAmap.addMarker(new MarkerOptions()
                .position(
                        new LatLng(Double.valueOf(village
                                .getLat()), Double.valueOf(village.getLng())))
                .title(village.getName())
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.map_point)));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        jumpPoint(marker);
        // Returning false leaves the map's default marker-click handling in place after the info
        // window is shown.
        return false;
    }

    public void jumpPoint(final Marker marker) {
        marker.showInfoWindow();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }
}
