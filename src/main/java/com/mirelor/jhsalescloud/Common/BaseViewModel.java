package com.mirelor.jhsalescloud.Common;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

/**
 * Base of every view model. BaseActivity calls onCreate once when it creates the view model and
 * onResume on every resume, and hands itself in as the parent activity.
 */
public class BaseViewModel extends AndroidViewModel {

    private BaseActivity parentActivity;

    public BaseViewModel(@NonNull Application application) {
        super(application);
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public BaseActivity getParentActivity() {
        return parentActivity;
    }

    public void setParentActivity(BaseActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public interface OnSuccessCallBack {
        void onSuccess();
    }

    public interface OnFailCallBack {
        void onFail();
    }

    public interface OnAnyCallBack {
        void onAny();
    }
}
