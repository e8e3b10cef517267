package com.telrilor.webike.EventBus;

import de.greenrobot.event.EventBus;

/**
 * Carries the posting class name, in the field spelled mClasaName.
 */
public class RefreshLoginUserInfoEvent extends EventBus {

    public String mClasaName;

    public RefreshLoginUserInfoEvent (String className) {
        this.mClasaName = className;
    }
}
