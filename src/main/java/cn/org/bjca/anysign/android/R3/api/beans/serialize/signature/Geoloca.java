package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import android.location.Location;

import cn.org.bjca.anysign.json.annotation.JsonField;

public class Geoloca {
	@JsonField
	public double Latitude;
	@JsonField
	public double Longitude;
	@JsonField
	public float Accuracy;
	@JsonField
	public long Time;
	@JsonField
	public String Provider;
	@JsonField
	public double Altitude;
	@JsonField
	public float Speed;

	/**
	 * Copies a snapshot of the location, so later changes to location are not seen. A null
	 * location throws NullPointerException.
	 */
	public Geoloca(Location location) {
		this.Latitude = location.getLatitude();
		this.Longitude = location.getLongitude();
		this.Accuracy = location.getAccuracy();
		this.Time = location.getTime();
		this.Provider = location.getProvider();
		this.Altitude = location.getAltitude();
		this.Speed = location.getSpeed();
	}
}
