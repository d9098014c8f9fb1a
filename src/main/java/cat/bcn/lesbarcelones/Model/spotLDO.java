/*
 * Holds one spot record (identifiers, text, coordinates, media ids and route data) and lets it
 * pass between Android components as a Parcelable. writeToParcel flattens every field into a
 * Parcel in a fixed order, and CREATOR rebuilds a fresh instance by reading that same order back,
 * so the two lists form one contract. Plain getters and setters expose each field. toString yields
 * the name, and compareTo orders spots by ascending distance for sorting.
 */
package cat.bcn.lesbarcelones.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields have package access and start at Java defaults (0, 0.0 or null) until a setter, a direct
 * assignment or CREATOR fills them.
 */
public class spotLDO implements Parcelable,Comparable<spotLDO>{
	int inventory_id;
	int id_set, id_locale;
	String name, description, address;
	int id_location, id_zip_code;
	String zip_code;
	double latitude, longitude;
	String phone, web;
	double price;
	int id_picture_gallery, id_video, id_audio;
	String register_date, modification_date;
	int removed;
	String schedule;
	int id_category;
	int star;
	String tipus;
	String nomPortada;
	String images;
	int id_route;
	String titleRoute;
	/**
	 * distance is the only key compareTo uses. It is written to the parcel before titleRoute, even
	 * though it is declared after it.
	 */
	int distance;
	
	
	/**
	 * The no-argument constructor leaves every field at its default; createFromParcel relies on it
	 * and then assigns each field in turn.
	 */
	public spotLDO(){
		
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
	    parcel.writeInt(inventory_id);
	    parcel.writeInt(id_set);
	    parcel.writeInt(id_locale);
	    parcel.writeString(name);
	    parcel.writeString(description);
	    parcel.writeString(address);
	    parcel.writeInt(id_location);
	    parcel.writeInt(id_zip_code);
	    parcel.writeString(zip_code);
	    parcel.writeDouble(latitude);
	    parcel.writeDouble(longitude);
	    parcel.writeString(phone);
	    parcel.writeString(web);
	    parcel.writeDouble(price);
	    parcel.writeInt(id_picture_gallery);
	    parcel.writeInt(id_video);
	    parcel.writeInt( id_audio);
	    parcel.writeString(register_date);
	    parcel.writeString(modification_date);
	    parcel.writeInt(removed);
	    parcel.writeString(schedule);
	    parcel.writeInt(id_category);
	    parcel.writeInt(star);
	    parcel.writeString(tipus);
	    parcel.writeString(nomPortada);
	    parcel.writeString(images);
	    parcel.writeInt(id_route);
	    parcel.writeInt(distance);
	    parcel.writeString(titleRoute);
	    
	   
	}

	@Override
	public int describeContents() {
	    return 0;
	}

	/**
	 * Android finds this public static CREATOR by name to unparcel spotLDO objects, and uses
	 * newArray when it rebuilds arrays of them.
	 */
	public static final Parcelable.Creator<spotLDO> CREATOR = new Parcelable.Creator<spotLDO>() 
	    {
	        public spotLDO createFromParcel(Parcel p) 
	        {
	            // The reads mirror writeToParcel one for one, including distance before titleRoute
	            // at the end.
	            spotLDO spot = new spotLDO();
	            spot.inventory_id = p.readInt();
	            spot.id_set =  p.readInt();
	            spot.id_locale = p.readInt();
	            spot.name = p.readString();
	            spot.description = p.readString();
	            spot.address = p.readString();
	            spot.id_location = p.readInt();
	            spot.id_zip_code = p.readInt();
	            spot.zip_code = p.readString();
	            spot.latitude = p.readDouble();
	            spot.longitude = p.readDouble();
	            spot.phone = p.readString();
	            spot.web = p.readString();
	            spot.price = p.readDouble();
	            spot.id_picture_gallery = p.readInt();
	            spot.id_video = p.readInt();
	            spot.id_audio =  p.readInt();
	            spot.register_date = p.readString();
	            spot.modification_date = p.readString();
	            spot.removed = p.readInt();
	            spot.schedule = p.readString();
	            spot.id_category = p.readInt();
	            spot.star = p.readInt();
	            spot.tipus = p.readString();
	            spot.nomPortada = p.readString();
	            spot.images = p.readString();
	            spot.id_route = p.readInt();
	            spot.distance = p.readInt();
	            spot.titleRoute = p.readString();
	            return spot;
	        }
	 
	        // Returns an array of nulls of the requested size for the framework to fill.
	        public spotLDO[] newArray(int size) 
	        {
	            return new spotLDO[size];
	        }
	    };
	 
	/**
	 * The accessors below each read or replace one field with no validation, so any int, any
	 * double or a null string is accepted as is.
	 */
	public int getInventory_id() {
		return inventory_id;
	}

	public void setInventory_id(int inventory_id) {
		this.inventory_id = inventory_id;
	}

	public int getId_set() {
		return id_set;
	}

	public void setId_set(int id_set) {
		this.id_set = id_set;
	}

	public int getId_locale() {
		return id_locale;
	}

	public void setId_locale(int id_locale) {
		this.id_locale = id_locale;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getId_location() {
		return id_location;
	}

	public void setId_location(int id_location) {
		this.id_location = id_location;
	}

	public int getId_zip_code() {
		return id_zip_code;
	}

	public void setId_zip_code(int id_zip_code) {
		this.id_zip_code = id_zip_code;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getWeb() {
		return web;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getId_picture_gallery() {
		return id_picture_gallery;
	}

	public void setId_picture_gallery(int id_picture_gallery) {
		this.id_picture_gallery = id_picture_gallery;
	}

	public int getId_video() {
		return id_video;
	}

	public void setId_video(int id_video) {
		this.id_video = id_video;
	}

	public int getId_audio() {
		return id_audio;
	}

	public void setId_audio(int id_audio) {
		this.id_audio = id_audio;
	}

	public String getRegister_date() {
		return register_date;
	}

	public void setRegister_date(String register_date) {
		this.register_date = register_date;
	}

	public String getModification_date() {
		return modification_date;
	}

	public void setModification_date(String modification_date) {
		this.modification_date = modification_date;
	}

	public int getRemoved() {
		return removed;
	}

	public void setRemoved(int removed) {
		this.removed = removed;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public int getId_category() {
		return id_category;
	}

	public void setId_category(int id_category) {
		this.id_category = id_category;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public String getTipus() {
		return tipus;
	}

	public void setTipus(String tipus) {
		this.tipus = tipus;
	}

	public String getNomPortada() {
		return nomPortada;
	}

	public void setNomPortada(String nomPortada) {
		this.nomPortada = nomPortada;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public int getId_route() {
		return id_route;
	}

	public void setId_route(int id_route) {
		this.id_route = id_route;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getTitleRoute() {
		return titleRoute;
	}

	public void setTitleRoute(String titleRoute) {
		this.titleRoute = titleRoute;
	}
	
	/**
	 * Returns the name, so list widgets that render items through toString show it; a spot with no
	 * name yields null.
	 */
	@Override
	  public String toString() {
	    return getName();
	    }

	/**
	 * Orders by ascending distance using the difference. For example, this distance 120 against
	 * 300 gives -180, so this spot sorts first; equal distances give 0.
	 */
	@Override
	public int compareTo(spotLDO compareItem) {
		int compareDistance = compareItem.getDistance(); 
		return this.distance-compareDistance;
	}
}
