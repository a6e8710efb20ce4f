/*
 * Holds the display data for one settings row: its name, description, preference key suffix,
 * default value and row type. Equality and hashing depend only on content_id.
 */
package obbedor.livewallpaper.manager;

public class SettingEntry {
	
	public String name;
	public String description;
	public String content_id;
	public boolean default_setting;
	public int type;
	public boolean needsPurchase = false;
	
	public static final int PURCHASING = 0;
	public static final int UNINSTALLED = 1;
	public static final int INSTALLED = 2;
	public static final int DOWNLOADING = 3;
	public static final int INSTALLING = 4;
	public static final int ACTIVE = 5;
	public static final int DELETING = 6;
	
	public static final int DEFAULT_ACTIVE = -1;
	public static final int DEFAULT_INACTIVE = -2;

	/**
	 * Row type values; TYPE_BANNER is the one SettingAdapter checks to show the alternate row
	 * layout.
	 */
	public static final int TYPE_ALL = 1;
	public static final int TYPE_FUNONLY = 2;
	public static final int TYPE_VANITYONLY = 3;
	public static final int TYPE_BANNER = 4;
	
	public SettingEntry(String name, String description,
			String content_id, boolean default_setting, int type) {
		this.name = name;
		this.description = description;
		this.content_id = content_id;
		this.default_setting = default_setting;
		this.type = type;
	}
	
	// Constructor for purchasing entries
	public SettingEntry(String name, String description,
			String content_id, boolean default_setting, int type, boolean needsPurchase) {
		this.name = name;
		this.description = description;
		this.content_id = content_id;
		this.default_setting = default_setting;
		this.type = type;
		this.needsPurchase = needsPurchase;
	}
	
	/**
	 * Sets only content_id, which is all equals and hashCode use, so such an entry matches a full
	 * entry in a collection lookup; other fields keep their defaults.
	 */
	public SettingEntry(String content_id) {
		this.content_id = content_id;
	}

	@Override
	public String toString() {
		// Every entry gives an empty string, whatever its fields hold.
		return "";
	}
	
	@Override
	public boolean equals(Object o) {
		
		if(this == o)
			return true;
		if (!(o instanceof SettingEntry))
			return false;
		
		SettingEntry that = (SettingEntry) o;

		// Throws NullPointerException if this entry's content_id is null; a null content_id on the
		// other entry yields false.
		return this.content_id.equals(that.content_id);

	}
	
	@Override
	public int hashCode() {
		// Consistent with equals: entries with equal content_id share a hash code, and a null
		// content_id throws.
		return content_id.hashCode();
	}

}
