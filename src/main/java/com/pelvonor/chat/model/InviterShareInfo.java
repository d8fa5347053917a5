/*
 * Wraps a single ShareInfo.ShareInfoBean under inviter_share_info; the field is null until set.
 */
package com.pelvonor.chat.model;

public class InviterShareInfo {
    /**
     * Reuses the nested bean from ShareInfo rather than defining a type of its own.
     */
    private ShareInfo.ShareInfoBean inviter_share_info;

    public ShareInfo.ShareInfoBean getInviter_share_info() {
        return inviter_share_info;
    }

    public void setInviter_share_info(ShareInfo.ShareInfoBean inviter_share_info) {
        this.inviter_share_info = inviter_share_info;
    }
}
