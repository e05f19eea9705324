/*
 * Base activity that registers itself with AppManager in onCreate and unregisters in onDestroy, so
 * App_Exit can finish every open screen.
 */
package com.vellatix.xsreader.ui;

import android.app.Activity;
import android.os.Bundle;

import com.vellatix.xsreader.app.AppManager;

/**
 * Base of every screen: registers it with AppManager while it lives.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
