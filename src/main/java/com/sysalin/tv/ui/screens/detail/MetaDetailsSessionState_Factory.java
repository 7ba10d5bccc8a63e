/*
 * Supplies MetaDetailsSessionState objects: create() returns one lazily built shared factory held
 * by the nested holder class, and get() and newInstance() each construct a fresh state object.
 */
package com.sysalin.tv.ui.screens.detail;

import dagger.internal.Factory;

public final class MetaDetailsSessionState_Factory implements Factory<MetaDetailsSessionState> {
  @Override
  public MetaDetailsSessionState get() {
    return newInstance();
  }

  public static MetaDetailsSessionState_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MetaDetailsSessionState newInstance() {
    return new MetaDetailsSessionState();
  }

  private static final class InstanceHolder {
    static final MetaDetailsSessionState_Factory INSTANCE = new MetaDetailsSessionState_Factory();
  }
}
