/*
 * Holds one shared web-service client that reads its endpoint from an XML configuration element
 * and sends HTTP requests whose response bodies come back as strings. parseElement should run
 * before the request methods: it sets rootUrl and copies the URL and port into RasSettings.
 * sendGetRequest falls back to loginRootUrl while rootUrl is unset, and retries failed calls with
 * a one-second pause, tracking attempts in a counter kept on the instance across calls. The two
 * POST methods use rootUrl as is, with no retry, and form-encode their parameters through
 * getPostDataString; the image variant writes its body in chunks and posts upload progress to the
 * main activity's status text.
 */
package online.connections.web_services;

import android.os.Environment;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import complements.decoding.RM_Decoder;

import debug.RmDebug;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;

import offline.ras_settings.core.RasSettings;

import online.connections.Connection;
import online.connections.ConnectionUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConnectionWebService extends Connection
{
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static ConnectionWebService singletonInstance;

    /**
     * Base URL that can be overridden by the rm.loginRootUrl system property; sendGetRequest uses
     * it only while rootUrl is null or still its initial empty value.
     */
    public String loginRootUrl = System.getProperty("rm.loginRootUrl", "https://cloud.webservice.example/Assistant/webservice/index.php/");

    public String rootUrl = "";
    /**
     * Parsed from the port tag and stored in RasSettings as text; the request URLs here are built
     * from rootUrl alone.
     */
    int port;
    public boolean webservicesActivate = true;
    /**
     * Counts consecutive retried GET failures on the shared instance; with
     * maxWebserviceRequestIntents at 5, a request that keeps failing is tried 6 times in total,
     * once plus 5 retries.
     */
    int webserviceRequestIntentCounter = 0;
    int maxWebserviceRequestIntents = 5;

    /**
     * Protected, so code outside the package and its subclasses obtains the instance through
     * getInstance.
     */
    protected ConnectionWebService()
    {
        RmDebug.Log("MinorLogin", "Instanciando ConnectionWebService");
    }

    public static ConnectionWebService getInstance()
    {
        RmDebug.Log("MinorLogin", "ConnectionWebService getInstance");
        if (singletonInstance == null)
            singletonInstance = new ConnectionWebService();
        return singletonInstance;
    }


    /**
     * Stores the main activity in the inherited main field before reading the configuration, and
     * returns this so the call can be chained.
     */
    public ConnectionWebService parseElement(Element element) {
        main = MainActivity.getInstance();
        setParameters(element);
        return this;
    }

    private void setParameters(Element element) {
        // Only the first child node is examined, and the length test runs before its type is read,
        // so an empty child list goes to the else branch without touching the null item; a text
        // first child, such as indentation whitespace, also goes to the else branch.
        NodeList nodelist = element.getChildNodes();
        Node selectedConnection = nodelist.item(0);
        if (nodelist.getLength() > 0 && selectedConnection.getNodeType() == Node.ELEMENT_NODE) {
            Element el = (Element) selectedConnection;
            // A missing url or port tag, or a non-numeric port that makes parseInt throw, is not
            // caught here and propagates out of parseElement.
            rootUrl = el.getElementsByTagName("url").item(0).getTextContent() + "/";
            port = Integer.parseInt(el.getElementsByTagName("port").item(0).getTextContent());
            RasSettings.getInstance().addNewRasSettingItem("webserviceRootURL", rootUrl, "name", "system");
            RasSettings.getInstance().addNewRasSettingItem("webservicePort", port + "", "name", "system");

        } else {
            // The literal text "null" is stored in both settings, while rootUrl and port keep
            // whatever values they already had.
            RasSettings.getInstance().addNewRasSettingItem("webserviceRootURL", "null", "name", "system");
            RasSettings.getInstance().addNewRasSettingItem("webservicePort", "null", "name", "system");
        }
    }

    // Controlador del webservice es el metodo por el cual se va controlar el flujo de informacion dentro de cada intent request
    public String sendGetRequest(String queryString){
        RmDebug.Log("MinorLogin","ConnectionWebService sendGetRequest");

        // When the device is offline the sentinel is returned at once and the retry counter is
        // left unchanged.
        if(!ConnectionUtilities.getInstance().isNetworkAvailable()){
            return "no_webservice_available";
        }else{
            // Set for a 500 status, any status outside 200 to 399, or an IOException; these are
            // the only failures that trigger a retry.
            boolean attemptConexion = false;
            HttpURLConnection urlConnection = null;
            StringBuilder result = new StringBuilder();
            try
            {
                String rUrl = getInstance().rootUrl;
                // Reads the singleton's fields through getInstance rather than this, so a subclass
                // instance still uses the shared configuration.
                rUrl = rUrl == null || rUrl == ""?getInstance().loginRootUrl:rUrl;
                URL url = new URL(rUrl + "/" + queryString);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

                // The first getResponseCode call sends the request and the code is cached, so the
                // later calls do not contact the server again.
                if(urlConnection.getResponseCode()==HttpURLConnection.HTTP_INTERNAL_ERROR){
                    RmDebug.Log("ConnectionWebService", "Error inesperado de conexion, response code es 500");
                    attemptConexion = true;
                }else{
                    // Codes from 300 to 399 count as success and their body is read; a 404, for
                    // example, is retried.
                    if (urlConnection.getResponseCode() < 200 || urlConnection.getResponseCode() > 399) {
                        attemptConexion = true;
                    } else {
                        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        InputStreamReader isw = new InputStreamReader(in, "UTF-8");
                        BufferedReader streamReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String inputStr;
                        // readLine strips line terminators, so a body "a\nb" is returned as "ab".
                        while ((inputStr = streamReader.readLine()) != null)
                            result.append(inputStr);
                        // A success resets the counter so the next call gets the full number of
                        // retries.
                        webserviceRequestIntentCounter = 0;
                    }
                }
            }catch (MalformedURLException e){
                e.printStackTrace();
                RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
            }catch (IOException ioe){
                ioe.printStackTrace();
                RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), ioe);
                attemptConexion = true;
            }catch (Exception e){
                e.printStackTrace();
                RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
            }finally {
                if (urlConnection != null) {
                    try {
                        urlConnection.disconnect();
                    }catch (Exception e){
                        e.printStackTrace();
                        RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
                    }
                }
            }

            // Each retry sleeps one second on the calling thread and then recurses, so a failing
            // request blocks its caller for at least five seconds and nests at most five calls
            // deep.
            if(attemptConexion && webserviceRequestIntentCounter < maxWebserviceRequestIntents){
                RmDebug.Log("ConnectionWebService","Se llevara a cabo un reintento. Lleva " + webserviceRequestIntentCounter + " reintentos.");
                webserviceRequestIntentCounter++;
                try {
                    RmDebug.Log("ConnectionWebService","Esperando " + 1 + " para reconexion con el webservice.");
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
                }catch (Exception e){
                    e.printStackTrace();
                    RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
                }
                // The recursive call checks network availability again before it tries.
                return sendGetRequest(queryString);
            }else{
                // Reached only when the retries are used up; the counter is reset so the next
                // request starts from zero.
                if(webserviceRequestIntentCounter>=maxWebserviceRequestIntents && attemptConexion){
                    RmDebug.Log("ConnectionWebService","No se pudo obtener la informacion del webservice. Se retornara el tag 'no_webservice_available'");
                    webserviceRequestIntentCounter = 0;
                    return "no_webservice_available";
                }
                // Holds the body on success, or an empty string after a failure that was not
                // retried.
                return result.toString();
            }
        }
    }

    /**
     * Synchronized on the instance, so only one image upload runs at a time; any failure or
     * non-200 status returns an empty string.
     */
    public synchronized String sendPostBase64ImageRequest(String queryString, HashMap<String, String> data, final String reference)
    {
        URL url;

        StringBuilder result = new StringBuilder();
        try
        {
            String resolveUrl = getInstance().rootUrl + "/" + queryString;
            url =  new URL(resolveUrl);
            RmDebug.Log("ConnectionWebService", "Se envio el request :" + resolveUrl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            String postDataString = getPostDataString(data);
            // The fixed length is the character count, which equals the UTF-8 byte count because
            // URLEncoder output and the "&" and "=" separators are all ASCII.
            conn.setFixedLengthStreamingMode(postDataString.length());
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            OutputStream out = conn.getOutputStream();
            // startRange marks the first byte of the next chunk and stopRange the start of the one
            // after it; both advance by 1024 on each pass.
            int startRange = 0;
            int stopRange = 1024;
            int percentage = 0;
            byte[] bytes = postDataString.getBytes(Charset.forName("UTF-8"));
            // upload in 1024-byte chunks, updating the progress text whenever the percentage changes
            while (startRange < bytes.length)
            {
                // The percentage is computed before each chunk is written, so a 3000-byte body
                // shows 34% and 68% at offsets 1024 and 2048, while 0% and 100% never trigger an
                // update.
                float trackCompletedData = (float)startRange / (float)bytes.length * 100;
                if (percentage != (int)trackCompletedData)
                {
                    percentage = (int)trackCompletedData;
                    // A final copy is needed so the anonymous Runnable can capture the value.
                    final int shownPercentage = percentage;

                    File extStorageDir = Environment.getExternalStorageDirectory( );
                    File extStorageDirUpdated = extStorageDir.getAbsoluteFile();
                    File f = new File(extStorageDirUpdated.getAbsolutePath() + "/Android/Data/RMDATA/image");
                    // The number of entries in the image directory is shown as the count of files
                    // still waiting.
                    final int missingFiles = f.listFiles().length;

                    // Android views may only be changed on the UI thread, so the text update is
                    // posted there while the upload continues on this thread.
                    MainActivity.getInstance().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            MainActivity.getInstance().statusInfo.bottomInfoText.setText(RM_Decoder.getInstance().
                                    getStringFromResources(R.string.
                                            percentage) + " (" + shownPercentage + "%)." +
                                    RM_Decoder.getInstance().
                                            getStringFromResources(R.string.missing) + " " + missingFiles + ". Ref: " + reference);
                        }
                    });
                }

                // Full chunks are 1024 bytes and the last one takes the remainder, for example 952
                // bytes for a 3000-byte body.
                if (bytes.length - startRange >= 1024)
                    out.write(bytes, startRange, 1024);
                else
                    out.write(bytes, startRange, bytes.length - startRange);

                startRange = stopRange;
                stopRange += 1024;
            }
            out.flush();
            out.close();
            // getOutputStream already opened the connection, so connect has no further effect; the
            // response is requested only after the whole body has been written and closed.
            conn.connect();
            // Only a 200 response has its body read; any other status returns an empty string.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                BufferedInputStream stream = new BufferedInputStream(conn.getInputStream());
                InputStreamReader isw = new InputStreamReader(stream, "UTF-8");
                in = new BufferedReader(isw);
                String line;
                while ((line = in.readLine()) != null)
                    result.append(line);
            }
            conn.disconnect();
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
            RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), ioe);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
            
        }

        return result.toString();
    }

    /**
     * Writes the whole encoded body at once, with no progress reporting, retry, or
     * synchronization, and returns an empty string on any failure or non-200 status.
     */
    public String sendPostRequest(String queryString, HashMap<String, String> data)
    {
        URL url;

        StringBuilder result = new StringBuilder();
        try
        {
            String resolveUrl = getInstance().rootUrl + "/" + queryString;
            url =  new URL(resolveUrl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            // The writer encodes as UTF-8 into the connection stream, and flushing it before
            // closing pushes the body out before the response is requested.
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(data));

            writer.flush();
            writer.close();
            os.flush();
            os.close();

            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                BufferedInputStream stream = new BufferedInputStream(conn.getInputStream());
                InputStreamReader isw = new InputStreamReader(stream, "UTF-8");
                in = new BufferedReader(isw);
                String line;
                while ((line = in.readLine()) != null)

                    result.append(line);
            }
            conn.disconnect();
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
            RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), ioe);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
        }

        return result.toString();
    }

    /**
     * Builds an application/x-www-form-urlencoded body in the HashMap's iteration order, which is
     * unspecified; for example {"a":"x y"} gives "a=x+y", and an empty map gives "".
     */
    private String getPostDataString(HashMap<String, String> params)
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (String key : params.keySet())
        {
            // The flag places "&" only between pairs, never before the first one.
            if (first)
                first = false;
            else
                result.append("&");
            try
            {
                result.append(URLEncoder.encode(key, "UTF-8"));
                result.append("=");
                // A null value makes encode throw NullPointerException after "key=" has already
                // been appended, so that pair is sent with an empty value.
                result.append(URLEncoder.encode(params.get(key), "UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
            }
        }
        return result.toString();
    }
}
