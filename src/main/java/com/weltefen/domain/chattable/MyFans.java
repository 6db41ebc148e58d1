/*
 * Row model for the local "MyFans" table, mapped by xUtils through @Table and the private fields
 * with their accessors. It has the same fields as MyAttention and differs only in the table name,
 * so the two sets of profile rows stay apart. The fields "_id" and "RELATION" share their names
 * with the document keys that ChatView's map reads.
 */
package com.weltefen.domain.chattable;

import com.lidroid.xutils.db.annotation.Table;

@Table(name="MyFans")
public class MyFans {
	
	/**
	 * Numeric row key of this table, kept apart from the string _id.
	 */
	private int id;
	
	/**
	 * Same name as the "_id" key ChatView uses as the view key.
	 */
	private String _id;
	
	private String MOBILE;
	
	private String NAME;     
	
	private int AGE;
	
	private String COLLEGE;
	
	private String SCHOOL;
	
	private String ICON;
	
	private String ABOUT;
	
	private String SEX;
	
	private int ULEVEL;
	
	private String VINFO;
	
	private long REGDATE;
	
	private String [] INTEREST;
	
	/**
	 * Same key that ChatView filters on, where only the values 1 and 3 are emitted.
	 */
	private int RELATION;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getMOBILE() {
		return MOBILE;
	}
	public void setMOBILE(String mOBILE) {
		// Field and parameter differ only in letter case, so this assignment sets the field
		// directly.
		MOBILE = mOBILE;
	}
	public String getNAME() {
		return NAME;
	}
	public void setNAME(String nAME) {
		NAME = nAME;
	}
	public int getAGE() {
		return AGE;
	}
	public void setAGE(int aGE) {
		AGE = aGE;
	}
	public String getCOLLEGE() {
		return COLLEGE;
	}
	public void setCOLLEGE(String cOLLEGE) {
		COLLEGE = cOLLEGE;
	}
	public String getSCHOOL() {
		return SCHOOL;
	}
	public void setSCHOOL(String sCHOOL) {
		SCHOOL = sCHOOL;
	}
	public String getICON() {
		return ICON;
	}
	public void setICON(String iCON) {
		ICON = iCON;
	}
	public String getABOUT() {
		return ABOUT;
	}
	public void setABOUT(String aBOUT) {
		ABOUT = aBOUT;
	}
	public String getSEX() {
		return SEX;
	}
	public void setSEX(String sEX) {
		SEX = sEX;
	}
	public int getULEVEL() {
		return ULEVEL;
	}
	public void setULEVEL(int uLEVEL) {
		ULEVEL = uLEVEL;
	}
	public String getVINFO() {
		return VINFO;
	}
	public void setVINFO(String vINFO) {
		VINFO = vINFO;
	}
	public long getREGDATE() {
		return REGDATE;
	}
	public void setREGDATE(long rEGDATE) {
		REGDATE = rEGDATE;
	}
	public String[] getINTEREST() {
		return INTEREST;
	}
	/**
	 * Keeps the passed array by reference, so changes the caller makes to it later are visible
	 * through getINTEREST.
	 */
	public void setINTEREST(String[] iNTEREST) {
		INTEREST = iNTEREST;
	}
	public int getRELATION() {
		return RELATION;
	}
	public void setRELATION(int rELATION) {
		RELATION = rELATION;
	}

}
