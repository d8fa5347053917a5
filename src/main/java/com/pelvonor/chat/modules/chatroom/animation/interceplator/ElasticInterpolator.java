/*
 * Elastic easing curves for Android animations. getInterpolation sends the input fraction to the
 * in, out or in-out formula picked at construction. Each formula pins both ends and swings past
 * the target with a sine wave whose size grows or decays exponentially. Amplitude and period are
 * passed in as arguments, so the substitutions a formula makes for them stay local and never
 * change the stored fields.
 */
package com.pelvonor.chat.modules.chatroom.animation.interceplator;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator
{
    private EasingType.Type type;
    private float amplitude;
    private float period;

    public ElasticInterpolator(EasingType.Type type, float amplitude, float period) {
        this.type = type;
        this.amplitude = amplitude;
        this.period = period;
    }

    @Override
    public float getInterpolation(float t) {
        // A type other than IN, OUT or INOUT, null included, falls through to a constant 0.
        if (type == EasingType.Type.IN) {
            return in(t,amplitude,period);
        }else if (type == EasingType.Type.OUT) {
            return out(t,amplitude,period);
        }else if (type == EasingType.Type.INOUT) {
            return inout(t,amplitude,period);
        }
        return 0;
    }

    private float in(float t,float amplitude,float period){

        double PI2 = Math.PI*2;
        if(t==0){
            return 0;
        }
        if(t>=1){
            return 1;
        }
        float s;
        if(period==0){
            period = .3f;
        }
        // An amplitude below 1, zero included, is raised to 1 with a phase shift of a quarter
        // period. From 1 upward the shift is period/2π·asin(1/amplitude), which keeps the asin
        // argument within its domain.
        if(amplitude==0||amplitude<1){
            amplitude = 1;
            s = period/4;
        }else{
            s = (float) (period/PI2*Math.asin(1/amplitude));
        }


        // t -= 1 runs inside the pow call before the sine term is evaluated, so both factors see
        // the shifted t in [-1, 0).
        return (float) (-(amplitude*Math.pow(2,10*(t-=1))*Math.sin((t-s)*PI2/period)));
    }

    private float out(float t,float amplitude,float period){

        double PI2 = Math.PI*2;
        float s = 0;
        if(t==0){
            return 0;
        }
        if(t>=1){
            return 1;
        }
        if(period==0){
            period = .3f;
        }
        if(amplitude==0||amplitude<1){
            amplitude = 1;
            s = period/4;
        }else{
            s = (float) ((period/PI2)*Math.asin(1/amplitude));
        }
        // Example with amplitude 1 and the default period 0.3: s = 0.075, and t = 0.5 gives 2^-5 ·
        // sin(5π/6) + 1 = 0.03125 · 0.5 + 1 = 1.015625, a small overshoot past 1.
        return (float) ((amplitude*Math.pow(2,-10*t)*Math.sin((t-s)*PI2/period)+1));
    }

    private float inout(float t,float amplitude,float period){

        double PI2 = Math.PI*2;
        float s = 0;
        if(t==0){
            return 0;
        }
        if(t>=1){
            return 1;
        }
        if(period==0){
            period = .45000002f;
        }
        if(amplitude==0||amplitude<1){
            amplitude = 1;
            s = period/4;
        }else{
            s = (float) ((period/PI2)*Math.asin(1/amplitude));

        }
        // Doubling t makes the first half of the input run a half-height ease-in and the second
        // half a half-height ease-out raised to end at 1. Each branch subtracts 1 from t before
        // using it.
        if((t*=2)<1){
            return (float) (-0.5f*(amplitude*Math.pow(2,10*(t-=1))*Math.sin((t-s)*PI2/period)));
        }
        return (float) (amplitude*Math.pow(2,-10*(t-=1))*Math.sin((t-s)*PI2/period)*.5+1);

    }
}
