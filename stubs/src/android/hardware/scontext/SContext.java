/*
 * Stand-in for Samsung's sensor framework (part of Samsung's firmware, not served by any registry):
 * the kind of sensor context an event comes from.
 */
package android.hardware.scontext;

public class SContext {
    public static final int TYPE_AIR_MOTION = 7;
    private final int type;

    public SContext(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
