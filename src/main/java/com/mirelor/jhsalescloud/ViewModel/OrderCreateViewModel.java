/*
 * Holds the state of an order form that is being created or edited, and publishes lookup lists and
 * results through LiveData. Several setters start network work themselves. setCustomerId reloads
 * the customer's suppliers, setId loads an existing order, and addSku or setSkus request a fresh
 * total price for the whole SKU list. create and modify first run validate. They then send the
 * ids, SKU list as JSON and the confirmed price in cents. create sends the order number and modify
 * sends the order id. Server errors go to the parent activity's error display.
 */
package com.mirelor.jhsalescloud.ViewModel;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.mirelor.jhsalescloud.Common.BaseViewModel;
import com.mirelor.jhsalescloud.Dto.CommonResponse;
import com.mirelor.jhsalescloud.Dto.CustomerDto;
import com.mirelor.jhsalescloud.Dto.OrderDto;
import com.mirelor.jhsalescloud.Dto.SkuDto;
import com.mirelor.jhsalescloud.Dto.SupplierDto;
import com.mirelor.jhsalescloud.Dto.UserDto;
import com.mirelor.jhsalescloud.Service.AccountService;
import com.mirelor.jhsalescloud.Service.CustomerService;
import com.mirelor.jhsalescloud.Service.OrderService;
import com.mirelor.jhsalescloud.Service.SupplierService;
import com.mirelor.jhsalescloud.Util.MMKVUtil;
import com.mirelor.jhsalescloud.Util.RetrofitUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderCreateViewModel extends BaseViewModel {

    public MutableLiveData<List<CustomerDto>> customerList = new MutableLiveData<>();
    public MutableLiveData<List<SupplierDto>> supplierList = new MutableLiveData<>();
    public MutableLiveData<List<UserDto>> staffList = new MutableLiveData<>();
    public MutableLiveData<List<UserDto>> officeManagerList = new MutableLiveData<>();
    public MutableLiveData<UserDto> userData = new MutableLiveData<>();
    /**
     * Latest total price returned for the current SKU list; answers to older price requests never
     * reach it.
     */
    public MutableLiveData<Double> priceData = new MutableLiveData<>();
    /**
     * First order returned by loadOrder for the id given to setId.
     */
    public MutableLiveData<OrderDto> orderData = new MutableLiveData<>();

    //订单编号
    private String no;
    //客户ID
    private int customerId;
    //供应商ID
    private int supplierId;
    //接单人(我)id
    private int salesStaffId;
    //订单创建时间
    private String orderCreateTime;
    /**
     * Held as entered. create and modify send it in cents, multiplied by 100 and rounded.
     */
    private double confirmPrice;
    /**
     * Order id for editing: setId loads that order, and modify sends it where create sends no.
     */
    private int id;

    /**
     * Kept for the form only; create and modify send customerId and supplierId, not these objects.
     */
    private CustomerDto customer;
    private SupplierDto supplier;

    /**
     * Search text that loadCustomerList sends as its keyword.
     */
    private String cKeyword = "";
    private String sKeyword = "";

    /**
     * Replaced, not copied, by setSkus, so the list object the caller passes is what loadPrice,
     * create and modify serialize.
     */
    private List<SkuDto> skus = new ArrayList<>();

    /**
     * Most recent price request; loadPrice compares each answer's call against it to drop stale
     * responses.
     */
    private Call<CommonResponse<SkuDto>> priceCall;


    public OrderCreateViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The signed-in user is read from local storage as JSON and published once when the view
        // model is created.
        String user = MMKVUtil.getString(MMKVUtil.KEYS.USER_INFO);
        Gson gson = new Gson();
        userData.setValue(gson.fromJson(user, UserDto.class));
    }

    public void loadStaffList(int reportId, OnSuccessCallBack onSuccessCallBack){
        AccountService service = RetrofitUtil.get().create(AccountService.class);
        // Lists up to 1000 accounts whose reportId matches, on a single page. On errorCode 0 it
        // publishes them and calls back; otherwise the server message is shown. A network failure
        // is silent.
        service.list("{\"reportId\":" + reportId + "}", 1, 1000).enqueue(new Callback<CommonResponse<List<UserDto>>>() {
            @Override
            public void onResponse(Call<CommonResponse<List<UserDto>>> call, Response<CommonResponse<List<UserDto>>> response) {
                if(response.isSuccessful()){
                    if(response.body().errorCode == 0){
                        staffList.setValue(response.body().data);
                        if(onSuccessCallBack != null)
                            onSuccessCallBack.onSuccess();
                    }else
                        getParentActivity().showError(response.body().errorMessage);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<List<UserDto>>> call, Throwable t) {

            }
        });
    }

    public void loadOfficeManagerList(int officeId, OnSuccessCallBack onSuccessCallBack){
        AccountService service = RetrofitUtil.get().create(AccountService.class);
        // Same flow as loadStaffList, but for the managers of the given office, published to
        // officeManagerList.
        service.getOfficeManager(officeId).enqueue(new Callback<CommonResponse<List<UserDto>>>() {
            @Override
            public void onResponse(Call<CommonResponse<List<UserDto>>> call, Response<CommonResponse<List<UserDto>>> response) {
                if(response.isSuccessful()){
                    if(response.body().errorCode == 0){
                        officeManagerList.setValue(response.body().data);
                        if(onSuccessCallBack != null)
                            onSuccessCallBack.onSuccess();
                    }else
                        getParentActivity().showError(response.body().errorMessage);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<List<UserDto>>> call, Throwable t) {

            }
        });
    }

    public void loadCustomerList(){
        CustomerService service = RetrofitUtil.get().create(CustomerService.class);
        // Only customers with auditStatus 2 are listed, at most 5 per keyword. The keyword is
        // written into the JSON as a string.
        String exp = "{\"keyword\":{{keyword}}, \"auditStatus\":2}";
        service.list(exp.replace("{{keyword}}", new Gson().toJson(getcKeyword())), 1, 5).enqueue(new Callback<CommonResponse<List<CustomerDto>>>() {
            @Override
            public void onResponse(Call<CommonResponse<List<CustomerDto>>> call, Response<CommonResponse<List<CustomerDto>>> response) {
                // Any failure or non-zero errorCode leaves customerList as it was, with no
                // message.
                if(response.isSuccessful() && response.body().errorCode == 0){
                    customerList.setValue(response.body().data);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<List<CustomerDto>>> call, Throwable t) {

            }
        });
    }

    public void loadPrice(){
        OrderService service = RetrofitUtil.get().create(OrderService.class);
        Gson gson = new Gson();
        // The whole SKU list is sent each time. Only the price field of the returned SkuDto is
        // used, and only the answer to the latest request.
        priceCall = service.price(gson.toJson(getSkus()));
        priceCall.enqueue(new Callback<CommonResponse<SkuDto>>() {
            @Override
            public void onResponse(Call<CommonResponse<SkuDto>> call, Response<CommonResponse<SkuDto>> response) {
                // Example: two quick addSku calls start request A and then B, leaving priceCall
                // pointing at B. If A answers after B was started, call differs from priceCall and
                // A's price is dropped, so only B's total reaches priceData.
                if(response.isSuccessful() && call == priceCall){
                    if(response.body().errorCode == 0){
                        priceData.setValue(response.body().data.price);
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<SkuDto>> call, Throwable t) {

            }
        });
    }

    public void loadOrder(){
        OrderService service = RetrofitUtil.get().create(OrderService.class);
        service.detail(getId()).enqueue(new Callback<CommonResponse<List<OrderDto>>>() {
            @Override
            public void onResponse(Call<CommonResponse<List<OrderDto>>> call, Response<CommonResponse<List<OrderDto>>> response) {
                if(response.isSuccessful()){
                    // An empty result list leaves orderData untouched; only the first element is
                    // used.
                    if(response.body().errorCode == 0 && response.body().data.size() > 0){
                        orderData.setValue(response.body().data.get(0));
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<List<OrderDto>>> call, Throwable t) {

            }
        });
    }

    public int getUserId(){
        // Read straight from storage under USER_ID, separately from the parsed user in userData.
        return MMKVUtil.getInt(MMKVUtil.KEYS.USER_ID);
    }

    public void create(OnSuccessCallBack onSuccessCallBack){
        // validate has already shown the first missing field, so the request is simply not sent.
        if(!validate())
            return;

        OrderService service = RetrofitUtil.get().create(OrderService.class);
        Gson gson = new Gson();
        // The price goes as whole cents: a confirmPrice of 19.99 becomes 1999 after rounding. Ids
        // and the cents value are sent as strings, and the SKU list as a JSON array.
        service.add(
                getNo(),
                String.valueOf(getCustomerId()),
                String.valueOf(getSupplierId()),
                getOrderCreateTime(),
                gson.toJson(getSkus()),
                String.valueOf(Math.round(confirmPrice * 100)),
                String.valueOf(getSalesStaffId())).enqueue(new Callback<CommonResponse<Object>>() {
            @Override
            public void onResponse(Call<CommonResponse<Object>> call, Response<CommonResponse<Object>> response) {
                if(response.isSuccessful()){
                    if(response.body().errorCode == 0 ){
                        if(onSuccessCallBack != null)
                            onSuccessCallBack.onSuccess();
                    }else
                        getParentActivity().showError(response.body().errorMessage);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<Object>> call, Throwable t) {
                // A network failure only hides the loading indicator; no message is shown and the
                // callback is not run.
                getParentActivity().hideLoading();
            }
        });
    }

    public void modify(OnSuccessCallBack callBack){
        if(!validate())
            return;

        OrderService service = RetrofitUtil.get().create(OrderService.class);
        Gson gson = new Gson();
        // Same request shape as create, except the first argument is the order id instead of the
        // order number.
        service.edit(
                String.valueOf(getId()),
                String.valueOf(getCustomerId()),
                String.valueOf(getSupplierId()),
                getOrderCreateTime(),
                gson.toJson(getSkus()),
                String.valueOf(Math.round(confirmPrice * 100)),
                String.valueOf(getSalesStaffId())).enqueue(new Callback<CommonResponse<Object>>() {
            @Override
            public void onResponse(Call<CommonResponse<Object>> call, Response<CommonResponse<Object>> response) {
                if(response.isSuccessful()){
                    if(response.body().errorCode == 0){
                        if(callBack != null)
                            callBack.onSuccess();
                    }else
                        getParentActivity().showError(response.body().errorMessage);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<Object>> call, Throwable t) {
                getParentActivity().hideLoading();
            }
        });
    }

    public void loadSupplierList(int customerId){
        SupplierService service = RetrofitUtil.get().create(SupplierService.class);
        // Fetches the suppliers linked to the given customer. On errorCode 0 the list replaces
        // supplierList; otherwise the server message is shown.
        service.list(customerId).enqueue(new Callback<CommonResponse<List<SupplierDto>>>() {
            @Override
            public void onResponse(Call<CommonResponse<List<SupplierDto>>> call, Response<CommonResponse<List<SupplierDto>>> response) {
                if(response.isSuccessful()){
                    if(response.body().errorCode == 0){
                        supplierList.setValue(response.body().data);
                    }else
                        getParentActivity().showError(response.body().errorMessage);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<List<SupplierDto>>> call, Throwable t) {

            }
        });
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
        // Every change of customer, including to zero, starts a supplier lookup for that id.
        loadSupplierList(this.customerId);
    }

    public int getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(int supplierId) {
        this.supplierId = supplierId;
    }

    public List<SkuDto> getSkus() {
        return skus;
    }

    public void addSku(SkuDto sku){
        this.skus.add(sku);
        // Each added SKU triggers a price request for the full list, not just the new item.
        loadPrice();
    }

    public void setSkus(List<SkuDto> skus){
        // Defaults to requesting a new price after the list is replaced.
        setSkus(skus, true);
    }

    /**
     * Passing false stores the list without starting a price request, leaving priceData at its
     * last value.
     */
    public void setSkus(List<SkuDto> skus, boolean loadPrice) {
        this.skus = skus;
        if(loadPrice)
            loadPrice();
    }

    /**
     * Checks customer, supplier, sales staff and SKUs in that order. Ids must be above zero and
     * the SKU list non-null and non-empty. Only the first failing check shows its prompt, and it
     * returns false. The confirmed price, order number and order time are not checked here.
     */
    public boolean validate(){
        if(customerId <= 0){
            getParentActivity().showError("请输入客户信息");
            return false;
        }
        if(supplierId <= 0){
            getParentActivity().showError("请输入供应商信息");
            return false;
        }
        if(salesStaffId <= 0){
            getParentActivity().showError("请选择销售队员");
            return false;
        }
        if(this.skus == null || this.skus.size() <= 0){
            getParentActivity().showError("请添加产品信息");
            return false;
        }

        return true;
    }

    public double getConfirmPrice() {
        return confirmPrice;
    }

    public void setConfirmPrice(double confirmPrice) {
        this.confirmPrice = confirmPrice;
    }

    public String getOrderCreateTime() {
        return orderCreateTime;
    }

    public void setOrderCreateTime(String orderCreateTime) {
        this.orderCreateTime = orderCreateTime;
    }

    public CustomerDto getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerDto customer) {
        this.customer = customer;
    }

    public SupplierDto getSupplier() {
        return supplier;
    }

    public void setSupplier(SupplierDto supplier) {
        this.supplier = supplier;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
        // Setting the id immediately loads that order, and the answer arrives later in orderData.
        loadOrder();
    }

    public String getcKeyword() {
        return cKeyword;
    }

    public void setcKeyword(String cKeyword) {
        this.cKeyword = cKeyword;
    }

    public String getsKeyword() {
        return sKeyword;
    }

    public void setsKeyword(String sKeyword) {
        this.sKeyword = sKeyword;
    }

    public int getSalesStaffId() {
        return salesStaffId;
    }

    public void setSalesStaffId(int salesStaffId) {
        this.salesStaffId = salesStaffId;
    }
}
