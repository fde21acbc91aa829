/*
 * A registered user (profile) kept in Realm; no is the user's number stored as KEY_USER_ID.
 */
package com.dalviza.model;

import java.util.Date;

import io.realm.RealmObject;

/**
 * Each private field is a Realm column; strings and dates stay null and ints stay 0 until their
 * setters are called.
 */
public class User extends RealmObject {

    /**
     * Nothing here assigns a number, so the caller must set no before storing.
     */
    private int no;
    private String name;
    private String email;
    private String sex;             // "M" or "F"
    private int age;
    private int weight;
    private int height;
    /**
     * Null when no portrait has been set.
     */
    private String portrait_path;
    private Date created_at;
    private Date updated_at;
    /**
     * Null until the user has logged in; signing in a test user sets it first.
     */
    private Date last_login_date;

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getPortrait_path() {
        return portrait_path;
    }

    public void setPortrait_path(String portrait_path) {
        this.portrait_path = portrait_path;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    public Date getLast_login_date() {
        return last_login_date;
    }

    public void setLast_login_date(Date last_login_date) {
        this.last_login_date = last_login_date;
    }
}
