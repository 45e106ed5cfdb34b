/*
 * Shows one customer's details as a vertical stack of form rows, built from the CustomerDto that
 * the view model publishes after loading. Audit controls appear only when the screen was opened
 * from the audit list, the customer is still pending (auditStatus 1) and the current user is the
 * assigned auditor: an opinion box with approve and reject buttons. Otherwise the recorded audit
 * result is shown read-only. After a decision, the view model's audit callback shows a success
 * popup and posts a CustomerAuditEvent, so the audit list can refresh its pending counts.
 */
package com.mirelor.jhsalescloud.Activity;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.mirelor.jhsalescloud.Common.BaseActivity;
import com.mirelor.jhsalescloud.Component.FormFieldComponent;
import com.mirelor.jhsalescloud.Component.FormInputComponent;
import com.mirelor.jhsalescloud.Dto.ContactDto;
import com.mirelor.jhsalescloud.Dto.CustomerDto;
import com.mirelor.jhsalescloud.Dto.SupplierDto;
import com.mirelor.jhsalescloud.Event.CustomerAuditEvent;
import com.mirelor.jhsalescloud.Popup.AuditSuccessPopup;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Util.FormatUtil;
import com.mirelor.jhsalescloud.Util.RxBusUtil;
import com.mirelor.jhsalescloud.Util.StringUtil;
import com.mirelor.jhsalescloud.ViewModel.CustomerDetailViewModel;
import com.lxj.xpopup.XPopup;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.util.List;

@Route(path = "/customer/detail")
public class CustomerDetailActivity extends BaseActivity<CustomerDetailViewModel>
{
	/**
	 * Customer key passed through the route. It is handed to the view model before loading.
	 */
	@Autowired
	public int id;
	
	/**
	 * Route path of the screen that opened this one. Only "/audit/list" can enable the audit
	 * controls.
	 */
	@Autowired
	public String fromPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_detail);
		
		CommonTitleBar titlebar = findViewById(R.id.titlebar);
		titlebar.setListener(new CommonTitleBar.OnTitleBarListener()
		{
			@Override
			public void onClicked(View v, int action, String extra)
			{
				if (action == CommonTitleBar.ACTION_LEFT_BUTTON)
				{
					back();
				}
			}
		});
		
		// Injection must run before setId below. Otherwise the view model would receive the
		// field's default 0 rather than the extra.
		ARouter.getInstance().inject(this);
		
		getViewModel().setId(id);
		getViewModel().load(() ->
		{
		
		});
		
		// Each emission of customerData appends rows through setupLayout, so the form is built
		// only after data arrives, not in onCreate itself.
		getViewModel().customerData.observe(this, customerDto ->
		{
			setupLayout(customerDto);
		});
	}
	
	/**
	 * Appends rows to the container in a fixed order: code and name, address, channel, type,
	 * status, contacts, suppliers, sales staff, last update. It ends with either the audit
	 * controls or the audit result.
	 */
	private void setupLayout(CustomerDto customerDto)
	{
		LinearLayout linearLayout = findViewById(R.id.activity_customer_detail_ll);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
		// The cast assumes the container's parent is a FrameLayout. The margins give 12dp on each
		// side and 24dp at the bottom.
		layoutParams.setMargins(dp2px(12), 0, dp2px(12), dp2px(24));
		
		FormFieldComponent componentCode = new FormFieldComponent(this)
				.setTitleText("客户编号/客户名称")
				.setLabelText("")
				.setDetailText(customerDto.no + "(" + customerDto.name + ")")
				.setRightVisibility(View.GONE)
				.showBottomLine(false);
		linearLayout.addView(componentCode.getView());
		
		// The address joins region, province, city, district and street address with single
		// spaces.
		FormFieldComponent componentAddress = new FormFieldComponent(this)
				.setTitleText("客户信息")
				.setLabelText("地址:")
				.setDetailText(customerDto.regionName + " " + customerDto.provName + " " + customerDto.cityName + " " + customerDto.districtName + " " + customerDto.address)
				.setRightVisibility(View.GONE);
		linearLayout.addView(componentAddress.getView());
		
		FormFieldComponent componentChannel = new FormFieldComponent(this)
				.setTitleVisibility(View.GONE)
				.setLabelText("客户渠道:")
				.setDetailText(customerDto.channelName)
				.setRightVisibility(View.GONE);
		linearLayout.addView(componentChannel.getView());
		
		FormFieldComponent componentType = new FormFieldComponent(this)
				.setTitleVisibility(View.GONE)
				.setLabelText("客户类型:")
				.setDetailText(customerDto.typeName)
				.setRightVisibility(View.GONE);
		linearLayout.addView(componentType.getView());
		
		FormFieldComponent componentStatus = new FormFieldComponent(this)
				.setTitleVisibility(View.GONE)
				.setLabelText("客户状态:")
				.setDetailText(customerDto.statusName)
				.setRightVisibility(View.GONE);
		linearLayout.addView(componentStatus.getView());
		
		FormFieldComponent componentContact;
		// Contact rows are skipped entirely when the list is null or empty, so no contact label
		// appears.
		if (customerDto.contractPerson != null && customerDto.contractPerson.size() > 0)
		{
			List<ContactDto> contactList = customerDto.contractPerson;
			for (int i = 0; i < contactList.size(); i++)
			{
				ContactDto contactDto = contactList.get(i);
				// The text is the name, then the job in parentheses if there is one, then the
				// phone with no separator. For example, name Li, job Buyer and tel 555 give
				// Li(Buyer)555.
				StringBuilder contactBuilder = new StringBuilder();
				contactBuilder.append(contactDto.name);
				if (!StringUtil.isNullOrEmpty(contactDto.job))
				{
					contactBuilder.append("(").append(contactDto.job).append(")");
				}
				contactBuilder.append(contactDto.tel);
				
				// A bottom line is drawn under every contact except the last. With three contacts,
				// rows 0 and 1 get a line and row 2 does not.
				componentContact = new FormFieldComponent(this)
						.setTitleVisibility(View.GONE)
						.setLabelText("联系人:")
						.setDetailText(contactBuilder.toString())
						.setRightVisibility(View.GONE)
						.showBottomLine(i < contactList.size() - 1);
				linearLayout.addView(componentContact.getView());
			}
		}
		
		FormFieldComponent componentSupplier;
		if (customerDto.supplier != null && customerDto.supplier.size() > 0)
		{
			List<SupplierDto> supplierList = customerDto.supplier;
			for (int i = 0; i < supplierList.size(); i++)
			{
				SupplierDto supplierDto = supplierList.get(i);
				// Only the first supplier row shows the supplier section title, so several
				// suppliers read as one titled group.
				componentSupplier = new FormFieldComponent(this)
						.setTitleText("供应商信息")
						.setTitleVisibility(i == 0 ? View.VISIBLE : View.GONE)
						.setLabelText("供应商:")
						.setDetailText(supplierDto.no + "(" + supplierDto.name + ")")
						.setRightVisibility(View.GONE)
						.showBottomLine(i < supplierList.size() - 1);
				linearLayout.addView(componentSupplier.getView());
			}
		}
		
		FormFieldComponent componentSales = new FormFieldComponent(this)
				.setTitleText("销售信息")
				.setLabelText("销售队员:")
				.setDetailText(customerDto.salesStaffName)
				.setRightVisibility(View.GONE);
		FormFieldComponent componentSalesMg = new FormFieldComponent(this)
				.setTitleVisibility(View.GONE)
				.setLabelText("销售主管:")
				.setDetailText(customerDto.salesManageName)
				.setRightVisibility(View.GONE)
				.showBottomLine(false);
		linearLayout.addView(componentSales.getView());
		linearLayout.addView(componentSalesMg.getView());
		
		// The last-modified time is formatted through FormatUtil as year-month-day hour:minute.
		FormFieldComponent componentUpdate = new FormFieldComponent(this)
				.setTitleText("最后修改时间")
				.setLabelText("")
				.setDetailText(FormatUtil.formatDate(customerDto.updateTime, "yyyy-MM-dd HH:mm"))
				.setRightVisibility(View.GONE)
				.showBottomLine(false);
		linearLayout.addView(componentUpdate.getView());
		
		// All four conditions must hold for the audit controls: fromPage is non-empty, it equals
		// the audit list route, auditStatus is 1 (pending, per the labels below), and
		// auditPersonId equals the current user's id. The isNullOrEmpty check keeps equals from
		// running on null.
		if (!StringUtil.isNullOrEmpty(fromPage) && fromPage.equals("/audit/list") && customerDto.auditStatus == 1 && customerDto.auditPersonId == getViewModel().getUserId())
		{
			FormInputComponent componentInput = new FormInputComponent(this)
					.setTitleText("审核结果")
					.setEditTextHint("请输入审核意见")
					.setEditTextWatcher(new TextWatcher()
					{
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after)
						{
						
						}
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count)
						{
							// Each keystroke stores the whole current text in the view model,
							// which the buttons read back through getReason.
							getViewModel().setReason(s.toString());
						}
						
						@Override
						public void afterTextChanged(Editable s)
						{
						
						}
					});
			linearLayout.addView(componentInput.getView());
			
			TextView textViewNotice = new TextView(this);
			textViewNotice.setText("注: 如审核不通过, 审核意见必填");
			textViewNotice.setTextColor(getResourceColor(R.color.colorStrawBerry));
			textViewNotice.setTextSize(sp2px(5));
			linearLayout.addView(textViewNotice);
			// addView assigns LinearLayout.LayoutParams to the view, so the cast and the margins
			// must come after it. The same holds for the action bar below.
			LinearLayout.LayoutParams noticeLayoutParams = (LinearLayout.LayoutParams) textViewNotice.getLayoutParams();
			noticeLayoutParams.setMargins(dp2px(9), dp2px(7), 0, 0);
			
			ConstraintLayout componentAction = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.com_audit_action, null);
			Button btnConfirm = componentAction.findViewById(R.id.com_audit_action_btn_confirm);
			Button btnReject = componentAction.findViewById(R.id.com_audit_action_btn_reject);
			linearLayout.addView(componentAction);
			LinearLayout.LayoutParams actionLayoutParams = (LinearLayout.LayoutParams) componentAction.getLayoutParams();
			actionLayoutParams.setMargins(0, dp2px(20), 0, 0);
			
			btnReject.setOnClickListener(v ->
			{
				// Rejecting needs a non-empty opinion, matching the on-screen note. Approving
				// below sends whatever reason was typed, which may be empty.
				if (StringUtil.isNullOrEmpty(getViewModel().getReason()))
				{
					showError("请输入审核意见");
					return;
				}
				
				// Status 3 is the rejected outcome, the same code the read-only view labels as
				// failed. The popup and the bus event run only in the success callback.
				getViewModel().audit(customerDto.id, 3, getViewModel().getReason(), () ->
				{
					XPopup.Builder builder = new XPopup.Builder(this);
					// Confirming the popup closes this screen through back().
					builder.asCustom(new AuditSuccessPopup(this)
							.setInfo1("客户名称: " + customerDto.name)
							.setInfo2("审核已拒绝")
							.setOnConfirmListener(v1 -> back())
					).show();
					// The audit list's bus subscription uses this event to reload its pending
					// counts.
					RxBusUtil.get().post(new CustomerAuditEvent(customerDto.id, 3));
				});
			});
			
			btnConfirm.setOnClickListener(v ->
			{
				// Status 2 marks approval, the value the read-only view labels as successful.
				getViewModel().audit(customerDto.id, 2, getViewModel().getReason(), () ->
				{
					XPopup.Builder builder = new XPopup.Builder(this);
					builder.asCustom(new AuditSuccessPopup(this)
							.setInfo1("客户名称: " + customerDto.name)
							.setInfo2("已通过审核")
							.setOnConfirmListener(v1 -> back())
					).show();
					RxBusUtil.get().post(new CustomerAuditEvent(customerDto.id, 2));
				});
			});
		}
		else
		{
			// The defaults cover any auditStatus other than 1, 2 or 3: an empty label and a color
			// value of 0.
			String auditStatusName = "";
			int auditStatusColor = 0;
			if (customerDto.auditStatus == 1)
			{
				auditStatusName = "未审核";
				auditStatusColor = getResourceColor(R.color.colorStrawBerry);
			}
			else if (customerDto.auditStatus == 2)
			{
				auditStatusName = "审核成功";
				auditStatusColor = getResourceColor(R.color.colorMediumGreen);
			}
			else if (customerDto.auditStatus == 3)
			{
				auditStatusName = "审核失败";
				auditStatusColor = getResourceColor(R.color.colorStrawBerry);
			}
			
			FormFieldComponent componentAuditStatus = new FormFieldComponent(this)
					.setTitleText("审核结果")
					.setLabelText("审核状态:")
					.setDetailText(auditStatusName)
					.setDetailTextColor(auditStatusColor)
					.setRightVisibility(View.GONE);
			linearLayout.addView(componentAuditStatus.getView());
			
			// A bottom line is drawn under the auditor row only when a rejection reason row
			// follows it.
			FormFieldComponent componentAuditPerson = new FormFieldComponent(this)
					.setTitleText("")
					.setTitleVisibility(View.GONE)
					.setLabelText("审核人:")
					.setDetailText(customerDto.auditPresonName)
					.setRightVisibility(View.GONE)
					.showBottomLine(customerDto.auditStatus == 3);
			linearLayout.addView(componentAuditPerson.getView());
			
			// The rejection reason row appears only for status 3.
			if (customerDto.auditStatus == 3)
			{
				FormFieldComponent componentReason = new FormFieldComponent(this)
						.setTitleText("")
						.setTitleVisibility(View.GONE)
						.setLabelText("拒绝理由:")
						.setDetailText(customerDto.auditReason)
						.setRightVisibility(View.GONE);
				linearLayout.addView(componentReason.getView());
			}
		}
	}
}
