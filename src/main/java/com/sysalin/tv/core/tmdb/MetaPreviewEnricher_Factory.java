/*
 * Assembles MetaPreviewEnricher from a TmdbService, a TmdbMetadataService and an
 * MDBListRepository. create stores the three providers, and they are queried only when get() runs,
 * in that order. The results pass through newInstance straight into the constructor, so each get()
 * returns a new enricher.
 */
package com.sysalin.tv.core.tmdb;

import com.sysalin.tv.data.repository.MDBListRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MetaPreviewEnricher_Factory implements Factory<MetaPreviewEnricher> {
  /**
   * TmdbService and TmdbMetadataService are separate types, so these two providers cannot be
   * swapped without a compile error.
   */
  private final Provider<TmdbService> tmdbServiceProvider;

  private final Provider<TmdbMetadataService> tmdbMetadataServiceProvider;

  private final Provider<MDBListRepository> mdbListRepositoryProvider;

  private MetaPreviewEnricher_Factory(Provider<TmdbService> tmdbServiceProvider,
      Provider<TmdbMetadataService> tmdbMetadataServiceProvider,
      Provider<MDBListRepository> mdbListRepositoryProvider) {
    this.tmdbServiceProvider = tmdbServiceProvider;
    this.tmdbMetadataServiceProvider = tmdbMetadataServiceProvider;
    this.mdbListRepositoryProvider = mdbListRepositoryProvider;
  }

  @Override
  public MetaPreviewEnricher get() {
    return newInstance(tmdbServiceProvider.get(), tmdbMetadataServiceProvider.get(), mdbListRepositoryProvider.get());
  }

  public static MetaPreviewEnricher_Factory create(Provider<TmdbService> tmdbServiceProvider,
      Provider<TmdbMetadataService> tmdbMetadataServiceProvider,
      Provider<MDBListRepository> mdbListRepositoryProvider) {
    return new MetaPreviewEnricher_Factory(tmdbServiceProvider, tmdbMetadataServiceProvider, mdbListRepositoryProvider);
  }

  public static MetaPreviewEnricher newInstance(TmdbService tmdbService,
      TmdbMetadataService tmdbMetadataService, MDBListRepository mdbListRepository) {
    return new MetaPreviewEnricher(tmdbService, tmdbMetadataService, mdbListRepository);
  }
}
