/*
 * Supplies the PluginManager that PluginModule.INSTANCE provides, through one shared factory from
 * create() and a static providePluginManager() that fails on a null result.
 */
package com.sysalin.tv.di;

import com.sysalin.tv.core.plugin.PluginManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PluginModule_ProvidePluginManagerFactory implements Factory<PluginManager> {
  @Override
  public PluginManager get() {
    return providePluginManager();
  }

  public static PluginModule_ProvidePluginManagerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PluginManager providePluginManager() {
    return Preconditions.checkNotNullFromProvides(PluginModule.INSTANCE.providePluginManager());
  }

  /**
   * The JVM builds the single factory instance only when create() first reads INSTANCE.
   */
  private static final class InstanceHolder {
    static final PluginModule_ProvidePluginManagerFactory INSTANCE = new PluginModule_ProvidePluginManagerFactory();
  }
}
