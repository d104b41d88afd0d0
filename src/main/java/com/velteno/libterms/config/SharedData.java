/*
 * Keeps the terms state between runs in one private preferences file through an in-memory map.
 * loadStoredConfig replaces the map with the file's entries and parses the stored JSON of the last
 * terms configuration into a TermsConfig; getters and setters then touch only the map, and nothing
 * reaches the file until saveStoredConfig rewrites it whole. Callers must load before reading, or
 * the getters see an empty map, and must save after setting. Dates are kept as epoch milliseconds
 * and the compliance level as its enum name.
 */
package com.velteno.libterms.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.velteno.libterms.Terms;
import com.velteno.libterms.model.TermsConfig;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The terms state kept between runs in the app's shared preferences. Setters change the loaded
 * copy; saveStoredConfig writes it back and loadStoredConfig reads it again. A null value is
 * stored as absent.
 */
public class SharedData {
    private static final String PREFERENCES_NAME = "velteno_terms";
    private static final String LAST_TERMS_CONFIG = "lastTermsConfig";

    private final Context context;
    /**
     * Working copy of the preference entries; the last-config entry holds a parsed TermsConfig or
     * null instead of its JSON string.
     */
    private final Map<String, Object> values = new HashMap<String, Object>();

    public SharedData(Context context) {
        this.context = context;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Clearing first discards any setter changes not yet saved.
     */
    public void loadStoredConfig() {
        values.clear();
        values.putAll(preferences().getAll());
        // The config is kept as JSON in the preferences, and parsed here once per load.
        String json = (String) values.get(LAST_TERMS_CONFIG);
        // Malformed JSON leaves the entry null instead of failing the load, so a corrupt stored
        // config reads as no config.
        try {
            values.put(LAST_TERMS_CONFIG, json == null ? null : new ObjectMapper().readValue(json, TermsConfig.class));
        } catch (IOException e) {
            values.put(LAST_TERMS_CONFIG, null);
        }
    }

    /**
     * The editor starts cleared, so the file ends up holding only the map's non-null entries; a
     * key set to null is erased.
     */
    public void saveStoredConfig() {
        SharedPreferences.Editor editor = preferences().edit().clear();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            // Integer, Long and Boolean keep their types so the getters' casts still work after
            // the next load; a Long date written as a string would fail the cast in
            // getDateLastCheckedDate.
            if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof TermsConfig) {
                try {
                    editor.putString(entry.getKey(), new ObjectMapper().writeValueAsString(value));
                } catch (IOException e) {
                    // Thrown before commit, so a serialisation failure leaves the file with its
                    // earlier contents.
                    throw new IllegalStateException(e);
                }
            } else if (value != null) {
                editor.putString(entry.getKey(), value.toString());
            }
        }
        editor.commit();
    }

    public String getCountryCode() { return (String) values.get("countryCode"); }

    public void setCountryCode(String countryCode) { values.put("countryCode", countryCode); }

    public Integer getVersionUserAccepted() { return (Integer) values.get("versionUserAccepted"); }

    public void setVersionUserAccepted(Integer version) { values.put("versionUserAccepted", version); }

    public String getResourcePackageName() { return (String) values.get("resourcePackageName"); }

    public void setResourcePackageName(String name) { values.put("resourcePackageName", name); }

    /**
     * Falls back to the app's own package when none is stored, so resource lookups always get a
     * package.
     */
    public String getResourcePackageNameOrDefault() {
        String name = getResourcePackageName();
        return name != null ? name : context.getPackageName();
    }

    public TermsConfig getLastTermsConfig() { return (TermsConfig) values.get(LAST_TERMS_CONFIG); }

    public void setLastTermsConfig(TermsConfig termsConfig) { values.put(LAST_TERMS_CONFIG, termsConfig); }

    public Date getDateLastCheckedDate() {
        Long time = (Long) values.get("dateLastCheckedDate");
        return time == null ? null : new Date(time);
    }

    public void setDateLastCheckedDate(Date date) {
        values.put("dateLastCheckedDate", date == null ? null : date.getTime());
    }

    /** Milliseconds since the last check, or -1 when none is stored. */
    public Long getMillisSinceLastCheckedDate() {
        Date date = getDateLastCheckedDate();
        // E.g. a check stored at 1000 ms read when the clock shows 61000 gives 60000.
        return date == null ? -1L : System.currentTimeMillis() - date.getTime();
    }

    public Terms.TermsComplianceLevel getPreviousTermsComplianceLevel() {
        String name = (String) values.get("previousTermsComplianceLevel");
        // valueOf throws IllegalArgumentException for a stored name no constant has.
        return name == null ? null : Terms.TermsComplianceLevel.valueOf(name);
    }

    public void setPreviousTermsComplianceLevel(Terms.TermsComplianceLevel level) {
        values.put("previousTermsComplianceLevel", level == null ? null : level.name());
    }

    /**
     * This and the other Boolean getters return null for keys never set, so each caller picks its
     * own default.
     */
    public Boolean getReacceptIsPending() { return (Boolean) values.get("reacceptIsPending"); }

    public void setReacceptIsPending(Boolean pending) { values.put("reacceptIsPending", pending); }

    public Integer getAgeOfUserOnAccept() { return (Integer) values.get("ageOfUserOnAccept"); }

    public void setAgeOfUserOnAccept(Integer age) { values.put("ageOfUserOnAccept", age); }

    public Boolean getTermAcceptanceRequired() { return (Boolean) values.get("termAcceptanceRequired"); }

    public void setTermAcceptanceRequired(Boolean required) { values.put("termAcceptanceRequired", required); }

    public Boolean getAgeGateRequired() { return (Boolean) values.get("ageGateRequired"); }

    public void setAgeGateRequired(Boolean required) { values.put("ageGateRequired", required); }

    public Boolean getCanPassUnderAge() { return (Boolean) values.get("canPassUnderAge"); }

    public void setCanPassUnderAge(Boolean canPass) { values.put("canPassUnderAge", canPass); }

    public Boolean getHasAcceptedOnFirstRun() { return (Boolean) values.get("hasAcceptedOnFirstRun"); }

    public void setHasAcceptedOnFirstRun(Boolean accepted) { values.put("hasAcceptedOnFirstRun", accepted); }
}
