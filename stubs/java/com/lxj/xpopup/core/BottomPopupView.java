// Stand-in for XPopup's bottom popup (com.lxj.xpopup.core.BottomPopupView); the content layout places itself.
package com.lxj.xpopup.core;

import android.content.Context;

public class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context);
    }
}
