/*
 * One finished free or target workout of a user, kept in Realm: cal in 1/1000 kcal, dist in mm,
 * time in 1/10 s.
 */
package com.dalviza.model;

import java.util.Date;

import io.realm.RealmObject;

/**
 * Each private field is a Realm column; nothing here assigns no, so the caller sets it before
 * storing.
 */
public class UserRecord extends RealmObject {

    private int no;
    private int user_no;
    /**
     * Thousandths of a kcal: 250000 stands for 250 kcal.
     */
    private int cal;
    /**
     * Millimetres: 1500000 stands for 1.5 km.
     */
    private int dist;
    /**
     * Tenths of a second: 36000 stands for one hour.
     */
    private int time;
    private Date created_at;
    private Date updated_at;

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public int getUser_no() {
        return user_no;
    }

    public void setUser_no(int user_no) {
        this.user_no = user_no;
    }

    public int getCal() {
        return cal;
    }

    public void setCal(int cal) {
        this.cal = cal;
    }

    public int getDist() {
        return dist;
    }

    public void setDist(int dist) {
        this.dist = dist;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }
}
