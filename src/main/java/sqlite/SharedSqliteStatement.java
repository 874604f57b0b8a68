package sqlite;

import java.util.concurrent.atomic.AtomicBoolean;

import androidx.room.h_2;

import db.Statement;

/**
 * Hands out one reusable statement at a time; a caller that finds it in use gets a fresh one.
 */
public abstract class SharedSqliteStatement {
    private final AtomicBoolean lock = new AtomicBoolean(false);
    private final h_2 database;
    private volatile Statement statement;

    public SharedSqliteStatement(h_2 database) {
        this.database = database;
    }

    protected abstract String createQuery();

    public Statement acquire() {
        if (!lock.compareAndSet(false, true)) {
            return database.compileStatement(createQuery());
        }
        if (statement == null) {
            statement = database.compileStatement(createQuery());
        }
        return statement;
    }

    public void release(Statement statement) {
        if (statement == this.statement) {
            lock.set(false);
        }
    }
}
