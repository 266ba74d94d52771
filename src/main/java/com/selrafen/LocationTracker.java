/*
 * Tracks the device position for ad requests. It subscribes to the enabled GPS and network
 * providers when constructed and keeps the latest fix. getLocationData returns a three-slot array:
 * [-1] when nothing is known, [1, lat, lon] from a fix, or [2, ...] from the serving cell when
 * coarse location permission is granted. stopUpdates unsubscribes.
 */
package com.selrafen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.List;

/**
 * 位置跟踪监控器。
 *
 */
public final class LocationTracker implements LocationListener {
	/**
	 * A minimum distance of 0 means updates are limited only by the 2-second interval.
	 */
	private final float minDistance = 0;                          // 当前位置和上一位置的最小距离
	private final long minTimeMs = 2 * 1000;                      // 两次位置监听的最小时间间隔
	private Context context;
	private Location lastLocation = null;
	private LocationManager locationManager = null;
	private TelephonyManager telephonyManager = null;
	
	//使用监听位置的构造器
	public LocationTracker(Context c) {
		this.context = c;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		requestUpdates();
	}

	private void requestUpdates() {
		// Only providers that are enabled at construction time are subscribed; providers enabled
		// later are never picked up.
		List<String> providers = locationManager.getProviders(true);
		for (String provider : providers) {
			if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)
					|| provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
				Util.log(provider);
				locationManager.requestLocationUpdates(provider, minTimeMs, minDistance, this);
			}
		}
	}

	public final void stopUpdates() {
		locationManager.removeUpdates(this);
	}

	/**
	 * The first slot is the source: -1 means none, 1 means a location fix and 2 means a cell. A
	 * fix always wins over the cell lookup. Slots 1 and 2 stay 0.0 when the source is -1.
	 */
	public final double[] getLocationData() {
		double[] s = new double[3];
		s[0] = -1;
		if (lastLocation != null) {
			s[0] = 1;
			s[1] = lastLocation.getLatitude();
			s[2] = lastLocation.getLongitude();
		} else if(Util.checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED){
			// 如果没有获取到位置，就使用基站获取定位信息
			// Cell lookup runs only with coarse location permission; other phone types keep -1.
			switch (telephonyManager.getPhoneType()) {
			case TelephonyManager.PHONE_TYPE_GSM:
				GsmCellLocation gsmCellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
				if (gsmCellLocation == null)
					break;
				s[0] = 2;
				// For GSM the two values are the cell id and the area code, not coordinates.
				s[1] = gsmCellLocation.getCid();
				s[2] = gsmCellLocation.getLac();
				break;
			case TelephonyManager.PHONE_TYPE_CDMA:
				CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) telephonyManager.getCellLocation();
				if (cdmaCellLocation == null)
					break;
				s[0] = 2;
				// For CDMA the values come from the base station's latitude and longitude getters.
				s[1] = cdmaCellLocation.getBaseStationLatitude();
				s[2] = cdmaCellLocation.getBaseStationLongitude();
				break;
			default:
				break;
			}

		}
		return s;
	}

	/**
	 * Keeps the newest non-null fix from either provider, whichever arrives last.
	 */
	@Override
	public final void onLocationChanged(Location location) {
		if (location != null)
			lastLocation = location;
	}

	@Override
	public final void onProviderDisabled(String provider) {
		
	}

	@Override
	public final void onProviderEnabled(String provider) {
		
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
}
