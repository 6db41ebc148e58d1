// Stand-in for xUtils 2's Selector: Selector.from(Class).where(column, op, value) builds a parameterized WHERE
// clause for DbUtils.findFirst / findAll. (stubs/, see README)
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Selector {

	private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "LIKE",
			"NOT LIKE");

	private final Class<?> entityType;
	private final StringBuilder where = new StringBuilder();
	private final List<String> whereArgs = new ArrayList<String>();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		return and(columnName, op, value);
	}

	public Selector and(String columnName, String op, Object value) {
		String operator = op.trim().toUpperCase(Locale.US);
		if (!OPERATORS.contains(operator)) {
			throw new IllegalArgumentException("Selector: unsupported operator " + op);
		}
		if (where.length() > 0) {
			where.append(" AND ");
		}
		where.append('"').append(columnName.replace("\"", "\"\"")).append('"');
		if (value == null) {
			if (operator.equals("=")) {
				where.append(" IS NULL");
			} else if (operator.equals("!=") || operator.equals("<>")) {
				where.append(" IS NOT NULL");
			} else {
				throw new IllegalArgumentException("Selector: null value with operator " + op);
			}
			return this;
		}
		where.append(' ').append(operator).append(" ?");
		if (value instanceof Boolean) {
			whereArgs.add((Boolean) value ? "1" : "0");
		} else {
			whereArgs.add(String.valueOf(value));
		}
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The condition without the WHERE keyword, or null when there is none. */
	public String getWhereClause() {
		return where.length() == 0 ? null : where.toString();
	}

	public String[] getWhereArgs() {
		return whereArgs.toArray(new String[0]);
	}
}
