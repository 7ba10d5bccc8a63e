package com.sysalin.tv.core.di;

import com.sysalin.tv.data.remote.api.AuthDiagnosticReportApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

/**
 * Builds the sign-in diagnostics API from the reports Retrofit.
 */
public final class NetworkModule_ProvideAuthDiagnosticReportApiFactory implements Factory<AuthDiagnosticReportApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideAuthDiagnosticReportApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AuthDiagnosticReportApi get() {
    return provideAuthDiagnosticReportApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideAuthDiagnosticReportApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideAuthDiagnosticReportApiFactory(retrofitProvider);
  }

  /**
   * A null result from the module fails here with an exception, so callers never receive null.
   */
  public static AuthDiagnosticReportApi provideAuthDiagnosticReportApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAuthDiagnosticReportApi(retrofit));
  }
}
