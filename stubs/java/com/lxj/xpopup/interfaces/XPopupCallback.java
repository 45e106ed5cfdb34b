// Stand-in for XPopup's popup callback (com.lxj.xpopup.interfaces.XPopupCallback).
package com.lxj.xpopup.interfaces;

public interface XPopupCallback {
    void onShow();

    void onDismiss();
}
