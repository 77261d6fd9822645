/*
 * Downloads, stores and parses two property lists from a backend, a guide list and a shop list,
 * turns them into cursor rows, and fetches each guide track's audio. Both lists take the same
 * path: listLoaded checks for a local file and sets the shared plistFile, the parser getter
 * downloads the file when it is missing and parses plistFile, and the result is kept in the public
 * actualPList fields that the timestamp, Dict and cursor methods fill lazily. Server version files
 * are compared with the local timestamps to tell whether a list is stale. checkData walks the
 * guide's tracks to check or fetch their audio, and stopDownload ends both the scan and a running
 * transfer through shared flags.
 */
package de.valvovel.dbelbeelster.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import de.valvovel.dbelbeelster.MyApplication;
import de.valvovel.dbelbeelster.plist.PListXMLHandler;
import de.valvovel.dbelbeelster.plist.PListXMLParser;
import de.valvovel.dbelbeelster.plist.domain.Array;
import de.valvovel.dbelbeelster.plist.domain.Dict;
import de.valvovel.dbelbeelster.plist.domain.PList;
import de.valvovel.dbelbeelster.plist.domain.PListObject;
import de.valvovel.dbelbeelster.plist.domain.Real;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PlistHelper {
	
	// Tools
	private Context mContext;
	// The system property backend.root points the app at another backend, e.g. a local one.
	private static String _backend_Root = System.getProperty("backend.root", "http://backend.example/data/elbe/");
	private static String _guides_plistUrl = _backend_Root+"guides.plist";
	private static String _guides_timestampUrl = _backend_Root+"version.txt";
	private static String _guides_plistName = "guides.plist";
	
	private static String _shop_plistUrl = _backend_Root+"shop.plist";
	private static String _shop_timestampUrl = _backend_Root+"version_shop.txt";
	private static String _shop_plistName = "shop.plist";
	
	/**
	 * Tags passed to listLoaded and getServerTimestamp to choose between the shop and guide files;
	 * they are compared with equals.
	 */
	private static String _SHOP ="_SHOP_CONST";
	private static String _GUIDES ="_GUIDES_CONST";
	
	protected PListXMLParser _guides_parser = null;
	public PList _guides_actualPList = null;
	private PListXMLParser _shop_parser = null;
	public PList _shop_actualPList = null;
	
	private String _plistDir = null;
	private String _audioDir = null;
	
	public String language = "de";
	/**
	 * Shared by the parser getters and the delete methods: each of them calls listLoaded first, so
	 * that this points at the right list before it is read or deleted.
	 */
	private File plistFile = null;
	
	/**
	 * Byte totals and the missing-file count are filled in by checkData and read by the size
	 * getters.
	 */
	private int totalSize = 0;
	MyApplication app = null;
	private int missingSize = 0;
	private int missingFiles = 0;
	/**
	 * Cleared by stopDownload; download keeps reading only while downloading_ is true, and
	 * checkData keeps going only while checking_ is true.
	 */
	public boolean downloading_;
	public boolean checking_;
	/**
	 * Optional; when set, download posts a message with thumb and image at the start, then one per
	 * buffer with a running count.
	 */
	public Handler progressHandler = null;
	
	/**
	 * Row caches built once by the cursor methods; getNewShopPList clears the shop one.
	 */
	MatrixCursor _guide_mCursor = null;
	MatrixCursor _shop_mCursor = null;

	
	public PlistHelper(Context context) {
		mContext = context;
		String pkg = mContext.getPackageName();
		File mnt = Environment.getExternalStorageDirectory();
		// Lists go to internal app storage, audio to the app's folder on external storage.
		_plistDir = mContext.getFilesDir().getAbsolutePath()+"/";
		_audioDir = mnt.getAbsolutePath() + "/Android/data/"+pkg+"/files/audio/";
		
		// Sprache setzen
		Configuration conf = mContext.getResources().getConfiguration();
		String lang = conf.locale.getLanguage();
		// Only German and English are kept; any other locale falls back to German, so fr gives de.
		// The value selects the guide and shop entry and the audio file suffix.
		if(lang.equals("de")){
			language = lang;
		}else if(lang.equals("en")){
			language = lang;
		}else{
			language = "de";
		}
		
		// Construction may already download and parse both lists; if a parser stays null the field
		// stays null, and later getters try again.
		if(_guides_actualPList == null && this._guides_getParser() != null){
			_guides_actualPList = ((PListXMLHandler)this._guides_getParser().getHandler()).getPlist();
		}
		
		if(_shop_actualPList == null && this._shop_getParser() != null){
			_shop_actualPList = ((PListXMLHandler)this._shop_getParser().getHandler()).getPlist();
		}
			
	}
	
	// Shop-Liste neu laden
	public void getNewShopPList() 
	{   
	    // Delete/Refresh old Lists
		_shop_actualPList = null;
		// With the parser cleared and the file deleted, the getter below finds no local copy and
		// fetches the list from the server again.
		_shop_parser = null;
		_shop_mCursor = null;
		this.deleteShopPlist();
		
		// Newly retrieve List
	    if(_shop_actualPList == null && this._shop_getParser() != null)
	    {
	        _shop_actualPList = ((PListXMLHandler)this._shop_getParser().getHandler()).getPlist();
	    }
	}
	
	// Parse Guides:
	public PListXMLParser _guides_getParser() {
		// Built once: the file is downloaded only when no non-empty local copy exists, then
		// parsed. listLoaded must run first because it sets plistFile to the guides path read
		// below. Any failure leaves the parser null, so the next call retries.
		if(_guides_parser == null){
			
			// plist herunterladen
			if(!this.listLoaded(_GUIDES)){
				this.download(_guides_plistUrl, _guides_plistName, _plistDir);
			}
			
			// plist parsen
			_guides_parser = new PListXMLParser(); 
			PListXMLHandler handler = new PListXMLHandler();
			_guides_parser.setHandler(handler); // TODO: Dieser Handler sollte vermutl. ein "HardCopy" sein. 
												// Wans mal Probleme geben sollte, soll als versuch, ein Handler 
												// aufzurhemen der unabhängig von anderen gespeichert. 
			FileInputStream fi;
			try {
				fi = new FileInputStream(plistFile);
				DataInputStream in = new DataInputStream(fi);
				_guides_parser.parse(in);
				in.close();
			} catch (FileNotFoundException e) {
				_guides_parser = null;
				e.printStackTrace();
			} catch (IllegalStateException e) {
				_guides_parser = null;
				e.printStackTrace();
			} catch (IOException e) {
				_guides_parser = null;
				e.printStackTrace();
			}
		}
		
		return _guides_parser;
	}
	
	// Shop Tab
	public PListXMLParser _shop_getParser() {
		// Same steps as _guides_getParser, but for the shop list and its file.
		if(_shop_parser == null){
			
			// plist herunterladen
			if(!this.listLoaded(_SHOP)){
				this.download(_shop_plistUrl, _shop_plistName, _plistDir);
			}
			
			// plist parsen
			_shop_parser = new PListXMLParser(); 
			PListXMLHandler handler = new PListXMLHandler();
			_shop_parser.setHandler(handler); // TODO: Dieser Handler sollte vermutl. ein "HardCopy" sein. 
												// Wans mal Probleme geben sollte, soll als versuch, ein Handler 
												// aufzurhemen der unabhängig von anderen gespeichert. 
			FileInputStream fi;
			try {
				fi = new FileInputStream(plistFile);
				DataInputStream in = new DataInputStream(fi);
				_shop_parser.parse(in);
				in.close();
			} catch (FileNotFoundException e) {
				_shop_parser = null;
				e.printStackTrace();
			} catch (IllegalStateException e) {
				_shop_parser = null;
				e.printStackTrace();
			} catch (IOException e) {
				_shop_parser = null;
				e.printStackTrace();
			}
		}
		
		return _shop_parser;
	}
	
	// Current Data from local List of Guides
	public int getLocalGuidesTimestamp(){
		if(_guides_actualPList == null && this._guides_getParser() != null){
			_guides_actualPList = ((PListXMLHandler)this._guides_getParser().getHandler()).getPlist();
		}
		
		int localTimestamp = 0;
		
		try{
			// A missing list, missing key or non-numeric value lands in the catch and yields 0.
			localTimestamp = Integer.parseInt(((Dict)_guides_actualPList.getRootElement()).getConfiguration("timestamp").getValue());
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return localTimestamp;
	}
	
	// Current Data from local List of Shop
	public int getLocalShopTimestamp(){
		if(_shop_actualPList == null && this._shop_getParser() != null){
			_shop_actualPList = ((PListXMLHandler)this._shop_getParser().getHandler()).getPlist();
		}
		
		int localTimestamp = 0;
		
		try{
			localTimestamp = Integer.parseInt(((Dict)_shop_actualPList.getRootElement()).getConfiguration("timestamp").getValue());
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return localTimestamp;
	}
	
	// Current Data from server
	public int getServerTimestamp(String ArgListType){

		DefaultHttpClient httpclient = new DefaultHttpClient();
		
		HttpGet httpget = null;
		
		// An unknown type leaves httpget null; execute then throws, and like any network or parse
		// error the result is 0.
		if(ArgListType.equals(_SHOP)){ 
			httpget = new HttpGet(_shop_timestampUrl);
		}else if (ArgListType.equals(_GUIDES)){
			httpget = new HttpGet(_guides_timestampUrl);
		}
		
		HttpResponse response;
		int serverTimestamp = 0;
		
		try {

			response = httpclient.execute(httpget);
			
			HttpEntity entity = response.getEntity();
			
			// The version file must hold a plain integer; whitespace is trimmed, so 42 followed by
			// a newline gives 42.
			serverTimestamp = Integer.parseInt(EntityUtils.toString(entity).trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return serverTimestamp;
	}
	
	public Dict getGuidePlist(){
		if(_guides_actualPList == null && this._guides_getParser() != null){
			_guides_actualPList = ((PListXMLHandler)this._guides_getParser().getHandler()).getPlist();
		}
		
		// Returns the first entry under guides whose language equals the current one. If none
		// matches, guide still holds the last entry looked at, so that entry is returned; an empty
		// array or a read error gives null.
		Dict guide = null;
		try{
			Array guides = ((Dict) _guides_actualPList.getRootElement()).getConfigurationArray("guides");
			for(PListObject g : guides){
				guide = (Dict) g;
				if(guide.getConfiguration("language").getValue().equals(language)){
					return guide;
				}
				// Warum aber sollte kein Guide gefunden werden ?
			}
		}catch(Exception e){
			guide = null;
		}
		
		return guide;
	}
	
	/**
	 * Same lookup as getGuidePlist, over the apps array of the shop list.
	 */
	public Dict getShopPlist(){
		if(_shop_actualPList == null && this._shop_getParser() != null){
			_shop_actualPList = ((PListXMLHandler)this._shop_getParser().getHandler()).getPlist();
		}
		
		Dict shopApp = null;
		try{
			Array shopApps = ((Dict) _shop_actualPList.getRootElement()).getConfigurationArray("apps");
			for(PListObject g : shopApps){
				shopApp = (Dict) g;
				if(shopApp.getConfiguration("language").getValue().equals(language)){
					return shopApp;
				}
			}
		}catch(Exception e){
			shopApp = null;
		}
		
		return shopApp;
	}
	
	// Liefert die Gesamtgröße der Audiodaten des aktuellen Standtextes zurück //
	public int getGuideSize(){
		// Throws if there is no guide entry or no size key; there is no fallback here.
		return getGuidePlist().getConfigurationInteger("size").getValue();
	}
	
	public int getTotalSizeMb(){
		// Integer division truncates twice: 5,500,000 bytes gives 5371 KB, then 5 MB.
		return totalSize / 1024 / 1024;
	}
	
	// Checkt, ob die benötigen Plists Lokal vorhanden sind // 
	public boolean listLoaded(String ArgListType){
		// Creates the list folder when needed and leaves the chosen path in plistFile for the
		// caller. An empty file counts as not loaded, so it is downloaded again.
		_dirChecker(_plistDir);
		
		if(ArgListType.equals(_SHOP)){
			plistFile = new File(_plistDir + _shop_plistName);
		}else if(ArgListType.equals(_GUIDES)){
			plistFile = new File(_plistDir + _guides_plistName);
		}
		
		if(plistFile.exists() && plistFile.length() > 0){
			return true;
		}else{
			return false;
		}
	}
	
	public void deletePlistAndData(){
		if(this.listLoaded(_GUIDES)){
			// Removes the guide list, then the whole audio folder with every downloaded track.
			plistFile.delete();
		}
		File dir = new File(_audioDir);
		_deleteFolder(dir);
	}
	
	public void deleteShopPlist(){
		if(this.listLoaded(_SHOP)){
			plistFile.delete();
		}
	}
	
	public boolean[] checkForNewerPlist(){
		// Index 0 is the guide list and index 1 the shop list; an entry is true only when the
		// server number is strictly greater. A failed request gives 0, so with no local list (also
		// 0) it reports no update.
		boolean[] pListStatus = {false,false};
		
		pListStatus[0] = (this.getLocalGuidesTimestamp() < this.getServerTimestamp(_GUIDES));
		pListStatus[1] = (this.getLocalShopTimestamp() < this.getServerTimestamp(_SHOP));
		
		return pListStatus;
	}
	
	// Checkd, ob und welche Sounds schon geladen sind, startet, wenn notwendig, den Download //
	public Boolean checkData(Boolean do_download){
		// Returns true when every track is present or was fetched. Returns false when the tracks
		// can't be read, a download fails or files are missing, and null when stopDownload ended
		// the scan.
		Array tracks;
		try{
			tracks = getGuidePlist().getConfigurationArray("tracks");
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		// The counters restart on each call, so the getters reflect only the latest scan.
		totalSize = 0;
		missingSize = 0;
		missingFiles = 0;
		this.checking_ = true;
		for(PListObject t : tracks){
			if(!checking_){
				return null;
			}
			Dict track = (Dict) t;
			String id = String.valueOf(track.getConfigurationInteger("id").getValue());
			Dict track_file = (Dict) track.getConfigurationObject("track"); 
			// TODO: Wäre sinnvoll, dass der Sound nicht "track" heißt sonder z.B. "audio" = besser lesbar und verständlicher
			int size = 0;
			try{
				size = track_file.getConfigurationInteger("size").getValue();
				totalSize = totalSize + size;
			}catch(Exception e){
				e.printStackTrace();
			}
			String url = "";
			try{
				url = track_file.getConfiguration("url").getValue();
			}catch(Exception e){
				e.printStackTrace();
			}
			// Audio files are named by track id and language, so id 7 in English gives 7_en.mp3.
			String filename = id + "_" + language + ".mp3";
			Dict image = (Dict) track.getConfigurationObject("image");
			String thumb = image.getConfiguration("thumb").getValue();
			String imageUrl = image.getConfiguration("url").getValue();
			// When downloading is allowed, a failed transfer ends the scan at once, while a track
			// without a URL is only logged and does not turn the result false. Otherwise missing
			// tracks are only counted.
			if(!_fileChecker(_audioDir, filename, size)){
				if(do_download){
					if(!url.equals("")){
						boolean success = this.download(url, filename, _audioDir, thumb, imageUrl);
						if(!success){
							return false;
						}
					}else{
						Log.e("PlistHelper.checkData","Guide-URL nicht vorhanden!");
					}
				}else{
					missingSize = missingSize + track_file.getConfigurationInteger("size").getValue();
					missingFiles++;
				}
			}
		}
		if(missingFiles > 0){
			return false;
		}else{
			return true;
		}
	}
	
	public int getMissingSizeMb(){
		return missingSize / 1024 / 1024;
	}
	
	public int getMissingSizeKb(){
		return missingSize / 1024;
	}


	public int getMissingFiles() {
		return missingFiles;
	}

	public String getAudioDir() {
		return _audioDir;
	}
	
	
 	// zum Downloaden ohne Bild
 	private void download(String url, String filename, String targetDir){
 		// The boolean result is dropped; a failed transfer leaves no file, so the following parse
 		// fails and the parser stays null.
 		this.download(url, filename, targetDir, null, null);
 	}
	
	private boolean download(String url, String filename, String targetDir, String thumb, String image){
		try{
			_dirChecker(targetDir);
			URL url_ = new URL(url); // Create url object
			HttpURLConnection urlConnection = (HttpURLConnection) url_.openConnection(); //connect to location
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(true);
			urlConnection.connect();

			File targetFolder = new File(targetDir);
			_dirChecker(targetDir);
			File downloadFile = new File(targetFolder, filename);
			// Any existing file of that name is overwritten by the stream below.
			downloadFile.createNewFile();
			FileOutputStream fileOutput = new FileOutputStream(downloadFile);
			InputStream inputStream = urlConnection.getInputStream(); //connection to url
			// This local count is separate from the totalSize field. It counts read calls, not
			// bytes, so each step stands for up to 1024 bytes.
			int totalSize = 0;
			
			Bundle bundle = new Bundle();
			if(progressHandler != null){
				bundle.putString("thumb", thumb);
				bundle.putString("image", image);
	            Message msg = progressHandler.obtainMessage();
	            msg.setData(bundle);
	            progressHandler.sendMessage(msg);
			}
			
			byte[] buffer = new byte[1024];
			int bufferLength = 0; //number of bytes read
			// stopDownload clears this flag, which ends the loop after the current buffer.
			downloading_ = true;
			while ((bufferLength = inputStream.read(buffer)) > 0 && downloading_ )
			{
				//Read through buffer and write data to file
				fileOutput.write(buffer, 0, bufferLength);
				totalSize = totalSize + 1;
				if(progressHandler != null){
					Bundle bundle_ = new Bundle();
		            bundle_.putInt("downloaded", totalSize);
		            Message msg = progressHandler.obtainMessage();
		            msg.setData(bundle_);
		            progressHandler.sendMessage(msg);
				}
			}
			fileOutput.close();
			inputStream.close();
			// A stopped download is short: it is dropped and not reported as done.
			if(!downloading_){
				downloadFile.delete();
			}
			// True only when the stream ran to its end without a stop.
			return downloading_;
		}
		catch (Exception e){
			// A broken transfer leaves no file behind, so the next check fetches it again.
			new File(targetDir, filename).delete();
		}
		return false;
	}
	
	public void stopDownload(){
		downloading_ = false;
		checking_ = false;
	}
	
	public Cursor getListCursor(){
		// Built on the first call and cached. The columns match the row order below, with _id
		// holding the track id that Android cursor adapters expect.
		if(_guide_mCursor == null){
			String[] columns = { "_id", "nr", "title", "subtitle", "image", "thumb", "image_copyright", "image_desc", "lat", "lng", "alert_lat", "alert_lng", "alert_radius" };
			MatrixCursor mCursor = new MatrixCursor(columns);
			
			// Erst Parsen von Plist
			try{
				getGuidePlist().getConfigurationArray("tracks");
			}catch(Exception e){
				return mCursor;
			}
			
			Array tracks = getGuidePlist().getConfigurationArray("tracks");
			for(PListObject t : tracks){
				Dict track = (Dict) t;
				String id = String.valueOf(track.getConfigurationInteger("id").getValue());
				String position = String.valueOf(track.getConfigurationInteger("position").getValue());
				String title = track.getConfiguration("title").getValue();
				Dict track_file = (Dict) track.getConfigurationObject("track"); // TODO: Wäre sinnvoll, dass der Sound nicht "track" heißt sonder z.B. "audio" = besser lesbar und verständlicher
				int length = track_file.getConfigurationInteger("duration").getValue();
				// Seconds are shown as m:ss, so 125 gives 2:05 Min. Minutes wrap at 60, so 3725
				// also gives 2:05 Min.
				int sec = length % 60;
				int min = ((length / 60)) % 60;
				String seconds = "0";
				if(sec <= 9){
					seconds = seconds + String.valueOf(sec);
				}else{
					seconds = String.valueOf(sec);
				}
				
				String subtitle = String.valueOf(min) +":"+ seconds+" Min";
				
				Dict image = (Dict) track.getConfigurationObject("image");
				String thumb = image.getConfiguration("thumb").getValue();
				String imageUrl = image.getConfiguration("url").getValue();
				String imageCopyright = image.getConfiguration("copyright").getValue();
				String imageDescription = image.getConfiguration("description").getValue();
				// A track without a readable location gets -1 for both coordinates; a missing
				// alert gives -1, -1 and radius 0.
				Float lat;
				Float lng;
				try {
					Dict location = (Dict) track.getConfigurationObject("location");
					lat = ((Real) location.getConfigurationObject("lat")).getValue();
					lng = ((Real) location.getConfigurationObject("lng")).getValue();
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("PlistHelper", "Fehler bei Einlesen! -> location!");
					lat = -1f;
					lng = -1f;
				}
				Float alert_lat;
				Float alert_lng;
				int alert_radius;
				try {
					Dict alert = (Dict) track.getConfigurationObject("alert");
					alert_lat = ((Real) alert.getConfigurationObject("lat")).getValue();
					alert_lng = ((Real) alert.getConfigurationObject("lng")).getValue();
					alert_radius = alert.getConfigurationInteger("alert_radius").getValue();
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("PlistHelper", "Fehler bei Einlesen! -> alert!");
					alert_lat = -1f;
					alert_lng = -1f;
					alert_radius = 0;
				}
				
				Object[] temp = new Object[] {
						id,
						position, 
						title,
						subtitle,
						imageUrl,
						thumb,
						imageCopyright,
						imageDescription,
						lat,
						lng,
						alert_lat,
						alert_lng,
						alert_radius
				};
				mCursor.addRow(temp);
			}
			
			_guide_mCursor = mCursor;
		}
		
		return _guide_mCursor;
	}
	
	
	public Cursor getListCursor_Shop(){
		if(_shop_mCursor == null){
			// Built once and cached until getNewShopPList clears it; _id is the running index i, 0
			// for the first entry.
			String[] columns = { "_id", "title", "subtitle", "link_android", "thumb" };
			MatrixCursor mCursor = new MatrixCursor(columns);
			// Erst Parsen von Plist
			try{
				// Reads the app array of the language entry found by getShopPlist; if either is
				// missing, an empty, uncached cursor is returned.
				getShopPlist().getConfigurationArray("app");
			}catch(Exception e){
				return mCursor;
			}
			
			Array shopApps = getShopPlist().getConfigurationArray("app");
			int i = 0;
			for(PListObject t : shopApps){
				Dict shopApp = (Dict) t;
				String id = String.valueOf(i);
				String title = shopApp.getConfiguration("title").getValue();
				String subtitle = shopApp.getConfiguration("subtitle").getValue();
				String link_android = shopApp.getConfiguration("link_android").getValue();
				String thumb = shopApp.getConfiguration("thumb").getValue();
				
				Object[] temp = new Object[] {
						id,
						title, 
						subtitle,
						link_android,
						thumb,
				};
				mCursor.addRow(temp);
				i++;
			}
			
			_shop_mCursor = mCursor;
		}
		
		return _shop_mCursor;
	}

	// Utils
	public static void _dirChecker(String dir) {
        File f = new File(dir);
        
        // Creates the folder, with any missing parents, when it is not a directory yet.
        if(!f.isDirectory()) {
            f.mkdirs();
        }
	}
	
	/**
	 * A file counts as present when it exists and, for a known size above 0, its length matches
	 * exactly; a 1000-byte entry with a 600-byte file counts as missing.
	 */
	private Boolean _fileChecker(String dir, String filename, int size){
		File root = new File(dir);
		File f_ = new File(root, filename);
		if(f_.exists()){
			if(size > 0){
				if( f_.length() == size){
					return true;
				}else{
					return false;
				}
			}else{
				return true;
			}
		}else{
			return false;
		}
		
	}
	
	/**
	 * Children are deleted depth first, since File.delete removes only empty directories; a
	 * missing folder gives null children and is skipped.
	 */
	private static void _deleteFolder(File dir){
		File[] children = dir.listFiles();
		if (children != null){
			for (File f : children){
				if(f.isDirectory()){
					_deleteFolder(f);
				}else{
					f.delete();
				}
			}
		}
		dir.delete();
	}
}
