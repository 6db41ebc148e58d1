/*
 * Registers a map function on a view in the current user's Couchbase database. It emits each
 * document whose RELATION is 1 or 3, keyed by the document's _id, with the whole document as the
 * value.
 */
package com.weltefen.db.couchbase.view;

import android.content.Context;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.View;
import com.weltefen.db.couchbase.Couchdb;

import java.util.Map;

public class ChatView {
	public static final String  
				designDocName="yqe",
				byDateViewName="byDate";
	
	public void getMyAttentionOrFansView(final Context context,String veiwname) throws CouchbaseLiteException{
		
		Database database=new Couchdb(context).getDatabase(Couchdb.dbname);
		
		// veiwname is used as a format string filled with "yqe" and "byDate"; for example, "%s/%s"
		// gives "yqe/byDate".
		View view = database.getView(String.format(veiwname, designDocName, byDateViewName));
		// Couchbase Lite rebuilds the index only when the version string "1.0" changes. Editing
		// the map body without changing the version keeps the old results.
		view.setMap(new Mapper() {
			@Override
			public void map(Map<String, Object> document, Emitter emitter) {
				Integer relation = (Integer)document.get("RELATION");
				if(relation !=null  && (relation ==1 || relation ==3)){
					String id=(String)document.get("_id");
					emitter.emit(id, document);
				}
			}
		}, "1.0");

	}

}
