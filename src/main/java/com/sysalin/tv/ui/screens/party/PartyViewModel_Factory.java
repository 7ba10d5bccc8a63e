/*
 * Builds PartyViewModel objects by pulling a PartyRepository from the stored provider whenever
 * get() runs. newInstance() builds one straight from a repository that is already resolved.
 */
package com.sysalin.tv.ui.screens.party;

import com.sysalin.tv.core.party.PartyRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PartyViewModel_Factory implements Factory<PartyViewModel> {
  private final Provider<PartyRepository> partyProvider;

  private PartyViewModel_Factory(Provider<PartyRepository> partyProvider) {
    this.partyProvider = partyProvider;
  }

  @Override
  public PartyViewModel get() {
    // Asks the provider again on every call and wraps the result in a new view model.
    return newInstance(partyProvider.get());
  }

  public static PartyViewModel_Factory create(Provider<PartyRepository> partyProvider) {
    return new PartyViewModel_Factory(partyProvider);
  }

  public static PartyViewModel newInstance(PartyRepository party) {
    return new PartyViewModel(party);
  }
}
