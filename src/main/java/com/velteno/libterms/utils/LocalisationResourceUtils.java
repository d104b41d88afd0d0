/*
 * Produces localised text for the terms UI from "velteno_"-prefixed string resources in a
 * caller-given package. getTermsString loads the acceptance label and three link phrases. It wraps
 * each phrase in an HTML anchor whose URL comes from the downloaded TermsConfig, or else from a
 * default resource. languageCodeFromLocalisationFiles reads the language code the app ships, falls
 * back to "en", and only warns when that code differs from the device locale.
 */
package com.velteno.libterms.utils;

import android.content.Context;
import android.util.Log;

import com.velteno.libterms.model.TermsConfig;

import org.apache.commons.lang3.StringUtils;

import java.lang.reflect.Method;
import java.util.Locale;

public class LocalisationResourceUtils
{
    public static final String ANCHOR_START_TAG = "<a";
    private static final String TAG = LocalisationResourceUtils.class.getSimpleName();

    public static String getTermsString(TermsConfig termsConfig, Context context, String packageName)
    {
        String res = getLocalisedString(context, packageName, "iAcceptLabel");
        String privacy = getLocalisedString(context, packageName, "inlineLink_privacyPolicy");
        String eula = getLocalisedString(context, packageName, "inlineLink_eula");
        String tos = getLocalisedString(context, packageName, "inlineLink_tos");

        // Each URL is a non-blank downloaded value if there is one, otherwise the matching default
        // resource, otherwise null.
        String privacyUrl = getDownloadedOrDefaultString(termsConfig, context, packageName, "defaultPrivacyPolicyUrl");
        String eulaUrl = getDownloadedOrDefaultString(termsConfig, context, packageName, "defaultEulaUrl");
        String tosUrl = getDownloadedOrDefaultString(termsConfig, context, packageName, "defaultTermsOfServiceUrl");

        // Add url links
        if (StringUtils.isNotBlank(privacy) && StringUtils.isNotBlank(privacyUrl)) {
            // The phrase and URL are taken literally. Every occurrence of the phrase is wrapped.
            res = res.replace(privacy, "<a href=\"" + privacyUrl + "\">" + privacy + "</a>");
        }
        // A blank or missing phrase or URL leaves the label unchanged for that link.
        if (StringUtils.isNotBlank(eula) && StringUtils.isNotBlank(eulaUrl)) {
            res = res.replace(eula, "<a href=\"" + eulaUrl + "\">" + eula + "</a>");
        }
        if (StringUtils.isNotBlank(tos) && StringUtils.isNotBlank(tosUrl)) {
            res = res.replace(tos, "<a href=\"" + tosUrl + "\">" + tos + "</a>");
        }

        return res;
    }

    /**
     * Derives the TermsConfig getter from the key. substringBetween("defaultPrivacyPolicyUrl",
     * "default", "Url") gives "PrivacyPolicy", so getPrivacyPolicy is invoked. "defaultEulaUrl"
     * maps to getEula and "defaultTermsOfServiceUrl" maps to getTermsOfService.
     */
    private static String getDownloadedOrDefaultString(TermsConfig termsConfig, Context context, String packageName, String key) {
        String value = null;
        String property = StringUtils.substringBetween(key, "default", "Url");

        try {
            if (termsConfig != null) {
                Method method = TermsConfig.class.getMethod("get" + property);
                value = (String) method.invoke(termsConfig);

                // A blank downloaded value counts as absent and falls through to the resource.
                if (!StringUtils.isBlank(value)) {
                    return value;
                }
            }
        } catch (Throwable err) {
            // Any failure is logged and swallowed. This covers a missing getter, a non-String
            // result and an exception thrown by the getter, and the resource default is used
            // instead.
            Log.e(TAG, "Unable to get downloaded string for " + property, err);
        }

        // The resource lookup uses the whole key, for example velteno_defaultEulaUrl.
        return getLocalisedString(context, packageName, key);
    }

    private static String getLocalisedString(Context context, String packageName, String name)
    {
        int identifier = context.getResources().getIdentifier("velteno_" + name, "string", packageName);
        if (identifier != 0) {
            return context.getString(identifier);
        }

        return null;
    }

    /**
     * @param context App Context
     * @param packageName package name, used to reference the localised resource file
     * @return Language Code.
     */
    public static String languageCodeFromLocalisationFiles(final Context context, final String packageName)
    {
        // Both arguments are checked up front because both are dereferenced in the resource
        // lookup.
        if (context == null) {
            throw new IllegalArgumentException("Should specify context");
        }

        if (packageName == null) {
            throw new IllegalArgumentException("Should specify packageName");
        }

        // Used when the app has no velteno_language resource.
        String language = "en";

        Locale locale = Locale.getDefault();
        TermsLog.d(TAG, "Users current Locale: " + locale);

        //try to retrieve from the resource package
        int identifier = context.getResources().getIdentifier("velteno_language",
                                                              "string",
                                                              packageName);
        // A found resource always wins over the "en" default, whatever the device locale is.
        if (identifier != 0) {
            language = context.getString(identifier);
        }

        // compare the two codes, if they differ from the resource package and device locale
        // log a warning and continue with result from resource package.
        if (language.compareTo(locale.getLanguage()) != 0) {
            TermsLog.w(TAG,
                    "Country code mismatch.  Device locale language code is " +
                    locale.getLanguage() +
                    " which differs to language code determined from resource package " +
                    language);
        }

        return language;
    }
}
