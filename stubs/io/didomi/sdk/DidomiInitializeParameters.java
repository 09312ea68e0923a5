/*
 * Stand-in for io.didomi.sdk.DidomiInitializeParameters (Didomi consent SDK), which can't be had
 * here: the values initialize is given.
 */
package io.didomi.sdk;

public class DidomiInitializeParameters {

    public final String apiKey;
    public final String localConfigurationPath;
    public final String remoteConfigurationUrl;
    public final String providerId;
    public final boolean disableDidomiRemoteConfig;
    public final String languageCode;
    public final String noticeId;

    public DidomiInitializeParameters(String apiKey, String localConfigurationPath, String remoteConfigurationUrl,
                                      String providerId, boolean disableDidomiRemoteConfig, String languageCode,
                                      String noticeId) {
        this.apiKey = apiKey;
        this.localConfigurationPath = localConfigurationPath;
        this.remoteConfigurationUrl = remoteConfigurationUrl;
        this.providerId = providerId;
        this.disableDidomiRemoteConfig = disableDidomiRemoteConfig;
        this.languageCode = languageCode;
        this.noticeId = noticeId;
    }
}
