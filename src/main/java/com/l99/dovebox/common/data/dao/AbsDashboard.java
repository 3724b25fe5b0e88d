/*
 * Holds one dashboard post's fields and, in static weak maps shared by every instance, the
 * listeners for publish results, deletes, changes and progress clicks. Callers first register a
 * listener through an add method with a key: a local id, a dashboard object or a class name. Any
 * instance's matching on method then walks that map and calls back each listener whose key
 * matches. The maps are WeakHashMaps, so a listener can drop out once nothing else holds it
 * strongly.
 */
package com.l99.dovebox.common.data.dao;

import com.l99.dovebox.base.business.dashboard.dao.Photo;
import com.l99.dovebox.base.interfaces.IProgressListener;
import com.l99.dovebox.common.httpclient.uploader.Uploader;
import com.l99.nyx.data.dto.NYXUser;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AbsDashboard {
	public long local_dashboard_id;
	private int account_id;
	public long dashboard_id;
	public String dashboard_content;
	public String dashboard_title;
	public int dashboard_type;
	public String dashboard_time;
	public List<Photo> photos;
	public String[] hrefs;
	public String[] text_images;
	public NYXUser account;
	
	
	/** 发布成功监听器集合 */
	private static transient WeakHashMap<Uploader.IPublishResultListener, Long> mPublishSuccessL;
	
	/** 删除信息监听器的集合 */
	private static transient WeakHashMap<IDeleteDashboardListener, AbsDashboard> mDeleteDashboardL;
	
	/** dashboard改变监听器集合**/
		private static transient WeakHashMap<IDashboardChangeListener, AbsDashboard> mChangeDashboardL;
		
		public interface IDashboardChangeListener {
			  public void changeDashboard(AbsDashboard dashboard);
		  }
	
	public  interface IDeleteDashboardListener {
		  public void deleteDashboard(AbsDashboard dashboard);
		  }
	
	/**
	 * Calls back every listener registered for local_id and passes true_id along; returns at once
	 * when nothing has been registered.
	 */
	public void onPublishResultSuccess(long local_id, long true_id) {
		if (mPublishSuccessL == null || mPublishSuccessL.isEmpty()) {
			return;
		}
		for (Map.Entry<Uploader.IPublishResultListener, Long> l : mPublishSuccessL
				.entrySet()) {
			// The Long value is unboxed here, so the ids are compared as numbers, not as objects.
			if (l.getValue() == local_id && l.getKey() != null) {
				l.getKey().onPublishResultSuccess(local_id, true_id);
			}

		}
	}
	
	/**
	 * 发布失败时通知对应的监听回调
	 * */
	public void onPublishResultFailed(long id) {
		if (mPublishSuccessL == null || mPublishSuccessL.isEmpty()) {
			return;
		}
		for (Map.Entry<Uploader.IPublishResultListener, Long> l : mPublishSuccessL
				.entrySet()) {
			if (l.getValue() == id && l.getKey() != null) {
				l.getKey().onPublishResultFailed(id);
			}
		}
	}
	
	/**
	 * 添加发布信息监听回调
	 * */
	public void addPublishListener(Uploader.IPublishResultListener l, long local_id){
		if(mPublishSuccessL == null){
			mPublishSuccessL = new WeakHashMap<Uploader.IPublishResultListener, Long>();
		}
		// Once a local id is present, no further listener is stored for it; adding a listener that
		// is already a key with a new id replaces its old id.
		if(!mPublishSuccessL.containsValue(local_id)){
			mPublishSuccessL.put(l, local_id);
		}
	}
	
	 /**
     * 添加删除dashboard的监听
     */
    public void addOnDeleteDashboard(IDeleteDashboardListener l, AbsDashboard data) {
        if (mDeleteDashboardL == null) {
            mDeleteDashboardL = new WeakHashMap<IDeleteDashboardListener, AbsDashboard>();
        }
        // containsValue relies on equals below, so a dashboard with the same two ids counts as
        // present and the new listener is skipped.
        if (!mDeleteDashboardL.containsValue(data)) {
            mDeleteDashboardL.put(l, data);
        }
    }
    
    /**
     * 通知监听回调删除dashboard
     */
    public void onDeleteDashboard(AbsDashboard data) {
    	if (mDeleteDashboardL == null || mDeleteDashboardL.isEmpty()) {
            return;
        }
        for (Map.Entry<IDeleteDashboardListener, AbsDashboard> l : mDeleteDashboardL.entrySet()) {
            // An entry matches when its nonzero local id or nonzero server id equals data's. For
            // example, an entry with local 5 and server 0 matches data with local 5 and server 99.
            // Zero ids never match, so data with both ids 0 reaches no listener.
            if (l.getValue() != null &&
            		((l.getValue().local_dashboard_id != 0 && l.getValue().local_dashboard_id == data.local_dashboard_id) ||
            				(l.getValue().dashboard_id != 0 && l.getValue().dashboard_id == data.dashboard_id))
            		&& l.getKey() != null){
                l.getKey().deleteDashboard(data);
            }
        }
    }
	
    
    /**
     * 添加dashboard发生改变时的容器
     *
     */
    public void addOnDashboardChangeListeren(IDashboardChangeListener l, AbsDashboard data) {
        if (mChangeDashboardL == null) {
        	mChangeDashboardL = new WeakHashMap<IDashboardChangeListener, AbsDashboard>();
        }
        // Each listener keeps one dashboard; the pair is stored if the listener is new or was
        // watching a different dashboard_id, so a new id replaces the old one.
        if (!mChangeDashboardL.containsKey(l) || mChangeDashboardL.get(l).dashboard_id != data.dashboard_id) {
        	mChangeDashboardL.put(l, data);
        }
    }
    
    /**
     * 通知监听回调当dashboard发生改变时
     *
     */
    public void onDashboardChange(AbsDashboard data) {
        if (mChangeDashboardL == null || mChangeDashboardL.isEmpty()) {
            return;
        }
        for (Map.Entry<IDashboardChangeListener, AbsDashboard> l : mChangeDashboardL.entrySet()) {
            // Matching uses dashboard_id alone, unlike onDeleteDashboard, which also accepts a
            // local id match.
            if (l.getValue() != null && l.getValue().dashboard_id == data.dashboard_id && l.getKey() != null) {
                l.getKey().changeDashboard(data);
            }
        }
    }
    
  //*****iProgressListener*******//
    private static WeakHashMap<IProgressListener, String> iProgressMap;
  
    /**
     * 通知注册在该类名下的进度监听器已被点击
     */
    public static synchronized void onProgressClick(String className) {
        if (className == null || iProgressMap == null || iProgressMap.isEmpty()) {
            return;
        }
        for (Map.Entry<IProgressListener, String> l : iProgressMap.entrySet()) {
            if (l.getValue() != null && l.getValue().equals(className)) {
                l.getKey().onProgressClicked();
            }
        }
    }


    public static synchronized void addProgress(IProgressListener l, String className) {
        if (iProgressMap == null) {
            iProgressMap = new WeakHashMap<IProgressListener, String>();
        }
        // Listener A added with "X" and then "X" again is skipped, while A with "Y" moves A to
        // "Y". If another listener already uses "Y", A stays on "X".
        if (!iProgressMap.containsKey(l) || !iProgressMap.values().contains(className)) {
            iProgressMap.put(l, className);
        }
    }
    /**
	 * 按dashboard_id与local_dashboard_id判断是否相同
	 * */
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof AbsDashboard))
			return false;
		// Two dashboards are equal only when both their server id and their local id match.
		return this.dashboard_id == ((AbsDashboard)o).dashboard_id && this.local_dashboard_id == ((AbsDashboard)o).local_dashboard_id;
	}
	
	@Override
	public int hashCode() {
		// Adds dashboard_id and account_id and keeps the low 32 bits of the sum.
		return (int) (this.dashboard_id + account_id);
	}
}
