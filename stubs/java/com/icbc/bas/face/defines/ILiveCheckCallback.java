package com.icbc.bas.face.defines;

import android.content.Context;

import com.icbc.bas.face.base.Result;

/** Stand-in for the face SDK's result callback; the return value asks for the SDK's result screen, which the stand-in has not. */
public interface ILiveCheckCallback {

    boolean onCaptureSuccess(Context context, Result result);
}
