/*
 * Holds one leave record for LeaveStatusAdapter as plain getters and setters, with no checks on
 * the values.
 */
package com.qualario.android.poweredbyTCYOnline.models;

/** One leave record; statusVal is 0 pending, 1 approved, 2 rejected. */
public class LeaveStatusBean {

    /**
     * Any string not set stays null.
     */
    private String fromdate, todate, status, reason, batch_name, monthName;
    /**
     * When unset, statusVal is 0, which LeaveStatusAdapter colours as pending, as it does every
     * value other than 1 and 2.
     */
    private int statusVal;

    public String getFromdate() {
        return fromdate;
    }

    public void setFromdate(String fromdate) {
        this.fromdate = fromdate;
    }

    public String getTodate() {
        return todate;
    }

    public void setTodate(String todate) {
        this.todate = todate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getBatch_name() {
        return batch_name;
    }

    public void setBatch_name(String batch_name) {
        this.batch_name = batch_name;
    }

    public int getStatusVal() {
        return statusVal;
    }

    public void setStatusVal(int statusVal) {
        this.statusVal = statusVal;
    }

    public String getMonthName() {
        return monthName;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }
}
