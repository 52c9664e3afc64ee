// Stand-in for xUtils 2.x's query builder; the xUtils library is not served here.
package com.lidroid.xutils.db.sqlite;

/** A query on the table of an entity class, with an optional where condition. */
public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		where = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public WhereBuilder getWhere() {
		return where;
	}
}
