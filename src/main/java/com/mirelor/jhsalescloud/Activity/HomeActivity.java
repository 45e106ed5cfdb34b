/*
 * Builds the home screen: a header with the user's avatar, name and sales summary, and a
 * two-column grid of action tiles. setupAction first adds the fixed tiles, chosen by the
 * permission flags of the stored user, then appends server-provided menu tiles each time menuList
 * emits. A tile's position fixes its divider background, and its tag string decides where a click
 * navigates. The audit tile shows a badge with the combined pending review count from reviewData.
 */
package com.mirelor.jhsalescloud.Activity;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.mirelor.jhsalescloud.Common.BaseActivity;
import com.mirelor.jhsalescloud.Dto.MenuDto;
import com.mirelor.jhsalescloud.Dto.PendingReviewDto;
import com.mirelor.jhsalescloud.Dto.SalesSummaryDto;
import com.mirelor.jhsalescloud.Dto.UserDto;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Util.FormatUtil;
import com.mirelor.jhsalescloud.ViewModel.HomeViewModel;
import com.google.android.flexbox.FlexboxLayout;
import com.squareup.picasso.Picasso;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/home/index")
public class HomeActivity extends BaseActivity<HomeViewModel> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        setupTitleBar();

        setupAction();

        final ImageView iv_avatar = findViewById(R.id.activity_home_header).findViewById(R.id.com_home_header_iv_avatar);
        final TextView tv_name = findViewById(R.id.activity_home_header).findViewById(R.id.com_home_header_tv_name);
        final TextView tv_sales = findViewById(R.id.activity_home_header).findViewById(R.id.com_home_header_tv_sales);
        final TextView tv_cnum = findViewById(R.id.activity_home_header).findViewById(R.id.com_home_header_tv_cnum);

        // The sales total is formatted with digit grouping, and the customer count is shown as a
        // plain number.
        getViewModel().salesData.observe(this, new Observer<SalesSummaryDto>() {
            @Override
            public void onChanged(@Nullable SalesSummaryDto salesSummaryDto) {

                tv_sales.setText(FormatUtil.formatPrice(salesSummaryDto.saleMoney, "###,###,###,###"));
                tv_cnum.setText(String.valueOf(salesSummaryDto.customerNum));
            }
        });

        getViewModel().userData.observe(this, new Observer<UserDto>() {
            @Override
            public void onChanged(@Nullable UserDto userDto) {
                if(userDto == null) return;
                // An avatar value that already starts with "http" is used as is; any other value
                // is treated as a path and prefixed with the image host's base address.
                String avatarurl = userDto.avatar.startsWith("http") ? userDto.avatar : "http://img.image-host.example/"+userDto.avatar;
                Picasso.get().load(avatarurl).into(iv_avatar);
                tv_name.setText(userDto.name);
            }
        });

    }

    private void setupTitleBar() {
        CommonTitleBar titleBar = findViewById(R.id.titlebar);

        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {

                // Only the right title-bar button is handled; it opens the settings list.
                if(action == CommonTitleBar.ACTION_RIGHT_BUTTON){
                    ARouter.getInstance().build("/setting/list").navigation();
                }
            }
        });
    }

    private void setupAction(){
        //获取到flexLayout
        final FlexboxLayout flexLayout = findViewById(R.id.activity_home_action);

        // The user is read synchronously, because its permission flags decide which of the first
        // two tiles appear.
        UserDto user = getViewModel().getUser();

        // Icons are picked by tile position, not by title. Example: a user with only
        // canCreateCustomer gets four titles, and the create-customer tile takes the first icon.
        List<Integer> icons = new ArrayList<>();
        icons.add(R.mipmap.jh_home_action1);
        icons.add(R.mipmap.jh_home_action2);
        icons.add(R.mipmap.jh_home_action3);
        icons.add(R.mipmap.jh_home_action4);
        icons.add(R.mipmap.jh_home_action5);

        List<String> titles = new ArrayList<>();

        // At most five titles can be added, the same number as the icons above.
        if(user.canCreateOrder) titles.add("创建订单");
        if(user.canCreateCustomer) titles.add("创建客户");

        titles.add("订单查询");
        titles.add("客户查询");

        titles.add("审核");

        final List<ConstraintLayout> boxes = new ArrayList<>();
        for(int i = 0; i < titles.size(); i++){
            ConstraintLayout view = (ConstraintLayout) LayoutInflater.from(HomeActivity.this).inflate(R.layout.item_home_action,null);
            ImageView iv_icon = view.findViewById(R.id.item_home_action_iv_icon);
            TextView tv_title = view.findViewById(R.id.item_home_action_tv_title);
            iv_icon.setImageDrawable(getResourceDrawable(icons.get(i)));
            tv_title.setText(titles.get(i));
            flexLayout.addView(view);
            ((FlexboxLayout.LayoutParams)view.getLayoutParams()).setFlexBasisPercent(0.5f);
            // Even positions are in the left column and get a right and bottom divider; odd
            // positions get only a bottom divider. Example: tiles 0, 2 and 4 sit on the left.
            if(i % 2 == 0){
                view.setBackground(getResources().getDrawable(R.drawable.shape_home_divider_right_bottom));
            }else {
                view.setBackground(getResources().getDrawable(R.drawable.shape_home_divider_bottom));
            }

            // The title is kept as the tag so the loop below can find the audit tile and send each
            // click to its route.
            view.setTag(titles.get(i));
            boxes.add(view);
        }

        ConstraintLayout auditBox = null;

        for(final ConstraintLayout box : boxes){
            // The audit title is always added, so auditBox is always set when the review observer
            // runs.
            if(box.getTag().equals("审核")){
                auditBox = box;
            }
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(box.getTag().equals("创建订单")){
                        ARouter.getInstance().build("/order/create").navigation();
                    }else if(box.getTag().equals("创建客户")){
                        ARouter.getInstance().build("/customer/create").navigation();
                    }else if(box.getTag().equals("订单查询")){
                        ARouter.getInstance().build("/order/list").navigation();
                    }else if(box.getTag().equals("客户查询")){
                        ARouter.getInstance().build("/customer/list").navigation();
                    }else if (box.getTag().equals("审核")){
                        ARouter.getInstance().build("/audit/list").navigation();
                    }

                }
            });
        }

        // A final copy is needed so the anonymous observer can capture the audit tile.
        final ConstraintLayout finalAuditBox = auditBox;

        getViewModel().reviewData.observe(this, new Observer<PendingReviewDto>() {
            @Override
            public void onChanged(@Nullable PendingReviewDto pendingReviewDto) {

                TextView tv_num = finalAuditBox.findViewById(R.id.item_home_action_tv_num);
                // The badge is hidden when both counts are zero or less; otherwise it shows their
                // sum, e.g. 2 customers and 3 orders show "5".
                if(pendingReviewDto.customerNum <= 0 && pendingReviewDto.orderNum <= 0){
                    tv_num.setVisibility(View.GONE);
                }else {
                    tv_num.setVisibility(View.VISIBLE);
                    tv_num.setText(String.valueOf(pendingReviewDto.customerNum + pendingReviewDto.orderNum));
                }
            }
        });

        // The load is started before the observer is registered, and LiveData hands the latest
        // value to an observer once it becomes active, so an early result is still shown.
        getViewModel().loadMenuList();

        getViewModel().menuList.observe(this, new Observer<List<MenuDto>>() {
            @Override
            public void onChanged(@Nullable List<MenuDto> menuDtos) {

                for(int i = 0; i < menuDtos.size(); i++){
                    ConstraintLayout view = (ConstraintLayout) LayoutInflater.from(HomeActivity.this).inflate(R.layout.item_home_action,null);
                    ImageView iv_icon = view.findViewById(R.id.item_home_action_iv_icon);
                    TextView tv_title = view.findViewById(R.id.item_home_action_tv_title);
                    Picasso.get().load("http://img.image-host.example/" + menuDtos.get(i).icon).into(iv_icon);
                    tv_title.setText(menuDtos.get(i).name);
                    flexLayout.addView(view);
                    ((FlexboxLayout.LayoutParams)view.getLayoutParams()).setFlexBasisPercent(0.5f);
                    // The column follows the position after the boxes already added. With five
                    // fixed boxes, menu item 0 lands at position 5 in the right column, and item 1
                    // starts a new row.
                    if(boxes.size() % 2 == 0){
                        view.setBackground(getResources().getDrawable(R.drawable.shape_home_divider_right_bottom));
                    }else {
                        view.setBackground(getResources().getDrawable(R.drawable.shape_home_divider_bottom));
                    }

                    // Each menu tile keeps its own entry, so a click opens that entry's name and
                    // url in the web view route.
                    final MenuDto menu = menuDtos.get(i);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ARouter.getInstance().build("/web/view")
                                    .withString("title",menu.name)
                                    .withString("url",menu.url).navigation();
                        }
                    });
                    // Adding the tile to boxes moves the position forward, so the next menu tile's
                    // background check uses the correct column.
                    boxes.add(view);
                }
            }
        });
    }


}
