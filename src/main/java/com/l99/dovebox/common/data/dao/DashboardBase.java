/*
 * Holds the core fields of a timeline post as final public values that are set once by the single
 * constructor and never changed afterwards. It covers ids, parent links, type, text and image,
 * reblog content, privacy, time, location, tag, source, display flags, the three related users and
 * topic links. Being abstract, it can only be created through a subclass that calls this
 * constructor.
 */
package com.l99.dovebox.common.data.dao;

import java.io.Serializable;
import java.util.List;

public abstract class DashboardBase implements Serializable {
    private static final long serialVersionUID = 5813855887678776340L;
    // 朵呗Id
    public final long dashboard_id;
    // 作者所属id
    public final long account_id;

    public final long parent_id;
    public final long parent_dashboard;

    // 类型
    public final int dashboard_type;

    /**
     * 文字+图片
     */
    public final long dashboard_data;
    public final String dashboard_title;
    public final String dashboard_image;
    public final String dashboard_content;

    public final String reblog_image;
    
    /**
     * 转载
     */
    public final String reblog_content;
    
    public final int permission_type;// 是否私密

    public final String dashboard_time;

    public final double lat;
    public final double lng;

    public final String dashboard_tag;// 标签
    
    public final String source_client;// 来源
    public final String source_url;

    public final boolean dashboard_flag;

    public final boolean rebolg_flag;

    public final boolean zt_flag;

    public final boolean block_flag;// 不显示

    /**
     * Typed as User, whereas Dashboard keeps its author as NYXUser.
     */
    public final User account;

    public final User parent_account;

    public final User source_account;
    
    public final boolean hide_head;
    
    
    public final boolean like_flag;
    
    /**
     * final only fixes the reference; the list is stored as passed in, so its contents can still
     * change.
     */
    public final List<String> hrefs;

    /**
     * Must assign every final field exactly once, so adding a field means adding a parameter here.
     * reblog_flag is stored in rebolg_flag.
     */
    public DashboardBase(long dashboard_id, long account_id, long parent_id,
                         long parent_dashboard, int dashboard_type, long dashboard_data,
                         String dashboard_title, String dashboard_image,
                         String dashboard_content, String reblog_image,
                         String reblog_content, int permission_type,
                         String dashboard_time, double lat, double lng,
                         String dashboard_tag, String source_client, String source_url,
                         boolean dashboard_flag, boolean reblog_flag, boolean zt_flag,
                         boolean block_flag, User account, User parent_account,
                         User source_account, boolean hide_head,boolean like_flag,
                         List<String> hrefs) {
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
        this.rebolg_flag = reblog_flag;
        this.zt_flag = zt_flag;
        this.block_flag = block_flag;
        this.account = account;
        this.parent_account = parent_account;
        this.source_account = source_account;
        this.hide_head = hide_head;
        this.like_flag = like_flag;
        this.hrefs = hrefs;
    }

}
