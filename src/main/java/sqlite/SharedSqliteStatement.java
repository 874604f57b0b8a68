/*
 * Lends out one cached compiled statement guarded by an atomic flag. acquire claims the flag and
 * compiles the query lazily on first use, and release clears the flag.
 */
package sqlite;

import java.util.concurrent.atomic.AtomicBoolean;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Hands out one reusable statement at a time; a caller that finds it in use gets a fresh one.
 */
public abstract class SharedSqliteStatement {
    private final AtomicBoolean lock = new AtomicBoolean(false);
    private final RoomDatabase database;
    private volatile SupportSQLiteStatement statement;

    public SharedSqliteStatement(RoomDatabase database) {
        this.database = database;
    }

    protected abstract String createQuery();

    public SupportSQLiteStatement acquire() {
        // A failed compareAndSet means the cached statement is out, so this caller gets its own
        // freshly compiled statement.
        if (!lock.compareAndSet(false, true)) {
            return database.compileStatement(createQuery());
        }
        if (statement == null) {
            statement = database.compileStatement(createQuery());
        }
        return statement;
    }

    public void release(SupportSQLiteStatement statement) {
        // Compares by identity, so handing back a statement from the busy branch leaves the flag
        // held.
        if (statement == this.statement) {
            lock.set(false);
        }
    }
}
