/*
 * Extends UserFull with serializable contact and chat state and defines user identity. equals and
 * hashCode use the inherited account_id and long_no, while compareTo orders by account_id alone.
 * As a result, two users who share account_id but differ in long_no compare as 0 yet are not
 * equal. The two chat message lists start empty for each instance.
 */
package com.l99.nyx.data.dto;

import com.l99.dovebox.business.chat.beans.ChatMessage;
import com.l99.dovebox.common.data.dao.UserFull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NYXUser extends UserFull implements Serializable,
    Comparable<NYXUser> {

    private static final long serialVersionUID = -4290766757487595589L;

    public NYXUser() {

    }

    public NYXUser(long account_id, String name, String photo_path,
                   long long_no, boolean online, int account_type,
                   int relationship, boolean delete, String name_pinyin,
                   String email, String mobile_phone, String first_name,
                   String last_name, String password, int status,
                   String domain_name, int avatars_id, String mobile_photo,
                   String space_name, int follow) {
        // Every argument goes to UserFull; the fields declared here keep their defaults.
        super(account_id, name, photo_path, long_no, online, account_type,
              relationship, delete, name_pinyin, email, mobile_phone,
              first_name, last_name, password, status, domain_name, avatars_id,
              mobile_photo, space_name, follow);
    }

    public List<Weibo> weibo;
    public String message;
    public String muc_message;
    public boolean add;
    public String create_time;
    public boolean orga;
    public int oper_type;
    public String sign_value;
    public int sign_type;
    public long last_contact_time;
    public int gender;
    public int distance;
    public int un_read_count;
    public int un_read_count_org;
    public long request_id;
    public int online_status;
    public long friend_id;
    public int friend_status;
    public long cat_id;
    public int block;

    public String[] resource;

    public boolean isRead;

    /**
     * Initialized per instance so callers can add messages without a null check.
     */
    public ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
    public ArrayList<ChatMessage> orgaMessages = new ArrayList<ChatMessage>();

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        // Each long is folded into an int by XORing its high and low 32 bits. For example,
        // account_id 5 and long_no 7 give 31+5=36, then 31*36+7=1123.
        result = prime * result + (int) (account_id ^ (account_id >>> 32));
        result = prime * result + (int) (long_no ^ (long_no >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // NYXUser.
        if (getClass() != obj.getClass())
            return false;
        NYXUser other = (NYXUser) obj;
        if (account_id != other.account_id)
            return false;
        if (long_no != other.long_no)
            return false;
        return true;
    }

    @Override
    public int compareTo(NYXUser another) {
        // Explicit comparisons avoid the overflow that subtracting two longs into an int could
        // cause.
        if (this.account_id == another.account_id) {
            return 0;
        } else if (this.account_id > another.account_id) {
            return 1;
        } else {
            return -1;
        }
    }


}
