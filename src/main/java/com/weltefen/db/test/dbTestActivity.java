/*
 * Test screen for the xUtils database helper. One button saves a User named "testdb" and the other
 * prints every stored User's name. ViewUtils.inject binds the button fields and the @OnClick
 * methods to the inflated layout, so no listeners are set by hand.
 */
package com.weltefen.db.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.weltefen.R;
import com.weltefen.domain.User;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ShowToast")
public class dbTestActivity extends Activity
{
	
	@ViewInject(R.id.button1)
	private Button button1;
	
	@ViewInject(R.id.button2)
	private Button button2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testdb);
		// Must come after setContentView, because injection looks up R.id.button1 and R.id.button2
		// in the layout set there.
		ViewUtils.inject(this);
	}
	
	@OnClick(R.id.button1)
    public void createDB(View view) throws DbException{
		
		DbUtils db = DbUtils.create(this);
		
		User user=new User();
		user.setUsername("testdb");
		
		System.out.println("------------>dbTestActivityDbUtils"+db);
		
		List<User> list=new ArrayList<User>();
		list.add(user);
		
		System.out.println("---------->createlist:"+list);
		// Saves the list and sets the generated row id on each entity. Each click adds another
		// row.
		db.saveBindingIdAll(list);
	}
	

	@OnClick(R.id.button2)
    public void findDB(View view){
		
		 DbUtils db = DbUtils.create(this);
		 
		 System.out.println("------------>dbTestActivity"+db);
		 
		 try {
			// A DbException is caught below and only printed, so the screen shows nothing when a
			// read fails.
			List<User> list=db.findAll(User.class);
			
			System.out.println("----------->findlist:"+list);
			
			for(User user:list){
				
				System.out.println("------------>"+user.getUsername());
				
			}
			
		} catch (DbException e) {
			e.printStackTrace();
		}
	}	  
}
