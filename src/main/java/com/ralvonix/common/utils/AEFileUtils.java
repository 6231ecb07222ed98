/*
 * Resolves relative paths inside a per-app folder and reads and writes strings, bitmaps and whole
 * directories there. Each Document method splits its relative path with getFilePath and
 * getFileName and passes the directory part to pathWithDocument. That method uses external storage
 * when it is mounted and the cache directory otherwise, prefixes the app_name string resource, and
 * creates the folder. The file is then opened by name inside that folder. Bitmaps are written as
 * PNG or JPEG according to the name and read back through readBitmapFromFile with a sample size.
 */
package com.ralvonix.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;

/** 文件读取、缓存等
 * */
@SuppressLint("NewApi")
public class AEFileUtils {
	
	/**　获取文件名
	 * filepath<p>
	 * eg. /Logs/256/131499018330-0.jpg   </br>  
	 * output. 131499018330-0.jpg
	 * */
	public static String getFileName(String fpath){
		// With no slash, lastIndexOf returns -1 and the +1 makes the start index 0, so "a.jpg" is
		// returned whole.
		int lastIndexStart = fpath.lastIndexOf("/");
		return fpath.substring(lastIndexStart + 1, fpath.length());
	}
	
	/**　获取文件路径（文件Name放在filepath 的最后一个位置）
	 * filepath<p>
	 * eg. /Logs/256/131499018330-0.jpg   </br>  
	 * output. /Logs/256/
	 * */
	public static String getFilePath(String fpath){
		// With no slash the end index is 0 and the result is empty; otherwise the trailing slash
		// is kept, so "/Logs/256/x.jpg" gives "/Logs/256/".
		return fpath.substring(0, fpath.lastIndexOf("/") + 1);
	}
	
	/** 是否挂载了ＳＤ卡
	  * @value 是否挂载了ＳＤ卡
	  * */
	public static boolean checkSDCard(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**　文件大小转成字符串大小
	 * @param fileSize
	 * 		文件大小，byte 为单位
	 * @return	
	 * 		文件的字符串表示形式。 
	 * 		eg. 256000byte  ->  250.00K
	 * */
	public static String FormetFileSize(int fileSize) {
	    // The "#.00" pattern always prints two decimals and drops a leading zero: 512 gives
	    // "512.00B" and 256000 gives 256000/1024 = "250.00K". Negative input falls into the B
	    // branch, and the int type caps input at about 2G.
	    DecimalFormat df = new DecimalFormat("#.00");
	    String fileSizeString = "";
	    if (fileSize < 1024) {
	        fileSizeString = df.format(fileSize) + "B";
	    } else if (fileSize < 1048576) {
	        fileSizeString = df.format((double) fileSize / 1024) + "K";
	    } else if (fileSize < 1073741824) {
	        fileSizeString = df.format((double) fileSize / 1048576) + "M";
	    } else {
	        fileSizeString = df.format((double) fileSize / 1073741824) + "G";
	    }
	    return fileSizeString;
	}
	
	/** 根据名称和类型获取本包下的资源 id
	  * */
	public static int getIdentifierFormResources(Context context,String defType,String name){
		 // Returns 0 when the package has no resource of that type and name.
		 return context.getResources().getIdentifier(name,defType,context.getPackageName());
	}
	
	/** 获取 application 下的磁盘地址
	  * @param context
	  * 			Context
	  * */
	public static String pathWithDocument(Context context){
		// An empty offset yields the bare app folder path, which ends in a separator.
		return pathWithDocument(context,"");
	}
	
	/** 获取 application 下的磁盘地址
	  * @param offpath
	  * 			获取到的offpath
	  * */
	public static String pathWithDocument(Context context,String offpath){
		 
		// Requires a string resource named app_name; without one the id is 0 and getString throws.
		int idvalue = getIdentifierFormResources(context, "string", "app_name");
    	String applicationname = context.getString(idvalue);
 		
    	String filePath;
		if(checkSDCard()){
			// For example, offpath "info/" with app name X gives <external root>/X/info/.
			filePath = Environment.getExternalStorageDirectory() + File.separator + applicationname + File.separator + offpath;
		}else {
			filePath = context.getCacheDir().getAbsolutePath() + File.separator + applicationname + File.separator + offpath;
		}
		File file = new File(filePath);
		// The mkdirs result is only logged; if creation fails the path is still returned, and
		// later opens inside it fail.
		if(!file.exists()){
			Log.e("file", "目录不存在   创建目录:   " + file.mkdirs());
		}
		
		return filePath;
	}
	
	/** 将一段String数据写到document内的文件系统
	  * */
	public static Boolean writeStringToDocumentFile(Context context,final String filename,String data){
		try {
			String path = getFilePath(filename);
			String name = getFileName(filename);
			// FileWriter truncates an existing file, so data fully replaces the old contents.
			FileWriter out = new FileWriter(new File(pathWithDocument(context, path),name));    
            out.flush();  
            out.write(data);  
            out.close();
            
            return true;
		} catch (IOException e) {
			// Any I/O failure, such as an unwritable folder, is reported only as false.
			return false;
		}
	}
	
	/** 读取该路径下的文件内容为字符串类型
	  * @param context
	  * @param filename
	  * 	eg./info/save/1322001.txt  这样的地址
	  * */
	public static String readStringFromDocumentFile(Context context,String filename){
		StringBuilder stringBuilder = new StringBuilder();  
        try {
        	String path = getFilePath(filename);
			String name = getFileName(filename);
			File file = new File(pathWithDocument(context, path),name);
			
            FileReader fileReader = new FileReader(file);  
            BufferedReader in = new BufferedReader(fileReader);  
            String line;  
            // readLine strips line terminators and none are added back, so "a\nb" reads back as
            // "ab".
            while ((line = in.readLine()) != null) {  
                stringBuilder.append(line);  
            }  
            in.close();  
        } catch (FileNotFoundException e) {  
        } catch (IOException e) {  
        } 
        
        // A missing or unreadable file yields an empty string, the same as an empty file.
        return stringBuilder.toString();
	}
	
	/** 将View写到SD卡
	  * @param context
	  * @param filename
	  * 		存储的文件名
	  * @param view
	  * 		存储的View
	  * */
	public static Boolean writeViewToDocumentFile(Context context,String filename,View view){
		Bitmap bitmap = AEBitmapUtils.convertViewToBitmap(view);
		if(null == bitmap){
			Log.v("error","view convert bitmap error");
			return false;
		}
		
		// Quality 100 is passed; PNG output ignores the quality value.
		return writeBitmapToDocumentFile(context, filename, bitmap, 100);
	}
	
	/** 将Bitmap写到本地，文件名含 png 时为PNG格式，否则为JPEG格式
     * @param bitmap 
     * 			写入的 bitmap
     * @param compressDegree
     * 			压缩质量
     * */
    public static Boolean writeBitmapToDocumentFile(Context context,String filename,Bitmap bitmap,int compressDegree){ 
        
    	String path = getFilePath(filename);
    	String name = getFileName(filename);
    	File file = new File(pathWithDocument(context, path),name);
  
    	// Any existing file is removed first, so the new image replaces it.
    	file.delete();
        if (file.exists()) {  
            file.delete();  
        }  
        try {  
            FileOutputStream out = new FileOutputStream(file); 
            // The format is chosen by a substring anywhere in the name, not by the extension. For
            // example, "png_shot.jpg" is written as PNG, and any name without "png" becomes JPEG.
            if(name.contains("png")){
            	bitmap.compress(Bitmap.CompressFormat.PNG, compressDegree, out);
            }else if(name.contains("jpg")){
            	bitmap.compress(Bitmap.CompressFormat.JPEG, compressDegree, out);
            }else{
            	bitmap.compress(Bitmap.CompressFormat.JPEG, compressDegree, out);
            }
            
            out.flush();    //最后收尾
            out.close();  
        } catch (Exception e) {  
            e.printStackTrace();  
            // Failures, including a null bitmap or a missing folder, return false.
            return false;
        } 
        
        return true;
    }   
    
    /** 从本地读取bitmap
  	  * @param context
  	  * @param filename
  	  * 	eg./info/save/1322001.jpg  这样的地址
  	  * */
  	public static Bitmap readBitmapFromDocumentFile(Context context,String filename,int size){
  		Bitmap bitmap = null;
  		String path = getFilePath(filename);
		String name = getFileName(filename);
		File file = new File(pathWithDocument(context, path),name);
		// A missing file returns null without calling readBitmapFromFile, which would otherwise
		// create an empty file.
		if(file.exists()){
			bitmap = readBitmapFromFile(file,size);
		}
  		
  		return bitmap;
  	}
  	
  	/** 读取本地图片
  	  * @param file
  	  * 	文件地址
  	  * @return
  	  * 	Bitmap
  	  * */
  	public static Bitmap readBitmapFromFile(File file,int size){
  		Bitmap bitmap = null;
  		
  		BitmapFactory.Options options = new BitmapFactory.Options(); 
  		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inJustDecodeBounds=false;
		// The sample size is passed through unchanged: 1 decodes at full size, and 4 decodes at a
		// quarter of the width and height. ARGB_8888 takes four bytes per pixel.
		options.inSampleSize = size;
  		try {
  			// A missing file is created empty before decoding, so the decode returns null and the
  			// empty file stays on disk.
  			if (!file.exists()) {     
  		        file.createNewFile();     
  		    }
			FileInputStream is = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e){
			System.out.println("OutOfMemoryError");
      	    // 释放不成功图片占用的内存
      	    if (bitmap != null && bitmap.isRecycled()){
      	    	bitmap.recycle();
      	    	bitmap = null;
      	    }
		}
  		
  		if(null == bitmap){
  			Log.v("error","get resource error");
  		}

  		// Returns null on any failure, so callers must check the result.
  		return bitmap;
  	}
  	
  	/** 删除SD卡指定文件
	  * @param filePath
	  * 	存储的文件名
	  * */
	public static Boolean deleteDocumentFile(Context context,String filePath){
		String path = getFilePath(filePath);
		String name = getFileName(filePath);
		File file = new File(pathWithDocument(context, path),name);
		// Returns false when the file does not exist or cannot be removed.
		return file.delete();
	}
	
	/** 删除SD卡  指定的文件夹  ，有一定的危险因素
	  * @param filePath
	  * 	文件路径，删除其所在的文件夹
	  * */
	public static Boolean deleteDocumentAllFile(Context context,String filePath){
		String path = getFilePath(filePath);
		
		// Only the directory part of filePath is used, so the whole containing folder is removed:
		// "info/a.txt" deletes <app folder>/info, and a name with no slash deletes the app folder
		// itself. pathWithDocument recreates the folder first if it is missing.
		File file = new File(pathWithDocument(context, path));
		
		deleteFile(file);
		// Returns true whatever deleteFile actually managed to remove.
		return true;
	}
	
	/** 删除一项文件 
	  * */
	public static void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				// Children are deleted depth-first, so the directory is already empty when its own
				// delete runs.
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		} 
	}
	
	/** 判断SD卡是否存在
	  * */
	public static boolean hasSDCard() {
		// Performs the same test as checkSDCard.
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
	
	/** 判断SD卡是否存在  ,不存在 返回空字符
      * */
	public static String getExtPath(){
		// An empty string signals that no storage is mounted; callers must check for it before
		// building paths.
		String path = "";
		if(hasSDCard()){
			path = Environment.getExternalStorageDirectory().getPath(); 
		}
		return path;
	}
	
	/** 获取应用内部文件目录
    * */
	public static String getPackagePath(Activity activity) {
		// This is the app-private files directory; unlike pathWithDocument, it ignores storage
		// state.
		File file = activity.getFilesDir();
		return file.toString();
	}
	
}
