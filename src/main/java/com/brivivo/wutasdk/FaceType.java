/*
 * Lists the adjustable face and skin parameters, each given a default value at construction that
 * getDefaultValue returns unchanged.
 */
package com.brivivo.wutasdk;

/**
 * 美颜参数类型（取值 0-100）
 */
public enum FaceType {
    SKIN_WHITENING(30),
    SKIN_SMOOTHING(50),
    SKIN_RUDDY(20),
    FACE_THIN(20),
    FACE_SMALL(0),
    FACE_V(0),
    CHIN(50),
    FOREHEAD(50),
    EYE_ENLARGE(20),
    EYE_DISTANCE(50),
    NOSE_THIN(0),
    MOUTH(50);

    private final int defaultValue;

    FaceType(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getDefaultValue() {
        return defaultValue;
    }
}
