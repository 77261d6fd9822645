/*
 * Keeps app-wide state in static fields that any component can reach through the class or an
 * Application instance: the list helper, the download flag, the active item id and the playback
 * service with its bound flag.
 */
package de.valvovel.dbelbeelster;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.database.Cursor;

import de.valvovel.dbelbeelster.helper.PlistHelper;
import de.valvovel.dbelbeelster.service.myPlayService;

/**
  * This subclass of {@link Application}
	* holds variables to be used in
	* and outside of the TabContainer
  */
public class MyApplication extends Application {

	ComponentName service;

	public static Cursor cursor;

	public static boolean filesDownloaded = false;
	public static PlistHelper listHelper = null;
	public static String activeItemId;

	public static myPlayService pServ;

	public static boolean pIsBound = false;

	public static boolean DEVELOPERMODE = false;

	private ProgressDialog progressDialog = null;

	public void setProgressDialog(ProgressDialog dialog) {
		progressDialog = dialog;
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	/**
	 * Only drops the reference; the dialog itself is neither dismissed nor otherwise touched.
	 */
	public void clearProgressDialog() {
		progressDialog = null;
	}

}
