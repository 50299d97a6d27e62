package online.queries;

/**
 * The Class ShortcutOnlineQueries.
 */
public class ShortcutOnlineQueries {

	/** The shortcut online queries. */
	private static ShortcutOnlineQueries shortcutOnlineQueries = null;
	
	/**
	 * Instantiates a new shortcut online queries.
	 */
	protected ShortcutOnlineQueries() {

	}

	/**
	 * Gets the single instance of ShortcutOnlineQueries.
	 * 
	 * @return single instance of ShortcutOnlineQueries
	 */
	public static ShortcutOnlineQueries getInstance() {
		if (shortcutOnlineQueries == null) {
			shortcutOnlineQueries = new ShortcutOnlineQueries();
		}
		return shortcutOnlineQueries;
	}

	/**
	 * Gets the head builder query.
	 * 
	 * @param conf
	 *            the conf
	 * @param imei
	 *            the imei
	 * @return the head builder query
	 */
	public String getHeadBuilderQuery(String conf, String imei) {
		
		return "select q.query AS QUERY, q.name AS NAME, q.options AS OPTIONS, q.description AS DESCR, qs.setdata AS SETS " +

					"from " +

					    "racore_" + conf + ".query q, " +
					    "racore_" + conf + ".querySet qs " +

							"where qs.fk_idconfigurationProfile = q.configurationProfileid " +

										"and qs.fk_idQuery = q.id " +

										"and q.configurationProfileid = qs.fk_idConfigurationProfile  " +

										"and q.configurationprofileid = " +

										 "(select id from " +
										   "ricore_lab2.ras_configurationprofile  rcf " +

											  "where rcf.objectName =  " +

														"(select sot.ObjectName from ricore_lab2.securityobjecttable sot where sot.IMEICode = '" + imei + "' and activation = '1'))";
	}
	
	/**
	 * Gets the show locations query.
	 * 
	 * @param conf
	 *            the conf
	 * @param long_min
	 *            the long_min
	 * @param long_max
	 *            the long_max
	 * @param lat_min
	 *            the lat_min
	 * @param lat_max
	 *            the lat_max
	 * @param options
	 *            the options
	 * @return the show locations query
	 */
	public String getShowLocationsQuery(String conf, String long_min, String long_max, String lat_min,
			String lat_max, String options) {
		return "select  Code, Name, Longitude, Latitude, District from ricore_" + conf + ".location where "
				+ "category = 'REAL' AND Longitude > '" + long_min + "' AND Longitude <= '" + long_max + "'"
				+ " AND Latitude > '" + lat_min + "' AND Latitude <= '" + lat_max + "' " + options;
	}

}
