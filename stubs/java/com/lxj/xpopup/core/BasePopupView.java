// Stand-in for XPopup's base popup (com.lxj.xpopup.core.BasePopupView): a view laid over the hosting activity's content.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.interfaces.XPopupCallback;

public abstract class BasePopupView extends FrameLayout {

    private XPopupCallback popupCallback;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
        // A popup is modal: touches its content leaves unhandled stop here.
        setClickable(true);
        if (getImplLayoutId() != 0) {
            LayoutInflater.from(context).inflate(getImplLayoutId(), this, true);
        }
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected int getMaxWidth() {
        return 0;
    }

    protected int getMaxHeight() {
        return 0;
    }

    protected PopupAnimator getPopupAnimator() {
        return null;
    }

    /**
     * Runs once, at the first show.
     */
    protected void onCreate() {
    }

    public void setPopupCallback(XPopupCallback callback) {
        this.popupCallback = callback;
    }

    public BasePopupView show() {
        if (getParent() != null) return this;
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        // Fills the content area at once: getMaxWidth, getMaxHeight and getPopupAnimator are never
        // read here, while the library limits the popup's size and animates it with them.
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (!created) {
            created = true;
            onCreate();
        }
        if (popupCallback != null) post(popupCallback::onShow);
        return this;
    }

    public void dismiss() {
        if (getParent() == null) return;
        ((ViewGroup) getParent()).removeView(this);
        if (popupCallback != null) popupCallback.onDismiss();
    }
}
