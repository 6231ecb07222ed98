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
	
	public String responseString = null;

	/**
	 * URLString, params and files must all be non-null before upload, since the task iterates them
	 * directly.
	 */
	String URLString;
	Map<String, String> params;
	Map<String, String> files;
	
	public AEHttpUploader() {
	
	}
	
	public static void uploader(String URLString,Map<String, String> params,Map<String, String> files,HttpListener listener){
		AEHttpUploader httpUpdater = new AEHttpUploader();
		httpUpdater.URLString = URLString;
		httpUpdater.params = params;
		httpUpdater.files = files;
		new UploaderAsyncTask(listener).execute(httpUpdater);
	}
	
	public abstract static class HttpListener {

		protected void onPreRequest() {
		}

		protected void onPostRequest(AEHttpUploader httpRequest) {
		}
	}
	
	static class UploaderAsyncTask extends AsyncTask<AEHttpUploader, Void, AEHttpUploader>{
		
		private HttpListener listener;
		
		public UploaderAsyncTask(HttpListener listener) {
			this.listener = listener;
		}

		@Override
		protected AEHttpUploader doInBackground(AEHttpUploader... updaters) {
			
			// Assumes at least one uploader was passed.
			AEHttpUploader updater = updaters[0];
	        AEHttpFileUpload client = null;
	        
	        try {
	            //1 -- Create new client
	            client = new AEHttpFileUpload(updater.URLString);
	            //2 -- Connect
	            client.connectForMultipart();
	            //3 -- Add the form parameters
	            Iterator<Entry<String, String>> iterator = updater.params.entrySet().iterator();
	            Entry<String, String> entry = null;
	            String key = null;
	            String value = null;
	            while(iterator.hasNext()){
	            	entry = iterator.next();
	            	key = entry.getKey();
	            	value = entry.getValue();
	    	        client.addFormPart(key,value);
	    	        Log.e(key, value);
	            }
	            
	            Map<String, String> fileMap = updater.files;
	            Iterator<Entry<String, String>> imagesIte = fileMap.entrySet().iterator();
	            while(imagesIte.hasNext()){
	            	entry = imagesIte.next();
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
				
	            //7 -- Close connection
	            client.finishMultipart();
	            //8 -- Request
	            updater.responseString = client.getResponse();
	        } catch(Exception ex) {
	            ex.printStackTrace();
	            // Any failure, including a single bad file, reports null to the listener.
	            return null;
	        }
	        
			return updater;
		}
		
		@Override
		protected void onPostExecute(AEHttpUploader result) {
			super.onPostExecute(result);
			// listener must be non-null here; unlike AEHttpRequest, there is no null check.
			listener.onPostRequest(result);
		}
	}
	
}
