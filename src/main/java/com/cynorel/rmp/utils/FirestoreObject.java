package com.cynorel.rmp.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * Base of the models stored as Firestore documents: uid is the document id, and the models read
 * and write their fields by key.
 */
public abstract class FirestoreObject implements Serializable {

    protected String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public abstract Map<String, Object> toMap();

    public abstract Object get(String key);

    public abstract ArrayList<String> getObligatoryFieldsKey();

    /**
     * Handles "uid" only; subclasses handle their own keys first. Returns false for unknown keys.
     */
    public boolean set(String key, Object data) {
        if ("uid".equals(key)) {
            setUid((String) data);
            return true;
        }
        return false;
    }
}
