/*
 * Its one method takes no data and returns nothing, so callers learn only that the check passed.
 */
package com.pelvonor.chat.modules.room;

/**
 * 房间密码校验通过的回调
 */
public interface CheckPwdCallBack {
    void onPwdOK();
}
