/*
 * A treadmill a user has connected to once, kept in Realm so the Bluetooth screen can list it.
 */
package com.dalviza.model;

import java.util.Date;

import io.realm.RealmObject;

public class ConnectionInfo extends RealmObject {

    private int no;
    private int userNo;
    private String addr;
    private String name;
    private Date created_at;
    private Date updated_at;

    public void setNo(int no) {
        this.no = no;
    }

    public void setUserNo(int userNo) {
        this.userNo = userNo;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }
}
