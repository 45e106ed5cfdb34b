package com.mirelor.jhsalescloud.Location;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.mirelor.jhsalescloud.Util.MMKVUtil;

/**
 * Stores each location fix in MMKV under the L_ keys so later reads get the latest region ids,
 * coordinates and address.
 */
public class BaiduMapLocationListener extends BDAbstractLocationListener {
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Region ids come from rounding the ad code down, e.g. 110105 gives province 110000 and
        // city 110100; the district keeps 110105.
        int provinceId = Integer.parseInt(bdLocation.getAdCode());
        provinceId -= provinceId % 10000;
        int cityId = Integer.parseInt(bdLocation.getAdCode());
        cityId -= cityId % 100;
        int districtId = Integer.parseInt(bdLocation.getAdCode());
        String address = bdLocation.getLocationDescribe();
        double latitude = bdLocation.getLatitude();
        double longitude = bdLocation.getLongitude();

        // 保存到MMKV
        MMKVUtil.setInt(MMKVUtil.KEYS.L_PROVINCE_ID, provinceId);
        MMKVUtil.setInt(MMKVUtil.KEYS.L_CITY_ID, cityId);
        MMKVUtil.setInt(MMKVUtil.KEYS.L_DISTRICT_ID, districtId);
        MMKVUtil.setDouble(MMKVUtil.KEYS.L_LONGITUDE, longitude);
        MMKVUtil.setDouble(MMKVUtil.KEYS.L_LATITUDE, latitude);
        MMKVUtil.setString(MMKVUtil.KEYS.L_ADDRESS, address);
    }
}
