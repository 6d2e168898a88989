/*
 * Stand-in for Samsung's sensor framework (part of Samsung's firmware, not served by any registry):
 * keeps the registered listeners; sensorEvent() is the sensor's side, delivering an event to the
 * listeners of its type on their looper, as the device would.
 */
package android.hardware.scontext;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SContextManager {
    private static final List<Registration> registrations = new ArrayList<>();
    private final Handler handler;

    public SContextManager(Looper looper) {
        handler = new Handler(looper);
    }

    public boolean registerListener(SContextListener listener, int type) {
        synchronized (registrations) {
            registrations.add(new Registration(listener, type, handler));
        }
        return true;
    }

    public void unregisterListener(SContextListener listener) {
        unregisterListener(listener, -1);
    }

    public void unregisterListener(SContextListener listener, int type) {
        synchronized (registrations) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                Registration r = registrations.get(i);
                if (r.listener == listener && (type == -1 || r.type == type)) {
                    registrations.remove(i);
                }
            }
        }
    }

    public static void sensorEvent(final SContextEvent event) {
        synchronized (registrations) {
            for (final Registration r : registrations) {
                if (r.type == event.scontext.getType()) {
                    r.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            r.listener.onSContextChanged(event);
                        }
                    });
                }
            }
        }
    }

    private static class Registration {
        final SContextListener listener;
        final int type;
        final Handler handler;

        Registration(SContextListener listener, int type, Handler handler) {
            this.listener = listener;
            this.type = type;
            this.handler = handler;
        }
    }
}
