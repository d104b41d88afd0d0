/*
 * Declares the library's public contract: intents that open the terms dialog and each legal
 * document, the labels for buttons that link to them, and the compliance levels a caller chooses
 * from.
 */
package com.velteno.libterms;

import android.content.Intent;

/**
 * The terms library's public face: the terms dialog and the texts behind it.
 */
public interface Terms {

    /**
     * SharedData stores a level by its name(), so renaming a constant makes an older stored value
     * fail valueOf on load.
     */
    enum TermsComplianceLevel {
        TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT,
        TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT,
        TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT,
        TERMS_COMPLIANCE_LEVEL_AGE_GATED,
        TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE
    }

    Intent intentForTermsDialogActivity();

    Intent intentForTermsOfService();

    Intent intentForPrivacyPolicy();

    Intent intentForEndUserLicenseAgreement();

    String textForTermsOfServiceButton();

    String textForPrivacyPolicyButton();

    String textForEndUserLicenseAgreementButton();
}
