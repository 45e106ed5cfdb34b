// Stand-in for XPopup's entry point (com.lxj.xpopup.XPopup): builds popups shown over the current activity.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class XPopup {

    private static int primaryColor = 0xFF1E88E5;

    /**
     * Accent colour of the confirm button of the confirm dialogs built afterwards.
     */
    public static void setPrimaryColor(int color) {
        primaryColor = color;
    }

    public static class Builder {
        private final Context context;
        private XPopupCallback popupCallback;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The app's content layouts carry their own mask that dismisses on a tap.
         */
        public Builder dismissOnTouchOutside(boolean dismiss) {
            return this;
        }

        public Builder setPopupCallback(XPopupCallback callback) {
            this.popupCallback = callback;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            popup.setPopupCallback(popupCallback);
            return popup;
        }

        public ConfirmPopupView asConfirm(String title, String content, OnConfirmListener listener) {
            ConfirmPopupView popup = new ConfirmPopupView(context, title, content, listener, primaryColor);
            asCustom(popup);
            return popup;
        }

        public LoadingPopupView asLoading(String title) {
            LoadingPopupView popup = new LoadingPopupView(context, title);
            asCustom(popup);
            return popup;
        }
    }
}
