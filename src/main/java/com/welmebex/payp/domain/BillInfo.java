/*
 * Extends Bill with six more string fields, filled either through the six-argument constructor or
 * through the setters. It is Serializable but declares no serialVersionUID, so the JVM derives one
 * from the class shape, and adding or removing a field changes it.
 */
package com.welmebex.payp.domain;

import java.io.Serializable;

/**
 * 类名: BillInfo <br>
 */
@SuppressWarnings("serial")
public class BillInfo extends Bill implements Serializable {

    /** 构造参数 **/
    private String guname;

    private String suname;

    private String sid;

    private String s_uid;

    private String g_uid;

    private String sendinfo;

    public BillInfo() {
        super();
    }

    /**
     * Arguments are stored in the order given, and every one is a String, so swapping two
     * neighbours such as s_uid and g_uid still compiles.
     */
    public BillInfo(String guname, String suname, String sid, String s_uid, String g_uid, String sendinfo) {
        super();
        this.guname = guname;
        this.suname = suname;
        this.sid = sid;
        this.s_uid = s_uid;
        this.g_uid = g_uid;
        this.sendinfo = sendinfo;
    }

    public String getGuname() {
        return guname;
    }

    public void setGuname(String guname) {
        this.guname = guname;
    }

    public String getSuname() {
        return suname;
    }

    public void setSuname(String suname) {
        this.suname = suname;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * The accessor names keep the underscore of their fields, so frameworks that map by getter
     * name see properties named after s_uid and g_uid as written.
     */
    public String getS_uid() {
        return s_uid;
    }

    public void setS_uid(String s_uid) {
        this.s_uid = s_uid;
    }

    public String getG_uid() {
        return g_uid;
    }

    public void setG_uid(String g_uid) {
        this.g_uid = g_uid;
    }

    public String getSendinfo() {
        return sendinfo;
    }

    public void setSendinfo(String sendinfo) {
        this.sendinfo = sendinfo;
    }

    @Override
    public String toString() {
        // Lists only the six fields declared here and none of Bill's state, so two objects that
        // differ only in inherited fields print alike.
        return "BillInfo [guname=" + guname + ", suname=" + suname + ", sid=" + sid + ", s_uid=" + s_uid + ", g_uid="
                + g_uid + ", sendinfo=" + sendinfo + "]";
    }

}
