/*
 * Holds the shared names for the database and its content URIs: each nested class gives a table
 * name, a content URI and that table's column names. DBHelper builds its CREATE TABLE statements
 * from these constants, while QueuedDownloadResumer and IpUtils read and write rows through the
 * content resolver with the CONTENT_URIs and column names. Every TABLE_NAME serves both as the SQL
 * table name and as the last URI segment, so renaming one changes both the schema and the URI.
 * Column constants are plain strings, so two classes that hold the same string name the same
 * column text, and the download tables depend on that.
 */
package com.valronor.stmj.jat.newsstand.bps.database;

import android.net.Uri;

/**
 * Table names, content URIs and column names of the tables that JBSMContentProvider serves; the
 * first column of each table is its primary key.
 */
public final class JBSMContract {
    /**
     * The content resolver routes any URI with this authority to the provider registered under the
     * same string, so the two must stay equal.
     */
    public static final String AUTHORITY = "com.valronor.stmj.jat.newsstand.bps.database.provider";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private JBSMContract() {
    }

    /**
     * Journals keyed by journal_id; DatabaseQueries left-joins them to issue on this column.
     */
    public static final class JournalsTable {
        public static final String TABLE_NAME = "journal";
        /**
         * Example: the authority URI followed by /journal; withAppendedPath encodes the segment,
         * so table names should stay plain words.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String JOURNAL_ID = "journal_id";
        public static final String JOURNAL_TITLE = "journal_title";
        public static final String ISSN = "issn";
    }

    /**
     * Articles keyed by article_id. issue_id and journal_id only hold the matching key values;
     * createTable declares no foreign keys, so the database does not check that those rows exist.
     */
    public static final class ArticleTable {
        public static final String TABLE_NAME = "article";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String ARTICLE_ID = "article_id";
        public static final String ISSUE_ID = "issue_id";
        public static final String JOURNAL_ID = "journal_id";
        public static final String ARTICLE_TITLE = "article_title";
    }

    /**
     * Issues keyed by issue_id. journal_id is the column the journal-issue join matches, so a
     * journal with three issues yields three joined rows.
     */
    public static final class IssueTable {
        public static final String TABLE_NAME = "issue";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String ISSUE_ID = "issue_id";
        public static final String JOURNAL_ID = "journal_id";
        public static final String ISSUE_TITLE = "issue_title";
    }

    /**
     * Links per journal, keyed by link_id; it uses the same column strings as SocietyLinkTable but
     * is a separate table.
     */
    public static final class JournalLinkTable {
        public static final String TABLE_NAME = "journal_link";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String LINK_ID = "link_id";
        public static final String JOURNAL_ID = "journal_id";
        public static final String LINK_URL = "link_url";
    }

    /**
     * Key-value settings with config_key as the primary key, so each key has at most one row;
     * IpUtils reads the value stored under "ip_auth_url".
     */
    public static final class ConfigTable {
        public static final String TABLE_NAME = "config";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String CONFIG_KEY = "config_key";
        public static final String CONFIG_VALUE = "config_value";
    }

    /**
     * Society links, shaped like journal_link and keyed by link_id.
     */
    public static final class SocietyLinkTable {
        public static final String TABLE_NAME = "society_link";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String LINK_ID = "link_id";
        public static final String JOURNAL_ID = "journal_id";
        public static final String LINK_URL = "link_url";
    }

    /**
     * Sections keyed by section_id, each tied to an article through article_id.
     */
    public static final class SectionTable {
        public static final String TABLE_NAME = "section";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String SECTION_ID = "section_id";
        public static final String ARTICLE_ID = "article_id";
        public static final String SECTION_TITLE = "section_title";
    }

    /**
     * Media types keyed by media_id, so one article can have several rows.
     */
    public static final class ArticleMediaTypeTable {
        public static final String TABLE_NAME = "article_media_type";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String MEDIA_ID = "media_id";
        public static final String ARTICLE_ID = "article_id";
        public static final String MEDIA_TYPE = "media_type";
    }

    /**
     * Authors keyed by author_id, so one article can list many authors through article_id.
     */
    public static final class AuthorTable {
        public static final String TABLE_NAME = "author";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String AUTHOR_ID = "author_id";
        public static final String ARTICLE_ID = "article_id";
        public static final String AUTHOR_NAME = "author_name";
    }

    /**
     * article_id is the primary key here, so each article has at most one date.
     */
    public static final class ArticleDateTable {
        public static final String TABLE_NAME = "article_date";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String ARTICLE_ID = "article_id";
        public static final String ARTICLE_DATE = "article_date";
    }

    /**
     * Keyed by journal_id, so there is one aim-and-scope text per journal; the text column shares
     * the table's name, which SQL allows.
     */
    public static final class AimAndScopeTable {
        public static final String TABLE_NAME = "aim_and_scope";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String JOURNAL_ID = "journal_id";
        public static final String AIM_AND_SCOPE = "aim_and_scope";
    }

    /**
     * Editors and board members keyed by editor_id, each tied to a journal.
     */
    public static final class EditorsAndBoardTable {
        public static final String TABLE_NAME = "editors_and_board";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String EDITOR_ID = "editor_id";
        public static final String JOURNAL_ID = "journal_id";
        public static final String EDITOR_NAME = "editor_name";
    }

    /**
     * One file size per article, keyed by article_id and stored as TEXT.
     */
    public static final class FileSizeTable {
        public static final String TABLE_NAME = "file_size";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String ARTICLE_ID = "article_id";
        public static final String FILE_SIZE = "file_size";
    }

    /**
     * Both columns are ids, and article_id is the key, so an article appears at most once,
     * together with its journal.
     */
    public static final class NewAipTable {
        public static final String TABLE_NAME = "new_aip_table";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String ARTICLE_ID = "article_id";
        public static final String JOURNAL_ID = "journal_id";
    }

    /**
     * Highlights keyed by highlight_id, several per article.
     */
    public static final class HighlightObjectTable {
        public static final String TABLE_NAME = "highlight_object";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String HIGHLIGHT_ID = "highlight_id";
        public static final String ARTICLE_ID = "article_id";
        public static final String HIGHLIGHT_TEXT = "highlight_text";
    }

    /**
     * Announcements keyed by announcement_id, several per journal.
     */
    public static final class AnnouncementsTable {
        public static final String TABLE_NAME = "announcements";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String ANNOUNCEMENT_ID = "announcement_id";
        public static final String JOURNAL_ID = "journal_id";
        public static final String ANNOUNCEMENT_TEXT = "announcement_text";
    }

    /**
     * License texts keyed by license_id.
     */
    public static final class LicenseTable {
        public static final String TABLE_NAME = "license";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String LICENSE_ID = "license_id";
        public static final String LICENSE_TEXT = "license_text";
    }

    /**
     * Keyed by auth_type, so there is one row for each way of authenticating; IpUtils writes the
     * "ip" row. SQLite ignores case in table names, so "AuthenticationTbl" matches in any case.
     */
    public static final class AuthenticationTable {
        public static final String TABLE_NAME = "AuthenticationTbl";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String AUTH_TYPE = "auth_type";
        /**
         * This is a TEXT column: a boolean put through ContentValues is bound as 1 or 0 and read
         * back as the text "1" or "0".
         */
        public static final String IS_AUTHENTICATED = "is_authenticated";
        public static final String INSTITUTION_NAME = "institution_name";
    }

    /**
     * Keyed by article_id, so one article holds one rank.
     */
    public static final class TopArticlesTable {
        public static final String TABLE_NAME = "top_articles";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String ARTICLE_ID = "article_id";
        public static final String JOURNAL_ID = "journal_id";
        /**
         * rank is TEXT, so ORDER BY rank compares strings, and "10" sorts before "2".
         */
        public static final String RANK = "rank";
    }

    /**
     * Key-value dates keyed by date_key.
     */
    public static final class DatesTable {
        public static final String TABLE_NAME = "dates";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String DATE_KEY = "date_key";
        public static final String DATE_VALUE = "date_value";
    }

    /**
     * One open-access flag per article; a boolean written through ContentValues is stored as "1"
     * or "0".
     */
    public static final class OpenAccessTable {
        public static final String TABLE_NAME = "open_access";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String ARTICLE_ID = "article_id";
        public static final String IS_OPEN_ACCESS = "is_open_access";
    }

    /**
     * App-wide feeds keyed by feed_id.
     */
    public static final class FeedCentralAppTable {
        public static final String TABLE_NAME = "feed_central_app";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String FEED_ID = "feed_id";
        public static final String FEED_TITLE = "feed_title";
        public static final String FEED_URL = "feed_url";
    }

    /**
     * Per-journal feeds; feed_id is the key, so each feed row names exactly one journal.
     */
    public static final class FeedCentralJournalTable {
        public static final String TABLE_NAME = "feed_central_journal";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String FEED_ID = "feed_id";
        public static final String JOURNAL_ID = "journal_id";
        public static final String FEED_URL = "feed_url";
    }

    /**
     * Entries keyed by entry_id and tied to a feed through feed_id, the same column string both
     * feed tables use.
     */
    public static final class FeedEntriesTable {
        public static final String TABLE_NAME = "feed_entries";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String ENTRY_ID = "entry_id";
        public static final String FEED_ID = "feed_id";
        public static final String ENTRY_TITLE = "entry_title";
    }

    /**
     * One theme color per journal, keyed by journal_id.
     */
    public static final class JournalThemesTable {
        public static final String TABLE_NAME = "journal_themes";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String JOURNAL_ID = "journal_id";
        public static final String THEME_COLOR = "theme_color";
    }

    /**
     * App themes keyed by theme_id.
     */
    public static final class AppThemeTable {
        public static final String TABLE_NAME = "app_theme";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String THEME_ID = "theme_id";
        public static final String THEME_COLOR = "theme_color";
    }

    /**
     * search_text is the key, so each search text is stored once; repeating a search needs an
     * update or a replace, not a plain insert.
     */
    public static final class SearchHistoryTable {
        public static final String TABLE_NAME = "search_history";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String SEARCH_TEXT = "search_text";
        public static final String SEARCH_TIME = "search_time";
    }

    /**
     * Users keyed by user_id.
     */
    public static final class UsersTable {
        public static final String TABLE_NAME = "users";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String USER_ID = "user_id";
        public static final String USER_NAME = "user_name";
    }

    /**
     * Journal-user pairs keyed by their own journal_user_id, so the same pair can sit under two
     * different ids.
     */
    public static final class JournalUserTable {
        public static final String TABLE_NAME = "journal_user";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String JOURNAL_USER_ID = "journal_user_id";
        public static final String JOURNAL_ID = "journal_id";
        public static final String USER_ID = "user_id";
    }

    /**
     * QueuedDownloadResumer fetches these one at a time, in rowid order.
     */
    public static final class SequentialDownloadTable {
        public static final String TABLE_NAME = "sequential_download";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String DOWNLOAD_ID = "download_id";
        public static final String DOWNLOAD_URL = "download_url";
        public static final String FILE_NAME = "file_name";
    }

    /**
     * QueuedDownloadResumer fetches these several at once. The column strings equal
     * SequentialDownloadTable's because both queues are read and deleted with the Sequential
     * constants, so they must stay equal.
     */
    public static final class ParallelDownloadTable {
        public static final String TABLE_NAME = "parallel_download";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String DOWNLOAD_ID = "download_id";
        public static final String DOWNLOAD_URL = "download_url";
        public static final String FILE_NAME = "file_name";
    }

    /**
     * Push segments keyed by segment_id.
     */
    public static final class PushSegmentTable {
        public static final String TABLE_NAME = "push_segment";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String SEGMENT_ID = "segment_id";
        public static final String SEGMENT_NAME = "segment_name";
    }

    /**
     * Push sections keyed by section_id; it shares that column string with SectionTable's key but
     * is a separate table.
     */
    public static final class PushSectionTable {
        public static final String TABLE_NAME = "push_section";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        public static final String SECTION_ID = "section_id";
        public static final String SECTION_NAME = "section_name";
    }
}
