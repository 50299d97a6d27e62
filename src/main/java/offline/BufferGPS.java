/*
 * Keeps the last good GPS fix in a one-line text file in the app cache so it can be read back
 * later. saveGPSStatus takes the best point from GPSAnalysis, turns it into a separated string
 * with toStringSep and hands it to a background WriteStatusFile thread that overwrites the file.
 * getStatusGPS reads the file through RM_OfflineSystem and rebuilds a LocationRM from its
 * #S#-separated fields, and deleteGPSCache removes the file.
 */
package offline;

import com.fenlarel.routeassistant2.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;

import send.FunctionsManager.gps_analysis.GPSAnalysis;
import send.gps.LocationRM;

public class BufferGPS
{    
	private File striGPSBuff;
	private MainActivity main;
	
	public BufferGPS(MainActivity main){
		this.main = main;
		
		// The buffer file sits in a folder under getCacheDir; mkdirs does nothing when the folder
		// already exists.
		File dir = new File(this.main.getCacheDir() + "/Android/rmsys");
	    dir.mkdirs();
	    striGPSBuff = new File(dir, "striGPSBuff.txt");

	}
	
	public void saveGPSStatus() {
		// Nothing is written until a best point exists and functions have started, so until then
		// the file keeps whatever fix it already held.
		if(GPSAnalysis.getInstance().lastBestPoint != null && MainActivity.getInstance().isStartFunctions()){
			String status = GPSAnalysis.getInstance().lastBestPoint.toStringSep();
			Thread th = new WriteStatusFile(status);
			th.start();
		}

	}
	
	public LocationRM getStatusGPS() {
		
		// On an empty or missing file, or on any parse error, the caller gets this fresh object,
		// holding only the fields set before the failure.
		LocationRM lastPoint=new LocationRM();
	    try {
			String content = RM_OfflineSystem.getInstance().readFileSystem(striGPSBuff);
	    	if (!content.equals("")) {
		    	Date date = new Date();
				// Only fields 0 to 4, 7, 9 and 10 are read. Speed is forced to zero, the time
				// becomes now and the kind is marked Duplicate. With fewer than eleven fields the
				// index access throws, and the catch returns what was set so far.
				String [] sepPointByOrder = content.split("#S#");
	    		lastPoint.setLatitude(Double.parseDouble(sepPointByOrder[0]));
	    		lastPoint.setLongitude(Double.parseDouble(sepPointByOrder[1]));
	    		lastPoint.setAccuracy(Float.parseFloat(sepPointByOrder[2]));
	    		lastPoint.setAltitude(Double.parseDouble(sepPointByOrder[3]));
	    		lastPoint.setBearing(Float.parseFloat(sepPointByOrder[4]));
	    		lastPoint.setSpeed(Float.parseFloat("0.0"));
	    		lastPoint.setTime(date.getTime());
	    		lastPoint.setProvider(sepPointByOrder[7]);
	    		lastPoint.setKindOfPoint("Duplicate");
	    		lastPoint.setSatellites(Integer.parseInt(sepPointByOrder[9]));
	    		lastPoint.setLevelBatt(sepPointByOrder[10]);				  
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	      return lastPoint;
	}
	
	public void deleteGPSCache()
	{
		try {
			File cacheDir = main.getCacheDir();
			if( cacheDir != null && cacheDir.isDirectory()) {
				striGPSBuff.delete();
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class WriteStatusFile extends Thread
	{
		String status;
		
		public WriteStatusFile (String status){
			this.status = status;
		}
		public void run(){
			try {
		        // FileOutputStream without append truncates the file, so it only ever holds the
		        // latest status.
		        FileOutputStream fOut = new FileOutputStream(striGPSBuff);
		        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
		        myOutWriter.write(status);
		              
		        myOutWriter.flush();
		        myOutWriter.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}		
		}
	}
}
