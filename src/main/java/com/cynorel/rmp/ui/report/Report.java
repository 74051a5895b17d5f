/*
 * Holds one report as a Firestore document body: the reported object, the reporting user, an
 * optional cause and a date. The two package-private constructors stamp the date from the device
 * clock, while the public no-arg constructor and the getter/setter pairs let Firestore map
 * documents to and from this class.
 */
package com.cynorel.rmp.ui.report;

import com.cynorel.rmp.models.user.UserModel;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

class Report {

    private Object objectReported;
    private UserModel reportingUser;
    /**
     * Firestore fills this with the server time only when it is null at write time; both creating
     * constructors set it, so their client time is what gets stored.
     */
    @ServerTimestamp
    private Date dateOfReport;
    private String causeOfReport;

    public Report() {
    }

    Report(Object objectReported, UserModel reportingUser) {
        this.objectReported = objectReported;
        this.reportingUser = reportingUser;
        this.dateOfReport = Timestamp.now().toDate();
    }

    Report(Object objectReported, UserModel reportingUser, String causeOfReport) {
        this.objectReported = objectReported;
        this.causeOfReport = causeOfReport;
        this.reportingUser = reportingUser;
        this.dateOfReport = Timestamp.now().toDate();
    }

    public UserModel getReportingUser() {
        return reportingUser;
    }

    public void setReportingUser(UserModel reportingUser) {
        this.reportingUser = reportingUser;
    }

    public String getCauseOfReport() {
        return causeOfReport;
    }

    public void setCauseOfReport(String causeOfReport) {
        this.causeOfReport = causeOfReport;
    }

    public Object getObjectReported() {
        return objectReported;
    }

    public void setObjectReported(Object objectReported) {
        this.objectReported = objectReported;
    }

    public Date getDateOfReport() {
        return dateOfReport;
    }

    public void setDateOfReport(Date dateOfReport) {
        this.dateOfReport = dateOfReport;
    }
}
