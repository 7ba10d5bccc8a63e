/*
 * Creates a PartyApi by calling its constructor with a Postgrest from the provider. No module
 * method or null check sits in between.
 */
package com.sysalin.tv.core.party;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.jan.supabase.postgrest.Postgrest;

public final class PartyApi_Factory implements Factory<PartyApi> {
  private final Provider<Postgrest> postgrestProvider;

  private PartyApi_Factory(Provider<Postgrest> postgrestProvider) {
    this.postgrestProvider = postgrestProvider;
  }

  @Override
  public PartyApi get() {
    // A new PartyApi is constructed on every get(); reuse, if any, has to come from outside this
    // class.
    return newInstance(postgrestProvider.get());
  }

  public static PartyApi_Factory create(Provider<Postgrest> postgrestProvider) {
    return new PartyApi_Factory(postgrestProvider);
  }

  public static PartyApi newInstance(Postgrest postgrest) {
    return new PartyApi(postgrest);
  }
}
