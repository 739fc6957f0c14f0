/*
 * Holds one DAO per entity for a single database session. Each DAO gets its own copy of the
 * master's config, with an identity scope of the type passed in. Sessions made from one DaoMaster
 * therefore keep separate entity caches. registerDao then maps every entity class to its DAO, so
 * the generic AbstractDaoSession operations can find it. The getters return the DAOs built in the
 * constructor.
 */
package com.elvivik.visioboxplayer.data.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig startEntityDaoConfig;
    private final DaoConfig playbackEntityDaoConfig;
    private final DaoConfig synchronizeEntityDaoConfig;
    private final DaoConfig sensorValueEntityDaoConfig;
    private final DaoConfig dataEntityDaoConfig;
    private final DaoConfig fileEntityDaoConfig;
    private final DaoConfig faceEntityDaoConfig;
    private final DaoConfig vastFileEntityDaoConfig;

    private final StartEntityDao startEntityDao;
    private final PlaybackEntityDao playbackEntityDao;
    private final SynchronizeEntityDao synchronizeEntityDao;
    private final SensorValueEntityDao sensorValueEntityDao;
    private final DataEntityDao dataEntityDao;
    private final FileEntityDao fileEntityDao;
    private final FaceEntityDao faceEntityDao;
    private final VastFileEntityDao vastFileEntityDao;

    /**
     * daoConfigMap must hold an entry for each of the eight DAO classes; a missing one makes get()
     * return null, and clone() throws NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone() leaves the master's config untouched, and initIdentityScope then gives this copy
        // its own cache. With IdentityScopeType.None no cache is set up, and each load builds a
        // new object.
        startEntityDaoConfig = daoConfigMap.get(StartEntityDao.class).clone();
        startEntityDaoConfig.initIdentityScope(type);

        playbackEntityDaoConfig = daoConfigMap.get(PlaybackEntityDao.class).clone();
        playbackEntityDaoConfig.initIdentityScope(type);

        synchronizeEntityDaoConfig = daoConfigMap.get(SynchronizeEntityDao.class).clone();
        synchronizeEntityDaoConfig.initIdentityScope(type);

        sensorValueEntityDaoConfig = daoConfigMap.get(SensorValueEntityDao.class).clone();
        sensorValueEntityDaoConfig.initIdentityScope(type);

        dataEntityDaoConfig = daoConfigMap.get(DataEntityDao.class).clone();
        dataEntityDaoConfig.initIdentityScope(type);

        fileEntityDaoConfig = daoConfigMap.get(FileEntityDao.class).clone();
        fileEntityDaoConfig.initIdentityScope(type);

        faceEntityDaoConfig = daoConfigMap.get(FaceEntityDao.class).clone();
        faceEntityDaoConfig.initIdentityScope(type);

        vastFileEntityDaoConfig = daoConfigMap.get(VastFileEntityDao.class).clone();
        vastFileEntityDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config is cloned and scoped, since each DAO takes
        // its config when it is constructed.
        startEntityDao = new StartEntityDao(startEntityDaoConfig, this);
        playbackEntityDao = new PlaybackEntityDao(playbackEntityDaoConfig, this);
        synchronizeEntityDao = new SynchronizeEntityDao(synchronizeEntityDaoConfig, this);
        sensorValueEntityDao = new SensorValueEntityDao(sensorValueEntityDaoConfig, this);
        dataEntityDao = new DataEntityDao(dataEntityDaoConfig, this);
        fileEntityDao = new FileEntityDao(fileEntityDaoConfig, this);
        faceEntityDao = new FaceEntityDao(faceEntityDaoConfig, this);
        vastFileEntityDao = new VastFileEntityDao(vastFileEntityDaoConfig, this);

        // The generic insert, update, load and delete methods of AbstractDaoSession look up the
        // DAO by the entity's class, so an entity missing here cannot be used through them.
        registerDao(StartEntity.class, startEntityDao);
        registerDao(PlaybackEntity.class, playbackEntityDao);
        registerDao(SynchronizeEntity.class, synchronizeEntityDao);
        registerDao(SensorValueEntity.class, sensorValueEntityDao);
        registerDao(DataEntity.class, dataEntityDao);
        registerDao(FileEntity.class, fileEntityDao);
        registerDao(FaceEntity.class, faceEntityDao);
        registerDao(VastFileEntity.class, vastFileEntityDao);
    }

    /**
     * Each getter returns the same DAO on every call for the life of this session.
     */
    public StartEntityDao getStartEntityDao() {
        return startEntityDao;
    }

    public PlaybackEntityDao getPlaybackEntityDao() {
        return playbackEntityDao;
    }

    public SynchronizeEntityDao getSynchronizeEntityDao() {
        return synchronizeEntityDao;
    }

    public SensorValueEntityDao getSensorValueEntityDao() {
        return sensorValueEntityDao;
    }

    public DataEntityDao getDataEntityDao() {
        return dataEntityDao;
    }

    public FileEntityDao getFileEntityDao() {
        return fileEntityDao;
    }

    public FaceEntityDao getFaceEntityDao() {
        return faceEntityDao;
    }

    public VastFileEntityDao getVastFileEntityDao() {
        return vastFileEntityDao;
    }

}
