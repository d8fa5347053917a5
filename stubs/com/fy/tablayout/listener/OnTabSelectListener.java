// Stand-in for the FlycoTabLayout-style tab library (com.fy.tablayout): tab selection callback.
package com.fy.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
