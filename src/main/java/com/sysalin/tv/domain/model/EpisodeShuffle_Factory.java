/*
 * Dagger factory for EpisodeShuffle, which takes no dependencies, so one shared factory serves all
 * callers.
 */
package com.sysalin.tv.domain.model;

import dagger.internal.Factory;

public final class EpisodeShuffle_Factory implements Factory<EpisodeShuffle> {
  @Override
  public EpisodeShuffle get() {
    return newInstance();
  }

  public static EpisodeShuffle_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static EpisodeShuffle newInstance() {
    return new EpisodeShuffle();
  }

  /**
   * The holder delays creating INSTANCE until create first reads it.
   */
  private static final class InstanceHolder {
    static final EpisodeShuffle_Factory INSTANCE = new EpisodeShuffle_Factory();
  }
}
