/*
 * Supplies MdbListConfiguration from MdbListModule.INSTANCE.configuration, which takes no inputs.
 * That is why one shared factory object is enough.
 */
package com.sysalin.tv.core.di;

import com.sysalin.tv.data.mdblist.MdbListConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MdbListModule_ConfigurationFactory implements Factory<MdbListConfiguration> {
  @Override
  public MdbListConfiguration get() {
    return configuration();
  }

  public static MdbListModule_ConfigurationFactory create() {
    // Always returns the same holder instance instead of allocating a new factory.
    return InstanceHolder.INSTANCE;
  }

  public static MdbListConfiguration configuration() {
    return Preconditions.checkNotNullFromProvides(MdbListModule.INSTANCE.configuration());
  }

  /**
   * Holder class, so the single factory is created the first time create reads INSTANCE.
   */
  private static final class InstanceHolder {
    static final MdbListModule_ConfigurationFactory INSTANCE = new MdbListModule_ConfigurationFactory();
  }
}
