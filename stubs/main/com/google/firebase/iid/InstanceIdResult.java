// Stand-in for Firebase Instance ID's InstanceIdResult (firebase-iid, not on the class path): the issued token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
