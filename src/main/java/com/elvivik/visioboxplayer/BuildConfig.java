package com.elvivik.visioboxplayer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elvivik.visioboxplayer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2092;
  public static final String VERSION_NAME = "2.0.92";
  public static final Integer VERSION_PACKAGE_DATA = 2;
  public static final String ENTRYPOINT_URL = "http://player.example";
  public static final String SPLASH = "";
  public static final String CONTENT_DIR = "/contents/";
  public static final String SOURCE_DIR = "source/";
  public static final String IMAGES_DIR = "images/";
  public static final String VIDEOS_DIR = "videos/";
  public static final String AUDIOS_DIR = "audios/";
  public static final String WIDGETS_DIR = "widgets/";
  public static final String VAST_DIR = "vast/";
  public static final String PLAYLISTS_DIR = "/playlists/";
  public static final String LOGS_DIR = "/logs/";
  public static final String UPDATE_DIR = "/update/";
  public static final String UPDATE_FILE = "elvivik.apk";
  public static final String PLAYLIST_EXT = ".playlist";
}
