package math;

import android.location.Location;

import java.text.DecimalFormat;

import send.gps.LocationRM;

public class DistanceOperations
{
	private static DistanceOperations singletonInstance;

	protected DistanceOperations() {

	}

	public static DistanceOperations getInstance()
	{
		if (singletonInstance == null) {
			singletonInstance = new DistanceOperations();
		}

		return singletonInstance;
	}

	/**
	 * @param location reference point
	 * @param lon longitude of the other point
	 * @param lat latitude of the other point
	 * 
	 * @return float distance in meters 
	 */
	public float getDistance(LocationRM location, Double lon, Double lat)
	{
		double distance = 0;

		try {
			double lon1 = location.getLongitude();
			double lat1 = location.getLatitude();

			double lon2 = lon;
			double lat2 = lat;

			distance = Math.sqrt(((lon1-lon2)*(lon1-lon2)) + ((lat1-lat2)*(lat1-lat2))) * 111.177733 * 1000;
		}
		catch (Exception ex) { ex.printStackTrace(); }

		return Double.valueOf(distance).floatValue();
	}

	/**
	 * @param location1 first point
	 * @param location2 second point
	 * 
	 * @return float distance in kilometers
	 */
	public float getDistanceBetweenTwoLocations(LocationRM location1, LocationRM location2)
	{
		double lon1 = location1.getLongitude();
		double lat1 = location1.getLatitude();

		double lon2 = location2.getLongitude();
		double lat2 = location2.getLatitude();

		double distance = Math.sqrt(((lon1-lon2)*(lon1-lon2)) + ((lat1-lat2)*(lat1-lat2))) * 111.177733;

		return Double.valueOf(distance).floatValue();
	}

	/**
	 * @param location1 first point
	 * @param location2 second point
	 * 
	 * @return float distance in kilometers
	 */
	public float getDistanceBetweenTwoLocations(Location location1, Location location2)
	{
		double lon1 = location1.getLongitude();
		double lat1 = location1.getLatitude();

		double lon2 = location2.getLongitude();
		double lat2 = location2.getLatitude();

		double distance = Math.sqrt(((lon1-lon2)*(lon1-lon2)) + ((lat1-lat2)*(lat1-lat2))) * 111.177733;

		return Double.valueOf(distance).floatValue();
	}

	/**
	 * @param location1 first point
	 * @param location2 second point
	 * 
	 * @return float distance in kilometers
	 */
	public float getDistanceBetweenTwoLocations(Location location1, LocationRM location2)
	{
		double lon1 = location1.getLongitude();
		double lat1 = location1.getLatitude();

		double lon2 = location2.getLongitude();
		double lat2 = location2.getLatitude();

		double distance = Math.sqrt(((lon1-lon2)*(lon1-lon2)) + ((lat1-lat2)*(lat1-lat2))) * 111.177733;

		return Double.valueOf(distance).floatValue();
	}

	/**
	 * Two locations given by their coordinates.
	 * 
	 * @return float distance in kilometers
	 */
	public float getDistanceBetweenTwoLocations(double lon1, double lat1, double lon2, double lat2)
	{
		double distance = Math.sqrt(((lat1 - lat2)*(lat1 - lat2)) + ((lon1 - lon2)*(lon1 - lon2))) * 111.177733;

		return Double.valueOf(distance).floatValue();
	}

	/**
	 * Convert speed from MS to Km/h.
	 * @param speed speed in m/s
	 * 
	 * @return double speed in Km/h.
	 */
	public double convertMSKM(float speed)
	{
		double speedKM_H = speed * 3.6;
		DecimalFormat df = new DecimalFormat("#.##");

		try {
			speedKM_H = Double.parseDouble(df.format(speedKM_H));
		}
		catch (Exception ex) { }

		return speedKM_H;
	}
}
