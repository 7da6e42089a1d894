/*
 * A data holder with public fields: a timestamp string, a row count, a media size and two flags.
 */
package com.cyrotia.mtg.model.json;

public class DbMetaDoc {

	public boolean deleted;
	public boolean hasJsondataBlob;
	public String jsonDbTimestamp;
	public long mediaSize;
	public int totalRows;

}
