/*
 * Holds a status, its statusdesc and a bankoid as plain strings. It is filled either by the
 * no-argument constructor plus setters or by the three-argument one, and toString prints all
 * three. Being Serializable, the whole object can be written out and read back.
 */
package com.welmebex.payp.domain;

import java.io.Serializable;

/**
 * 类名: BankPayInfo <br>
 */
public class BankPayInfo implements Serializable{

    private String status;

    private String statusdesc;

    private String bankoid;

    public BankPayInfo() {
        super();
    }

    public BankPayInfo(String status, String statusdesc, String bankoid) {
        super();
        this.status = status;
        this.statusdesc = statusdesc;
        this.bankoid = bankoid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusdesc() {
        return statusdesc;
    }

    public void setStatusdesc(String statusdesc) {
        this.statusdesc = statusdesc;
    }

    public String getBankoid() {
        return bankoid;
    }

    public void setBankoid(String bankoid) {
        this.bankoid = bankoid;
    }

    @Override
    public String toString() {
        // Null fields print as the text null rather than throwing, so this is usable on a
        // half-filled object.
        return "BankPayInfo [status=" + status + ", statusdesc=" + statusdesc + ", bankoid=" + bankoid + "]";
    }

}
