/*
 * Declares a class with no fields or methods.
 */
package offline.rm_sqlite.queries;

public class ShortcutOfflineQueries {
}
