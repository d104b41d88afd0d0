package com.velteno.libterms.http.REST.Restlet;

import android.util.Log;

import com.velteno.libterms.config.ServerConfig;
import com.velteno.libterms.http.REST.TermsConfigRESTService;
import com.velteno.libterms.model.TermsConfig;

import java.util.ArrayList;
import java.util.List;

import org.restlet.data.ClientInfo;
import org.restlet.data.Language;
import org.restlet.data.Preference;
import org.restlet.engine.Engine;
import org.restlet.ext.httpclient.HttpClientHelper;
import org.restlet.ext.jackson.JacksonConverter;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;

/**
 * Builds the request path from segments on a ClientResource for the URL given to initialiseWithURL.
 */
@SuppressWarnings("UnusedDeclaration")
public class TermsConfigRestletServiceController implements TermsConfigRESTService {
    private ClientResource resource;
    private String baseUrl;

    @Override
    public TermsConfig downloadConfig(String countryCode,
                                      Integer versionUserAccepted,
                                      String sdkVersion,
                                      String appId,
                                      String platform,
                                      Boolean preCoppa,
                                      Integer complianceVersion,
                                      String complianceLevel,
                                      String acceptLanguage) {
        try {
            // Nulls in countryCode, versionUserAccepted and complianceVersion become defaults so the
            // segment at that position is never left out of the path.
            if (countryCode == null) {
                countryCode = "unknown";
            }
            if (versionUserAccepted == null) {
                versionUserAccepted = 0;
            }
            if (complianceVersion == null) {
                complianceVersion = 0;
            }

            // The order of these segments is the path the server reads. Each call builds its path
            // on a fresh resource for the base URL, so segments of an earlier call are not kept.
            resource = new ClientResource(baseUrl);
            resource.addSegment(ServerConfig.TERMS_CONFIG_PATH);
            resource.addSegment(countryCode);
            resource.addSegment(versionUserAccepted.toString());
            resource.addSegment(sdkVersion);
            resource.addSegment(appId);
            resource.addSegment(platform);
            // preCoppa has no default, so a null here throws NullPointerException.
            resource.addSegment(preCoppa.toString());
            resource.addSegment(complianceVersion.toString());
            resource.addSegment(complianceLevel);

            ClientInfo info = resource.getClientInfo();

            // The acceptLanguage travels as the accepted-language preference rather than as a
            // path segment.
            if (info != null) {
                try {
                    List<Preference<Language>> list = new ArrayList<Preference<Language>>(1);
                    Language lang = new Language(acceptLanguage);
                    list.add(new Preference<Language>(lang));
                    info.setAcceptedLanguages(list);
                } catch (Throwable e) {
                    Log.e("TermsConfigRestletServiceController", "Failed to set Restlet language preferences");
                }
            }

            TermsConfig data = resource.get(TermsConfig.class);

            Log.d("TermsConfigRestletServiceController", "Data: " + data);

            // A null result means the body could not be converted, and it is reported as
            // IllegalStateException instead of a null return.
            if (data != null) {
                return data;
            } else {
                throw new IllegalStateException("Failed to convert downloaded config data to JSON representation");
            }
        } catch (ResourceException e) {
            Log.e("TermsConfigRestletServiceController", "Failed to download terms");
            throw e;
        }
    }

    @Override
    public void initialiseWithURL(String baseUrl) {
        // The Jackson converter must be registered so resource.get can turn the response into a
        // TermsConfig.
        Engine.getInstance().getRegisteredConverters().add(new JacksonConverter());
        // The registered client list is cleared first so only the HttpClient connector handles
        // requests.
        Engine.getInstance().getRegisteredClients().clear();
        Engine.getInstance().getRegisteredClients().add(new HttpClientHelper(null));

        resource = new ClientResource(baseUrl);
        this.baseUrl = baseUrl;
    }
}
