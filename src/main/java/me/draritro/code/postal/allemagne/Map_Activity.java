/*
 * Shows a map in three modes chosen by the launching intent: a "postal_code" extra places a green
 * marker for a locality, a "search" extra opens an address search restricted by an optional
 * admin_name2 spinner, and in every mode the user's own position is added as a red marker. The own
 * position comes either from LocationManager providers or, for preference value 0, from
 * LocationClient's last location once it connects. While waiting for that position a notification
 * is shown, and it is cancelled when a marker is placed, on errors or in onDestroy. Each marker
 * carries a semicolon-separated snippet whose first field ("L", "M" or "R") tells infoWindow how
 * to fill its shared view. The database is opened in onCreate, onResume and onActivityResult, and
 * closed in onPause.
 */
package me.draritro.code.postal.allemagne;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import me.draritro.code.postal.allemagne.project_class.Global;
import me.draritro.code.postal.allemagne.project_class.Localite;

/**
 * Map screen with three modes: showing a locality passed from the list, searching an address in
 * Germany, and showing the user's own position. Each mode uses its own colour of marker and an
 * info window built from the marker snippet.
 */
public class Map_Activity extends FragmentActivity implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	
	/**
	 * Holds this activity; used for toasts, the notification builder, the keyboard helper and
	 * Global.dbStart.
	 */
	Context context;

	/**
	 * Stays null when getMap fails, which is why the layout listener checks it before use.
	 */
	private GoogleMap googleMap; 
	private SupportMapFragment mapFragment;
	LocationClient locationClient;

	
	private EditText txtSearch;
	private Button noResult;	
	private Spinner cantonSpinner;
	private LinearLayout searchLayout;	
	private ImageButton btMore,btSearch,btRecognize;
	private Button btNormal,btSatellite,btHybrid;
	
	
	// Notification
	NotificationManager notificationManager;
	/**
	 * The same id is used for notify and for every cancel, so each cancel removes the position
	 * notification posted in onCreate.
	 */
	final int NOTIFICATIONID = 42;
	
	// Voice recognition
	int  VOICE_RECOGNITION_REQUEST = 30;
	
	// Adresse avant recherche
	int locationType = 0;
	/**
	 * Written from each position fix in placeMyPosition; placeMySearch also reads these two fields
	 * when it builds its Localite.
	 */
	private double latitude = 0;
    private double longitude = 0;
    /**
     * Non-null only when launched with "postal_code". It makes setZoom use zoom 10, stops
     * placeMyPosition from moving the camera, and supplies the texts of the "L" info window.
     */
    private Localite current_locality = null;
    private LatLng current_locality_latlng = null;
    
	// Liste des cantons
	ArrayList<String> lstCanton = new ArrayList<String>();

	
	// Position GPS
	LocationManager locationManager_GPS;
	/**
	 * Both managers stay null unless the preference selects their provider; the null checks in the
	 * listener and in onDestroy rely on that.
	 */
	LocationManager locationManager_Network;
	
	// Publicité
	InterstitialAd interstitialAd;

	// État de l'affichage
	Boolean isSearchView = false;
	/**
	 * Tracks whether btMore has revealed the canton spinner.
	 */
	Boolean isMoreDisplay = false;	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);
        

        context = this;
        // Also stores the activity in Global's shared context field.
        Global.context = this;
        
        // Intent envoyé
        Intent callingIntent = getIntent();

        // Publicité interstitielle lors d'une recherche
		if(callingIntent.getStringExtra("search") != null) Global.showInterstitial(null);

        // Base de données
		Global.dbStart(context);
	
        // Bannière
	    Global.showAd(this,AdSize.SMART_BANNER);
		
		// Objet recherche
	    txtSearch  = (EditText) findViewById(R.id.txtSearch);
	    noResult  = (Button) findViewById(R.id.noResult);
	    btRecognize  = (ImageButton) findViewById(R.id.btRecognize);
	    btSearch  = (ImageButton) findViewById(R.id.btSearch);
	    btMore  = (ImageButton) findViewById(R.id.btMore);	   
	    btNormal = (Button) findViewById(R.id.btNormal);
	    btSatellite = (Button) findViewById(R.id.btSatellite);
	    btHybrid = (Button) findViewById(R.id.btHybrid);
	    cantonSpinner = (Spinner) findViewById(R.id.canton_spinner);
		searchLayout = (LinearLayout) findViewById(R.id.search_layout);
		
        // Runs on every layout pass, so the map's top padding follows the search bar height and
        // the no-result banner whenever either changes. This keeps the map controls and camera
        // centre below those views.
        searchLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
				
				@Override public void onGlobalLayout() {
					// Can fire before googleMap is assigned, or after getMap failed.
					if(googleMap == null) return;
					// ajuste de la marge haute de la carte en fonction de la hauteur
					// de la zone de recherche
					
					if (noResult.getVisibility() == View.GONE){
						googleMap.setPadding(0, searchLayout.getBottom(), 0, 0);
					} else {
						// While the banner is shown, its bottom edge replaces the search bar's as
						// the top padding.
						googleMap.setPadding(0, noResult.getBottom(), 0, 0);
					}
					
					
				
				}
		});
        

		 // Voir si la carte est chargée
        FragmentManager fragmentManager = getSupportFragmentManager(); 
        mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map); 
        // All setup below shares this try: any exception shows "Map error" and skips every later
        // step, including the listeners, the notification and the location requests.
        try {         	
        	// Carte et paramètre
        	googleMap = mapFragment.getMap();
        	googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        	googleMap.getUiSettings().setCompassEnabled(true);
        	googleMap.getUiSettings().setZoomControlsEnabled(true);
        	googleMap.getUiSettings().setZoomGesturesEnabled(true);
        	// The own position is drawn as a marker by placeMyPosition, so the built-in button is
        	// not needed.
        	googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        	googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        	googleMap.setInfoWindowAdapter(new infoWindow());

			// Si on vient de la liste, afficher la localité du marqueur
			if(callingIntent.getStringExtra("postal_code") != null){
    			// The twelve extras are passed in the order the constructor takes them.
    			current_locality = new Localite(
			        		callingIntent.getStringExtra("country_code")
							,callingIntent.getStringExtra("postal_code")
							,callingIntent.getStringExtra("place_name")
							,callingIntent.getStringExtra("admin_name1")
							,callingIntent.getStringExtra("admin_name2")
							,callingIntent.getStringExtra("admin_name3")
							,callingIntent.getStringExtra("admin_code1")
							,callingIntent.getStringExtra("admin_code2")
							,callingIntent.getStringExtra("admin_code3")
							,callingIntent.getStringExtra("latitude")
							,callingIntent.getStringExtra("longitude")
							,callingIntent.getStringExtra("accuracy")
							);
    			// parseDouble throws on a null or malformed coordinate extra. The catch at the end
    			// of onCreate shows a map error, and all later setup is skipped: button listeners,
    			// the notification and location requests.
    			current_locality_latlng = new LatLng(Double.parseDouble(current_locality.getLatitude()), Double.parseDouble(current_locality.getLongitude()));
    			// The snippet holds only the "L" tag; infoWindow reads current_locality for this
    			// marker's texts.
    			Marker localiteResult = googleMap.addMarker(new MarkerOptions()
    	            .position(current_locality_latlng)
    	            .title(getResources().getString(R.string.map_localite))
    	            .snippet("L;")
    	            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
    	            );
    	        localiteResult.showInfoWindow();
    	        // With current_locality set, setZoom gives a normal map at zoom 10.
    	        setZoom(current_locality_latlng);

			}

			// Si on cherche une adresse
			if(callingIntent.getStringExtra("search") != null){
				searchLayout.setVisibility(View.VISIBLE);

		        // Chargement de la liste des cantons (admin_name2), précédée de l'entrée nationale
		        Cursor requete = Global.db.query(Global.TABLE_NAME, new String[] { "DISTINCT admin_name2"}, null, null, null, null, "admin_name2 asc");		    			    
		        // On an empty table the do body still runs once: getString throws, the inner catch
		        // swallows it, and the list keeps only the national entry.
		        requete.moveToFirst();
		        // Index 0 is the national entry, and placeMySearch treats position 0 as "no
		        // canton".
		        lstCanton.add(getResources().getString(R.string.map_search_nation));
				do {
			        try{	            		           		
	            		// Empty names are skipped, and a NULL value makes equals throw, so it is
	            		// skipped by the catch as well.
	            		if(!requete.getString(0).equals("")){
	            			lstCanton.add(requete.getString(0));
	            		}
			        }
			        catch (Exception e) {
			        	e.printStackTrace();
			        }	
				} while (requete.moveToNext());	
				requete.close();
				
				// Chargement de la liste déroulante des cantons
				cantonSpinner.setAdapter(new ArrayAdapter<String>(this.getBaseContext(), android.R.layout.simple_spinner_dropdown_item, lstCanton));
				
				// Bouton recherche
				btSearch.setOnClickListener(new View.OnClickListener() {

			        @Override
			        public void onClick(View view) {
			            goSearch();
			        }
			    });
				
				// Bouton clavier
				txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	
			        @Override
			        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			        	boolean handled = false;
			        	 // Only the keyboard's search action triggers a search; returning false
			        	 // for other actions leaves them to the default handling.
			        	 if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			        		 goSearch();
			            	handled = true;
			            	}
			            	return handled;						
			        }
			    });
				
				// Interface de plus de paramètre
				btMore.setOnClickListener(new Button.OnClickListener(){

			        @Override
			        public void onClick(View v) {
			           // When the spinner is hidden, its selection goes back to 0, so a hidden
			           // choice never narrows the next search.
			           if(!isMoreDisplay){
			        	   isMoreDisplay = true;
			        	   cantonSpinner.setVisibility(View.VISIBLE);
			        	   btMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_more_inverse));
			           }
			           else{
			        	   isMoreDisplay = false;
			        	   cantonSpinner.setSelection(0);
			        	   cantonSpinner.setVisibility(View.GONE);
			        	   btMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_more));
			           }
			        }
			    });
				
		 // Bouton Reconnaisance vocale
	        btRecognize.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	try {  
	            		// The result comes back in onActivityResult under
	            		// VOICE_RECOGNITION_REQUEST (30).
	            		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	            		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
	            		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, getResources().getConfiguration().locale.toString());
	            		// Display an information text to the user  
	            		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.parle_texte));  	  
	            		// Call the start activity with the request code VOICE_RECOGNITION_REQUEST, the request code will be used to identify the current activity.  
	                  
	            		startActivityForResult(intent, VOICE_RECOGNITION_REQUEST);  
	            	} catch (Exception e) {  
	            	    // Reached, for example, when no installed app handles the speech intent
	            	    // and startActivityForResult throws.
	            	    Toast.makeText(context, "This functionality doesn't work on your device", Toast.LENGTH_LONG ).show();  
	            	}  
	            }  
	        });
	        

		 }
	        

	        
			
	        // Quitter la case rouge de pas de résultat
			noResult.setOnClickListener(new View.OnClickListener() {

		        @Override
		        public void onClick(View view) {
		            // Hiding the banner triggers a layout pass, and the listener then moves the
		            // padding back to the search bar.
		            hideNoResult();
		        }
		    });

	 		        
			// Changement de vue
	        btNormal.setOnClickListener(new View.OnClickListener() {

		        @Override
		        public void onClick(View view) {
		            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		        }
		    });   
	        
	        btSatellite.setOnClickListener(new View.OnClickListener() {

		        @Override
		        public void onClick(View view) {
		            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		        }
		    });
	        
	        btHybrid.setOnClickListener(new View.OnClickListener() {

		        @Override
		        public void onClick(View view) {
		            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		        }
		    });           
	        
	        
	        // Notification
	        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Posted at maximum priority with a green light blinking one second on and one second
			// off, until a position is placed or fails.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context); 	
			mBuilder.setContentTitle(getResources().getString(R.string.app_name));
			mBuilder.setContentText(getResources().getString(R.string.map_localisation));
			mBuilder.setSmallIcon(R.drawable.ic_launcher);
			mBuilder.setPriority(Notification.PRIORITY_MAX);
			mBuilder.setLights(Color.GREEN, 1000, 1000);
			notificationManager.notify(NOTIFICATIONID, mBuilder.build());
		
			// Préférence
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);			
			// A non-numeric value throws here and ends setup in the outer catch. Value 0 uses
			// LocationClient, 1 uses both providers, 2 uses only network and 3 uses only GPS.
			locationType =Integer.parseInt(sharedPrefs.getString("gps_selection", "0"));
			
			// Ma position	
			locationClient = new LocationClient(this, this, this);
			if(locationType == 1 ||locationType == 2){
				try{
			    	locationManager_Network = ( LocationManager ) getSystemService(LOCATION_SERVICE);
			       	// Updates are at least 60000 ms apart with no distance threshold, and the
			       	// listener unregisters after the first fix, so only one fix is used.
			       	locationManager_Network.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 60000, 0, locationListener);
	
		        }catch(Exception e){
		        	// Without updates no position will arrive, so the waiting notification is
		        	// removed at once.
		        	notificationManager.cancel(NOTIFICATIONID);
		        	Toast.makeText(this, "Location error", Toast.LENGTH_LONG).show();
		        }
			}
			
			if(locationType == 1 ||locationType == 3){
				try{
			    	locationManager_GPS = ( LocationManager ) getSystemService(LOCATION_SERVICE);
			    	// Shares the listener with the network request, so whichever provider answers
			    	// first ends both.
			    	locationManager_GPS.requestLocationUpdates( LocationManager.GPS_PROVIDER, 60000, 0, locationListener);
		        }catch(Exception e){
		        	notificationManager.cancel(NOTIFICATIONID);
		        	Toast.makeText(this, "Location error", Toast.LENGTH_LONG).show();
		        }
			}
			

        }
        catch(Exception ex){
        	Toast.makeText(this, "Map error", Toast.LENGTH_LONG).show();
        }
                
    }

    /*
     * Fonction lancée pour chercher une adresse
     */
    void goSearch(){
		
        // Vérifier qu'il y a au moins une recherche de 2 caractères
        if(txtSearch.getText().length() >= 2){
                
        // On passe en variable de recherche active
        isSearchView = true;
        
        // Clavier
        Global.hideKeyboard(txtSearch,context);
        
        // Plus de résultat
        hideNoResult();
        
        // Placer ma recherche
        placeMySearch(); 
        }
    	
    }
    
    /*
     * Mettre ou cacher l'alerte de pas de résultat
     */
    void showNoResult(){
    	noResult.setVisibility(View.VISIBLE);
    }
    void hideNoResult(){
    	noResult.setVisibility(View.GONE);
    }

    /*
     * Renvoyer le zoom par défaut
     */
    void setZoom(LatLng loc){
    	
    	googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    	// current_locality takes precedence over isSearchView: locality gives a normal map at zoom
    	// 10, search alone gives zoom 13, and neither gives a hybrid map at zoom 18 on the user's
    	// position.
    	if(current_locality != null || isSearchView){
    		if(current_locality != null){
        		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc , 10.0f));
    		}else{
    			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc , 13.0f));
    		}
    	} 
    	else
    	{
    		googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
    		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc , 18.0f));
    	}
    }
    
    /*
     * Listener lors que l'on reçoit une nouvelle position GPS
     */
    android.location.LocationListener locationListener = new android.location.LocationListener() {
	    // Both providers are unregistered before the marker is placed, so a second provider's fix
	    // cannot add another red marker.
	    public void onLocationChanged(Location location) {
	    	// Seuls les fournisseurs choisis dans les préférences sont initialisés
	    	if(locationManager_GPS != null) locationManager_GPS.removeUpdates(locationListener);
	    	if(locationManager_Network != null) locationManager_Network.removeUpdates(locationListener);
	    	placeMyPosition(location);		    	
	    }
	    public void onStatusChanged(String provider, int status, Bundle extras) {}
	    public void onProviderEnabled(String provider) {}
	    public void onProviderDisabled(String provider) {}
    };
    
    /*
     * Afficher la position de l'utilisateur
     */
    private void placeMyPosition(Location location){
    	Address adresse = null;
    	Address adresse_ok = null;
    	String address = null;
    	Localite local = null;
    	// A null location (getLastLocation can return one) or a geocoder IOException lands in the
    	// catch, which shows a toast and places no marker. The notification is cancelled either
    	// way.
    	try{
	    	latitude = location.getLatitude();
	        longitude = location.getLongitude();    
	    	Geocoder geo = new Geocoder(this);
			// One reverse-geocoding result at most is requested.
			List <Address> adresses =  geo.getFromLocation(latitude,longitude, 1);
			
			LatLng latLng = new LatLng(latitude,longitude);

			// Chercher une adresse si elle existe
			if(adresses != null && adresses.size() >= 1){
				adresse = adresses.get(0);
				address = adresse.getAddressLine(0);
				local = new Localite(adresse.getPostalCode(),adresse.getLocality(),adresse.getAdminArea(),String.valueOf(latitude),String.valueOf(longitude));
				adresse_ok = adresse;
			}
	        // Example: with no geocoder result, the snippet becomes "M;?????; ;" (empty code and
	        // name joined by a space). Split drops the trailing empty field, giving three parts,
	        // so the window shows " " as commune and nothing as canton.
	        if(adresse_ok == null) {
				address = "?????";
				local = new Localite("","","",String.valueOf(latitude),String.valueOf(longitude));
	        }
	        
	        // Replaces nulls from the geocoder so the snippet never contains the text "null".
	        local = verifyData(local);
	        
	        Marker positionResult = googleMap.addMarker(new MarkerOptions()
	            .position(latLng)
	            .title(getResources().getString(R.string.map_position))
	            .snippet(
	            		"M;"
	            		+ address + ";"
	                    + local.getPostal_code() + " " + local.getPlace_name() + ";"
	                    + local.getAdmin_name1()
	            		)
	            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
	            );
	        positionResult.showInfoWindow();
	        // Leaves the camera on a locality from the list; in search mode it zooms to 13 instead
	        // of 18.
	        if(current_locality == null) setZoom(latLng);
	        
    	}
        catch(Exception ex){
        	Toast.makeText(this, "Location error", Toast.LENGTH_LONG).show();
        }
        
        notificationManager.cancel(NOTIFICATIONID);

    }
    
    /*
     * Marquer le résultat de la recherche d'adresse
     */
    private void placeMySearch(){
		Address adresse = null;
		Address adresse_ok = null;
		String address = null;
		Localite local = null;
        try{			
			
			Geocoder geo = new Geocoder(this);
			// Read before the position-0 check; the national entry's label is overwritten with an
			// empty string just below.
			String canton = lstCanton.get(cantonSpinner.getSelectedItemPosition());
			
			// With no canton the query becomes "text, , " followed by Global.PAYS. The country is
			// always appended and at most one result is requested.
			if(cantonSpinner.getSelectedItemPosition() == 0){
				canton = "";
			}
			
			// A geocoder exception, for example with no network, reaches the catch and shows the
			// no-result banner, just as an empty result does.
			List <Address> adresses =  geo.getFromLocationName(txtSearch.getText().toString() + ", "+canton+", "+Global.PAYS, 1);
			if(adresses != null && adresses.size() >= 1){
				adresse = adresses.get(0);
				address = adresse.getAddressLine(0);
				local = new Localite(adresse.getPostalCode(),adresse.getLocality(),adresse.getAdminArea(),String.valueOf(latitude),String.valueOf(longitude));
				adresse_ok = adresse;
			}
			if(adresse_ok != null) {

				
				
				// The marker uses the geocoded address's own coordinates, not the Localite built
				// above.
				LatLng latLng = new LatLng(adresse_ok.getLatitude(),adresse_ok.getLongitude());
				local = verifyData(local);
			
		        Marker searchResult = googleMap.addMarker(new MarkerOptions()
		            .position(latLng)
		            .title(getResources().getString(R.string.map_recherche))
		            .snippet(
		            		"R;"
		            		+ address + ";"
		                    + local.getPostal_code() + " " + local.getPlace_name()+";"
		                    + local.getAdmin_name1()
		            		)
		            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_CYAN))
		            );
		        searchResult.showInfoWindow();
		        // isSearchView was set in goSearch before this call, so the zoom is 13 unless a
		        // locality is shown.
		        setZoom(latLng);
			}else{
				showNoResult();
				
			}
	        
        }
        catch(Exception ex){
        	showNoResult();
        }
        
        // The search path also cancels the position notification, even before a fix has arrived.
        notificationManager.cancel(NOTIFICATIONID);

    }
    
    /*
     * Vérifier la fiabilité des données
     */
    private Localite verifyData(Localite local){
		// A null place name sets both fields, overwriting any postal code; a null postal code
		// alone becomes "????". The same object is changed and returned.
		if(local.getPlace_name() == null){
			local.setPostal_code("????");
			local.setPlace_name("");
		}
		else if (local.getPostal_code() == null) {
			local.setPostal_code("????");
		}
		if(local.getAdmin_name1() == null){
			local.setAdmin_name1("");
		}
		return local;
    }
    
    /*
     * Recognize voice result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activate DB if it is necessary
    	Global.dbStart(context);

    	// A cancelled recognition or another request code leaves the search box unchanged; the
    	// database is reopened above because onPause closed it while the recognizer was in front.
    	if (requestCode == VOICE_RECOGNITION_REQUEST && resultCode == RESULT_OK) {  
            // Populate the wordsList with the String values the recognition engine thought it heard  
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);        
            
            // First recognized words
            String first_match = matches.get(0);
            
            // Put it on the search box
            txtSearch.setText(first_match);
            
            // Execute search
            goSearch();
            } 
        

    }
    
    /*
     * Méthodes pour les services Google
     */
   @Override  
    protected void onStart() {  
        super.onStart();  
        // Null only when onCreate failed before creating the client; a successful connect leads to
        // onConnected.
        if(locationClient != null) locationClient.connect();  
    }  
  
    @Override  
    protected void onStop() {  
        if(locationClient != null) locationClient.disconnect();  
        super.onStop();  
    }  

    @Override
    protected void onDestroy() {
    	// Leaving before the first fix: the location updates and the notification end here.
    	if(locationManager_GPS != null) locationManager_GPS.removeUpdates(locationListener);
    	if(locationManager_Network != null) locationManager_Network.removeUpdates(locationListener);
    	// notificationManager is null if onCreate failed before the notification step.
    	if(notificationManager != null) notificationManager.cancel(NOTIFICATIONID);
        super.onDestroy();
    }
    
    /*
     * Méthodes pour la BDD
     */
    @Override
    protected void onResume() {
        super.onResume();  
		Global.dbStart(context);
    }
    @Override
    protected void onPause() {
    	// Each pause closes the database; the matching reopen is in onResume, or in
    	// onActivityResult when that runs first.
    	Global.dbClose();
        super.onPause();
    }  
   
    /*
     * Fenêtre informative de marqueur
     */
	class infoWindow implements GoogleMap.InfoWindowAdapter{
		
		/**
		 * One view is inflated once and reused for every marker, so each call must reset
		 * visibility and texts.
		 */
		private final View myContentsView;
		
    	infoWindow() {				
			myContentsView = getLayoutInflater().inflate(R.layout.map_info_window, null);
		}

		@Override
		public View getInfoContents(Marker marker) {
			
			TextView title = ((TextView)myContentsView.findViewById(R.id.title));
			TextView address = ((TextView)myContentsView.findViewById(R.id.address));
            TextView commune = ((TextView)myContentsView.findViewById(R.id.commune));
            TextView canton = ((TextView)myContentsView.findViewById(R.id.canton));
            
            // The "L" branch hides the address line, so every field is made visible again first.
            title.setVisibility(View.VISIBLE);
            address.setVisibility(View.VISIBLE);
            commune.setVisibility(View.VISIBLE);
            canton.setVisibility(View.VISIBLE);
            
            title.setText(marker.getTitle());
            // "L;" splits to one element, and the L branch never reads data[1]. An unknown prefix
            // updates only the title, so commune and canton keep the previous marker's text.
            String[] data = marker.getSnippet().split(";");
            String comm = null,cant = null;
            if(data[0].equals("M") || data[0].equals("R") || data[0].equals("L")){
            	
            	if(data[0].equals("L")){
                	address.setVisibility(View.GONE);
            		comm = current_locality.getPostal_code()+" "+current_locality.getPlace_name();
            		// The admin names are shown from admin_name3 up to admin_name1, one per line.
            		cant = current_locality.getAdmin_name3()+"\n"+current_locality.getAdmin_name2()+"\n"+current_locality.getAdmin_name1();
            	}else{
                	String add = data[1];
    				// Trailing empty fields are dropped by split, so two or three parts mean that
    				// the canton, or both commune and canton, were empty.
    				if(data.length == 2){ 
    					comm = ""; cant = "";
    				}
    				else if (data.length == 3) { comm = data[2]; cant = "";}
                	else{ comm = data[2]; cant = data[3];}
                	address.setText(add);	
                }	            	          
                commune.setText(comm);
                canton.setText(cant);
            }

			return myContentsView;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// Returning null keeps the default window frame and places getInfoContents' view
			// inside it.
			return null;
		}	
    }

	@Override
	public void onConnected(Bundle bundle) {
		// Only preference 0 takes its position from LocationClient; the other types wait for the
		// provider listener.
		if(locationType == 0 ){
			placeMyPosition(locationClient.getLastLocation());  
		}
	}
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// For other types the providers still run, so the notification stays until their fix
		// arrives.
		if(locationType == 0){
			notificationManager.cancel(NOTIFICATIONID);
			Toast.makeText(this, "Location error", Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public void onDisconnected() {
	}

}
