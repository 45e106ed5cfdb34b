/*
 * Settings screen at "/setting/list" that shows the user's name, edits it through a popup, and
 * logs out. onCreate must call setupAction before setupLayout and setupViewModel, because
 * setupAction creates the userName component that the other two use. Emitted userData replaces the
 * placeholder name, and confirming the popup stores the new name in the view model and then calls
 * editName. Logout blanks the saved phone and password, so UserAuthActivity finds them empty and
 * routes to login, then goes back to UserLoginActivity.
 */
package com.mirelor.jhsalescloud.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mirelor.jhsalescloud.Common.BaseActivity;
import com.mirelor.jhsalescloud.Component.SettingItemComponent;
import com.mirelor.jhsalescloud.Popup.EditNamePopup;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Util.MMKVUtil;
import com.mirelor.jhsalescloud.ViewModel.SettingListViewModel;
import com.lxj.xpopup.XPopup;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

@Route(path = "/setting/list")
public class SettingListActivity extends BaseActivity<SettingListViewModel> {
    private SettingItemComponent userName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_list);

        setupTitleBar();
        setupAction();
        setupLayout();
        setupViewModel();

        Button logoutBtn = findViewById(R.id.activity_setting_list_logout).findViewById(R.id.com_setting_logout_btn);
        logoutBtn.setOnClickListener(view -> {
            MMKVUtil.setString(MMKVUtil.KEYS.USER_TEL, "");
            MMKVUtil.setString(MMKVUtil.KEYS.USER_PWD, "");
            back(UserLoginActivity.class);
        });
    }

    private void setupViewModel() {
        getViewModel().userData.observe(this, (data) -> {
            userName.setDetailText(data.name);
        });
    }

    private void setupLayout() {
        LinearLayout root = findViewById(R.id.activity_setting_list_ll_wrapper);
        // Margins are applied after addView, because only then does the view carry
        // LinearLayout.LayoutParams.
        root.addView(userName.getView());
        ((LinearLayout.LayoutParams) userName.getView().getLayoutParams()).setMargins(
                dp2px(12.f),
                dp2px(6.f),
                dp2px(12.f),
                0
        );
    }

    private void setupAction() {
        userName = new SettingItemComponent(this)
                .setTitleText("我的姓名")
                .setDetailText("小明")
                .setPhotoVisibility(View.GONE)
                .showBottomLine(false);
        // The popup is prefilled from userData.getValue(), which is null until the first emission,
        // so a tap before the data arrives throws NullPointerException.
        userName.getView().setOnClickListener(view -> {
            new XPopup.Builder(this)
                    .asCustom(new EditNamePopup(this)
                            .setName(getViewModel().userData.getValue().name)
                            .setOnConfirmListener(name -> {
                                getViewModel().setName(name);
                                getViewModel().editName();
                            })
                    )
                    .show();
        });
    }

    private void setupTitleBar() {
        CommonTitleBar mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    back();
                }
            }
        });
    }
}
