package offline.rm_sqlite;

/**
 * Pairs a table name with its CREATE statement. RM_SQLiteHelper runs the statement to create the
 * table and uses the name to drop it.
 */
public class RM_SQLiteTable {
	
	/** {@link RM_SQLiteHelper}
	 * Esta variable se dice comunmente "quemada" entonces cada vez que la llamemos
	 * desde cualquier archivo nos devolvera el query de creacion que se el ingrese
	 */
	private String autoCreateQuery = "";
	private String tableName;

	public RM_SQLiteTable(String tableName) {
		this.tableName = tableName;
	}
	
	public void setAutoCreateQuery(String autoCreateQuery) {
		this.autoCreateQuery = autoCreateQuery;
	}
	
	public String getAutoCreateQuery() {
		return autoCreateQuery;
	}
	
	public String getTableName() {
		return tableName;
	}
}
