/*
 * Dagger members injector for BackgroundService. It holds one provider per @Inject field, and
 * injectMembers copies a value from each provider into the matching field after running the
 * supertype injector. BackgroundService.onCreate starts injection through the app component before
 * it reads any of these fields, and the static create() builds the injector from the supertype
 * injector and the nine providers.
 */
package com.elvivik.visioboxplayer.service;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class BackgroundService_MembersInjector implements MembersInjector<BackgroundService> {
  private final MembersInjector<BackgroundService> supertypeInjector;
  private final Provider<ReceiverRequestBuilder> requestBuilderProvider;
  private final Provider<Gson> gsonProvider;
  /**
   * This provider stands for the client that the service field asks for under the "ws" name; the
   * qualifier is matched where this injector is wired, and the injector itself does not check it.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;
  private final Provider<ScheduleService> scheduleServiceProvider;
  private final Provider<UpdaterService> updaterServiceProvider;
  private final Provider<MemoryWatcher> memoryWatcherProvider;
  private final Provider<TrafficService> trafficServiceProvider;
  private final Provider<TimeService> timeServiceProvider;
  private final Provider<InternetWatcher> internetWatcherProvider;

  /**
   * The argument order must match the create() call and the field list. Swapping two providers of
   * the same type would not be caught, because each field keeps its own declared provider type.
   */
  public BackgroundService_MembersInjector(
      MembersInjector<BackgroundService> supertypeInjector,
      Provider<ReceiverRequestBuilder> requestBuilderProvider,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<ScheduleService> scheduleServiceProvider,
      Provider<UpdaterService> updaterServiceProvider,
      Provider<MemoryWatcher> memoryWatcherProvider,
      Provider<TrafficService> trafficServiceProvider,
      Provider<TimeService> timeServiceProvider,
      Provider<InternetWatcher> internetWatcherProvider) {
    // These assert statements run only when Java assertions are enabled. Without them, a null
    // provider is stored as given and fails only when injectMembers calls get() on it.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert requestBuilderProvider != null;
    this.requestBuilderProvider = requestBuilderProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
    assert scheduleServiceProvider != null;
    this.scheduleServiceProvider = scheduleServiceProvider;
    assert updaterServiceProvider != null;
    this.updaterServiceProvider = updaterServiceProvider;
    assert memoryWatcherProvider != null;
    this.memoryWatcherProvider = memoryWatcherProvider;
    assert trafficServiceProvider != null;
    this.trafficServiceProvider = trafficServiceProvider;
    assert timeServiceProvider != null;
    this.timeServiceProvider = timeServiceProvider;
    assert internetWatcherProvider != null;
    this.internetWatcherProvider = internetWatcherProvider;
  }

  /**
   * Static entry point that returns a new injector for the given supertype injector and providers.
   */
  public static MembersInjector<BackgroundService> create(
      MembersInjector<BackgroundService> supertypeInjector,
      Provider<ReceiverRequestBuilder> requestBuilderProvider,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<ScheduleService> scheduleServiceProvider,
      Provider<UpdaterService> updaterServiceProvider,
      Provider<MemoryWatcher> memoryWatcherProvider,
      Provider<TrafficService> trafficServiceProvider,
      Provider<TimeService> timeServiceProvider,
      Provider<InternetWatcher> internetWatcherProvider) {
    return new BackgroundService_MembersInjector(supertypeInjector, requestBuilderProvider, gsonProvider, okHttpClientProvider, scheduleServiceProvider, updaterServiceProvider, memoryWatcherProvider, trafficServiceProvider, timeServiceProvider, internetWatcherProvider);
  }

  @Override
  public void injectMembers(BackgroundService instance) {
    // A null service is rejected before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype fields come first; the service's own fields are assigned after them.
    supertypeInjector.injectMembers(instance);
    // get() is called on every injection. Whether it returns a shared or a new object depends on
    // the binding; TrafficService, for example, is marked @Singleton.
    instance.requestBuilder = requestBuilderProvider.get();
    instance.gson = gsonProvider.get();
    instance.okHttpClient = okHttpClientProvider.get();
    instance.scheduleService = scheduleServiceProvider.get();
    instance.updaterService = updaterServiceProvider.get();
    instance.memoryWatcher = memoryWatcherProvider.get();
    instance.trafficService = trafficServiceProvider.get();
    instance.timeService = timeServiceProvider.get();
    // After this line all nine injected fields are set. mWSClient is not injected and stays null
    // until onCreate builds it.
    instance.internetWatcher = internetWatcherProvider.get();
  }
}
