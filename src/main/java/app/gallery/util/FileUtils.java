package app.gallery.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	
	/**
	 * Returns false on any failure, after logging it. The streams are not closed if the copy
	 * throws partway through.
	 */
	public static Boolean copyFile(String sourcePath, String destPath)
	{  
		Boolean copyBool = true;
		
		try
		{
			File destFile = new File(destPath);
			
			InputStream myInput = new FileInputStream(sourcePath);
			OutputStream myOutput = new FileOutputStream(destPath);
			// The copy runs in 1 KB chunks until read returns -1.
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer))!=-1){
				myOutput.write(buffer, 0, length);
			}
			myInput.close();
			myOutput.flush();
			myOutput.close();
		}catch (FileNotFoundException e)
		{
			Log.e("tag", e.getMessage());
			copyBool = false;
		}
		catch(Exception e)
		{
			Log.e("tag", e.getMessage());
			copyBool = false;
		}
		
		return copyBool;
	}
}
