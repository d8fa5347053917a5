// Stand-in for the China Telecom one-tap sign-in SDK (cn.com.chinatelecom.account.sdk): the app's
// layouts and view ids for the sign-in page (kept only; the stand-in never opens the page).
package cn.com.chinatelecom.account.sdk;

/**
 * Builder copies its six values into the config without checks: build() accepts unset fields,
 * leaving layout ids 0 and id arrays null. Each view-id setter packs its arguments in parameter
 * order, so loginBtnId lands at index 3 of getAuthActivityViewIds.
 */
public class AuthPageConfig {
    private final int authActivityLayoutId;
    private final int[] authActivityViewIds;
    private final int privacyDialogLayoutId;
    private final int[] privacyDialogViewIds;
    private final int webviewActivityLayoutId;
    private final int[] webviewActivityViewIds;

    private AuthPageConfig(Builder b) {
        authActivityLayoutId = b.authActivityLayoutId;
        authActivityViewIds = b.authActivityViewIds;
        privacyDialogLayoutId = b.privacyDialogLayoutId;
        privacyDialogViewIds = b.privacyDialogViewIds;
        webviewActivityLayoutId = b.webviewActivityLayoutId;
        webviewActivityViewIds = b.webviewActivityViewIds;
    }

    public int getAuthActivityLayoutId() {
        return authActivityLayoutId;
    }

    public int[] getAuthActivityViewIds() {
        return authActivityViewIds;
    }

    public int getPrivacyDialogLayoutId() {
        return privacyDialogLayoutId;
    }

    public int[] getPrivacyDialogViewIds() {
        return privacyDialogViewIds;
    }

    public int getWebviewActivityLayoutId() {
        return webviewActivityLayoutId;
    }

    public int[] getWebviewActivityViewIds() {
        return webviewActivityViewIds;
    }

    public static class Builder {
        private int authActivityLayoutId;
        private int[] authActivityViewIds;
        private int privacyDialogLayoutId;
        private int[] privacyDialogViewIds;
        private int webviewActivityLayoutId;
        private int[] webviewActivityViewIds;

        public Builder setAuthActivityLayoutId(int layoutId) {
            authActivityLayoutId = layoutId;
            return this;
        }

        public Builder setAuthActivityViewIds(int navGoBackId, int desensPhoneId, int brandViewId, int loginBtnId,
                                              int loginLoadingId, int loginTextId, int otherLoginWayId,
                                              int privacyCheckboxId, int privacyTextId) {
            authActivityViewIds = new int[]{navGoBackId, desensPhoneId, brandViewId, loginBtnId, loginLoadingId,
                    loginTextId, otherLoginWayId, privacyCheckboxId, privacyTextId};
            return this;
        }

        public Builder setPrivacyDialogLayoutId(int layoutId) {
            privacyDialogLayoutId = layoutId;
            return this;
        }

        public Builder setPrivacyDialogViewIds(int linkId, int cancelId, int confirmId) {
            privacyDialogViewIds = new int[]{linkId, cancelId, confirmId};
            return this;
        }

        public Builder setWebviewActivityLayoutId(int layoutId) {
            webviewActivityLayoutId = layoutId;
            return this;
        }

        public Builder setWebviewActivityViewIds(int goBackId, int progressBarId, int webviewId) {
            webviewActivityViewIds = new int[]{goBackId, progressBarId, webviewId};
            return this;
        }

        public AuthPageConfig build() {
            return new AuthPageConfig(this);
        }
    }
}
