// Stand-in for androidx.sqlite.db.SupportSQLiteStatement (androidx.sqlite).
package db;

public interface Statement extends Program {
    long executeInsert();
}
