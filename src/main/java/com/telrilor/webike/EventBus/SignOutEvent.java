/*
 * Holds one class-name string, in a class that itself extends the greenrobot EventBus.
 */
package com.telrilor.webike.EventBus;

import de.greenrobot.event.EventBus;

public class SignOutEvent extends EventBus {

    public String mClassName;

    public SignOutEvent(String className) {
        this.mClassName = className;
    }
}
