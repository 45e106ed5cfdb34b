/*
 * Shows the cached user profile and renames the user. onCreate parses the USER_INFO JSON into a
 * UserDto, publishes it on userData and copies its id into the id field. editName sends that id
 * with the name set through setName. On success it updates both the LiveData value and the cached
 * JSON, so the next onCreate reads the new name. onCreate has to run before editName, because
 * editName changes userData's current value in place.
 */
package com.mirelor.jhsalescloud.ViewModel;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.mirelor.jhsalescloud.Common.BaseViewModel;
import com.mirelor.jhsalescloud.Dto.CommonResponse;
import com.mirelor.jhsalescloud.Dto.UserDto;
import com.mirelor.jhsalescloud.Service.AccountService;
import com.mirelor.jhsalescloud.Util.MMKVUtil;
import com.mirelor.jhsalescloud.Util.RetrofitUtil;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingListViewModel extends BaseViewModel {

    public SettingListViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<UserDto> userData = new MutableLiveData<>();

    @Override
    public void onCreate() {
        super.onCreate();

        // USER_INFO holds the JSON that the login and WeChat bind flows serialize from the
        // server's userInfo.
        String userInfo = MMKVUtil.getString(MMKVUtil.KEYS.USER_INFO);
        Gson gson = new Gson();
        UserDto dto = gson.fromJson(userInfo, UserDto.class);
        // Copying the id here lets editName send it without reading storage again.
        setId(dto.id);
        userData.setValue(dto);
    }


    public void editName() {
        RetrofitUtil.get().create(AccountService.class)
                .editName(getId(), getName())
                .enqueue(new Callback<CommonResponse<Object>>() {
                    @Override
                    public void onResponse(Call<CommonResponse<Object>> call, Response<CommonResponse<Object>> response) {
                        if (response.isSuccessful()) {
                            if (response.body().errorCode == 0) {
                                // Changes the current UserDto in place and sets it again so
                                // observers refresh with the new name.
                                UserDto d = userData.getValue();
                                d.name = getName();
                                userData.setValue(d);

                                // Serializing the updated object again keeps cached USER_INFO in
                                // step with what userData shows.
                                Gson gson = new Gson();
                                MMKVUtil.setString(MMKVUtil.KEYS.USER_INFO, gson.toJson(d));
                            } else {
                                getParentActivity().showError(response.body().errorMessage);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse<Object>> call, Throwable t) {

                    }
                });
    }


    /**
     * New name typed on the form. It reaches the profile only after the server confirms with
     * errorCode 0.
     */
    private String name;
    private int id;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
