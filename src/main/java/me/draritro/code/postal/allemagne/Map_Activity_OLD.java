/*
 * Shows a Google map with coloured markers for three things: a locality passed in the starting
 * intent, the device position, and a place searched by name. Each marker's bubble is drawn by the
 * inner adapter. The position comes from the Play services LocationClient when the preference
 * value is 0, read in onConnected. Otherwise it comes from network and/or GPS updates through one
 * shared listener that stops after its first fix. Every marker carries its bubble text in its
 * snippet as semicolon-separated fields. Every placement path cancels the status-bar notification
 * posted at creation.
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
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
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
 * The activity passes itself as both connection listeners when it builds the LocationClient, so
 * connect() in onStart leads to onConnected or onConnectionFailed here.
 */
public class Map_Activity_OLD extends FragmentActivity implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

    private GoogleMap googleMap;
    private TextView noResult;
    Context context;
    private SupportMapFragment mapFragment;
    private ImageButton btSearch;
    private EditText txtSearch;
    LocationClient mLocationClient;
    LocationManager locationManager_GPS,locationManager_Network;
    NotificationManager notificationManager;
    private LinearLayout searchLayout;
    private Spinner cantonSpinner;
    /**
     * The same id is used to post the locating notification and to cancel it, so every cancel call
     * here removes that one notification.
     */
    final int NOTIFICATIONID = 42;
    /**
     * Parsed from the "gps_selection" preference: 0 uses the LocationClient, 1 uses both network
     * and GPS updates, 2 uses network only, and 3 uses GPS only.
     */
    int locationType = 0;   
    /**
     * Holds the last fix from placeMyPosition; both values stay 0 until a fix arrives.
     */
    private double latitude = 0,longitude = 0;  
    /**
     * Set only when the intent carries a postal code; it drives the "L" marker bubble and the zoom
     * choice in setZoom.
     */
    private Localite current_locality=null;
    private LatLng current_locality_latlng=null;
    ArrayList<String> lstCanton = new ArrayList<String>();
    /**
     * Turns true on the first accepted search and stays true, so later fixes zoom at the search
     * level rather than the street level.
     */
    Boolean isSearchView = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.map_old);

        context = this;
        Global.context = this;
        // The database must be open before the cantons query below runs; onResume opens it again
        // and onPause closes it.
        Global.dbStart(context);

        Global.showAd(this, AdSize.SMART_BANNER);
        
        // Initialisation
        txtSearch = (EditText) findViewById(R.id.txtSearch);
        noResult = (TextView) findViewById(R.id.noResult);
        btSearch = (ImageButton) findViewById(R.id.btSearch);
        cantonSpinner = (Spinner) findViewById(R.id.canton_spinner);
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);

        // Récupère la map
        FragmentManager fragmentManager = getSupportFragmentManager();
        mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map);
        googleMap = mapFragment.getMap();

        // Configuration de la map (type, etc...
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);      
        
        
        // Adapter de windows info
        googleMap.setInfoWindowAdapter(new infoWindow());
        
        
        
        // Lancement Interstitiel (version gratuite, une seule fois)
        if (!Global.isPremium && Global.isFirstTimeInterstitial) {
            // The flag is cleared before loading, so later creations skip the interstitial while
            // it stays false.
            Global.isFirstTimeInterstitial = false;
            interstitialAd = Global.prepareInterstitial(context);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Showing from onAdLoaded means the ad appears only once its content has
                    // arrived, not at the moment the request is made.
                    interstitialAd.show();
                }
            });
        }
        
        
        Intent callingIntent = getIntent();
        // A postal code extra means the caller selected a locality; the extras also carry its
        // coordinates as strings, which are parsed into the marker position.
        if (callingIntent.getStringExtra("postal_code") != null) {
            current_locality = new Localite(callingIntent.getStringExtra("country_code"),
                    callingIntent.getStringExtra("postal_code"),
                    callingIntent.getStringExtra("place_name"),
                    callingIntent.getStringExtra("admin_name1"),
                    callingIntent.getStringExtra("admin_name2"),
                    callingIntent.getStringExtra("admin_name3"),
                    callingIntent.getStringExtra("admin_code1"),
                    callingIntent.getStringExtra("admin_code2"),
                    callingIntent.getStringExtra("admin_code3"),
                    callingIntent.getStringExtra("latitude"),
                    callingIntent.getStringExtra("longitude"),
                    callingIntent.getStringExtra("accuracy"));
            
            current_locality_latlng = new LatLng(Double.parseDouble(current_locality.getLatitude()), Double.parseDouble(current_locality.getLongitude()));
            
            // The "L;" snippet has no further fields because the adapter reads this marker's
            // bubble from current_locality instead of the snippet.
            Marker locality = googleMap.addMarker(new MarkerOptions()
            .position(current_locality_latlng)
            .title(getResources().getString(R.string.map_localite))
            .snippet("L;")
            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));

            // Ligne pour ouvrir la bulle directement.
            locality.showInfoWindow();
            
            // current_locality is already set at this point, so setZoom picks zoom level 10.
            setZoom(current_locality_latlng);
        }
        
        // Only callers that pass a "search" extra get the search bar, the canton spinner and the
        // two search triggers.
        if (callingIntent.getStringExtra("search") != null) {            
            searchLayout.setVisibility(View.VISIBLE);
            
            // Remplissage du spinner des cantons.
            Cursor requete = Global.db.query(Global.TABLE_NAME, new String[]{"DISTINCT admin_name2"}, null , null, null, null, "admin_name2 asc");
            // Rows are read from the first one, in ascending order, with one entry per distinct
            // admin_name2.
            requete.moveToFirst();
            
            // Index 0 is a whole-country entry placed ahead of the cantons; placeMySearch treats
            // that position as "no canton".
            lstCanton.add(getResources().getString(R.string.map_search_nation));
            do {
                try {
                    // Empty names are left out. A row whose value makes getString or equals throw
                    // is only logged, and the loop moves on to the next row.
                    if (!requete.getString(0).equals(""))
                        lstCanton.add(requete.getString(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (requete.moveToNext());
            requete.close();
            cantonSpinner.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_dropdown_item, lstCanton));
            
            
            // Bouton de recherche
            btSearch.setOnClickListener(new View.OnClickListener() {               
                @Override
                public void onClick(View view) {
                    // Si la saisie fait au moins 2 lettres
                    if (txtSearch.getText().length() >= 2) {
                        isSearchView = true;
                        Global.hideKeyboard(txtSearch, context);
                        noResult.setVisibility(View.GONE); 
                        placeMySearch();
                    }
                }
            });
            
            
            // Bouton validation dans le champs texte
            txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId==EditorInfo.IME_ACTION_SEARCH) {
                        // Returning true for a short input still consumes the search action, so
                        // the keyboard does nothing further.
                        if (txtSearch.getText().length() < 2) return true;
                        isSearchView = true;
                        Global.hideKeyboard(txtSearch, context);
                        noResult.setVisibility(View.GONE); 
                        placeMySearch();
                        return true;
                    }
                   // Other editor actions return false so the framework handles them normally.
                   return false;
                }
            });
        }
        
        /*
         * Pour affichage de la barre de notification
         */
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // PRIORITY_MAX together with green lights marks that locating is in progress. Every path
        // that places a marker or fails cancels this notification.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(getResources().getString(R.string.app_name));
        mBuilder.setContentText(getResources().getString(R.string.map_localisation));
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setLights(Color.GREEN, 1000, 1000);       
        notificationManager.notify(NOTIFICATIONID, mBuilder.build());
        
        
        /*
         *  Récupération du type de GPS à utiliser.
         */
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored value is a string, so it is parsed. The default "0" selects the
        // LocationClient path.
        locationType = Integer.parseInt(sharedPrefs.getString("gps_selection", "0"));
        
        
        /*
         * Utilisation du GPS
         */
        mLocationClient = new LocationClient(this, this, this);
                
        // Mode 1 passes this block and the GPS block below, so network and GPS updates both feed
        // the one listener; whichever fix comes first wins.
        if (locationType == 1 || locationType==2) {
            /*
             * Si la méthode de getLocation est le réseau
             */
            try {
                locationManager_Network = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                /*
                 * Paramètres du locatioListener:
                 * 1) Méthode de location = Network
                 * 2) Interval = 1 min (60000ms)
                 * 3) Distance
                 */
                locationManager_Network.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 0, locationListener);
            } catch (Exception ex) {                
                // On a failed request the notification is withdrawn at once, since no fix will
                // ever cancel it.
                notificationManager.cancel(NOTIFICATIONID);
                Toast.makeText(this, "Location error", Toast.LENGTH_LONG).show();
            }            
        }
        
        
        if (locationType==1 || locationType==3) {
            try {
                locationManager_GPS = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                /*
                 * Paramètres du locatioListener:
                 * 1) Méthode de location = GPS
                 * 2) Interval = 1 min (60000ms)
                 * 3) Distance
                 */
                locationManager_GPS.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 0, locationListener);
            } catch (Exception ex) {
                notificationManager.cancel(NOTIFICATIONID);
                Toast.makeText(this, "Location error", Toast.LENGTH_LONG).show();
            }            
        }
    }

    /*
     * Pour mise à jour du côté zoom sur la carte.
     */
    void setZoom(LatLng loc) {
        // The type is reset to normal first, so only the device-position case ends up hybrid. For
        // example, with no locality and no search, the camera goes to zoom 18 in hybrid; after a
        // search it goes to 13.
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Street-level zoom applies only when the device position is the sole thing shown.
        if (current_locality==null && !isSearchView) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 18));
        } else if (current_locality!=null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 10));
        } else {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 13));
        }
    }
    
    

    /*
     * Listener
     * Utilisé pour les GPS Network et GPS
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // A null location leaves the updates running and only reports that no position is
            // available.
            if (location == null) {
                notificationManager.cancel(NOTIFICATIONID);
                Toast.makeText(context, context.getResources().getString(R.string.map_nolocation), Toast.LENGTH_LONG).show();
            } else {                
                // Both managers are released on the first real fix, so this listener places
                // exactly one position marker even in mode 1.
                if (locationManager_GPS!=null) locationManager_GPS.removeUpdates(locationListener);
                if (locationManager_Network!=null) locationManager_Network.removeUpdates(locationListener);
                placeMyPosition(location);                
            }
        }        
        @Override
        public void onProviderDisabled(String provider) {}
        @Override
        public void onProviderEnabled(String provider) {}
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };
    
    
    
    /*
     * Affiche la position actuelle sur la map
     */
    private void placeMyPosition(Location location) {
        String address = null;
        
        Localite local = null;
        
        try {
            latitude = location.getLatitude();
            longitude = location.getLongitude();           
            Geocoder geo = new Geocoder(this);
            // Asks for at most one reverse-geocoded address for the fix.
            List<Address> adresses = geo.getFromLocation(latitude, longitude, 1);
            LatLng latLng = new LatLng(latitude, longitude);
            
            if (adresses == null || adresses.size() < 1) {
                // With no address, the bubble shows "?????" as its address line, and the locality
                // gets empty postal code, place and region.
                address = "?????";
                local = new Localite("", "", "", String.valueOf(latitude), String.valueOf(longitude));
            } else {
                Address adresse = adresses.get(0);
                address = adresse.getAddressLine(0);
                
                local = new Localite(adresse.getPostalCode(),
                        adresse.getLocality(),
                        adresse.getAdminArea(),
                        String.valueOf(latitude),
                        String.valueOf(longitude));
            }
            // verifyData swaps null fields for placeholders before they are joined into the
            // snippet, so "null" never appears in the bubble.
            local = verifyData(local);
            // The snippet layout is "M;address;postal place;region", and the adapter splits it
            // back apart on ';'.
            Marker positionResult = googleMap.addMarker(new MarkerOptions()
            .position(latLng)
            .title(getResources().getString(R.string.map_position)).snippet("M;" + address + ";" + local.getPostal_code() + " " + local.getPlace_name() + ";" + local.getAdmin_name1())
            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            
            // Lignée pour ouvrir la bulle directement.
            positionResult.showInfoWindow();
            
            // A locality passed in the intent keeps the camera, so the device marker is added
            // without moving the view.
            if (current_locality==null)
                setZoom(latLng);

        } catch (Exception ex) {
            // Any geocoder or map error only shows a toast, but the notification is still
            // cancelled below.
            Toast.makeText(this, "Location error", Toast.LENGTH_LONG).show();
        }
        notificationManager.cancel(NOTIFICATIONID);
    }
    
    
    
    /*
     * Affiche la position recherche sur la map
     */
    private void placeMySearch() {
        String address = null;
        Localite local = null;
        LatLng latLng = null;
        
        try {
            Geocoder geo = new Geocoder(this);
            try {
                // The spinner position indexes lstCanton directly, since the adapter was built
                // from that list.
                String canton = lstCanton.get(cantonSpinner.getSelectedItemPosition());
                
                if (cantonSpinner.getSelectedItemPosition() == 0) canton = "";
                
                // The query text is built as "text, canton, country"; with index 0 selected it
                // becomes "text, , country".
                List<Address> adresses = geo.getFromLocationName(txtSearch.getText().toString() + ", " + canton + ", " + Global.PAYS, 1);
                
                if (adresses != null && adresses.size() >= 1) {
                    Address adresse = adresses.get(0);
                    address = adresse.getAddressLine(0);
                    
                    // The latitude and longitude stored here are the fields from the last device
                    // fix, while the marker below uses the geocoded coordinates.
                    local = new Localite(adresse.getPostalCode(),
                            adresse.getLocality(),
                            adresse.getAdminArea(),
                            String.valueOf(latitude),
                            String.valueOf(longitude));
                    
                    latLng = new LatLng(adresse.getLatitude(), adresse.getLongitude());
                } else noResult.setVisibility(View.VISIBLE);
                
                local = verifyData(local);
                Marker searchResult = googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title(getResources().getString(R.string.map_recherche))
                .snippet("R;" + address + ";" + local.getPostal_code() + " " + local.getPlace_name() + ";" + local.getAdmin_name1())
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_CYAN)));
                
                // Lignée pour ouvrir la bulle directement.
                searchResult.showInfoWindow();
                
                // isSearchView is already true when searches run, so a search without a locality
                // zooms to 13.
                setZoom(latLng);
            } catch (Exception ex) {
                noResult.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            noResult.setVisibility(View.VISIBLE);
        }           
        // Runs after both catches, so the notification is cleared whether or not the search found
        // anything.
        notificationManager.cancel(NOTIFICATIONID);
    }
    
    
    /**
     * A missing place name also blanks the postal code to "????", because a postal code without a
     * place would be shown alone. For example, postal "12345" with a null place becomes "???? "
     * plus an empty name.
     */
    private Localite verifyData(Localite local) {
        if (local.getPlace_name() == null) {
            local.setPostal_code("????");
            local.setPlace_name("");
        } else if (local.getPostal_code() == null) {
            local.setPostal_code("????");
        }
        
        // An empty region means the snippet ends with ';'. String.split drops that trailing empty
        // field, which is why the adapter handles arrays of length 3.
        if (local.getAdmin_name1() == null) {
            local.setAdmin_name1("");
        }
        return local;
    }
    
    
    
    @Override    
    protected void onStart() {        
        super.onStart();        
        // Connecting starts the callbacks; with locationType 0, onConnected then places the
        // position.
        mLocationClient.connect();
    }    
    
    
    
    @Override    
    protected void onStop() {        
        // Disconnecting in onStop pairs with the connect in onStart, so the client is connected
        // only while the activity is visible.
        mLocationClient.disconnect();        
        super.onStop();    
    }
    
    
    
    @Override
    protected void onDestroy() {
        // Leaving before the first fix: the location updates and the notification end here.
        if (locationManager_GPS!=null) locationManager_GPS.removeUpdates(locationListener);
        if (locationManager_Network!=null) locationManager_Network.removeUpdates(locationListener);
        notificationManager.cancel(NOTIFICATIONID);
        super.onDestroy();
    }
    
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the database closed in onPause, so queries run after a return from the
        // background still find it open.
        Global.dbStart(context);
    }
    
    
    
    @Override
    protected void onPause() {
        Global.dbClose();
        super.onPause();
    }    
    
        

    class infoWindow implements GoogleMap.InfoWindowAdapter {
        /**
         * One view is inflated once and reused for every marker, so each call resets all four
         * fields before filling them.
         */
        private final View myContentsView = getLayoutInflater().inflate(R.layout.map_info_window, null);

        @Override
        public View getInfoContents(Marker marker) {
            TextView title = ((TextView) myContentsView.findViewById(R.id.title));
            TextView address = ((TextView) myContentsView.findViewById(R.id.address));
            TextView commune = ((TextView) myContentsView.findViewById(R.id.commune));
            TextView canton = ((TextView) myContentsView.findViewById(R.id.canton));

            // The "L" branch hides the address field, so visibility is restored here before every
            // bubble is drawn.
            title.setVisibility(View.VISIBLE);
            address.setVisibility(View.VISIBLE);
            commune.setVisibility(View.VISIBLE);
            canton.setVisibility(View.VISIBLE);

            title.setText(marker.getTitle());
                        
            // For the locality snippet "L;", split returns just "L", and that branch never reads
            // data[1].
            String[] data = marker.getSnippet().split(";");
            if (data[0].equals("M") || data[0].equals("R") || data[0].equals("L")) {
                String comm, cant;
                
                // The locality bubble lists admin_name3, admin_name2 and admin_name1 on three
                // lines under the postal code and place name.
                if (data[0].equals("L")) {
                    // Affichage des données de la localité venant de la selection de localité depuis la recherche
                    address.setVisibility(View.GONE);
                    comm = current_locality.getPostal_code() + " " + current_locality.getPlace_name();
                    cant = current_locality.getAdmin_name3() + "\n" + current_locality.getAdmin_name2() + "\n" + current_locality.getAdmin_name1();                    
                } else {                
                    String add = data[1];
                    // For example, "M;addr;12345 Town;" splits into three parts, so commune gets
                    // "12345 Town" and canton stays blank.
                    if (data.length == 2) {
                        comm = "";
                        cant = "";
                    } else if (data.length == 3) {
                        comm = data[2];
                        cant = "";
                    } else {
                        comm = data[2];
                        cant = data[3];
                    }
                    address.setText(add);
                }
                commune.setText(comm);
                canton.setText(cant);
            }            
            // Snippets with any other prefix keep their previous texts, with only the title
            // updated.
            return myContentsView;
        }
                
        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default bubble frame, with getInfoContents supplying only
            // its inside.
            return null;
        }
    }

    /**
     * Assigned in onCreate only on the first free-version launch; the anonymous listener reads it
     * when the ad has loaded.
     */
    InterstitialAd interstitialAd;

    @Override
    public void onConnected(Bundle bundle) {
        // The other modes get their fix from the LocationManager listener, so the client's last
        // location is used only in mode 0.
        if (locationType == 0)
            // Position fournie par le LocationClient
            placeMyPosition( mLocationClient.getLastLocation() );
    }

    
    @Override 
    public void onConnectionFailed(ConnectionResult connectionResult) { 
        // A failed client connection matters only in mode 0; the other modes still wait on their
        // own updates.
        if (locationType == 0) {
            notificationManager.cancel(NOTIFICATIONID);
            Toast.makeText(this, "Location error", Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Nothing is released here; the location updates and the notification are cleared in onDestroy
     * or when a fix is placed.
     */
    @Override
    public void onDisconnected() {
        
    }


}
