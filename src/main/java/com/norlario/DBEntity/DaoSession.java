/*
 * Builds a session holding one `RentTipEntityDao`, created from a clone of its entry in the shared
 * config map with the requested identity scope type. `clear()` empties that scope's cache.
 */
package com.norlario.DBEntity;

import java.util.Map;

import com.db.DBEntity.RentTipEntity;
import com.db.DBEntity.RentTipEntityDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig rentTipEntityDaoConfig;

    private final RentTipEntityDao rentTipEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone gives this session its own identity scope, separate from other sessions built
        // from the same map.
        rentTipEntityDaoConfig = daoConfigMap.get(RentTipEntityDao.class).clone();
        rentTipEntityDaoConfig.initIdentityScope(type);

        rentTipEntityDao = new RentTipEntityDao(rentTipEntityDaoConfig, this);

        registerDao(RentTipEntity.class, rentTipEntityDao);
    }

    /**
     * Clears the identity scope cache.
     */
    public void clear() {
        rentTipEntityDaoConfig.clearIdentityScope();
    }

    public RentTipEntityDao getRentTipEntityDao() {
        return rentTipEntityDao;
    }
}
