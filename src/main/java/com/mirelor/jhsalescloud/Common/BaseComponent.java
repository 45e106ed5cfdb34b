package com.mirelor.jhsalescloud.Common;

import android.content.Context;
import android.view.View;

/**
 * Holds a form component's context, layout id and root view. The subclasses inflate the view
 * themselves and hand it over through setView.
 */
public class BaseComponent<V extends View> {

    private Context context;

    private int layoutId;

    private V view;

    public BaseComponent(Context context) {
        this.context = context;
    }

    public BaseComponent(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public Context getContext() {
        return context;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public V getView() {
        return view;
    }

    public void setView(V view) {
        this.view = view;
    }
}
