/*
 * Holds one row of the store or owned-packs list: the pack's catalogue fields, ownership and
 * header flags, download and install progress, and the task that downloads it. Entries are equal
 * and hash alike only by content_id, so two entries for the same pack match whatever their other
 * fields. content_id must therefore be set before an entry is compared or put in a hashed
 * collection.
 */
package obbedor.livewallpaper.manager;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

public class DownloadEntry {

	public String name;
	public int position;
	public String id;
	public String description;
	public String content_id;
	public String parent_id;
	public int price;
	public int status;
	public boolean purchased = false;
	public boolean parent = false;
	public boolean parentPurchased = false;
	public boolean isHeader = false;
	public boolean downloading = false;
	public Drawable thumb;
	public AsyncTask<Integer, Integer, String> downloader;
	public ContentEntry contentEntry;
	public float download_percentage;
	public float install_percentage;

	public DownloadEntry(String name, int position, String id, String description,
			String content_id, int price, int status) {
		this.name = name;
		this.position = position;
		this.id = id;
		this.description = description;
		this.content_id = content_id;
		this.price = price;
		this.status = status;
	}

	/**
	 * Leaves every other field at its default, with name and id null. That is enough for a lookup
	 * key, since equals reads content_id alone.
	 */
	public DownloadEntry(String content_id) {
		this.content_id = content_id;
	}

	public DownloadEntry(String content_id, boolean parent) {
		this.content_id = content_id;
		this.parent = parent;
	}

	/**
	 * Copies every field except downloader, so the copy carries no running task. thumb and
	 * contentEntry are shared references, not new objects.
	 */
	public DownloadEntry(DownloadEntry dE) {
		this(dE.name, dE.position, dE.id, dE.description, dE.content_id, dE.price, dE.status);
		this.parent_id = dE.parent_id;
		this.purchased = dE.purchased;
		this.parent = dE.parent;
		this.parentPurchased = dE.parentPurchased;
		this.isHeader = dE.isHeader;
		this.downloading = dE.downloading;
		this.thumb = dE.thumb;
		this.contentEntry = dE.contentEntry;
		this.download_percentage = dE.download_percentage;
		this.install_percentage = dE.install_percentage;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof DownloadEntry))
			return false;
		// A null content_id on this entry throws here; a null one on the other entry only gives
		// false.
		return this.content_id.equals(((DownloadEntry) o).content_id);
	}

	@Override
	public int hashCode() {
		return content_id.hashCode();
	}
}
