/*
 * Loads a list of strings that was serialized to a file on external storage and exposes it as a
 * synchronized list. Deserialization goes through an ObjectInputStream whose resolveClass rejects
 * every class not in STORED_CLASSES. The stream may therefore contain only the listed list types
 * and String.
 */
package offline;

import android.os.Environment;

import com.fenlarel.routeassistant2.MainActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EventData {
	 
    /**
     * Each class descriptor read from the stream is checked against these names. The Collections
     * synchronized wrappers are listed so that a list saved through synlist can be read back.
     */
    private static final Set<String> STORED_CLASSES = new HashSet<String>(Arrays.asList(
            "java.util.ArrayList",
            "java.util.LinkedList",
            "java.lang.String",
            "java.util.Collections$SynchronizedList",
            "java.util.Collections$SynchronizedRandomAccessList",
            "java.util.Collections$SynchronizedCollection"));

    private FileOutputStream fos;
    private ObjectOutputStream oos;
 
    private MainActivity main;
 
    private List <String> list = new ArrayList<String>();
    public List <String> synlist;
 
    private boolean available = true;
    
    public EventData() {
    	
    	main = MainActivity.getInstance();
    	
		try {
		    FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/rmsys/dataA.rasd");
		    ObjectInputStream ois = new ObjectInputStream(fis) {
		        @Override
		        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		            // An unlisted class throws InvalidClassException, which the IOException catch
		            // handles. Loading stops and list keeps its initial empty ArrayList.
		            if (!STORED_CLASSES.contains(desc.getName())) {
		                throw new InvalidClassException(desc.getName(), "Unexpected class in event data");
		            }
		            return super.resolveClass(desc);
		        }
		    };
	    	// If the stream holds a bare String, the cast throws ClassCastException, caught below,
	    	// and list stays empty.
	    	list = (List)ois.readObject();
		    ois.close();
		  	 
		        } catch (ClassNotFoundException | IOException e)
			    {
		        	e.printStackTrace();
			    }catch(Exception e){
			    	e.printStackTrace();
			    }

	        // synlist wraps whichever list ended up in list, either the loaded one or the empty
	        // default, so it is never null after construction.
	        synlist = Collections.synchronizedList(list);
    }
}
