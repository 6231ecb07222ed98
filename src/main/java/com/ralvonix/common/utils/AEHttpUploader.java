/*
 * Uploads form fields and image files as one multipart request on an AsyncTask, then hands the
 * uploader back with the server's text reply. uploader stores the URL and two maps in a new
 * instance and executes the task. The task opens an AEHttpFileUpload and adds each parameter as a
 * form part, then each file as a part holding the re-encoded image bytes. It then closes the body
 * and reads the reply into responseString.
 */
package com.ralvonix.common.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class AEHttpUploader {
	
	/**
	 * Stays null when the upload fails, because the task then returns null instead of the
	 * uploader.
	 */
	public String responseString = null;

	String URLString;
	Map<String, String> params;
	/**
	 * Maps each form field name to the full path of an image file on disk.
	 */
	Map<String, String> files;
	
	public AEHttpUploader() {
	
	}
	
	public static void uploader(String URLString,Map<String, String> params,Map<String, String> files,HttpListener listener){
		AEHttpUploader httpUploader = new AEHttpUploader();
		httpUploader.URLString = URLString;
		httpUploader.params = params;
		httpUploader.files = files;
		new UploaderAsyncTask(listener).execute(httpUploader);
	}
	
	public abstract static class HttpListener {

		protected void onPreRequest() {
		}

		protected void onPostRequest(AEHttpUploader httpUploader) {
		}
	}
	
	static class UploaderAsyncTask extends AsyncTask<AEHttpUploader, Void, AEHttpUploader>{
		
		private HttpListener listener;
		
		public UploaderAsyncTask(HttpListener listener) {
			this.listener = listener;
		}

		@Override
		protected AEHttpUploader doInBackground(AEHttpUploader... uploaders) {
			
			// Only the first uploader passed to execute is used.
			AEHttpUploader uploader = uploaders[0];
	        AEHttpFileUpload client = null;
	        
	        try {
	            client = new AEHttpFileUpload(uploader.URLString);
	            // Parts are added between connectForMultipart and finishMultipart, and the reply
	            // is read only after finishMultipart.
	            client.connectForMultipart();
	            // Add the form parameters
	            Iterator<Entry<String, String>> iterator = uploader.params.entrySet().iterator();
	            Entry<String, String> entry = null;
	            String key = null;
	            String value = null;
	            while(iterator.hasNext()){
	            	entry = iterator.next();
	            	key = entry.getKey();
	            	value = entry.getValue();
	    	        client.addFormPart(key,value);
	    	        // Each form value is also written to the error log under its key.
	    	        Log.e(key, value);
	            }
	            
	            Iterator<Entry<String, String>> filesIterator = uploader.files.entrySet().iterator();
	            while(filesIterator.hasNext()){
	            	entry = filesIterator.next();
	            	key = entry.getKey();
	            	value = entry.getValue();
	            	// Every file is decoded and re-encoded as JPEG at full quality, whatever its
	            	// original format. If decoding fails, bitmap is null and compress throws, which
	            	// aborts the upload.
	            	Bitmap bitmap = AEFileUtils.readBitmapFromFile(new File(value),1);		
	            	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	            	//传入文件的全路径
	            	client.addFilePart(key,value,baos.toByteArray());
	            }
				
	            // Close the multipart body and read the response
	            client.finishMultipart();
	            uploader.responseString = client.getResponse();
	        } catch(Exception ex) {
	            ex.printStackTrace();
	            // Any failure, including a null params or files map, hands the listener null
	            // instead of the uploader.
	            return null;
	        }
	        
			return uploader;
		}
		
		@Override
		protected void onPostExecute(AEHttpUploader result) {
			super.onPostExecute(result);
			// listener must be non-null: unlike the tasks in AEHttpRequest, this task has no null
			// check and never calls onPreRequest.
			listener.onPostRequest(result);
		}
	}
	
}
