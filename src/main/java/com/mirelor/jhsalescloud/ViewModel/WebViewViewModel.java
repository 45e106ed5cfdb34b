/*
 * Defines a view model subclass that adds no state or behavior of its own to BaseViewModel.
 */
package com.mirelor.jhsalescloud.ViewModel;

import android.app.Application;
import android.support.annotation.NonNull;

import com.mirelor.jhsalescloud.Common.BaseViewModel;

public class WebViewViewModel extends BaseViewModel {

    /**
     * Passes the application to BaseViewModel unchanged; this class does no setup of its own.
     */
    public WebViewViewModel(@NonNull Application application) {
        super(application);
    }

}
