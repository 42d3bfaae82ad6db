/*
 * Opens one SQLite file through a process-wide SQLiteOpenHelper and builds its schema from the
 * names in JBSMContract. On a fresh file, onCreate makes each table with createTable, which types
 * every column TEXT and makes the first named column the primary key. When DATABASE_VERSION rises,
 * onUpgrade reads the existing table names from sqlite_master, drops them all and calls onCreate
 * again, so an upgrade discards every stored row. Callers reach the helper only through
 * getInstance, because the constructor is private.
 */
package com.valronor.stmj.jat.newsstand.bps.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valronor.stmj.jat.newsstand.bps.database.JBSMContract.*;

import java.util.ArrayList;
import java.util.List;

/**
 * Single helper over the app's one database file; creates every table that JBSMContentProvider
 * serves, from the names in JBSMContract.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * File name of the database in the app's private database directory; changing it opens a new,
     * empty database, and nothing here removes the old file.
     */
    private static final String DATABASE_NAME = "jbsm.db";
    /**
     * Raising this above the version stored in the file makes SQLiteOpenHelper call onUpgrade on
     * the next open, and here that wipes every table.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Volatile for the double-checked locking in getInstance: a thread that sees it non-null also
     * sees the fully built helper.
     */
    private static volatile DBHelper ourInstance;

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The fast path reads without locking, and only the first callers reach the synchronized
     * block, where the second null check stops a second instance. The application context is
     * stored so the singleton holds no activity, and any context passed by later callers is
     * ignored.
     */
    public static DBHelper getInstance(Context context) {
        if (ourInstance == null) {
            synchronized (DBHelper.class) {
                if (ourInstance == null)
                    ourInstance = new DBHelper(context.getApplicationContext());
            }
        }
        return ourInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The order of these calls doesn't matter, because createTable declares no foreign keys or
        // other links between tables.
        createTable(db, JournalsTable.TABLE_NAME, JournalsTable.JOURNAL_ID, JournalsTable.JOURNAL_TITLE, JournalsTable.ISSN);
        createTable(db, ArticleTable.TABLE_NAME, ArticleTable.ARTICLE_ID, ArticleTable.ISSUE_ID, ArticleTable.JOURNAL_ID, ArticleTable.ARTICLE_TITLE);
        createTable(db, IssueTable.TABLE_NAME, IssueTable.ISSUE_ID, IssueTable.JOURNAL_ID, IssueTable.ISSUE_TITLE);
        createTable(db, JournalLinkTable.TABLE_NAME, JournalLinkTable.LINK_ID, JournalLinkTable.JOURNAL_ID, JournalLinkTable.LINK_URL);
        createTable(db, ConfigTable.TABLE_NAME, ConfigTable.CONFIG_KEY, ConfigTable.CONFIG_VALUE);
        createTable(db, SocietyLinkTable.TABLE_NAME, SocietyLinkTable.LINK_ID, SocietyLinkTable.JOURNAL_ID, SocietyLinkTable.LINK_URL);
        createTable(db, SectionTable.TABLE_NAME, SectionTable.SECTION_ID, SectionTable.ARTICLE_ID, SectionTable.SECTION_TITLE);
        createTable(db, ArticleMediaTypeTable.TABLE_NAME, ArticleMediaTypeTable.MEDIA_ID, ArticleMediaTypeTable.ARTICLE_ID, ArticleMediaTypeTable.MEDIA_TYPE);
        createTable(db, AuthorTable.TABLE_NAME, AuthorTable.AUTHOR_ID, AuthorTable.ARTICLE_ID, AuthorTable.AUTHOR_NAME);
        createTable(db, ArticleDateTable.TABLE_NAME, ArticleDateTable.ARTICLE_ID, ArticleDateTable.ARTICLE_DATE);
        createTable(db, AimAndScopeTable.TABLE_NAME, AimAndScopeTable.JOURNAL_ID, AimAndScopeTable.AIM_AND_SCOPE);
        createTable(db, EditorsAndBoardTable.TABLE_NAME, EditorsAndBoardTable.EDITOR_ID, EditorsAndBoardTable.JOURNAL_ID, EditorsAndBoardTable.EDITOR_NAME);
        createTable(db, FileSizeTable.TABLE_NAME, FileSizeTable.ARTICLE_ID, FileSizeTable.FILE_SIZE);
        createTable(db, NewAipTable.TABLE_NAME, NewAipTable.ARTICLE_ID, NewAipTable.JOURNAL_ID);
        createTable(db, HighlightObjectTable.TABLE_NAME, HighlightObjectTable.HIGHLIGHT_ID, HighlightObjectTable.ARTICLE_ID, HighlightObjectTable.HIGHLIGHT_TEXT);
        createTable(db, AnnouncementsTable.TABLE_NAME, AnnouncementsTable.ANNOUNCEMENT_ID, AnnouncementsTable.JOURNAL_ID, AnnouncementsTable.ANNOUNCEMENT_TEXT);
        createTable(db, LicenseTable.TABLE_NAME, LicenseTable.LICENSE_ID, LicenseTable.LICENSE_TEXT);
        createTable(db, AuthenticationTable.TABLE_NAME, AuthenticationTable.AUTH_TYPE, AuthenticationTable.IS_AUTHENTICATED, AuthenticationTable.INSTITUTION_NAME);
        createTable(db, TopArticlesTable.TABLE_NAME, TopArticlesTable.ARTICLE_ID, TopArticlesTable.JOURNAL_ID, TopArticlesTable.RANK);
        createTable(db, DatesTable.TABLE_NAME, DatesTable.DATE_KEY, DatesTable.DATE_VALUE);
        createTable(db, OpenAccessTable.TABLE_NAME, OpenAccessTable.ARTICLE_ID, OpenAccessTable.IS_OPEN_ACCESS);
        createTable(db, FeedCentralAppTable.TABLE_NAME, FeedCentralAppTable.FEED_ID, FeedCentralAppTable.FEED_TITLE, FeedCentralAppTable.FEED_URL);
        createTable(db, FeedCentralJournalTable.TABLE_NAME, FeedCentralJournalTable.FEED_ID, FeedCentralJournalTable.JOURNAL_ID, FeedCentralJournalTable.FEED_URL);
        createTable(db, FeedEntriesTable.TABLE_NAME, FeedEntriesTable.ENTRY_ID, FeedEntriesTable.FEED_ID, FeedEntriesTable.ENTRY_TITLE);
        createTable(db, JournalThemesTable.TABLE_NAME, JournalThemesTable.JOURNAL_ID, JournalThemesTable.THEME_COLOR);
        createTable(db, AppThemeTable.TABLE_NAME, AppThemeTable.THEME_ID, AppThemeTable.THEME_COLOR);
        createTable(db, SearchHistoryTable.TABLE_NAME, SearchHistoryTable.SEARCH_TEXT, SearchHistoryTable.SEARCH_TIME);
        createTable(db, UsersTable.TABLE_NAME, UsersTable.USER_ID, UsersTable.USER_NAME);
        createTable(db, JournalUserTable.TABLE_NAME, JournalUserTable.JOURNAL_USER_ID, JournalUserTable.JOURNAL_ID, JournalUserTable.USER_ID);
        createTable(db, SequentialDownloadTable.TABLE_NAME, SequentialDownloadTable.DOWNLOAD_ID, SequentialDownloadTable.DOWNLOAD_URL, SequentialDownloadTable.FILE_NAME);
        createTable(db, ParallelDownloadTable.TABLE_NAME, ParallelDownloadTable.DOWNLOAD_ID, ParallelDownloadTable.DOWNLOAD_URL, ParallelDownloadTable.FILE_NAME);
        createTable(db, PushSegmentTable.TABLE_NAME, PushSegmentTable.SEGMENT_ID, PushSegmentTable.SEGMENT_NAME);
        createTable(db, PushSectionTable.TABLE_NAME, PushSectionTable.SECTION_ID, PushSectionTable.SECTION_NAME);
    }

    /**
     * Drops every table and creates them anew.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Names are gathered and the cursor is closed before any DROP runs, so the schema isn't
        // changed while a query on sqlite_master is still open.
        List<String> tables = new ArrayList<>();
        // android_metadata is Android's own table, holding the locale, so it is left in place;
        // every other table is dropped, including one no longer named in the contract.
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name != ?",
                new String[]{"table", "android_metadata"})) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        // Recreates the current contract's tables, all of them empty.
        onCreate(db);
    }

    /**
     * Creates a table whose first column is its primary key.
     */
    private static void createTable(SQLiteDatabase db, String table, String key, String... columns) {
        // Example: createTable(db, "config", "config_key", "config_value") builds CREATE TABLE
        // config (config_key TEXT PRIMARY KEY, config_value TEXT). There is no IF NOT EXISTS, so
        // this succeeds only when the table is absent, as in onCreate or after onUpgrade's drops.
        // A second insert with the same key breaks the primary key constraint. A TEXT primary key
        // is not a rowid alias, so each table keeps its own hidden rowid, which
        // QueuedDownloadResumer sorts by.
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (" + key + " TEXT PRIMARY KEY");
        for (String column : columns) {
            // Names are joined into the SQL unquoted, so every table and column name must be a
            // plain SQL identifier; row values never pass through here.
            sql.append(", ").append(column).append(" TEXT");
        }
        db.execSQL(sql.append(")").toString());
    }
}
