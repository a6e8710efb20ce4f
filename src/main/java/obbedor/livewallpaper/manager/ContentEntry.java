/*
 * Holds one content item's metadata: ids, name, description, size, path and creation time, plus a
 * two-level map of named string lists. Every constructor calls formMap, which fills the map with
 * five fixed groups, each with fixed sub-keys mapped to empty lists. getAltSize counts the strings
 * in one group's sub-list and returns 0 for unknown names, and getSize applies it to base/normal.
 * Two entries are equal when their content_id strings match.
 */
package obbedor.livewallpaper.manager;

import java.util.ArrayList;
import java.util.HashMap;

public class ContentEntry {
	public static final int TYPE_ADVANCED = 0;
	public static final int TYPE_SIMPLE = 1;
	
	/**
	 * The second constructor sets -1 here, and the single-argument constructor leaves the Java
	 * default of 0.
	 */
	public long _id;
	public String content_id;
	public String parent_id;
	public String readable_name;
	public String description;
	/**
	 * Treated as bytes: toString divides by 1024 to print kb, and the list adapter divides by 1024
	 * twice to print MB.
	 */
	public long total_size;
	public String path;
	public long created_at;
	public int type = TYPE_SIMPLE;
	public int loop_method;
	/**
	 * Maps a group name to its sub-list names and then to string lists; formMap supplies the keys,
	 * and the lists start empty.
	 */
	public HashMap<String, HashMap<String, ArrayList<String>>> lists = new HashMap<String, HashMap<String,ArrayList<String>>>();
	
	public ContentEntry(long _id, String content_id, String parent_id, String readable_name, String description, long total_size, String path, long created_at) {
		this._id           = _id;
		this.content_id    = content_id;
		this.parent_id     = parent_id;
		this.readable_name = readable_name;
		this.description   = description;
		this.total_size    = total_size;
		this.path          = path;
		this.created_at    = created_at;
		this.formMap();
	}
	
	public ContentEntry(String content_id, String parent_id, String readable_name, String description, long total_size, String path, long created_at) {
		this._id           = -1;
		this.content_id    = content_id;
		this.parent_id     = parent_id;
		this.readable_name = readable_name;
		this.description   = description;
		this.total_size    = total_size;
		this.path          = path;
		this.created_at    = created_at;
		this.formMap();
	}
	
	/**
	 * Only content_id is set; the other fields keep Java defaults (null or 0), and type stays
	 * TYPE_SIMPLE.
	 */
	public ContentEntry(String content_id){
		this.content_id    = content_id;
		this.formMap();
	}
	
	/**
	 * put replaces any group with the same key, so a second call would swap in fresh empty lists.
	 */
	private void formMap() {
		// Make HashMaps
		HashMap<String, ArrayList<String>> base = new HashMap<String, ArrayList<String>>();
		base.put("normal", new ArrayList<String>());
		
		HashMap<String, ArrayList<String>> basic = new HashMap<String, ArrayList<String>>();
		basic.put("feed", new ArrayList<String>());
		basic.put("scare", new ArrayList<String>());
		basic.put("flip", new ArrayList<String>());
		
		HashMap<String, ArrayList<String>> transition = new HashMap<String, ArrayList<String>>();
		transition.put("leave", new ArrayList<String>());
		transition.put("come", new ArrayList<String>());
		
		HashMap<String, ArrayList<String>> special = new HashMap<String, ArrayList<String>>();
		special.put("swim1", new ArrayList<String>());
		special.put("swim2", new ArrayList<String>());
		special.put("swim3", new ArrayList<String>());
		
		HashMap<String, ArrayList<String>> touch = new HashMap<String, ArrayList<String>>();
		touch.put("pet", new ArrayList<String>());
		
		lists.put("base", base);
		lists.put("basic", basic);
		lists.put("transition", transition);
		lists.put("special", special);
		lists.put("touch", touch);
		
	}
	
	/**
	 * Missing keys count as 0 instead of throwing, so getAltSize("basic", "feed") is 0 until
	 * strings are added and getAltSize("touch", "hug") is 0 because that sub-key does not exist.
	 */
	public int getAltSize(String hashSet, String subSet){
		return (lists.get(hashSet) != null && lists.get(hashSet).get(subSet) != null) ? lists.get(hashSet).get(subSet).size() : 0;
	}
	
	
	public int getSize(){
		return getAltSize("base", "normal");
	}
	
	public String toString(){
		return "[" + _id + " - " + content_id + "] " + path + " : " + (total_size / 1024f) + " kb";
	}

	/**
	 * Compares only content_id, so two entries with different paths or ids are still equal; a null
	 * content_id on this object throws NullPointerException.
	 */
	public boolean equals(Object obj){
		boolean result = true;
		
		if(obj == this) result = true; 
		else if(!(obj instanceof ContentEntry)) result = false; 
		else {
			ContentEntry e = (ContentEntry) obj;
			result = this.content_id.equals(e.content_id);
		}
		
		return result;
	}
}
