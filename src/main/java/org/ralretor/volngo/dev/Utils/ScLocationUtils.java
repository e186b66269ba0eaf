/*
 * Reads the device position, turns stored coordinates into model objects, and provides a fluent
 * holder for static map image settings. getCurrentLatLong reports through the callback: it checks
 * location permission, then uses the network provider. It answers at once from the last known fix
 * when there is one, and otherwise from a single fresh update. getLatLngFromJson decodes a
 * two-value JSON object, and defaultUrlLocationParams fills BuilderParams from string resources,
 * leaving the coordinates to the caller.
 */
package org.ralretor.volngo.dev.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.ralretor.volngo.dev.Interfaces.ScOneVariableCallback;
import org.ralretor.volngo.dev.Models.ScLatLngModel;
import org.ralretor.volngo.dev.Models.ScLatLongModel;
import org.ralretor.volngo.dev.R;

public class ScLocationUtils {
	public static boolean hasLocationPermission(final Context context) {
		// Either fine or coarse permission is enough.
		return ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	public static void getCurrentLatLong(final Context context, final ScOneVariableCallback<ScLatLongModel> callback) {
		if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Neither permission is granted: the callback gets an error and no lookup is made.
			callback.onError(new Throwable());
			return;
		}
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the network provider is used; when it is disabled the callback gets an error.
		if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			final Location lastLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (lastLocation != null) {
				callback.onSuccess(new ScLatLongModel(lastLocation.getLatitude(), lastLocation.getLongitude()));
			}
			// A single update is requested even after a cached fix; with a null looper it is
			// delivered on the calling thread's looper, so the caller needs one.
			lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER,
					new LocationListener() {
						@Override
						public void onLocationChanged(Location location) {

							// With a cached fix the fresh update is ignored, so success is
							// reported at most once per call.
							if (lastLocation == null) {
								callback.onSuccess(new ScLatLongModel(location.getLatitude(), location.getLongitude()));
							}

						}
						@Override
						public void onProviderDisabled(String provider) {

						}
						@Override
						public void onProviderEnabled(String provider) {

						}
						@Override
						public void onStatusChanged(String provider, int status, Bundle extras) {
						}
					}, null);

		} else {
			callback.onError(new Throwable());
		}
	}

	public static ScLatLngModel getLatLngFromJson(String jsonLatLng) {
		double lat = 0;
		double lng = 0;

		try{
			// Key names are ignored: the first entry read from the parsed map becomes latitude and
			// the second becomes longitude, each parsed from its string value.
			Type type = new TypeToken<Map<String, String>>(){}.getType();
			Map<String, String> myMap = new Gson().fromJson(jsonLatLng, type);
			Set<Map.Entry<String, String>> entries = myMap.entrySet();

			Iterator<Map.Entry<String, String>> iterator = entries.iterator();

			//Pass value to double variable lat
			lat = Double.parseDouble(String.valueOf(iterator.next().getValue()));

			//Pass value to double variable lng
			lng = Double.parseDouble(String.valueOf(iterator.next().getValue()));

		} catch (Exception e) {
			// Any failure lands here: bad JSON, a null map, fewer than two entries or a
			// non-numeric value. Whatever was not yet assigned stays 0, so {"lat":"1.5"} gives
			// (1.5, 0).
			Log.e("LocationUtils", "Can't parse JsonObject: " + e.getMessage());
		}

		return new ScLatLngModel(lat, lng);
	}

	public static BuilderParams defaultUrlLocationParams() {
		// Every field except the coordinates comes from string resources; latitude and longitude
		// stay null until set.
		return new BuilderParams().setUriSchemeMap(ScResourceUtils.getString(R.string.uri_scheme_map)).
				setZoom(ScResourceUtils.getString(R.string.map_zoom)).
				setSize(ScResourceUtils.getString(R.string.map_size)).
				setMapType(ScResourceUtils.getString(R.string.map_type)).
				setColor(ScResourceUtils.getString(R.string.map_color)).
				setKey(ScResourceUtils.getString(R.string.google_static_maps_key));
	}

	/**
	 * Each setter stores one value and returns this, so calls chain.
	 */
	public static final class BuilderParams {
		String uriSchemeMap;
		String zoom;
		String size;
		String mapType;
		String color;
		String key;
		/**
		 * Boxed, so an unset coordinate is null rather than 0.
		 */
		Double latitude;
		Double longitude;

		public BuilderParams setUriSchemeMap(String uriSchemeMap) {
			this.uriSchemeMap = uriSchemeMap;
			return this;
		}

		public BuilderParams setZoom(String zoom) {
			this.zoom = zoom;
			return this;
		}

		public BuilderParams setSize(String size) {
			this.size = size;
			return this;
		}

		public BuilderParams setMapType(String mapType) {
			this.mapType = mapType;
			return this;
		}

		public BuilderParams setColor(String color) {
			this.color = color;
			return this;
		}

		public BuilderParams setKey(String key) {
			this.key = key;
			return this;
		}

		public BuilderParams setLatitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public BuilderParams setLongitude(double longitude) {
			this.longitude = longitude;
			return this;
		}
	}

}
