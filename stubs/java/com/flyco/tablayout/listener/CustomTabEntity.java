// Stand-in for FlycoTabLayout's tab entry (com.flyco.tablayout.listener.CustomTabEntity); tabs here show the title only.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
