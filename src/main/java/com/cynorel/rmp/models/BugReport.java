package com.cynorel.rmp.models;

import java.util.Map;

/**
 * A bug report: a message plus the page it was sent from.
 */
public class BugReport extends FirestoreBaseMessage {

    private final String currentPage;

    public BugReport(String from, String subject, String message, String currentPage) {
        super(from, subject, message);
        this.currentPage = currentPage;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        map.put("currentPage", currentPage);
        return map;
    }
}
