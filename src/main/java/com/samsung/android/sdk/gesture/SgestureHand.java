/*
 * Connects a hand-gesture listener to the platform's air motion context service. The constructor
 * checks that the given Sgesture was initialized and that the hand primitive feature is enabled,
 * and stores that result in static state shared with every Info. start() wraps the caller's
 * ChangeListener in a HandContextListener and registers it with a per-instance context manager
 * built on the given looper; stop() unregisters that wrapper. Each instance holds at most one
 * listener at a time, so calls must alternate start, stop, start.
 */
package com.samsung.android.sdk.gesture;

import android.hardware.scontext.SContext;
import android.hardware.scontext.SContextListener;
import android.hardware.scontext.SContextManager;
import android.os.Looper;

public class SgestureHand
{
  private static Sgesture sgesture;
  /**
   * sgesture and supported are static, so the most recently constructed SgestureHand decides what
   * every Info constructor checks.
   */
  private static boolean supported = false;
  boolean speedSupported;
  private HandContextManager manager;
  private ChangeListener changeListener = null;
  private SContextListener contextListener = null;

  /**
   * Checks run in order: null looper, null sgesture, missing context, then failed initialization,
   * each with its own exception type and message.
   */
  public SgestureHand(Looper looper, Sgesture sgesture)
  {
    if (looper == null)
      throw new NullPointerException("SgestureHand : Looper is null. ");
    if (sgesture == null)
      throw new NullPointerException("SgestureHand : Sgesture is null. ");
    if (sgesture.context == null)
      throw new IllegalArgumentException("SgestureHand : Sgesture.initialize() is not called. ");
    if (!sgesture.initialized)
      throw new IllegalStateException("SgestureHand : initialize() is not successful. ");
    this.manager = new HandContextManager(looper);
    SgestureHand.sgesture = sgesture;
    // sgesture and supported are set before the support check throws, so a failed construction
    // still leaves supported false and later Info creation fails.
    supported = sgesture.isFeatureEnabled(Sgesture.TYPE_HAND_PRIMITIVE);
    this.speedSupported = sgesture.speedSupported;
    if (!supported)
      throw new IllegalStateException("SgestureHand : This device is not supported. ");
  }

  public void start(int type, ChangeListener listener)
  {
    // Only type 0 passes; for example, -1 and 1 both throw.
    if ((type < 0) || (type > 0))
      throw new IllegalArgumentException("SgestureHand : Type value is wrong. ");
    if (listener == null)
      throw new IllegalArgumentException("SgestureHand : ChangeListener is null. ");
    if (!supported)
      throw new IllegalStateException("SgestureHand : This device is not supported. ");
    // A second start() without a stop() in between throws instead of replacing the first listener.
    if (this.changeListener != null)
      throw new IllegalStateException("SgestureHand : ChangeListener is already registered. ");
    this.changeListener = listener;
    if (listener == null)
      this.contextListener = null;
    else
      this.contextListener = new HandContextListener(this, listener);
    // Registers under SContext.TYPE_AIR_MOTION, and stop() must use the same type to remove this
    // wrapper.
    this.manager.registerListener(this.contextListener, SContext.TYPE_AIR_MOTION);
  }

  public void stop()
  {
    if (this.changeListener == null)
      throw new IllegalStateException("SgestureHand : start() is not called");
    // Unregisters the same wrapper created in start(); clearing changeListener lets start() run
    // again and makes a second stop() throw.
    this.manager.unregisterListener(this.contextListener, SContext.TYPE_AIR_MOTION);
    this.changeListener = null;
    this.contextListener = null;
  }

  /**
   * Forwards register and unregister calls to SContextManager unchanged and is built through its
   * Looper constructor.
   */
  private static final class HandContextManager extends SContextManager
  {
    public HandContextManager(Looper looper)
    {
      super(looper);
    }

    public final boolean registerListener(SContextListener listener, int type)
    {
      return super.registerListener(listener, type);
    }

    public final void unregisterListener(SContextListener listener)
    {
      super.unregisterListener(listener);
    }

    public final void unregisterListener(SContextListener listener, int type)
    {
      super.unregisterListener(listener, type);
    }
  }

  public static abstract interface ChangeListener
  {
    public abstract void onChanged(SgestureHand.Info info);
  }

  /**
   * Holds one hand event's angle, speed, type and timestamp; its fields and setters are
   * package-private, so outside code can only read them through the getters.
   */
  public static class Info
  {
    private int angle;
    private int speed;
    int type;
    long timeStamp;

    public Info()
    {
      // Construction fails until some SgestureHand has set the static sgesture, or when the last
      // construction found the feature disabled.
      if (SgestureHand.sgesture == null)
        throw new IllegalStateException("SgestureHand.Info : SgestureHand is not created. ");
      if (!SgestureHand.supported)
        throw new IllegalStateException("SgestureHand.Info : This device is not supported. ");
    }

    final void setAngle(int angle)
    {
      this.angle = angle;
    }

    final void setSpeed(int speed)
    {
      this.speed = speed;
    }

    public int getAngle()
    {
      return this.angle;
    }

    public int getSpeed()
    {
      return this.speed;
    }

    public long getTimeStamp()
    {
      return this.timeStamp;
    }

    public int getType()
    {
      return this.type;
    }
  }
}
