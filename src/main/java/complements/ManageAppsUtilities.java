/*
 * Singleton that asks the project's web service for the newest Android build and offers the app's
 * Play Store page. thereIsNewVersion returns the server's release notes only when the server's
 * version code is higher than this build's, and an empty string otherwise.
 * ifNeededInstallNewVersion and installApp show a yes/no dialog on MainActivity whose yes button
 * opens the store listing.
 */
package complements;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fenlarel.routeassistant2.BuildConfig;
import com.fenlarel.routeassistant2.MainActivity;

import debug.RmDebug;

import online.connections.ConnectionUtilities;
import online.connections.web_services.ConnectionWebService;
import online.connections.web_services.MasterJSON;

import org.json.JSONArray;

public class ManageAppsUtilities
{
    private static ManageAppsUtilities instance = null;

    public static ManageAppsUtilities getInstance() {
        if(instance == null) {
            instance = new ManageAppsUtilities();
        }

        return instance;
    }

    protected ManageAppsUtilities() {

    }

    //region ******************************************************** MÉTODOS ASOCIADOS AL CAMBIO DE VERSIÓN *******************************************************************

        public String thereIsNewVersion() {

            // Stays empty when no network is available, so no request is made and the result is
            // empty.
            String comments = "";

            RmDebug.Log("NewVersion", "thereIsNewVersion en ManageAppsUtilities");

            try
            {
                /*

                    Si existe una versión nueva en la nube se devolverá un string con las cabeceras de
                    los eventos basados en los comentarios de la versión

                */

                if (ConnectionUtilities.getInstance().isNetworkAvailable())
                {
                    String jsonUserData = ConnectionWebService.getInstance().sendGetRequest("/RasDebug/get_new_version/Android");

                    RmDebug.Log("NewVersion", jsonUserData);

                    JSONArray jsonArray = MasterJSON.getInstance().getJSONArrayFromResponse(jsonUserData);

                    // Only the first element of the returned array is read; its version field must
                    // parse as an int, or the catch returns an empty string.
                    int versionInteger = Integer.valueOf(jsonArray.getJSONObject(0).get("version").toString());
                    comments = jsonArray.getJSONObject(0).get("comments_news").toString();

                    RmDebug.Log("NewVersion", "thereIsNewVersion en versionInteger          : "+versionInteger);
                    RmDebug.Log("NewVersion", "thereIsNewVersion en BuildConfig.VERSION_CODE: "+BuildConfig.VERSION_CODE);

                    // Example: server 42 against local 41 keeps the notes; server 41 or 40 clears
                    // them, so a non-empty result means a strictly newer build.
                    if (versionInteger <= BuildConfig.VERSION_CODE) //Misma versión o inferior
                    {
                        comments = "";
                    }

                    RmDebug.Log("NewVersion", versionInteger+" : "+comments);
                }
            }catch (Exception e){
                RmDebug.Log("NewVersion", " ERRORRRRRRRR )\u00b7)\u00b7)\u00b7)\u00b7)  : "+e.getLocalizedMessage());
                e.printStackTrace();
                // Any failure, including an empty array or a missing field, reports no new
                // version.
                return "";
            }

            return comments;
        }

        public void ifNeededInstallNewVersion()
        {
            // Shows the install dialog for this app's own package without checking versions
            // itself.
            installApp("com.fenlarel.routeassistant2","RM Assistant");
        }

        public void installApp(final String desiredPackage,String appName)
        {
            // The dialog is attached to MainActivity's current instance; only the positive button
            // acts, and the negative one just closes it.
            new AlertDialog.Builder(MainActivity.getInstance())
                    .setTitle("App Install")
                    .setMessage("Do you want to install "+appName)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        //ABRIR EL PLAY STORE
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+desiredPackage));
                        // The market URI hands the package id to the store app; NO_HISTORY keeps
                        // the store screen out of the back stack once left, and NEW_DOCUMENT with
                        // MULTIPLE_TASK and NEW_TASK open it as its own task rather than inside
                        // this app's.
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        MainActivity.getInstance().startActivity(i);
                        }
                    })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
        }
    //endregion

}
