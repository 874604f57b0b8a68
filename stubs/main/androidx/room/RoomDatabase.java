// Stand-in for androidx.room.RoomDatabase (room-runtime): compiles statements for a database.
package androidx.room;

import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class RoomDatabase {
    public abstract SupportSQLiteStatement compileStatement(String sql);
}
