/*
 * Jackson-bound model of the server's terms answer, and the form SharedData stores as JSON. Field
 * visibility ANY lets Jackson fill the private fields without setters, and unknown properties are
 * ignored, so extra server keys don't break parsing. Every field is a boxed type and stays null
 * when the JSON omits it.
 */
package com.velteno.libterms.model;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The terms configuration that the terms server answers with (JSON).
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TermsConfig {
    private Integer version;
    private String countryCode;
    private Integer ageRequired;
    private Boolean requiresTermsAccept;
    private Boolean requiresReaccept;
    private String termsOfService;
    private String privacyPolicy;
    private String eula;

    public Integer getVersion() { return version; }

    public String getCountryCode() { return countryCode; }

    public Integer getAgeRequired() { return ageRequired; }

    public Boolean getRequiresTermsAccept() { return requiresTermsAccept; }

    public Boolean getRequiresReaccept() { return requiresReaccept; }

    public String getTermsOfService() { return termsOfService; }

    public String getPrivacyPolicy() { return privacyPolicy; }

    public String getEula() { return eula; }
}
