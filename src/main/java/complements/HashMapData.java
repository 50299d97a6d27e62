/*
 * Keeps an Integer-to-String map in memory and mirrors it to temp.txt under Android/rmsys on
 * external storage with Java serialization. The constructor loads the file when it exists, falling
 * back to an empty map on any failure. Each fillHashMap call stores one entry and rewrites the
 * whole file, while reads only touch memory. The file field keeps the path for getFile and
 * deleteFileAttr.
 */
package complements;

import android.os.Environment;

import com.fenlarel.routeassistant2.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;

public class HashMapData
{
    public MainActivity main;
    public HashMap<Integer,String> hMapEvent;
    private File file;

    public HashMapData(MainActivity main)
    {
        this.main = main;
        // Set before the read so a missing, unreadable or rejected file leaves an empty map rather
        // than null.
        hMapEvent = new HashMap<>();

        try
        {
            File existAttrDevice = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/rmsys/temp.txt");
            // Stored even when the file does not exist yet, so getFile and deleteFileAttr still
            // have a path.
            file = existAttrDevice;
            if (existAttrDevice.exists())
            {
                FileInputStream f = new FileInputStream(existAttrDevice);
                ObjectInputStream inputStream = new ObjectInputStream(f)
                {
                    // The shared file may be written by another app: only the classes of the map that
                    // saveHashMap writes (HashMap of Integer keys and String values) are read back.
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                    {
                        String name = desc.getName();
                        if (!name.equals("java.util.HashMap") && !name.equals("java.lang.Integer") && !name.equals("java.lang.Number"))
                        {
                            throw new InvalidClassException(name, "not allowed in temp.txt");
                        }
                        return super.resolveClass(desc);
                    }
                };
                Object chunkObject = inputStream.readObject();
                hMapEvent = (HashMap) chunkObject;
                inputStream.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    } //CONSTRUCTOR!

    private void saveHashMap() //GUARDA KEY-VALUE
    {
        // Opening the stream throws FileNotFoundException if the rmsys folder is missing; that is
        // printed and the entry stays only in memory.
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/rmsys/temp.txt");
        FileOutputStream fileout = null;
        try
        {
            fileout = new FileOutputStream(file);
            ObjectOutputStream outputStream = new ObjectOutputStream(fileout);
            outputStream.writeObject(hMapEvent);
            outputStream.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public String getStringHashMap(int key)
    {
        // Returns null for a key never stored.
        return hMapEvent.get(key);
    }

    public void fillHashMap(int key,String value)
    {
        // A repeated key replaces the old value, and the whole map is written out at once.
        hMapEvent.put(key, value);
        saveHashMap();
    }

    public String getIdControl(int id)
    {
        return hMapEvent.get(id);
    }

    public File getFile()
    {
        return file;
    }

    public void deleteFileAttr()
    {
        if(file!=null) {
            // Only the file goes; the in-memory map keeps its entries, and the next fillHashMap
            // writes them all back.
            file.delete();
        }
    }
}
