/*
 * Copies bundled asset files into app storage and seeds the protect database. installAssets calls
 * copyAssetFile once per asset without overwrite, so files already in the files directory are
 * kept. The database is copied only when it is absent, and then with overwrite on. copyAssetFile
 * streams the asset to the target path and makes the busybox copy executable; on an IOException it
 * logs and removes a partly written file.
 */
package com.nq.sdk.common.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jallaren.io.FileUtils;
import com.jallaren.system.ShellCommand;
import com.nq.sdk.ScanLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetInstaller {

    static public void installAssets(Context mContext)
    {
    	// With dst null and overwrite false, each asset lands in getFilesDir() and is skipped if a
    	// file of that name is already there, so a newer bundled asset does not replace an older
    	// copy.
    	copyAssetFile(mContext,"busybox",null,false);
    	copyAssetFile(mContext,"PSoftwarelib.xml",null,false);
    	copyAssetFile(mContext,"FSoftwarelib.xml",null,false);
    	copyAssetFile(mContext,"GSoftwarelib.xml",null,false);
    	copyAssetFile(mContext,"Furls.xml",null,false);
    	copyAssetFile(mContext,"FBuyUrls.xml",null,false);
    	copyAssetFile(mContext,"FBuyUrls_cn.xml",null,false);
    	copyAssetFile(mContext,"CommonPhoneNumbers.xml",null,false);
    	

    	// copy nq_protect.db
    	File db = mContext.getDatabasePath("nq_protect.db");
		if (!mContext.getDatabasePath("nq_protect.db").exists()) {
			try {
				// Opening the database creates its file under the databases directory, so the
				// target path is ready for the FileOutputStream; the empty file is then replaced
				// because the copy passes overwrite true.
				SQLiteDatabase database = mContext.openOrCreateDatabase(
						"nq_protect.db", Context.MODE_PRIVATE, null);
				if (database != null)
					database.close();
				copyAssetFile(mContext,"nq_protect.db",mContext.getDatabasePath("nq_protect.db").getAbsolutePath(),true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			// An existing database is left untouched; only its path is logged.
			ScanLog.logError("Gide", "path=" + db.getAbsolutePath());
		}
		
    }
    
    //dst为null时拷贝到files目录；overwrite为true时覆盖已存在的文件
    static public void copyAssetFile(Context mContext,String assetfilename,String dst,boolean overwrite)
    {
        File dstFile = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try
        {
            if(dst==null)
            {
            	dst = mContext.getFilesDir()+"/"+assetfilename;
            }
            dstFile = new File(dst);
            if(dstFile.exists())
            {
            	if(overwrite)
            	{
            		dstFile.delete();
            	}
            	else
            	{
            		return;
            	}
            }
            inputStream= mContext.getAssets().open(assetfilename);
            outputStream = new FileOutputStream(dstFile);

            byte[] bytes = new byte[1024];
            int len = 0;

            // read returns -1 at end of stream, which ends the loop, and 1024-byte chunks keep
            // memory use flat for large assets.
            while((len = inputStream.read(bytes))>0)
            {
                outputStream.write(bytes,0,len);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            // chmod runs on the final dst, so busybox gets mode 755 whether it went to the files
            // directory or to a given path.
            if(assetfilename.equalsIgnoreCase("busybox"))
            {
            	ShellCommand.runAsNonRoot("chmod 755 "+dst);
            }
            
        }
        catch(IOException e)
        {
            ScanLog.logError("Disclaimer",e.getMessage());
            // A copy cut short is removed, so a later call copies the asset again.
            if(outputStream!=null)
            {
            	dstFile.delete();
            }
        }
        finally
        {
            // On success both streams are already closed; these calls cover the paths where an
            // exception skipped those closes.
            FileUtils.closeQuietly(inputStream);
            FileUtils.closeQuietly(outputStream);
        }
    }
    
}
