/*
 * Writes a bitmap as a JPEG at quality 100 into the root of external storage, naming it Capture
 * plus the given time string plus .jpg, and returns that File.
 */
package com.lge.fitness.main.map;

import android.graphics.Bitmap;
import android.os.Environment;

import com.lge.fitness.util.LLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MapMakeImage {
    private static final String TAG = "MapMakeImage";
    private File saveDirectory = Environment.getExternalStorageDirectory();
    private String filename = "Capture";
    private String fileext = ".jpg";
    public File saveMapImage(Bitmap saveBitmap, String time) {

		File file = null ;

		// A null bitmap returns null and writes nothing.
		if(saveBitmap == null) {
			LLog.e(TAG, "saveMapImage Bitmap is Null so return false");
			return file;
		}

		// For example, a time of "1200" gives Capture1200.jpg.
		file = new File(saveDirectory, filename+time+fileext);
		LLog.e(TAG, "saveMapImage file = " + file);

		FileOutputStream output =null;     
		try {
			output = new FileOutputStream(file);
			saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
		} catch (FileNotFoundException e) {
			LLog.e(TAG, "FileNotFoundException");
			e.printStackTrace();
		}finally{
			// The stream is closed in finally whether or not compress ran.
			if(output != null){
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;

	}

    
}
