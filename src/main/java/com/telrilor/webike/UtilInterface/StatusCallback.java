/*
 * Callback contract that reports one started-or-not flag to whoever implements it.
 */
package com.telrilor.webike.UtilInterface;

public interface StatusCallback {
    void setStatus(boolean isStarted);
}
