/*
 * Wires the app's object graph from one AppModule: the nested Builder collects the module, build()
 * passes it to the constructor, and initialize() creates each provider and members injector once,
 * in dependency order. Most providers are wrapped in ScopedProvider, so their type is built on the
 * first get() and that instance is reused for this component's lifetime. Context, the websocket
 * OkHttpClient, UpdaterService and InternetWatcher are unwrapped and go back to their factory on
 * every get(). Objects created elsewhere are handed to an inject() overload, which fills their
 * fields from these shared providers; several overloads apply a no-op injector and leave the
 * object unchanged.
 */
package com.elvivik.visioboxplayer.dagger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.elvivik.visioboxplayer.ANRWatchDog;
import com.elvivik.visioboxplayer.ANRWatchDog_Factory;
import com.elvivik.visioboxplayer.AppActivity;
import com.elvivik.visioboxplayer.AppActivity_MembersInjector;
import com.elvivik.visioboxplayer.DefaultPlayer;
import com.elvivik.visioboxplayer.DefaultPlayer_MembersInjector;
import com.elvivik.visioboxplayer.ImmersiveAppCompatActivity;
import com.elvivik.visioboxplayer.Journal;
import com.elvivik.visioboxplayer.Journal_Factory;
import com.elvivik.visioboxplayer.MainActivity;
import com.elvivik.visioboxplayer.MainActivity_MembersInjector;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.ProgrammaticManager;
import com.elvivik.visioboxplayer.TimeBrodcastReceiver;
import com.elvivik.visioboxplayer.TimeBrodcastReceiver_MembersInjector;
import com.elvivik.visioboxplayer.activation.ActivationActivity;
import com.elvivik.visioboxplayer.activation.ActivationActivity_MembersInjector;
import com.elvivik.visioboxplayer.activation.ChooseStorageFragment;
import com.elvivik.visioboxplayer.activation.ChooseStorageFragment_MembersInjector;
import com.elvivik.visioboxplayer.api.Backend;
import com.elvivik.visioboxplayer.api.Backend_Factory;
import com.elvivik.visioboxplayer.api.Entrypoint;
import com.elvivik.visioboxplayer.api.Entrypoint_Factory;
import com.elvivik.visioboxplayer.commands.BaseCommand;
import com.elvivik.visioboxplayer.commands.BaseCommand_MembersInjector;
import com.elvivik.visioboxplayer.commands.ScreenshotCommand;
import com.elvivik.visioboxplayer.commands.ScreenshotCommand_MembersInjector;
import com.elvivik.visioboxplayer.commands.SyncCommand;
import com.elvivik.visioboxplayer.commands.SyncCommand_MembersInjector;
import com.elvivik.visioboxplayer.commands.UpdateDataCommand;
import com.elvivik.visioboxplayer.commands.UpdateDataCommand_MembersInjector;
import com.elvivik.visioboxplayer.commands.UploadLogCommand;
import com.elvivik.visioboxplayer.commands.UploadLogCommand_MembersInjector;
import com.elvivik.visioboxplayer.components.views.BasePlayer;
import com.elvivik.visioboxplayer.components.views.VBrowserView;
import com.elvivik.visioboxplayer.components.views.VBrowserView_MembersInjector;
import com.elvivik.visioboxplayer.components.views.WidgetsView;
import com.elvivik.visioboxplayer.helpers.ScreenshotManager;
import com.elvivik.visioboxplayer.helpers.ScreenshotManager_Factory;
import com.elvivik.visioboxplayer.network.websockets.WSActivate;
import com.elvivik.visioboxplayer.network.websockets.WSActivate_Factory;
import com.elvivik.visioboxplayer.playlists.DefaultPlaylistManager;
import com.elvivik.visioboxplayer.playlists.DefaultPlaylistManager_MembersInjector;
import com.elvivik.visioboxplayer.service.BackgroundService;
import com.elvivik.visioboxplayer.service.BackgroundService_MembersInjector;
import com.elvivik.visioboxplayer.service.BasePackageService;
import com.elvivik.visioboxplayer.service.BasePackageService_MembersInjector;
import com.elvivik.visioboxplayer.service.CommandManager;
import com.elvivik.visioboxplayer.service.CommandManager_Factory;
import com.elvivik.visioboxplayer.service.DataPlaylistManager;
import com.elvivik.visioboxplayer.service.DataPlaylistManager_Factory;
import com.elvivik.visioboxplayer.service.DefaultPackageService;
import com.elvivik.visioboxplayer.service.DefaultPackageService_Factory;
import com.elvivik.visioboxplayer.service.DefaultPackageService_MembersInjector;
import com.elvivik.visioboxplayer.service.ExternalManager;
import com.elvivik.visioboxplayer.service.ExternalManager_Factory;
import com.elvivik.visioboxplayer.service.InternetWatcher;
import com.elvivik.visioboxplayer.service.InternetWatcher_Factory;
import com.elvivik.visioboxplayer.service.InternetWatcher_MembersInjector;
import com.elvivik.visioboxplayer.service.MemoryWatcher;
import com.elvivik.visioboxplayer.service.MemoryWatcher_Factory;
import com.elvivik.visioboxplayer.service.ReceiverRequestBuilder;
import com.elvivik.visioboxplayer.service.ReceiverRequestBuilder_Factory;
import com.elvivik.visioboxplayer.service.ReceiverRequestBuilder_MembersInjector;
import com.elvivik.visioboxplayer.service.ScheduleService;
import com.elvivik.visioboxplayer.service.ScheduleService_Factory;
import com.elvivik.visioboxplayer.service.TimeService;
import com.elvivik.visioboxplayer.service.TimeService_Factory;
import com.elvivik.visioboxplayer.service.TrafficService;
import com.elvivik.visioboxplayer.service.TrafficService_Factory;
import com.elvivik.visioboxplayer.service.UpdaterService;
import com.elvivik.visioboxplayer.service.UpdaterService_Factory;
import com.elvivik.visioboxplayer.service.VastCache;
import com.elvivik.visioboxplayer.service.VastCache_Factory;
import com.elvivik.visioboxplayer.service.VastClient;
import com.elvivik.visioboxplayer.service.VastClient_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Every field below is assigned only inside initialize(), so none of them may be read before the
 * constructor has finished.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Not scoped: each get() calls back into AppModule rather than caching, so whatever the module
   * returns is what consumers such as ReceiverRequestBuilder and ScreenshotManager receive.
   */
  private Provider<Context> provideContextProvider;

  /**
   * Not scoped, and shared by WSActivate and BackgroundService; each of those gets whatever the
   * module returns at the moment it is built or injected.
   */
  private Provider<OkHttpClient> provideWSOkHttpClientProvider;

  private Provider<Gson> provideGsonProvider;

  /**
   * Scoped, so Entrypoint, ActivationActivity, MainActivity and ChooseStorageFragment all see the
   * same SharedPreferences object for this component.
   */
  private Provider<SharedPreferences> provideSharedPreferencesProvider;

  private Provider<Entrypoint> entrypointProvider;

  private Provider<Journal> journalProvider;

  private Provider<Backend> backendProvider;

  private Provider<WSActivate> wSActivateProvider;

  private MembersInjector<ActivationActivity> activationActivityMembersInjector;

  private MembersInjector<VBrowserView> vBrowserViewMembersInjector;

  private Provider<DataPlaylistManager> dataPlaylistManagerProvider;

  private MembersInjector<ReceiverRequestBuilder> receiverRequestBuilderMembersInjector;

  /**
   * ReceiverRequestBuilder has both an injector and a provider: its factory builds the object with
   * the Context and then runs the injector to set its CommandManager and Journal fields.
   */
  private Provider<ReceiverRequestBuilder> receiverRequestBuilderProvider;

  private Provider<ScheduleService> scheduleServiceProvider;

  /**
   * Unscoped, unlike its neighbours, so every BackgroundService injection builds a fresh
   * UpdaterService, though all of them share the one scoped Gson.
   */
  private Provider<UpdaterService> updaterServiceProvider;

  private Provider<MemoryWatcher> memoryWatcherProvider;

  private Provider<TrafficService> trafficServiceProvider;

  private Provider<TimeService> timeServiceProvider;

  private MembersInjector<BasePackageService> basePackageServiceMembersInjector;

  private Provider<ExternalManager> externalManagerProvider;

  private MembersInjector<DefaultPackageService> defaultPackageServiceMembersInjector;

  private Provider<DefaultPackageService> defaultPackageServiceProvider;

  private MembersInjector<InternetWatcher> internetWatcherMembersInjector;

  /**
   * Unscoped as well: each get() builds a new InternetWatcher, but each one receives the same
   * scoped DefaultPackageService and Entrypoint.
   */
  private Provider<InternetWatcher> internetWatcherProvider;

  private MembersInjector<BackgroundService> backgroundServiceMembersInjector;

  private Provider<CommandManager> commandManagerProvider;

  /**
   * Reused as the parent injector for the four command subclasses, so the CommandManager and
   * Backend fields declared on BaseCommand are filled whichever command type is injected.
   */
  private MembersInjector<BaseCommand> baseCommandMembersInjector;

  private MembersInjector<SyncCommand> syncCommandMembersInjector;

  private MembersInjector<UpdateDataCommand> updateDataCommandMembersInjector;

  private MembersInjector<UploadLogCommand> uploadLogCommandMembersInjector;

  private Provider<ScreenshotManager> screenshotManagerProvider;

  private MembersInjector<ScreenshotCommand> screenshotCommandMembersInjector;

  private Provider<ANRWatchDog> aNRWatchDogProvider;

  private MembersInjector<MainActivity> mainActivityMembersInjector;

  private MembersInjector<VastClient> vastClientMembersInjector;

  private Provider<VastCache> vastCacheProvider;

  private MembersInjector<AppActivity> appActivityMembersInjector;

  private MembersInjector<DefaultPlayer> defaultPlayerMembersInjector;

  private MembersInjector<DefaultPlaylistManager> defaultPlaylistManagerMembersInjector;

  private MembersInjector<ChooseStorageFragment> chooseStorageFragmentMembersInjector;

  private MembersInjector<TimeBrodcastReceiver> timeBrodcastReceiverMembersInjector;

  /**
   * The assert only fires when assertions are enabled; in practice the builder is non-null because
   * only Builder.build() calls this constructor.
   */
  private DaggerAppComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  /**
   * Entry point for callers; a component can only be obtained through the returned Builder.
   */
  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Order matters here: each factory receives the current value of a provider field, so a field
   * passed before it was assigned would hand that factory null. For example entrypointProvider is
   * set before timeServiceProvider and internetWatcherProvider, which both take it.
   */
  private void initialize(final Builder builder) {  
    // Built first because DataPlaylistManager, Backend, WSActivate, UpdaterService,
    // DefaultPackageService and BackgroundService all take this Gson provider.
    this.provideGsonProvider = ScopedProvider.create(AppModule_ProvideGsonFactory.create(builder.appModule));
    this.dataPlaylistManagerProvider = ScopedProvider.create(DataPlaylistManager_Factory.create(provideGsonProvider));
    this.commandManagerProvider = ScopedProvider.create(CommandManager_Factory.create());
    this.provideSharedPreferencesProvider = ScopedProvider.create(AppModule_ProvideSharedPreferencesFactory.create(builder.appModule));
    this.entrypointProvider = ScopedProvider.create(Entrypoint_Factory.create(provideSharedPreferencesProvider));
    this.backendProvider = ScopedProvider.create(Backend_Factory.create(provideGsonProvider));
    this.journalProvider = ScopedProvider.create(Journal_Factory.create());
    // Left without ScopedProvider, so WSActivate (scoped, built once) keeps the client it got
    // first, while BackgroundService asks the module again on every injection.
    this.provideWSOkHttpClientProvider = AppModule_ProvideWSOkHttpClientFactory.create(builder.appModule);
    // The no-op injector means WSActivate has no injected fields of its own; everything it needs
    // arrives through the factory's constructor arguments.
    this.wSActivateProvider = ScopedProvider.create(WSActivate_Factory.create(MembersInjectors.<WSActivate>noOp(), provideWSOkHttpClientProvider, provideGsonProvider));
    // The no-op injector stands for the AppCompatActivity supertype, which contributes no injected
    // fields; the seven providers fill ActivationActivity's own fields.
    this.activationActivityMembersInjector = ActivationActivity_MembersInjector.create(MembersInjectors.<AppCompatActivity>noOp(), dataPlaylistManagerProvider, commandManagerProvider, entrypointProvider, backendProvider, journalProvider, provideSharedPreferencesProvider, wSActivateProvider);
    this.receiverRequestBuilderMembersInjector = ReceiverRequestBuilder_MembersInjector.create(commandManagerProvider, journalProvider);
    this.provideContextProvider = AppModule_ProvideContextFactory.create(builder.appModule);
    // Must come after both receiverRequestBuilderMembersInjector and provideContextProvider are
    // assigned, since the factory holds references to both.
    this.receiverRequestBuilderProvider = ScopedProvider.create(ReceiverRequestBuilder_Factory.create(receiverRequestBuilderMembersInjector, provideContextProvider));
    this.scheduleServiceProvider = ScopedProvider.create(ScheduleService_Factory.create());
    this.updaterServiceProvider = UpdaterService_Factory.create(provideGsonProvider);
    this.memoryWatcherProvider = ScopedProvider.create(MemoryWatcher_Factory.create());
    this.trafficServiceProvider = ScopedProvider.create(TrafficService_Factory.create());
    this.timeServiceProvider = ScopedProvider.create(TimeService_Factory.create(entrypointProvider));
    // Only ScheduleService and TimeService are injected at the BasePackageService level;
    // subclasses chain this injector to get them.
    this.basePackageServiceMembersInjector = BasePackageService_MembersInjector.create(scheduleServiceProvider, timeServiceProvider);
    this.externalManagerProvider = ScopedProvider.create(ExternalManager_Factory.create());
    // Chains the base injector so a DefaultPackageService receives ScheduleService and TimeService
    // from its parent plus Backend, ExternalManager and DataPlaylistManager of its own.
    this.defaultPackageServiceMembersInjector = DefaultPackageService_MembersInjector.create(basePackageServiceMembersInjector, backendProvider, externalManagerProvider, dataPlaylistManagerProvider);
    // Scoped, so the single DefaultPackageService built here, constructed with Gson and then
    // member-injected, is the one seen by InternetWatcher, the commands, VBrowserView,
    // AppActivity, DefaultPlayer and DefaultPlaylistManager.
    this.defaultPackageServiceProvider = ScopedProvider.create(DefaultPackageService_Factory.create(defaultPackageServiceMembersInjector, provideGsonProvider));
    this.internetWatcherMembersInjector = InternetWatcher_MembersInjector.create(defaultPackageServiceProvider);
    // Depends on the scoped DefaultPackageService above, so that line must stay before this one.
    this.internetWatcherProvider = InternetWatcher_Factory.create(internetWatcherMembersInjector, entrypointProvider);
    // Ten dependencies, assigned on every BackgroundService injection; the unscoped ones among
    // them (OkHttpClient, UpdaterService, InternetWatcher) are newly requested each time.
    this.backgroundServiceMembersInjector = BackgroundService_MembersInjector.create(MembersInjectors.<BackgroundService>noOp(), receiverRequestBuilderProvider, provideGsonProvider, provideWSOkHttpClientProvider, scheduleServiceProvider, updaterServiceProvider, memoryWatcherProvider, trafficServiceProvider, timeServiceProvider, internetWatcherProvider);
    this.baseCommandMembersInjector = BaseCommand_MembersInjector.create(commandManagerProvider, backendProvider);
    // SyncCommand pulls in the largest set of command dependencies, including the scoped
    // ReceiverRequestBuilder, so both that provider and DefaultPackageService must be ready first.
    this.syncCommandMembersInjector = SyncCommand_MembersInjector.create(baseCommandMembersInjector, dataPlaylistManagerProvider, receiverRequestBuilderProvider, journalProvider, defaultPackageServiceProvider);
    this.updateDataCommandMembersInjector = UpdateDataCommand_MembersInjector.create(baseCommandMembersInjector, defaultPackageServiceProvider);
    this.uploadLogCommandMembersInjector = UploadLogCommand_MembersInjector.create(baseCommandMembersInjector, backendProvider);
    // Scoped and shared between ScreenshotCommand and MainActivity, so both act on the same
    // ScreenshotManager.
    this.screenshotManagerProvider = ScopedProvider.create(ScreenshotManager_Factory.create(provideContextProvider));
    this.screenshotCommandMembersInjector = ScreenshotCommand_MembersInjector.create(baseCommandMembersInjector, screenshotManagerProvider);
    // ANRWatchDog has no injected fields; the scoped provider only guarantees that MainActivity
    // receives one shared instance.
    this.aNRWatchDogProvider = ScopedProvider.create(ANRWatchDog_Factory.create(MembersInjectors.<ANRWatchDog>noOp()));
    this.mainActivityMembersInjector = MainActivity_MembersInjector.create(MembersInjectors.<ImmersiveAppCompatActivity>noOp(), provideSharedPreferencesProvider, journalProvider, screenshotManagerProvider, aNRWatchDogProvider);
    this.vastCacheProvider = ScopedProvider.create(VastCache_Factory.create());
    // VastClient is not produced here, only member-injected; the VastCache it receives is the
    // single scoped one.
    this.vastClientMembersInjector = VastClient_MembersInjector.create(vastCacheProvider);
    // The WebView supertype contributes nothing, so VBrowserView gets only DefaultPackageService
    // and Journal.
    this.vBrowserViewMembersInjector = VBrowserView_MembersInjector.create(MembersInjectors.<WebView>noOp(), defaultPackageServiceProvider, journalProvider);
    this.appActivityMembersInjector = AppActivity_MembersInjector.create(MembersInjectors.<ImmersiveAppCompatActivity>noOp(), commandManagerProvider, defaultPackageServiceProvider);
    this.defaultPlayerMembersInjector = DefaultPlayer_MembersInjector.create(MembersInjectors.<BasePlayer>noOp(), defaultPackageServiceProvider);
    this.defaultPlaylistManagerMembersInjector = DefaultPlaylistManager_MembersInjector.create(MembersInjectors.<DefaultPlaylistManager>noOp(), defaultPackageServiceProvider, journalProvider, externalManagerProvider);
    this.chooseStorageFragmentMembersInjector = ChooseStorageFragment_MembersInjector.create(MembersInjectors.<Fragment>noOp(), provideSharedPreferencesProvider);
    // Relies on timeServiceProvider, which was assigned earlier, giving receivers the same
    // TimeService that BackgroundService and BasePackageService use.
    this.timeBrodcastReceiverMembersInjector = TimeBrodcastReceiver_MembersInjector.create(MembersInjectors.<BroadcastReceiver>noOp(), timeServiceProvider);
  }

  /**
   * Journal itself is injectable but has no fields to fill; instances meant to be shared should
   * come from journalProvider instead.
   */
  @Override
  public void inject(Journal journal) {  
    MembersInjectors.<Journal>noOp().injectMembers(journal);
  }

  /**
   * Each inject() below requires initialize() to have run, which the constructor guarantees before
   * the component is returned.
   */
  @Override
  public void inject(final ActivationActivity activationActivity) {  
    activationActivityMembersInjector.injectMembers(activationActivity);
  }

  @Override
  public void inject(final BasePackageService basePackageService) {  
    basePackageServiceMembersInjector.injectMembers(basePackageService);
  }

  @Override
  public void inject(final BackgroundService backgroundService) {  
    backgroundServiceMembersInjector.injectMembers(backgroundService);
  }

  @Override
  public void inject(final BaseCommand baseCommand) {  
    baseCommandMembersInjector.injectMembers(baseCommand);
  }

  /**
   * Fills the BaseCommand fields first through the chained parent injector, then SyncCommand's
   * own.
   */
  @Override
  public void inject(final SyncCommand syncCommand) {  
    syncCommandMembersInjector.injectMembers(syncCommand);
  }

  @Override
  public void inject(final UpdateDataCommand updateDataCommand) {  
    updateDataCommandMembersInjector.injectMembers(updateDataCommand);
  }

  @Override
  public void inject(final UploadLogCommand uploadLogCommand) {  
    uploadLogCommandMembersInjector.injectMembers(uploadLogCommand);
  }

  @Override
  public void inject(final ScreenshotCommand screenshotCommand) {  
    screenshotCommandMembersInjector.injectMembers(screenshotCommand);
  }

  @Override
  public void inject(final VBrowserView vBrowserView) {  
    vBrowserViewMembersInjector.injectMembers(vBrowserView);
  }

  @Override
  public void inject(final MainActivity mainActivity) {  
    mainActivityMembersInjector.injectMembers(mainActivity);
  }

  @Override
  public void inject(final VastClient vastClient) {  
    vastClientMembersInjector.injectMembers(vastClient);
  }

  @Override
  public void inject(final AppActivity appActivity) {  
    appActivityMembersInjector.injectMembers(appActivity);
  }

  @Override
  public void inject(final DefaultPlayer defaultPlayer) {  
    defaultPlayerMembersInjector.injectMembers(defaultPlayer);
  }

  /**
   * MainApplication has no injected fields, so this call has no effect on the instance.
   */
  @Override
  public void inject(final MainApplication mainApplication) {  
    MembersInjectors.<MainApplication>noOp().injectMembers(mainApplication);
  }

  @Override
  public void inject(final DefaultPlaylistManager defaultPlaylistManager) {  
    defaultPlaylistManagerMembersInjector.injectMembers(defaultPlaylistManager);
  }

  @Override
  public void inject(final WSActivate wSActivate) {  
    MembersInjectors.<WSActivate>noOp().injectMembers(wSActivate);
  }

  @Override
  public void inject(final ChooseStorageFragment chooseStorageFragment) {  
    chooseStorageFragmentMembersInjector.injectMembers(chooseStorageFragment);
  }

  /**
   * Like the other no-op overloads from here down, the instance is passed through unchanged;
   * ExternalManager objects used by other classes come from externalManagerProvider.
   */
  @Override
  public void inject(final ExternalManager externalManager) {  
    MembersInjectors.<ExternalManager>noOp().injectMembers(externalManager);
  }

  @Override
  public void inject(final MemoryWatcher memoryWatcher) {  
    MembersInjectors.<MemoryWatcher>noOp().injectMembers(memoryWatcher);
  }

  @Override
  public void inject(final ScheduleService scheduleService) {  
    MembersInjectors.<ScheduleService>noOp().injectMembers(scheduleService);
  }

  @Override
  public void inject(final TimeBrodcastReceiver timeBrodcastReceiver) {  
    timeBrodcastReceiverMembersInjector.injectMembers(timeBrodcastReceiver);
  }

  @Override
  public void inject(final TimeService timeService) {  
    MembersInjectors.<TimeService>noOp().injectMembers(timeService);
  }

  @Override
  public void inject(final TrafficService trafficService) {  
    MembersInjectors.<TrafficService>noOp().injectMembers(trafficService);
  }

  @Override
  public void inject(final UpdaterService updaterService) {  
    MembersInjectors.<UpdaterService>noOp().injectMembers(updaterService);
  }

  @Override
  public void inject(final VastCache vastCache) {  
    MembersInjectors.<VastCache>noOp().injectMembers(vastCache);
  }

  /**
   * WidgetsView has no provider or injector field in this component, so injection does nothing to
   * it.
   */
  @Override
  public void inject(final WidgetsView widgetsView) {  
    MembersInjectors.<WidgetsView>noOp().injectMembers(widgetsView);
  }

  @Override
  public void inject(final ProgrammaticManager programmaticManager) {  
    MembersInjectors.<ProgrammaticManager>noOp().injectMembers(programmaticManager);
  }

  /**
   * Holds the single required module; there are no optional modules, so build() needs only
   * appModule.
   */
  public static final class Builder {
    private AppModule appModule;
  
    private Builder() {  
    }
    
    /**
     * Fails fast with IllegalStateException when appModule was never set, rather than letting the
     * factories in initialize() receive null.
     */
    public AppComponent build() {  
      if (appModule == null) {
        throw new IllegalStateException("appModule must be set");
      }
      return new DaggerAppComponent(this);
    }
  
    /**
     * Rejects null immediately with NullPointerException; calling it twice keeps only the last
     * module, and the method returns this for chaining.
     */
    public Builder appModule(AppModule appModule) {  
      if (appModule == null) {
        throw new NullPointerException("appModule");
      }
      this.appModule = appModule;
      return this;
    }
  }
}
