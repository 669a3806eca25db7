/*
 * Read-only view of one ad request: its inventory, unit, tag, placement, size, frequency and
 * timing values, the device, the ad network, and a map of targeting parameters.
 */
package com.nordavan.sdk.core.interfaces;

import java.util.Map;

public interface IAdRequest {
    public String getInvId();
    public String getAdUnitId();
    public String getAdTag();
    public String getAdLocation();
    public String getSize();
    public String getFrequency();
    public String getShowAt();
    public String getDeviceId();
    public String getAdNetwork();
    public Map<String, Object> getTargetingParams();
}
