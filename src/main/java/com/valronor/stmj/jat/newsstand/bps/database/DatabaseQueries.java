package com.valronor.stmj.jat.newsstand.bps.database;

import com.valronor.stmj.jat.newsstand.bps.database.JBSMContract.IssueTable;
import com.valronor.stmj.jat.newsstand.bps.database.JBSMContract.JournalsTable;

/**
 * SQL of the provider's join URIs.
 */
public final class DatabaseQueries {

    private DatabaseQueries() {
    }

    /**
     * Each journal with each of its issues; a journal without issues comes once, with null issue
     * columns.
     */
    public static String getQueryForJournalIssueJoin() {
        // Only two issue columns are added; issue.journal_id is left out so the result has no
        // second journal_id column. There is no ORDER BY, so the row order is not fixed.
        return "SELECT " + JournalsTable.TABLE_NAME + ".*, " + IssueTable.TABLE_NAME + "." + IssueTable.ISSUE_ID
                + ", " + IssueTable.TABLE_NAME + "." + IssueTable.ISSUE_TITLE
                + " FROM " + JournalsTable.TABLE_NAME + " LEFT JOIN " + IssueTable.TABLE_NAME
                + " ON " + JournalsTable.TABLE_NAME + "." + JournalsTable.JOURNAL_ID
                + " = " + IssueTable.TABLE_NAME + "." + IssueTable.JOURNAL_ID;
    }
}
