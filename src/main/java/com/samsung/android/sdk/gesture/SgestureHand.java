package com.samsung.android.sdk.gesture;

import android.hardware.scontext.SContextListener;
import android.hardware.scontext.SContextManager;
import android.os.Looper;

public class SgestureHand
{
  private static Sgesture f;
  /**
   * f and d are static, so the most recently constructed SgestureHand decides what every Info
   * constructor checks.
   */
  private static boolean d = false;
  boolean e;
  private a a;
  private ChangeListener b = null;
  private SContextListener c = null;

  public SgestureHand(Looper paramLooper, Sgesture paramSgesture)
  {
    if (paramLooper == null)
      throw new NullPointerException("SgestureHand : Looper is null. ");
    if (paramSgesture == null)
      throw new NullPointerException("SgestureHand : Sgesture is null. ");
    if (paramSgesture.c == null)
      throw new IllegalArgumentException("SgestureHand : Sgesture.initialize() is not called. ");
    if (!paramSgesture.b)
      throw new IllegalStateException("SgestureHand : initialize() is not successful. ");
    this.a = new a(paramLooper);
    f = paramSgesture;
    // f and d are set before the support check throws, so a failed construction still leaves d
    // false and later Info creation fails.
    d = paramSgesture.isFeatureEnabled(0);
    this.e = paramSgesture.a;
    if (!d)
      throw new IllegalStateException("SgestureHand : This device is not supported. ");
  }

  public void start(int paramInt, ChangeListener paramChangeListener)
  {
    // Only type 0 is accepted.
    if ((paramInt < 0) || (paramInt > 0))
      throw new IllegalArgumentException("SgestureHand : Type value is wrong. ");
    if (paramChangeListener == null)
      throw new IllegalArgumentException("SgestureHand : ChangeListener is null. ");
    if (!d)
      throw new IllegalStateException("SgestureHand : This device is not supported. ");
    // One listener per instance; stop() must run before start() can be called again.
    if (this.b != null)
      throw new IllegalStateException("SgestureHand : ChangeListener is already registered. ");
    this.b = paramChangeListener;
    if (paramChangeListener == null)
      this.c = null;
    else
      this.c = new com.samsung.android.sdk.gesture.a(this, paramChangeListener);
    // 7 is the air motion context type
    this.a.registerListener(this.c, 7);
  }

  public void stop()
  {
    if (this.b == null)
      throw new IllegalStateException("SgestureHand : start() is not called");
    // Unregisters the same wrapper created in start(); clearing b lets start() run again and makes
    // a second stop() throw.
    this.a.unregisterListener(this.c, 7);
    this.b = null;
    this.c = null;
  }

  private static final class a extends SContextManager
  {
    public a(Looper paramLooper)
    {
      super(paramLooper);
    }

    public final boolean registerListener(SContextListener paramSContextListener, int paramInt)
    {
      return super.registerListener(paramSContextListener, paramInt);
    }

    public final void unregisterListener(SContextListener paramSContextListener)
    {
      super.unregisterListener(paramSContextListener);
    }

    public final void unregisterListener(SContextListener paramSContextListener, int paramInt)
    {
      super.unregisterListener(paramSContextListener, paramInt);
    }
  }

  public static abstract interface ChangeListener
  {
    public abstract void onChanged(SgestureHand.Info paramInfo);
  }

  public static class Info
  {
    private int c;
    private int d;
    int a;
    long b;

    /**
     * Only valid after a SgestureHand has been constructed on a supported device.
     */
    public Info()
    {
      if (SgestureHand.f == null)
        throw new IllegalStateException("SgestureHand.Info : SgestureHand is not created. ");
      if (!SgestureHand.d)
        throw new IllegalStateException("SgestureHand.Info : This device is not supported. ");
    }

    final void a(int paramInt)
    {
      this.c = paramInt;
    }

    final void b(int paramInt)
    {
      this.d = paramInt;
    }

    public int getAngle()
    {
      return this.c;
    }

    public int getSpeed()
    {
      return this.d;
    }

    public long getTimeStamp()
    {
      return this.b;
    }

    public int getType()
    {
      return this.a;
    }
  }
}
