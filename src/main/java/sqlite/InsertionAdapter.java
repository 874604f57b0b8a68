package sqlite;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Base class for an adapter that inserts items into the database.
 * <p>
 * Subclasses bind an item to a reusable statement.
 */
public abstract class InsertionAdapter extends SharedSqliteStatement {

    /**
     * @param database The database to insert into.
     */
    public InsertionAdapter(RoomDatabase database) {
        super(database);
    }

    /**
     * Binds the item to the statement.
     *
     * @param statement The re-usable statement for insert.
     * @param entity    The item to bind to the statement.
     */
    protected abstract void bind(SupportSQLiteStatement statement, Object entity);


    /**
     * The statement is always released in finally, even when bind or executeInsert throws, so the
     * shared statement goes back each time.
     */
    public final void insert(Object entity) {
        final SupportSQLiteStatement stmt = acquire();
        try {
            bind(stmt, entity);
            stmt.executeInsert();
        } finally {
            release(stmt);
        }
    }
}
