// Stand-in for the vendor UI library miuix (not served): told when an animation begins and ends.
package miuix.animation.listener;

public class TransitionListener {

    public void onBegin(Object toTag) {
    }

    public void onComplete(Object toTag) {
    }
}
