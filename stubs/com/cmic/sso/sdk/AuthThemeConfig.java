// Stand-in for the China Mobile one-tap sign-in SDK (com.cmic.sso.sdk): the look of its sign-in
// page, kept as key -> value(s) by the builder (the stand-in never opens the page).
package com.cmic.sso.sdk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AuthThemeConfig {
    private final Map<String, Object[]> values;

    private AuthThemeConfig(Map<String, Object[]> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Map<String, Object[]> getValues() {
        return values;
    }

    public static class Builder {
        private final Map<String, Object[]> values = new LinkedHashMap<>();

        public Builder setAuthNavTransparent(boolean v0) {
            values.put("authNavTransparent", new Object[]{v0});
            return this;
        }

        public Builder setNavColor(int v0) {
            values.put("navColor", new Object[]{v0});
            return this;
        }

        public Builder setNavText(String v0) {
            values.put("navText", new Object[]{v0});
            return this;
        }

        public Builder setNavTextColor(int v0) {
            values.put("navTextColor", new Object[]{v0});
            return this;
        }

        public Builder setNavReturnImgPath(String v0) {
            values.put("navReturnImgPath", new Object[]{v0});
            return this;
        }

        public Builder setLogoImgPath(String v0) {
            values.put("logoImgPath", new Object[]{v0});
            return this;
        }

        public Builder setLogoWidthDip(int v0) {
            values.put("logoWidthDip", new Object[]{v0});
            return this;
        }

        public Builder setLogoHeightDip(int v0) {
            values.put("logoHeightDip", new Object[]{v0});
            return this;
        }

        public Builder setLogoHidden(boolean v0) {
            values.put("logoHidden", new Object[]{v0});
            return this;
        }

        public Builder setNumberColor(int v0) {
            values.put("numberColor", new Object[]{v0});
            return this;
        }

        public Builder setNumberSize(int v0) {
            values.put("numberSize", new Object[]{v0});
            return this;
        }

        public Builder setSwitchAccTextColor(int v0) {
            values.put("switchAccTextColor", new Object[]{v0});
            return this;
        }

        public Builder setSwitchAccHidden(boolean v0) {
            values.put("switchAccHidden", new Object[]{v0});
            return this;
        }

        public Builder setLogBtnText(String v0) {
            values.put("logBtnText", new Object[]{v0});
            return this;
        }

        public Builder setLogBtnTextColor(int v0) {
            values.put("logBtnTextColor", new Object[]{v0});
            return this;
        }

        public Builder setLogBtnImgPath(String v0) {
            values.put("logBtnImgPath", new Object[]{v0});
            return this;
        }

        public Builder setAuthBGImgPath(String v0) {
            values.put("authBGImgPath", new Object[]{v0});
            return this;
        }

        public Builder setClauseOne(String v0, String v1) {
            values.put("clauseOne", new Object[]{v0, v1});
            return this;
        }

        public Builder setClauseTwo(String v0, String v1) {
            values.put("clauseTwo", new Object[]{v0, v1});
            return this;
        }

        public Builder setClauseColor(int v0, int v1) {
            values.put("clauseColor", new Object[]{v0, v1});
            return this;
        }

        public Builder setUncheckedImgPath(String v0) {
            values.put("uncheckedImgPath", new Object[]{v0});
            return this;
        }

        public Builder setCheckedImgPath(String v0) {
            values.put("checkedImgPath", new Object[]{v0});
            return this;
        }

        public Builder setSloganTextColor(int v0) {
            values.put("sloganTextColor", new Object[]{v0});
            return this;
        }

        public Builder setLogoOffsetY(int v0) {
            values.put("logoOffsetY", new Object[]{v0});
            return this;
        }

        public Builder setNumFieldOffsetY(int v0) {
            values.put("numFieldOffsetY", new Object[]{v0});
            return this;
        }

        public Builder setSloganOffsetY(int v0) {
            values.put("sloganOffsetY", new Object[]{v0});
            return this;
        }

        public Builder setLogBtnOffsetY(int v0) {
            values.put("logBtnOffsetY", new Object[]{v0});
            return this;
        }

        public Builder setSwitchOffsetY(int v0) {
            values.put("switchOffsetY", new Object[]{v0});
            return this;
        }

        public Builder setPrivacyOffsetY_B(int v0) {
            values.put("privacyOffsetY_B", new Object[]{v0});
            return this;
        }

        public Builder setSmsLogBtnText(String v0) {
            values.put("smsLogBtnText", new Object[]{v0});
            return this;
        }

        public Builder setSmsLogBtnTextColor(int v0) {
            values.put("smsLogBtnTextColor", new Object[]{v0});
            return this;
        }

        public Builder setSmsNavText(String v0) {
            values.put("smsNavText", new Object[]{v0});
            return this;
        }

        public Builder setSmsCodeBtnTextColor(int v0) {
            values.put("smsCodeBtnTextColor", new Object[]{v0});
            return this;
        }

        public Builder setSmsNavTransparent(boolean v0) {
            values.put("smsNavTransparent", new Object[]{v0});
            return this;
        }

        public Builder setPrivacyState(boolean v0) {
            values.put("privacyState", new Object[]{v0});
            return this;
        }

        public AuthThemeConfig build() {
            return new AuthThemeConfig(values);
        }
    }
}
