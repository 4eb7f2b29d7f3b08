/*
 * Appends timing records to text files on external storage. recodeTime adds a four-line block to
 * <filePath>/recordtime/Recordtime.txt and logs the file's first line. getSaveTime adds one
 * timestamped line per call to a dated Recordtime<yyyyMMdd>.txt under appcatalog/recordtime. When
 * the most recent dated file listed is 30 or more days old, it deletes that file and starts a file
 * named for today. dependentsavetime simply returns the current time in milliseconds for callers
 * to store.
 */
package com.welretor.time;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordTime{

	 public static final String TAG = "RecordTime";
	
	 /**
	  * Ends with a slash, so file names are appended to it directly.
	  */
	 private static final String RECORD_PATH = Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/appcatalog/recordtime/";
	 
	 
	/**
	 * 写入时间到文件
	 * @param userno 
	 * @param timeModel
	 */
	public void recodeTime(String filePath,String userno,TimeModel timeModel){
    	FileReader fr=null;
    	FileWriter fw=null;
    	BufferedReader br=null;
    	BufferedWriter bw=null;
    	StringBuffer firstLine=new StringBuffer();
		if (filePath == null || filePath.trim().length() < 1)
		{
			filePath = "" + Environment.getExternalStorageDirectory();
		}
    	// FileWriter does not create parent folders, so the directory is made before the write.
    	File dir =new File(filePath + "/recordtime/");
		filePath += "/recordtime/Recordtime.txt";
		File path=new File(filePath);
		if(!dir.exists()){
			dir.mkdirs();
		}
		try{
		    // The second argument opens the file in append mode, so earlier blocks are kept.
		    fw=new FileWriter(path ,true);
		    bw=new BufferedWriter(fw);
		    bw.write("工号："+userno+"\n"+
		    			"获取关联列表时间："+timeModel.getDepstartTime()+"\n"+
		    				"获取AIDL跳转时间："+timeModel.getSerstarTime()+"\n"+
		    					"获取加密串时间："+timeModel.getChildRunTime()+"\n");
		    bw.flush();
		    bw.close();
		    fw.close();
		    // Reads back the file's first line, which is the oldest record's first line rather
		    // than the block just written.
		    fr=new FileReader(path);
		    br=new BufferedReader(fr);
		    firstLine.append(br.readLine().toString());
		    Log.d(TAG, "文件内容是："+firstLine);
		    br.close();
		    fr.close();
		}catch(Exception e){
		    Log.e("RecordTime", Log.getStackTraceString(e));
		}
    }
	
	/**
	 * 写入时间(1)	3方系统启动服务时间
	 * @param time 记录时间
	 */
	private void thirdRecodeTime(String time) {
	    FileWriter fw = null;
	    BufferedWriter bw = null;
	    File dir = new File(RECORD_PATH);
	    if (!dir.exists()) {
		dir.mkdirs();
	    }
	    try {
		fw = new FileWriter(RECORD_PATH, true);
		bw = new BufferedWriter(new OutputStreamWriter(
			new FileOutputStream(RECORD_PATH, true)));
		bw.write("启动时间为:" + time + "\n");
		bw.flush();
		bw.close();
		fw.close();
	    } catch (Exception e) {
		Log.e(TAG, Log.getStackTraceString(e));
	    }
	}

	/**
	 * 记录跳转时间(2)
	 * @return 当前时间毫秒数
	 */
	public static long dependentsavetime() {
	    return System.currentTimeMillis();
	}
	
	
	/**
	 * 存取Record文件
	 * 
	 * @param userNo
	 *            工号
	 * @param tag
	 *            tag
	 */
	public static void getSaveTime(String userNo, String tag) {
	    File recordDir = new File(RECORD_PATH);
	    if (!recordDir.exists()) {
		recordDir.mkdirs();
	    }
	    long currentTime = System.currentTimeMillis();
	    SimpleDateFormat mDataTimeformat = new SimpleDateFormat(
		    "yyyyMMdd HH:mm:ss");
	    // Cutting the formatted text at 8 characters keeps only the yyyyMMdd part used in file
	    // names.
	    String today = mDataTimeformat.format(currentTime).substring(0, 8);
	    List<String> fileNames = listRecordFiles(new File(RECORD_PATH));
	    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
	    // Only Recordtime plus eight digits plus .txt names count here, so the undated
	    // Recordtime.txt from recodeTime never decides the rollover.
	    if (fileNames.size() > 0) {		// 目录中已经有了时间文件
		String lastFileName = null;
		// The chosen file is whichever name comes last in the listing order of listFiles.
		for (int i = 0; i < fileNames.size(); i++) {	// 循环遍历 取列表中最后一个文件名
		    lastFileName = fileNames.get(i);
		}
		// "Recordtime" is 10 characters long, so characters 10 to 17 are the eight date digits.
		String fileDay = lastFileName.substring(10, 18);
		try {
		    Date fileDate = dayFormat.parse(fileDay);// 目录中文件的时间
		    Date currentDate = dayFormat.parse(dayFormat
			    .format(System.currentTimeMillis()));	// 手机的时间
		    // Both dates are midnights from the same formatter, so the millisecond difference
		    // divided by 86,400,000 gives whole days; a file 30 days old gives 30 and takes the
		    // rollover branch.
		    long ageDays = (currentDate.getTime() - fileDate
			    .getTime()) / 1000 / 60 / 60 / 24;
		    File checkFile = new File(RECORD_PATH + lastFileName);
		    if (ageDays < 30) {	//判断是否超过30天  （保存文件的周期）
			    try {
				long nowTime = System.currentTimeMillis();
				SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss:SSS");
				FileWriter fw = new FileWriter(checkFile, true);
				BufferedWriter bw = new BufferedWriter(
					new OutputStreamWriter(
						new FileOutputStream(checkFile,
							true)));
				bw.write("工号：" + userNo + "\t" + tag + ":\t"
					+ mSimpleDateFormat.format(nowTime) + "\r\n");
				bw.flush();
				bw.close();
				fw.close();
	
			    } catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));		// 文件创建或写入失败的报错信息
			    }
		    }else {	//如果超过了保存周期就删除文件  并且创建新的时间命名文件 写入数据
		    	// Only that one file is deleted before a file named for today is created and
		    	// written.
		    	checkFile.delete();
				File recordFile = new File(RECORD_PATH + "Recordtime"+ today + ".txt");
			    try {
				recordFile.createNewFile();
			    } catch (IOException e) {
			    Log.e(TAG, Log.getStackTraceString(e));
			    }
				try {
					long nowTime = System.currentTimeMillis();
					SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss:SSS");
					FileWriter fw = new FileWriter(recordFile, true);
					BufferedWriter bw = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(recordFile, true)));
					bw.write("工号：" + userNo + "\t" + tag + ":\t"
						+ mSimpleDateFormat.format(nowTime) + "\r\n");
					bw.flush();
					bw.close();
					fw.close();
		
				    } catch (Exception e) {
						Log.e(TAG, Log.getStackTraceString(e));		// 文件创建或写入失败的报错信息
				    }
			}
		} catch (ParseException e) {
		    Log.e(TAG, Log.getStackTraceString(e));		// 文件名日期解析失败的报错信息
		}
	    }else {
	    	// First record in an empty directory: today's file is created when it is missing and
	    	// then appended to.
	    	File recordFile = new File(RECORD_PATH + "Recordtime" + today + ".txt");
		    try {
				if(!recordFile.exists()){
					recordFile.createNewFile();
				}
			try {
				long nowTime = System.currentTimeMillis();
				SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss:SSS");
				FileWriter fw = new FileWriter(recordFile, true);
				BufferedWriter bw = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(recordFile, true)));
				bw.write("工号：" + userNo + "\t" + tag + ":\t"
					+ mSimpleDateFormat.format(nowTime) + "\r\n");
				bw.flush();
				bw.close();
				fw.close();
	
			    } catch (Exception e) {
			    Log.e(TAG, Log.getStackTraceString(e));		// 文件创建或写入失败的报错信息
			    }
		    } catch (IOException e) {
		    	Log.e(TAG, Log.getStackTraceString(e));
		    }
	    }
	}
	
	/*
	 * 获取目录下所有Recordtime<yyyyMMdd>.txt文件的文件名（recodeTime的Recordtime.txt不在其中）
	 */
	private static List<String> listRecordFiles(File file)    
	{    
	   // Returns the matching names, or an empty list when listFiles returns null because the path
	   // is not a readable directory.
	   List<String> dirs = new ArrayList<String>();    
	   File[] files = file.listFiles(new txtFilter());  
	   if(files != null && files.length>0){    
	        for (File fi : files)   		    
	        {    
	            dirs.add(fi.getName());    
	        }  
	        return dirs;    
	    }  
	    return dirs;    
	}
}
