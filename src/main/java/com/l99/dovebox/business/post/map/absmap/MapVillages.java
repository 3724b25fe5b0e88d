/*
 * Map screen for picking a village from a list whose entries also appear as map markers. onCreate
 * waits 200 ms, fetches the map and wires the OK and back buttons; if the map is ready, setUpMap
 * centres on a location saved in config and sends request 1. The response handler fills mVillages,
 * builds one marker per village in the same order, and may preselect an index from the intent.
 * List clicks and that preselection go through itemClick, which toggles the shared selection
 * fields (mSelectPostion, mVillage, lastMarker). OK returns that selection as the activity result.
 */
package com.l99.dovebox.business.post.map.absmap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.l99.android.lifangwang.R;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.interfaces.IVillage;
import com.l99.dovebox.business.post.adapter.VillageAdapter;
import com.l99.dovebox.business.post.map.utils.AMapUtil;
import com.l99.map.LatLng;
import com.l99.support.ConfigWrapper;
import com.l99.wwere.data.Response;
import com.l99.wwere.data.Village;
import com.l99.wwere.httpclient.WwereClient;

import java.util.ArrayList;
import java.util.List;

public class MapVillages extends FragmentActivity implements
        AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, View.OnClickListener {

    private AMap aMap;
    private List<IVillage> mVillages;
    /**
     * Index of the selected list row, or -1 when nothing is selected; itemClick toggles between
     * these and onClick returns it as "key_select".
     */
    private int mSelectPostion = -1;
    /**
     * Village for the current selection, null after a deselect; onClick returns it as
     * "key_village".
     */
    private Village mVillage;
    private VillageAdapter adapter;
    /**
     * Marker whose info window itemClick last showed, so that a second click on the same row can
     * hide it.
     */
    private Marker lastMarker;
    /**
     * Rebuilt by addMarker in the same order as mVillages; getMarker searches it by exact
     * coordinates.
     */
    private List<Marker> markers;

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this activity as visible to the app; onStop reports the opposite.
        DoveboxApp.getInstance().addActivityState(this, true);
        if (DoveboxApp.getInstance().getUser_2() != null) {
            DoveboxApp.getInstance().getFloatService(8);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        DoveboxApp.getInstance().addActivityState(this, false);
        DoveboxApp.getInstance().isActivityAlive();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_map_village);
        // Set up the map after a short delay so the map fragment is attached
        findViewById(R.id.ok).postDelayed(new Runnable() {
            @Override
            public void run() {
                aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
                MapVillages.this.findViewById(R.id.ok).setOnClickListener(MapVillages.this);
                MapVillages.this.findViewById(R.id.back).setOnClickListener(MapVillages.this);
                // The buttons are wired before this check, so OK and back still work when the map
                // is not ready, but then no request is sent and the list stays empty.
                if (AMapUtil.checkReady(MapVillages.this, aMap)) {
                    setUpMap();
                }
            }
        }, 200);
    }

    private void setUpMap() {
        aMap.setOnMarkerClickListener(this);
        // Returning null from both methods lets the map draw its default info window, which shows
        // the marker title set in addMarker.
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        // Gson returns null for a null JSON string, so with no saved location, or an invalid one,
        // the camera is not moved and no villages are requested.
        String json = ConfigWrapper.get("l99.com.key_latlng", null);
        LatLng latlnt = new Gson().fromJson(json, LatLng.class);
        if (latlnt != null && !latlnt.isInvalid()) {
            com.amap.api.maps.model.LatLng myLatLng = new com.amap.api.maps.model.LatLng(
                    Double.valueOf(latlnt.getLat()),
                    Double.valueOf(latlnt.getLng()));
            CameraPosition position = CameraPosition.builder()
                    .target(myLatLng).zoom(16).build();
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
            // Request id 1 is the only api the result handler reacts to.
            WwereClient.requestSync(this, 1, getApiResultHandler(), null);
        }
    }

    protected ApiResponseHandler<Response> getApiResultHandler() {
        return new ApiResponseHandler<Response>() {
            @Override
            public void onResult(int api, byte status, Response response) {
                switch (api) {
                    case 1:
                        // isFinishing guards against filling views after the screen has started
                        // closing.
                        if (response != null && !isFinishing()) {
                            initListView(response);
                            MapVillages.this.addMarker(mVillages);
                            Log.i("Map", "mSelectPostion = " + mSelectPostion);
                            int select = MapVillages.this.getIntent().getIntExtra("key_select", -1);
                            // Preselects the index given in the launching intent's "key_select"
                            // extra. On first load mSelectPostion is still -1, so itemClick takes
                            // its select branch, moves the camera and shows the window again.
                            if (select != -1) {
                                IVillage village = mVillages.get(select);
                                com.amap.api.maps.model.LatLng latLng = new com.amap.api.maps.model.LatLng(
                                        Double.valueOf(village.getLat()), Double.valueOf(village.getLng()));
                                lastMarker = getMarker(latLng);
                                lastMarker.hideInfoWindow();
                                itemClick(select);
                            }
                        }
                        break;
                }
            }
        };
    }

    private void initListView(Response response) {
        // The list is created once and response villages are appended, so each response adds to
        // the list and the adapter is rebuilt over it.
        if (mVillages == null) {
            mVillages = new ArrayList<IVillage>();
        }
        ListView listView = (ListView) findViewById(R.id.village_list);
        adapter = new VillageAdapter(MapVillages.this, mVillages);
        listView.setAdapter(adapter);
        listView.setFocusable(true);
        mVillages.addAll(response.villages);
        adapter.initData(mVillages);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (mVillages != null)
                    itemClick(position);
            }
        });
    }

    /**
     * Coordinates are strings parsed with Double.valueOf, so a non-numeric value throws
     * NumberFormatException.
     */
    private void addMarker(List<IVillage> villages) {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapview);
        if (mapFragment != null) {
            markers = new ArrayList<Marker>();
            for (IVillage iVillage : villages) {
                Marker marker = mapFragment.getMap().addMarker(
                        new MarkerOptions()
                                .position(
                                        new com.amap.api.maps.model.LatLng(Double.valueOf(iVillage
                                                .getLat()), Double.valueOf(iVillage.getLng())))
                                .title(iVillage.getName())
                                .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.map_point)));
                markers.add(marker);
            }
        }
    }

    /**
     * Exact double comparison matches because the search coordinates and the marker positions are
     * parsed from the same village strings. The first matching marker is returned; if none match,
     * the result is null.
     */
    private Marker getMarker(com.amap.api.maps.model.LatLng latLng) {
        Marker tmp = null;
        for (Marker marker : markers) {
            if (latLng.latitude == marker.getPosition().latitude &&
                    latLng.longitude == marker.getPosition().longitude) {
                tmp = marker;
                break;
            }
        }
        return tmp;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        jumpPoint(marker);
        // Returning false keeps the map's default click handling after the info window is shown.
        return false;
    }

    public void jumpPoint(final Marker marker) {
        marker.showInfoWindow();
    }

    /**
     * Toggles the selection. Example: with -1 selected, clicking row 2 selects it, centres the
     * camera on village 2 at zoom 16 and shows its window; clicking row 2 again clears it back to
     * -1 and hides the window. mVillage is cast to Village, so list entries must be Village
     * instances.
     */
    private void itemClick(int position) {
        if (AMapUtil.checkReady(this, aMap)) {
            mVillage = (Village) mVillages.get(position);
            if (mSelectPostion == position) {
                adapter.celSelected(mSelectPostion);
                adapter.notifyDataSetChanged();
                mVillage = null;
                mSelectPostion = -1;
                lastMarker.hideInfoWindow();
            } else {
                mSelectPostion = position;
                adapter.setSelected(position);
                adapter.notifyDataSetChanged();
                IVillage village = mVillages.get(position);
                com.amap.api.maps.model.LatLng latLng = new com.amap.api.maps.model.LatLng(
                        Double.valueOf(village.getLat()), Double.valueOf(village.getLng()));
                CameraPosition cameraPosition = CameraPosition.builder()
                        .target(latLng).zoom(16).build();
                // moveCamera jumps straight to the target, unlike the animated move in setUpMap.
                aMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                lastMarker = getMarker(latLng);
                lastMarker.showInfoWindow();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only OK sets a result. The extras are null and -1 when nothing is selected. Back and any
        // other view just finish, leaving the default cancelled result.
        switch (v.getId()) {
            case R.id.ok:
                Intent data = new Intent();
                data.putExtra("key_village", mVillage);
                data.putExtra("key_select", mSelectPostion);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.back:
                finish();
                break;
            default:
                finish();
                break;
        }
    }
}
