// Stand-in for androidx.sqlite.db.SupportSQLiteProgram (androidx.sqlite), under the renamed package the code imports.
package db;

public interface Program {
    void bindNull(int index);

    void bindLong(int index, long value);

    void bindDouble(int index, double value);

    void bindString(int index, String value);

    void bindBlob(int index, byte[] value);

    void close();
}
