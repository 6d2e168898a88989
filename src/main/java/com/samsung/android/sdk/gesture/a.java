package com.samsung.android.sdk.gesture;

import android.hardware.scontext.SContextAirMotion;
import android.hardware.scontext.SContextEvent;
import android.hardware.scontext.SContextListener;
import android.util.Log;

final class a
  implements SContextListener
{
  private SgestureHand a;
  private final SgestureHand.ChangeListener b;

  a(SgestureHand paramSgestureHand, SgestureHand.ChangeListener paramChangeListener)
  {
    this.a = paramSgestureHand;
    this.b = paramChangeListener;
  }

  public final void onSContextChanged(SContextEvent paramSContextEvent)
  {
    // Taken when the event arrives; System.nanoTime has an arbitrary origin, so only differences
    // between timestamps are meaningful.
    long l = System.nanoTime();
    SgestureHand.Info localInfo = new SgestureHand.Info();
    // Other event types still reach the listener, with every Info field left at zero.
    if (paramSContextEvent.scontext.getType() == 7)
    {
      SContextAirMotion localSContextAirMotion = paramSContextEvent.getAirMotionContext();
      int angle = localSContextAirMotion.getAngle();
      // -1 when the device cannot report the speed
      int speed = -1;
      localInfo.a(angle);
      localInfo.a = 0;
      // If the hand's e flag is unset, speed stays -1 and an error is logged on every event.
      if (this.a.e)
      {
        speed = localSContextAirMotion.getSpeed();
      }
      else
      {
        Log.e("SgestureHand", "This device cannot support the speed of the hand movement.");
      }
      localInfo.b(speed);
      localInfo.b = l;
    }
    this.b.onChanged(localInfo);
  }
}
