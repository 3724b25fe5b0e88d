/*
 * Lets the user pick media types from a paged grid, then requests follow suggestions for the
 * chosen types. API 701 loads the types, and every type except id 11 is appended to mPinTypes. The
 * list is split into pages of 12, and each page is a 4-column GridView shown by a ViewPager with a
 * circle indicator. Tapping an item toggles its selection in that page's adapter and flips its
 * icon. Pressing select_ok joins the selected ids into a comma string and sends API 807. A
 * non-empty user list passes the users to the activity and switches to fragment 4.
 */
package com.l99.dovebox.business.register.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.base.BaseFragment;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.register.adapter.SelectTypeAdapter;
import com.l99.dovebox.common.data.dao.PinMediaType;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.interfaces.IUnnetListener;
import com.l99.support.ConfigWrapper;
import com.l99.utils.Log;
import com.l99.utils.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SelectTypeFragment extends BaseFragment<RegisterFatherActivity,DoveboxApp,Response> implements AdapterView.OnItemClickListener,View.OnClickListener,IUnnetListener{

	private ViewPager mViewPager;// 页卡内容  
	private SelectViewPagerAdapter adapter;
	private List<GridView> gridViews;
	/**
	 * Updated on each page change; onItemClick reads mViewPager.getCurrentItem() directly instead.
	 */
	private int currentPageIndex;
	private SelectTypeAdapter mAdapter;
	private GridView mGridView;
	private TextView select_ok;
	private int ids[];
	/**
	 * mPinTypes holds every loaded type across pages, while tempPinTypes is scratch space for one
	 * select_ok press.
	 */
	private List<PinMediaType> mPinTypes = new ArrayList<PinMediaType>();
	private List<PinMediaType> tempPinTypes = new ArrayList<PinMediaType>();
	private CirclePageIndicator mIndicator;
	/**
	 * The selected ids joined by commas and sent as type_ids.
	 */
	private String idsString = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_pull_grid_register, container, false);
		//得到vp
		mViewPager = (ViewPager) view.findViewById(R.id.vp_types);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				setCurrentPageIndex(pos);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			@Override
			public void onPageScrollStateChanged(int state) { }
		});
		adapter = new SelectViewPagerAdapter();
		mIndicator = (CirclePageIndicator)view.findViewById(R.id.vp_indicator);
		gridViews = new ArrayList<GridView>();
		// While mPinTypes is still empty, page_num is 0 and this adds no grids; the pages appear
		// after the 701 result arrives.
		divideGridViews();//计算几页需要添加几个gridview
		mViewPager.setAdapter(adapter);
		mIndicator.setViewPager(mViewPager);
		select_ok = (TextView)view.findViewById(R.id.select_ok);
		select_ok.setOnClickListener(this);
		onLoadData();
		return view;
	}
	
	private void divideGridViews(){
		// Ceiling division by 12: 25 types gives 25/12 = 2 plus 1 for the remainder, so 3 pages,
		// while 24 gives exactly 2.
		int page_num = mPinTypes.size()%12!=0?(mPinTypes.size()/12)+1 : mPinTypes.size()/12;
		for(int i=0;i<page_num;i++){
			mGridView = new GridView(getActivity());
			mGridView.setDrawingCacheEnabled(true);		
			mGridView.setVerticalSpacing(Utils.dip2px(getActivity(), 20.0F));
			mGridView.setNumColumns(4);
			mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			mGridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			mGridView.setGravity(Gravity.CENTER_VERTICAL);
			mGridView.setDrawingCacheQuality(ViewGroup.DRAWING_CACHE_QUALITY_HIGH);
			// mAdapter may not be set yet; the 701 handler replaces each page's adapter with one
			// for its own slice.
			mGridView.setAdapter(mAdapter);
			mGridView.setOnItemClickListener(this);
			gridViews.add(mGridView);
		}
	}
	
	public void onLoadData(){
		// Sends no params, and the type list comes back to mApiResultHandler as api 701.
		DoveboxClient.requestSync(getActivity(), null,701,mApiResultHandler,null);
	}
	
	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte status, Response resp) {
				// Only status 1 is dispatched by api id; every other status falls through to the
				// toast branch.
				if(status==1){//成功的情况下才处理
					switch(api){
					// 加载拼贴类型
					case 701:
						// Types with media_type_id 11 are left out of the grid.
						for(PinMediaType mediaType:resp.data.pinmediatypes){
							if(mediaType.media_type_id!=11){
								mPinTypes.add(mediaType);
							}
						}
						// Builds one GridView per page, and the loop below then gives each page
						// its own adapter over a slice of the list.
						divideGridViews();//确定页数
						int page_num = mPinTypes.size()%12!=0?(mPinTypes.size()/12)+1 : mPinTypes.size()/12;
						for(int i=0;i<page_num;i++){
							if(i==page_num-1){
								// The last page takes the remainder: with 25 types, page 2 gets
								// subList(24, 25), which holds one item. Each subList is a view
								// over mPinTypes, so it holds the same PinMediaType objects that
								// onClick checks.
								mAdapter = new SelectTypeAdapter(getActivity(),mPinTypes.subList(i*12 + 0,mPinTypes.size()));
							}else{
								mAdapter = new SelectTypeAdapter(getActivity(),mPinTypes.subList(i*12 + 0, i*12+12));
							}
							gridViews.get(i).setAdapter(mAdapter);
						}
						// Tells the ViewPager that getCount() has changed now that grids exist.
						adapter.notifyDataSetChanged();
						break;
					//注册时推荐添加好友
					case 807:
						// The screen changes only when at least one suggested user comes back; an
						// empty result leaves the user here without a message.
						if(resp.data != null && resp.data.users != null && resp.data.users.size() != 0){
							((RegisterFatherActivity)getActivity()).setFollowUsers(resp.data.users);
							((RegisterFatherActivity)getActivity()).onChangedFragment(4);;
							
						}
						break;
					default:
						break;
				  }
				}else{
					// resp may be null on failure, and then the generic exception text is shown
					// instead.
					if(resp != null && resp.msg != null){
						Toast.makeText(SelectTypeFragment.this.getActivity(), resp.msg, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(SelectTypeFragment.this.getActivity(), SelectTypeFragment.this.getString(SelectTypeFragment.this.getActivity(), R.string.exception_string), Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	}
	
	@Override
	public void onReloadUser() {
		ConfigWrapper.remove("com.l99.dovebox.user");
		ConfigWrapper.commit();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_ok:
			// Scans the whole list, so selections made on any page are collected.
			for(PinMediaType mPinMediaType:mPinTypes){
				if(mPinMediaType.isSelected()){
					tempPinTypes.add(mPinMediaType);
				}
			}
			if(tempPinTypes.size()!=0){
				this.setIds(new int[tempPinTypes.size()]);
				idsString = "";
				for(int i=0;i<tempPinTypes.size();i++){
					idsString += tempPinTypes.get(i).media_type_id;
					idsString += ",";
				}
				// Drops the trailing comma, so ids 3 and 7 become "3,7," and then "3,7".
				idsString = idsString.substring(0, idsString.length()-1);
				onRequestData();
				// Cleared after sending so that a second press does not count the earlier picks
				// twice.
				tempPinTypes.clear();
			}else{
				Toast.makeText(this.getActivity(), R.string.text_not_selecttype, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	private void onRequestData(){
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(1);
		params.add(new ApiParam("type_ids", idsString));
		DoveboxClient.requestSync(mActivity, null,
				807, mApiResultHandler, params, false,this.getString(R.string.loading));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((SelectTypeAdapter)gridViews.get(mViewPager.getCurrentItem()).getAdapter()).setIconSelect(position);
		// 0 is View.VISIBLE, so this flips the tapped cell's icon between visible and gone.
		if(((SelectTypeAdapter.ViewHolder) view.getTag()).type_icon.getVisibility() == 0){
			((SelectTypeAdapter.ViewHolder) view.getTag()).type_icon.setVisibility(View.GONE);
		}else{
			((SelectTypeAdapter.ViewHolder) view.getTag()).type_icon.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Pages are the prebuilt GridViews in gridViews, not views inflated on demand.
	 */
	class SelectViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return gridViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			boolean result=view == obj;
			Log.d("l99", String.format("isViewFromObject(%s)",result));
			return result;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			GridView gv = gridViews.get(position);
			Log.d("l99", String.format("instantiateItem(%d)",position));
			// The grid's id is set to its position so destroyItem can find it again with
			// findViewById(position).
			gv.setId(position);
			container.addView(gv, 0);
			return gv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Log.d("l99", String.format("destroyItem(%d)",position));
			container.removeView(container.findViewById(position));
		}

	}
	
	public void setCurrentPageIndex(int currentPageIndex) {
		this.currentPageIndex = currentPageIndex;
	}
	
	public int[] getIds() {
		return ids;
	}

	public void setIds(int[] ids) {
		this.ids = ids;
	}
	
	public int getCurrentPageIndex() {
		return currentPageIndex;
	}
	
}
