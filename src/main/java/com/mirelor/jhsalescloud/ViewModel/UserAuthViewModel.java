/*
 * Holds no state or requests of its own; it only passes the Application to BaseViewModel.
 */
package com.mirelor.jhsalescloud.ViewModel;

import android.app.Application;
import android.support.annotation.NonNull;

import com.mirelor.jhsalescloud.Common.BaseViewModel;

public class UserAuthViewModel extends BaseViewModel {

    public UserAuthViewModel(@NonNull Application application) {
        super(application);
    }

}
