/*
 * Base for view models that request navigation by posting a NavigationBundle into a LiveData
 * exposed to observers.
 */
package com.dortedex.avhs.navigation;

import android.arch.lifecycle.MutableLiveData;
import android.databinding.BaseObservable;

public abstract class NavigationViewModel extends BaseObservable {

    protected final MutableLiveData<NavigationBundle> navigationData = new MutableLiveData<>();

    public MutableLiveData<NavigationBundle> getNavigationData() {
        return navigationData;
    }
}
