/*
 * Small static helpers for download handling: reading the status of the current row of a
 * DownloadManager query cursor, and creating directories on disk, where createFolderForFile strips
 * the file name and hands the rest to createFolder.
 */
package com.cyrotia.audioguide.data.download;

import android.app.DownloadManager;
import android.database.Cursor;

import java.io.File;

import crashlog.FileLogger;

public class Utils {

    private final static String	TAG	= "Utils";

	
	/**
	 * Get the download status from the cursor
	 */
	public static int checkStatus(Cursor cursor) {
		
		// The cursor must already sit on a row; the status is read from that row and returned
		// unchanged, whatever branch the switch takes.
		int status = cursor.getInt(cursor
                .getColumnIndex(DownloadManager.COLUMN_STATUS));
		int reason = cursor.getInt(cursor
                .getColumnIndex(DownloadManager.COLUMN_REASON));
		String filename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
		
		switch (status) {
			case DownloadManager.STATUS_PAUSED:
				break;
			case DownloadManager.STATUS_PENDING:
				break;
			case DownloadManager.STATUS_RUNNING:
				break;
			
			case DownloadManager.STATUS_SUCCESSFUL:
				new StringBuilder("Filename:\n").append(filename);
				break;
			
			case DownloadManager.STATUS_FAILED:
				break;
		}

		return status;
	}
	
    
    public static boolean createFolder( String path ) {
        File folder = new File(path);
        
        // Returns true whenever the path already exists, without checking that it is a directory.
        if( ! folder.exists() ) {
            if( ! folder.exists() ) {
                boolean mksuccess = folder.mkdirs();
                // The result is judged by isDirectory first; a directory that exists although
                // mkdirs reported false still counts as failure and is logged.
                if( folder.isDirectory() == false ) {
                    String path2 = folder.getAbsolutePath();
                    return false;
                }
                else if ( mksuccess == false ) {
                	FileLogger.logError(TAG, "mkdirs failed");
                	return false;
                }
            }
        }

        return true; //Folder Exists
        
    }
    
    public static boolean createFolderForFile( String pathToFile ) {
        
        // Keeps everything before the last separator, e.g. "/data/x/a.mp3" gives "/data/x"; with
        // no separator lastIndexOf returns -1 and substring throws.
        String targetDirectory = pathToFile.substring( 0, pathToFile.lastIndexOf( File.separator ) );
        
        return createFolder( targetDirectory );
        
    }
}
