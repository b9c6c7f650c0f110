/*
 * Holds the SDK's runtime settings and its result codes. The hosts and the anti-addiction switch
 * stay null or false until init runs, and init also marks the SDK ready. RemoteServiceBuilder
 * reads the hosts when it builds each service, so a service built before init would get no host.
 * Client id, secret, channel and game version are read from the manifest's SDKConfig on every
 * call.
 */
package com.bradaria.newsdkplay.services;

import android.app.Activity;

/**
 * The game's settings and the SDK's result codes. init keeps the activity, the hosts and the
 * anti-addiction switch; those of SimbaSdkConfig, when given, win over the game's meta-data.
 */
public class InitService {
    /**
     * Result codes are strings: "0" means success, and 1000 and up are SDK errors.
     */
    public final String SUCCESS = "0";
    public final String UNKNOWN_ERROR = "1000";
    public final String SDK_NOT_INIT = "1001";
    public final String USER_NOT_LOGIN = "1002";
    public final String UNKNOWN_HOST_EXCEPTION = "1003";
    public final String JSON_EXCEPTION = "1004";

    private final SDKConfig sdkConfig;
    private final LocalStorageService localStorageService;
    /**
     * The activity given to the latest init; a second init replaces it and every host.
     */
    private Activity activity;
    private String loginHost;
    private String payHost;
    private String antiAddictionHost;
    private boolean sdkInit;
    private boolean antiAddictionEnable;
    /**
     * Not touched by init; it stays false unless setUseLocalTime runs, so the timer uses
     * Asia/Shanghai by default.
     */
    private boolean useLocalTime;

    public InitService(SDKConfig sdkConfig, LocalStorageService localStorageService) {
        this.sdkConfig = sdkConfig;
        this.localStorageService = localStorageService;
    }

    /**
     * A null argument falls back to the manifest value, so init(a, null, null, null, null) uses
     * only the meta-data. sdkInit is set last, after every host is in place.
     */
    public void init(Activity activity, String loginHost, String payHost, String antiAddictionHost, Boolean antiAddictionEnable) {
        this.activity = activity;
        this.loginHost = loginHost != null ? loginHost : sdkConfig.getLoginHost();
        this.payHost = payHost != null ? payHost : sdkConfig.getPayHost();
        this.antiAddictionHost = antiAddictionHost != null ? antiAddictionHost : sdkConfig.getAntiAddictionHost();
        this.antiAddictionEnable = antiAddictionEnable != null ? antiAddictionEnable : sdkConfig.getAntiAddictionEnable();
        sdkInit = true;
    }

    public boolean isSDKInit() { return sdkInit; }
    public Activity getActivity() { return activity; }
    public LocalStorageService getLocalStorageService() { return localStorageService; }
    public String getLoginHost() { return loginHost; }
    public String getPayHost() { return payHost; }
    public String getAntiAddictionHost() { return antiAddictionHost; }
    public String getClientId() { return sdkConfig.getClientId(); }
    public String getClientSecret() { return sdkConfig.getClientSecret(); }
    public String getChannel() { return sdkConfig.getChannel(); }
    public String getGameVersion() { return sdkConfig.getGameVersion(); }
    public boolean isAntiAddictionEnable() { return antiAddictionEnable; }
    public boolean isUseLocalTime() { return useLocalTime; }
    public void setUseLocalTime(boolean useLocalTime) { this.useLocalTime = useLocalTime; }
    public String getSDK_NOT_INIT() { return SDK_NOT_INIT; }
    public String getUNKNOWN_ERROR() { return UNKNOWN_ERROR; }
    public String getUNKNOWN_HOST_EXCEPTION() { return UNKNOWN_HOST_EXCEPTION; }
    public String getJSON_EXCEPTION() { return JSON_EXCEPTION; }
}
