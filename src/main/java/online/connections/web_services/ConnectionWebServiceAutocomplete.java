package online.connections.web_services;

import debug.RmDebug;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import offline.autocomplete.core.RasAutocomplete;

import online.connections.Connection;
import online.connections.ConnectionUtilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import profiles.controls.autocomplete.ControlItemAutoComplete;

import send.FunctionsManager.RM_Profile;

/**
 * Clase singleton que obtiene del webservice las listas de autocompletado,
 * apoyandose en la cache local de RasAutocomplete.
 */
public class ConnectionWebServiceAutocomplete extends Connection {
	
	/** The singleton instance. */
	private static ConnectionWebServiceAutocomplete singletonInstance = null;	

	/** The web service url. */
	public String webServiceUrl = System.getProperty("rm.autocompleteUrl", "https://cloud.assistant.example/assistant/webservice/index.php/RasData/getData?type=1&rc=");

	/** Flag para saber si se estanTodavia usando los Web Services. */
	public boolean webservicesActivate = true;

	/** Counter de reintentos de conexion a los Web Services. */
	private int webserviceRequestIntentCounter = 0;

	/**
	 * Cantidad Maxima de reintentos de conexion al WebService necesarios para
	 * llegar a un diagnostico que concluya en que el servicio no esta
	 * disponible.
	 */
	private int maxWebserviceRequestIntents = 5;

    private String listResponse;

	/**
	 * Protected. Unica instancia de esta clase, para el patron singleton.
	 */
	protected ConnectionWebServiceAutocomplete() {
		RmDebug.Log("MINORAC", "Instanciando ConnectionWebServiceAutocomplete");
	}

	/**
	 * Obtiene la unica instancia que existe de esta clase (Singleton Pattern)
	 * desde una clase externa.
	 * 
	 * @return Instancia de ConnectionWebServiceAutocomplete.
	 */
	public static ConnectionWebServiceAutocomplete getInstance() {
		RmDebug.Log("MINORAC", "ConnectionWebService getInstance");
		if (singletonInstance == null) {
			singletonInstance = new ConnectionWebServiceAutocomplete();
		}
		return singletonInstance;
	}

		/**
		 * Envia las peticiones a los webservices.
		 * 
		 * @param id
		 *            el identificador del campo
		 * @return la respuesta
		 */
		public String sendGetRequest(String id) {
				RmDebug.Log("MINORAC", "sendGetRequest  " + id);
			if(!ConnectionUtilities.getInstance().isNetworkAvailable()){
				return "no_webservice_available";
			}
			String result = null;
            String query = RM_Profile.getInstance().getRicoreName() +"&id="+id;
			RmDebug.Log("MINORAC", "getValores  " + query);
			HttpURLConnection urlConnection = null;
			boolean requestFailed = false;
			StringBuilder response = new StringBuilder();

			try {
				String finalUrl = webServiceUrl + query;
				RmDebug.Log("MINORAC", "url completa:--------->   " + finalUrl);
				URL url = new URL(finalUrl);
	
				/* Inicia la conexion */
				urlConnection = (HttpURLConnection) url.openConnection();
	
				urlConnection.setDoOutput(true);				
	
				/* Inicia el request colocando los datos que sean necesarios */
				urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
	
				/** Verificacion de la respuesta del webservice. */
				int responseCode = urlConnection.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
					/* Error inesperado */
					RmDebug.Log("ConnectionWebService", "Error inesperado de conexion, response code es 500");
					requestFailed = true;
				} else if (responseCode < 200 || responseCode > 399) {
					/*
					 * Error esperado del tipo: No autorizado, no existe,
					 * etcetera.
					 */
					RmDebug.Log("MINORAC ConnectionWebServiceAutocomplete", "El responseCode fue " + responseCode);
					requestFailed = true;
				} else {
					/* La respuesta fue exitosa */
					InputStream in = new BufferedInputStream(urlConnection.getInputStream());
	
					InputStreamReader is = new InputStreamReader(in, "UTF-8");
					BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
					String read;
	
					while ((read = br.readLine()) != null) {
						response.append(read);
					}
					RmDebug.Log("MINORAC ConnectionWebServiceAutocomplete", "Se envio el request :" + response.toString());	
					RmDebug.Log("MINORAC ConnectionWebServiceAutocomplete", "Se envio el request :" + response.length());
					webserviceRequestIntentCounter = 0;
				}
	
			} catch (MalformedURLException e) {
				e.printStackTrace();
				RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
				requestFailed = false;
			} catch (IOException e) {
				e.printStackTrace();
				RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
				requestFailed = true;
			} catch (Exception e) {
				e.printStackTrace();
				RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
				requestFailed = false;
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}

			/*
			 * Si el request al Webservice fallo y no se completo el numero de
			 * reintentos entonces se vuelve a ejecutar el metodo
			 * sendGetRequest();
			 */
			if (requestFailed && webserviceRequestIntentCounter < maxWebserviceRequestIntents) {

				RmDebug.Log("MINORAC ConnectionWebService", "Se llevara a cabo un reintento. Lleva " + webserviceRequestIntentCounter + " reintentos.");
				webserviceRequestIntentCounter++;
				try {
					/**
					 * Se espera 1 para refrescar el request al Webservice y
					 * ver si responde.
					 */
					RmDebug.Log("MINORAC ConnectionWebService", "Esperando " + 1 + " para reconexion con el webservice.");
					Thread.sleep(1000);

				} catch (InterruptedException e) {
					e.printStackTrace();
					RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
				} catch (Exception e) {
					e.printStackTrace();
					RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
				}
				result = sendGetRequest(id);
			} else if (webserviceRequestIntentCounter >= maxWebserviceRequestIntents && requestFailed) {
				RmDebug.Log("MINORAC ConnectionWebService", "No se pudo obtener la informacion del webservice. Se retornara el tag 'no_webservice_available'");
				/**
				 * Reseteo del contador para futuros reintentos de consulta al
				 * WebService
				 */
				webserviceRequestIntentCounter = 0;
				result = "no_webservice_available";

			} else {
				/* Se retorna el response del webservice para la consulta */
				result = response.toString();
			}
			return result;
		}

    /**
     * Convierte un string a un objeto Json.
     *
     * @param text  el texto JSON
     * @return  el objeto como JSONObject, o null si no es valido
     */
    private JSONObject convertString(String text) {
		JSONObject json = null;
		RmDebug.Log("MINORAC", "convertString  " + text);
		try {
			json = new JSONObject(text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

    /**
	 * Obtiene los valores de autocompletado de un campo.
	 * 
	 * @param typeSearch
	 *            tipo de busqueda
	 * @param field
	 *            el campo
	 * @return  la lista de elementos de autocompletado.
	 */
	public List<ControlItemAutoComplete> getValores(int typeSearch, String field) {
		String result = "";
        RmDebug.Log("MINORAC", "getValores  " + field+" y loadTime es: "+typeSearch);
		if(typeSearch == 3){
			result = sendGetRequest(field);
            RasAutocomplete.getInstance().createDatabase();
            RasAutocomplete.getInstance().deleteListAutoComplete(field);
        }else if(typeSearch < 3){
            RasAutocomplete.getInstance().createDatabase();
        /* Se busca primero en la cache local; si esta vacia se consulta el webservice y se guarda la respuesta */
        result = RasAutocomplete.getInstance().getListAutoComplete(field);
        if(result.equals("")){
            result = sendGetRequest(field);
            RasAutocomplete.getInstance().saveListAutoComplete(field, result.replaceAll("\"","'"),typeSearch);
        }
		}

		JSONArray data = null;
		JSONObject json = convertString(result);
		if (json != null) {
			try {
				data = json.getJSONArray("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return convertDataParameter(data);
	}

	/**
	 * Convierte un arreglo JSON en una lista de elementos de autocompletado.
	 * 
	 * @param data
	 *            valor JSON
	 * @return lista de elementos de autocompletado
	 */
    private List<ControlItemAutoComplete> convertDataParameter(JSONArray data) {
        List<ControlItemAutoComplete> list = new ArrayList<ControlItemAutoComplete>();
		if (data != null) {
			for (int i = 0; i < data.length(); i++) {
				try {
                    RmDebug.Log("MINORAC", "convertDataParameter  " + data.get(i).toString());
                    JSONObject acl = data.optJSONObject(i);
                    list.add(new ControlItemAutoComplete(acl.getString("dataKey")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
}
