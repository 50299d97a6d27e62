package math;

import android.os.SystemClock;

import debug.RmDebug;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public class TimeOperations
{
	private static TimeOperations singletonInstance;

	private SimpleDateFormat simpleDateFormat;
	public String dateFormat = "yyyy-MM-dd HH:mm:ss ZZZZ";

	protected TimeOperations(){
		simpleDateFormat = new SimpleDateFormat(dateFormat);
	}

	public static TimeOperations getInstance(){
		if (singletonInstance == null) {
			singletonInstance = new TimeOperations();
		}

		return singletonInstance;
	}

	public int calculateTimeToUploadInSeconds(){
		int timeToUpload = 0;

		return timeToUpload;
	}

	public int getRandomTimeInterval()
	{
		Random rand = new Random(new Date().getTime());

		return rand.nextInt(3000);
	}

	/**
	 * Convert milliseconds to yyyy-MM-dd HH:mm:ss zzzz format.
	 * @param milliSeconds
	 * @return String yyyy-MM-dd HH:mm:ss zzzz
	 */
	public String convertMilliSecondsToFormattedDate(long milliSeconds)
	{
		// Create a DateFormatter object for displaying date in specified format.
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

		// Create a calendar object that will convert the date and time value in milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);

		String time = simpleDateFormat.format(calendar.getTime());

		return time.replace("GMT+00:00", "+0000");
	}

	/**
	 * @return String - Time when the device was turned on.
	 */
	public String getTurnedOnTime()
	{
		long timeSinceTurnedOn = SystemClock.uptimeMillis();
		long currentTime = System.currentTimeMillis();
		long turnedOn = currentTime - timeSinceTurnedOn;
		return this.convertMilliSecondsToFormattedDate(turnedOn);
	}

	public String getLocalStringDate(){
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
		sdf.setTimeZone(TimeZone.getDefault());
		String currenTimeStamp = sdf.format(new Date(System.currentTimeMillis()));
		RmDebug.Log("TimeOperations","Time in your country now is: "+currenTimeStamp);
		return currenTimeStamp;
	}
}
