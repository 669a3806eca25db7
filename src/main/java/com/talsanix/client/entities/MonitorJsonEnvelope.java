/*
 * Holds one recorded monitor reading together with the two serial numbers it is numbered by, and
 * turns it into the JSON object that is reported. Time, type, value and internal id are fixed at
 * construction. The serial and session serial numbers have setters, so they can be assigned or
 * renumbered after the envelope has been built.
 */
package com.talsanix.client.entities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One monitor: its type, time and JSON value, with the serial numbers it is stored and reported
 * under. internalId is its row id in the store, null until it is stored.
 */
public class MonitorJsonEnvelope {
    private final long time;
    private final MonitorType monitorType;
    private final JSONObject value;
    /**
     * These two are not final and can change after construction through their setters, unlike the
     * other fields.
     */
    private int sessionSerialNumber;
    private int serialNumber;
    private final String internalId;

    public MonitorJsonEnvelope(long time, MonitorType monitorType, JSONObject value,
            int sessionSerialNumber, int serialNumber, String internalId) {
        this.time = time;
        this.monitorType = monitorType;
        this.value = value;
        this.sessionSerialNumber = sessionSerialNumber;
        this.serialNumber = serialNumber;
        this.internalId = internalId;
    }

    public long getTime() {
        return time;
    }

    public MonitorType getMonitorType() {
        return monitorType;
    }

    public JSONObject getValue() {
        return value;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getSessionSerialNumber() {
        return sessionSerialNumber;
    }

    public void setSessionSerialNumber(int sessionSerialNumber) {
        this.sessionSerialNumber = sessionSerialNumber;
    }

    public String getInternalId() {
        return internalId;
    }

    /** The monitor as the report sends it. */
    public JSONObject toJson() throws JSONException {
        // With org.json, putting a null value removes the key, so a null monitorType or value
        // leaves "type" or "value" out of the object. For example, GeoData at time 1000 with
        // serial 3 and session serial 1 gives
        // {"type":"GeoData","time":1000,"serial":3,"session_serial":1,"value":{...}}.
        return new JSONObject()
                .put("type", monitorType == null ? null : monitorType.getName())
                .put("time", time)
                .put("serial", serialNumber)
                .put("session_serial", sessionSerialNumber)
                .put("value", value);
    }
}
