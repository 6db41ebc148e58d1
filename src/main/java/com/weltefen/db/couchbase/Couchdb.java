/*
 * Keeps one Couchbase Lite database per user. The database name is the prefix "yqe" plus the
 * mobile number read from preferences in the constructor, so mobile "42" opens "yqe42". A single
 * Manager sits in a static field that all instances share. Every data method fetches the database
 * from that Manager again and stores it in the database field before using it. addDB creates
 * regular documents, and updateDB and deleteDB change or remove them. Local documents are stored
 * under names the caller picks, through the addLocalDocument methods, getExistingLocalDocumentById
 * and deleteDocumentById.
 */
package com.weltefen.db.couchbase;

import android.content.Context;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Manager;
import com.couchbase.lite.android.AndroidContext;
import com.weltefen.utils.PreferenceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Couchdb {
	/**
	 * Shared by all instances. Only a constructor call that finds it null creates it, and
	 * setManager replaces it for every instance.
	 */
	private static Manager manager;
	private Database database;
	String mobile;
	public static final String dbname="yqe";
	/**
	 * Only addDB sets this. deleteDB removes the document with this id, so it acts on the document
	 * made by the latest addDB on the same instance.
	 */
	String docId;
	
	public Couchdb(Context context){
		// The number is read once here, so a later change to the preference does not change the
		// database name this instance uses.
		mobile = PreferenceUtils.getInstance(context).getSettingUserMOBILE();
		try {
			if (manager==null)
				manager = new Manager(new AndroidContext(context),Manager.DEFAULT_OPTIONS);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void isValidDatabaseName() {
		// Checks the full per-user name, not the bare prefix. The result is only printed; nothing
		// is thrown or returned.
		boolean isValidName = Manager.isValidDatabaseName(dbname+mobile);
		if (!isValidName) {
			System.out.println("is not ValidDatabaseName");
		}
	}
	
	public void addDB(Map<String,Object> property) throws CouchbaseLiteException{

		database = manager.getDatabase(dbname+mobile);
		
		// createDocument assigns a generated id, so each call adds a new document instead of
		// overwriting one.
		Document document = database.createDocument();
		try {
			document.putProperties(property);
			System.out.println("Document written to database named "+dbname+mobile 
					+ " with ID = " + document.getId());
			System.out.println("------>add:"+document.getUserProperties());

		} catch (CouchbaseLiteException e) {
			e.printStackTrace();
		}
		// Runs whether or not putProperties succeeded, because its exception is caught above.
		this.docId = document.getId();
		System.out.println("docId:"+docId);

	}

	
	public void addLocalDocument(String docName,Map<String,Object> property) throws CouchbaseLiteException{
		database = manager.getDatabase(dbname+mobile);
		// Local documents are addressed by the caller's name and are not replicated. The read-back
		// below only prints what was stored.
		database.putLocalDocument(docName, property);
			System.out.println("Document written to database named "+dbname+mobile 
					);
			Map<String, Object> docProperies = database.getExistingLocalDocument(docName);
			System.out.println("------>add:"+docProperies);
	}
	
	
	public Map<String,Object> getExistingLocalDocumentById(String docId) throws CouchbaseLiteException{
		
		database = manager.getDatabase(dbname+mobile);
		
		database.getExistingLocalDocument(docId);
		
		System.out.println("----->getExistingLocalDocumentById:"+database.getExistingLocalDocument(docId));
		
		return database.getExistingLocalDocument(docId);
		
	}
	
	/**
	 * Unlike addLocalDocumentIfNone, this replaces an existing entry. After the delete and put,
	 * only the keys in property remain; nothing from the old entry is merged in.
	 */
	public void addLocalDocumentNoRepeat(String docName,Map<String,Object> property) throws CouchbaseLiteException{
		
		database = manager.getDatabase(dbname+mobile);
		
		Map<String, Object> doc=database.getExistingLocalDocument(docName);//如果存在这个文档就获取出来，否则返回null
		if(doc !=null){
			database.deleteLocalDocument(docName);//存在就删除了在添加进去
		}
		database.putLocalDocument(docName, property);
		
		System.out.println("Document written to database named "+dbname+mobile 
				);
		Map<String, Object> docProperies = database.getExistingLocalDocument(docName);
		System.out.println("------>addLocalDocumentNoRepeat:"+docProperies);
	}
	
	
	/**
	 * An existing entry is left as it is, so two calls with different maps keep the first map.
	 */
	public void addLocalDocumentIfNone(String docName,Map<String,Object> property) throws CouchbaseLiteException{
		
		database = manager.getDatabase(dbname+mobile);
		
		Map<String, Object> doc=database.getExistingLocalDocument(docName);
		if(doc ==null){
			database.putLocalDocument(docName, property);
		}
	}
	
	
	
	public void updateDB(Map<String,Object> property,String docName) throws CouchbaseLiteException{
		
		database = manager.getDatabase(dbname+mobile);
		
		Document document = database.getDocument(docName);

		// The new values are laid over a copy of the stored ones (which carries "_rev"), so the
		// caller's map is left as it was.
		Map<String,Object> updated = new HashMap<String,Object>(document.getProperties());
		// The caller's keys win. Stored {NAME: a, AGE: 1} with property {AGE: 2} saves {NAME: a,
		// AGE: 2} together with the stored revision.
		updated.putAll(property);
		
		try {
			document.putProperties(updated);
			System.out.println("------->update:"+document.getUserProperties());

		} catch (CouchbaseLiteException e) {
			e.printStackTrace();
		}
	}
	
	
	public void deleteDB() throws CouchbaseLiteException{
		
		database = manager.getDatabase(dbname+mobile);
		
		Document document = database.getDocument(docId);
		
		try {
			document.delete();
		} catch (CouchbaseLiteException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Removes a local document by name, the counterpart of the addLocalDocument methods. Regular
	 * documents written by addDB are not affected.
	 */
	public void deleteDocumentById(String docId)throws CouchbaseLiteException{
		
		database = manager.getDatabase(dbname+mobile);
		
		database.deleteLocalDocument(docId);
		
	}
	
	
	public Manager getManager() {
		return manager;
	}

	public void setManager(Manager manager) {
		Couchdb.manager = manager;
	}

	/**
	 * The argument is only a prefix and mobile is appended. Passing dbname therefore returns the
	 * same per-user database that the other methods use.
	 */
	public Database getDatabase(String database) throws CouchbaseLiteException {
		return manager.getDatabase(database+mobile);
	}

	/**
	 * Whatever is set here is overwritten the next time a data method fetches the database from
	 * the manager.
	 */
	public void setDatabase(Database database) {
		this.database = database;
	}
    
}
