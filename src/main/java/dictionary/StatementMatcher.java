/*
 * Declares one boolean test of a string against a SQLite statement.
 */
package dictionary;

import android.database.sqlite.SQLiteStatement;

/**
 * Statement matcher interface
 */

public interface StatementMatcher {

    boolean matches(SQLiteStatement stm, String s);
}
