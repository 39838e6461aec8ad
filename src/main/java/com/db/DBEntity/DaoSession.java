/*
 * Builds one greenDAO session over a Database; the session owns a DAO for each of fifteen entity
 * tables and hands them out through getters. The constructor copies each table's DaoConfig from
 * the shared map and gives each copy an identity scope of the requested type. It then builds each
 * DAO on its copy, with this session as owner, and registers the DAO under its entity class so the
 * base session's generic calls can route by entity type. The configs stay as fields so clear() can
 * empty every table's identity scope at once.
 */
package com.db.DBEntity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of each table's DaoConfig; each holds the identity scope its matching DAO
     * uses, and clear() reaches those scopes through these fields.
     */
    private final DaoConfig chatConversationEntityDaoConfig;
    private final DaoConfig chatMessgaeChartEntityDaoConfig;
    private final DaoConfig chatMessgaeEntityDaoConfig;
    private final DaoConfig chatMessgaeFileAudioEntityDaoConfig;
    private final DaoConfig chatMessgaeFileEntityDaoConfig;
    private final DaoConfig chatMessgaeFileFileEntityDaoConfig;
    private final DaoConfig chatMessgaeFileImageEntityDaoConfig;
    private final DaoConfig chatMessgaeFileLocationEntityDaoConfig;
    private final DaoConfig chatMessgaeFileVideoEntityDaoConfig;
    private final DaoConfig dBUserEntityDaoConfig;
    private final DaoConfig friendsEntityDaoConfig;
    private final DaoConfig myFriendsEntityDaoConfig;
    private final DaoConfig rentTipEntityDaoConfig;
    private final DaoConfig roomInfoEntityDaoConfig;
    private final DaoConfig roomUsersEntityDaoConfig;

    /**
     * One DAO per table, built once in the constructor and shared by every caller of the getters
     * for this session's lifetime; because the fields are final, getting a fresh set of DAOs means
     * building a new DaoSession.
     */
    private final ChatConversationEntityDao chatConversationEntityDao;
    private final ChatMessgaeChartEntityDao chatMessgaeChartEntityDao;
    private final ChatMessgaeEntityDao chatMessgaeEntityDao;
    private final ChatMessgaeFileAudioEntityDao chatMessgaeFileAudioEntityDao;
    private final ChatMessgaeFileEntityDao chatMessgaeFileEntityDao;
    private final ChatMessgaeFileFileEntityDao chatMessgaeFileFileEntityDao;
    private final ChatMessgaeFileImageEntityDao chatMessgaeFileImageEntityDao;
    private final ChatMessgaeFileLocationEntityDao chatMessgaeFileLocationEntityDao;
    private final ChatMessgaeFileVideoEntityDao chatMessgaeFileVideoEntityDao;
    private final DBUserEntityDao dBUserEntityDao;
    private final FriendsEntityDao friendsEntityDao;
    private final MyFriendsEntityDao myFriendsEntityDao;
    private final RentTipEntityDao rentTipEntityDao;
    private final RoomInfoEntityDao roomInfoEntityDao;
    private final RoomUsersEntityDao roomUsersEntityDao;

    /**
     * Expects daoConfigMap to hold an entry for every DAO class read below. A missing key makes
     * get return null, the clone call then throws NullPointerException, and construction aborts.
     * The type argument is applied alike to all fifteen tables.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base session keeps db so the registered DAOs and session-level operations run
        // against the same database.
        super(db);

        // Cloning keeps the identity scope created next private to this session, so two sessions
        // built from the same map do not share cached entities; the map's own config is left
        // untouched.
        chatConversationEntityDaoConfig = daoConfigMap.get(ChatConversationEntityDao.class).clone();
        // Must run before the DAO is built from this config, because the DAO takes its identity
        // scope from the config it receives.
        chatConversationEntityDaoConfig.initIdentityScope(type);

        // The same clone-then-scope pair repeats for each remaining table; another table would
        // need this pair plus a config field, a DAO field, a constructor call, a registration and
        // a clear() line.
        chatMessgaeChartEntityDaoConfig = daoConfigMap.get(ChatMessgaeChartEntityDao.class).clone();
        chatMessgaeChartEntityDaoConfig.initIdentityScope(type);

        chatMessgaeEntityDaoConfig = daoConfigMap.get(ChatMessgaeEntityDao.class).clone();
        chatMessgaeEntityDaoConfig.initIdentityScope(type);

        chatMessgaeFileAudioEntityDaoConfig = daoConfigMap.get(ChatMessgaeFileAudioEntityDao.class).clone();
        chatMessgaeFileAudioEntityDaoConfig.initIdentityScope(type);

        chatMessgaeFileEntityDaoConfig = daoConfigMap.get(ChatMessgaeFileEntityDao.class).clone();
        chatMessgaeFileEntityDaoConfig.initIdentityScope(type);

        chatMessgaeFileFileEntityDaoConfig = daoConfigMap.get(ChatMessgaeFileFileEntityDao.class).clone();
        chatMessgaeFileFileEntityDaoConfig.initIdentityScope(type);

        chatMessgaeFileImageEntityDaoConfig = daoConfigMap.get(ChatMessgaeFileImageEntityDao.class).clone();
        chatMessgaeFileImageEntityDaoConfig.initIdentityScope(type);

        chatMessgaeFileLocationEntityDaoConfig = daoConfigMap.get(ChatMessgaeFileLocationEntityDao.class).clone();
        chatMessgaeFileLocationEntityDaoConfig.initIdentityScope(type);

        chatMessgaeFileVideoEntityDaoConfig = daoConfigMap.get(ChatMessgaeFileVideoEntityDao.class).clone();
        chatMessgaeFileVideoEntityDaoConfig.initIdentityScope(type);

        dBUserEntityDaoConfig = daoConfigMap.get(DBUserEntityDao.class).clone();
        dBUserEntityDaoConfig.initIdentityScope(type);

        friendsEntityDaoConfig = daoConfigMap.get(FriendsEntityDao.class).clone();
        friendsEntityDaoConfig.initIdentityScope(type);

        myFriendsEntityDaoConfig = daoConfigMap.get(MyFriendsEntityDao.class).clone();
        myFriendsEntityDaoConfig.initIdentityScope(type);

        rentTipEntityDaoConfig = daoConfigMap.get(RentTipEntityDao.class).clone();
        rentTipEntityDaoConfig.initIdentityScope(type);

        roomInfoEntityDaoConfig = daoConfigMap.get(RoomInfoEntityDao.class).clone();
        roomInfoEntityDaoConfig.initIdentityScope(type);

        roomUsersEntityDaoConfig = daoConfigMap.get(RoomUsersEntityDao.class).clone();
        roomUsersEntityDaoConfig.initIdentityScope(type);

        // The DAOs are created only after every config has its scope; passing this ties each DAO
        // to this session.
        chatConversationEntityDao = new ChatConversationEntityDao(chatConversationEntityDaoConfig, this);
        chatMessgaeChartEntityDao = new ChatMessgaeChartEntityDao(chatMessgaeChartEntityDaoConfig, this);
        chatMessgaeEntityDao = new ChatMessgaeEntityDao(chatMessgaeEntityDaoConfig, this);
        chatMessgaeFileAudioEntityDao = new ChatMessgaeFileAudioEntityDao(chatMessgaeFileAudioEntityDaoConfig, this);
        chatMessgaeFileEntityDao = new ChatMessgaeFileEntityDao(chatMessgaeFileEntityDaoConfig, this);
        chatMessgaeFileFileEntityDao = new ChatMessgaeFileFileEntityDao(chatMessgaeFileFileEntityDaoConfig, this);
        chatMessgaeFileImageEntityDao = new ChatMessgaeFileImageEntityDao(chatMessgaeFileImageEntityDaoConfig, this);
        chatMessgaeFileLocationEntityDao = new ChatMessgaeFileLocationEntityDao(chatMessgaeFileLocationEntityDaoConfig, this);
        chatMessgaeFileVideoEntityDao = new ChatMessgaeFileVideoEntityDao(chatMessgaeFileVideoEntityDaoConfig, this);
        dBUserEntityDao = new DBUserEntityDao(dBUserEntityDaoConfig, this);
        friendsEntityDao = new FriendsEntityDao(friendsEntityDaoConfig, this);
        myFriendsEntityDao = new MyFriendsEntityDao(myFriendsEntityDaoConfig, this);
        rentTipEntityDao = new RentTipEntityDao(rentTipEntityDaoConfig, this);
        roomInfoEntityDao = new RoomInfoEntityDao(roomInfoEntityDaoConfig, this);
        roomUsersEntityDao = new RoomUsersEntityDao(roomUsersEntityDaoConfig, this);

        // Registering maps each entity class to its DAO in the base session, so generic calls such
        // as insert or load, given an entity object or class, find the right DAO. An entity class
        // not registered here cannot go through those calls.
        registerDao(ChatConversationEntity.class, chatConversationEntityDao);
        registerDao(ChatMessgaeChartEntity.class, chatMessgaeChartEntityDao);
        registerDao(ChatMessgaeEntity.class, chatMessgaeEntityDao);
        registerDao(ChatMessgaeFileAudioEntity.class, chatMessgaeFileAudioEntityDao);
        registerDao(ChatMessgaeFileEntity.class, chatMessgaeFileEntityDao);
        registerDao(ChatMessgaeFileFileEntity.class, chatMessgaeFileFileEntityDao);
        registerDao(ChatMessgaeFileImageEntity.class, chatMessgaeFileImageEntityDao);
        registerDao(ChatMessgaeFileLocationEntity.class, chatMessgaeFileLocationEntityDao);
        registerDao(ChatMessgaeFileVideoEntity.class, chatMessgaeFileVideoEntityDao);
        registerDao(DBUserEntity.class, dBUserEntityDao);
        registerDao(FriendsEntity.class, friendsEntityDao);
        registerDao(MyFriendsEntity.class, myFriendsEntityDao);
        registerDao(RentTipEntity.class, rentTipEntityDao);
        registerDao(RoomInfoEntity.class, roomInfoEntityDao);
        registerDao(RoomUsersEntity.class, roomUsersEntityDao);
    }
    
    /**
     * Empties the identity scope of every table so later loads build entities anew from the
     * database instead of returning cached instances. Rows in the database are not touched, and a
     * config that was given no scope has nothing to clear.
     */
    public void clear() {
        chatConversationEntityDaoConfig.clearIdentityScope();
        chatMessgaeChartEntityDaoConfig.clearIdentityScope();
        chatMessgaeEntityDaoConfig.clearIdentityScope();
        chatMessgaeFileAudioEntityDaoConfig.clearIdentityScope();
        chatMessgaeFileEntityDaoConfig.clearIdentityScope();
        chatMessgaeFileFileEntityDaoConfig.clearIdentityScope();
        chatMessgaeFileImageEntityDaoConfig.clearIdentityScope();
        chatMessgaeFileLocationEntityDaoConfig.clearIdentityScope();
        chatMessgaeFileVideoEntityDaoConfig.clearIdentityScope();
        dBUserEntityDaoConfig.clearIdentityScope();
        friendsEntityDaoConfig.clearIdentityScope();
        myFriendsEntityDaoConfig.clearIdentityScope();
        rentTipEntityDaoConfig.clearIdentityScope();
        roomInfoEntityDaoConfig.clearIdentityScope();
        roomUsersEntityDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same DAO instance on every call; that DAO uses this session's
     * identity scope, so entities it loads stay cached until clear() runs.
     */
    public ChatConversationEntityDao getChatConversationEntityDao() {
        return chatConversationEntityDao;
    }

    public ChatMessgaeChartEntityDao getChatMessgaeChartEntityDao() {
        return chatMessgaeChartEntityDao;
    }

    public ChatMessgaeEntityDao getChatMessgaeEntityDao() {
        return chatMessgaeEntityDao;
    }

    public ChatMessgaeFileAudioEntityDao getChatMessgaeFileAudioEntityDao() {
        return chatMessgaeFileAudioEntityDao;
    }

    public ChatMessgaeFileEntityDao getChatMessgaeFileEntityDao() {
        return chatMessgaeFileEntityDao;
    }

    public ChatMessgaeFileFileEntityDao getChatMessgaeFileFileEntityDao() {
        return chatMessgaeFileFileEntityDao;
    }

    public ChatMessgaeFileImageEntityDao getChatMessgaeFileImageEntityDao() {
        return chatMessgaeFileImageEntityDao;
    }

    public ChatMessgaeFileLocationEntityDao getChatMessgaeFileLocationEntityDao() {
        return chatMessgaeFileLocationEntityDao;
    }

    public ChatMessgaeFileVideoEntityDao getChatMessgaeFileVideoEntityDao() {
        return chatMessgaeFileVideoEntityDao;
    }

    public DBUserEntityDao getDBUserEntityDao() {
        return dBUserEntityDao;
    }

    public FriendsEntityDao getFriendsEntityDao() {
        return friendsEntityDao;
    }

    public MyFriendsEntityDao getMyFriendsEntityDao() {
        return myFriendsEntityDao;
    }

    public RentTipEntityDao getRentTipEntityDao() {
        return rentTipEntityDao;
    }

    public RoomInfoEntityDao getRoomInfoEntityDao() {
        return roomInfoEntityDao;
    }

    /**
     * Like the other getters, returns the instance built in the constructor, which is never null
     * because the final field is always assigned a new object.
     */
    public RoomUsersEntityDao getRoomUsersEntityDao() {
        return roomUsersEntityDao;
    }

}
