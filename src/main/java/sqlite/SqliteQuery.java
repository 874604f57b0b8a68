package sqlite;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * A pooled query that records argument bindings and replays them onto a program.
 * <p>
 * Bindings are not cleared automatically.
 */
public class SqliteQuery implements SupportSQLiteQuery, SupportSQLiteProgram {

    // Number of argument slots this query can hold
    final int capacity;

    // Number of arguments bound in the query.
    int bindArgCount;

    // Binding type per index: 1 null, 2 long, 3 double, 4 string, 5 blob.
    private final int[] bindingTypes;

    // Raw argument holders, indices are 1 based
    final long[] longs;
    final double[] doubles;
    final String[] strings;
    final byte[][] blobs;

    private volatile String sql;

    /**
     * Pool of query objects, keyed by capacity
     */
    final static TreeMap queryPool = new TreeMap<>();

    /**
     * Reuses the smallest pooled query whose capacity is at least argCount. With pooled capacities
     * {4, 10} and argCount 6, the 10-slot query is taken. With no match, a new query sized exactly
     * argCount is built outside the lock.
     */
    public static SqliteQuery acquire(String query, int argCount) {
        synchronized (queryPool) {
            Map.Entry<Integer, SqliteQuery> entry = queryPool.ceilingEntry(argCount);
            if (entry != null) {
                // Removed from the pool under the lock, so two callers never get the same
                // instance.
                queryPool.remove(entry.getKey());
                SqliteQuery sqLiteQuery = entry.getValue();
                // init only resets sql and the count. Old bindings at indices 1..argCount remain
                // until they are rebound.
                sqLiteQuery.init(query, argCount);
                return sqLiteQuery;
            }
        }
        SqliteQuery sqLiteQuery = new SqliteQuery(argCount);
        sqLiteQuery.init(query, argCount);
        return sqLiteQuery;
    }

    private SqliteQuery(int capacity) {
        this.capacity = capacity;
        // Slot 0 is never used because argument indices start at 1.
        int size = capacity + 1;
        bindingTypes = new int[size];
        longs = new long[size];
        doubles = new double[size];
        strings = new String[size];
        blobs = new byte[size][];
    }

    void init(String query, int argCount) {
        sql = query;
        bindArgCount = argCount;
    }


    // Bindings

    @Override
    public void bindTo(SupportSQLiteProgram program) {
        // Only indices 1..bindArgCount are replayed, so slots above the current argCount in a
        // larger reused query are ignored. A type of 0 (never bound) matches no case and binds
        // nothing.
        for (int index = 1; index <= bindArgCount; index++) {
            int type = bindingTypes[index];
            switch (type) {
                case 1: //BINDING_NULL
                    program.bindNull(index);
                    break;
                case 2: //BINDING_LONG:
                    program.bindLong(index, longs[index]);
                    break;
                case 3: //BINDING_DOUBLE:
                    program.bindDouble(index, doubles[index]);
                    break;
                case 4: //BINDING_STRING:
                    program.bindString(index, strings[index]);
                    break;
                case 5: //BINDING_BLOB:
                    program.bindBlob(index, blobs[index]);
                    break;
            }
        }

    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bindLong(int index, long value) {
        bindingTypes[index] = 2;
        longs[index] = value;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        bindingTypes[index] = 5;
        blobs[index] = value;
    }

    @Override
    public void bindString(int index, String value) {
        bindingTypes[index] = 4;
        strings[index] = value;
    }

    @Override
    public void bindNull(int index) {
        // Only the type changes. The old value stays in the holder arrays, and bindTo ignores it.
        bindingTypes[index] = 1;
    }

    @Override
    public void bindDouble(int index, double value) {
        bindingTypes[index] = 3;
        doubles[index] = value;
    }
    // Bindings ended

    @Override
    public void close() {
    }

    /**
     * Returns this query to the pool.
     */
    public void release() {
        synchronized (queryPool) {
            // Keyed by capacity, so put replaces any pooled query of the same capacity and that
            // one drops out of the pool.
            queryPool.put(capacity, this);
            prunePool();
        }
    }

    private static void prunePool() {
        // Above 15 pooled queries, drop the largest until 10 remain.
        if (queryPool.size() > 15) {
            int toBeRemoved = queryPool.size() - 10;
            // Walks keys from largest down, so the smallest capacities are the ones kept.
            Iterator<Integer> iterator = queryPool.descendingKeySet().iterator();
            while (toBeRemoved-- > 0) {
                iterator.next();
                iterator.remove();
            }
        }
    }
}
