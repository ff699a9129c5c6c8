/*
 * Immutable device description; toString renders it as JSON, or null if a put fails.
 */
package com.soldetra.embrace.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    public final String os;  // MUST always be "android"
    public final String version;
    public final int build;

    public DeviceInfo(String version, int build) {
        os = "android";
        this.version = version;
        this.build = build;
    }

    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("os", os);
            obj.put("version", version);
            obj.put("build", build);
        } catch (JSONException e) {
            return null;
        }
        // For version "9" and build 28 the object has os "android", version "9" and build as the
        // number 28.
        return obj.toString();
    }
}
