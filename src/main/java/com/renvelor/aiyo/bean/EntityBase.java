package com.renvelor.aiyo.bean;

/**
 * Base of the beans kept in the local database; id is the table's auto-increment key.
 */
public abstract class EntityBase {
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
