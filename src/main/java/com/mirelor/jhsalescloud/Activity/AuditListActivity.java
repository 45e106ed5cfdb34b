/*
 * Hosts two swipeable audit lists, orders on page 0 and customers on page 1, under a tab strip
 * whose badges show the pending counts from the view model's reviewData. Order or customer audit
 * events posted on the bus make the view model reload those counts, so a decision made on a detail
 * screen updates the badges here. The tab strip and the pager drive each other, and both write the
 * chosen index to tabIdx. The bus subscriptions share one CompositeDisposable, which is cleared in
 * onDestroy.
 */
package com.mirelor.jhsalescloud.Activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mirelor.jhsalescloud.Adapter.SimpleFragmentPagerAdapter;
import com.mirelor.jhsalescloud.Common.BaseActivity;
import com.mirelor.jhsalescloud.Entity.TabEntity;
import com.mirelor.jhsalescloud.Event.CustomerAuditEvent;
import com.mirelor.jhsalescloud.Event.OrderAuditEvent;
import com.mirelor.jhsalescloud.Fragment.CustomerListFragment;
import com.mirelor.jhsalescloud.Fragment.OrderListFragment;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Util.RxBusUtil;
import com.mirelor.jhsalescloud.ViewModel.AuditListViewModel;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

@Route(path = "/audit/list")
public class AuditListActivity extends BaseActivity<AuditListViewModel>
{
	// The bus subscriptions below, released when the screen is destroyed.
	private final CompositeDisposable subscriptions = new CompositeDisposable();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audit_list);
		
		CommonTitleBar titlebar = findViewById(R.id.titlebar);
		titlebar.setListener((v, action, extra) ->
		{
			if (action == CommonTitleBar.ACTION_LEFT_BUTTON)
			{
				back();
			}
		});
		
		CommonTabLayout tab = findViewById(R.id.tl_2);
		ArrayList<CustomTabEntity> tabs = new ArrayList<>();
		tabs.add(new TabEntity("订单审核"));
		tabs.add(new TabEntity("客户审核"));
		tab.setTabData(tabs);
		
		//构建待审核数据
		getViewModel().reviewData.observe(this, data ->
		{
			// A zero count hides the badge instead of showing 0. Index 0 is the order tab and
			// index 1 the customer tab, matching the order given to setTabData.
			if (data.orderNum > 0)
			{
				tab.showMsg(0, data.orderNum);
				tab.setMsgMargin(0, 0, dp2px(5));
			}
			else
			{
				tab.hideMsg(0);
			}
			
			if (data.customerNum > 0)
			{
				tab.showMsg(1, data.customerNum);
				tab.setMsgMargin(1, 0, dp2px(5));
			}
			else
			{
				tab.hideMsg(1);
			}
		});
		
		// Both audit event kinds trigger the same reload of pending counts, and the event contents
		// are not read.
		subscriptions.add(RxBusUtil.get().toFlowable(OrderAuditEvent.class)
				.subscribe(event ->
				{
					getViewModel().loadPendingReview();
				}));
		
		subscriptions.add(RxBusUtil.get().toFlowable(CustomerAuditEvent.class)
				.subscribe(event ->
				{
					getViewModel().loadPendingReview();
				}));
		
		//审核列表
		ViewPager viewPager = findViewById(R.id.viewpager);
		SimpleFragmentPagerAdapter adapter = new SimpleFragmentPagerAdapter(getSupportFragmentManager());
		// Fragments must be added in the same order as the tab entries, because tab position and
		// pager position are used interchangeably.
		adapter.addFragment(new OrderListFragment());
		adapter.addFragment(new CustomerListFragment());
		viewPager.setAdapter(adapter);
		viewPager.setSaveFromParentEnabled(false);
		// With only two pages, a limit of 2 keeps both fragments alive while the other page is
		// shown.
		viewPager.setOffscreenPageLimit(2);
		getViewModel().tabIdx.setValue(0);
		tab.setOnTabSelectListener(new OnTabSelectListener()
		{
			@Override
			public void onTabSelect(int position)
			{
				viewPager.setCurrentItem(position);
				getViewModel().tabIdx.setValue(position);
			}
			
			@Override
			public void onTabReselect(int position)
			{
			
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int i, float v, int i1)
			{
			
			}
			
			@Override
			public void onPageSelected(int i)
			{
				// Swiping the pager moves the tab highlight, mirroring onTabSelect, so both paths
				// keep tabIdx in step with the visible page.
				tab.setCurrentTab(i);
				getViewModel().tabIdx.setValue(i);
			}
			
			@Override
			public void onPageScrollStateChanged(int i)
			{
			
			}
		});
		tab.setCurrentTab(0);
		viewPager.setCurrentItem(0);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clearing disposes the bus subscriptions, so reload requests stop reaching the view model
		// once the screen is gone.
		subscriptions.clear();
	}
}
