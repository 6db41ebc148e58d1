/*
 * Robolectric tests for Couchdb that run against the application context; before each test,
 * Screens.setUp runs and a value from Screens.newMobile is saved as the user mobile setting, then
 * each test calls Couchdb methods and checks what is stored.
 */
package com.weltefen.db.couchbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.weltefen.Screens;
import com.weltefen.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The signed-in user's local store. */
@RunWith(RobolectricTestRunner.class)
public class CouchdbTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Screens.setUp();
		PreferenceUtils.getInstance(context).setSettingUserMOBILE(Screens.newMobile());
	}

	@Test
	public void anUpdateChangesTheGivenFieldsAndKeepsTheOthers() throws Exception {
		Couchdb couchdb = new Couchdb(context);
		couchdb.addDB(new HashMap<String, Object>(Map.of("NAME", "小明", "message", "你好")));
		Map<String, Object> change = new HashMap<String, Object>(Map.of("NAME", "小红"));
		// The id is read from the same instance right after addDB, so both calls must share one
		// Couchdb.
		couchdb.updateDB(change, couchdb.docId);
		assertEquals(Map.of("NAME", "小红", "message", "你好"),
				couchdb.getDatabase(Couchdb.dbname).getDocument(couchdb.docId).getUserProperties());
		// Confirms the map passed to updateDB still holds only the changed field.
		assertEquals(Map.of("NAME", "小红"), change);
	}

	@Test
	public void aLocalDocumentIsDeletedThroughANewInstance() throws Exception {
		new Couchdb(context).addLocalDocument("cache", new HashMap<String, Object>(Map.of("ICON", "f1")));
		// Each step uses a new instance, so the delete and the lookup must find the document by
		// its id alone.
		new Couchdb(context).deleteDocumentById("cache");
		assertNull(new Couchdb(context).getExistingLocalDocumentById("cache"));
	}
}
