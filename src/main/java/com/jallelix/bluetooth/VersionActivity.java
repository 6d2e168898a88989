/*
 * Shows the app's version name in a text view, prefixed by the version_code string resource and a
 * space; the name is read from the package manager for this app's own package.
 */
package com.jallelix.bluetooth;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.widget.TextView;

public class VersionActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.version);
		super.onCreate(savedInstanceState);
		
		PackageManager pm = getPackageManager();
		   try
		   {
		    // Flags of 0 ask for no extra package details, since only versionName is used.
		    PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
		    String version = info.versionName;
		   
		    TextView tvVersion = (TextView) findViewById(R.id.tv_version);
		    
		    tvVersion.setText(getString(R.string.version_code) + " " + version);
		    
		   } catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
