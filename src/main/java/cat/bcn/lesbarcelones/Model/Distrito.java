/*
 * Plain holder of a district's fields; it is filled only through its setters, and none of them
 * checks or converts its value.
 */
package cat.bcn.lesbarcelones.Model;

/**
 * A district: a row of mt_route, or an entry of distritos_disponibles.json with its Android
 * package and Foursquare page.
 */
public class Distrito {
	/**
	 * The fields have package access, so code in this package can read _id, idLocale and points,
	 * which have setters but no getters.
	 */
	int _id;
	int idSet, idLocale;
	String title, description, points;
	String urlAndroid, urlFoursquare;

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getIdSet() {
		return idSet;
	}

	public void setIdSet(int idSet) {
		this.idSet = idSet;
	}

	public void setIdLocale(int idLocale) {
		this.idLocale = idLocale;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getUrlAndroid() {
		return urlAndroid;
	}

	public void setUrlAndroid(String urlAndroid) {
		this.urlAndroid = urlAndroid;
	}

	public String getUrlFoursquare() {
		return urlFoursquare;
	}

	public void setUrlFoursquare(String urlFoursquare) {
		this.urlFoursquare = urlFoursquare;
	}
}
