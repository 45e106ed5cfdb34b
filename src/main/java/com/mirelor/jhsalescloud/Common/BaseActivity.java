package com.mirelor.jhsalescloud.Common;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.mirelor.jhsalescloud.Location.BaiduMapLocationListener;
import com.mirelor.jhsalescloud.Util.DensityUtil;
import com.mirelor.jhsalescloud.Util.ToastUtil;

import java.lang.reflect.ParameterizedType;

/**
 * Base of every screen. VM is taken from the subclass's generic superclass and created through
 * ViewModelProviders.of(this), so fragments asking the same provider get the same instance.
 */
public class BaseActivity<VM extends BaseViewModel> extends AppCompatActivity {

    private VM viewModel;

    private BasePopupView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getViewModel().onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getViewModel().onResume();
    }

    @SuppressWarnings("unchecked")
    public VM getViewModel() {
        if (viewModel == null) {
            Class<VM> vmClass = (Class<VM>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            viewModel = ViewModelProviders.of(this).get(vmClass);
            viewModel.setParentActivity(this);
        }
        return viewModel;
    }

    public void back() {
        finish();
    }

    /**
     * Opens cls as the only screen of a new task, so the screens before it cannot be reached with
     * Back.
     */
    public void back(Class<?> cls) {
        startActivity(new Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    public void showLoading(String title) {
        showLoading(title, null);
    }

    public void showLoading(String title, XPopupCallback callback) {
        loading = new XPopup.Builder(this).setPopupCallback(callback).asLoading(title);
        loading.show();
    }

    public void hideLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    /**
     * Closes the loading popup first, since callers hide it only on success.
     */
    public void showError(String msg) {
        hideLoading();
        ToastUtil.showLongToast(msg);
    }

    public int dp2px(float dp) {
        return DensityUtil.dp2px(this, dp);
    }

    public int sp2px(float sp) {
        return (int) (sp * getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public int getResourceColor(int id) {
        return ContextCompat.getColor(this, id);
    }

    public Drawable getResourceDrawable(int id) {
        return ContextCompat.getDrawable(this, id);
    }

    /**
     * Starts one Baidu location request; BaiduMapLocationListener stores the fix in MMKV.
     */
    public void getLocation() {
        LocationClient client = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        client.setLocOption(option);
        client.registerLocationListener(new BaiduMapLocationListener());
        client.start();
    }
}
