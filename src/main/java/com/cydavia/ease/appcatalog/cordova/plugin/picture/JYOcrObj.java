/*
 * Gson target for the OCR JSON and source for the edited JSON. Every field is a String named like
 * its JSON key. JYOcrDialog writes fields by reflection using row keys, so keys must match these
 * names exactly. Fields left null are skipped by checkOcr and left out of the output.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.picture;

public class JYOcrObj {

	public String type;
	public String holder_name;
	public String people;
	public String birthday;
	public String validate;
	public String address;
	public String id_number;
	public String drivetype;
	public String issue_date;
	public String cropped_image;
	public String head_portrait;

	public String vehicle_license_main_plate_num;
	public String vehicle_license_main_vin;
	public String vehicle_license_main_register_date;
	public String vehicle_license_main_user_character;
	public String vehicle_license_main_model;
	public String vehicle_license_main_engine_no;
	public String vehicle_license_main_owner;
	public String driving_license_main_nationality;
	public String driving_license_main_number;
	public String driving_license_main_valid_for;
	public String driving_license_main_valid_from;
	public String name;
	public String sex;
	/**
	 * Holds the value of the extra choice row toListItems adds from the picture detail object.
	 */
	public String ocrSelectKey;
	public String card_number;

}
