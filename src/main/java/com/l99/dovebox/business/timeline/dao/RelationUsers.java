/*
 * Holds a list of relationUser entries; the constructor and setter store the given reference, and
 * the getter returns that same reference without copying it.
 */
package com.l99.dovebox.business.timeline.dao;

import com.l99.dovebox.common.data.dao.relationUser;

import java.util.List;

public class RelationUsers {

    private List<relationUser> relationUsers;

    public RelationUsers(List<relationUser> relationUsers) {
        this.setRelationUsers(relationUsers);
    }

    public List<relationUser> getRelationUsers() {
        return relationUsers;
    }

    public void setRelationUsers(List<relationUser> relationUsers) {
        this.relationUsers = relationUsers;
    }
}
