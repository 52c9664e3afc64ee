// Stand-in for xUtils 2.x's database exception; the xUtils library is not served here.
package com.lidroid.xutils.exception;

/** A failed database operation of DbUtils. */
public class DbException extends Exception {
	public DbException(Throwable cause) {
		super(cause);
	}
}
