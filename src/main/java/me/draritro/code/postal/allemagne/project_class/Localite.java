/*
 * Holds one place record as twelve strings, built either from a full row in column order or,
 * through the shorter constructor, from five address fields with the rest left null. After
 * construction only the postal code, place name and first admin name can change, through the three
 * setters, so every other field stays as it was built.
 */
package me.draritro.code.postal.allemagne.project_class;

/**
 * One row of the tblNPA table: a postal code with its place and administrative areas.
 */
public class Localite {
	private String country_code;
	private String postal_code;
	private String place_name;
	private String admin_name1;
	private String admin_name2;
	private String admin_name3;
	private String admin_code1;
	private String admin_code2;
	private String admin_code3;
	/**
	 * Coordinates are kept as text like every other field, so a latitude such as "49.7939" reaches
	 * callers exactly as given, and whoever needs a number must parse it.
	 */
	private String latitude;
	private String longitude;
	private String accuracy;

	// Arguments in the column order of the tblNPA query
	public Localite(String country_code, String postal_code, String place_name, String admin_name1,
			String admin_name2, String admin_name3, String admin_code1, String admin_code2,
			String admin_code3, String latitude, String longitude, String accuracy) {
		this.country_code = country_code;
		this.postal_code = postal_code;
		this.place_name = place_name;
		this.admin_name1 = admin_name1;
		this.admin_name2 = admin_name2;
		this.admin_name3 = admin_name3;
		this.admin_code1 = admin_code1;
		this.admin_code2 = admin_code2;
		this.admin_code3 = admin_code3;
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
	}

	// A place found by the geocoder: only what an address gives
	public Localite(String postal_code, String place_name, String admin_name1, String latitude, String longitude) {
		// Delegates to the full constructor with null for the country code, admin_name2,
		// admin_name3, all three admin codes and accuracy, so callers of those getters on a
		// geocoder place must expect null.
		this(null, postal_code, place_name, admin_name1, null, null, null, null, null, latitude, longitude, null);
	}

	public String getCountry_code() { return country_code; }
	public String getPostal_code() { return postal_code; }
	public String getPlace_name() { return place_name; }
	public String getAdmin_name1() { return admin_name1; }
	public String getAdmin_name2() { return admin_name2; }
	public String getAdmin_name3() { return admin_name3; }
	public String getAdmin_code1() { return admin_code1; }
	public String getAdmin_code2() { return admin_code2; }
	public String getAdmin_code3() { return admin_code3; }
	public String getLatitude() { return latitude; }
	public String getLongitude() { return longitude; }
	public String getAccuracy() { return accuracy; }

	/**
	 * These three setters are the only mutators, so latitude and longitude stay as built.
	 */
	public void setPostal_code(String postal_code) { this.postal_code = postal_code; }
	public void setPlace_name(String place_name) { this.place_name = place_name; }
	public void setAdmin_name1(String admin_name1) { this.admin_name1 = admin_name1; }
}
