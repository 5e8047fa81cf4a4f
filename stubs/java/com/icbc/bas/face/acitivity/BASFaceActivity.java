package com.icbc.bas.face.acitivity;

/** Stand-in for the face SDK's default liveness screen. */
public class BASFaceActivity extends AliveBaseActivity {

    public static String getVersion() {
        return "stand-in";
    }
}
