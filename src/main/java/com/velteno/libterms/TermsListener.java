package com.velteno.libterms;

/**
 * Told by {@link TermsImpl} how the user stands with the terms and the age check.
 */
public interface TermsListener {

    void ageVerificationCriteriaMet();

    void ageVerificationCriteriaNotMet();

    void ageVerificationPendingDialogDisplay();

    default void countryIsRealNameSensitive() {
    }
}
