/*
 * Checks the configuration's country code, upper-cased so "kr" matches "KR", against a fixed list
 * of two; a null configuration or null country code counts as not sensitive.
 */
package com.velteno.libterms.legal;

import com.velteno.libterms.model.TermsConfig;

import java.util.Arrays;
import java.util.List;

/**
 * Countries whose law ties game accounts to a user's real name.
 */
public final class RealNameSensitivityImpl implements RealNameSensitivity {

    private static final List<String> REAL_NAME_SENSITIVE_COUNTRIES = Arrays.asList("CN", "KR");

    @Override
    public boolean isUserInACountryThatIsRealNameSensitive(TermsConfig termsConfig) {
        return termsConfig != null && termsConfig.getCountryCode() != null
                && REAL_NAME_SENSITIVE_COUNTRIES.contains(termsConfig.getCountryCode().toUpperCase());
    }
}
