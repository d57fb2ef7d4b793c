/*
 * Shared static state and helpers for the app's activities. The postal database is copied from a
 * raw resource into private app storage on first use and then kept open in db. Network checks gate
 * the interstitial flow, which uses Tab_Activity's fields to delay a navigation until an ad is
 * shown, closed or fails. A billing service connection can trigger a check for the "premium" item;
 * that check either records the purchase or shows a banner ad. doRestart relaunches the app with
 * an "isBuy" marker after a purchase.
 */
package me.draritro.code.postal.allemagne.project_class;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import me.draritro.code.postal.allemagne.R;
import me.draritro.code.postal.allemagne.Tab_Activity;

public class Global {
	
	public static IInAppBillingService mService;
	public static Tab_Activity tabActivity;
	public static String PAYS = "Deutschland";
	/**
	 * Resolved lazily by dbStart to a file under the app's files directory.
	 */
	private static File file_database;
	public static String file_name_database = "db_v1.sqlite";
	public static SQLiteDatabase db = null;
	public static String TABLE_NAME = "tblNPA";
	public static String ADMOB_KEY = "YOUR_ADMOB_BANNER_UNIT_ID";
	public static String ADMOB_INTERSTITIEL_KEY = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
	public static Context context;
	/**
	 * Read and cleared by Tab_Activity so its first-creation interstitial listener is attached
	 * once per process.
	 */
	public static Boolean isFirstTimeInterstitial = true;
	

	
	
	 public static boolean isNetworkConnected(Context c) {
			ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

			// False when there is no active network, or when the active network is not available
			// or not connected.
			return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
		
	}
	private Global() {
	}
	/**
	 * Synchronized so concurrent callers do not copy or open the database twice. If the file is
	 * missing it is copied. An IOException deletes the partial file, so the next call retries the
	 * copy. The database is then opened, or reopened if closed, without localized collators.
	 */
	public static synchronized void dbStart(Context _context){
		
		if(file_database == null)
			file_database = new File(_context.getApplicationContext().getFilesDir() + "/" + file_name_database);
		if(!file_database.exists()){	
			try{
				Database_File_Create(_context);
			}catch (IOException e) {
				file_database.delete();
			}
			
		}
		if((db == null) || !db.isOpen())
			db = SQLiteDatabase.openDatabase(
				file_database.getAbsolutePath(), null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		
	}
	
	/**
	 * Does nothing when the database was never opened or is already closed.
	 */
	public static synchronized void dbClose(){
		if((db != null) && db.isOpen())
			db.close();
	}
	
	 
		/**
		 * openFileOutput with MODE_PRIVATE writes into the same files directory that dbStart
		 * checks, so the copied file lands at file_database. A FileNotFoundException is caught
		 * here; other IOExceptions reach dbStart.
		 */
		@SuppressLint("ParserError")
	private static void Database_File_Create(Context _context) throws IOException {
	        	
		    	InputStream in;
	        	FileOutputStream out;
	        	int len;
	        	
	        	try {
	        		
					in = _context.getResources().openRawResource(R.raw.db_v1);
					out = _context.openFileOutput(file_name_database, Context.MODE_PRIVATE);
		         
	                byte[] buf = new byte[1024];
	               
	                // read returns -1 at the end of the stream and may fill fewer than 1024 bytes,
	                // so only len bytes are written each pass.
	                while((len = in.read(buf, 0, buf.length)) != -1){
	                	out.write(buf, 0, len);
	                }	         
	                in.close();
	                out.close();
	                
				} catch (FileNotFoundException e) {
					 
				}	        	        
		}
	 public static void hideKeyboard(TextView txtSearch, Context context){
			
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
	}
	
	 /**
	  * Set by showAd and read by adEnabled and testIsPurchased. superContext must be an Activity
	  * whose layout contains R.id.ad_layout, since adEnabled casts it and looks that view up.
	  */
	 private static Context superContext; 
	 private static AdSize superAdSize; 
	 public static AdView adView;
	 
	 /**
	  * Builds a banner with the stored size, appends it to the ad layout and starts an
	  * asynchronous load; test device ids are registered on the request.
	  */
	 private static void adEnabled(){
		 LinearLayout layout = (LinearLayout) ((Activity)superContext).findViewById(R.id.ad_layout);
		 
		 // Create an ad.
		    adView = new AdView(superContext);
		    adView.setAdUnitId(ADMOB_KEY);
		    adView.setAdSize(superAdSize);
		    layout.addView(adView);
		    // Initiate a generic request to load it with an ad.
		    AdRequest adRequest = (new AdRequest.Builder())
		            .addTestDevice("73D3C65B2C14616238501F055260B36B")
		            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
		            .build();
		    adView.loadAd(adRequest);
	 }
	 /** 
	  *  Tests whether the premium product has been bought; shows the ad if not.
	  */
	 private static void testIsPurchased() 
	 {
	   //Assume mService is the IInAppBillingService object
	   Bundle ownedItems;
	   try 
	   {
		   // Queries in-app billing API version 3 for owned "inapp" items, with no continuation
		   // token.
		   ownedItems = mService.getPurchases(3, superContext.getPackageName(), "inapp", null);

	       int response = ownedItems.getInt("RESPONSE_CODE");
	       
	       // A response code of 0 means success. Any other code leaves isPremium unchanged and
	       // shows no banner.
	       if (response == 0) 
	       {
	         ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	         ArrayList<String>  purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	         ArrayList<String>  signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
	         // Owned SKUs and purchase data are read by index, so a "premium" SKU at any position
	         // marks the purchase and returns before a banner is shown.
	         for (int i = 0; i < purchaseDataList.size(); ++i) 
	         {
	           String purchaseData = purchaseDataList.get(i);
	           if(ownedSkus.get(i).equals("premium")){
	        	   setPurchased(superContext);
	        	   return;
	           }
	          }
	         // Reached only when no owned SKU is "premium", so the free version gets its banner.
	         isPremium = false;
	         adEnabled();
	       }
	   } catch (RemoteException e) {
		Toast.makeText(superContext, e.getMessage(), Toast.LENGTH_LONG).show();
	   }
	 }
	 
	 
	 /**
	  * Sets the in-memory flag and persists "premium_purchased" with a synchronous commit, so the
	  * value is on disk before a restart such as doRestart.
	  */
	 public static void setPurchased(Context _context){
		 isPremium = true;
		 final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(_context);
		 final SharedPreferences.Editor pref_editor = sharedPrefs.edit();
		 pref_editor.putBoolean("premium_purchased", true);
		 pref_editor.commit();
	 }

	
	/**
	 * Stores the context and size for adEnabled and testIsPurchased, then shows a banner right
	 * away without consulting isPremium.
	 */
	public static void showAd(Context _context, AdSize _adSize) {
		superContext = _context;
		superAdSize = _adSize;	
		adEnabled();
	}
	  
	
	public static AdRequest getInterstitialAdRequest(){
		return (new AdRequest.Builder())
	            .addTestDevice("73D3C65B2C14616238501F055260B36B")
	            .addTestDevice("73D3C65B2C14616238501F055260B36B")
	            .build();
	}
	
	/**
	 * loadAd is asynchronous, so the returned ad is usually not yet loaded; callers check isLoaded
	 * or rely on listener callbacks.
	 */
	public static InterstitialAd prepareInterstitial(Context _context){
		InterstitialAd interstitialAd = new InterstitialAd(_context);
		interstitialAd.setAdUnitId(ADMOB_INTERSTITIEL_KEY);
		interstitialAd.loadAd(getInterstitialAdRequest());
		return interstitialAd;
	}
	
	/**
	 * Needs tabActivity set by Tab_Activity.onCreate and Global.context set before the call. When
	 * online, it replaces the ad listener and parks the intent. If an ad is loaded it is shown at
	 * once; otherwise it requests one and sets intentAfterAdLoad so onAdLoaded shows it. Closing
	 * or failure then starts the parked intent. When offline, it starts the intent at once.
	 */
	public static void showInterstitial(final Intent intent){
		if(Global.isNetworkConnected(Global.context)){
		   	 tabActivity.interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					if(tabActivity.intentAfterAdLoad){
						tabActivity.intentAfterAdLoad = false;
						tabActivity.interstitialAd.show();
					}
				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					if(tabActivity.intentAfterAd != null){
						Intent intent = tabActivity.intentAfterAd;
						tabActivity.intentAfterAd = null;
						tabActivity.interstitialAd = Global.prepareInterstitial(Global.context);
						tabActivity.startActivity(intent);
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					tabActivity.interstitialAd = Global.prepareInterstitial(Global.context);
					if(tabActivity.intentAfterAd != null){
						Intent intent = tabActivity.intentAfterAd;
						tabActivity.intentAfterAd = null;
						tabActivity.interstitialAd = Global.prepareInterstitial(Global.context);
						tabActivity.startActivity(intent);
					}
				}
			});
			tabActivity.intentAfterAd = intent;
	        if (tabActivity.interstitialAd.isLoaded()) {
	        	tabActivity.interstitialAd.show();  
	        }else{
	        	tabActivity.intentAfterAdLoad = true;
	        	tabActivity.interstitialAd.loadAd(getInterstitialAdRequest());
	        }
    	}else{
    		context.startActivity(intent);
    	}
	}
	
	
	/**
	 * isToTestPremium makes the next service connection run testIsPurchased and is cleared so the
	 * check runs once per request.
	 */
	public static Boolean isPremium = false, isToTestPremium = false, isPremiumTested = false;
	/**
	 * Bind callback for the billing service: it publishes the binder as mService and clears it on
	 * disconnect so stale handles are not used.
	 */
	public static ServiceConnection mServiceConn = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       mService = null;
	   }

	   @Override
	   public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	       mService = IInAppBillingService.Stub.asInterface(service);
	       	if(isToTestPremium){
	       		isToTestPremium = false;
	       		testIsPurchased();
	       	}
	   }
	};
	    
		public static String INAPP_PAYLOAD_1 = "9w0BAQEFSLgmyJvU2";
		public static String INAPP_PAYLOAD_2 = "wvN/oVul0nYwXnOjAAOCAsSk";
		public static String INAPP_PAYLOAD_3 = "uk3QMmgk36BpQ4hAwgkccaQe5myEKQ8AMIIBCg";
	
	
	/**
	 * Schedules the app's launch intent 100 ms ahead with AlarmManager, then ends the process with
	 * System.exit, so the alarm brings the app back fresh. The "isBuy" extra makes Tab_Activity
	 * show the purchase dialog. Any exception is only logged.
	 */
	public static void doRestart(Context c) {
	    try {
	        if (c != null) {
	            PackageManager pm = c.getPackageManager();
	            if (pm != null) {
	                Intent mStartActivity = pm.getLaunchIntentForPackage( c.getPackageName());
	                mStartActivity.putExtra("isBuy", "YES");
	                if (mStartActivity != null) {
	                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                    int mPendingIntentId = 223344;
	                    // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same
	                    // request code, so only the latest relaunch fires.
	                    PendingIntent mPendingIntent = PendingIntent.getActivity(c, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
	                    AlarmManager mgr = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
	                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
	                    System.exit(0);
	                } else {
	                    Log.e("", "Was not able to restart application, mStartActivity null");
	                }
	            } else {
	                Log.e("", "Was not able to restart application, PM null");
	            }
	        } else {
	            Log.e("", "Was not able to restart application, Context null");
	        }
	    } catch (Exception ex) {
	        Log.e("", "Was not able to restart application");
	    }
	} 
	
}
