/*
 * Assigns each plugin and request code a fresh sequential id under the instance lock and keeps the
 * pair until that id is claimed.
 */
package org.apache.cordova;

import android.util.Pair;
import android.util.SparseArray;

public class CallbackMap {
    private int currentCallbackId = 0;

    private SparseArray<Pair<CordovaPlugin, Integer>> callbacks;

    public CallbackMap() {
        callbacks = new SparseArray<Pair<CordovaPlugin, Integer>>();
    }

    /**
     * An unknown or already claimed id returns null, so each registration is delivered at most
     * once.
     */
    public Pair<CordovaPlugin, Integer> getAndRemoveCallback(int callbackId) {
        synchronized (this) {
            Pair<CordovaPlugin, Integer> ret = callbacks.get(callbackId);
            callbacks.remove(callbackId);
            return ret;
        }
    }

    public int registerCallback(CordovaPlugin plugin, int requestCode) {
        synchronized (this) {
            int callbackId = currentCallbackId++;
            callbacks.put(callbackId, new Pair<CordovaPlugin, Integer>(plugin, requestCode));
            return callbackId;
        }
    }
}
