/*
 * Each frame, a Camera rotated by 360 times the interpolated time writes a 3D rotation into the
 * transformation matrix; the constructor sets one turn to 800 ms.
 */
package com.pelvonor.chat.customview;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view once around its vertical axis (a coin flip), around the point centerX, centerY.
 */
public class MirrorAnimation extends Animation {
    private final float centerX;
    private final float centerY;
    private final Camera camera = new Camera();

    public MirrorAnimation(float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
        setDuration(800);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(360 * interpolatedTime);
        camera.getMatrix(matrix);
        camera.restore();
        // preTranslate brings the centre to the origin before the rotation and postTranslate moves
        // it back; without both, the view would turn about its left edge.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
