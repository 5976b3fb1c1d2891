/*
 * Keeps one system ID for the whole process behind synchronized static accessors, so any thread
 * can set it from a char or raw bytes and read it back. It also hides the soft keyboard for an
 * activity and opens a writer for a file in a Garrarix folder on external storage.
 */
package com.garrarix.util;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileWriter;
import java.nio.ByteBuffer;

public class SystemUtil {
	
	private static char _systemId;
	    
    public static synchronized void systemId(char id)
    {
    	_systemId = id;
    }
    
    public static synchronized void systemId(byte[] id)
    {
    	// Reads the first two bytes as a big-endian char, so {0x01, 0x02} becomes 0x0102. Later
    	// bytes are ignored, and fewer than two bytes throw BufferUnderflowException.
    	_systemId = ByteBuffer.wrap(id).getChar();
    }
    
    public static synchronized char systemId()
    {
    	return _systemId;
    }

    public static void hideKeyboard(FragmentActivity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // A new unattached View stands in so that a window token can still be requested.
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    
    public static FileWriter InitFile(String strFilename) throws Exception
    {
    	FileWriter fw = null;
    	String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) 
		{  // We can read and write the media
			File dirDocs = Environment.getExternalStorageDirectory();
			File dirGarrarix = new File(dirDocs, "Garrarix");
		    if (!dirGarrarix.exists())
		    {
		    	dirGarrarix.mkdir();
		    }
		    if (dirGarrarix.isDirectory())
		    {
		    	File f = new File(dirGarrarix, strFilename);
		    	// Opening the writer truncates any existing file with this name.
		    	fw  = new FileWriter(f);
		    }
		    else
		    {
		    	throw new Exception("Garrarix directory failed");
		    }
		} 
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
		{  // We can only read the media
		} 
		else if (Environment.MEDIA_NOFS.equals(state) || 
				Environment.MEDIA_REMOVED.equals(state) ||
				Environment.MEDIA_UNMOUNTED.equals(state)) 
		{
			// No storage available.
		}	
		// Stays null unless storage was mounted read-write.
		return fw;
    }

}
