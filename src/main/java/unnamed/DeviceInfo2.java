/*
 * Mutable record of device, location, app and page attributes together with an optional JSON
 * object of extra data. The constructor gives every string field a non-null value and every number
 * zero, so a caller that sets only some fields still has defined values in the rest. Values are
 * stored as passed, without validation.
 */
package unnamed;

import org.json.JSONObject;

public class DeviceInfo2 {
    private String appKey;
    /**
     * Latitude and longitude are doubles, while accuracy, altitude and speed are floats.
     */
    private double latitude;
    private double longitude;
    private float accuracy;
    private float altitude;
    private float speed;
    /**
     * Starts at zero, so a record whose timestamp was never set can be told apart from one with a
     * real time.
     */
    private long timestamp;
    private StatusException meta;
    private String mode;
    private String deviceId;
    private String model;
    private String os;
    private String osVersion;
    private String carrier;
    private String resolution;
    private String locale;
    private String network;
    private String appVersion;
    private String packageName;
    private String title;
    private String url;
    private String version;
    private String channel;
    private String tag;
    private JSONObject extra;

    /**
     * appKey, altitude, speed, meta and mode have no setters here, so they keep the values
     * assigned in this constructor.
     */
    public DeviceInfo2() {
        appKey = "";

        latitude = 0.0d;
        longitude = 0.0d;
        accuracy = 0.0f;
        altitude = 0.0f;
        speed = 0.0f;
        timestamp = 0L;
        // meta is a fresh StatusException per record, not shared between instances.
        meta = new StatusException();

        // mode is the only string field that starts with a non-empty value.
        mode = "new";
        deviceId = "";
        model = "";
        os = "";

        osVersion = "";
        carrier = "";
        resolution = "";
        locale = "";

        network = "";
        appVersion = "";
        packageName = "";
        title = "";

        url = "";
        version = "";
        channel = "";
        tag = "";
        // extra alone starts as null, so getExtra returns null until setExtra is called.
        extra = null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public JSONObject getExtra() {
        return this.extra;
    }

    public void setExtra(JSONObject extra) {
        this.extra = extra;
    }
}
