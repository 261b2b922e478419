// Stand-in for the vendor UI library miuix (not served): easing curves.
package miuix.animation.utils;

import android.animation.TimeInterpolator;

public class EaseManager {

    /**
     * A damped spring running from 0 to 1. Response is the spring's period in seconds, damping
     * its damping ratio (below 1 it overshoots). The animation's fraction spans the time the
     * spring takes to come to rest.
     */
    public static class SpringInterpolator implements TimeInterpolator {
        private float response = 0.5f;
        private float damping = 0.95f;

        public SpringInterpolator setResponse(float response) {
            this.response = response;
            return this;
        }

        public SpringInterpolator setDamping(float damping) {
            this.damping = damping;
            return this;
        }

        @Override
        public float getInterpolation(float input) {
            if (input >= 1f) {
                return 1f;
            }
            double omega = 2 * Math.PI / response;
            double zeta = Math.min(damping, 0.999);
            double decay = zeta * omega;
            // Time until the swing falls under a thousandth of its start.
            double t = input * Math.log(1000) / decay;
            double omegaD = omega * Math.sqrt(1 - zeta * zeta);
            return (float) (1 - Math.exp(-decay * t)
                    * (Math.cos(omegaD * t) + decay / omegaD * Math.sin(omegaD * t)));
        }
    }
}
