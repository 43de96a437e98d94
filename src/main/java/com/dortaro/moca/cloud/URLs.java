/*
 * Builds the device API request URLs from one base address held by a lazily created singleton. The
 * base starts as a built-in default and is replaced during construction by the library config's
 * value when both a context and a config are available. The sync URLs append the MOCA version plus
 * shared defaults (os, apiVersion and, when it can be read, the device language); the entity and
 * track URLs are bare paths.
 */
package com.dortaro.moca.cloud;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.config.MOCAConfig;
import com.dortaro.moca.core.MOCAContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class URLs {

    /**
     * Replaced only inside the constructor, so a config that becomes available later is not picked
     * up by the existing instance.
     */
    private String deviceApiUrl = "https://api-device.service.example/v2";
    private static URLs self;
    private static final String API_VERSION = "2.3";
    private static final String DEFAULT_PARAMETERS = "&os=android&apiVersion="+API_VERSION;

    private URLs() {
        loadDeviceApiUrl();
    }

    /**
     * Any exception while reading the locale falls back to the parameters without lang.
     */
    private String getDefaultParameters() {
        try {
            String locale = Locale.getDefault().getLanguage();
            return DEFAULT_PARAMETERS+"&lang=" + locale;
        }catch (Exception e){
            return DEFAULT_PARAMETERS;
        }
    }

    /**
     * Returns the raw value unchanged if UTF-8 is reported as unsupported.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Creates the instance on the first call, and that call fixes deviceApiUrl for every later
     * caller.
     */
    public static URLs getInstance() {

        if(self == null) self = new URLs();

        return self;
    }

    private void loadDeviceApiUrl() {

        MOCAContext lCtx = MOCA.getLibContext();

        if(lCtx == null)
            return;

        MOCAConfig lConfig = lCtx.getConfig();

        if(lConfig == null)
            return;

        deviceApiUrl = lConfig.getDeviceApiUrl();
    }

    public String getProximityDataURL(String digest, String instanceId, boolean refresh) {
        StringBuilder urlBuilder = new StringBuilder(deviceApiUrl);
        urlBuilder.append("/proximity/sync?");
        urlBuilder.append("digest=" + digest);
        urlBuilder.append("&mocaVersion=" + MOCA.getVersion());
        urlBuilder.append("&instanceId=" + instanceId);
        if (refresh) {
            urlBuilder.append("&refresh=true");
        }
        urlBuilder.append(getDefaultParameters());
        return urlBuilder.toString();
    }

    /**
     * iid always comes first after '?', so the optional uid and digest can each start with '&'.
     * Example: digest null and userId "u1" give
     * base/tags/sync?iid=I&uid=u1&mocaVersion=V&os=android&apiVersion=2.3&lang=en. Unlike the user
     * sync URL, no value here is URL-encoded.
     */
    public String getTagSyncURL(String digest, String instanceId, String userId) {
        StringBuilder urlBuilder = new StringBuilder(deviceApiUrl);
        urlBuilder.append("/tags/sync?");
        urlBuilder.append("iid=").append(instanceId);
        if(userId != null)
            urlBuilder.append("&uid=").append(userId);
        if(digest != null)
            urlBuilder.append("&digest=").append(digest);
        urlBuilder.append("&mocaVersion=").append(MOCA.getVersion());
        urlBuilder.append(getDefaultParameters());
        return urlBuilder.toString();
    }

    public String getUserSyncUrl(String userId, String digest, boolean refresh) {
        String refreshValue = refresh ? "true" : "false";
        StringBuilder urlBuilder = new StringBuilder(deviceApiUrl);
        urlBuilder.append("/user/sync?");
        if(userId != null)
            urlBuilder.append("uid=").append(encodeParam(userId));
        if (digest != null)
            urlBuilder.append("&digest=").append(digest);
        urlBuilder.append("&refresh=").append(refreshValue);
        urlBuilder.append(getDefaultParameters());
        return urlBuilder.toString();
    }

    /**
     * The instance id is appended as a path segment without encoding, and no default parameters
     * are added.
     */
    public String postEntityURL(String instanceId) {
        StringBuilder urlBuilder = new StringBuilder(deviceApiUrl);
        urlBuilder.append("/entity/");
        urlBuilder.append(instanceId);
        return urlBuilder.toString();
    }

    public String postEventsURL() {
        StringBuilder urlBuilder = new StringBuilder(deviceApiUrl);
        urlBuilder.append("/track");
        return urlBuilder.toString();
    }

    public String postRecoURL() {
        return deviceApiUrl + "/reco/sync?mocaVersion=" + MOCA.getVersion()+getDefaultParameters();
    }
}
