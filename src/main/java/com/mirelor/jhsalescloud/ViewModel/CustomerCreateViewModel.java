/*
 * Holds the customer form: the screen pushes each field in through setters, and dictionaries,
 * office managers and the signed-in user come back as LiveData. create or modify then submits the
 * fields through the customer service. Every call is asynchronous through the shared Retrofit, so
 * results arrive later and in any order. Server errors go to the parent activity's showError,
 * which needs setParentActivity to have run first, as BaseActivity does before onCreate;
 * dictionary errors only toast. Success is reported only through the caller's callback.
 */
package com.mirelor.jhsalescloud.ViewModel;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.mirelor.jhsalescloud.Common.BaseViewModel;
import com.mirelor.jhsalescloud.Dto.BrandDto;
import com.mirelor.jhsalescloud.Dto.CommonResponse;
import com.mirelor.jhsalescloud.Dto.ContactDto;
import com.mirelor.jhsalescloud.Dto.CustomerDto;
import com.mirelor.jhsalescloud.Dto.DictDto;
import com.mirelor.jhsalescloud.Dto.SupplierDto;
import com.mirelor.jhsalescloud.Dto.UserDto;
import com.mirelor.jhsalescloud.Service.AccountService;
import com.mirelor.jhsalescloud.Service.CommonService;
import com.mirelor.jhsalescloud.Service.CustomerService;
import com.mirelor.jhsalescloud.Util.MMKVUtil;
import com.mirelor.jhsalescloud.Util.RetrofitUtil;
import com.mirelor.jhsalescloud.Util.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Form state for creating or editing a customer. setId with an id above 0 loads that customer.
 */
public class CustomerCreateViewModel extends BaseViewModel {

    /**
     * Set only when loadCustomer gets a non-empty list; the screen fills the form from it when
     * editing.
     */
    public MutableLiveData<CustomerDto> customerData = new MutableLiveData<>();
    public MutableLiveData<UserDto> userData = new MutableLiveData<>();
    public MutableLiveData<List<UserDto>> officeManagerList = new MutableLiveData<>();
    public MutableLiveData<List<DictDto>> channelList = new MutableLiveData<>();
    public MutableLiveData<List<DictDto>> typeList = new MutableLiveData<>();
    public MutableLiveData<List<DictDto>> statusList = new MutableLiveData<>();

    /**
     * Stays 0 for a new customer unless setId is called; modify sends whatever it holds.
     */
    private int id;
    private String name;
    private int provinceId;
    private String provinceName;
    private int cityId;
    private String cityName;
    private int districtId;
    private String districtName;
    private String address;
    private int channelId;
    private String channelName;
    private int type;
    private String typeName;
    private int status;
    private String statusName;
    private int salesStaffId;
    private int salesManageId;

    /**
     * Start empty, so a submit with nothing added sends [] for each list.
     */
    private List<BrandDto> brandList = new ArrayList<>();
    private List<ContactDto> contactList = new ArrayList<>();
    private List<SupplierDto> supplierList = new ArrayList<>();

    public CustomerCreateViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The current user is read from local storage once, when the view model is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Null or empty stored text makes Gson return null, so observers of userData must allow a
        // null user.
        String user = MMKVUtil.getString(MMKVUtil.KEYS.USER_INFO);
        Gson gson = new Gson();
        userData.setValue(gson.fromJson(user, UserDto.class));
    }

    /**
     * Fetches the customer whose id is held now; called only from setId.
     */
    private void loadCustomer() {
        CustomerService service = RetrofitUtil.get().create(CustomerService.class);
        // The detail answer is a list; only its first entry is used, and a null or empty list
        // leaves customerData as it was.
        service.detail(getId()).enqueue(new Callback<CommonResponse<List<CustomerDto>>>() {
            @Override
            public void onResponse(Call<CommonResponse<List<CustomerDto>>> call, Response<CommonResponse<List<CustomerDto>>> response) {
                // Non-2xx responses and network failures leave every value as it was and show
                // nothing.
                if (response.isSuccessful()) {
                    if (response.body().errorCode == 0) {
                        if (response.body().data != null && response.body().data.size() > 0) {
                            customerData.setValue(response.body().data.get(0));
                        }
                    } else
                        getParentActivity().showError(response.body().errorMessage);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<List<CustomerDto>>> call, Throwable t) {

            }
        });
    }

    /**
     * Loads the channel (cChannel), type (cType) and status (cStatus) dictionaries.
     */
    public void loadDict() {
        // Three separate requests; each fills only its own list, in whatever order they return.
        loadDict("cChannel", channelList);
        loadDict("cType", typeList);
        loadDict("cStatus", statusList);
    }

    private void loadDict(String dictCode, MutableLiveData<List<DictDto>> target) {
        CommonService service = RetrofitUtil.get().create(CommonService.class);
        // The filter goes as JSON text, e.g. dictCode cType gives {"dictCode":"cType"}.
        service.loadDictList("{\"dictCode\":\"" + dictCode + "\"}", 1, 100, "").enqueue(new Callback<CommonResponse<List<DictDto>>>() {
            @Override
            public void onResponse(Call<CommonResponse<List<DictDto>>> call, Response<CommonResponse<List<DictDto>>> response) {
                if (response.isSuccessful()) {
                    // A zero errorCode stores the list as sent, null included; any other only
                    // toasts the server's message and, unlike the other calls here, leaves the
                    // loading popup alone.
                    if (response.body().errorCode == 0) {
                        target.setValue(response.body().data);
                    } else
                        ToastUtil.showLongToast(response.body().errorMessage);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<List<DictDto>>> call, Throwable t) {

            }
        });
    }

    /**
     * On success officeManagerList is set before the callback runs, so the callback can already
     * read the new list.
     */
    public void loadOfficeManager(int userId, OnSuccessCallBack onSuccessCallBack) {
        AccountService service = RetrofitUtil.get().create(AccountService.class);
        service.getOfficeManager(userId).enqueue(new Callback<CommonResponse<List<UserDto>>>() {
            @Override
            public void onResponse(Call<CommonResponse<List<UserDto>>> call, Response<CommonResponse<List<UserDto>>> response) {
                if (response.isSuccessful()) {
                    if (response.body().errorCode == 0) {
                        officeManagerList.setValue(response.body().data);
                        if (onSuccessCallBack != null)
                            onSuccessCallBack.onSuccess();
                    } else
                        getParentActivity().showError(response.body().errorMessage);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<List<UserDto>>> call, Throwable t) {

            }
        });
    }

    /**
     * Sends the held fields as a new customer; the display names set alongside each id are not
     * sent.
     */
    public void create(OnSuccessCallBack onSuccessCallBack) {
        Gson gson = new Gson();
        CustomerService service = RetrofitUtil.get().create(CustomerService.class);
        // The lists go as JSON text: suppliers and contacts as whole objects, brands as ids only,
        // e.g. brands with ids 4 and 9 give [4,9].
        service.add(name, provinceId, cityId, districtId, address, status, channelId, type,
                salesStaffId, salesManageId,
                gson.toJson(supplierList), gson.toJson(contactList), gson.toJson(getBrandIds()))
                .enqueue(new SubmitCallback(onSuccessCallBack));
    }

    /**
     * Same fields as create, keyed by id.
     */
    public void modify(OnSuccessCallBack onSuccessCallBack) {
        Gson gson = new Gson();
        CustomerService service = RetrofitUtil.get().create(CustomerService.class);
        // Sends the held id first, then the same fields in the same order as create.
        service.edit(id, name, provinceId, cityId, districtId, address, status, channelId, type,
                salesStaffId, salesManageId,
                gson.toJson(supplierList), gson.toJson(contactList), gson.toJson(getBrandIds()))
                .enqueue(new SubmitCallback(onSuccessCallBack));
    }

    /**
     * Keeps list order and duplicates; a brand list set to null gives an empty list, sent as [].
     */
    private List<Integer> getBrandIds() {
        List<Integer> ids = new ArrayList<>();
        if (brandList != null) {
            for (BrandDto brand : brandList) {
                ids.add(brand.id);
            }
        }
        return ids;
    }

    /**
     * Shared by create and modify: a zero errorCode runs the caller's callback, any other goes to
     * showError with the server's message, and a network failure only closes the loading popup.
     */
    private class SubmitCallback implements Callback<CommonResponse<Object>> {
        private final OnSuccessCallBack onSuccessCallBack;

        SubmitCallback(OnSuccessCallBack onSuccessCallBack) {
            this.onSuccessCallBack = onSuccessCallBack;
        }

        @Override
        public void onResponse(Call<CommonResponse<Object>> call, Response<CommonResponse<Object>> response) {
            // A non-2xx response matches neither branch, so no callback or message runs and
            // nothing closes the loading popup.
            if (response.isSuccessful()) {
                if (response.body().errorCode == 0) {
                    if (onSuccessCallBack != null)
                        onSuccessCallBack.onSuccess();
                } else
                    getParentActivity().showError(response.body().errorMessage);
            }
        }

        @Override
        public void onFailure(Call<CommonResponse<Object>> call, Throwable t) {
            // No message is shown, and the caller's callback is not run.
            getParentActivity().hideLoading();
        }
    }

    public int getId() {
        return id;
    }

    /**
     * Each positive id starts a new detail request; call it after the parent activity is set,
     * since a server error reports through it.
     */
    public void setId(int id) {
        this.id = id;
        if (id > 0)
            loadCustomer();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setSalesStaffId(int salesStaffId) {
        this.salesStaffId = salesStaffId;
    }

    public void setSalesManageId(int salesManageId) {
        this.salesManageId = salesManageId;
    }

    public List<BrandDto> getBrandList() {
        return brandList;
    }

    /**
     * Keeps the caller's list itself, so changes made to it later are what gets submitted; the
     * contact and supplier setters work the same way.
     */
    public void setBrandList(List<BrandDto> brandList) {
        this.brandList = brandList;
    }

    public List<ContactDto> getContactList() {
        return contactList;
    }

    public void setContactList(List<ContactDto> contactList) {
        this.contactList = contactList;
    }

    public List<SupplierDto> getSupplierList() {
        return supplierList;
    }

    public void setSupplierList(List<SupplierDto> supplierList) {
        this.supplierList = supplierList;
    }
}
