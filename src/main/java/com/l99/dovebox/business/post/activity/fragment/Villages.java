package com.l99.dovebox.business.post.activity.fragment;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import com.google.gson.Gson;
import com.l99.android.lifangwang.R;
import com.l99.base.BaseActMgrFragment;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.interfaces.IDataSelected;
import com.l99.dovebox.base.interfaces.IVillage;
import com.l99.dovebox.business.post.activity.PublishDetailInfo;
import com.l99.dovebox.business.post.adapter.VillageAdapter;
import com.l99.dovebox.business.post.map.absmap.MapVillages;
import com.l99.map.LatLng;
import com.l99.support.ConfigWrapper;
import com.l99.wwere.data.Response;
import com.l99.wwere.httpclient.WwereClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment listing villages near the last stored position. It drives the selection in the list and
 * tells registered listeners about it.
 */
public class Villages extends BaseActMgrFragment<PublishDetailInfo, DoveboxApp, Response> implements IDataSelected<IVillage>, AdapterView.OnItemClickListener, LocationListener {

	/**
	 * The field is filled when the class loads, so the null check only matters if something clears
	 * it.
	 */
	public static Villages getInstance(){
		if(s_instance == null)
			s_instance = new Villages();
		return s_instance;
	}

	private static Villages s_instance = new Villages();
	
	public PublishDetailInfo getPublish(){
		return mActivity;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

	private List<IVillage> mVillages = new ArrayList<IVillage>();

    private VillageAdapter mAdapter;
    public ListView mListView;

    private List<IDataSelected<IVillage>> mDataSelectedListeners = new ArrayList<IDataSelected<IVillage>>(2);
    private LocationManager mLocationManager;

    @Override
    public void onResume() {
        super.onResume();

        // Registers for every provider, enabled or not, with zero time and zero distance limits,
        // so each fix reaches onLocationChanged.
        this.mLocationManager = (LocationManager) this.mActivity.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers =this.mLocationManager.getAllProviders();
        for(String s:providers)
        this.mLocationManager.requestLocationUpdates (s, 0, 0, this);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Updates are removed before the provider check, so no fix arrives after pause.
        this.mLocationManager.removeUpdates(this);

        this.mLocationManager = (LocationManager) this.mActivity.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers =this.mLocationManager.getAllProviders();
        // One enabled provider is enough. CloseGPS is sent at most once per pause.
        for(String s:providers){
            if(Settings.Secure.isLocationProviderEnabled(this.mActivity.getContentResolver(),s)){
                this.CloseGPS();
                break;
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_map_fragment_village, null);
        mListView = (ListView) root.findViewById(R.id.village_list);

        final int divider_height = 1;
        mListView.setDividerHeight(divider_height);

        mListView.setDrawingCacheEnabled(true);
        mListView.setDrawingCacheQuality(ListView.DRAWING_CACHE_QUALITY_HIGH);
        
        // Black as divider color.
        mListView.setDivider(new ColorDrawable(0xff000000));

        // A zero cache colour hint is transparent, so the list draws its background while
        // scrolling.
        mListView.setCacheColorHint(0);

        mListView.setSelector(R.drawable.list_noitem_selector);

        mAdapter = new VillageAdapter(mActivity, mVillages);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        TabHost tabhost = (TabHost) root.findViewById(android.R.id.tabhost);
        // The tab host needs the local activity manager because the map tab hosts a whole
        // activity.
        tabhost.setup(this.getLocalActivityManager());

        Intent intent = new Intent(mActivity, MapVillages.class);
        TabHost.TabSpec tab =  tabhost.newTabSpec("map").setIndicator("map").setContent(intent);
        tabhost.addTab(tab);

        // Load villages from the last stored location.
        String json = ConfigWrapper.get("l99.com.key_latlng",null);
        Gson gson = new Gson();
        LatLng latlnt = gson.fromJson(json,LatLng.class);
        Log.i("l99", String.format("Google LocationManager.getLastKnownLocation(%s)", latlnt));

        // The mVillages.isEmpty() check means a list that is already loaded is never requested
        // again.
        if(latlnt!=null && !latlnt.isInvalid() && mVillages.isEmpty())
            WwereClient.requestSync(mActivity, 1, mApiResultHandler, null);
        
         return root;
   }

    @Override
    protected ApiResponseHandler<Response> getApiResultHandler() {
        return new ApiResponseHandler<Response>() {
            @Override
            public void onResult(int api, byte flag, Response rsp) {

                switch (api) {
                    // This matches the api id 1 passed to WwereClient.requestSync. New villages
                    // are appended to what is already in the list.
                    case 1:
                        if (rsp != null){
                            mVillages.addAll(rsp.villages);
                            mAdapter.notifyDataSetChanged();
                            showVillageOnMapView(mVillages);
                        }
                        break;
                }
            }
        };
    }

    private void showVillageOnMapView(List<IVillage> villages) {
        // The host activity must implement IDataSelected<IVillage>, or this cast throws
        // ClassCastException.
        mDataSelectedListeners.add((IDataSelected<IVillage>)mActivity);
    }

    @Override
    public void onDataSelected(IVillage data) {
        // Null clears the selection. A village not in the list also clears it, because indexOf
        // returns -1.
        if(data == null)
            mAdapter.setSelectedItem(-1);
        else
            mAdapter.setSelectedItem(this.mVillages.indexOf(data));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int sel = mAdapter.getSelectedItem();
        // Tapping the selected row again deselects it, and listeners get null instead of a
        // village.
        if(sel != position) {
            mAdapter.setSelectedItem(position);
            for(IDataSelected<IVillage> idataSelected: mDataSelectedListeners)
                idataSelected.onDataSelected(mVillages.get(position));
        } else {
            mAdapter.setSelectedItem(-1);
            for(IDataSelected<IVillage> idataSelected: mDataSelectedListeners)
                idataSelected.onDataSelected(null);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLocationChanged(Location location) {

        if (location != null) {

            String json = ConfigWrapper.get("l99.com.key_latlng",null);
            Gson gson = new Gson();
            LatLng latlnt = gson.fromJson(json,LatLng.class);

            // A fix starts the request only when a position was stored before; the fix replaces
            // its coordinates in this parsed copy.
            if(latlnt!=null){
                latlnt.set(location.getLatitude(),location.getLongitude());
                if(!latlnt.isInvalid() && mVillages.isEmpty())
                    WwereClient.requestSync(mActivity, 1, mApiResultHandler, null);
                Log.i("l99", String.format("Google LocationListener:onLocationChanged(%s)",latlnt.toString()));
            }

        }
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

    /**
     * Sends a broadcast to the settings widget provider through a PendingIntent. A cancelled send
     * is only logged.
     */
    public void CloseGPS() {
        Intent gpsIntent = new Intent();
        gpsIntent.setClassName("com.android.settings",
                "com.android.settings.widget.SettingsAppWidgetProvider");
        gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
        gpsIntent.setData(Uri.parse("custom:3"));
        try {
            PendingIntent.getBroadcast(this.mActivity, 0, gpsIntent, 0).send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
