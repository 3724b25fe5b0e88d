/*
 * Holds one notification record received for an account: feed, actor, type, target post and
 * comment ids, status, text, image, icon and the acting user. Every field except read_flag is
 * final and set once by the constructor, which copies its fifteen arguments in order.
 */
package com.l99.dovebox.common.data.dao;

import com.l99.nyx.data.dto.NYXUser;

import java.io.Serializable;

public class Notify implements Serializable {
    private static final long serialVersionUID = 8464680581674490696L;
    public final long feed_id;
    public final long actor_id;
    public final int type_id;
    public final long account_id;
    public final String create_time;
    /**
     * The only non-final field, so the read state can be changed after construction.
     */
    public boolean read_flag;
    public final long dashboard_id;
    public final long comment_id;
    public final int status;
    public final int dashboard_type;
    public final String title;
    public final String text;
    public final String image;
    public final String icon;
    public final NYXUser actor;

    /**
     * Stores actor as given, so it may be null if the caller passes null.
     */
    public Notify(long feed_id, long actor_id, int type_id,
            long account_id, String create_time, boolean read_flag,
                  long dashboard_id, long comment_id, int status,
                  int dashboard_type, String title, String text, String image,
                  String icon, NYXUser actor) {
        this.feed_id = feed_id;
        this.actor_id = actor_id;
        this.type_id = type_id;
        this.account_id = account_id;
        this.create_time = create_time;
        this.read_flag = read_flag;
        this.dashboard_id = dashboard_id;
        this.comment_id = comment_id;
        this.status = status;
        this.dashboard_type = dashboard_type;
        this.title = title;
        this.text = text;
        this.image = image;
        this.icon = icon;
        this.actor = actor;
    }
}
