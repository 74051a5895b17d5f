package com.cynorel.rmp.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Payload of the updated-header response: how many listings changed since the last update and the
 * download size of those changes.
 */
public class Payload implements Serializable {

    private final static long serialVersionUID = 2618547212352437711L;

    @SerializedName("nbUpdate")
    @Expose
    private Long nbUpdate;
    @SerializedName("size")
    @Expose
    private Long size;

    public Long getNbUpdate() {
        return nbUpdate;
    }

    public Long getSize() {
        return size;
    }

    @Override
    public String toString() {
        return "nbUpdate: " + nbUpdate + ", size: " + size;
    }
}
