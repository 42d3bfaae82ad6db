/*
 * Exposes the app's SQLite tables through one content-provider authority, turning each
 * single-segment URI path into a match code and each code into a table name or a raw SQL
 * statement. query, insert, update and delete all match the URI, get a writable database from the
 * DBHelper fetched in onCreate, and switch on the code. insert, update and delete throw
 * IllegalArgumentException on a code they have no case for, while query catches it and returns
 * null. For join and search codes, query runs the caller's selection string as complete SQL and
 * points the cursor's change notifications at a contract URI or at the request URI. Writes notify
 * the request URI and log calls slower than LONG_TIME, and applyBatch wraps a list of operations,
 * which call back into these methods, in one database transaction.
 */
package com.valronor.stmj.jat.newsstand.bps.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

/**
 * Content Provider for journal,issue,article.
 */

public class JBSMContentProvider extends ContentProvider {


    /**
     * Match codes that sURIMatcher returns and that query, insert, update and delete switch on.
     * Only their distinctness matters, since two equal values used as labels in the same switch
     * would not compile. Not every code has a case in every method; a code without one reaches
     * that method's default branch.
     */
    private static final int JOURNALS = 10;
    private static final int ARTICLES = 20;
    private static final int ISSUES = 30;
    private static final int JOURNALS_LINK = 40;
    private static final int CONFIG = 50;
    private static final int SOCIETY_LINK = 60;
    private static final int ARTICLES_REFERENCE = 70;
    private static final int ARTICLES_MEDIA = 80;
    private static final int ARTICLES_AUTHORS = 90;
    private static final int JOURNALS_JOIN_ISSUES = 100;
    private static final int ARTICLES_JOIN_ISSUES = 110;
    private static final int ISSUE_JOIN_ARTICLE = 120;
    private static final int ARTICLE_DATE = 130;
    private static final int ISSUE_DATE = 140;
    private static final int AIP_DATE = 150;
    private static final int AIM_AND_SCOPE = 160;
    private static final int EDITORS = 170;
    private static final int FILE_SIZE = 180;
    private static final int ARTICLE_SEARCH_INFO = 210;
    private static final int ARTICLE_SEARCH_ID = 220;
    private static final int ARTICLE_JOIN_MEDIA = 230;
    private static final int ARTICLE_JOIN_JOURNAL = 309;
    private static final int ARTICLE_JOIN_MEDIA_JOURNAL = 310;
    private static final int NEW_AIP_COUNT = 240;
    private static final int HIGHLIGHT = 260;
    private static final int ANNOUNCEMENT = 270;
    private static final int NOTES = 271;
    private static final int ACCESS_CONTROLLER = 272;
    private static final int LICENSE = 280;
    private static final int AUTHENTICATION = 281;
    private static final int ARTICLES_JOIN_FILE_SIZE = 290;
    private static final int TOP_ARTICLES = 300;
    private static final int DATES = 301;
    private static final int OPEN_ACCESS = 302;
    private static final int FEED_CENTRAL_APP = 303;
    private static final int FEED_ENTERIES = 304;
    private static final int FEED_CENTRAL_JOURNAL = 305;
    private static final int JOURNAL_THEMES = 306;
    private static final int APP_THEME = 307;
    private static final int SEARCH_HISTORY = 308;
    private static final int USERS = 311;
    private static final int JOURNAL_USER = 312;
    private static final int SEQUENTIAL_DOWNLOAD_TABLE = 313;
    private static final int PARALLEL_DOWNLOAD_TABLE = 314;
    private static final int PUSH_SEGMENT_TABLE = 315;
    private static final int PUSH_SECTION_TABLE = 316;

    /**
     * Set once in onCreate and read by every data method; each request asks it for a writable
     * database instead of keeping an SQLiteDatabase in a field here.
     */
    private DBHelper mDbHelper;

    /**
     * Starts from a NO_MATCH root, so a URI whose authority or path is not registered below
     * matches as UriMatcher.NO_MATCH (-1) and lands in a default branch. No pattern uses # or *,
     * so only exact one-segment paths match: .../journal matches JOURNALS, but .../journal/5 does
     * not.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);


    static {

        // Every registration uses the same authority string, so a caller's URI must carry exactly
        // this authority plus one of these paths. Several paths differ from their constant names,
        // for example section maps to ARTICLES_REFERENCE and author to ARTICLES_AUTHORS.
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "journal", JOURNALS);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "article", ARTICLES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "issue", ISSUES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "journal_link", JOURNALS_LINK);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "config", CONFIG);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "society_link", SOCIETY_LINK);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "section", ARTICLES_REFERENCE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "article_media_type", ARTICLES_MEDIA);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "author", ARTICLES_AUTHORS);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "JournalJoinIssuesTbl", JOURNALS_JOIN_ISSUES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "ArticleJoinIssuesTbl", ARTICLES_JOIN_ISSUES);
        // This path is only a match key: the ISSUE_JOIN_ARTICLE branch of query runs the caller's
        // selection as SQL and never uses the path text. A caller's URI must decode to this exact
        // segment, spaces included, for the match to succeed.
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "IssueTbl LEFT JOIN Articletbl ON IssueTbl.issue_id = Articletbl.IssueID", ISSUE_JOIN_ARTICLE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "article_date", ARTICLE_DATE);
        // None of the four switches below has a case for AIP_DATE or ISSUE_DATE, so requests on
        // these two paths reach the default branch: query returns null, and insert, update and
        // delete throw IllegalArgumentException.
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "aip_date", AIP_DATE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "issue_date", ISSUE_DATE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "aim_and_scope", AIM_AND_SCOPE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "editors_and_board", EDITORS);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "file_size", FILE_SIZE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "article_search_info", ARTICLE_SEARCH_INFO);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "article_search_id", ARTICLE_SEARCH_ID);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "article_count_media", ARTICLE_JOIN_MEDIA);
        // ARTICLE_JOIN_JOURNAL and ARTICLE_JOIN_MEDIA_JOURNAL share one path, so the matcher can
        // return only one code for it. query sends both codes to the same raw-SQL branch and the
        // same notification URI, so the result is identical either way, and insert, update and
        // delete handle neither.
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "ArticleJoinJournalTbl", ARTICLE_JOIN_JOURNAL);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "ArticleJoinJournalTbl", ARTICLE_JOIN_MEDIA_JOURNAL);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "new_aip_table", NEW_AIP_COUNT);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "highlight_object", HIGHLIGHT);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "announcements", ANNOUNCEMENT);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "notes_additional_info", NOTES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "access_controller", ACCESS_CONTROLLER);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "license", LICENSE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "ArticleJoinFileSizeTbl", ARTICLES_JOIN_FILE_SIZE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "AuthenticationTbl", AUTHENTICATION);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "top_articles", TOP_ARTICLES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "dates", DATES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "open_access", OPEN_ACCESS);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "feed_central_app", FEED_CENTRAL_APP);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "feed_entries", FEED_ENTERIES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "feed_central_journal", FEED_CENTRAL_JOURNAL);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "journal_themes", JOURNAL_THEMES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "app_theme", APP_THEME);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "search_history", SEARCH_HISTORY);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "users", USERS);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "journal_user", JOURNAL_USER);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "sequential_download", SEQUENTIAL_DOWNLOAD_TABLE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "parallel_download", PARALLEL_DOWNLOAD_TABLE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "push_segment", PUSH_SEGMENT_TABLE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.bps.database.provider", "push_section", PUSH_SECTION_TABLE);
    }

    /**
     * Threshold in milliseconds for the slow-call debug logging in insert, update and delete;
     * query is not timed. The test is strictly greater, so a call measured at 1000 ms is not
     * logged and one at 1001 ms is.
     */
    private static final long LONG_TIME = 1000L; // ms
    /**
     * Returns null for every URI, whatever the match code, so this provider reports no MIME type
     * to resolvers.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Only fetches the helper through DBHelper.getInstance with this provider's context; each data
     * method later asks that helper for its database.
     */
    @Override
    public boolean onCreate() {

        mDbHelper = DBHelper.getInstance(getContext());
        return false;
    }

    /**
     * Matches the URI, then either queries one table with the caller's projection, selection,
     * arguments and sort order, or, for join and search codes, runs the selection string itself as
     * a full SQL statement. Before returning it registers the cursor for change notifications on a
     * URI chosen per code. Any exception, including the IllegalArgumentException for an unknown
     * URI and SQL errors in caller-supplied statements, is printed and turned into a null return,
     * so callers must check for null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        try {

            int uriType = sURIMatcher.match(uri);
            // A writable handle is used even for reads; the same helper serves the write methods.
            SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
            switch (uriType) {
                case JOURNALS:
                    // Table branches pass null for groupBy and having, so callers can filter and
                    // sort but not group; a null projection returns all columns and a null
                    // selection returns every row.
                    cursor = sqlDB.query("journal",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;
                case ARTICLES:
                    cursor = sqlDB.query("article",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;
                case ISSUES:
                    cursor = sqlDB.query("issue",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;
                case JOURNALS_LINK:
                    cursor = sqlDB.query("journal_link",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;
                case CONFIG:
                    cursor = sqlDB.query("config",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;
                case SOCIETY_LINK:
                    cursor = sqlDB.query("society_link",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;
                case ARTICLES_REFERENCE:
                    cursor = sqlDB.query("section",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;
                case ARTICLES_MEDIA:
                    cursor = sqlDB.query("article_media_type",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;
                case ARTICLES_AUTHORS:
                    cursor = sqlDB.query("author",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;

                case JOURNALS_JOIN_ISSUES:

                    // The SQL comes from DatabaseQueries with no bind arguments, so the caller's
                    // projection, selection, selectionArgs and sortOrder are all ignored for this
                    // code.
                    cursor = sqlDB.rawQuery(DatabaseQueries.getQueryForJournalIssueJoin(), null);
                    break;


                case ARTICLE_DATE:
                    cursor = sqlDB.query("article_date",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;

                case AIM_AND_SCOPE:
                    cursor = sqlDB.query("aim_and_scope",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;

                case EDITORS:
                    cursor = sqlDB.query("editors_and_board",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;

                case FILE_SIZE:
                    // For FILE_SIZE, reads run the caller's selection as a full statement, while
                    // insert, update and delete treat the same code as the file_size table.
                    cursor= sqlDB.rawQuery(selection, selectionArgs);
                    break;

                case NEW_AIP_COUNT:
                    cursor = sqlDB.query("new_aip_table",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;

                case HIGHLIGHT:
                    cursor = sqlDB.query("highlight_object",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;

                case ANNOUNCEMENT:
                    cursor = sqlDB.query("announcements",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;

                // Raw-SQL codes: selection must hold a complete SELECT statement and selectionArgs
                // bind its ? placeholders in order, while projection and sortOrder are ignored.
                // For example, a statement ending in WHERE id = ? with args {"7"} runs with 7
                // bound. A null or malformed statement throws inside the try, and query returns
                // null.
                case ARTICLE_SEARCH_ID:
                case ARTICLE_SEARCH_INFO:
                case ARTICLE_JOIN_MEDIA:
                case ARTICLES_JOIN_ISSUES:
                case ARTICLES_JOIN_FILE_SIZE:
                    cursor = sqlDB.rawQuery(selection, selectionArgs);
                    break;
                // NOTES returns straight from the switch, so its cursor skips the
                // setNotificationUri step below and gets no notification URI.
                case NOTES:
                    cursor= sqlDB.rawQuery(selection, selectionArgs);
                    return cursor;

                // ISSUE_JOIN_ARTICLE and ACCESS_CONTROLLER also run the selection as raw SQL, with
                // projection and sortOrder ignored; no write method has a case for either code.
                case ISSUE_JOIN_ARTICLE:
                    cursor = sqlDB.rawQuery(selection, selectionArgs);
                    break;

                case ACCESS_CONTROLLER:
                    cursor = sqlDB.rawQuery(selection, selectionArgs);
                    break;

                case LICENSE:
                    cursor = sqlDB.query("license",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;
                case AUTHENTICATION:
                    cursor = sqlDB.query("AuthenticationTbl",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;
                    case ARTICLE_JOIN_JOURNAL:
                    case ARTICLE_JOIN_MEDIA_JOURNAL:
                    cursor = sqlDB.rawQuery(selection, selectionArgs);
                    break;

                case TOP_ARTICLES:
                    cursor = sqlDB.query("top_articles",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;
                case DATES:
                    cursor = sqlDB.query("dates",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;
                case OPEN_ACCESS:
                    cursor = sqlDB.query("open_access",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;
                case FEED_CENTRAL_APP:
                    cursor = sqlDB.query("feed_central_app",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;
                case FEED_CENTRAL_JOURNAL:
                    cursor = sqlDB.query("feed_central_journal",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;
                case FEED_ENTERIES:
                    // feed_entries is the only table read with distinct set to true and a null
                    // limit, so rows equal in every projected column come back once: two entries
                    // differing only in a column left out of the projection collapse into one row.
                    cursor = sqlDB.query( true,"feed_entries",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder,null);
                    break;
                case JOURNAL_THEMES:
                    cursor = sqlDB.query("journal_themes",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;
                case APP_THEME:
                    cursor = sqlDB.query("app_theme",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;
                case SEARCH_HISTORY:
                    cursor = sqlDB.query("search_history",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;
                case USERS:
                    cursor = sqlDB.query("users",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;
                case JOURNAL_USER:
                    cursor = sqlDB.query("journal_user",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;
                case SEQUENTIAL_DOWNLOAD_TABLE:
                    cursor = sqlDB.query("sequential_download",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;
                case PARALLEL_DOWNLOAD_TABLE:
                    cursor = sqlDB.query("parallel_download",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;
                case PUSH_SEGMENT_TABLE:
                    cursor = sqlDB.query("push_segment",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;
                case PUSH_SECTION_TABLE:
                    cursor = sqlDB.query("push_section",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    break;
                // This throw is caught by the catch below, so an unknown URI makes query return
                // null instead of propagating.
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            // These join and search cursors watch a contract URI instead of their own:
            // ARTICLE_JOIN_MEDIA, ARTICLES_JOIN_ISSUES and ARTICLE_SEARCH_INFO follow
            // ArticleTable, JOURNALS_JOIN_ISSUES follows JournalsTable and ISSUE_JOIN_ARTICLE
            // follows IssueTable. A write that notifies that contract URI therefore refreshes
            // them.
            if (uriType == ARTICLE_JOIN_MEDIA)
            {
                cursor.setNotificationUri(getContext().getContentResolver(), JBSMContract.ArticleTable.CONTENT_URI);
            }
            else if (uriType == ARTICLES_JOIN_ISSUES || uriType == ARTICLE_SEARCH_INFO)
            {
                cursor.setNotificationUri(getContext().getContentResolver(), JBSMContract.ArticleTable.CONTENT_URI);
            }
            else if (uriType == JOURNALS_JOIN_ISSUES)
            {
                cursor.setNotificationUri(getContext().getContentResolver(), JBSMContract.JournalsTable.CONTENT_URI);
            }
            else if (uriType == ISSUE_JOIN_ARTICLE)
            {
                cursor.setNotificationUri(getContext().getContentResolver(), JBSMContract.IssueTable.CONTENT_URI);
            }
            else {
                // Every other code, including the raw ARTICLE_SEARCH_ID, ARTICLES_JOIN_FILE_SIZE,
                // ACCESS_CONTROLLER and article-journal cases, watches the request URI itself, so
                // it refreshes when a write notifies that URI.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return cursor;
    }

    /**
     * Inserts one row into the table chosen by the match code, settles key conflicts per table,
     * notifies the request URI and returns a relative URI built from the path segment and the new
     * row id. Join, search and raw-SQL codes have no case here and throw IllegalArgumentException,
     * which this method does not catch.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Taken before the database is fetched, so the slow-call check covers opening it, the
        // insert and the notification.
        long now = System.currentTimeMillis();
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
        long id = 0;
        switch (uriType) {
            case JOURNALS:
                // CONFLICT_REPLACE: a row that collides on a unique or primary key is deleted and
                // the new values inserted in its place, so inserting a journal that already exists
                // refreshes it instead of failing.
                id = sqlDB.insertWithOnConflict("journal", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case ARTICLES:
                // Articles use CONFLICT_IGNORE: a colliding row keeps its stored values, the new
                // values are dropped, and insertWithOnConflict returns -1, so the returned URI
                // ends in /-1.
                id = sqlDB.insertWithOnConflict("article", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                break;
            case ISSUES:
                id = sqlDB.insertWithOnConflict("issue", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case JOURNALS_LINK:
                id = sqlDB.insertWithOnConflict("journal_link", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case CONFIG:
                id = sqlDB.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case SOCIETY_LINK:
                id = sqlDB.insertWithOnConflict("society_link", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case ARTICLES_REFERENCE:
                id = sqlDB.insertWithOnConflict("section", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case ARTICLES_MEDIA:
                id = sqlDB.insertWithOnConflict("article_media_type", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case ARTICLES_AUTHORS:
                id = sqlDB.insertWithOnConflict("author", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;


            case ARTICLE_DATE:
                id = sqlDB.insertWithOnConflict("article_date", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;

            case AIM_AND_SCOPE:
                id = sqlDB.insertWithOnConflict("aim_and_scope", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;

            case EDITORS:
                id = sqlDB.insertWithOnConflict("editors_and_board", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;

            case FILE_SIZE:
                // file_size, announcements and license also ignore conflicts and keep the first
                // stored row for a key; every other table in this switch replaces.
                id = sqlDB.insertWithOnConflict("file_size", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                break;

            case NEW_AIP_COUNT:
                id = sqlDB.insertWithOnConflict("new_aip_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;

            case HIGHLIGHT:
                id = sqlDB.insertWithOnConflict("highlight_object", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case ANNOUNCEMENT:
                id = sqlDB.insertWithOnConflict("announcements", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                break;
            case LICENSE:
                id = sqlDB.insertWithOnConflict("license", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                break;
            case AUTHENTICATION:
                id = sqlDB.insertWithOnConflict("AuthenticationTbl", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case TOP_ARTICLES:
                id = sqlDB.insertWithOnConflict("top_articles", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case DATES:
                id = sqlDB.insertWithOnConflict("dates", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case OPEN_ACCESS:
                id = sqlDB.insertWithOnConflict("open_access", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case FEED_CENTRAL_APP:
                id = sqlDB.insertWithOnConflict("feed_central_app", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case FEED_CENTRAL_JOURNAL:
                id = sqlDB.insertWithOnConflict("feed_central_journal", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case FEED_ENTERIES:
                id = sqlDB.insertWithOnConflict("feed_entries", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case JOURNAL_THEMES:
                id = sqlDB.insertWithOnConflict("journal_themes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case APP_THEME:
                id = sqlDB.insertWithOnConflict("app_theme", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case SEARCH_HISTORY:
                id = sqlDB.insertWithOnConflict("search_history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case USERS:
                id = sqlDB.insertWithOnConflict("users", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case JOURNAL_USER:
                id = sqlDB.insertWithOnConflict("journal_user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case SEQUENTIAL_DOWNLOAD_TABLE:
                id = sqlDB.insertWithOnConflict("sequential_download", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case PARALLEL_DOWNLOAD_TABLE:
                id = sqlDB.insertWithOnConflict("parallel_download", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case PUSH_SEGMENT_TABLE:
                id = sqlDB.insertWithOnConflict("push_segment", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case PUSH_SECTION_TABLE:
                id = sqlDB.insertWithOnConflict("push_section", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

            // Runs after every handled case, even when the insert was ignored and id is -1, so
            // cursors registered on this URI are told to refresh.
            getContext().getContentResolver().notifyChange(uri,null);
        // The elapsed time is recomputed for the log text, so the printed figure can be a little
        // larger than the one that passed the test.
        if (System.currentTimeMillis() - now > LONG_TIME) {
            // The Exception is never thrown; it is handed to Log.d only so the log entry carries
            // the calling stack trace.
            Exception e = new Exception();
            Log.d("DbDebug", "Long executing insert, took " + (System.currentTimeMillis() - now) + " ms");
            Log.d("DbDebug", "INSERT: uri:" + uri + ", uritype: " + uriType, e);
        }

        // The result has no scheme or authority: a request on .../journal that got row id 42
        // returns journal/42, and an ignored article insert returns article/-1. Its last path
        // segment is the id, which is what ContentProviderOperation back-references parse from a
        // result URI in applyBatch.
        return Uri.parse(uri.getLastPathSegment() + "/" + id);
    }

    /**
     * Applies values to the rows of one table that match selection and selectionArgs and returns
     * the count SQLiteDatabase.update reports; a null selection updates every row. Only the same
     * table codes as insert are handled, and any other code throws IllegalArgumentException to the
     * caller.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        long now = System.currentTimeMillis();
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
        // Overwritten by each table case; the default branch throws before this initial 0 could be
        // returned.
        int rowsUpdated = 0;
        switch (uriType) {
            case JOURNALS:
                rowsUpdated = sqlDB.update("journal", values,
                        selection, selectionArgs);
                break;
            case ARTICLES:
                rowsUpdated = sqlDB.update("article", values,
                        selection, selectionArgs);
                break;
            case ISSUES:
                rowsUpdated = sqlDB.update("issue", values,
                        selection, selectionArgs);
                break;
            case JOURNALS_LINK:
                rowsUpdated = sqlDB.update("journal_link", values,
                        selection, selectionArgs);
                break;
            case CONFIG:
                rowsUpdated = sqlDB.update("config", values,
                        selection, selectionArgs);
                break;
            case SOCIETY_LINK:
                rowsUpdated = sqlDB.update("society_link", values,
                        selection, selectionArgs);
                break;
            case ARTICLES_REFERENCE:
                rowsUpdated = sqlDB.update("section", values, selection,
                        selectionArgs);
                break;
            case ARTICLES_MEDIA:
                rowsUpdated = sqlDB.update("article_media_type", values,
                        selection, selectionArgs);
                break;
            case ARTICLES_AUTHORS:
                rowsUpdated = sqlDB.update("author", values,
                        selection, selectionArgs);
                break;

            case ARTICLE_DATE:
                rowsUpdated = sqlDB.update("article_date", values,
                        selection, selectionArgs);
                break;

            case AIM_AND_SCOPE:
                rowsUpdated = sqlDB.update("aim_and_scope", values,
                        selection, selectionArgs);
                break;

            case EDITORS:
                rowsUpdated = sqlDB.update("editors_and_board", values,
                        selection, selectionArgs);
                break;

            case FILE_SIZE:
                rowsUpdated = sqlDB.update("file_size", values,
                        selection, selectionArgs);
                break;

            case NEW_AIP_COUNT:
                rowsUpdated = sqlDB.update("new_aip_table", values,
                        selection, selectionArgs);
                break;

            case HIGHLIGHT:
                rowsUpdated = sqlDB.update("highlight_object", values,
                        selection, selectionArgs);
                break;
            case ANNOUNCEMENT:
                rowsUpdated = sqlDB.update("announcements", values,
                        selection, selectionArgs);
                break;
            case LICENSE:
                rowsUpdated = sqlDB.update("license", values,
                        selection, selectionArgs);
                break;
            case AUTHENTICATION:
                rowsUpdated = sqlDB.update("AuthenticationTbl", values,
                        selection, selectionArgs);
                break;
            case TOP_ARTICLES:
                rowsUpdated = sqlDB.update("top_articles", values,
                        selection, selectionArgs);
                break;
            case DATES:
                rowsUpdated = sqlDB.update("dates", values,
                        selection, selectionArgs);
                break;
            case OPEN_ACCESS:
                rowsUpdated = sqlDB.update("open_access", values,
                        selection, selectionArgs);
                break;
            case FEED_CENTRAL_APP:
                rowsUpdated = sqlDB.update("feed_central_app", values,
                        selection, selectionArgs);
                break;
            case FEED_CENTRAL_JOURNAL:
                rowsUpdated = sqlDB.update("feed_central_journal", values,
                        selection, selectionArgs);
                break;
            case FEED_ENTERIES:
                rowsUpdated = sqlDB.update("feed_entries", values,
                        selection, selectionArgs);
                break;
            case JOURNAL_THEMES:
                rowsUpdated = sqlDB.update("journal_themes", values,
                        selection, selectionArgs);
                break;
            case APP_THEME:
                rowsUpdated = sqlDB.update("app_theme", values,
                        selection, selectionArgs);
                break;
            case SEARCH_HISTORY:
                rowsUpdated = sqlDB.update("search_history", values,
                        selection, selectionArgs);
                break;
            case USERS:
                rowsUpdated = sqlDB.update("users", values,
                        selection, selectionArgs);
                break;
            case JOURNAL_USER:
                rowsUpdated = sqlDB.update("journal_user", values,
                        selection, selectionArgs);
                break;
            case SEQUENTIAL_DOWNLOAD_TABLE:
                rowsUpdated = sqlDB.update("sequential_download", values,
                        selection, selectionArgs);
                break;
            case PARALLEL_DOWNLOAD_TABLE:
                rowsUpdated = sqlDB.update("parallel_download", values,
                        selection, selectionArgs);
                break;
            case PUSH_SEGMENT_TABLE:
                rowsUpdated = sqlDB.update("push_segment", values,
                        selection, selectionArgs);
                break;
            case PUSH_SECTION_TABLE:
                rowsUpdated = sqlDB.update("push_section", values,
                        selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Notifies even when rowsUpdated is 0, so observers may requery after an update that
        // changed nothing.
        getContext().getContentResolver().notifyChange(uri, null);
        // Unlike insert and delete, the slow-update log records the selection text instead of the
        // match code; the never-thrown Exception again supplies the stack trace.
        if (System.currentTimeMillis() - now > LONG_TIME) {
            Exception e = new Exception();
            Log.d("DbDebug", "Long executing update, took " + (System.currentTimeMillis() - now) + " ms");
            Log.d("DbDebug", "Update: uri:" + uri + ", selection: " + selection, e);
        }
        return rowsUpdated;
    }

    /**
     * Resolves the match code to a table name, deletes the rows matching selection and
     * selectionArgs, and returns how many were removed; a null selection removes every row. It
     * handles the same table codes as insert and update, and any other code throws
     * IllegalArgumentException before a row is touched.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        long now = System.currentTimeMillis();
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String tableName;
        int uriType = sURIMatcher.match(uri);
        // Only the table name depends on the code; the single delete call after the switch serves
        // every case.
        switch (uriType) {
            case JOURNALS:
                tableName = "journal";
                break;
            case ARTICLES:
                tableName = "article";
                break;
            case ISSUES:
                tableName = "issue";
                break;
            case JOURNALS_LINK:
                tableName = "journal_link";
                break;
            case CONFIG:
                tableName = "config";
                break;
            case SOCIETY_LINK:
                tableName = "society_link";
                break;
            case ARTICLES_REFERENCE:
                tableName = "section";
                break;
            case ARTICLES_MEDIA:
                tableName = "article_media_type";
                break;
            case ARTICLES_AUTHORS:
                tableName = "author";
                break;

            case ARTICLE_DATE:
                tableName = "article_date";
                break;

            case AIM_AND_SCOPE:
                tableName = "aim_and_scope";
                break;

            case EDITORS:
                tableName = "editors_and_board";
                break;

            case FILE_SIZE:
                tableName = "file_size";
                break;
            case NEW_AIP_COUNT:
                tableName = "new_aip_table";
                break;

            case HIGHLIGHT:
                tableName = "highlight_object";
                break;
            case ANNOUNCEMENT:
                tableName = "announcements";
                break;

            case LICENSE:
                tableName = "license";
                break;

            case AUTHENTICATION:
                tableName = "AuthenticationTbl";
                break;
            case TOP_ARTICLES:
                tableName = "top_articles";
                break;
            case DATES:
                tableName = "dates";
                break;
            case OPEN_ACCESS:
                tableName = "open_access";
                break;
            case FEED_CENTRAL_APP:
                tableName = "feed_central_app";
                break;
            case FEED_CENTRAL_JOURNAL:
                tableName = "feed_central_journal";
                break;
            case FEED_ENTERIES:
                tableName = "feed_entries";
                break;
            case JOURNAL_THEMES:
                tableName = "journal_themes";
                break;
            case APP_THEME:
                tableName = "app_theme";
                break;
            case SEARCH_HISTORY:
                tableName = "search_history";
                break;
            case USERS:
                tableName = "users";
                break;
            case JOURNAL_USER:
                tableName = "journal_user";
                break;
            case SEQUENTIAL_DOWNLOAD_TABLE:
                tableName = "sequential_download";
                break;
            case PARALLEL_DOWNLOAD_TABLE:
                tableName = "parallel_download";
                break;
            case PUSH_SEGMENT_TABLE:
                tableName = "push_segment";
                break;
            case PUSH_SECTION_TABLE:
                tableName = "push_section";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // The row count is returned after notifyChange, which fires even when it is 0.
        int rowCount = db.delete(tableName, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        if (System.currentTimeMillis() - now > LONG_TIME) {
            Exception e = new Exception();
            Log.d("DbDebug", "Long executing delete, took " + (System.currentTimeMillis() - now) + " ms");
            Log.d("DbDebug", "Delete: uri:" + uri + ", uritype: " + uriType, e);
        }

        return rowCount;
    }
    /**
     * Runs every operation inside one transaction on the helper's writable database, so either all
     * of them commit or, if any throws, none do. Each operation's apply calls back into this
     * provider's insert, update, delete or query, which fetch their database from the same
     * mDbHelper.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int size = operations.size();
        // Sized to the list up front and filled in order, one slot per operation.
        ContentProviderResult[] rslt = new ContentProviderResult[size];
        // Called before the try so that the finally block only ends a transaction that actually
        // began.
        db.beginTransaction();
        try {
            // While operation i runs, rslt holds results for 0 to i-1 and null from i on, so an
            // operation can refer only to earlier ones. If operation 0 inserts an issue and gets
            // issue/42 back, operation 1 can read 42 from rslt[0] as a column value.
            for (int i = 0; i < size; i++) {
                // Do it this way so that each operation can refer to the preceding ops.
                rslt[i] = operations.get(i).apply(this, rslt, i);
            }
            // Reached only when every apply returned. An OperationApplicationException or runtime
            // exception skips it, so endTransaction rolls the whole batch back while the exception
            // propagates; change notifications from the individual writes have already been sent
            // by then.
            db.setTransactionSuccessful();
            return rslt;
        } finally {
            // Commits if marked successful and otherwise rolls back; an empty list still opens and
            // commits an empty transaction and returns an empty array.
            db.endTransaction();
        }

    }
}
