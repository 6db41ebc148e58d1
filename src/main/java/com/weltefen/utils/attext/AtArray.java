/*
 * Keeps text as a doubly linked list of segments behind an empty head node, each segment storing
 * its [start, end) offsets in the whole text. A segment is either plain text or a mention that
 * carries a uid. Edits enter at the head and recurse along suffix links: later nodes shift their
 * offsets, and the node holding the position splices or splits. A delete that touches a mention
 * removes all of it, while a plain insert inside a mention turns it back into plain text. tranStr
 * writes mentions back as "@uid " while filling a uid-to-name map, which is the form the string
 * constructor parses.
 */
package com.weltefen.utils.attext;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.Log;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AtArray {
	/**
	 * One segment; [start, end) are offsets in the whole text covering content, and prefix and
	 * suffix are its neighbours.
	 */
	static class Node{
		
		protected Node suffix;
		protected Node prefix;
		protected int end = 0;
		protected int start = 0;
		protected StringBuffer content  = new StringBuffer();
		
		public Node(String string, int position,Node prefix) {
			this.prefix = prefix;
			content = new StringBuffer(string);
			start = position;
			end = start + string.length();
		}

		// Empty head node of the list
		public Node() {
		}

		/**
		 * Adds len to this node and, recursively, to every node after it; used once a new segment
		 * has been spliced in front of them.
		 */
		private void shift(int len){
			this.start += len;
			this.end += len;
			if(suffix != null)
				suffix.shift(len);
		}

		/**
		 * The range is half-open and given in offsets from before the delete, and the same range
		 * is passed down. Example: "hello" at [10,15) with delete(12,14) keeps "heo" at [10,13),
		 * and a node at [20,25) just moves back to [18,23).
		 */
		public void delete(int start , int end){
			
			//Node lies entirely after the deleted range
			if(this.start >= end){
				this.start -= end-start;
				this.end -= end - start;
				if(suffix!=null)
					suffix.delete(start, end);
				return;
			}
			
			//Node lies entirely before the deleted range
			if(this.end < start){
				suffix.delete(start, end);
				return;
			}
			
			//Real intersection
			int  delStart = start <= this.start ? 0 : start - this.start;
			int delEnd = end >= this.end ? content.length() : end - this.start;
			content.delete(delStart, delEnd);
			
			if(this.start > start)
				this.start = start;
			
			// this.start has already been moved to the range start when the node began inside
			// the range.
			this.end = content.length() + this.start;
			
			if(suffix!=null)
				suffix.delete(start, end);
			
		}
		
		/**
		 * Appends a new node only at the last node when the position is at or past its end. The
		 * shift runs before the inside test, so a node that has just moved no longer matches it. A
		 * position equal to a non-last node's end is taken by the next node, whose start equals
		 * it.
		 */
		public void insert(String string, int position){
			System.out.println("insert "+string+" start:"+this.start+" | end:"+this.end+" | position:"+position);
			int len = string.length();
			if(this.end <= position && suffix == null){
				Node suf= new Node(string,position,this);
				suffix = suf;
				return;
			}
			//Node lies after the insertion point
			if(this.start > position){
				this.start += len;
				this.end += len;
			}
			
			if(this.start <= position && this.end > position){
				int point = position - this.start;
				content.insert(point, string);
				this.end += len;
			}
			
			if(suffix!=null)
				suffix.insert(string, position);
		}
		
		/**
		 * Example: "hello" at [0,5) with "Bob" inserted at 2 becomes "he" [0,2), a mention "Bob"
		 * [2,5) and a new plain node "llo" [5,8).
		 */
		public void insert(String string, int position, String uid){
			int len = string.length();
			System.out.println("@insert "+string+" start:"+start+" | end:"+end+" | position:"+position);
			if(this.end <= position ){
				if(suffix == null){
					Node suf = new AtNode(string,position,this,uid);
					suffix = suf;
					return;
				}else if(this.end == position){
					Node suf = new AtNode(string, position, this, uid);
					suffix.prefix = suf;
					suf.suffix =suffix;
					suffix = suf;
					suf.suffix.shift(len);
				}else{
					suffix.insert(string,position,uid);
				}
			}else if(this.start > position ){
				this.start += len;
				this.end += len;
				if(suffix != null)
					suffix.insert(string, position, uid);
			}
			else if(this.start <= position && this.end > position){
				int point = position - this.start;
				AtNode atNode = new AtNode(string, position, this, uid);
				Node atSuf = new Node(content.substring(point,content.length()),position + len,atNode);
				if(suffix!=null)
					suffix.prefix = atSuf;
				atSuf.suffix = suffix;
				atNode.suffix = atSuf;
				
				content.delete(point, content.length());
				this.end = position;
				this.suffix = atNode;
				
				// Every later node starts past position, so passing the insert on only shifts them
				// by len.
				if(atSuf.suffix!=null)
					atSuf.suffix.insert(string, position, uid);
			}
			
			
		}
		
		/**
		 * Type 0 prints the text and type 1 adds offsets; any other value, such as the 2 used for
		 * mentions, prints nothing but still walks the list.
		 */
		public void print(int type){
			switch(type){
				case 0:
					System.out.println(" "+this.content.toString());
					break;
				case 1:
					System.out.println("array content:"+this.content+" start:"+this.start+" end:"+this.end);
					break;
			}
			
			if(suffix !=null)
				suffix.print(type);
		}
		
		/**
		 * Side effect: an empty plain node other than the head is unlinked while the text is
		 * built, so the constructor's toString calls also drop the empty segments it appended.
		 */
		public String toString(){
			String str = "";
			if(this.content.length()==0 && prefix != null){
				prefix.suffix = this.suffix;
				if(this.suffix != null)
					this.suffix.prefix = prefix;
				
				str = this.suffix==null ? "" : this.suffix.toString();
			}else
				str = this.content.toString() + (this.suffix!=null?this.suffix.toString():"");
			return str;
		}
		
		public String tranStr(Map<String, String> atMapping){
			return this.content.toString() + (this.suffix!=null?this.suffix.tranStr(atMapping):"");
		}
		
		public void setText(SpannableString span) {
			if(this.suffix!=null)
				this.suffix.setText(span);
		}
		
	}
	
	static class AtNode extends Node{
		
		private String uid;
		
		public AtNode(String string, int position, Node prefix, String uid) {
			super(string, position, prefix);
			this.uid = uid;
		}

		/**
		 * At or past the end it appends or splices a plain node. From start up to end it swaps
		 * this mention for a plain node with the same text and offsets and inserts into that, so
		 * the mention is lost.
		 */
		public void insert(String string, int position){
			int len = string.length();
			if(this.end <= position ){
				if(suffix == null){
					Node suf = new Node(string,position,this);
					suffix = suf;
				}else if(this.end == position){
					Node suf = new Node(string, position, this);
					suffix.prefix = suf;
					suf.suffix =suffix;
					suffix = suf;
					suf.suffix.shift(len);
				}else{
					suffix.insert(string,position);
				}
			}else if(this.start > position ){
				this.start += len;
				this.end += len;
				if(suffix != null)
					suffix.insert(string, position);
			}else if(this.start <= position && this.end > position){
				Node replace = new Node(this.content.toString(),this.start,this.prefix);
				prefix.suffix = replace;
				replace.suffix = this.suffix;
				replace.insert(string, position);
			}
		}
		
		/**
		 * Example: a mention at [4,8) with delete(6,7) widens the range to [4,8) and unlinks
		 * itself, and later nodes move back by 4.
		 */
		public void delete(int start , int end){
			
			//Overlaps the deleted range: the whole mention is removed
			if(this.start < end && this.end > start ){
				if(start > this.start)
					start = this.start;
				if(end < this.end)
					end = this.end;
				prefix.suffix = suffix;
				if(suffix != null)
					suffix.delete(start, end);
				
			}else
				super.delete(start, end);
			
		}
		
		public void insert(String string, int position, String uid){
			if(this.start <= position && this.end > position){
				Node replace = new Node(this.content.toString(),this.start,this.prefix);
				prefix.suffix = replace;
				replace.suffix = this.suffix;
				replace.insert(string, position, uid);
			}else{
				super.insert(string, position, uid);
			}
		}
		
		public void print(int type){
			switch(type){
				case 0:
					System.out.printf(" "+this.uid);
					break;
				case 1:
					System.out.println("array content:"+this.content+" start:"+this.start+" end:"+this.end);
					break;
			}
			
			if(suffix !=null)
				suffix.print(type);
		}
		
		public String toString(){
			return this.content.toString() + (this.suffix!=null?this.suffix.toString():"");
		}
		public String tranStr(Map<String, String> atMapping)
		{
			atMapping.put(this.uid, this.content.toString());
			return "@" + this.uid + " " +  (this.suffix!=null?this.suffix.tranStr(atMapping):"");
		}
		/**
		 * Offsets must match the span's text, so the SpannableString has to be built from this
		 * list's toString.
		 */
		public void setText(SpannableString span) {
			ClickableSpan urlspan = new AtTextUtils.ClickSpan(new AtTextUtils.AtPoint(this.start, this.end, this.uid));
			span.setSpan(urlspan,this.start,this.end, 
			Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			super.setText(span);
		}
		
	}
	
	private Node root;
	
	public AtArray(){
		root = new Node();
	}
	
	public AtArray(String srcString, Map<String, Object> mapper) {
		this();
		String regstr = "@[0-9abcdefABCDEF]+ ";
		Pattern pattern = Pattern.compile(regstr);
		Matcher matcher = pattern.matcher(srcString);
		int lastend = 0;
		while(matcher.find())
		{
			int start = matcher.start();
			String lastcontent = srcString.substring(lastend, start);
			// Inserting at the current length appends; empty text between adjacent matches adds an
			// empty node that the next toString unlinks.
			this.insert(lastcontent, this.toString().length());
			lastend = matcher.end();
			String _id = matcher.group();
			_id = _id.substring(1, _id.length()-1);
			String _name = (String)mapper.get(_id);
			if(_name!=null){
				this.insert(_name, this.toString().length(),_id);
			}else{
				Log.e("ATUnit", "Can't found name for id:"+_id+" in mapper:"+mapper);
				this.insert(_id, this.toString().length());
			}
		}
		
		if(srcString.length()!=lastend){
			this.insert(srcString.substring(lastend), this.toString().length());
		}
		
		Log.i("ATUnit", "AtArray build by data exist:"+srcString+" to:"+this.toString());
	}
	
	
	public void insert(String str, int pos){
		root.insert(str,pos);
		Log.i("ATUnit", "array = " + this.toString());
	}
	
	public void insert(String str, int pos, String uid){
		root.insert(str,pos,uid);
		root.print(2);
	}
	
	public void delete(int start , int end){
		root.delete(start,end);
	}
	
	public String toString(){
		return root.toString();
	}
	
	public String mapping(Map<String, String> mapper){
		return root.tranStr(mapper);
	}

	public void setText(SpannableString span) {
		root.setText(span);
		
	}
}
