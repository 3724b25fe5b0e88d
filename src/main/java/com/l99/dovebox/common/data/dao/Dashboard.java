/*
 * Models one timeline post as a bag of public mutable fields covering text, reblogs, articles,
 * photo groups, replies, video and favourites, filled either field by field or through one large
 * constructor. Static weak-keyed maps, shared by every instance, link listeners to a temporary
 * publish id, a post to delete, a post to change, or a progress name. The matching on* method
 * walks its map and calls each listener whose registered value matches the event. A listener must
 * be registered before the event fires, and it drops out once nothing else holds it strongly.
 * Equality rests on dashboard_id together with local_dashboard_id.
 */
package com.l99.dovebox.common.data.dao;

import com.l99.dovebox.base.business.dashboard.dao.Photo;
import com.l99.dovebox.base.interfaces.IProgressListener;
import com.l99.dovebox.common.httpclient.uploader.Uploader;
import com.l99.nyx.data.dto.NYXUser;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 时间轴实体类
 * 
 */
public class Dashboard implements Serializable {
    /**
     * Java serialization checks this id, so previously serialized posts can only be read back
     * while it stays the same.
     */
    private static final long serialVersionUID = 5813855887678776340L;
    /**
     * 每个朵呗最大图片数
     */
    public static int MAX_IMAGE_NUM = 20;
    /**
     * 每组最大照片数
     */
    public static int MAX_PHOTO_NUM = 12;
    /**
     * Neither constructor sets isSendFailed, the three *_clean flags or isUploading, so they start
     * false unless assigned later.
     */
    public boolean isSendFailed = false;
    public boolean dashboard_content_clean;
    public boolean reblog_content_clean;
    public boolean dialog_content_clean;
    /**
     * 是否处于上传状态
     */
    public boolean isUploading;
    
    /**
     * 类型
     */
    public int dashboard_type;

    // 朵呗Id
    public long dashboard_id;
    // 作者所属id
    public long account_id;

    public long parent_id;
    public long parent_dashboard;

    /**
     * 文字+图片
     */
    public long dashboard_data;
    public String dashboard_title;
    public String dashboard_image;
    public String dashboard_content;

    /**
     * 转载
     */
    public String reblog_image;
    public String reblog_content;
    /**
     * 标记
     */
    public long rebolg_level;
    public List<String> dashboard_hrefs;
    public long dashboard_image_width;
    public long dashboard_image_height;
    public List<String> reblog_hrefs;
    public long reblog_image_width;
    public long reblog_image_height;

    public int permission_type;// 是否私密

    public String dashboard_time;

    public double lat;
    public double lng;

    public String dashboard_tag;// 标签

    public String source_client;// 来源

    public String source_url;

    public boolean dashboard_flag;

    public boolean rebolg_flag;

    public boolean block_flag;// 不显示

    public NYXUser account;

    public User parent_account;

    public User source_account;

    public boolean hide_head;
    public boolean like_flag;

    public boolean zt_flag;
    public List<String> hrefs; // #xxx# 话题

    public List<NYXUser> at_list; // @xxxx

    public String source_content;
    public String source_image;
    public List<String> source_hrefs;
    public long source_image_width;
    public long source_image_height;
    // //文章
    public String text_title;
    public long text_id;
    public long category_id;
    public long author_id;
    public List<String> text_images;
    public String text_content;
    // //时间轴
    public String create_time;
    public int notes_num;
    public boolean readmore_flag;
    public boolean delete_flag;
    public boolean comment_flag;
    // //私密-匿名
    public boolean anony_flag;

    /**
     * 多组照片时使用
     */
    // photo_id
    public long photo_id;
    public String photo_name;
    public String photo_desc;
    public int photo_size;
    public String big_path;
    public int width;
    public int height;
    // array_id
    public long array_id;
    public String array_data;
    public String array_image;
    public String array_content;
    public List<Photo> photos;



    /**
     * The full constructor never sets this, so it stays 0 until assigned; equals compares it, and
     * onDeleteDashboard treats 0 as "no local id" when matching.
     */
    public long local_dashboard_id;// 本地 朵呗id
    /**
     * 回复
     */
    // 对话id
    public long dialog_id;
    // 评论id
    public long comment_id;

    public String dialog_image;
    public String dialog_content;
    public String dialogue_image;
    public String dialogue_content;

    // 评论类型
    public int targetType;

    public long targetId;

    /**
     * 转载时使用
     */
    public long source_id;// 原朵呗id
    public long source_dashboard;
    public String load_more;


    /* 回复中的查看更多 */
    public User reply_account;
    /**
     * *****************视频 
     */
    public long video_id;
    public String video_name;
    public String video_desc;
    public String video_file;
    public String video_url;
    public String video_logo;
    public boolean video_flag;
    public int video_parent;// 视频朵呗
    public int video_parent_user;
    
    /*收藏数*/
    public int collect_num;
    
    /*收藏状态*/
    public boolean collect_flag;

    /**
     * Leaves every field at its Java default (0, false or null) for callers to fill in directly.
     */
    public Dashboard() {
        super();
    }

    /**
     * Copies each argument into the field of the same name, except reblog_flag, which goes into
     * rebolg_flag. Lists and user objects are stored by reference, not copied. local_dashboard_id
     * and the upload and send state flags are left at their defaults.
     */
    public Dashboard(long dashboard_id, long account_id, long parent_id,
                     long parent_dashboard, int dashboard_type, long dashboard_data,
                     String dashboard_title, String dashboard_image,
                     String dashboard_content, String reblog_image,
                     String reblog_content, int permission_type,
                     String dashboard_time, double lat, double lng,
                     String dashboard_tag, String source_client, String source_url,
                     boolean dashboard_flag, boolean reblog_flag, boolean zt_flag,
                     boolean block_flag, NYXUser account, User parent_account,
                     User source_account, boolean hide_head, boolean like_flag,
                     List<String> hrefs, List<NYXUser> at_list, long text_id,
                     long category_id, long author_id, List<String> text_images,
                     String text_content, String create_time, int notes_num,
                     boolean readmore_flag, boolean delete_flag, boolean comment_flag,
                     boolean anony_flag, long photo_id, String photo_name,
                     String photo_desc, int photo_size, String big_path, int width,
                     int height, long array_id, String array_data, String array_image,
                     String array_content, List<Photo> photos,
                     long dialog_id, long comment_id, String dialog_image,
                     String dialog_content, String dialogue_image,
                     String dialogue_content, int targetType, long targetId,
                     long source_id, long source_dashboard, String load_more,
                     long rebolg_level,
                     List<String> dashboard_hrefs, long dashboard_image_width,
                     long dashboard_image_height, List<String> reblog_hrefs,
                     long reblog_image_width, long reblog_image_height,
                     String source_content, String source_image,
                     List<String> source_hrefs, long source_image_width,
                     long source_image_height, User reply_account, String text_title,
                     long video_id, String video_name, String video_desc,
                     String video_file, String video_url, String video_logo,
                     boolean video_flag, int video_parent, int video_parent_user,
                     int collect_num, boolean collect_flag) {
        this.text_title = text_title;
        this.dashboard_id = dashboard_id;
        this.account_id = account_id;
        this.parent_id = parent_id;
        this.parent_dashboard = parent_dashboard;
        this.dashboard_type = dashboard_type;
        this.dashboard_data = dashboard_data;
        this.dashboard_title = dashboard_title;
        // 文字+图片
        this.dashboard_image = dashboard_image;
        this.dashboard_content = dashboard_content;
        this.reblog_image = reblog_image;
        this.reblog_content = reblog_content;
        this.permission_type = permission_type;
        this.dashboard_time = dashboard_time;
        this.lat = lat;
        this.lng = lng;
        this.dashboard_tag = dashboard_tag;
        this.source_client = source_client;
        this.source_url = source_url;
        this.dashboard_flag = dashboard_flag;
        rebolg_flag = reblog_flag;
        this.zt_flag = zt_flag;
        this.block_flag = block_flag;
        this.account = account;
        this.parent_account = parent_account;
        this.source_account = source_account;
        this.hide_head = hide_head;
        this.like_flag = like_flag;
        this.hrefs = hrefs;
        this.at_list = at_list;
        // 文章
        this.text_id = text_id;
        this.category_id = category_id;
        this.author_id = author_id;
        this.text_images = text_images;
        this.text_content = text_content;
        // 时间轴
        this.create_time = create_time;
        this.notes_num = notes_num;
        this.readmore_flag = readmore_flag;
        this.delete_flag = delete_flag;
        this.comment_flag = comment_flag;
        // 私密-匿名
        this.anony_flag = anony_flag;
        // photo_id
        this.photo_id = photo_id;
        this.photo_name = photo_name;
        this.photo_desc = photo_desc;
        this.photo_size = photo_size;
        this.big_path = big_path;
        this.width = width;
        this.height = height;
        // array_id
        this.array_id = array_id;
        this.array_data = array_data;
        this.array_image = array_image;
        this.array_content = array_content;
        this.photos = photos;
        this.dialog_id = dialog_id;
        this.comment_id = comment_id;
        this.dialog_image = dialog_image;
        this.dialog_content = dialog_content;
        this.dialogue_image = dialogue_image;
        this.dialogue_content = dialogue_content;
        this.targetType = targetType;
        this.targetId = targetId;
        this.source_id = source_id;
        this.source_dashboard = source_dashboard;
        this.load_more = load_more;
        this.rebolg_level = rebolg_level;
        this.dashboard_hrefs = dashboard_hrefs;
        this.dashboard_image_width = dashboard_image_width;
        this.dashboard_image_height = dashboard_image_height;
        this.reblog_hrefs = reblog_hrefs;
        this.reblog_image_width = reblog_image_width;
        this.reblog_image_height = reblog_image_height;
        this.source_content = source_content;
        this.source_image = source_image;
        this.source_hrefs = source_hrefs;
        this.source_image_width = source_image_width;
        this.source_image_height = source_image_height;

        this.reply_account = reply_account;

        // 视频
        this.video_id = video_id;
        this.video_name = video_name;
        this.video_desc = video_desc;
        this.video_file = video_file;
        this.video_url = video_url;
        this.video_logo = video_logo;
        this.video_flag = video_flag;
        this.video_parent = video_parent;
        this.video_parent_user = video_parent_user;
        
        /*收藏数*/
        this.collect_num = collect_num;
        /*收藏状态*/
        this.collect_flag = collect_flag;
    }
    
    /**
     * Static, so one map serves every Dashboard; transient has no effect because static fields are
     * never serialized. Keys are held weakly and each value is a temporary publish id. The map
     * stays null until the first addPublishListener call.
     */
    private static transient WeakHashMap<Uploader.IPublishResultListener, Long> mPublishSuccessL;
    /**
     * Passes both the temporary id and the final id to every listener registered under tempId. If
     * no listener was ever registered, or all have been collected, nothing happens.
     */
    public void onPublishResultSuccess(long tempId, long id) {
        if (mPublishSuccessL == null || mPublishSuccessL.isEmpty())
            return;
        for (Map.Entry<Uploader.IPublishResultListener, Long> l : mPublishSuccessL
                .entrySet()) {
            // The Long value is unboxed, so ids are compared numerically rather than by object
            // identity.
            if (l.getValue() == tempId) {
                if (l.getKey() != null) {
                    l.getKey().onPublishResultSuccess(tempId, id);
                }
            }
        }
    }
    
    /**
     * Uses the same tempId matching as the success path but hands over only the temporary id.
     */
    public void onPublishResultFailed(long tempId) {
        if (mPublishSuccessL == null || mPublishSuccessL.isEmpty())
            return;
        for (Map.Entry<Uploader.IPublishResultListener, Long> l : mPublishSuccessL
                .entrySet()) {
            if (l.getValue() == tempId) {
                if (l.getKey() != null) {
                    l.getKey().onPublishResultFailed(tempId);
                }
            }
        }
    }
    
    /**
     * Adds the listener only if no listener already tracks tempId. After add(A,5), a call to
     * add(B,5) is ignored and only A hears about 5. Adding A again with 6 replaces A's entry,
     * because keys are unique.
     */
    public void addPublishListener(Uploader.IPublishResultListener l,
                                                      long tempId) {
        if (mPublishSuccessL == null) {
            mPublishSuccessL = new WeakHashMap<Uploader.IPublishResultListener, Long>();
        }
        if (!mPublishSuccessL.containsValue(tempId)) {
            mPublishSuccessL.put(l, tempId);
        }
    }

    /**
     * Maps each delete listener to the post it watches; shared by all instances and lazily
     * created.
     */
    private static transient WeakHashMap<IDeleteDashboardListener, Dashboard> mDeleteDashboardL;
    /**
     * containsValue uses Dashboard.equals, so if any listener already watches a post with the same
     * dashboard_id and local_dashboard_id, the new listener is not added.
     */
    public void addOnDeleteDashboard(IDeleteDashboardListener l,
                                                        Dashboard data) {
        if (mDeleteDashboardL == null) {
            mDeleteDashboardL = new WeakHashMap<Dashboard.IDeleteDashboardListener, Dashboard>();
        }
        if (!mDeleteDashboardL.containsValue(data)) {
            mDeleteDashboardL.put(l, data);
        }
    }
    
    /**
     * Maps each change listener to the single post it watches; created on first registration.
     */
    private static transient WeakHashMap<IDashboardChangeListener, Dashboard> mChangeDashboardL;
    /**
     * Matches on dashboard_id only, so data must be non-null because its id is read for every
     * entry. Each matching listener receives the new data object, not the one it registered with.
     */
    public void onDashboardChange(Dashboard data) {
        if (mChangeDashboardL == null || mChangeDashboardL.isEmpty())
            return;
        for (Map.Entry<IDashboardChangeListener, Dashboard> l : mChangeDashboardL
                .entrySet()) {
            if (l.getValue() != null
                    && l.getValue().dashboard_id == data.dashboard_id) {
                if (l.getKey() != null) {
                    l.getKey().changeDashboard(data);
                }
            }
        }
    }

    /**
     * A registered post matches when both have the same non-zero local_dashboard_id or the same
     * non-zero dashboard_id. If local 3/server 0 is registered, then data with local 3/server 99
     * matches through the local id. A registered post with both ids at 0 never matches.
     */
    public void onDeleteDashboard(Dashboard data) {
        if (mDeleteDashboardL == null || mDeleteDashboardL.isEmpty())
            return;
        for (Map.Entry<IDeleteDashboardListener, Dashboard> l : mDeleteDashboardL
                .entrySet()) {
            if (l.getValue() != null
                    && ((l.getValue().local_dashboard_id != 0 && l.getValue().local_dashboard_id == data.local_dashboard_id) || (l
                            .getValue().dashboard_id != 0 && l.getValue().dashboard_id == data.dashboard_id))) {
                if (l.getKey() != null) {
                    l.getKey().deleteDashboard(data);
                }
            }
        }
    }

    /**
     * Stores the pair when the listener is new, or when it currently watches a different
     * dashboard_id. Each listener therefore follows one post, and the latest call wins;
     * re-registering with the same id keeps the earlier object.
     */
    public void addOnDashboardChangeListeren(IDashboardChangeListener l,
                                                                Dashboard data) {
        if (mChangeDashboardL == null) {
            mChangeDashboardL = new WeakHashMap<Dashboard.IDashboardChangeListener, Dashboard>();
        }
        if (!mChangeDashboardL.containsKey(l)
                || mChangeDashboardL.get(l).dashboard_id != data.dashboard_id) {
            mChangeDashboardL.put(l, data);
        }
    }

    /**
     * Shares the class lock with addProgress, so a broadcast and a registration cannot interleave.
     * A null name returns at once; otherwise every listener registered under an equal name is
     * notified.
     */
    public static synchronized void onProgressClick(String name) {
        if (name == null || iProgressMap == null || iProgressMap.isEmpty())
            return;
        for (Map.Entry<IProgressListener, String> l : iProgressMap.entrySet()) {
            if (l.getValue() != null && l.getValue().equals(name)) {
                l.getKey().onProgressClicked();
            }
        }
    }

    /**
     * Weak-keyed map from progress listener to name, created by the first addProgress call.
     */
    private static WeakHashMap<IProgressListener, String> iProgressMap;

    /**
     * Skips the put only when the listener is already present and the name is already held by some
     * listener. Example: with A→"x" and B→"y", calling add(A,"y") is skipped, add(A,"z") moves A
     * to "z", and add(C,"x") adds C alongside A.
     */
    public static synchronized void addProgress(IProgressListener l,
                                                String name) {
        if (iProgressMap == null) {
            iProgressMap = new WeakHashMap<IProgressListener, String>();
        }
        if (!iProgressMap.containsKey(l)
                || (!iProgressMap.values().contains(name))) {
            iProgressMap.put(l, name);
        }
    }

    /**
     * Callback for onDeleteDashboard; it receives the dashboard passed to that call, not the
     * registered one.
     */
    public static interface IDeleteDashboardListener {
        public void deleteDashboard(Dashboard data);
    }

    /**
     * Callback for onDashboardChange, which hands it the changed post.
     */
    public static interface IDashboardChangeListener {
        public void changeDashboard(Dashboard data);
    }

    /**
     * Objects that are not Dashboards are never equal. Posts (id 10, local 0) and (id 10, local 4)
     * are unequal because both ids must match.
     */
    @Override
    public boolean equals(Object o) {
        // 这个方法重写的是object中的equals方法
        // dashboard 的判断依据是dashboard_id和local_dashboard_id
        if (!(o instanceof Dashboard)) {
            return false;
        } else {
            // o对下向转型
            return dashboard_id == ((Dashboard) o).dashboard_id
                    && local_dashboard_id == ((Dashboard) o).local_dashboard_id;
        }
    }

    /**
     * Sums dashboard_id and account_id and keeps the low 32 bits of the long; ids 5 and 7 give 12.
     */
    @Override
    public int hashCode() {
        return (int) (dashboard_id + account_id);
    }

}
