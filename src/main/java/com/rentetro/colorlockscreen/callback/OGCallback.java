/*
 * Untyped callback, so callers check the runtime type of the result they receive.
 */
package com.rentetro.colorlockscreen.callback;

public interface OGCallback {
    void callback(Object result);
}
