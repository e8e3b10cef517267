/*
 * Holds a single class-name string, in a class that itself extends the greenrobot EventBus.
 */
package com.telrilor.webike.EventBus;

import de.greenrobot.event.EventBus;

public class RefreshLoginUserInfoEvent extends EventBus {

    public String mClassName;

    public RefreshLoginUserInfoEvent (String className) {
        this.mClassName = className;
    }
}
