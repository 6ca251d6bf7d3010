/*
 * Converts between Date and the text forms SQLite stores, and prepares SQL text by filling two
 * placeholders. All parsing goes through one strict, null-tolerant helper, so every reader returns
 * null instead of throwing on bad text. Formatting uses Locale.US, so digits never follow the
 * device's language.
 */
package com.allevan.android.goevent.gcframework.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.allevan.android.goevent.goframework.tag.ListTagFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SQLite helpers: dates as SQLite writes them, and the placeholders of the requests.
 */
public class GCSQLiteUtils {

	private static final String TAG = GCSQLiteUtils.class.getSimpleName();

	/** Runs the query, or gives null when there is no database or the query fails. */
	public static Cursor rawQuery(SQLiteDatabase database, String sql) {
		if (database == null) {
			return null;
		}
		try {
			// Selection arguments are null, so every value must already be written into the SQL
			// text. Any exception, including a syntax error, is logged and turned into null.
			return database.rawQuery(sql, null);
		} catch (Exception e) {
			Log.e(TAG, "Query failed: " + sql, e);
			return null;
		}
	}

	public static Date dateFromSQLiteDate(String value) {
		// parse reads from the start of the text and ignores what follows, so a datetime such as
		// "2018-07-06 20:00:00" also yields its date.
		return parse("yyyy-MM-dd", value);
	}

	public static Date timeFromSQLiteDate(String value) {
		// Tries seconds first: "20:00" fails the strict HH:mm:ss parse and is retried as HH:mm.
		Date time = parse("HH:mm:ss", value);
		return time != null ? time : parse("HH:mm", value);
	}

	public static Date datetimeFromSQLiteDate(String value) {
		Date datetime = parse("yyyy-MM-dd HH:mm:ss", value);
		return datetime != null ? datetime : parse("yyyy-MM-dd HH:mm", value);
	}

	public static String sqliteDatetimeString(Date date) {
		// A new SimpleDateFormat is made per call because that class is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}

	public static String sqliteDateString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	/** The request with ##TAG_FILTER## and ##SORT_ORDER## filled, its tag filter joining a WHERE clause. */
	public static String sqliteRequestsFormat(String request, ListTagFormatter formatter, String sortOrder) {
		return sqliteRequestsFormat(request, formatter, true, sortOrder);
	}

	/**
	 * Fills ##TAG_FILTER## with the formatter's condition, as "AND (condition)" when the placeholder
	 * stands inside a WHERE clause, else as "WHERE (condition)"; no condition leaves it empty.
	 * ##SORT_ORDER## takes the sort order, or nothing.
	 */
	public static String sqliteRequestsFormat(String request, ListTagFormatter formatter, boolean tagInWhere, String sortOrder) {
		String condition = formatter != null ? formatter.getTagCondition() : null;
		// For example, a condition "tag_id = 3" gives "AND (tag_id = 3)" inside a WHERE and "WHERE
		// (tag_id = 3)" otherwise. The parentheses keep an OR inside the condition from escaping.
		String tagFilter = condition == null || condition.isEmpty() ? "" : (tagInWhere ? "AND (" : "WHERE (") + condition + ")";
		// Every occurrence of each placeholder is replaced. A request without placeholders is
		// returned unchanged, and a null request throws.
		return request.replace("##TAG_FILTER##", tagFilter).replace("##SORT_ORDER##", sortOrder != null ? sortOrder : "");
	}

	private static Date parse(String pattern, String value) {
		if (value == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		// Non-lenient, so an impossible date such as "2018-02-30" gives null rather than rolling
		// over into March.
		format.setLenient(false);
		try {
			return format.parse(value);
		} catch (ParseException e) {
			return null;
		}
	}
}
