/*
 * Tests SqliteQuery's static pool of reusable queries, how a query replays its recorded bindings
 * onto a statement, and InsertionAdapter's insert. The logging statement records each bind and
 * insert, and the log's order is what each test checks.
 */
package sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public class SqliteQueryTest {
    private final List<String> log = new ArrayList<>();

    private SupportSQLiteStatement statement(String sql) {
        return new SupportSQLiteStatement() {
            public long executeInsert() { log.add("insert " + sql); return 1; }
            public void bindNull(int i) { log.add(i + "=null"); }
            public void bindLong(int i, long v) { log.add(i + "=" + v); }
            public void bindDouble(int i, double v) { log.add(i + "=" + v); }
            public void bindString(int i, String v) { log.add(i + "=" + v); }
            public void bindBlob(int i, byte[] v) { log.add(i + "=blob" + v.length); }
            public void close() { }
        };
    }

    @Test
    public void acquireTakesTheSmallestLargeEnoughQueryAndReplaysItsBindings() {
        // queryPool is static, so each test empties it before counting on its contents.
        SqliteQuery.queryPool.clear();
        SqliteQuery small = SqliteQuery.acquire("a", 4);
        SqliteQuery large = SqliteQuery.acquire("b", 10);
        small.release();
        large.release();
        SqliteQuery query = SqliteQuery.acquire("select ?", 6);
        // The pool holds capacities 4 and 10; a request for 6 takes 10, the smallest one that
        // fits.
        assertSame(large, query);
        assertEquals("select ?", query.getSql());
        query.bindLong(1, 7);
        query.bindNull(2);
        query.bindString(3, "s");
        query.bindDouble(4, 1.5);
        query.bindBlob(5, new byte[2]);
        // Index 7 lies past the 6 arguments asked for, and bindTo replays nothing for it.
        query.bindString(7, "beyond the count");
        query.bindTo(statement(""));
        assertEquals(List.of("1=7", "2=null", "3=s", "4=1.5", "5=blob2"), log);
    }

    @Test
    public void releaseKeepsTheTenSmallestOnceThePoolPassesFifteen() {
        SqliteQuery.queryPool.clear();
        for (int capacity = 1; capacity <= 16; capacity++) SqliteQuery.acquire("q", capacity).release();
        // Sixteen releases pass fifteen entries, and the pool is cut to the ten smallest
        // capacities, listed in ascending key order.
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), new ArrayList<>(SqliteQuery.queryPool.keySet()));
    }

    @Test
    public void insertBindsExecutesAndReusesTheSharedStatement() {
        InsertionAdapter adapter = new InsertionAdapter(new RoomDatabase() {
            public SupportSQLiteStatement compileStatement(String sql) { log.add("compile"); return statement(sql); }
        }) {
            protected String createQuery() { return "INSERT"; }
            protected void bind(SupportSQLiteStatement statement, Object entity) { statement.bindString(1, (String) entity); }
        };
        adapter.insert("a");
        adapter.insert("b");
        // compile appears once: the statement made for the first insert serves the second.
        assertEquals(List.of("compile", "1=a", "insert INSERT", "1=b", "insert INSERT"), log);
    }
}
