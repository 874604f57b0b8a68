// Stand-in for androidx.sqlite.db.SupportSQLiteProgram (androidx.sqlite).
package androidx.sqlite.db;

/**
 * androidx's interface also declares clearBindings, which is absent here.
 */
public interface SupportSQLiteProgram {
    void bindNull(int index);

    void bindLong(int index, long value);

    void bindDouble(int index, double value);

    void bindString(int index, String value);

    void bindBlob(int index, byte[] value);

    void close();
}
