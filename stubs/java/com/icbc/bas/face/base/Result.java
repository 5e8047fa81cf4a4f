package com.icbc.bas.face.base;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the face SDK's check result. With no engine here, no keypoints are found. */
public class Result {

    private final int errorCode;
    private final String errorMessage;
    private final String imagePath;
    private final String vedioPath;
    private final List<String> mKeypoints = new ArrayList<>();

    public Result(int errorCode, String errorMessage, String imagePath, String vedioPath) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.imagePath = imagePath;
        this.vedioPath = vedioPath;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getVedioPath() {
        return vedioPath;
    }

    public List<String> getmKeypoints() {
        return mKeypoints;
    }
}
