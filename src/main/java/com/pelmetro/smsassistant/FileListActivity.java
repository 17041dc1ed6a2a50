/*
 * Activity that only displays the filelistview layout and adds no behavior.
 */
package com.pelmetro.smsassistant;

import android.app.Activity;
import android.os.Bundle;

public class FileListActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.filelistview);
	}

}
