/*
 * Shows a popup grid of media types fetched by API request 701 and lets the user pick one (radio
 * mode) or up to a maximum (multi-select mode), reporting the chosen list through
 * OnResultListener. initContentView builds the views and starts the request, and the response
 * handler stores the list and calls initData. initData merges the caller's earlier selection into
 * that list and attaches the adapter. Item clicks go to onRadioSelect or onMultipleSelect, which
 * change each item's selected state and mSelectedType together. A mMaxSelectNum of 1 turns on
 * radio mode: no confirm/cancel box, a leading all-types entry, and the window closes on the first
 * pick.
 */
package com.l99.dovebox.common.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.l99.android.lifangwang.R;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.post.adapter.PinMediaTypeAdapter;
import com.l99.dovebox.common.data.dao.PinMediaType;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;

import java.util.ArrayList;
import java.util.List;

public class OptionPopupWindow extends BasePopupWindow implements PopupWindow.OnDismissListener{

    private Button mBtConfirm;
    private Button mBtCcancel;
    private GridView mGridView;
    private ImageView mArrow;
    private ProgressBar mProgressBar;
    private PinMediaTypeAdapter mAdapter;
    private View mBottomBox;
    private List<PinMediaType> mPinMediaTypes;
    private OnResultListener mOnResultListener;
    /**
     * Starts as the caller's own list object, so the clear and add calls in radio and multi-select
     * modes change that list too; cancel sets it to null and the next item click creates a new
     * one.
     */
    private List<PinMediaType> mSelectedType;
    private int mMaxSelectNum;
    /**
     * Count of fetched media types taken before the all-types entry is added; it stays zero until
     * the 701 response arrives.
     */
    protected int mSize;
    private int mArrowWidth = 0;

    public OptionPopupWindow(Activity context,OnResultListener listener,int maxSelected,List<PinMediaType> selected){
        super(context);
        mOnResultListener = listener;
        mMaxSelectNum = maxSelected;
        mSelectedType = selected;
        // initPopupWindow reads mBottomBox, which only initContentView assigns, so the content
        // view must already be built before this call.
        initPopupWindow();
    }

    public boolean isMediaTypeValid(){
        return (mSize > 0)? true:false;
    }

    @Override
    public View initContentView() {
        View contentView = mContext.getLayoutInflater().inflate(R.layout.layout_option_popupwindow, null);
        mBtConfirm = (Button) contentView.findViewById(R.id.layout_option_pop_confirm);
        mBtCcancel = (Button) contentView.findViewById(R.id.layout_option_pop_cancel);
        mBottomBox = contentView.findViewById(R.id.layout_option_pop_bottom_box);
        mArrow = (ImageView) contentView.findViewById(R.id.layout_option_popup_top_arrow);
        mProgressBar = (ProgressBar) contentView.findViewById(R.id.layout_option_pop_progressbar);
        mProgressBar.setVisibility(View.VISIBLE);
        mGridView = (GridView) contentView.findViewById(R.id.layout_option_pop_grid);

        ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        // Fixed grid height of nine 40dp rows converted to pixels, e.g. at density 2 it is 40*2*9
        // = 720 px.
        params.height = (int) (40 * mOutMetrics.density * 9);
        mGridView.setLayoutParams(params);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.layout_option_pop_confirm:
                    if(mOnResultListener != null){
                        mOnResultListener.onResult(mSelectedType);
                    }
                    // dismiss also fires onDismiss, which reports mSelectedType once more.
                    mPopupWindow.dismiss();
                    break;
                case R.id.layout_option_pop_cancel:
                    // Cancel drops the whole selection, so the listener below receives null rather
                    // than an empty list.
                    resetData();
                    if(mOnResultListener != null){
                        mOnResultListener.onResult(mSelectedType);
                    }
                    mPopupWindow.dismiss();
                    break;
                default:
                    break;
                }
            }
        };
        mBtConfirm.setOnClickListener(listener);
        mBtCcancel.setOnClickListener(listener);
        // 701: media type list request
        DoveboxClient.requestSync(mContext, null, 701, getApiResultHandler(), null, false);
        return contentView;
    }

    private void initPopupWindow(){
        // This object is the dismiss listener, so onDismiss reports the selection however the
        // window closes.
        mPopupWindow.setOnDismissListener(this);

        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.bg_transparent));
        // The confirm/cancel box is only needed in multi-select mode, because radio mode closes on
        // the first pick.
        if(mMaxSelectNum == 1){
            mBottomBox.setVisibility(View.GONE);
        }else{
            mBottomBox.setVisibility(View.VISIBLE);
        }
        setWidth();
        setHeight();
    }

    private void setWidth(){
        // 76% of the screen width, truncated, e.g. 1080 px gives 820 px.
        mPopupWindow.setWidth((int) (DoveboxApp.screenWidth * 0.76));
    }

    private void setHeight(){
        // A 392dp base height plus 50dp for the bottom box when it is shown; at density 2 that is
        // 784 or 884 px.
        int height = (int) (392 * mOutMetrics.density);
        if(mMaxSelectNum != 1){
            height += (int) (50 * mOutMetrics.density);
        }
        mPopupWindow.setHeight(height);
    }

    private void resetData(){
        mSelectedType = null;
        // Clears the selected state of every fetched item and redraws; if the list has not arrived
        // yet, no item is touched.
        if(mAdapter != null){
            mAdapter.setmFlag(false);
            if(mPinMediaTypes != null){
                int count = mPinMediaTypes.size();
                for(int i = 0; i < count; i++){
                    mPinMediaTypes.get(i).setSelected(false);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initData(){
        // A null selection counts as zero, so the merge loop is skipped.
        int selectedTypesize = (mSelectedType == null) ? 0 : mSelectedType.size();
        int pinMediaTypesize = mPinMediaTypes.size();
        if(selectedTypesize>0){
            for (int i = 0; i < selectedTypesize; i++) {
                for (int j = 0; j < pinMediaTypesize; j++) {
                    if(mSelectedType.get(i).media_type_id==mPinMediaTypes.get(j).media_type_id){
                        // Puts the caller's object in place of each item with the same id, so it
                        // keeps its selected state and is the same instance that onMultipleSelect
                        // later removes from mSelectedType.
                        mPinMediaTypes.set(j, mSelectedType.get(i));
                    }
                }
            }
        }
        //单选则显示【全部】
        if(mMaxSelectNum == 1){
            // S_ALL is a shared static item placed at the front; it is unselected only when a
            // preselected type is not the all-types entry, otherwise it keeps whatever state it
            // already had.
            mPinMediaTypes.add(0, PinMediaType.S_ALL);
            if(mSelectedType != null && selectedTypesize>0 && mSelectedType.get(0).media_type_id != PinMediaType.S_ALL.media_type_id){
                mPinMediaTypes.get(0).setSelected(false);
            }
        }
        mAdapter = new PinMediaTypeAdapter(mContext,mPinMediaTypes ,mListItemClickListener);
        // setmFlag(true) is called when the preselection already fills the maximum, e.g. 3 of 3;
        // radio mode always sets it back to false below.
        if(mSelectedType != null && selectedTypesize  == mMaxSelectNum){
            mAdapter.setmFlag(true);
        }
        if(mMaxSelectNum == 1){
            mAdapter.setmFlag(false);
        }
        mGridView.setAdapter(mAdapter);
    }

    protected ApiResponseHandler<Response> getApiResultHandler() {
        return new ApiResponseHandler<Response>() {
            @Override
            public void onResult(int api, byte state, Response data) {
                switch (api) {
                case 701:
                    mProgressBar.setVisibility(View.GONE);
                    // The response must carry a non-null list; its size is read before initData
                    // adds the all-types entry.
                    mPinMediaTypes = data.data.pinmediatypes;
                    mSize = mPinMediaTypes.size();
                    initData();
                    break;
                }
            }
        };
    }

    private View.OnClickListener mListItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each grid cell's tag holds its PinMediaType; clicks on an item whose id is -1 are
            // ignored.
            PinMediaType item = (PinMediaType)v.getTag();
            if(-1 == item.media_type_id) return;
            // Created again here because cancel leaves it null.
            if(mSelectedType == null) mSelectedType =new ArrayList<PinMediaType>();

            if(mMaxSelectNum == 1){
                onRadioSelect(v,item);
            }else{
                onMultipleSelect(item);
            }
        }
    };

    //radio
    private void onRadioSelect(View v,PinMediaType item){
        // Clears every item, S_ALL included, so exactly one item ends up selected.
        int count = mPinMediaTypes.size();
        for(int i = 0; i< count; i++){
            mPinMediaTypes.get(i).setSelected(false);
        }
        item.setSelected(true);
        mSelectedType.clear();
        mSelectedType.add(item);
        mAdapter.notifyDataSetChanged();

        // Reports at once and closes the window; the dismissal then reports the same list again
        // through onDismiss.
        if(mOnResultListener != null){
            mOnResultListener.onResult(mSelectedType);
        }
        mPopupWindow.dismiss();
    }

    //多选
    private void onMultipleSelect(PinMediaType item){
        if(!item.isSelected()){
            // An unselected item is added only while the count is below the limit; e.g. with a
            // maximum of 3, the third pick calls setmFlag(true), and a fourth unselected click
            // does nothing until an item is deselected.
            if(mSelectedType.size() < mMaxSelectNum){
                item.setSelected(true);
                mSelectedType.add(item);
                if(mSelectedType.size()  == mMaxSelectNum){
                    mAdapter.setmFlag(true);
                }
                mAdapter.notifyDataSetChanged();
            }
        }else if(item.isSelected()){
            item.setSelected(false);
            // initData put the caller's objects into the grid, so the clicked item is the same
            // instance held in this list.
            mSelectedType.remove(item);
            // Any deselection brings the count below the limit, so setmFlag(false) is called.
            mAdapter.setmFlag(false);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 重设箭头的位置
     * @param offsetX
     */
    @Override
    public void resetTopArrowLocation(int offsetX) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mArrow.getLayoutParams();
        // The arrow width is 6dp in pixels and is computed only once; the left margin centres the
        // arrow on offsetX, e.g. density 2 and offsetX 100 give 100 - 12/2 = 94.
        if(mArrowWidth == 0) mArrowWidth = (int)(6* mOutMetrics.density);
        params.leftMargin = offsetX - mArrowWidth/2;
        mArrow.setLayoutParams(params);
    }

    @Override
    public void onDismiss() {
        // Runs on every close, including confirm, cancel, a radio pick and a touch outside, so the
        // listener can receive the same list more than once, or null after a cancel.
        if(mOnResultListener != null){
            mOnResultListener.onResult(mSelectedType);
        }
    }

    public interface OnResultListener{
        void onResult(List<PinMediaType> selectedType);
    }

}
