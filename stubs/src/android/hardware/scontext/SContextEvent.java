/*
 * Stand-in for Samsung's sensor framework (part of Samsung's firmware, not served by any registry).
 */
package android.hardware.scontext;

public class SContextEvent {
    public SContext scontext;
    private final SContextAirMotion airMotion;

    public SContextEvent(SContext scontext, SContextAirMotion airMotion) {
        this.scontext = scontext;
        this.airMotion = airMotion;
    }

    public SContextAirMotion getAirMotionContext() {
        return airMotion;
    }
}
