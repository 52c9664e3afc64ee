// Stand-in for xUtils 2.x's where-clause builder; the xUtils library is not served here.
package com.lidroid.xutils.db.sqlite;

/** One "column op ?" condition with its value, bound as an argument. */
public class WhereBuilder {
	private final String clause;
	private final String[] args;

	private WhereBuilder(String columnName, String op, Object value) {
		clause = columnName + " " + op + " ?";
		args = new String[] { String.valueOf(value) };
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder(columnName, op, value);
	}

	public String getClause() {
		return clause;
	}

	public String[] getArgs() {
		return args;
	}
}
