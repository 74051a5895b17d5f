// Stand-in for firebase-iid's InstanceIdResult: the real token comes from Google's servers.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
