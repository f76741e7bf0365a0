package fr.sydetia.almanach.data;

import unnamed.AlmanachDao;
import unnamed.BaseDatabase;

/**
 * Base de données de l'almanach, avec les tables {@code places} (lieux suivis)
 * et {@code forecasts} (prévisions).
 */
public abstract class AlmanachDb extends BaseDatabase {
    /**
     * Gives access to both tables through one DAO.
     */
    public abstract AlmanachDao getAlmanachDao();
}
