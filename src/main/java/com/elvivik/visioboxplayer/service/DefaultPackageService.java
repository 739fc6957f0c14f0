/*
 * Loads the stored sync package into playback state and keeps template data in step with the
 * server. init first fills the in-memory data map from the database. It then migrates the package
 * schema, resolves each content item to a local file, and stops if any referenced file is missing.
 * After that it prunes unreferenced files, applies settings, and turns fillers and triggers into
 * playlists through applyPackage. pushData, pushDataJson and updateBase write data records to both
 * the database and the map, skip stale versions and notify one listener; updateBase also drops
 * records absent from the latest set. The map is a ConcurrentHashMap shared by these writers and
 * getDataById.
 */
package com.elvivik.visioboxplayer.service;

import static android.util.Log.DEBUG;
import static android.util.Log.ERROR;
import static android.util.Log.INFO;
import static android.util.Log.WARN;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.elvivik.visioboxplayer.BuildConfig;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.ShuffleFillers;
import com.elvivik.visioboxplayer.api.Backend;
import com.elvivik.visioboxplayer.components.log.Log;
import com.elvivik.visioboxplayer.data.dao.DaoSession;
import com.elvivik.visioboxplayer.data.dao.DataEntity;
import com.elvivik.visioboxplayer.data.dao.DataEntityDao;
import com.elvivik.visioboxplayer.data.dao.FileEntity;
import com.elvivik.visioboxplayer.data.dao.FileEntityDao;
import com.elvivik.visioboxplayer.data.migration.MigrationPackage;
import com.elvivik.visioboxplayer.data.migration.MigrationPackageV0;
import com.elvivik.visioboxplayer.data.migration.MigrationPackageV1;
import com.elvivik.visioboxplayer.data.responses.SyncResponse;
import com.elvivik.visioboxplayer.data.types.commands.CommandUpdateData;
import com.elvivik.visioboxplayer.data.types.content.ContentItem;
import com.elvivik.visioboxplayer.data.types.content.PlaybackItem;
import com.elvivik.visioboxplayer.data.types.triggers.BaseTrigger;
import com.elvivik.visioboxplayer.data.types.triggers.ExternalTrigger;
import com.elvivik.visioboxplayer.data.types.triggers.ScheduleTrigger;
import com.elvivik.visioboxplayer.medias.BasePlaylist;
import com.elvivik.visioboxplayer.medias.DefaultMedia;
import com.elvivik.visioboxplayer.medias.DefaultPlaylist;
import com.elvivik.visioboxplayer.medias.ExternalPlaylist;
import com.elvivik.visioboxplayer.medias.Media;
import com.elvivik.visioboxplayer.utils.FilesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.greendao.query.QueryBuilder;

import kotlin.io.FilesKt;

@Singleton
public class DefaultPackageService extends BasePackageService {


	/**
	 * Callback that receives the id of a data record after pushData has stored and cached it.
	 */
	public interface OnPushDataListener {
		void pushData(long dataId);
	}

	/**
	 * Cap on deletions in one cleanup. The loops check the running count before each entry and
	 * stop once it exceeds this value, so up to 101 files can go.
	 */
	private static final int LIMIT_DELETE_FILES = 100;
	/**
	 * My singleton
	 */
	private static DefaultPackageService mInstance ;


	@Inject
	Backend backend;

	@Inject
	ExternalManager externalManager;

	@Inject
	DataPlaylistManager playlistManager;

	/**
	 * Database session taken from the application at construction; every DataEntity and FileEntity
	 * read and write goes through it.
	 */
	private final DaoSession mDaoSession;
	private final Gson mGson;
	/**
	 * Created with this instance. It receives the set of data URLs after each full load or sync
	 * update.
	 */
	private final StreamDataService mDataManager;
	/**
	 * Holds the filler media built by applyPackage and returns shuffled runs of them.
	 */
	private final ShuffleFillers mShuffleFillers;

	/**
	 * Модули получающие данные для проставления в шаблоны
	 */
	private OnPushDataListener mOnPushDataListener;

	/**
	 * Данные пришедшие в sync
	 */
	private final Map<Long, SyncResponse.ContentPackage.Data> mDatas;

	/**
	 * Called by the injector factory, which fills the injected fields only after this returns, so
	 * none of them can be used here.
	 */
	@Inject
	DefaultPackageService(Gson gson) {
		mDaoSession = MainApplication.getInstance().getDaoSession();
		mGson = gson;
		mDatas = new ConcurrentHashMap<Long, SyncResponse.ContentPackage.Data>();
		mDataManager = new StreamDataService(this);
		mShuffleFillers = new ShuffleFillers();
		mInstance = this;
	}

	/**
	 * Returns the most recently constructed instance, or null if the injector has not built one
	 * yet.
	 */
	public static DefaultPackageService getInstance() {
		return mInstance;
	}

	/**
	 * Инициализация контента шаблона (очередь заполнения)
	 */
	private void initData() {
		// Rebuilds the cache from every stored DataEntity. It collects the distinct non-null URLs
		// so the stream service is updated once at the end.
		final Collection<String> urls = new HashSet<String>();
		final List<DataEntity> rawData = mDaoSession.getDataEntityDao().loadAll();
		for (final DataEntity data : rawData) {
			final Long dataId = data.getId();
			final String url = data.getUrl();
			if (url != null) {
				urls.add(url);
			}
			JsonElement jsonElement = null;
			// A record whose stored text fails to parse or parses to null stays in the database
			// but is left out of the cache.
			try {
				jsonElement = mGson.fromJson(data.getData(), JsonElement.class);
			} catch (Exception ignored) {
			}
			if (jsonElement != null) {
				mDatas.put(dataId, new SyncResponse.ContentPackage.Data(
						dataId,
						data.getVersion(),
						jsonElement,
						url));
			}
		}
		mDataManager.update(urls);
	}

	/**
	 * Миграция схемы пакета
	 *
	 * @param contentPackage Качанный пакет
	 * @param versionSchema  Версия схемы
	 * @return Удачно или нет
	 */
	private boolean migrationPackage(@NonNull SyncResponse.ContentPackage contentPackage, int versionSchema) {
		boolean result;
		// A package at or above the app's schema version needs no migration.
		if (versionSchema >= BuildConfig.VERSION_PACKAGE_DATA) {
			return true;
		}
		MigrationPackage migrationPackage = null;
		try {
			// Only schema versions 0 and 1 have a migrator; any other older version, such as a
			// negative one, falls through with result true.
			switch (versionSchema) {
				case 0:
					migrationPackage = new MigrationPackageV0();
					break;
				case 1:
					migrationPackage = new MigrationPackageV1();
					break;
			}
			if (migrationPackage != null) {
				result = migrationPackage.migration(contentPackage);
			} else {
				result = true;
			}
		} catch (Exception e) {
			System.out.println("Failed migration: " + e.getMessage());
			result = false;
		}
		Log.println(result ? DEBUG : ERROR, DefaultPackageService.class, result ? "Successful migration playlist schema %d -> %d" : "Failed migration playlist schema %d -> %d", versionSchema, BuildConfig.VERSION_PACKAGE_DATA);
		return result;
	}

	/**
	 * Получить данные по их id
	 *
	 * @param dataId ID контента
	 * @return Данные или null если такого нет
	 */
	@Nullable
	public JsonElement getDataById(long dataId) {
		// Reads only the cache, not the database, so an id that was never loaded or pushed gives
		// null.
		final SyncResponse.ContentPackage.Data data = mDatas.get(dataId);
		if (data != null) {
			return data.data;
		}
		return null;
	}

	/**
	 * initData runs first so cached data exists before playlists are built. The method returns
	 * without applying anything when there is no stored sync, no content package, a failed
	 * migration or a missing file.
	 */
	public void init() {
		initData();
		final SyncResponse syncResponse = playlistManager.getPlaylistData();
		if (syncResponse == null) {
			return;
		}
		final SyncResponse.ContentPackage contentPackage = syncResponse.content_package;
		// Общий playlist
		if (contentPackage == null || !migrationPackage(contentPackage, syncResponse._version)) {
			return;
		}

		// Keyed by the lowercased relative path, as the cleanup compares lowercased names, so the
		// same file used by several items is checked for existence only once.
		final HashSet<String> usedFiles = new HashSet<String>();
		final List<String> pathFile = new ArrayList<String>();
		final String contentDir = storage.getContentDir();

		final BaseTrigger[] triggers = contentPackage.triggers;
		final PlaybackItem[] fillerItems = contentPackage.fillers;
		// Инициализация заполнения пустот
		for (PlaybackItem plItem : fillerItems) {
			final ContentItem[] contents = plItem.content_items;
			for (ContentItem content : contents) {
				final String fileName = content.path;
				if (fileName == null) {
					continue;
				}
				setPath(content, contentDir);
				// Добавляем путь контента на проверку его наличия
				if (usedFiles.add(fileName.toLowerCase())) {
					pathFile.add(content.local);
				}
				setHtmlPath(content);
			}
		}
		for (BaseTrigger trigger : triggers) {
			// Видео контент
			final PlaybackItem[] playbackItems = trigger.playback_items;
			for (PlaybackItem plItem : playbackItems) {
				final ContentItem[] contents = plItem.content_items;
				for (ContentItem content : contents) {
					final String fileName = content.path;
					if (fileName == null) {
						continue;
					}
					setPath(content, contentDir);
					// Добавляем путь контента на проверку его наличия
					if (usedFiles.add(fileName.toLowerCase())) {
						pathFile.add(content.local);
					}
					setHtmlPath(content);
				}
			}
			// Аудио контент
			final PlaybackItem[] audioPlaybackItems = trigger.audio_playback_items;
			// Audio items get a local path but no html handling.
			for (PlaybackItem plItem : audioPlaybackItems) {
				final ContentItem[] contents = plItem.content_items;
				for (ContentItem content : contents) {
					final String fileName = content.path;
					if (fileName == null) {
						continue;
					}
					setPath(content, contentDir);
					if (usedFiles.add(fileName.toLowerCase())) {
						pathFile.add(content.local);
					}
				}
			}
		}
		// Проверка на отсутствующие файлы
		for (String path : pathFile) {
			if (!FilesUtils.fileExist(path)) {
				Log.println(WARN, DefaultPackageService.class, "File: %s not found", path);
				return;
			}
		}
		// Runs only after every queued file was found. It adds entries to usedFiles as part of its
		// work.
		removeOldFiles(contentDir, usedFiles);
		settings = syncResponse.settings;
		if (settings != null) {
			settingsManager.setSettings(settings);
			scheduleManager.update(settings);
		}
		if (syncResponse._version == BuildConfig.VERSION_PACKAGE_DATA) {
			packageId = syncResponse.id;
		}
		applyPackage(contentPackage, syncResponse.id);
	}

	/**
	 * Wraps a command's id, version and data into a record, which then follows the version rules
	 * of the private pushData.
	 */
	public void pushData(final CommandUpdateData.Arguments arguments) {
		pushData(new SyncResponse.ContentPackage.Data(
				arguments.id,
				arguments.version,
				arguments.data));
	}

	/**
	 * Writes one record to the database, then to the cache, then notifies the listener. Because of
	 * this order, an exception from the database write leaves the cache and the listener
	 * untouched.
	 */
	private void pushData(SyncResponse.ContentPackage.Data pushData) {
		if (pushData == null) {
			return;
		}
		final SyncResponse.ContentPackage.Data currentData = mDatas.get(pushData.id);
		if (currentData != null) {
			// Если версия -2, то данные сохраняются в любом случае,
			// иначе если текущая версия больше или равна пришедшей, то смысла в обновлении нет
			if (currentData.version >= pushData.version && pushData.version != -2) {
				return;
			}
			// Сохраняем ранее известный url
			if (currentData.url != null) {
				pushData.url = currentData.url;
			}
		}
		// The JSON tree is stored as text; initData parses this text back on the next start.
		String data = mGson.toJson(pushData.data);
		if (data == null) {
			data = "";
		}
		// insertOrReplace keys on the record id, so a newer version overwrites the existing row
		// instead of adding one.
		mDaoSession.getDataEntityDao().insertOrReplace(new DataEntity(
				pushData.id,
				pushData.url,
				pushData.version,
				data
		));
		mDatas.put(pushData.id, pushData);
		if (mOnPushDataListener != null) {
			mOnPushDataListener.pushData(pushData.id);
		}
	}

	/**
	 * Treats each subdirectory of dir as a widget. It removes the widget recursively when the
	 * lowercased name followed by /index.html is not in useFiles, so folder Promo survives only if
	 * promo/index.html is listed. Plain files are ignored.
	 */
	private void remoNoUsedFilesHtml(File dir, Set<String> useFiles, int numberDeleted) {
		// listFiles gives null for a missing directory. The caller's try block absorbs the
		// resulting exception.
		final File[] files = dir.listFiles();
		for (File target : files) {
			if (numberDeleted > LIMIT_DELETE_FILES) {
				break;
			}
			if (target.isDirectory()) {
				final String fileName = target.getName();
				final String filePath = fileName.toLowerCase() + "/index.html";
				if (!useFiles.contains(filePath)) {
					try {
						if (FilesKt.deleteRecursively(target)) {
							numberDeleted++;
							useFiles.remove(filePath);
						}
					} catch (Exception ignored) {

					}
				}
			}
		}
	}

	/**
	 * Удалить все данные из каталога
	 *
	 * @param useData Список используемых файлов
	 */
	private void removeData(Collection<Long> useData) {
		// Deletes stored records whose id is not in useData and drops them from the cache. Only
		// the first 1000 rows the query returns are examined per call.
		final DataEntityDao dao = mDaoSession.getDataEntityDao();
		final List<DataEntity> data = dao.queryBuilder().limit(1000).list();
		Collection<DataEntity> deleteData = new LinkedList<DataEntity>();
		for (DataEntity dataEntity : data) {
			final Long dataId = dataEntity.getId();
			if (!useData.contains(dataId)) {
				deleteData.add(dataEntity);
				mDatas.remove(dataId);
			}
		}
		// All selected rows are deleted in one transaction after the scan.
		dao.deleteInTx(deleteData);
	}

	/**
	 * Deletes entries of dir whose lowercased name is not in useFiles. It returns the running
	 * count so the caller can carry it into the next directory: a call starting at 100 may delete
	 * one more file, and the count of 101 then ends the loop.
	 */
	private int removeNoUsedFiles(File dir, Set<String> useFiles, int numberDeleted) {
		final File[] files = dir.listFiles();
		for (File target : files) {
			if (numberDeleted > LIMIT_DELETE_FILES) {
				break;
			}
			final String fileName = target.getName().toLowerCase();
			if (!useFiles.contains(fileName)) {
				try {
					if (target.delete()) {
						useFiles.remove(fileName);
						numberDeleted++;
					}
				} catch (Exception ignored) {

				}
			}
		}
		return numberDeleted;
	}

	/**
	 * Prunes content under contentDir in a fixed order: images and videos first, then widget
	 * folders, then FileEntity rows.
	 */
	private void removeOldFiles(String contentDir, Set<String> useFiles) {
		final String[] desDirs = {contentDir + "images/", contentDir + "videos/"};
		// A file counts as old when its last access is positive and more than seven days before
		// the storage's last recorded time.
		final long cleanTime = storage.getLastUnix() - TimeUnit.DAYS.toMillis(7);
		int numberDeleted = 0;

		final FileEntityDao fileEntityDao = mDaoSession.getFileEntityDao();
		List<FileEntity> fileEntities = new ArrayList<FileEntity>();
		// If the query fails, the list stays empty, and cleanup proceeds with usedFiles alone.
		try {
			// Получаем все старые файлы
			final QueryBuilder<FileEntity> queryBuilder = fileEntityDao.queryBuilder();
			queryBuilder.where(queryBuilder.and(
					FileEntityDao.Properties.LastAccess.lt(cleanTime),
					FileEntityDao.Properties.LastAccess.gt(0)));
			fileEntities = queryBuilder.limit(1000).list();
		} catch (Exception ignored) {

		}
		// The paths of the old entries join the set that decides which files stay on disk.
		for (FileEntity fileEntity : fileEntities) {
			final String fileName = fileEntity.getPath();
			useFiles.add(fileName);
		}

		// Удаление контента
		for (String desDir : desDirs) {
			// The count carries over between the two directories, so the limit covers images and
			// videos together.
			if (numberDeleted > LIMIT_DELETE_FILES) {
				break;
			}
			try {
				numberDeleted = removeNoUsedFiles(new File(desDir), useFiles, numberDeleted);
			} catch (Exception ignored) {
			}
		}

		// Удаление HTML
		try {
			// Widgets start from a count of 90, so this pass deletes at most 11 directories
			// (counts 90 through 100).
			remoNoUsedFilesHtml(new File(contentDir + "widgets/"), useFiles, 90);
		} catch (Exception ignored) {

		}

		// Удаление информации о файлах из базы

		for (FileEntity fileEntity : fileEntities) {
			final String fileName = fileEntity.getPath();
			if (!useFiles.contains(fileName)) {
				fileEntityDao.delete(fileEntity);
			}
		}
		if (numberDeleted > 0) {
			Log.println(INFO, DefaultPackageService.class, "Remove old files, count: %s", numberDeleted);
		}
	}

	private void setHtmlPath(final ContentItem content) {
		// Тип контента html
		if (content.type.equals("html")) {
			content.local = "file://" + content.local;
		}

	}

	/**
	 * Concatenates contentDir, the folder mapped to the item's type, and the relative path. For
	 * example, /c/ with folder images/ and a.jpg gives /c/images/a.jpg.
	 */
	private void setPath(final ContentItem content, final String contentDir) {
		final String typeDir = DataPlaylistManager.Companion.getCONTENT_TYPE_TO_DIR().get(content.type);
		final String fullPath = contentDir + typeDir + content.path;
		content.local = fullPath;
	}

	/**
	 * Expects local paths already resolved by init. It builds filler media and playlists for
	 * schedule and external triggers, then passes the results to the external manager, the
	 * schedule manager and the playlist listener.
	 */
	@Override
	protected void applyPackage(SyncResponse.ContentPackage contentPackage, int packageId) {
		final BaseTrigger[] triggers = contentPackage.triggers;
		final List<Media> medias = new ArrayList<Media>();
		final List<DefaultPlaylist> updatedDefaultTriggers = new ArrayList<DefaultPlaylist>();
		final List<ExternalPlaylist> updatedExternalTriggers = new ArrayList<ExternalPlaylist>();
		final List<Pair<Integer, ExternalTrigger.Data.Event>> externalEvents = new ArrayList<Pair<Integer, ExternalTrigger.Data.Event>>();

		// A filler whose create returns false is left out of the shuffle pool.
		for (PlaybackItem filler : contentPackage.fillers) {
			DefaultMedia defaultMedia = new DefaultMedia(packageId, -1, filler.id, -1);
			if (defaultMedia.create(filler)) {
				medias.add(defaultMedia);
			}
		}
		mShuffleFillers.update(medias);

		// Shared by the creation of every schedule playlist and then given to scheduleManager.
		final HashMap<String, Integer> alternativePlaylist = new HashMap<String, Integer>();
		for (BaseTrigger trigger : triggers) {
			if (trigger instanceof ScheduleTrigger) {
				final ScheduleTrigger scheduleTrigger = (ScheduleTrigger) trigger;
				prepareTrigger(scheduleTrigger);
				final DefaultPlaylist playlist = BasePlaylist.Companion.create(scheduleTrigger, packageId, alternativePlaylist);
				if (playlist != null) {
					updatedDefaultTriggers.add(playlist);
				}
			} else if (trigger instanceof ExternalTrigger) {
				final ExternalTrigger externalTrigger = (ExternalTrigger) trigger;
				// Only events of type url reach externalManager, each paired with its trigger id.
				for (ExternalTrigger.Data.Event event : externalTrigger.data.events) {
					if ("url".equals(event.type)) {
						externalEvents.add(new Pair<Integer, ExternalTrigger.Data.Event>(trigger.id, event));
					}
				}
				final ExternalPlaylist playlist = BasePlaylist.Companion.create(externalTrigger, packageId);
				if (playlist != null) {
					updatedExternalTriggers.add(playlist);
				}
			}
		}
		// Set before the managers and listener are notified, so they see the new package id.
		this.packageId = packageId;
		// Список обновленных событий
		externalManager.update(externalEvents);
		// Список альтернативных расписаний
		scheduleManager.updateAlternative(alternativePlaylist);

		playlistListener.onUpdataPlaylist(updatedDefaultTriggers, updatedExternalTriggers);
	}

	/**
	 * @param dataJson Данные
	 */
	void pushDataJson(String dataJson) {
		// Parses JSON command arguments and forces version -2, so the record is stored even when a
		// newer version is cached. Unparsable input is dropped without a log.
		CommandUpdateData.Arguments arguments = null;
		try {
			//noinspection ConstantConditions
			arguments = mGson.fromJson(dataJson, CommandUpdateData.Arguments.class);
		} catch (Exception ignored) {

		}
		if (arguments == null) {
			return;
		}
		arguments.version = -2;
		pushData(arguments);
	}

	/**
	 * Only one listener is kept: a later call replaces it, and passing null stops notifications.
	 */
	public void setOnPushDataListener(OnPushDataListener onPushDataListener) {
		mOnPushDataListener = onPushDataListener;
	}

	/**
	 * Delegates to the filler pool built by the latest applyPackage.
	 */
	@Nullable
	public List<Media> shuffleFillers(final int period, int fillerSequenceId) {
		return mShuffleFillers.shuffle(period, fillerSequenceId);
	}

	/**
	 * Applies a full data set from sync. Each record goes through pushData, this set's URLs go to
	 * the stream service, and stored records missing from the set are removed. A null array
	 * changes nothing.
	 */
	public void updateBase(SyncResponse.ContentPackage.Data[] datas) {
		if (datas == null) {
			return;
		}
		final Collection<Long> useIds = new HashSet<>(); // Список актуальных данных
		final Collection<String> usedUrls = new HashSet<>();
		for (SyncResponse.ContentPackage.Data data : datas) {
			// Ids count as in use even when pushData skipped the record as stale, so the cached
			// newer record survives removeData.
			pushData(data);
			final Long dataId = data.id;
			useIds.add(dataId);
			if (data.url != null) {
				usedUrls.add(data.url);
			}
		}
		mDataManager.update(usedUrls);
		removeData(useIds);
	}
}
