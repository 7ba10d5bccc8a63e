package com.sysalin.tv.core.di;

import com.sysalin.tv.data.remote.api.PlaybackIssueReportApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

/**
 * Builds the playback issue API from the reports Retrofit.
 */
public final class NetworkModule_ProvidePlaybackIssueReportApiFactory implements Factory<PlaybackIssueReportApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvidePlaybackIssueReportApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PlaybackIssueReportApi get() {
    return providePlaybackIssueReportApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvidePlaybackIssueReportApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvidePlaybackIssueReportApiFactory(retrofitProvider);
  }

  /**
   * A null result from the module fails here with an exception, so callers never receive null.
   */
  public static PlaybackIssueReportApi providePlaybackIssueReportApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePlaybackIssueReportApi(retrofit));
  }
}
