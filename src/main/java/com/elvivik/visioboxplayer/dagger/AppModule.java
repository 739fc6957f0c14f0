/*
 * Supplies the app-wide objects for AppComponent: a Gson set up with the app's own deserializers,
 * the application's SharedPreferences, a websocket OkHttpClient and the application as Context.
 * Gson and SharedPreferences are @Singleton, so the component builds each once. The OkHttpClient
 * is cached by the module itself.
 */
package com.elvivik.visioboxplayer.dagger;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.data.types.commands.Command;
import com.elvivik.visioboxplayer.data.types.content.ContentItem;
import com.elvivik.visioboxplayer.data.types.programmatics.BaseProgrammatic;
import com.elvivik.visioboxplayer.data.types.triggers.BaseTrigger;
import com.elvivik.visioboxplayer.network.gson.CommandDeserializer;
import com.elvivik.visioboxplayer.network.gson.ContentItemConverter;
import com.elvivik.visioboxplayer.network.gson.ContentItemDataConverter;
import com.elvivik.visioboxplayer.network.gson.ProgrammaticConverter;
import com.elvivik.visioboxplayer.network.gson.RequiredKeyAdapterFactory;
import com.elvivik.visioboxplayer.network.gson.TriggersConverter;

import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import okhttp3.OkHttpClient;

@Module
public class AppModule {
    private final MainApplication mApp;
    /**
     * Built once, so WSActivate and BackgroundService share one client although the provider is
     * not scoped.
     */
    private OkHttpClient mWSOkHttpClient;

    public AppModule(MainApplication app) {
        mApp = app;
    }

    @Provides
    @Singleton
    Gson provideGson() {
        // The deserializers are bound to the exact declared types (raw arrays in the responses);
        // the factory is registered last so it wraps them and checks @JsonRequired fields.
        return new GsonBuilder()
                .registerTypeAdapter(Command.class, new CommandDeserializer())
                .registerTypeAdapter(BaseTrigger.class, new TriggersConverter())
                .registerTypeAdapter(BaseProgrammatic.class, new ProgrammaticConverter())
                .registerTypeAdapter(ContentItem.class, new ContentItemConverter())
                .registerTypeAdapter(ContentItem.ContentItemData.class, new ContentItemDataConverter())
                .registerTypeAdapterFactory(new RequiredKeyAdapterFactory())
                .create();
    }

    @Provides
    @Singleton
    SharedPreferences provideSharedPreferences() {
        // There is no null check here; the matching factory throws NullPointerException if this
        // returns null.
        return mApp.getSharedPreferences();
    }

    @Provides
    @Named("ws")
    synchronized OkHttpClient provideWSOkHttpClient() {
        // The client is created lazily inside a synchronized method, so two threads asking at once
        // still get a single client. The connect timeout is 15 s. A read timeout of 0 means no
        // limit, so an idle socket stays open. A ping every 30 s keeps the connection checked.
        if (mWSOkHttpClient == null) {
            mWSOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(0, TimeUnit.SECONDS)
                    .pingInterval(30, TimeUnit.SECONDS)
                    .build();
        }
        return mWSOkHttpClient;
    }

    @Provides
    Context provideContext() {
        // The same MainApplication object is returned on every call, whatever the binding's scope.
        return mApp;
    }
}
