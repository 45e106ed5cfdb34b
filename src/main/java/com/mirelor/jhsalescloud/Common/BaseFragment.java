/*
 * Gives fragments the dp and drawable helpers BaseActivity has, resolved through the fragment's
 * own context.
 */
package com.mirelor.jhsalescloud.Common;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.mirelor.jhsalescloud.Util.DensityUtil;

/**
 * Base of the audit tab fragments.
 */
public class BaseFragment extends Fragment {

    public int dp2px(float dp) {
        // getContext is null while the fragment is detached, so call these only when attached.
        return DensityUtil.dp2px(getContext(), dp);
    }

    public Drawable getResourceDrawable(int id) {
        return ContextCompat.getDrawable(getContext(), id);
    }
}
