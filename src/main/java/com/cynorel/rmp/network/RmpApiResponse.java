/*
 * Abstract base that gives subclasses a public success flag, false until set.
 */
package com.cynorel.rmp.network;

public abstract class RmpApiResponse {
    public boolean success;
}
