/*
 * Holds one transferable file's bytes, identity, owner, location, size and status as a
 * serializable bean, with a metadata map created on first access. clone returns a shallow copy
 * with the id cleared, so the copy can be saved as a new record while still sharing the original's
 * byte array and meta map.
 */
package com.cyrotia.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TransferFile implements Serializable, Cloneable {
	
	/**
	 * Public MIME type strings for callers to compare against or assign; nothing in this class
	 * reads them.
	 */
	public static String MIME_PNG = "image/png";
	public static String MIME_JPEG = "image/jpeg";
	public static String MIME_SVG = "image/svg+xml";
	
	private byte[] data;
	private String id;
	/**
	 * getMeta creates an empty HashMap whenever this is null, so getMeta never returns null, even
	 * after setMeta(null).
	 */
	private Map<Meta, Object> meta;
	private String name;
	private String ownerId;
	private OWNER_TYPE ownerType;
	private String path;
	private int size;
	private FileStatus status;
	private String url;
	
	@Override
	public Object clone(){
		
		TransferFile c = null;
		try {
			// Object.clone copies each field as it is, so data, meta and the other references are
			// shared with the original, not duplicated. Because the class implements Cloneable,
			// Object.clone does not throw here, and the empty catch exists only for the checked
			// exception.
			c = (TransferFile)super.clone();
			// With the id cleared, the copy has no identity until one is set.
			c.setId(null);
		} catch (CloneNotSupportedException e) {}		
		return c;
	}
	public byte[] getData() {
		return data;
	}

	public String getId() {
		return id;
	}

	public Map<Meta, Object> getMeta() {

		if (meta == null) {
			meta = new HashMap<Meta, Object>();
		}

		return meta;
	}

	public String getName() {
		return name;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public OWNER_TYPE getOwnerType() {
		return ownerType;
	}

	public String getPath() {
		return path;
	}

	public int getSize() {
		return size;
	}

	public FileStatus getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setMeta(Map<Meta, Object> meta) {
		this.meta = meta;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setOwnerType(OWNER_TYPE ownerType) {
		this.ownerType = ownerType;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setStatus(FileStatus status) {
		this.status = status;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {

		StringBuilder b = new StringBuilder();
		
		// The byte array shows only its length, so 3 bytes print as "data: 3". meta, owner and
		// status are not printed.
		b.append("id: ").append(id)
		.append(", name: ").append(name)
		.append(", url: ").append(url)
		.append(", path: ").append(path)
		.append(", size: ").append(size)
		.append(", data: ").append(data != null ? data.length : "null");
		
		return b.toString();
	}
	
	/**
	 * Kinds of owner, stored in ownerType next to ownerId.
	 */
	public enum OWNER_TYPE {
		HTL, DST, CMP, PARTNER
	}

}
