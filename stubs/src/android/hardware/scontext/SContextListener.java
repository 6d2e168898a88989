/*
 * Stand-in for Samsung's sensor framework (part of Samsung's firmware, not served by any registry).
 */
package android.hardware.scontext;

public interface SContextListener {
    void onSContextChanged(SContextEvent event);
}
