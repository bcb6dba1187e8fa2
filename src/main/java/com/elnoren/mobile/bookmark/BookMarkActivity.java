/*
 * Hosts a DownloadCenterFragment, placing it in the rlContainer view of the download center
 * layout.
 */
package com.elnoren.mobile.bookmark;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.core.base.BaseActivity2;
import app.common.net.download.DownloadCenterFragment;

public class BookMarkActivity extends BaseActivity2{

	public DownloadCenterFragment downloadFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloadcenter);
		downloadFragment = new DownloadCenterFragment();
		// replace removes any fragment already in rlContainer before adding the new one.
		getSupportFragmentManager().beginTransaction().replace(R.id.rlContainer, downloadFragment).commit();
	}

}
