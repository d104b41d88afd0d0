/*
 * Answers whether a terms configuration's country is real-name sensitive.
 */
package com.velteno.libterms.legal;

import com.velteno.libterms.model.TermsConfig;

public interface RealNameSensitivity {

    boolean isUserInACountryThatIsRealNameSensitive(TermsConfig termsConfig);
}
