package com.sysalin.tv;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of SysalinApplication (declared as @HiltAndroidApp(Application.class) and extending
 * this class). The singleton component is built on the first generatedComponent() call, from this
 * application as its context, and the application's fields are injected in onCreate before
 * super.onCreate() runs.
 */
public abstract class Hilt_SysalinApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerSysalinApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_SysalinApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      // This is a known unsafe cast, but it is safe in the only correct use case:
      // SysalinApplication extends Hilt_SysalinApplication.
      ((SysalinApplication_GeneratedInjector) generatedComponent()).injectSysalinApplication(UnsafeCasts.<SysalinApplication>unsafeCast(this));
    }
  }
}
