// Stand-in for Baidu location's request options (com.baidu.location.LocationClientOption); a handed-in fix carries what it carries.
package com.baidu.location;

public class LocationClientOption {

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
    }
}
