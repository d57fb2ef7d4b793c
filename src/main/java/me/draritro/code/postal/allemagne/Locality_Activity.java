/*
 * Searches a postal-code table as the user types, either by place name or, when the launching
 * intent carries an "npa" extra, by postal code, and opens Map_Activity for a tapped result. Each
 * text change, resume and voice result calls showLocality, which cancels the running
 * getLocality_Task, blanks the list and starts a new task with the typed prefix. The task queries
 * Global.db off the UI thread into the shared lsFind list, then signals through publishProgress,
 * and onProgressUpdate rebuilds the adapter from lsFind. Global.dbStart runs in onCreate, onResume
 * and onActivityResult, and Global.dbClose runs in onPause.
 */
package me.draritro.code.postal.allemagne;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.HashMap;

import me.draritro.code.postal.allemagne.project_class.Global;
import me.draritro.code.postal.allemagne.project_class.Localite;
import me.draritro.code.postal.allemagne.project_class.LocalityAdapter;

public class Locality_Activity extends Activity {
	Resources lang;
	Context context;
	
	ListView list_result;
	TextView noResult;
	EditText txtSearch;
	ProgressBar progressBar;
	/**
	 * The one search in progress, kept so showLocality can cancel it before starting the next.
	 */
	getLocality_Task taskRecherche;
	
	/**
	 * localityAdapterEmpty has no rows and is set while a search runs, so stale rows are not shown
	 * meanwhile.
	 */
	LocalityAdapter localityAdapter,localityAdapterEmpty;
	ArrayList<HashMap<String,String>> listItem;
	/**
	 * Cleared when the launching intent has an "npa" extra; it then picks the queried column and
	 * sort order and is passed to every adapter.
	 */
	boolean isLocalitySearch=true;
	/**
	 * While null, the typed text is searched and the progress bar and empty-result text are
	 * toggled; otherwise the prefix is empty and matches every row.
	 */
	String canton;

	/**
	 * Request codes compared in onActivityResult to tell a voice-data check from a speech
	 * recognition result.
	 */
	int TTS_DATA_CHECK = 1;
	int VOICE_RECOGNITION_REQUEST = 0x00010101;
	ImageButton btRecognize;
	TextToSpeech tts = null;
	boolean ttsIsInit = false;
	/**
	 * Latest query results, replaced by the background task and read by position in the click
	 * listener and by onProgressUpdate.
	 */
	ArrayList<Localite> lsFind=new ArrayList<Localite>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent appelant = getIntent();
		Global.context=this;
		context=this;
		Global.dbStart(context);

		setContentView(R.layout.locality);

		btRecognize=(ImageButton)findViewById(R.id.btRecognize);
		list_result=(ListView)findViewById(R.id.resultats);
		noResult=(TextView)findViewById(R.id.noResult);
		txtSearch =(EditText)findViewById(R.id.txtSearch);
		progressBar=(ProgressBar)findViewById(R.id.loading);
		
		// Détection si on est en recherche NPA ou localite
		if(appelant.getStringExtra("npa")!=null){
			this.isLocalitySearch=false;
			txtSearch.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		
		// onTextChanged fires on every edit, so each keystroke restarts the search.
		txtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showLocality();
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// Evenement sur clavier
		txtSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            // Only the search action is consumed; returning false for other actions leaves
	            // them to the default handling.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	                Global.hideKeyboard(txtSearch, context);
	                handled = true;
	            }
	            return handled;
	        } 
	    });
		
		btRecognize.setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View view) {
				try{
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
					// lang is assigned later in onCreate, but clicks only arrive after onCreate
					// returns, so it is set by then.
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,lang.getConfiguration().locale.toString());
					intent.putExtra(RecognizerIntent.EXTRA_PROMPT,lang.getString(R.string.parle_texte));		
					startActivityForResult(intent, VOICE_RECOGNITION_REQUEST);
				} catch(Exception e){
					// Any failure to start recognition, such as no activity handling the intent,
					// ends in this toast.
					Toast.makeText(context, "This functionality doesn't work on your device", Toast.LENGTH_LONG).show();  	
				}
			}	
		});

		list_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> liste,View view,int position,long id) {

				// position indexes lsFind directly, so it matches only while the shown adapter was
				// built from this same list.
				Localite l=lsFind.get(position);

				Intent choixlocalite=new Intent(Locality_Activity.this, Map_Activity.class);
				choixlocalite.putExtra("country_code",l.getCountry_code());
				choixlocalite.putExtra("postal_code",l.getPostal_code());
				choixlocalite.putExtra("place_name",l.getPlace_name());
				choixlocalite.putExtra("admin_name1",l.getAdmin_name1());
				choixlocalite.putExtra("admin_name2",l.getAdmin_name2());
				choixlocalite.putExtra("admin_name3",l.getAdmin_name3());
				choixlocalite.putExtra("admin_code1",l.getAdmin_code1());
				choixlocalite.putExtra("admin_code2",l.getAdmin_code2());
				choixlocalite.putExtra("admin_code3",l.getAdmin_code3());
				choixlocalite.putExtra("latitude",l.getLatitude());
				choixlocalite.putExtra("longitude",l.getLongitude() );
				choixlocalite.putExtra("accuracy",l.getAccuracy());

				Global.showInterstitial(choixlocalite);

			}
		});

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Show Ad
		if(this.getResources().getConfiguration().orientation!=Configuration.ORIENTATION_PORTRAIT&&this.canton==null)
			Global.showAd(context, AdSize.BANNER);
		else
			Global.showAd(context, AdSize.SMART_BANNER);

		lang=getResources();
		localityAdapterEmpty=new LocalityAdapter((Activity)context,new Localite[0],isLocalitySearch);

		// The first search runs with empty text, so it lists the first 1000 rows in sort order.
		showLocality();
	}

	@Override
	public void onResume(){
		super.onResume();

		// The database is closed in onPause, so it is restarted and the results reloaded on every
		// return.
		Global.dbStart(context);
		showLocality();
	}

	private void showLocality(){
		list_result.setVisibility(View.GONE);
		// cancel(true) only flags the task; it checks isCancelled in its row loop and in
		// onProgressUpdate, so its results are dropped.
		if(taskRecherche!=null)taskRecherche.cancel(true);
		list_result.setAdapter(localityAdapterEmpty);

		if(canton==null){
			progressBar.setVisibility(View.VISIBLE);
			noResult.setVisibility(View.GONE);
		}
		listItem = new ArrayList<HashMap<String, String>>();

		String search="";
		if(canton==null) {
			search=txtSearch.getText().toString();
		}
		taskRecherche=new getLocality_Task();
		// An empty prefix gives LIKE '%', which matches every non-null value.
		taskRecherche.execute(search);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// onActivityResult runs before onResume when returning from another activity, so the
		// database is started here before it is used.
		Global.dbStart(context);
		if (requestCode == TTS_DATA_CHECK)
		{
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
			{
				//the user has the necessary data - create the TTS
				tts = new TextToSpeech(this, new TextToSpeech.OnInitListener(){
					@Override
					public void onInit(int status) {
						if (status == TextToSpeech.SUCCESS)
						{
							ttsIsInit = true;
							// isLanguageAvailable returns a negative code when the language is
							// missing or unsupported, so the locale is set only for zero or above.
							if (tts.isLanguageAvailable(lang.getConfiguration().locale)>=0
										)
								tts.setLanguage(lang.getConfiguration().locale);
							//adjust the speech rate and pitch here
							tts.setPitch(0.8f);
							tts.setSpeechRate(1.1f);
						}
					}
				});
			}
			else if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL)
			{
				//no tts data, prompt the user to install it
				Intent installVoice = new Intent();
				installVoice.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installVoice);
			}
		}

		else if (requestCode == VOICE_RECOGNITION_REQUEST && resultCode == RESULT_OK)
		{
			ArrayList<String> suggestedWords =
					data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// The first entry is the recognizer's best match; setText also fires the text watcher.
			String thingsYouSaid = suggestedWords.get(0);

			txtSearch.setText(thingsYouSaid);
			showLocality();
		}

	}

	@Override
	public void onPause() {
		// The database is closed before the superclass handles the pause.
		Global.dbClose();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if(tts!=null)
			tts.stop();

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items added shows an empty menu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Takes the search prefix; its Integer progress value is a result flag, and its returned value
	 * is not used.
	 */
	private class getLocality_Task extends AsyncTask<String, Integer, Integer>{
		@Override
		protected Integer doInBackground(String ...recherche) {
			String ordre="place_name asc";
			// Doubling single quotes escapes them inside the SQL literal built below, e.g.
			// "L'Isle" becomes "L''Isle".
			String strRecherche=recherche[0].replace("'","''");

			Cursor requete;
			String condition;
			if(isLocalitySearch){
				// Prefix match: typing "Ber" gives place_name LIKE 'Ber%'.
				condition="place_name LIKE '"+strRecherche+"%'";

			}
			else{
				condition="postal_code LIKE '"+strRecherche+"%'";
				ordre="postal_code asc";
			}

			// The database is closed in onPause, so a search started around a pause reopens it
			// before querying; Global's lock keeps onPause from closing it under the query.
			synchronized(Global.class){
				if(!Global.db.isOpen())Global.dbStart(context);
				// The limit "0,1000" means offset 0 and at most 1000 rows; column order must match
				// the getString indexes below.
				requete=Global.db.query(Global.TABLE_NAME, new String[] {"country_code" ,"postal_code","place_name","admin_name1","admin_name2","admin_name3","admin_code1","admin_code2","admin_code3","latitude","longitude","accuracy"}, condition, null, null, null, ordre,"0,1000");

				if(requete.moveToFirst()){
					// A fresh list replaces lsFind only when rows exist; on no rows lsFind keeps
					// the old results, but -1 hides the list.
					lsFind=new ArrayList<Localite>();

					do{
						lsFind.add(new Localite(requete.getString(0),requete.getString(1),requete.getString(2),requete.getString(3),requete.getString(4),requete.getString(5),requete.getString(6),requete.getString(7),requete.getString(8),requete.getString(9),requete.getString(10),requete.getString(11)));

						// Checking after each row lets a cancelled search stop early, and its
						// partial list is then not published.
						if(isCancelled())break;
					}while(requete.moveToNext());

					if(!isCancelled())publishProgress(1);
				}

				else publishProgress(-1);

				requete.close();
			}
			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... resultat) {
			// -1 means the query returned no rows; any other value means lsFind holds the new
			// results. A cancelled task's progress is dropped, as the next search refills lsFind.
			if(isCancelled())return;
			if(resultat[0]==-1){
				noResult.setVisibility(View.VISIBLE);
				list_result.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}
			else{
				// The adapter is built from a snapshot array of lsFind taken on the UI thread.
				Localite[] localite=new Localite[lsFind.size()];
				lsFind.toArray(localite);
				localityAdapter=new LocalityAdapter((Activity)context,localite,isLocalitySearch);
				list_result.setAdapter(localityAdapter);
				if(canton==null) noResult.setVisibility(View.GONE);
				if(canton==null) progressBar.setVisibility(View.GONE);
				list_result.setVisibility(View.VISIBLE);
			}
		}

		protected void onPostExecute(int result) {}
	}

}
