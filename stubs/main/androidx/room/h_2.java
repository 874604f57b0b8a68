// Stand-in for androidx.room.RoomDatabase (room-runtime, R8-renamed h_2): compiles statements for a database.
package androidx.room;

import db.Statement;

public abstract class h_2 {
    public abstract Statement compileStatement(String sql);
}
