package com.framework.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import com.ralvonix.androidplugins.StatisticalManager;
import com.ralvonix.common.utils.AENetUtils;
import com.ralvonix.framework.R;
import com.unity3d.player.UnityPlayer;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		UnityPlayer.currentActivity = this;
		// _launchStatistic checks the network itself and sends nothing when it is down.
		StatisticalManager._launchStatistic();
		boolean isNetConn = AENetUtils.isNetConn(this);
		// Logs at error level so the network state shows up even when log output is filtered.
		Log.e("MainActivity", isNetConn ? "net can work" : "net can not work");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
