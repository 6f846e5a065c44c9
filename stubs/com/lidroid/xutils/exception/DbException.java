// Working replacement for xUtils 2 (com.lidroid.xutils), which no registry serves: a database error.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(Throwable cause) {
		super(cause);
	}
}
