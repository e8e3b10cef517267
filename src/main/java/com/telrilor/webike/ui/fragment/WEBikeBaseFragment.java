package com.telrilor.webike.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the home page's tab fragments.
 */
public abstract class WEBikeBaseFragment extends Fragment {

    /**
     * Hook for a tab's deferred loading; each tab supplies its own.
     */
    protected abstract void lazyLoad();
}
