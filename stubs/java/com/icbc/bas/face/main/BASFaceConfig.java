package com.icbc.bas.face.main;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the face SDK's config: keeps the config JSON text that the SDK's screen reads. */
public class BASFaceConfig {

    private final String text;

    public BASFaceConfig(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** The config as JSON; a missing or unreadable text gives an empty object, so every setting takes its default. */
    public JSONObject toJson() {
        if (text != null) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }
}
