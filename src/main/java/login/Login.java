package login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.TextInputEditText;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import complements.decoding.RM_Decoder;
import complements.encoding.RM_Encoder;

import debug.RasDebugLoginThread;
import debug.RmDebug;

import java.io.IOException;

import offline.ras_profiles.core.RasProfiles;

import online.connections.ConnectionSocket;
import online.connections.web_services.ConnectionWebService;
import online.connections.web_services.MasterJSON;

import send.FunctionsManager.RM_Profile;

import services.new_system.RMService;

import threads.RasThreadsManager;

/**
 * Class login
 * this class are the components needed for log in of the user to the system
 */
public class Login {
    /**
     * Instance to the mainActivity.
     * */
    private MainActivity main =	MainActivity.getInstance();
    /**
     * Connection socket of the application
     * */
    private ConnectionSocket conn;
    /**
     * User of the system
     * */
    private String user;
    /**
     * Password of the user
     * */
    private String pass;
    /**
     * User asigned to the system
     * */
    private String userAsigned;
    /**
     * visual progess dialog
     * */
    ProgressDialog progressDialog;
    /**
     * Boolean to the system controlling the change of servers
     * */
    private boolean changedServer = false;

    /**
     * Obtain the user asigned to the system
     *
     * @return userAsigned
     * */
    public String getUserAsigned() {
        return userAsigned;
    }

    /**
     * Set the User asigned to the system
     *
     * @param userAsigned
     * **/
    public void setUserAsigned(String userAsigned) {
        this.userAsigned = userAsigned;
    }

    /**
     * Obtain the user in the system
     *
     * @return user
     * */
    public String getUser() {
        return user;
    }

    /**
     * Obtain the user password to log in the system
     * @return pass
     * */
    public String getPass() {
        return pass;
    }

    /**
     * Setter of the user
     * @param user
     * */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Setter of the user password
     * @param pass
     * */
    public void setPass(String pass) {
        this.pass = pass;
    }

    /**
     * initRequestParametersBySocket() -> Sends the login request through the server socket and returns the
     * last line received. If the answer is too short, it retries once on the other login server.
     *
     * @param request REQUEST string to the server.
     */
    public String initRequestParametersBySocket(String request ){

        conn = (ConnectionSocket) main.getConns().get(0);
        int lon=request.length();
        String result="";
        if (lon > 0)
        {
            if ( conn.checkConnection())
            {
                conn.getOut().println(request);
                try
                {
                    String line;
                    while(( line = conn.getIn().readLine()) != null){
                        result=line.toString();
                    }
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                    RmDebug.LogE("RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+"."+ Thread.currentThread().getStackTrace()[2].getMethodName()+".Line:"+Thread.currentThread().getStackTrace()[2].getLineNumber(),ex);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    RmDebug.LogE("RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+"."+ Thread.currentThread().getStackTrace()[2].getMethodName()+".Line:"+Thread.currentThread().getStackTrace()[2].getLineNumber(),ex);
                }
            }

        }
        if (changedServer==false&&result.length()<100)//Falla o la respuesta es menor de 100 caracteres: se intenta con el otro servidor
        {
            conn.changeServerLogin();
            changedServer=true;
            result=initRequestParametersBySocket(request);
        }
        changedServer=false;
        return result;
    }


    public String initRequestParametersByWebService(String request ){

        String result="";
        try
        {
            //Codificando la contrase&ntilde;a ingresada por el usuario en MD5
           String passEncode = RM_Encoder.getInstance().encodeMD5(pass);
            //Organzar la url de la peticion iniciar sesion
            String url="RasLogin/login/"+user+"/"+passEncode+"/"+ RM_Profile.getInstance().getImei();

            RmDebug.Log("MINOR8987","El request a enviar es  "+"RasLogin/login/"+user+"/****/"+ RM_Profile.getInstance().getImei());
            //Cambiando a su valor correcto la raiz para el login
            ConnectionWebService.getInstance().rootUrl= ConnectionWebService.getInstance().loginRootUrl;
            //Enviando la peticion para el inicio de sesion, en respuesta el sistema retorna el profile en formato JSON.
            String jsonResponse=ConnectionWebService.getInstance().sendGetRequest(url);
            //Se extrae la configuracion del primer objeto de la respuesta
            jsonResponse=MasterJSON.getInstance().getJSONArrayFromResponse(jsonResponse).getJSONObject(0).getString("configuration");
            result=jsonResponse;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            RmDebug.LogE("RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+"."+ Thread.currentThread().getStackTrace()[2].getMethodName()+".Line:"+Thread.currentThread().getStackTrace()[2].getLineNumber(),ex);
        }

        return result;
    }

    public String getProfileByWebservice(){

        String result="";
        try
        {
            //Organzar la url de la peticion del profile a actualizar
            String url="RasLogin/profile_to_update/"+RM_Profile.getInstance().getImei()+"/"+"ricore_"+RM_Profile.getInstance().getRicoreName();
            RmDebug.Log("MINOR3","El request a enviar es  "+url);
            //Cambiando a su valor correcto la raiz para el login
            ConnectionWebService.getInstance().rootUrl= ConnectionWebService.getInstance().loginRootUrl;
            //Enviando la peticion, en respuesta el sistema retorna el profile en formato JSON.
            String jsonResponse=ConnectionWebService.getInstance().sendGetRequest(url);
            //Se extrae la configuracion del primer objeto de la respuesta
            jsonResponse=MasterJSON.getInstance().getJSONArrayFromResponse(jsonResponse).getJSONObject(0).getString("configuration");
            result=jsonResponse;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            RmDebug.LogE("RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+"."+ Thread.currentThread().getStackTrace()[2].getMethodName()+".Line:"+Thread.currentThread().getStackTrace()[2].getLineNumber(),ex);
        }

        return result;

    }



    /**
     * modalLoggin() -> Method responsible for creating the login modal window.
     */
    public void modalLoggin(){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(main);
            TextView title = new TextView(MainActivity.getInstance());
            title.setText(R.string.login_system);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(20);
            builder.setCustomTitle(title);
            builder.setCancelable(false);
            LinearLayout layout= new LinearLayout(main);
            layout.setOrientation(LinearLayout.VERTICAL);
            final EditText userAsignedInput = new EditText(main);
            userAsignedInput.setId(R.id.login_user_asigned);
            userAsignedInput.setInputType(InputType.TYPE_CLASS_TEXT);
            userAsignedInput.setHint(RM_Decoder.getInstance().getStringFromResources(R.string.userAssi));

            TextView lblUserImei= new TextView(main);
            lblUserImei.setText("IMEI: "+ RM_Profile.getInstance().getImei());
            lblUserImei.setGravity(Gravity.CENTER);
            layout.addView(lblUserImei);
            View view =  View.inflate(MainActivity.getInstance(), R.layout.login, null);
            layout.addView((LinearLayout)view.findViewById(R.id.loginModal));
            final TextInputEditText userInput = (TextInputEditText) view.findViewById(R.id.etBName);
            final TextInputEditText passInput = (TextInputEditText) view.findViewById(R.id.etPassword);
            builder.setView(layout)
                    .setPositiveButton(RM_Decoder.getInstance().getStringFromResources(R.string.confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            user = userInput.getText().toString().trim()+"";
                            pass = passInput.getText().toString().trim()+"";
                            user = RM_Encoder.getInstance().encodeControlElementsTextToHTMLEntities(user);
                            pass = RM_Encoder.getInstance().encodeControlElementsTextToHTMLEntities(pass);
                            userAsigned = userAsignedInput.getText().toString().trim()+"";

                            if(user.length()>=2&&pass.length()>=2)
                            {
                                String request;
                                if (userAsigned.length()==0)
                                {
                                    request = "ID="+RM_Profile.getInstance().getImei()+";DV=Android00>US="+ user + ";PA="+ pass +"<";
                                }
                                else
                                {
                                    request = "ID="+RM_Profile.getInstance().getImei()+";DV=Android00>US="+ user + ";PA="+ pass +";UD="+userAsigned+"<";
                                }
                                RmDebug.Log("MINOR87 modalLoggin", "ESTA INICIANDO EL SISTEMA1");
                                verifyUserCredentials(request);
                            }else
                            {
                                Toast.makeText(main.getApplicationContext(),  RM_Decoder.getInstance().getStringFromResources(R.string.user_and_password_not_valid), Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton(RM_Decoder.getInstance().getStringFromResources(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        } catch (Exception ex) {
            ex.printStackTrace();
            RmDebug.LogE("RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+"."+ Thread.currentThread().getStackTrace()[2].getMethodName()+".Line:"+Thread.currentThread().getStackTrace()[2].getLineNumber(),ex);
        }
    }

    /**
     * verifyUserCredentials() -> Sends the login request in background and, if the login succeeds,
     * starts the system and enables the menu options.
     *
     * @param request REQUEST string to the server.
     */
    private void verifyUserCredentials(final String request){

        RmDebug.Log("MINOR87 verifyUserCredentials", "ESTA INICIANDO EL SISTEMA 2");
        AsyncTask<Integer, Integer, Boolean> loginTask = new AsyncTask<Integer, Integer, Boolean>(){
            String result="";
            @Override
            protected void onPreExecute(){
                if(main.getPlans()==null){
                    progressDialog= new ProgressDialog(main);
                    progressDialog.setCancelable(false);
                    progressDialog.setTitle(RM_Decoder.getInstance().getStringFromResources(R.string.entering));
                    progressDialog.setMessage(RM_Decoder.getInstance().getStringFromResources(R.string.verifCreds));
                    progressDialog.show();
                }
            }
            @Override
            protected Boolean doInBackground(Integer... arg0) {
                if (ConnectionWebService.getInstance().webservicesActivate){
                    result= initRequestParametersByWebService(request);
                }
                else{
                    result= initRequestParametersBySocket(request);
                }
                return true;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                if (this.result.equals("no_webservice_available"))
                {
                    Toast.makeText(MainActivity.getInstance().getApplicationContext(),"Imposible conectar con el servidor, verifique su conexión a internet.", Toast.LENGTH_LONG).show();
                }
                else
                {
                    main.startSystem(this.result, true);
                    if(main.isLogin==true)
                    {
                        main.getSupportActionBar().setSubtitle(Html.fromHtml("<font color=\"#39689e\">"+ RM_Profile.getInstance().getAcountName() + " - " + user + "</font>"));
                        activateMenuOptions();
                        RasDebugLoginThread excThread = new RasDebugLoginThread(main);
                        RasThreadsManager.getInstance().executeRasThread(excThread);
                        RmDebug.Log("RasStyleMINOR", "Instanciando RASSTYLE 222222222222222");
                    }
                }
                // onPreExecute makes the dialog only when no plans are loaded; one left from an
                // earlier attempt is already closed, so dismissing it again does nothing.
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
            }
        };
        RasThreadsManager.getInstance().executeRasThread(loginTask, 3000);
    }

    /**
     * Enable the menu options
     */
    public void activateMenuOptions(){
        main.statusOption.setEnabled(true);
        main.functionsOption.setEnabled(true);
    }

    /**
     * Ask the user to confirm closing the session
     */
    public void confirmSesionClosed(){
        AlertDialog.Builder builder = new AlertDialog.Builder(main);
        builder.setMessage(RM_Decoder.getInstance().getStringFromResources(R.string.want_session_close))
                .setTitle(RM_Decoder.getInstance().getStringFromResources(R.string.warning))
                .setCancelable(false)
                .setNegativeButton(RM_Decoder.getInstance().getStringFromResources(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setPositiveButton(RM_Decoder.getInstance().getStringFromResources(R.string.leave),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                MainActivity.getInstance().functionsOption.setEnabled(false);
                                MainActivity.getInstance().updateProfile.setEnabled(false);
                                MainActivity.getInstance().sessionOption.setEnabled(false);
                                RM_Profile.getInstance().systemEvent.getEventLogout().saveEvent("");
                                if(main.striBuffProf!=null){
                                    main.striBuffProf.delete();
                                    RasProfiles.getInstance().deleteProfileSaved();
                                }
                                main.bufferStatus.deleteStatusCache();
                                main.isLogin = false;
                                Intent serviceIntent = new Intent(
                                        MainActivity.getInstance(), RMService.class);
                                MainActivity.getInstance().stopService(serviceIntent);
                                MainActivity.getInstance().finish();
                                System.exit(0);
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
        builder.create().show();
    }
}
