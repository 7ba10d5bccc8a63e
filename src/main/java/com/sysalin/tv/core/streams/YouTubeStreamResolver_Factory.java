/*
 * Produces YouTubeStreamResolver instances that wrap an InAppYouTubeExtractor. create() stores the
 * extractor provider, and get() resolves it and passes it to newInstance() for construction.
 */
package com.sysalin.tv.core.streams;

import com.sysalin.tv.data.trailer.InAppYouTubeExtractor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class YouTubeStreamResolver_Factory implements Factory<YouTubeStreamResolver> {
  private final Provider<InAppYouTubeExtractor> extractorProvider;

  private YouTubeStreamResolver_Factory(Provider<InAppYouTubeExtractor> extractorProvider) {
    this.extractorProvider = extractorProvider;
  }

  @Override
  public YouTubeStreamResolver get() {
    // The extractor is fetched on every call, so two resolvers share an extractor only if the
    // provider hands back the same object both times.
    return newInstance(extractorProvider.get());
  }

  public static YouTubeStreamResolver_Factory create(
      Provider<InAppYouTubeExtractor> extractorProvider) {
    return new YouTubeStreamResolver_Factory(extractorProvider);
  }

  public static YouTubeStreamResolver newInstance(InAppYouTubeExtractor extractor) {
    return new YouTubeStreamResolver(extractor);
  }
}
