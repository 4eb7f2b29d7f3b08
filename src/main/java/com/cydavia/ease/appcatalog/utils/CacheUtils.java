/*
 * Measures and empties four subdirectories of the app's data directory: databases, app_database,
 * cache and app_webview. Both operations walk each tree recursively through getFileSize and
 * deleteRecursive, which swallow their own errors so a missing folder counts as zero or is
 * skipped. formatSize turns the byte total into text, stepping by 1024 per unit.
 */
package com.cydavia.ease.appcatalog.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtils {
	//清除应用缓存
	public static void clearAppCache(Context context){
		try{			
			String databasesDir = context.getApplicationInfo().dataDir+"/databases";
			String appDatabaseDir = context.getApplicationInfo().dataDir+"/app_database";
			String appWebviewDir = context.getApplicationInfo().dataDir+"/app_webview";
			String cacheDir = context.getApplicationInfo().dataDir+"/cache";
			// Only files are deleted; the directories themselves, nested ones included, stay in
			// place.
			deleteRecursive(new File(databasesDir));
			deleteRecursive(new File(appDatabaseDir));
			deleteRecursive(new File(cacheDir));
			deleteRecursive(new File(appWebviewDir));
		}catch(Exception e){
			
		}
	}
	
	//获取应用缓存大小
	public static String getCacheSize(Context context){
		double size = 0;
		String databasesDir = context.getApplicationInfo().dataDir+"/databases";
		String appDatabaseDir = context.getApplicationInfo().dataDir+"/app_database";
		String cacheDir = context.getApplicationInfo().dataDir+"/cache";
		String appWebviewDir = context.getApplicationInfo().dataDir+"/app_webview";
		try{
			// Each getFileSize call catches its own errors, so one unreadable folder adds 0
			// without stopping the sum.
			size = getFileSize(new File(cacheDir))+
			 getFileSize(new File(databasesDir))+
			 getFileSize(new File(appDatabaseDir))+
			 getFileSize(new File(appWebviewDir));
		}catch(Exception e){
			
		}
		return formatSize(size);
	}
	
	

	//获取文件大小
	public static long getFileSize(File f)throws Exception
	{
	    long size = 0;
	    try{
		    // listFiles returns null for a missing path or a plain file; the resulting exception
		    // is caught and the size so far, 0, is returned.
		    File flist[] = f.listFiles();
		    for (int i = 0; i < flist.length; i++)
		    {
		        if (flist[i].isDirectory())
		        {
		            size = size + getFileSize(flist[i]);
		        }
		        else
		        {
		            size = size + flist[i].length();
		        }
		    }
	    }catch (Exception e) {
		}
	    return size;
	} 
	//删除缓存文件
	public static void deleteRecursive(File fileOrDirectory) throws Exception{
	    try{
	    	// A null listing for a missing directory ends here through the caught exception,
	    	// deleting nothing.
	    	File flist[] = fileOrDirectory.listFiles();
	        for (int i = 0; i < flist.length; i++){
	            if (flist[i].isDirectory()){
	            	deleteRecursive(flist[i]);
	            }else{
	            	flist[i].delete();
	            }
	        }
	    }catch (Exception e) {		
		}
	}
	//转换文件大小 
	public static String formatSize(double size)
	{
	    String fileSizeString = "";
	    double kbsize = size/1024;
	    // Bytes are printed as a raw double, so 500 gives "500.0Byte", while 1536 gives kbsize 1.5
	    // and "1.50KB".
	    if(kbsize < 1){
	    	fileSizeString = size+"Byte";
	    }else{
	    	double mbsize = kbsize/1024;
	    	if(mbsize < 1){
	    		// Going through Double.toString rounds the printed decimal value half up to two
	    		// places, for example 1.005 to 1.01.
	    		BigDecimal bg = new BigDecimal(Double.toString(kbsize));
	    		fileSizeString = bg.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
	    	}else{
	    		double gbsize = mbsize/1024;
	    		if(gbsize < 1){
	    			BigDecimal bg = new BigDecimal(Double.toString(mbsize));
	    			fileSizeString = bg.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
	    		}else{
	    			double tbsize = gbsize/1024;
	    			if(tbsize < 1){
	    				BigDecimal bg = new BigDecimal(Double.toString(gbsize));
	    				fileSizeString = bg.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
	        		}else{
	        			 
	            		BigDecimal bg = BigDecimal.valueOf(tbsize );
	            		fileSizeString = bg.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
	            		 
	        		}
	    		}
	    	}
	    }
	    return fileSizeString;
	}
}
