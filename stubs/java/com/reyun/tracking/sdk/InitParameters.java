// Stand-in for the init parameters of the Reyun Tracking attribution SDK. No real reporting happens.
package com.reyun.tracking.sdk;

public class InitParameters {
    public String appKey;
    public String channelId;
}
