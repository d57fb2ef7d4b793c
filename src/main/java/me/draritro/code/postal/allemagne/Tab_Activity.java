/*
 * Builds the app's main tab screen: a locality tab, a second Locality_Activity tab flagged with
 * the "npa" extra, a position tab added only when a network is up at creation, and a settings tab.
 * It registers itself in Global.tabActivity, so Global.showInterstitial can use its
 * interstitialAd, intentAfterAd and intentAfterAdLoad fields to hold a navigation until an
 * interstitial closes or fails. On the first onResume of each instance it counts launches in
 * shared preferences to ask for a rating, and applies the stored language. Whenever the language
 * differs from the one seen at creation, it relaunches itself so every tab is rebuilt with the new
 * strings.
 */
package me.draritro.code.postal.allemagne;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Locale;

import me.draritro.code.postal.allemagne.project_class.Global;

public class Tab_Activity extends TabActivity {

	private TabHost tabHost;
	/**
	 * Makes the rating and language block in onResume run only on this instance's first resume,
	 * not after every return from another screen.
	 */
	boolean create=true;
	Context context;
	Resources lang;
	
	/**
	 * The activity to start once the interstitial is closed or fails to load; it is cleared before
	 * starting so it is launched once.
	 */
	public Intent intentAfterAd;
	public InterstitialAd interstitialAd;
	/**
	 * When true, onAdLoaded shows the ad as soon as it arrives because a caller is waiting on it;
	 * Global.showInterstitial sets it when no ad was loaded yet.
	 */
	public boolean intentAfterAdLoad = false;
	/**
	 * The locale at creation, which onResume compares against to detect a language change.
	 */
	Locale previous_locale;

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab);
		
		context = this;
		lang=getResources();
		previous_locale = lang.getConfiguration().locale;
		
		//Check si c'est un achat
		this.setTitle(this.getResources().getString(R.string.app_name));
		Intent callingIntent = getIntent();	
		Boolean isBuy = false;
		
		// Global.doRestart puts "isBuy" on the relaunch intent after a purchase, so this
		// confirmation appears only on that restart.
		if(callingIntent.getStringExtra("isBuy") != null){
			AlertDialog d = new AlertDialog.Builder(this).create();
			d.setTitle("Premium");
			d.setMessage(lang.getString(R.string.purchase_complete));
			d.setButton("OK", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	
			    }
			});
			d.show();
		}
		Boolean isFirstOpen = true;

		Intent intent = new Intent(getApplicationContext(), Locality_Activity.class);
		tabHost = getTabHost();
		TabHost.TabSpec tabSpec = tabHost.newTabSpec("Locality")
		    .setIndicator(lang.getString(R.string.tab_locality))
		    .setContent(intent);
		tabHost.addTab(tabSpec);		
		
		
		intent = new Intent(getApplicationContext(), Locality_Activity.class);
		intent.putExtra("npa", "yes");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		tabHost = getTabHost();
		tabSpec = tabHost.newTabSpec("NPA")
		    .setIndicator(lang.getString(R.string.tab_npa))
		    .setContent(intent);
		tabHost.addTab(tabSpec);

		// Checked once at creation, so there are three or four tabs; the colour loop below reads
		// the real count.
		if(Global.isNetworkConnected(this)){
			intent = new Intent(getApplicationContext(), Map_Activity.class);
			intent.putExtra("search", "yes");
			tabHost = getTabHost();
			tabSpec = tabHost.newTabSpec("My_position")
			    .setIndicator(lang.getString(R.string.tab_position))
			    .setContent(intent);
			tabHost.addTab(tabSpec);
		}
		
		
		intent = new Intent(getApplicationContext(), Settings_Activity.class);
		tabHost = getTabHost();
		tabSpec = tabHost.newTabSpec("settings")
		    .setIndicator(lang.getString(R.string.menu_settings))
		    .setContent(intent);
		tabHost.addTab(tabSpec);
		
		
	    // Each tab switch forces the soft keyboard hidden, since a tab's content activity could
	    // have left it open.
	    tabHost.setOnTabChangedListener(new OnTabChangeListener()
        {
            public void onTabChanged(String TabName)
            {
            	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });
	    // Sets every tab title to white by looking up the platform title view inside each
	    // indicator.
	    for(int i=0;i<tabHost.getTabWidget().getChildCount();i++) 
	    { 
	        TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
	        tv.setTextColor(Color.parseColor("#ffffff")); 
	    }
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    // Must run before any Global.showInterstitial call, which dereferences Global.tabActivity.
	    Global.tabActivity = this;
	    // Starts loading an interstitial now, so one may already be loaded when the first
	    // navigation asks for it.
	    interstitialAd = Global.prepareInterstitial(context);
	    // Global.isFirstTimeInterstitial is static, so this listener is attached only on the first
	    // creation in the process; Global.showInterstitial installs its own listener later in any
	    // case.
	    if(!Global.isPremium &&  isFirstOpen && Global.isFirstTimeInterstitial){
	    	Global.isFirstTimeInterstitial = false;
		   	 interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					if(intentAfterAdLoad){
						intentAfterAdLoad = false;
						interstitialAd.show();
					}
				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					// Hands off the pending navigation and requests a fresh interstitial, because
					// one shown ad is not reused for the next navigation.
					if(intentAfterAd != null){
						Intent intent = intentAfterAd;
						intentAfterAd=null;
						interstitialAd = Global.prepareInterstitial(context);
						startActivity(intent);
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					interstitialAd = Global.prepareInterstitial(context);
					// A failed load still starts the pending activity, so the user is not left on
					// the tab screen.
					if(intentAfterAd != null){
						Intent intent = intentAfterAd;
						intentAfterAd = null;
						interstitialAd = Global.prepareInterstitial(context);
						startActivity(intent);
					}
				}
			});
	   	 }
	}

	/**
	 * Writes "nbOfLoad" according to the answer: -1 stops all future prompts ("yes" also opens the
	 * store listing), while "later" stores number_of_open+1. For example, 5 becomes 6, and the
	 * prompt returns when the counter reaches 10 again.
	 */
	public void showNoteAlert(final SharedPreferences.Editor pref_editor, final int number_of_open) {

		AlertDialog.Builder d = new AlertDialog.Builder(context);
		d.setTitle(lang.getString(R.string.principale_note_titre));
		d.setMessage(lang.getString(R.string.principale_note_message));
		d.setPositiveButton(lang.getString(R.string.oui), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				pref_editor.putInt("nbOfLoad", -1);
				pref_editor.commit();
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.postal.suisse")));

			}
		});
		d.setNegativeButton(lang.getString(R.string.principale_note_jamais), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				pref_editor.putInt("nbOfLoad", -1);
				pref_editor.commit();
			}
		});
		d.setNeutralButton(lang.getString(R.string.principale_note_plustard), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				pref_editor.putInt("nbOfLoad", (number_of_open+1));
				pref_editor.commit();
			}
		});
		d.show();
	}

	public void onResume() {
		super.onResume();

		if (create) {
			create = false;
					/**
					 * Review demander et Changement de langue
					 */
					// Demande d'avis toutes les 5 ouvertures; si on clique "jamais" on ne l'affiche plus jamais
					final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
					final SharedPreferences.Editor pref_editor = sharedPrefs.edit();
					// -2 is the default for a missing key and marks the first launch, which stores
					// 1. -1 means rating is disabled. Any other value prompts when it is a
					// multiple of 5 and is otherwise incremented. So launches 2 to 5 store 2 to 5,
					// and launch 6 reads 5 and prompts. If the dialog is dismissed without a
					// button, the value stays at 5 and the prompt returns next launch.
					int number_of_open = sharedPrefs.getInt("nbOfLoad", -2);
					if(number_of_open != -2){
						if(number_of_open != -1){
							if(number_of_open % 5 == 0){
								showNoteAlert(pref_editor, number_of_open);
							}else{
								pref_editor.putInt("nbOfLoad", (number_of_open+1));
								pref_editor.apply();
							}
						}
					}else{
						pref_editor.putInt("nbOfLoad", 1);
						pref_editor.apply();
					}
					
					//Langue
					lang.getConfiguration().locale = new Locale(sharedPrefs.getString("language_selection", lang.getConfiguration().locale.getLanguage()));
					lang.updateConfiguration(lang.getConfiguration(), lang.getDisplayMetrics());
				
		}	
		// Runs on every resume, so a language change noticed at any point restarts this activity
		// with freshly loaded strings; finish() stops the old instance from staying on the back
		// stack.
		if(!lang.getConfiguration().locale.getLanguage().equals(previous_locale.getLanguage())){
			Intent i = new Intent(getBaseContext(), Tab_Activity.class);
		    startActivity(i);
		    finish();
		}
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor1 = sharedPrefs.edit();
		// Writes the active language back, so "language_selection" holds a value after the first
		// resume.
		editor1.putString("language_selection",lang.getConfiguration().locale.getLanguage());
		editor1.apply();
		
	}
	
	
    @Override
    public void onStart()
    {
        super.onStart();
        // Analytics start and stop reports are paired in onStart and onStop so the activity's
        // visible time is measured.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    
    @Override
	public void onPause() {
		super.onPause();
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean more = true;
	    switch(item.getItemId())
	    {
	    	case R.id.menu_settings:
	    		// The tag must match the "settings" tag given when the tab was added, or no tab is
	    		// selected.
	    		tabHost.setCurrentTabByTag("settings");
	           more = true;
	           break;
	        default:
	           more = super.onOptionsItemSelected(item);
	    }
	    
	    return more;
	}
	
}
