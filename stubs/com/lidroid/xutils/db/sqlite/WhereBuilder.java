// Working replacement for xUtils 2 (com.lidroid.xutils), which no registry serves: a WHERE clause whose
// values are bound as parameters; "= null" and "!= null" become IS NULL and IS NOT NULL.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().and(column, op, value);
	}

	public WhereBuilder and(String column, String op, Object value) {
		if (sql.length() > 0) {
			sql.append(" AND ");
		}
		sql.append('"').append(column).append('"');
		if (value == null && "=".equals(op)) {
			sql.append(" IS NULL");
		} else if (value == null && "!=".equals(op)) {
			sql.append(" IS NOT NULL");
		} else {
			sql.append(' ').append(op).append(" ?");
			args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
		}
		return this;
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}

	@Override
	public String toString() {
		return sql.toString();
	}
}
