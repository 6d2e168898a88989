package com.samsung.android.sdk.gesture;

import android.hardware.scontext.SContext;
import android.hardware.scontext.SContextAirMotion;
import android.hardware.scontext.SContextEvent;
import android.hardware.scontext.SContextListener;
import android.util.Log;

final class HandContextListener
  implements SContextListener
{
  private SgestureHand hand;
  private final SgestureHand.ChangeListener listener;

  HandContextListener(SgestureHand hand, SgestureHand.ChangeListener listener)
  {
    this.hand = hand;
    this.listener = listener;
  }

  public final void onSContextChanged(SContextEvent event)
  {
    // Taken when the event arrives; System.nanoTime has an arbitrary origin, so only differences
    // between timestamps are meaningful.
    long timeStamp = System.nanoTime();
    SgestureHand.Info info = new SgestureHand.Info();
    // Other event types still reach the listener, with every Info field left at zero.
    if (event.scontext.getType() == SContext.TYPE_AIR_MOTION)
    {
      SContextAirMotion airMotion = event.getAirMotionContext();
      int angle = airMotion.getAngle();
      // -1 when the device cannot report the speed
      int speed = -1;
      info.setAngle(angle);
      info.type = Sgesture.TYPE_HAND_PRIMITIVE;
      // If the hand's speedSupported flag is unset, speed stays -1 and an error is logged on every event.
      if (this.hand.speedSupported)
      {
        speed = airMotion.getSpeed();
      }
      else
      {
        Log.e("SgestureHand", "This device cannot support the speed of the hand movement.");
      }
      info.setSpeed(speed);
      info.timeStamp = timeStamp;
    }
    this.listener.onChanged(info);
  }
}
