/*
 * Shows an Android alert dialog with a fixed title and a single confirm button, and reports the
 * click through a callback interface supplied by the caller.
 */
package com.ralvonix.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AEDialogue {
	
	/** 显示对话框
	  * @param context
	  * 		Context
	  * @param msg
	  * 		要展示的信息
	  * @param aeInterface
	  * 		回调的接口
	  * */
	public static void show(Context context,String msg, final AEDialogueInterface aeInterface){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The callback runs before the dialog is dismissed; aeInterface must be non-null,
				// since it is first used only when the button is pressed.
				aeInterface.positiveButton();
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}
	
	/** 回调的接口
	  * 1.点击确认
	  * */
	public static interface AEDialogueInterface{
		
		/** 点击确认
		  * */
		public abstract void positiveButton();
	}
	
}
