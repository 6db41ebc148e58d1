package com.weltefen.domain;

/**
 * The login transkey kept in the local xUtils database (table "Transkey"); written after login or
 * registration with DbUtils.saveBindingIdAll, read back with findFirst, deleted on logout.
 */
public class Transkey {

	/** Local row key, set by DbUtils when the row is saved. */
	private int id;

	/**
	 * xUtils uses the field name as the column name, so renaming it changes the stored column.
	 */
	private String TANSKEY;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTANSKEY() {
		return TANSKEY;
	}

	public void setTANSKEY(String tANSKEY) {
		TANSKEY = tANSKEY;
	}
}
