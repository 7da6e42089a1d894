/*
 * Describes a video with a title, links and a map of TransferFiles keyed by FileTarget. clone
 * returns a copy with no id whose file map is a new HashMap of cloned TransferFiles, so adding or
 * removing files on the copy leaves the original's map unchanged.
 */
package com.cyrotia.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class VideoFile implements Serializable, HasId, Cloneable {

	private String id;
	private String title;
	private String url;
	private Map<FileTarget, TransferFile> files;
	private String snapshotURL;
	private String thumbnail;
	
	@Override
	public Object clone(){
		
		VideoFile c = null;
		try {
			c = (VideoFile)super.clone();
			c.setId(null);
			// This reads the field, not getFiles, so a source whose map was never created gives a
			// copy with a null map; the copy's getFiles then creates one.
			if(files != null){
				Map<FileTarget, TransferFile> f = new HashMap<FileTarget, TransferFile>();
				for(Map.Entry<FileTarget, TransferFile> e: files.entrySet()){
					// Keys are reused as they are, and each value's clone also clears that file's
					// id.
					f.put(e.getKey(), (TransferFile)e.getValue().clone());
				}
				c.setFiles(f);
			}
		} catch (CloneNotSupportedException e) {}		
		return c;
	}
	
	public Map<FileTarget, TransferFile> getFiles() {
		
		// The map is created on first access, so getFiles never returns null and callers can put
		// entries into it directly.
		if(files == null){
			files = new HashMap<FileTarget, TransferFile>();
		}
		
		return files;
	}
	
	@Override
	public String getId() {
		return id;
	}
	
	public String getSnapshotURL() {
		return snapshotURL;
	}
	
	public String getThumbnail() {
		return thumbnail;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setFiles(Map<FileTarget, TransferFile> files) {
		this.files = files;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setSnapshotURL(String snapshotURL) {
		this.snapshotURL = snapshotURL;
	}
	
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
}
