/*
 * Started service that passes the two string extras of each start intent to
 * ImageManager.deleteCachedImage and then stops itself; binding is refused because onBind returns
 * null.
 */
package com.fenvolia.common.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvolia.common.web.ImageManager;

public class ServiceDeletePicture extends Service {

	public static String DELETE_IMAGE = "deleteimage";
	public static String DELETE_IMAGE_URL = "deleteimageurl";

	public ServiceDeletePicture() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null) {
			ImageManager.deleteCachedImage(this,
					intent.getStringExtra(DELETE_IMAGE),
					intent.getStringExtra(DELETE_IMAGE_URL));
		}
		// stopSelf runs even for a null intent, so every start ends the service.
		stopSelf();
		super.onStart(intent, startId);
	}
}
