/*
 * A snapshot of an Android Location, copied at construction, so later changes to that Location do
 * not reach it.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import android.location.Location;

import com.google.gson.annotations.Expose;

public class Geoloca {
	@Expose
	public double Latitude;
	@Expose
	public double Longitude;
	@Expose
	public float Accuracy;
	@Expose
	public long Time;
	@Expose
	public String Provider;
	@Expose
	public double Altitude;
	@Expose
	public float Speed;

	/**
	 * Copies latitude, longitude, accuracy, time, provider, altitude and speed. location must not
	 * be null, since every getter is called on it directly.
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
