// Stand-in for androidx.sqlite.db.SupportSQLiteQuery (androidx.sqlite).
package db;

public interface Query {
    String getSql();

    void bindTo(Program program);
}
