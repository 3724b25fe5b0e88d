/*
 * Builds a post from text, photos, @-mentioned users, media-type tags, a place and a visibility
 * level, and restores an unfinished draft from a JSON snapshot in ConfigWrapper when the view is
 * created. Camera capture, local photo picking, photo viewing, image editing, mention picking and
 * place picking each run as a child activity. onActivityResult merges each result back into the
 * shared fields according to its request code (7, 8, 12, 13, 14, 30). Publishing builds ApiParam
 * lists and appends them to a pending list stored under a separate ConfigWrapper key, then clears
 * mNeedDump so the next onPause deletes the draft instead of saving it.
 */
package com.l99.dovebox.business.post.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.l99.android.lifangwang.R;
import com.l99.client.ApiParam;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.Main;
import com.l99.dovebox.base.activity.EditImageActivity;
import com.l99.dovebox.base.activity.PhotoesViewer;
import com.l99.dovebox.base.activity.SelectAt;
import com.l99.dovebox.base.activity.fragment.BaseFrag;
import com.l99.dovebox.base.adapter.AtViewAdapter;
import com.l99.dovebox.base.interfaces.IDataSelected;
import com.l99.dovebox.base.interfaces.IVillage;
import com.l99.dovebox.business.post.activity.selectphoto.SelectPhotosDir;
import com.l99.dovebox.business.post.adapter.ThumbAdapter;
import com.l99.dovebox.business.post.map.absmap.MapVillages;
import com.l99.dovebox.common.contant.PublisDumpList;
import com.l99.dovebox.common.contant.PublishDump;
import com.l99.dovebox.common.data.dao.PinMediaType;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.widget.AdaptiveLayout;
import com.l99.dovebox.common.widget.AtView;
import com.l99.dovebox.common.widget.OptionPopupWindow;
import com.l99.dovebox.util.Utility;
import com.l99.interfaces.IUnnetListener;
import com.l99.map.LatLng;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.ConfigWrapper;
import com.l99.support.SystemSupport;
import com.l99.utils.GuidCreator;
import com.l99.utils.Utils;
import com.l99.widget.HorizontialListView;
import com.l99.wwere.data.Village;
import com.wbtech.ums.UmsAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PublishFrag extends BaseFrag implements View.OnClickListener,
		IDataSelected<IVillage>,AdapterView.OnItemClickListener,IUnnetListener,AdaptiveLayout.OnAdaptiveItemClickListener{

    //权限: 10 仅自己, 20 好友, 40 公开
    private int mPermission = 40;
	
	/**
	 * Root of the inflated layout; every view lookup in this fragment goes through findViewById on
	 * it, so it must be set before initView runs.
	 */
	private View mView;

	private AtViewAdapter mAtAdapter;
    private AtView mAtBox;//@的人
    /**
     * Shared with mAtAdapter: whenever this field is replaced, setData must be called again so the
     * adapter shows the new list.
     */
    private ArrayList<NYXUser> mAtUsers;
    
	private HorizontialListView mImgGlideView;//图片列表
	private ThumbAdapter mImgAdapter;
	/**
	 * Absolute paths of the chosen images; null until initImgGlideView or a restore assigns it,
	 * and both the draft and the saved instance state carry it.
	 */
	private ArrayList<String> mImgThumbnails;
	
	private Dialog mPostPhotoDialog;
	/**
	 * Target file for the camera, generated afresh in postPhoto before the source dialog opens and
	 * kept across recreation under the bundle key "key".
	 */
	private String mTakePhotoAbsPath;
	/**
	 * Selected place, or null for none; only its id is sent, as local_id.
	 */
	private Village mVillage;
	private OptionPopupWindow mPopupWindow;
	/**
	 * Starts empty and is only ever replaced by non-null lists, which lets addPinTypeP and
	 * setTitleText iterate it without a null check.
	 */
	private List<PinMediaType> mPinTypes = new ArrayList<PinMediaType>();
	
	//用来标记是否需要保存草稿，发表完毕后不需要保存
	private boolean mNeedDump = true;
	
	/**
	 * Selection index that MapVillages returns under "key_select"; it is handed back on the next
	 * launch, and -1 means nothing has been chosen yet.
	 */
	private int mSelect = -1;//标记地址
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The float service is requested with argument 0 only when getUser_2 returns a user.
		if (DoveboxApp.getInstance().getUser_2() != null) {
			DoveboxApp.getInstance().getFloatService(0);
		}

	}

	/**
	 * initView runs first, so any draft runnables are queued before the saved values are read
	 * here. Those runnables fire after 100 ms, and when the draft has files its list replaces the
	 * thumbnails restored from savedInstanceState.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.layout_publish_replace, null);
		initView();
		
		if(savedInstanceState!=null){
			mTakePhotoAbsPath = savedInstanceState.getString("key");
			mImgThumbnails = savedInstanceState.getStringArrayList("mImgThumbnails");
		}
		setSuperView(getActivity(), mView);
		return mView;
		
	}

	//初始化控件
	private void initView() {
		initClickListener();
		configViews();
	}
	
	//根据实例和数据进行数值填充
	private void configViews() {
	    initViewBySave();
	}

	
	/**
	 * Reads the draft JSON stored under InfoDump.KEY and fills the text at once. Photos and
	 * mentions are applied through postDelayed after 100 ms, once their views and adapters have
	 * been created. An absent or empty string leaves the screen at its defaults.
	 */
	private void initViewBySave() {
	    String json = ConfigWrapper.get(InfoDump.KEY, null);
	    if (!TextUtils.isEmpty(json)) {
	        final InfoDump dump = new Gson().fromJson(json, InfoDump.class);
	        if (dump == null) {
	            return ;
	        }
	        
	        if (!TextUtils.isEmpty(dump.content)) {
                EditText content = (EditText) mView.findViewById(R.id.post_content);
                content.setText(dump.content);
	        }
	        
	        // The glide view and its adapter are created before posting, so mImgAdapter exists
	        // when the runnable calls updateData.
	        if (dump.files != null) {
	            initImgGlideView();
	            mImgGlideView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mImgThumbnails = dump.files;
                        if (!mImgThumbnails.isEmpty()) {
                            System.out.println("mImgThumbnails="+String.valueOf(mImgThumbnails));
                            // Removes paths whose files no longer exist, for example images
                            // deleted after the draft was saved. The loop edits dump.files itself,
                            // which is now also mImgThumbnails.
                            for (Iterator<String> iterator = mImgThumbnails.iterator(); iterator
                                    .hasNext();) {
                                String path = (String) iterator.next();
                                if (!(new File(path)).exists()) {
                                    iterator.remove();
                                }
                            }
                            mImgAdapter.updateData(mImgThumbnails);
                        }
                    }
                }, 100);
	            
	        }
	        
	        if (dump.mUsers != null) {
	            initAdaptiveLayout();
	            mAtBox.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the empty list made by initAdaptiveLayout; setData points the
                        // adapter at the restored list, so later removals are shown.
                        mAtUsers = (ArrayList<NYXUser>) dump.mUsers;
                        mAtAdapter.setData(mAtUsers);
                        mAtAdapter.notifyDataSetChanged();
                    }
                }, 100);
	        }
	        
	        if (dump.mPinTypes != null && !dump.mPinTypes.isEmpty()) {
	            this.mPinTypes = dump.mPinTypes;
	            setTitleText();
	        }
	        
	        // 0 is not one of the levels 10, 20 or 40, so a snapshot without a usable value keeps
	        // the default of 40 and leaves the label as it is.
	        if (dump.mPermission != 0) {
	            this.mPermission  = dump.mPermission;
	            setPostPermissionByData();
	        }
	    }
	    	
	}

	// 设置按钮监听
	private void initClickListener() {
		// Every control routes to onClick, which dispatches on the view id.
		mView.findViewById(R.id.close).setOnClickListener(this);
		mView.findViewById(R.id.choce_type).setOnClickListener(this);
		mView.findViewById(R.id.publish).setOnClickListener(this);
		mView.findViewById(R.id.post_at).setOnClickListener(this);
		mView.findViewById(R.id.post_permission).setOnClickListener(this);
		mView.findViewById(R.id.post_photo).setOnClickListener(this);
		mView.findViewById(R.id.post_at_where).setOnClickListener(this);
	}

	//绑定@列表
	private void initAdaptiveLayout() {
        // Lazy and idempotent: the first call creates the empty list, the adapter and the click
        // listener, and later calls do nothing.
        if (mAtBox == null) {
            mAtUsers = new ArrayList<NYXUser>();
            mAtBox = (AtView) mView.findViewById(R.id.layout_publish_replace_at_box);
            mAtAdapter = new AtViewAdapter(getActivity(), mAtUsers);
            mAtBox.setAdapter(mAtAdapter);
            mAtBox.setOnAdaptiveItemClickListener(this);
        }

	}

	// 生成图片缩略列表
	private void initImgGlideView() {
		// Only the first call creates the list, the adapter and the listener; later calls keep
		// whatever mImgThumbnails holds at that point.
		if (mImgGlideView == null) {
		    mImgGlideView = (HorizontialListView) mView.findViewById(R.id.post_img_glideview);
		    mImgAdapter = new ThumbAdapter(getActivity());
		    mImgGlideView.setAdapter(mImgAdapter);
			mImgThumbnails = new ArrayList<String>();
			mImgGlideView.setOnItemClickListener(this);
			mImgAdapter.setImgDelete(false);
		}
	}

	//实例化分类选取控件
	private OptionPopupWindow initInfoPopup(){
		// The existing popup is reused unless it is missing or reports invalid media types. A
		// rebuilt popup is seeded with the current mPinTypes so the previous choice is
		// preselected.
		if (mPopupWindow == null || !mPopupWindow.isMediaTypeValid()) {
			OnPopupResultListener listener = new OnPopupResultListener();
			mPopupWindow = new OptionPopupWindow(getActivity(), listener,
					3, mPinTypes);
		}
		return mPopupWindow;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInsanceState) {
		super.onSaveInstanceState(savedInsanceState);
		if(!TextUtils.isEmpty(mTakePhotoAbsPath)){
			savedInsanceState.putString("key", mTakePhotoAbsPath);
		}
		if(mImgThumbnails!=null && !mImgThumbnails.isEmpty()){
			savedInsanceState.putStringArrayList("mImgThumbnails", mImgThumbnails);
		}
	}
	
	
	@Override
    public void onPause() {
	    // Every pause overwrites the draft with the current screen state. After a publish the
	    // draft is removed instead, so the published post does not come back as a draft. Lists
	    // that are still null are stored as absent, and initViewBySave skips them.
	    if (mNeedDump) {
	        EditText content = (EditText) mView.findViewById(R.id.post_content);
	        String text_content = content.getText().toString();
	        InfoDump dump = new InfoDump(text_content, mImgThumbnails, mAtUsers, mPinTypes, mPermission);
	        String json = new Gson().toJson(dump);
	        ConfigWrapper.put(dump.KEY, json);
	        ConfigWrapper.commit();
	    } else {
	        ConfigWrapper.remove(InfoDump.KEY);
	        ConfigWrapper.commit();
	    }
        super.onPause();
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each case stands for one child activity launched from this fragment; unknown codes go to
		// the superclass.
		switch (requestCode) {
		case 7://拍照
			// The camera writes to mTakePhotoAbsPath, so only the result code is checked and the
			// returned intent is not used.
			if(resultCode == Activity.RESULT_OK){
				toEditPhotoFromCamera();
			}
			break;
		case 8://选取本地图片
			 if(data != null){
			     initImgGlideView();
                 // The picker received the current list when it was launched, so its result
                 // replaces the whole list rather than adding to it.
                 mImgThumbnails = data.getExtras().getStringArrayList("LocalPhoto");
                 if (mImgThumbnails == null) {
                     mImgThumbnails = new ArrayList<String>();
                 }
                mImgAdapter.updateData(mImgThumbnails);
			}
			break;
		case 12://图片浏览返回
			// The viewer may have removed photos; a null list leaves the current one unchanged.
			if (data != null) {
				ArrayList<String> files = data.getStringArrayListExtra("photoes");
				if (files != null) {
					mImgThumbnails = files;
					mImgAdapter.updateData(mImgThumbnails);
				}
			}
			break;
		case 14://选择@的人
			// The new selection replaces the old one. Users are read from the extras "num0" to
			// "num(n-1)", where n is the bundle size; for example, three extras give num0, num1
			// and num2. The list is cleared before initAdaptiveLayout because on the first
			// selection mAtUsers is still null.
			if (data != null) {
				if (mAtUsers != null) {
					mAtUsers.clear();
				}
				Bundle b = data.getExtras();
				initAdaptiveLayout();
				if (b != null && !b.isEmpty()){
					for (int i = 0; i < b.size(); i++) {
						NYXUser user = (NYXUser)b.getSerializable("num"+i);
						mAtUsers.add(user);
					}
				}
				mAtAdapter.setData(mAtUsers);
				mAtAdapter.notifyDataSetChanged();
			}
			break;
        case 30://选择位置
            // A missing village extra gives null, which onDataSelected treats as clearing the
            // place.
            if (data != null && data.getExtras() != null && !data.getExtras().isEmpty()) {
                mSelect = data.getExtras().getInt("key_select", -1);
                IVillage village = (IVillage) data.getExtras().getParcelable("key_village");
                onDataSelected(village);
            }
            break;
		case 13://编辑图片
			// EditImageActivity returns the edited file's path, which goes through the same image
			// check and duplicate check as any other addition.
			getEditPhoto(data);
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Opens the viewer at the tapped position with the current list; any changes come back
        // under request code 12.
        PhotoesViewer.start(this, pos, 0, mImgThumbnails, true);
    }

	private void getEditPhoto(Intent data){
		if(data != null){
			addFileToGlideView(data.getStringExtra("image_path"));
		}
	}
	
	
	private void addFileToGlideView(String path){
		// Files that fail Utility.checkImage are ignored silently, and a path already in the list
		// only triggers a toast (duration 0 is LENGTH_SHORT).
		if(Utility.checkImage(getActivity(),path)){
	        initImgGlideView();
			if(!containString(path)){
				mImgThumbnails.add(path);
				mImgAdapter.updateData(mImgThumbnails);
			}else{
				Toast.makeText(getActivity(), getString(R.string.publish_add_same_pic), 0).show();
			}
		}
	}
	
	/**
	 * Linear scan with equals that skips null entries, so a null path never counts as present.
	 */
	private boolean containString(String path){
		boolean isTrue = false;
		for (int i = 0, j = mImgThumbnails.size(); i < j; i++) {
			if(mImgThumbnails.get(i) != null){
				if(mImgThumbnails.get(i).equals(path)){
					isTrue = true;
					break;
				}
			}
		}
		return isTrue;
	}
	
	private void toEditPhotoFromCamera(){
		// An empty path means postPhoto never produced a target file, so the user gets a toast
		// instead of the editor.
		if (TextUtils.isEmpty(mTakePhotoAbsPath)) {
			Toast.makeText(getActivity(), getString(R.string.no_space_string),
					Toast.LENGTH_SHORT).show();
		} else {
			// Launching through the view's message queue defers the editor until the current
			// result handling has finished. It returns with request code 13, and the media scan
			// below runs straight away.
			mView.findViewById(R.id.close).post(new Runnable() {
				
				@Override
				public void run() {
					Intent intent = new Intent(getActivity(),EditImageActivity.class);
					intent.putExtra("is_from_camera", true);
					intent.putExtra("image_path", mTakePhotoAbsPath);
					startActivityForResult(intent, 13);
				}
			});
			refreshMediaMounted();
		}
	}
	
	/**
	 * Broadcasts that external storage is mounted so the media scanner can pick up the new photo
	 * file. On Android 4.4 and newer, asks the media scanner to scan the new photo file directly.
	 */
	private void refreshMediaMounted(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getActivity().sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(new File(mTakePhotoAbsPath))));
			return;
		}
		String path = String.valueOf(Environment.getExternalStorageDirectory());
		getActivity().sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_MOUNTED,
				Uri.parse("file://"+path)));
	}
	
	@Override
	public void onDataSelected(IVillage data) {
		// A null selection clears the place and restores the default label; any other value must
		// be a Village, because it is cast directly.
		if(data == null){
			mVillage = null;
			((TextView)mView.findViewById(R.id.post_at_where)).setText(getString(R.string.post_at_where));
		}else{
			mVillage = (Village) data;
			((TextView)mView.findViewById(R.id.post_at_where)).setText(mVillage.getName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			getActivity().onBackPressed();
			break;
		case R.id.choce_type:
			UmsAgent.onEvent(getActivity(), "Type_l99");
			hideIM();
			OptionPopupWindow infoSelector = initInfoPopup();
	        infoSelector.showAsDropDownHorizontalCenter(v);
			break;
		case R.id.publish:
			UmsAgent.onEvent(getActivity(), "BtnPublish_l99");
			EditText content = (EditText)mView.findViewById(R.id.post_content);
			String text_content = content.getText().toString().trim();
			// Text is trimmed first, so whitespace-only text with no photos is rejected just like
			// an empty post.
			if(TextUtils.isEmpty(text_content) && (mImgThumbnails == null || mImgThumbnails.isEmpty())){
				Toast.makeText(getActivity(), R.string.alert_content_img_empty, Toast.LENGTH_SHORT).show();
			}else{
			    // postpublish reads the fields before anything else changes. mNeedDump is cleared
			    // before onBackPressed so that the onPause which follows deletes the draft.
			    postpublish(text_content);
			    mNeedDump = false;
			    Main.mIsFromPublish = true;
			    getActivity().onBackPressed();
			}
			break;
        case R.id.post_at_where:
            Bundle b = new Bundle();
            b.putInt("key_select", mSelect);
            Intent intent = new Intent(getActivity(), MapVillages.class);
            if (b != null) {
                intent.putExtras(b);
            }
            startActivityForResult(intent, 30);
            break;
        case R.id.post_at:
            // Level 10 is the self-only level, so the mention picker is not opened for it.
            if (mPermission == 10) {
                Toast.makeText(getActivity(), getString(R.string.publish_can_not_at), Toast.LENGTH_SHORT).show();
                break;
            }
            
            Bundle bundle = null;
            // Current mentions are sent as "at0", "at1" and so on, while the result is read back
            // from "num" keys in onActivityResult.
            if (mAtUsers != null && !mAtUsers.isEmpty()) {
                bundle = new Bundle();
                for (int i = 0; i < mAtUsers.size(); i++) {
                    bundle.putSerializable("at"+i, mAtUsers.get(i));
                }
            }
            UmsAgent.onEvent(getActivity(), "At_l99");
            Intent selectAt = new Intent(getActivity(), SelectAt.class);
            if (bundle != null) {
                selectAt.putExtras(bundle);
            }
            startActivityForResult(selectAt, 14);
            break;
        case R.id.post_photo:
            // At twelve or more photos an alert is shown and neither the camera nor the picker is
            // offered.
            if (mImgThumbnails != null && mImgThumbnails.size() >= 12) {
                Dialog warn = DialogFactory.createDialog(getActivity(), android.R.drawable.ic_dialog_alert, R.string.prompt, android.R.string.cancel, R.string.photo_max);
                warn.show();
                break;
            }
            postPhoto();
            break;
        case R.id.post_permission:
            setPostPermissionByClick();
            break;
        default:
            break;
        }
	}
	
	/**
	 * A new camera target path is generated on every tap, even if the user later chooses the local
	 * picker. A dialog is only created and shown when none is currently showing.
	 */
	private void postPhoto(){
		StringBuffer fullPath = new StringBuffer();
		fullPath.append(((DoveboxApp) getActivity().getApplication()).getSaveImagePath());
		fullPath.append(Utils.getTakephotoFileName());
		
		mTakePhotoAbsPath = fullPath.toString();
		if (mPostPhotoDialog == null) {
			mPostPhotoDialog = DialogFactory.createDialog(getActivity(), android.R.drawable.ic_menu_add, R.string.title_photo_from_source2, R.array.list_photoes, mPostPhotoListener);
			mPostPhotoDialog.show();
		} else {
			if (!mPostPhotoDialog.isShowing()) {
				mPostPhotoDialog = DialogFactory.createDialog(getActivity(), android.R.drawable.ic_menu_add, R.string.title_photo_from_source2, R.array.list_photoes, mPostPhotoListener);
				mPostPhotoDialog.show();
			}
		}
	}
	
	/**
	 * Item 0 opens the camera with request code 7, writing to mTakePhotoAbsPath. Item 1 opens the
	 * local picker with request code 8 and passes the current thumbnails so it can preselect them.
	 * Any other index throws.
	 */
	private android.content.DialogInterface.OnClickListener mPostPhotoListener = new android.content.DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			int requestCode = 0;
			Intent intent = null;

			switch (which) {
			case 0:
				requestCode = 7;
				intent = SystemSupport
						.getStartCameraIntent(new File(mTakePhotoAbsPath));
				break;
			case 1:
				requestCode = 8;
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("LocalPhoto",
						mImgThumbnails);
				intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(getActivity(), SelectPhotosDir.class);
				break;
			default:
				throw new IllegalAccessError("RequestCode is invalid!");
			}
			startActivityForResult(intent, requestCode);
		}
	};
	
	//把纯文字发布的参数加入待发布列表
	private void saveTextPublisInfo(ArrayList<ApiParam<?>> paramsTextContent) {
	    String json = ConfigWrapper.get("com.l99.dovebox.app.PublisDumpList", null);
        PublisDumpList saveListDump = new Gson().fromJson(json, PublisDumpList.class);
        ArrayList<PublishDump> list = new ArrayList<>();
        if (saveListDump != null) {
            list.addAll(saveListDump.mData);
        }
        list.add(new PublishDump(null, paramsTextContent, null));
        PublisDumpList dump = new PublisDumpList(list);
        json = new Gson().toJson(dump);
        ConfigWrapper.put("com.l99.dovebox.app.PublisDumpList", json);
        ConfigWrapper.commit();
	}
	/**
	 * Same append as the text version, but the entry also carries the upload params and the
	 * current thumbnail list.
	 */
	private void savePhotoPublisInfo(ArrayList<ApiParam<?>> paramsUpload, ArrayList<ApiParam<?>> paramsTextContent) {
	    String json = ConfigWrapper.get("com.l99.dovebox.app.PublisDumpList", null);
	    PublisDumpList saveListDump = new Gson().fromJson(json, PublisDumpList.class);
	    ArrayList<PublishDump> list = new ArrayList<>();
	    if (saveListDump != null) {
	        list.addAll(saveListDump.mData);
	    }
	    list.add(new PublishDump(paramsUpload, paramsTextContent, mImgThumbnails));
	    PublisDumpList dump = new PublisDumpList(list);
	    json = new Gson().toJson(dump);
	    ConfigWrapper.put("com.l99.dovebox.app.PublisDumpList", json);
	    ConfigWrapper.commit();
	}

	/**
	 * Example: "hi" with two photos at level 40. The text list gets permission_type "40", three
	 * false flags, a conn_id, any target_ids, media_type and local_id, and photo_desc "hi". The
	 * upload list gets lat and lng if a position is stored, plus photo_water true. With no photos,
	 * GPS and text_content go into the text list instead.
	 */
	private void postpublish(String text_content) {
	    ArrayList<ApiParam<?>> paramsTextContent = new ArrayList<>(13);
        addCommP(paramsTextContent);
        addAtUsersP(paramsTextContent);
        addPinTypeP(paramsTextContent);
        addVillageP(paramsTextContent);
	    //带附件的发布
	    if (mImgThumbnails != null && !mImgThumbnails.isEmpty()) {
	        ArrayList<ApiParam<?>> paramsUpload = new ArrayList<>(8);
	        addGpsP(paramsUpload);//在带附件里面加入gps, 文字类型在文字里面增加gps
	        paramsUpload.add(new ApiParam<Boolean>("photo_water", true));
	        paramsTextContent.add(new ApiParam<String>("photo_desc", text_content));
	        savePhotoPublisInfo(paramsUpload, paramsTextContent);
	    } else {
	        //不带附件的发布
	        addGpsP(paramsTextContent);
	        paramsTextContent.add(new ApiParam<String>("text_content", text_content));
	        saveTextPublisInfo(paramsTextContent);
	    }
	}

    /**
     * A new GuidCreator per post gives each queued entry its own conn_id.
     */
    private void addCommP(List<ApiParam<?>> params) {
        params.add(new ApiParam<String>("permission_type", String.valueOf(mPermission)));
        params.add(new ApiParam<Boolean>("anony_flag", false));
        params.add(new ApiParam<Boolean>("comment_flag", false));
        params.add(new ApiParam<Boolean>("zt_flag", false));
        params.add(new ApiParam<String>("conn_id", new GuidCreator().toString()));
    }

    private void addVillageP(List<ApiParam<?>> params) {
        if (mVillage != null) {
            params.add(new ApiParam<String>("local_id", String.valueOf(mVillage.getId())));
        }
    }

    private void addGpsP(List<ApiParam<?>> params) {
        // Reads the last stored LatLng JSON; coordinates are added only when it exists and is not
        // marked invalid.
        String json = ConfigWrapper.get("l99.com.key_latlng", null);
        Gson gson = new Gson();
        LatLng latlnt = gson.fromJson(json, LatLng.class);
        if (latlnt != null && !latlnt.isInvalid()) {
            params.add(new ApiParam("lat", latlnt.getLat()));
            params.add(new ApiParam("lng", latlnt.getLng()));
        }
    }

    /**
     * Joins the ids with commas and drops the trailing comma, so ids 3 and 7 give "3,7". The empty
     * check guarantees the builder is never empty when deleteCharAt runs.
     */
    private void addPinTypeP(List<ApiParam<?>> params) {
        if (!mPinTypes.isEmpty()) {
            StringBuilder typles = new StringBuilder();
            for (PinMediaType pm : mPinTypes) {
                typles.append(pm.media_type_id).append(",");
            }
            typles.deleteCharAt(typles.length() - 1);
            params.add(new ApiParam<String>("media_type", typles.toString()));
        }
    }

    /**
     * Same joining as media_type, using each user's account_id; nothing is added when there are no
     * mentions.
     */
    private void addAtUsersP(List<ApiParam<?>> params) {
        if (mAtUsers != null && !mAtUsers.isEmpty()) {
            StringBuilder users = new StringBuilder();
            for (User user : mAtUsers) {
                users.append(user.account_id).append(",");
            }
            users.deleteCharAt(users.length() - 1);
            params.add(new ApiParam<String>("target_ids", users.toString()));
        }
    }
	
    //依次切换: 仅自己 -> 公开 -> 好友 -> 仅自己
    private void setPostPermissionByClick() {
        // Any value outside 10, 20 and 40 leaves both the level and the label unchanged.
        switch (mPermission) {
        case 10:
            mPermission = 40;
            setPermissionPublic();
            break;
        case 40:
            mPermission = 20;
            setPermissionFriend();
            break;
        case 20:
            mPermission = 10;
            setPermisssionPrivate();
            break;
        default:
            break;
        }
    }
    
    /**
     * Only redraws the label for a restored level and never moves to the next one.
     */
    private void setPostPermissionByData() {
        switch (mPermission) {
        case 10:
            setPermisssionPrivate();
            break;
        case 40:
            setPermissionPublic();
            break;
        case 20:
            setPermissionFriend();
            break;
        default:
            break;
        }
    }

    private void setPermissionPublic() {
        TextView permissionTv = (TextView) mView.findViewById(R.id.post_permission_tv);
        permissionTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_permission_public, 0, 0, 0);
        permissionTv.setText(R.string.title_permission_public);
    }

    private void setPermisssionPrivate() {
        // Existing mentions are only warned about, not removed, so addAtUsersP still sends them as
        // target_ids.
        if(mAtUsers != null && !mAtUsers.isEmpty()){
            Toast.makeText(getActivity(), getString(R.string.publish_at_invalid), 0).show();
        }
        TextView permissionTv = (TextView) mView.findViewById(R.id.post_permission_tv);
        permissionTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_permission_private, 0, 0, 0);
        permissionTv.setText(R.string.title_permission_private);
    }

    private void setPermissionFriend() {
        TextView permissionTv = (TextView) mView.findViewById(R.id.post_permission_tv);
        permissionTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_permission_friend, 0, 0, 0);
        permissionTv.setText(R.string.title_permission_friends);
    }

	
	/**
	 * An empty or null result clears the tags and resets the button label. Otherwise the popup's
	 * list becomes mPinTypes and the label shows the joined names.
	 */
	class OnPopupResultListener implements OptionPopupWindow.OnResultListener{

		@Override
		public void onResult(List<PinMediaType> selectedType) {
			if(selectedType == null || selectedType.size() == 0){
				if (mPinTypes != null) {
					mPinTypes.clear();
				}
				((TextView)mView.findViewById(R.id.choce_type)).setText(getString(R.string.btn_type));
			}else{
				mPinTypes = selectedType;
				setTitleText();
			}
			
		}
		
	}

	@Override
	public void onReloadUser() {
		
	}

    @Override
    public void onAdaptiveItemClick(View view, int pos) {
        // The adapter shares mAtUsers, so removing by the tapped position and notifying is enough
        // to update the box.
        mAtUsers.remove(pos);
        mAtAdapter.notifyDataSetChanged();
    }

	/**
	 * Joins the tag names with commas and drops the last one, so names A and B give "A,B". An
	 * empty list leaves the button label untouched.
	 */
	private void setTitleText() {
		
		StringBuilder sb = new StringBuilder();
		for (PinMediaType type : mPinTypes) {
			sb.append(type.media_type_name);
			sb.append(",");
		}
		if (sb.length() > 0) {
			String str = sb.substring(0, sb.length() - 1);
			((TextView)mView.findViewById(R.id.choce_type)).setText(str);
		}
	}
    
    /**
     * Draft snapshot written by onPause and read by initViewBySave through Gson; each field
     * mirrors one part of the fragment's state, and null fields are skipped on restore.
     */
    public final class InfoDump {
    	
    	/**
    	 * Kept separate from "com.l99.dovebox.app.PublisDumpList", which holds the queued publish
    	 * entries rather than the editable draft.
    	 */
    	public static final String KEY = "com.l99.dovebox.app.PublisDump";
    	
    	final String content;
    	final ArrayList<String> files;
    	final List<NYXUser> mUsers;
    	final List<PinMediaType> mPinTypes;
    	
        /**
         * One of 10, 20 or 40 when written from the fragment; 0 is read as no saved value on
         * restore.
         */
        final int mPermission;

        public InfoDump(String content, ArrayList<String> files,
                List<NYXUser> users, List<PinMediaType> pinType, int permission) {
            super();
            this.content = content;
            this.files = files;
            this.mUsers = users;
            this.mPinTypes = pinType;
            this.mPermission = permission;
        }
        
    }
}
