/*
 * Exercises the content provider only through the application's ContentResolver. The CRUD test
 * finds every table by reflection over the contract's nested classes, so a new table class is
 * covered with no change here as long as it has TABLE_NAME, CONTENT_URI and at least two String
 * column constants. The other tests pin per-table conflict handling, paths whose selection runs as
 * a whole SQL statement, the journal-issue join, all-or-nothing batches, change notification and
 * unknown paths. The helpers build URIs and ContentValues, and drain a cursor into the strings of
 * one column.
 */
package com.valronor.stmj.jat.newsstand.bps.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.valronor.stmj.jat.newsstand.bps.database.JBSMContract.ArticleTable;
import com.valronor.stmj.jat.newsstand.bps.database.JBSMContract.IssueTable;
import com.valronor.stmj.jat.newsstand.bps.database.JBSMContract.JournalsTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The provider as the manifest registers it, through the application's ContentResolver. Rows
 * outlive a test, so each test writes keys of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class JBSMContentProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * JUnit creates a new instance for each test method, so each test gets a fresh UUID. Filtering
     * on it keeps rows left by other tests out of every read.
     */
    private final String key = UUID.randomUUID().toString();

    /**
     * appendPath percent-encodes the segment, so a path with spaces, such as the join text in
     * rawSqlUrisRunTheSelection, stays a single segment.
     */
    private static Uri uri(String path) {
        return new Uri.Builder().scheme("content").authority(JBSMContract.AUTHORITY).appendPath(path).build();
    }

    /**
     * Arguments alternate column and value: values("a", "1", "b", "2") puts a=1 and b=2. An odd
     * count fails with ArrayIndexOutOfBoundsException when pairs[i + 1] is read.
     */
    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    /**
     * Reads the column row by row in cursor order and closes the cursor after the last row. A
     * missing column throws IllegalArgumentException from getColumnIndexOrThrow.
     */
    private List<String> column(Cursor cursor, String column) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
        }
        cursor.close();
        return values;
    }

    /** The rows of a table whose key column is the test's key; file_size is read by raw SQL. */
    private List<String> read(Uri uri, String table, String keyColumn, String column) {
        // For file_size, the selection is the whole statement with the key written into it and no
        // arguments; rawSqlUrisRunTheSelection likewise lists file_size among the paths whose
        // selection runs as SQL. Every other table gets a parameterised "keyColumn = ?" selection.
        return column(table.equals("file_size")
                ? resolver.query(uri, null, "SELECT * FROM file_size WHERE " + keyColumn + " = '" + key + "'", null, null)
                : resolver.query(uri, null, keyColumn + " = ?", new String[]{key}, null), column);
    }

    @Test
    public void storesReadsUpdatesAndDeletesOnEveryTable() throws Exception {
        // getField throws NoSuchFieldException for a nested class that lacks TABLE_NAME or
        // CONTENT_URI, which fails the test. get(null) reads the static values.
        for (Class<?> table : JBSMContract.class.getDeclaredClasses()) {
            String name = (String) table.getField("TABLE_NAME").get(null);
            Uri uri = (Uri) table.getField("CONTENT_URI").get(null);
            List<String> columns = new ArrayList<>();
            for (Field field : table.getDeclaredFields()) {
                // Every String constant except TABLE_NAME counts as a column, and CONTENT_URI is
                // left out by its Uri type.
                if (field.getType() == String.class && !field.getName().equals("TABLE_NAME")) {
                    columns.add((String) field.get(null));
                }
            }
            // The first collected column holds the key and is used in every selection, and the
            // second carries the value. A table with fewer than two String columns fails here with
            // IndexOutOfBoundsException.
            String keyColumn = columns.get(0);
            String column = columns.get(1);

            Uri inserted = resolver.insert(uri, values(keyColumn, key, column, "first"));
            // matches requires the whole string to fit, so the provider must return a relative URI
            // such as journal/12. The article/-1 that an ignored insert returns would fail,
            // because an id must start with a digit from 1 to 9.
            assertTrue(name + ": " + inserted, inserted.toString().matches(name + "/[1-9][0-9]*"));
            assertEquals(name, List.of("first"), read(uri, name, keyColumn, column));
            // Exactly one row must change, since only this test's key matches.
            assertEquals(name, 1, resolver.update(uri, values(column, "second"), keyColumn + " = ?", new String[]{key}));
            assertEquals(name, List.of("second"), read(uri, name, keyColumn, column));
            assertEquals(name, 1, resolver.delete(uri, keyColumn + " = ?", new String[]{key}));
            assertEquals(name, List.of(), read(uri, name, keyColumn, column));
        }
    }

    @Test
    public void secondInsertWithTheSameKeyReplacesOrIsIgnoredPerTable() {
        // The journal table keeps the later insert, leaving one row titled new.
        resolver.insert(JournalsTable.CONTENT_URI, values(JournalsTable.JOURNAL_ID, key, JournalsTable.JOURNAL_TITLE, "old"));
        resolver.insert(JournalsTable.CONTENT_URI, values(JournalsTable.JOURNAL_ID, key, JournalsTable.JOURNAL_TITLE, "new"));
        assertEquals(List.of("new"), read(JournalsTable.CONTENT_URI, "journal", JournalsTable.JOURNAL_ID, JournalsTable.JOURNAL_TITLE));

        resolver.insert(ArticleTable.CONTENT_URI, values(ArticleTable.ARTICLE_ID, key, ArticleTable.ARTICLE_TITLE, "old"));
        // The article table keeps the first row, and the second insert returns an id of -1, so the
        // URI reads article/-1.
        Uri ignored = resolver.insert(ArticleTable.CONTENT_URI, values(ArticleTable.ARTICLE_ID, key, ArticleTable.ARTICLE_TITLE, "new"));
        assertEquals("article/-1", ignored.toString());
        assertEquals(List.of("old"), read(ArticleTable.CONTENT_URI, "article", ArticleTable.ARTICLE_ID, ArticleTable.ARTICLE_TITLE));
    }

    @Test
    public void rawSqlUrisRunTheSelection() {
        // issue_id is also set to the key, so the join on issue_id finds the issue row inserted
        // next.
        resolver.insert(ArticleTable.CONTENT_URI, values(ArticleTable.ARTICLE_ID, key, ArticleTable.ISSUE_ID, key,
                ArticleTable.ARTICLE_TITLE, "raw"));
        resolver.insert(IssueTable.CONTENT_URI, values(IssueTable.ISSUE_ID, key, IssueTable.ISSUE_TITLE, "issue"));
        String join = "SELECT article.article_title AS title FROM article JOIN issue ON article.issue_id = issue.issue_id"
                + " WHERE article.article_id = ?";
        // Each path names a table or join, yet each must run the given statement with its argument
        // and return the same single title. For these paths, the selection decides the result, not
        // the path.
        for (String path : Arrays.asList("article_search_info", "article_search_id", "article_count_media",
                "ArticleJoinIssuesTbl", "ArticleJoinFileSizeTbl", "ArticleJoinJournalTbl", "notes_additional_info",
                "access_controller", "file_size", "IssueTbl LEFT JOIN Articletbl ON IssueTbl.issue_id = Articletbl.IssueID")) {
            // column closes each cursor, so the loop leaves none open.
            assertEquals(path, List.of("raw"), column(resolver.query(uri(path), null, join, new String[]{key}, null), "title"));
        }
    }

    @Test
    public void journalJoinIssuesReturnsEachJournalWithItsIssues() {
        String other = key + "-other";
        // other gets no issues, and key gets two, with ids key-1 and key-2.
        resolver.insert(JournalsTable.CONTENT_URI, values(JournalsTable.JOURNAL_ID, key));
        resolver.insert(JournalsTable.CONTENT_URI, values(JournalsTable.JOURNAL_ID, other));
        resolver.insert(IssueTable.CONTENT_URI, values(IssueTable.ISSUE_ID, key + "-1", IssueTable.JOURNAL_ID, key));
        resolver.insert(IssueTable.CONTENT_URI, values(IssueTable.ISSUE_ID, key + "-2", IssueTable.JOURNAL_ID, key));

        List<String> rows = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri("JournalJoinIssuesTbl"), null, null, null, null)) {
            while (cursor.moveToNext()) {
                String journal = cursor.getString(cursor.getColumnIndexOrThrow(JournalsTable.JOURNAL_ID));
                // Both journal ids start with key, since other is key plus -other. Rows left by
                // other tests carry different UUIDs and are skipped.
                if (journal.startsWith(key)) {
                    rows.add(journal + ":" + cursor.getString(cursor.getColumnIndexOrThrow(IssueTable.ISSUE_ID)));
                }
            }
        }
        // Natural order puts other first, because after the shared key its '-' sorts before ':'.
        // other's row with a null issue id shows that a journal without issues still appears once.
        rows.sort(null);
        assertEquals(List.of(other + ":null", key + ":" + key + "-1", key + ":" + key + "-2"), rows);
    }

    @Test
    public void applyBatchAppliesAllOperationsOrNone() throws Exception {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(JournalsTable.CONTENT_URI)
                .withValues(values(JournalsTable.JOURNAL_ID, key)).build());
        operations.add(ContentProviderOperation.newInsert(IssueTable.CONTENT_URI)
                .withValues(values(IssueTable.ISSUE_ID, key, IssueTable.JOURNAL_ID, key)).build());
        // Both inserts must succeed, giving one result each.
        assertEquals(2, resolver.applyBatch(JBSMContract.AUTHORITY, operations).length);
        assertEquals(List.of(key), read(IssueTable.CONTENT_URI, "issue", IssueTable.ISSUE_ID, IssueTable.JOURNAL_ID));

        String failed = key + "-failed";
        operations.clear();
        operations.add(ContentProviderOperation.newInsert(JournalsTable.CONTENT_URI)
                .withValues(values(JournalsTable.JOURNAL_ID, failed)).build());
        // No issue has this id, so the update changes 0 rows, and withExpectedCount(1) makes the
        // batch throw OperationApplicationException.
        operations.add(ContentProviderOperation.newUpdate(IssueTable.CONTENT_URI)
                .withSelection(IssueTable.ISSUE_ID + " = ?", new String[]{failed})
                .withValues(values(IssueTable.ISSUE_TITLE, "none")).withExpectedCount(1).build());
        assertThrows(OperationApplicationException.class, () -> resolver.applyBatch(JBSMContract.AUTHORITY, operations));
        // The journal insert ran first in the failed batch. Its absence shows the provider undid
        // it when the later operation failed.
        assertEquals(List.of(), column(resolver.query(JournalsTable.CONTENT_URI, null, JournalsTable.JOURNAL_ID + " = ?",
                new String[]{failed}, null), JournalsTable.JOURNAL_ID));
    }

    @Test
    public void observersHearInsertsUpdatesAndDeletes() {
        List<Uri> heard = new ArrayList<>();
        // With a null handler, onChange is called on the notifying thread, so the assertion below
        // needs no looper idle.
        ContentObserver observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                heard.add(uri);
            }
        };
        // With notifyForDescendants false, only notifications on CONTENT_URI itself are heard. All
        // three writes must therefore notify the table URI rather than a row URI such as
        // article/7.
        resolver.registerContentObserver(ArticleTable.CONTENT_URI, false, observer);
        resolver.insert(ArticleTable.CONTENT_URI, values(ArticleTable.ARTICLE_ID, key));
        resolver.update(ArticleTable.CONTENT_URI, values(ArticleTable.ARTICLE_TITLE, "t"), ArticleTable.ARTICLE_ID + " = ?", new String[]{key});
        resolver.delete(ArticleTable.CONTENT_URI, ArticleTable.ARTICLE_ID + " = ?", new String[]{key});
        resolver.unregisterContentObserver(observer);
        assertEquals(List.of(ArticleTable.CONTENT_URI, ArticleTable.CONTENT_URI, ArticleTable.CONTENT_URI), heard);

        // The raw statement satisfies this path's selection. The resulting join cursor must watch
        // the article table's URI, so article writes reach anyone observing it.
        try (Cursor cursor = resolver.query(uri("ArticleJoinIssuesTbl"), null, "SELECT * FROM article", null, null)) {
            assertEquals(ArticleTable.CONTENT_URI, cursor.getNotificationUri());
        }
        // The journal-issue join must watch the journals table's URI.
        try (Cursor cursor = resolver.query(uri("JournalJoinIssuesTbl"), null, null, null, null)) {
            assertEquals(JournalsTable.CONTENT_URI, cursor.getNotificationUri());
        }
    }

    @Test
    public void unknownUriQueriesNullAndRefusesWrites() {
        Uri unknown = uri("no_such_table");
        // An unknown path gives a null cursor rather than an exception, while each write throws
        // IllegalArgumentException.
        assertNull(resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, values("a", "b")));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, values("a", "b"), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
    }
}
