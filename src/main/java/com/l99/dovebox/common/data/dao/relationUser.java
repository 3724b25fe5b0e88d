/*
 * Serializable contact entry that links an account and its source token with display data, mutable
 * UI flags for selection and invitation, and an optional NYXUser. Equality uses that NYXUser's
 * long_no when one is present, and otherwise the sourceToken for phone entries.
 */
package com.l99.dovebox.common.data.dao;

import com.l99.nyx.data.dto.NYXUser;

import java.io.Serializable;

public class relationUser implements Serializable {
    private static final long serialVersionUID = -5977732954607661196L;

    public final long         accountId;

    public final long         longNo;

    public final String       source;

    public final String       sourceToken;

    public String             name;

    public final String       headImg;

    public final int          gender;

    public final boolean      isvip;

    public final boolean      recommend;

    public final long         createTime;

    public boolean            isSelected;

    public boolean            isInvited;

    /** 联系人所对应的NYXUser */
    public NYXUser            user;

    public relationUser(long accountId, long longNo, String source, String sourceToken, String name, String headImg, int gender,
            boolean isvip, boolean recommend, long createTime, NYXUser u) {
        this.accountId = accountId;
        this.longNo = longNo;
        this.source = source;
        this.sourceToken = sourceToken;
        this.name = name;
        this.headImg = headImg;
        this.gender = gender;
        this.isvip = isvip;
        this.recommend = recommend;
        this.createTime = createTime;
        this.user = u;
    }

    /**
     * Three cases. With a user, it compares this user's long_no to the other entry's user long_no.
     * With no user and sourceToken "phone", it returns true only when the other's sourceToken is
     * also "phone". Otherwise it falls back to reference identity through Object.equals. The
     * argument is cast directly, so o must be a relationUser, and in the first case o.user must be
     * non-null.
     */
    @Override
    public boolean equals(Object o) {
        // 根据龙号比较
        if (user != null)
            return (this.user.long_no == ((relationUser) o).user.long_no);
        else {
            if (this.sourceToken.equals("phone")) {
                return sourceToken.equals(((relationUser) o).sourceToken);
            } else {
                return super.equals(o);
            }
        }
    }
}
