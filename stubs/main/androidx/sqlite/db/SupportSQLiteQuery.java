// Stand-in for androidx.sqlite.db.SupportSQLiteQuery (androidx.sqlite).
package androidx.sqlite.db;

public interface SupportSQLiteQuery {
    String getSql();

    void bindTo(SupportSQLiteProgram program);
}
