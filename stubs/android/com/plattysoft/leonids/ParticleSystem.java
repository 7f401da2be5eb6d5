// Stand-in for Leonids' ParticleSystem (not served here): takes the particle settings the app
// makes and emits nothing; the particle effects are decoration only.
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;

public class ParticleSystem {

    public ParticleSystem(Activity activity, int maxParticles, int drawableRedId, long timeToLive) {
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        return this;
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        return this;
    }

    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        return this;
    }

    public ParticleSystem setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        return this;
    }

    public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        return this;
    }

    /** Would emit particlesPerSecond from the view's centre until stopped. */
    public void emit(View emitter, int particlesPerSecond) {
    }

    /** Would emit numParticles at once from the view's centre. */
    public void oneShot(View emitter, int numParticles) {
    }
}
