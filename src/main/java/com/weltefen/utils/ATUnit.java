/*
 * Mentions are held as two parallel lists of ids and names that must stay the same length. The
 * parsing constructor finds " @id " tokens in text and looks each name up in the mapping. replace
 * turns names back into tokens. toString and toMap export the pairs in list order.
 */
package com.weltefen.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ATUnit {
	private List<String> name = new ArrayList<String>();
	private List<Integer> position;
	private List<String> ids = new ArrayList<String>();
	public ATUnit() {}
	public ATUnit(String text , Map<String , ? > atMapping) {
		this();
		// The pattern matches a space, "@", one or more hex digits, then a space. For example, "
		// @1a2b " yields id 1a2b.
		String regstr = " @[0-9abcdefABCDEF]+ ";
		Pattern pattern = Pattern.compile(regstr);
		Matcher matcher = pattern.matcher(text); //text为需
														//解析的源字符串
		while(matcher.find()){
			String _id = matcher.group();
			_id = _id.substring(2 , _id.length()-1);
			// An id with no mapping gets a null name but is still added, which keeps the lists
			// aligned.
			String _name = (String) atMapping.get(_id);
			ids.add(_id);
			name.add(_name);
		}
	}
	
	/**
	 * 向位置where插入元素名字name与id，where不能大于list中元素个数。
	 * @param where
	 * @param name
	 * @param id
	 */
	public void add(int where , String id , String name){
		// Both lists are changed at the same index, which keeps each id paired with its name.
		this.ids.add(where, id);
		this.name.add(where, name);
	}
	
	public void delete(int where){
		this.ids.remove(where);
		this.name.remove(where);
	}
	
	/**
	 * The output is id@name| for each pair, for example a1@x|b2@y|.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.size() ; i++) {		
			sb.append(ids.get(i)).append("@").append(name.get(i)).append("|");
		}
		return sb.toString();
	}
	
	public String getId(int where){
		return ids.get(where);
	}
	
	public String replace(String str){
		for (int i = 0; i < name.size(); i++) {
			// Only the first literal occurrence of each name is replaced, in list order.
			str = str.replaceFirst(Pattern.quote(name.get(i)), " @"+ids.get(i)+" ");
		}
		return str;
	}
	
	/**
	 * LinkedHashMap keeps list order; with a duplicate id, the later name replaces the earlier one
	 * at the first position.
	 */
	public Map toMap(){
		Map<String , Object > map = new LinkedHashMap<String , Object >();
		for (int i = 0; i < name.size(); i++) {
			map.put(ids.get(i), name.get(i));
		}
		return map;
	}
}
