/*
 * Backs AlmanachDb. It has the tracker watch the "places" and "forecasts" tables and supplies
 * AlmanachDbCallback as the schema delegate. It declares no auto-migrations and no auto-migration
 * specs, and hands out one DAO that is built lazily on first request.
 */
package fr.sydetia.almanach.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.AlmanachDao;
import unnamed.AlmanachDbLazyFactory;
import unnamed.AlmanachDbCallback;
import unnamed.ClassRefs;
import unnamed.LazyValue;
import unnamed.SchemaDelegate;
import unnamed.TableTracker;
import kotlin.collections.CollectionsKt;

public final class AlmanachDb_Impl extends AlmanachDb {
    public final LazyValue daoLazy = new LazyValue(new AlmanachDbLazyFactory(this, 0));

    @Override
    public final TableTracker createTableTracker() {
        // Change tracking covers only these two table names; a table missing from this list is not
        // observed.
        return new TableTracker(this, new LinkedHashMap(), new LinkedHashMap(), "places", "forecasts");
    }

    @Override
    public final SchemaDelegate createSchemaDelegate() {
        return new AlmanachDbCallback(this);
    }

    @Override
    public final List createAutoMigrations(LinkedHashMap autoMigrationSpecs) {
        // Empty list: no automatic migrations are declared between schema versions.
        return new ArrayList();
    }

    @Override
    public final LinkedHashMap getRequiredTypeConverters() {
        LinkedHashMap map = new LinkedHashMap();
        // AlmanachDao is registered with an empty list, meaning it needs no type converters.
        map.put(ClassRefs.of(AlmanachDao.class), CollectionsKt.emptyList());
        return map;
    }

    @Override
    public final Set getAutoMigrationSpecs() {
        return new LinkedHashSet();
    }

    @Override
    public final AlmanachDao getAlmanachDao() {
        // Returns the same DAO on each call, built by factory index 0 the first time.
        return (AlmanachDao) this.daoLazy.getValue();
    }
}
