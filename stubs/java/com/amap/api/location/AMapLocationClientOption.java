/*
 * Stand-in for the AMap (Gaode) SDK, a map renderer and a location device that no registry
 * serves: only the members that LocationOverlay calls. Location client settings.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    private AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
        return this;
    }
}
