/*
 * Renders the header of one dashboard post's detail screen. It inflates a layout and fills it from
 * a Dashboard object: title, body, photos, repost block, @-mentions, time and reply count. It also
 * switches the action buttons by login state, by ownership and by the viewer's relation to the
 * author. Callers call setFragment before bindData, because bindData and the time and reply logic
 * read and write the fragment's count field, which holds the shared reply count. bindUser, isMe,
 * setVillage and setComment then fill in the other parts. Clicks go through one switch on view
 * ids, which opens screens, starts login or register for a result, or sends requests through
 * DoveboxClient; most handlers cast the context to DashboardContent.
 */
package com.l99.dovebox.base.business.dashboard.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.base.BaseApplication;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.base.business.dashboard.activity.fragment.DashboardcontentFragment2;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.base.interfaces.OnConfirmListener;
import com.l99.dovebox.base.util.L99Helper;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.friends.FriendUtils;
import com.l99.dovebox.business.friends.dao.NumberInfo;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.dovebox.business.post.activity.EditDoveAction;
import com.l99.dovebox.business.post.map.googlemap.VillageLocation;
import com.l99.dovebox.business.register.fragment.RegisterFatherActivity;
import com.l99.dovebox.common.contant.DashboardPattern;
import com.l99.dovebox.common.data.dao.Comment;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.Village;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.dovebox.common.httpclient.PhotoAppend;
import com.l99.dovebox.common.widget.AdaptiveLayout;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.Start;
import com.l99.utils.Utils;
import com.l99.widget.WebLimitImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as listener for three sources: view clicks, dialog button clicks, and dashboard change
 * callbacks, which edit() registers before opening the editor.
 */
public class DashboardItem extends LinearLayout implements View.OnClickListener, DialogInterface.OnClickListener, Dashboard.IDashboardChangeListener {

    private WebLimitImageView avatar;
    private TextView name, dove_title, dove_content, reply, time, add_friend, add_attention, add_chatting, source_view, dash_village, redove_content;
    private LinearLayout dove_linearlayout;
    private ImageView quote;

    /**
     * Only its null-ness and size are read, in showDashboardTime, where a non-null list overrides
     * the divider visibility chosen from the fragment's count.
     */
    private List<Comment> mComment;
    private Dashboard mDashboard;
    /**
     * Set to true in showReplyContent when a repost carries an image; nothing in this class sets
     * it back to false.
     */
    public boolean isRedove = false;
    /**
     * Holds exactly one URL, built from dashboard_image, and is handed to redove_photo as its
     * thumbnail list.
     */
    private ArrayList<String> mPhotoUrl;
    private PhotosItemDashboard redove_photo;
    /**
     * The author's user record from bindUser; addFriend, addAttention, addChatting and inChatting
     * all act on it.
     */
    private NYXUser nyxUser;
    /**
     * Root of the inflated layout; almost every child lookup goes through it, and initResource
     * replaces it on each call.
     */
    private View view;
    /**
     * Must be set before bindData, showDashboardTime, setaddCommentLine, login or register run,
     * since each of them reads count or starts an activity through it.
     */
    private DashboardcontentFragment2 mFrag;
    private TextView empty_text;
    private TextView commentLine;
    private MPDashboardLayout dove_photo_root;
    /**
     * Passed to the map screen by goMap; stays as it was when setVillage receives null.
     */
    private Village mVillage;


    public DashboardItem(Context context) {
        super(context);
        initResource();
    }

    public DashboardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResource();
    }

    public void setFragment(DashboardcontentFragment2 fragment) {
        mFrag = fragment;
    }

    public void setComment(List<Comment> comment) {
        mComment = comment;
    }

    public void resetResource() {
        this.removeAllViews();
        initResource();
    }

    /**
     * Runs from both constructors and from resetResource. Each call inflates a fresh layout and
     * rebinds every widget field, so listeners and visibility set by an earlier bind are lost
     * until bindData, bindUser and the others run again. Inflating with a null parent means the
     * layout root's own layout_ attributes are dropped and addView uses this LinearLayout's
     * default params.
     */
    public void initResource() {
        view = LayoutInflater.from(getContext()).inflate(R.layout.layout_dashboard_content, null);
        addView(view);

        time = (TextView) view.findViewById(R.id.time);
        add_friend = (TextView) view.findViewById(R.id.dashboard_add_friend);
        add_attention = (TextView) view.findViewById(R.id.dashboard_add_attention);
        add_chatting = (TextView) view.findViewById(R.id.dashboard_add_chatting);
        // village info
        dash_village = (TextView) view.findViewById(R.id.dashboard_village);
        // Tapping the place name leads to goMap.
        dash_village.setOnClickListener(this);

        redove_content = (TextView) view.findViewById(R.id.redove_content);
        redove_photo = (PhotosItemDashboard) view.findViewById(R.id.redove_photo);
        empty_text = (TextView) view.findViewById(R.id.empty_text);
        quote = (ImageView) view.findViewById(R.id.quote);
        dove_linearlayout = (LinearLayout) view.findViewById(R.id.source_user_root);
        avatar = (WebLimitImageView) view.findViewById(R.id.avatar);
        // Avatar taps go to userdomain, which opens parent_account.
        avatar.setOnClickListener(this);
        name = (TextView) view.findViewById(R.id.name);
        dove_title = (TextView) view.findViewById(R.id.dove_title);
        dove_content = (TextView) view.findViewById(R.id.dove_content);
        // The mask applies to text set afterwards, so web URLs in the body become tappable once
        // showDashboardContent sets its text.
        dove_content.setAutoLinkMask(Linkify.WEB_URLS);
        dove_photo_root = (MPDashboardLayout) view.findViewById(R.id.dashboard_photo_root);
        reply = (TextView) view.findViewById(R.id.reply_num22);
        source_view = (TextView) view.findViewById(R.id.view_source_dashboard);
    }

    /**
     * Used for relationship 2. It hides the add-friend button and its divider, keeps chat
     * clickable, and shows the follow button as a disabled, recoloured "following" label.
     */
    private void isFriend() {
        add_friend.setVisibility(View.GONE);
        view.findViewById(R.id.dashboard_img_small_line1).setVisibility(View.GONE);
        view.findViewById(R.id.dashboard_img_small_line2).setVisibility(View.VISIBLE);
        add_chatting.setVisibility(View.VISIBLE);
        add_chatting.setOnClickListener(this);
        add_attention.setVisibility(View.VISIBLE);
        add_attention.setText(getContext().getString(R.string.title_user_following));
        add_attention.setEnabled(false);
        add_attention.setOnClickListener(null);
        add_attention.setTextColor(getContext().getResources().getColor(R.color.already_follow));
        //说明是好友
    }

    /**
     * Used for relationship 1. The add-friend button stays visible but is disabled with the
     * pending-verification text, follow is locked as "following", and chat stays clickable.
     */
    private void verify() {
        add_friend.setVisibility(View.VISIBLE);
        view.findViewById(R.id.dashboard_img_small_line1).setVisibility(View.VISIBLE);
        view.findViewById(R.id.dashboard_img_small_line2).setVisibility(View.VISIBLE);
        add_friend.setOnClickListener(null);
        add_friend.setText(getContext().getString(R.string.verification_doing));
        add_friend.setEnabled(false);
        add_friend.setTextColor(getContext().getResources().getColor(R.color.already_follow));
        add_chatting.setVisibility(View.VISIBLE);
        add_chatting.setOnClickListener(this);
        add_attention.setVisibility(View.VISIBLE);
        add_attention.setOnClickListener(null);
        add_attention.setText(getContext().getString(R.string.title_user_following));
        add_attention.setEnabled(false);
        add_attention.setTextColor(getContext().getResources().getColor(R.color.already_follow));
        //说明在认证中
    }

    /**
     * Used for any relationship other than 1 or 2. All three buttons are visible and clickable,
     * though bindUser may lock the follow button right afterwards through isFollowed.
     */
    private void friendNoRelation() {
        view.findViewById(R.id.dashboard_img_small_line2).setVisibility(View.VISIBLE);
        add_attention.setVisibility(View.VISIBLE);
        add_friend.setVisibility(View.VISIBLE);
        view.findViewById(R.id.dashboard_img_small_line1).setVisibility(View.VISIBLE);
        add_chatting.setVisibility(View.VISIBLE);
        add_attention.setOnClickListener(this);
        add_friend.setOnClickListener(this);
        add_chatting.setOnClickListener(this);
        //说明是不相关
    }

    /**
     * Overrides only the follow button. bindUser calls it after the relationship method when
     * follow is non-zero, so it wins over friendNoRelation's clickable state.
     */
    private void isFollowed() {
        view.findViewById(R.id.dashboard_img_small_line2).setVisibility(View.VISIBLE);
        add_attention.setVisibility(View.VISIBLE);
        add_attention.setText(getContext().getString(R.string.title_user_following));
        add_attention.setEnabled(false);
        add_attention.setOnClickListener(null);
        add_attention.setTextColor(getContext().getResources().getColor(R.color.already_follow));
        //已经关注
    }

    /**
     * Owner view of a post whose client string differs from the one checked in isMe. Only the
     * single delete button shows, and the relation buttons row is hidden.
     */
    private void deleteDashboard() {
        view.findViewById(R.id.delete_one).setVisibility(View.VISIBLE);
        view.findViewById(R.id.delete_one).setOnClickListener(this);
        view.findViewById(R.id.delete_edit).setVisibility(View.GONE);
        view.findViewById(R.id.dashboard_img_small_line2).setVisibility(View.GONE);
        view.findViewById(R.id.dashboard_add_btns).setVisibility(View.GONE);
    }

    /**
     * Owner view of an original post from the checked client. Both edit and delete show, and both
     * route to onClick.
     */
    private void editDashboard() {
        view.findViewById(R.id.delete_one).setVisibility(View.GONE);
        view.findViewById(R.id.delete_edit).setVisibility(View.VISIBLE);
        view.findViewById(R.id.dashboard_add_btns).setVisibility(View.GONE);
        view.findViewById(R.id.edit).setVisibility(View.VISIBLE);
        view.findViewById(R.id.edit).setOnClickListener(this);
        view.findViewById(R.id.delete2).setVisibility(View.VISIBLE);
        view.findViewById(R.id.delete2).setOnClickListener(this);
        //查看自己的情况，可以编辑和删除
    }

    /**
     * Owner view of their own repost. Edit is hidden, so only delete is offered.
     */
    private void deleteReply() {
        view.findViewById(R.id.delete_edit).setVisibility(View.VISIBLE);
        view.findViewById(R.id.edit).setVisibility(View.GONE);
        view.findViewById(R.id.delete2).setVisibility(View.VISIBLE);
        view.findViewById(R.id.delete2).setOnClickListener(this);
        view.findViewById(R.id.dashboard_delete_lines).setVisibility(View.GONE);
        view.findViewById(R.id.dashboard_img_small_line2).setVisibility(View.GONE);
        view.findViewById(R.id.dashboard_add_btns).setVisibility(View.GONE);
        //查看自己回复的情况只能删除
    }

    /**
     * Swaps the relation bar for the login/register prompt. Both buttons start activities for
     * result code 360 through the fragment.
     */
    private void showLogin() {
        view.findViewById(R.id.dashboard_login_register).setVisibility(View.VISIBLE);
        view.findViewById(R.id.dashboard_add_login).setOnClickListener(this);
        view.findViewById(R.id.dashboard_add_register).setOnClickListener(this);
        view.findViewById(R.id.dashboard_rela).setVisibility(View.GONE);
        view.findViewById(R.id.dashboard_img_small_line2).setVisibility(View.VISIBLE);
    }

    /**
     * Builds one clickable label per mentioned user. When the list is null or empty it returns
     * early and leaves at_layout as the layout defines it.
     */
    private void showAt() {
        if (null == mDashboard.at_list || mDashboard.at_list.size() == 0) {
            return;
        }
        AdaptiveLayout at_layout = (AdaptiveLayout) view.findViewById(R.id.at_layout);
        // Clearing first keeps a second bind from appending duplicate labels.
        at_layout.removeAllViews();
        at_layout.setVisibility(View.VISIBLE);
        for (int i = 0; i < mDashboard.at_list.size(); i++) {
            TextView at_tv = new TextView((DashboardContent) getContext());
            at_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dashboard_at2, 0, 0, 0);
            // The three trailing spaces are the only gap between neighbouring names in the flowing
            // layout.
            at_tv.setText(mDashboard.at_list.get(i).name + "   ");
            // The listener captures this element rather than the loop index, so each label opens
            // its own user's UserDomain.
            final NYXUser user = mDashboard.at_list.get(i);
            at_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle extras = new Bundle();
                    extras.putSerializable("user", user);
                    Start.start((DashboardContent) getContext(), UserDomain.class, extras);
                    ((DashboardContent) getContext()).overridePendingTransition(com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                }
            });
            at_layout.addView(at_tv);
        }
    }

    /**
     * Runs only for reposts (rebolg_flag). dashboard_content and dashboard_image fill the redove
     * area, and source_account fills the quoted author block with avatar and name.
     */
    private void showReplyContent() {
        // reply root view
        if (mDashboard == null || !mDashboard.rebolg_flag) {
            return;
        }
        source_view.setVisibility(View.VISIBLE);
        source_view.setOnClickListener(this);

        // The container shows when either field is present; each child below shows only when its
        // own field is non-empty.
        if (!TextUtils.isEmpty(mDashboard.dashboard_content) || !TextUtils.isEmpty(mDashboard.dashboard_image)) {
            view.findViewById(R.id.redove_root).setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mDashboard.dashboard_content)) {
            redove_content.setVisibility(View.VISIBLE);
            redove_content.setText(DashboardPattern.clear(mDashboard.dashboard_content));
        }
        if (!TextUtils.isEmpty(mDashboard.dashboard_image)) {
            isRedove = true;
            mPhotoUrl = new ArrayList<String>();
            redove_photo.setVisibility(View.VISIBLE);
            mPhotoUrl.add(PhotoAppend.appendDashboardUrl(mDashboard.dashboard_image));
            redove_photo.setThumbnails(mPhotoUrl);
            redove_photo.loadPhoto(1, 1, mDashboard.dashboard_image);
        }
        // source info
        empty_text.setVisibility(View.VISIBLE);
        quote.setVisibility(View.VISIBLE);
        dove_linearlayout.setVisibility(View.VISIBLE);
        if (mDashboard.source_account != null && !TextUtils.isEmpty(mDashboard.source_account.photo_path)) {
            avatar.loadWebImage(DoveboxAvatar.avatar50(mDashboard.source_account.photo_path));
            // The listener is attached again here, but the handler, userdomain, reads
            // parent_account, not source_account.
            avatar.setOnClickListener(this);
        }
        if (mDashboard.source_account != null && !TextUtils.isEmpty(mDashboard.source_account.name)) {
            name.setText(DashboardPattern.clear(mDashboard.source_account.name));
        }
    }

    /**
     * Picks title and body by dashboard_type and repost flag, then always rebuilds the photos.
     * Type 10 with text_images (not a repost) shows only text_title and hides the body. Type 30
     * (not a repost) shows only video_name. Reposts use dashboard_title and source_content. Other
     * originals go through the switch: for example, type 20 shows photo_name over photo_desc, and
     * type 21 shows only array_content.
     */
    private void showDashboardContent() {
        if (mDashboard == null) {
            return;
        }
        if (mDashboard.dashboard_type == 10 && !mDashboard.rebolg_flag && null != mDashboard.text_images) {
            if (!TextUtils.isEmpty(mDashboard.text_title)) {
                dove_title.setVisibility(View.VISIBLE);
                dove_title.setText(DashboardPattern.clear(mDashboard.text_title));
            }
            dove_content.setVisibility(View.GONE);
        } else if (mDashboard.dashboard_type == 30 && !mDashboard.rebolg_flag) {
            if (!TextUtils.isEmpty(mDashboard.video_name)) {
                dove_title.setVisibility(View.VISIBLE);
                dove_title.setText(DashboardPattern.clear(mDashboard.video_name));
            }
            dove_content.setVisibility(View.GONE);
        } else {
            // These empty defaults mean an unrecognised type leaves the title and body views
            // untouched.
            String dove_title_string = "";
            String dove_content_string = "";

            if (mDashboard.rebolg_flag) {
                dove_title_string = mDashboard.dashboard_title;
                dove_content_string = mDashboard.source_content;

                if (!TextUtils.isEmpty(dove_title_string)) {
                    dove_title.setVisibility(View.VISIBLE);
                    dove_title.setText(DashboardPattern.clear(dove_title_string));
                } else {
                    // Clears text left by an earlier bind, for example when changeDashboard reuses
                    // this view. Visibility is left as it was.
                    dove_title.setText("");
                }
                if (!TextUtils.isEmpty(dove_content_string)) {
                    dove_content.setVisibility(View.VISIBLE);
                    dove_content.setText(DashboardPattern.clear(dove_content_string));
                } else {
                    dove_content.setText("");
                }
            } else {
                switch (mDashboard.dashboard_type) {
                    case 10:
                        dove_title_string = mDashboard.text_title;
                        dove_content_string = mDashboard.source_content;
                        break;
                    case 20:
                        dove_title_string = mDashboard.photo_name;
                        dove_content_string = mDashboard.photo_desc;
                        break;
                    case 21:
                        dove_content_string = mDashboard.array_content;
                        break;
                    case 30:
                        dove_title_string = mDashboard.video_name;
                        dove_content_string = mDashboard.video_desc;
                        break;
                }
                if (!TextUtils.isEmpty(dove_title_string)) {
                    // The spacer above the title shows only for originals that have a title. The
                    // repost branch never touches it.
                    view.findViewById(R.id.dashboard_item_empty).setVisibility(View.VISIBLE);
                    dove_title.setVisibility(View.VISIBLE);
                    dove_title.setText(DashboardPattern.clear(dove_title_string));
                }
                if (!TextUtils.isEmpty(dove_content_string)) {
                    dove_content.setVisibility(View.VISIBLE);
                    dove_content.setText(DashboardPattern.clear(dove_content_string));
                }
            }
        }
        // Photos are rebuilt on every path that gets past the null check, including the two
        // title-only branches.
        loadPhotos(mDashboard);
    }

    /**
     * Sets up owner controls. Logged out, it shows the login prompt. Logged in, it acts only when
     * the post's account long_no equals the current user's and the type is 10, 20, 21 or 30. For
     * example, type 20 from another client and not a repost leads to deleteDashboard. Anyone
     * else's post changes nothing here.
     */
    public void isMe() {
        if (null == DoveboxApp.getInstance().getUser_2()) {
            showLogin();
            return;
        }
        if (mDashboard == null) {
            return;
        }
        if (mDashboard.account.long_no == DoveboxApp.getInstance().getUser_2().long_no) {
            if (mDashboard.dashboard_type == 10 || mDashboard.dashboard_type == 20 || mDashboard.dashboard_type == 21 || mDashboard.dashboard_type == 30) {
                // The comparison is case-sensitive. Originals from this exact client string get
                // edit plus delete, other originals get delete only, and reposts get deleteReply.
                if (mDashboard.source_client.equals("DoveBoxForGPhone") && !mDashboard.rebolg_flag) {
                    editDashboard();
                } else if (!mDashboard.source_client.equals("DoveBoxForGPhone") && !mDashboard.rebolg_flag) {
                    deleteDashboard();
                } else if (mDashboard.rebolg_flag) {
                    deleteReply();
                }
            }
        }
    }

    /**
     * Stores the user before any early return, so chat and friend actions can still use it even
     * when the relation bar is not set up. Example: relationship 0 with follow 1 first runs
     * friendNoRelation, making follow clickable, then isFollowed locks it as "following".
     */
    public void bindUser(NYXUser nyxuesr) {
        nyxUser = nyxuesr;
        if (null == DoveboxApp.getInstance().getUser_2()) {
            showLogin();
            return;
        }
        if (mDashboard == null) {
            return;
        }
        if (nyxUser == null) {
            return;
        }
        // The account matching L99Helper.longNO skips the relationship and follow logic and gets
        // only the chat button, through systemGirl.
        if (nyxUser.long_no == L99Helper.longNO) {
            systemGirl();
        } else {
            if (nyxUser.relationship == 2) {
                isFriend();
            } else if (nyxUser.relationship == 1) {
                verify();
            } else {
                friendNoRelation();
            }
            // Any non-zero follow value counts as already following.
            if (0 != nyxUser.follow) {
                isFollowed();
            } else {
                add_attention.setVisibility(View.VISIBLE);
                add_attention.setOnClickListener(this);
            }
        }
        // Undoes the login prompt that bindData may have shown before a user was known.
        view.findViewById(R.id.dashboard_rela).setVisibility(View.VISIBLE);
        view.findViewById(R.id.dashboard_login_register).setVisibility(View.GONE);
    }

    /**
     * Hides the friend and follow buttons and both dividers, and leaves only the chat button
     * clickable.
     */
    private void systemGirl() {
        view.findViewById(R.id.dashboard_add_friend).setVisibility(View.GONE);
        view.findViewById(R.id.dashboard_img_small_line1).setVisibility(View.GONE);
        view.findViewById(R.id.dashboard_add_attention).setVisibility(View.GONE);
        view.findViewById(R.id.dashboard_img_small_line2).setVisibility(View.GONE);
        view.findViewById(R.id.dashboard_add_chatting).setVisibility(View.VISIBLE);
        view.findViewById(R.id.dashboard_add_chatting).setOnClickListener(this);
    }

    /**
     * Entry point for a new post. It shows either the login prompt or the relation bar, seeds the
     * shared count, then fills mentions, repost block, content and time in that order. setFragment
     * must have been called first.
     */
    public void bindData(Dashboard data) {
        mDashboard = data;
        if (DoveboxApp.getInstance().getUser_2() == null) {
            showLogin();
        } else {
            view.findViewById(R.id.dashboard_rela).setVisibility(View.VISIBLE);
            view.findViewById(R.id.dashboard_login_register).setVisibility(View.GONE);
        }
        // Seeds the count only while it is zero, so a value the fragment already holds is kept.
        // Example: count 0 with notes_num 5 gives 5; a later bind with notes_num 3 leaves it at 5.
        if (mFrag.count == 0) {
            mFrag.count = mDashboard.notes_num;
        }
        showAt();
        showReplyContent();
        showDashboardContent();
        showDashboardTime();
    }

    /**
     * Writes the same formatted time into both time views. It then chooses the divider from the
     * count and lets a non-null mComment override that choice. Example: count 4 with an empty
     * comment list first shows the divider, then hides it. The reply label is the count followed
     * by the reply string.
     */
    private void showDashboardTime() {
        if (mDashboard == null) {
            return;
        }
        if (!TextUtils.isEmpty(mDashboard.dashboard_time)) {
            time.setText(Utils.getDateStringByUTC2(mDashboard.dashboard_time));
            ((TextView) view.findViewById(com.l99.R.id.time2)).setText(Utils.getDateStringByUTC2(mDashboard.dashboard_time));
        }
        if (mFrag.count != 0) {
            view.findViewById(R.id.dashboard_listview_lines).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.dashboard_listview_lines).setVisibility(View.GONE);
        }
        reply.setText(mFrag.count + getContext().getString(R.string.reply));
        if (mComment != null) {
            if (mComment.size() != 0) {
                view.findViewById(R.id.dashboard_listview_lines).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.dashboard_listview_lines).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Only ever shows the divider, and only when the count is non-zero; it never hides it.
     */
    public void setaddCommentLine() {
        if (mFrag.count != 0) {
            commentLine = (TextView) view.findViewById(R.id.dashboard_listview_lines);
            commentLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null village updates mVillage but leaves the place row and its text as they were.
     */
    public void setVillage(Village village) {
        mVillage = village;
        if (null != village) {
            view.findViewById(R.id.dash_place_time).setVisibility(View.VISIBLE);
            dash_village.setText(village.getName());
        }
    }

    /**
     * Clearing before adding keeps repeated binds from stacking photo views.
     */
    private void loadPhotos(Dashboard dashboard) {
        dove_photo_root.removeAllViews();
        dove_photo_root.addDashboard(dashboard);
    }

    /**
     * The confirm callback runs delete(); the dialog's second listener is passed as null.
     */
    private void deleteDashboardDialog() {
        DialogFactory
                .createCommDialog((DashboardContent) getContext(), ((DashboardContent) getContext()).getString(R.string.verification_choce), ((DashboardContent) getContext()).getString(R.string.delete_content_message), android.R.drawable.ic_dialog_alert, new OnConfirmListener() {
                    @Override
                    public void confirmListener() {
                        delete();
                    }
                }, null).show();
    }

    /**
     * Registers this view as change listener first, so changeDashboard redraws the content after
     * an edit. It then opens EditDoveAction for request code 11 with a bottom slide-in.
     */
    private void edit() {
        if (mDashboard != null) {
            Bundle extras = new Bundle();
            mDashboard.addOnDashboardChangeListeren(this, mDashboard);
            extras.putSerializable("dashboard", mDashboard);
            extras.putLong("dashboard_type", mDashboard.dashboard_type);
            extras.putLong("dashboard_data", mDashboard.dashboard_data);
            Start.start((DashboardContent) getContext(), EditDoveAction.class, extras, 11, com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.hold);
        }
    }


    /**
     * Opens the source post as a new DashboardcontentFragment2 inside the host activity, keyed by
     * this post's type, data and id. onClick calls it only while the host's isClickSource flag is
     * false.
     */
    private void lookSource() {       /** 查看原文*/
        Bundle bundle = new Bundle();
        bundle.putInt("dashboard_type", mDashboard.dashboard_type);
        bundle.putLong("dashboard_data", mDashboard.dashboard_data);
        bundle.putLong("dashboard_id", mDashboard.dashboard_id);
        DashboardcontentFragment2 fragment = new DashboardcontentFragment2();
        fragment.setArguments(bundle);
        ((DashboardContent) getContext()).onCreateFragment(fragment, 0, 0);
    }

    /**
     * The current dashboard goes along under key_login_dashboard. Starting through the fragment
     * sends the result for code 360 to that fragment.
     */
    private void login() {
        Bundle bundles = new Bundle();
        bundles.putSerializable("key_login_dashboard", mDashboard);
        Intent intent = new Intent((Activity) getContext(), Login.class);
        intent.putExtras(bundles);
        mFrag.startActivityForResult(intent, 360);

    }

    /**
     * Uses the same request code 360 as login, so the fragment receives both results under one
     * code.
     */
    private void register() {
        Bundle extras = new Bundle();
        extras.putInt("key_registerfather", 0);
        Intent intent = new Intent((Activity) getContext(), RegisterFatherActivity.class);
        intent.putExtras(extras);
        mFrag.startActivityForResult(intent, 360);
    }

    /**
     * Opens the profile of parent_account, passing both its id and the full record. A missing post
     * or account does nothing.
     */
    private void userdomain() {
        if (mDashboard == null || mDashboard.parent_account == null) {
            return;
        }
        Bundle extra = new Bundle();
        extra.putLong("parent_account", mDashboard.parent_account.account_id);
        extra.putSerializable("user", mDashboard.parent_account);
        Start.start((DashboardContent) getContext(), UserDomain.class, extra);
        ((DashboardContent) getContext()).overridePendingTransition(com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
    }

    /**
     * The bundle names the key ("key_village") under which the village is stored. Google and ABC
     * map types each open their own VillageLocation screen; any other type does nothing.
     */
    private void goMap() {
        Bundle bundle = new Bundle();
        bundle.putString("village_location", "key_village");
        bundle.putParcelable("key_village", mVillage);
        switch (BaseApplication.getMapType()) {
            case MAP_GOOGLE:
                Start.start((DashboardContent) getContext(), VillageLocation.class, bundle);
                break;
            case MAP_ABC:
                Start.start((DashboardContent) getContext(), com.l99.dovebox.business.post.map.absmap.VillageLocation.class, bundle);
                break;
        }
    }

    /**
     * Routes every click by view id. Both delete ids lead to the same confirmation dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
                userdomain();
                break;
            case R.id.dashboard_add_login:
                login();
                break;
            case R.id.dashboard_add_register:
                register();
                break;
            case R.id.delete_one:
                deleteDashboardDialog();
                break;
            case R.id.delete2:
                deleteDashboardDialog();
                break;
            case R.id.edit:
                edit();
                break;
            case R.id.dashboard_add_friend:
                // Does nothing when logged out. A current photo path equal to either default
                // avatar name, compared without case, blocks the friend request and shows a toast.
                if (null != DoveboxApp.getInstance().getUser_2()) {
                    if (!"female.jpg".equalsIgnoreCase(DoveboxApp.getInstance().getUser_2().photo_path) && !"male.jpg".equalsIgnoreCase(DoveboxApp.getInstance().getUser_2().photo_path)) {
                        addFriend();
                    } else {//默认头像
                        Toast.makeText(DoveboxApp.getInstance(), getContext().getString(R.string.friend_request_fail), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.dashboard_add_attention:
                // The same default-avatar check guards follow requests, with its own toast text.
                if (null != DoveboxApp.getInstance().getUser_2()) {
                    if (!"female.jpg".equalsIgnoreCase(DoveboxApp.getInstance().getUser_2().photo_path) && !"male.jpg".equalsIgnoreCase(DoveboxApp.getInstance().getUser_2().photo_path)) {
                        addAttention();
                    } else {//默认头像
                        Toast.makeText(DoveboxApp.getInstance(), getContext().getString(R.string.follow_request_fail), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.dashboard_add_chatting:
                addChatting();
                break;
            case R.id.dashboard_village:
                goMap();
                break;
            case R.id.view_source_dashboard:
                // The host's flag stops repeated taps from opening more source fragments; this
                // class never resets it.
                if (!((DashboardContent) getContext()).isClickSource) {
                    ((DashboardContent) getContext()).isClickSource = true;
                    lookSource();// 查看源内容
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes the reply label using the application context's string. It only hides the divider at
     * zero and never shows it for non-zero counts.
     */
    public void setCommentNum(int num) {
        reply.setText(String.valueOf(num) + DoveboxApp.getInstance().getString(R.string.reply));
        if (num == 0) {
            view.findViewById(R.id.dashboard_listview_lines).setVisibility(View.GONE);
        }
    }

    /**
     * Updates the buttons before sending: friend becomes disabled and pending, and follow becomes
     * disabled "following". The request then goes to FriendUtils for nyxUser, and this class never
     * restores the buttons.
     */
    private void addFriend() {
        view.findViewById(R.id.dashboard_add_friend).setOnClickListener(null);
        add_friend.setText(((DashboardContent) getContext()).getString(R.string.verification_doing));
        findViewById(R.id.dashboard_add_friend).setEnabled(false);
        add_friend.setTextColor(getContext().getResources().getColor(R.color.already_follow));
        add_attention.setTextColor(getContext().getResources().getColor(R.color.already_follow));
        add_attention.setOnClickListener(null);
        add_attention.setText(((DashboardContent) getContext()).getString(R.string.title_user_following));
        add_attention.setEnabled(false);
        FriendUtils.addFriend((DashboardContent) getContext(), nyxUser);
    }

    /**
     * Locks the follow button first, then sends API 103 with target_ids set to the author's
     * account id. The response handler calls NumberInfo.onNumberChanged(1, true) without reading
     * the status argument.
     */
    private void addAttention() {
        add_attention.setText(((DashboardContent) getContext()).getString(R.string.title_user_following));
        add_attention.setEnabled(false);
        view.findViewById(R.id.dashboard_add_attention).setOnClickListener(null);
        add_attention.setTextColor(getContext().getResources().getColor(R.color.already_follow));
        List<ApiParam<?>> paramss = new ArrayList<ApiParam<?>>(2);
        paramss.add(new ApiParam("target_ids", Long.valueOf(nyxUser.account_id)));
        DoveboxClient.requestSync((DashboardContent) getContext(), null, 103, new ApiResponseHandler<Response>() {
            @Override
            public void onResult(int api, byte status, Response resp) {
                NumberInfo.onNumberChanged(1, true);
            }
        }, paramss);
    }

    /**
     * nyxUsers is the same object as nyxUser, so setting last_contact_time changes the stored user
     * before it is passed to ChattingActivity.
     */
    private void inChatting() {
        NYXUser nyxUsers = nyxUser;
        if (nyxUsers != null) {
            nyxUsers.last_contact_time = System.currentTimeMillis();
            Bundle bundle = new Bundle();
            bundle.putLong("account_id", nyxUsers.account_id);
            bundle.putSerializable("nyx_account", nyxUsers);
            Start.start((DashboardContent) getContext(), ChattingActivity.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
        }
    }


    /**
     * Chat opens for friends (relationship 2) or for the account whose long_no is the literal
     * below. Anyone else gets a "not your friend" toast, and a null user does nothing.
     */
    private void addChatting() {
        if (nyxUser != null) {
            if (nyxUser.relationship == 2 || nyxUser.long_no == 3209435L) {
                inChatting();
            } else {
                Toast.makeText((DashboardContent) getContext(), R.string.yours_not_friend, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Chooses the API and id parameter. Reposts use 404 with dashboard_id. Originals go by type:
     * for example, type 21 uses 306 with array_id and type 30 uses 405 with video_id. When the
     * response arrives, listeners are told through onDeleteDashboard and the host activity
     * finishes.
     */
    public void delete() {
        if (mDashboard == null) {
            return;
        }
        int api = 0;
        List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(5);
        if (mDashboard.rebolg_flag) {
            api = 404;
            params.add(new ApiParam("dashboard_id", Long.valueOf(mDashboard.dashboard_id)));
        } else {
            switch (mDashboard.dashboard_type) {
                case 10:
                    api = 309;
                    params.add(new ApiParam("text_id", Long.valueOf(mDashboard.text_id)));
                    break;
                case 20:
                    api = 304;
                    params.add(new ApiParam("photo_id", Long.valueOf(mDashboard.photo_id)));
                    break;
                case 21:
                    api = 306;
                    params.add(new ApiParam("array_id", Long.valueOf(mDashboard.array_id)));
                    break;
                case 30:
                    api = 405;
                    params.add(new ApiParam("video_id", Long.valueOf(mDashboard.video_id)));
                    break;
            }
        }
        DoveboxClient.requestSync((Activity) getContext(), null, api, new ApiResponseHandler<Response>() {

            @Override
            public void onResult(int api, byte status, Response resp) {
                mDashboard.onDeleteDashboard(mDashboard);
                ((DashboardContent) getContext()).finish();
            }
        }, params);
    }

    /**
     * Deletes on the positive button and ignores every other button.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                delete();
                break;
        }
    }

    /**
     * Callback registered in edit(). It replaces the data and redraws only the title, body and
     * photos; mentions, the repost block, the time and the owner controls keep their earlier
     * state.
     */
    @Override
    public void changeDashboard(Dashboard data) {
        mDashboard = data;
        showDashboardContent();
    }
}
