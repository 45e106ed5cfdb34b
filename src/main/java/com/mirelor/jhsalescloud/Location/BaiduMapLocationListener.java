package com.mirelor.jhsalescloud.Location;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.mirelor.jhsalescloud.Util.MMKVUtil;
import com.mirelor.jhsalescloud.Util.StringUtil;

/**
 * Stores each location fix in MMKV under the L_ keys so later reads get the latest region ids,
 * coordinates and address.
 */
public class BaiduMapLocationListener extends BDAbstractLocationListener {
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Region ids come from rounding the ad code down, e.g. 110105 gives province 110000 and
        // city 110100; the district keeps 110105. A fix without an ad code stores 0 for all three.
        String adCode = StringUtil.isNullOrEmpty(bdLocation.getAdCode()) ? "0" : bdLocation.getAdCode();
        int provinceId = Integer.parseInt(adCode);
        provinceId -= provinceId % 10000;
        int cityId = Integer.parseInt(adCode);
        cityId -= cityId % 100;
        int districtId = Integer.parseInt(adCode);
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
