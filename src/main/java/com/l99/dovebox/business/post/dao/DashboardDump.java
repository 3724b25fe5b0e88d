/*
 * A value holder for one content string, a list of file strings and a list of users; the
 * constructor stores the given references as they are, and each getter returns its reference
 * without copying.
 */
package com.l99.dovebox.business.post.dao;

import com.l99.nyx.data.dto.NYXUser;

import java.util.ArrayList;
import java.util.List;

public class DashboardDump {

    public static final String KEY = "com.l99.dovebox.app.DashboardDump";

    final String content;
    final ArrayList<String> files;
    final List<NYXUser> mUsers;

    public DashboardDump(String content, ArrayList<String> files, List<NYXUser> users) {
        this.content = content;
        this.files = files;
        this.mUsers = users;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<String> getFiles() {
        return files;
    }

    public List<NYXUser> getmUsers() {
        return mUsers;
    }

}
