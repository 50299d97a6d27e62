/*
 * Groups file helpers for offline mode in a lazily created singleton. Its methods read whole text
 * files into one string and keep a marker file recording that functions are on. The static
 * exportDB copies the app's database file to external storage and reports the result in a toast.
 * BufferGPS uses readFileSystem to load its cache file.
 */
package offline;

import android.os.Environment;
import android.widget.Toast;

import com.fenlarel.routeassistant2.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;

public class RM_OfflineSystem
{
	/**
	 * Set by fileExistsFunctions or createFileFunctions; null until one of them has run.
	 */
	public File fileFunctions;

	private static RM_OfflineSystem singletonInstance;

	protected RM_OfflineSystem(){

	}

	public static RM_OfflineSystem getInstance(){
		if (singletonInstance == null) {
			singletonInstance = new RM_OfflineSystem();
		}

		return singletonInstance;
	}

	public static void exportDB() {
		try {
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();

			// Copies only when external storage is writable; otherwise nothing happens and no
			// toast is shown.
			if (sd.canWrite()) {
				String currentDBPath = "//data//com.fenlarel.routeassistant2//databases//cachedata2";
				String backupDBPath = "cacheData2.txt";
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, backupDBPath);

				FileChannel src = new FileInputStream(currentDB).getChannel();
				FileChannel dst = new FileOutputStream(backupDB).getChannel();
				// Copies src.size() bytes from position 0 of the database into the backup file,
				// which FileOutputStream has already truncated.
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();
				Toast.makeText(MainActivity.getInstance(), backupDB.toString(), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// Any failure, including a missing database file, is shown to the user as the
			// exception text in a toast.
			Toast.makeText(MainActivity.getInstance(), e.toString(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty string when the file does not exist or cannot be opened, and partial
	 * content if reading fails midway.
	 */
	public String readFileSystem(File file)
	{
		String content = "";
		
		FileReader fileReader = null;

		try {

			if(file.exists()) {
				fileReader = new FileReader(file);
			}

		} catch (java.io.FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			
			if(fileReader!=null) {
				BufferedReader reader = new BufferedReader(fileReader);
				String tempString = "";

				try {
					while((tempString = reader.readLine()) != null){
						// Lines are joined with their terminators dropped, so "a" and "b" on two
						// lines read back as "ab". Records meant to be split later must therefore
						// sit on a single line.
						content += tempString; 
					}
					
					reader.close();

				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e){
					e.printStackTrace();
				}
				
			}
			
		} 	catch (Exception e) {
			e.printStackTrace();
		}

		return content;
	}
	
	public String readFileSystem(String fileName)
	{
		String content = "";
		File sdCard = Environment.getExternalStorageDirectory();
		// fileName is appended directly to the external storage path, so it needs a leading slash,
		// as in "/Android/rmsys/x.txt".
		File file = new File (sdCard.getAbsolutePath() + fileName);
		
		FileReader fileReader = null;

		try {
			if(file.exists()) {
				fileReader = new FileReader(file);
			}

		} catch (java.io.FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			
			if(fileReader!=null) {
				BufferedReader reader = new BufferedReader(fileReader);
				String tempString = "";

				try {
					while((tempString = reader.readLine()) != null){
						content += tempString; 
					}
					
					reader.close();

				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e){
					e.printStackTrace();
				}
				
			}
			
		} 	catch (Exception e) {
			e.printStackTrace();
		}

		return content;
	}
	
	/**
	 * Check to see if the file exists function.
	 * @return boolean true if exists
	 */
	public boolean fileExistsFunctions()
	{
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/rmsys");
	    // Creates the folder as a side effect even when only checking whether the file exists.
	    dir.mkdirs();
	    fileFunctions = new File(dir, "kervynSystem.txt");
		
		return fileFunctions.exists();
	}
	
	public void createFileFunctions(){
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/rmsys");
	    dir.mkdirs();
	    fileFunctions = new File(dir, "kervynSystem.txt");
		
		try {
	        // Overwrites the marker file with the text FUNCTIONS ON; once that write succeeds,
	        // fileExistsFunctions returns true.
	        FileOutputStream fOut =new FileOutputStream(fileFunctions);
	        OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut);
	        myOutWriter.write("FUNCTIONS ON");
	              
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
