/*
 * Runs the app's main screen from launch through login to the start and end of work periods.
 * onCreate sets the static singletonInstance, prepares the databases and the action bar, and then
 * reaches loadStart, on API 23 and up only after the permission and battery prompts; loadStart
 * attaches the TabBuilder fragment and the status bar. startSystem passes the login profile XML to
 * builderProfile, which builds connections, group tabs, wizards and components and decides which
 * menu items show; those items exist only after onCreateOptionsMenu has run. The functions menu
 * item drives work through showWaitingForGPSProgressDialog, startFunctions and stopFunctions or
 * stopFunctionsHard, and startFunctions and the stop paths swap that item's click listener between
 * ending and starting work. State is shared through singletons such as RM_Profile,
 * FunctionsManager, GPSEngine and RasSettings, and through public fields reachable with
 * getInstance.
 */
package com.fenlarel.routeassistant2;

import alarm.RasAlarm;
import alarm.RasAlarmObject;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.DrawableContainer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import complements.HashMapData;
import complements.IntentIntegrator;
import complements.IntentResult;
import complements.ManageAppsUtilities;
import complements.ScreensAndDevices;
import complements.decoding.RM_Decoder;
import complements.encoding.RM_Encoder;
import complements.extra_config.ExtraConfig;
import complements.extra_config.plot_config.PlotConfig;

import debug.RasDebug;
import debug.RasDebugRunningThread;
import debug.RmDebug;

import events.core.RasEvents;

import gui.DialogsGUI;
import gui.DialogsManager;
import gui.StatusInfoGUI;
import gui.TabBuilder;
import gui.TableBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import login.Login;

import offline.BufferGPS;
import offline.BufferStatus;
import offline.RM_OfflineSystem;
import offline.autocomplete.core.RasAutocomplete;
import offline.ras_profiles.core.RasProfiles;
import offline.ras_settings.core.RasSettings;
import offline.rm_sqlite.RM_SQLiteHelper;

import online.RM_OnlineSystem;
import online.connections.Connection;
import online.connections.ConnectionUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import plans.BufferPlan;
import plans.ConjPlanes;
import plans.Plans;
import plans.default_values.ControlFields;
import plans.default_values.ControlValue;

import profiles.Builder;
import profiles.buttons.ButtonRA;
import profiles.buttons.ButtonState;
import profiles.buttons.ButtonSystem;
import profiles.controls.ControlAudio;
import profiles.controls.ControlGallery;
import profiles.controls.ControlPhoto;
import profiles.controls.ControlQR;
import profiles.controls.RasIdentifications.CedulaCR;
import profiles.controls.RasIdentifications.Persona;
import profiles.event.RasEvent;
import profiles.grouptabs.GroupTab;
import profiles.wizards.Wizard;

import routes.core.RasRoutes;

import send.FunctionsManager.FunctionsManager;
import send.FunctionsManager.GPSEngine;
import send.FunctionsManager.RM_Profile;
import send.FunctionsManager.gps_analysis.FunctionsManagerParameters;
import send.FunctionsManager.gps_analysis.GPSAnalysis;
import send.gps.GPSFunction;
import send.images.RasImages;
import send.images.RasImagesUploadThread;
import send.plot.BoxEventAndGPS;

import services.ServiceBehavior;
import services.ServiceNotification;
import services.new_system.RMService;
import services.new_system.keeper.KeeperService;

import style.RasStyle;

import threads.RasThreadsManager;

import voip.DialogIpCall;

/**
 * Besides being the screen, the activity is the listener for every action-bar tab that buildTabs
 * adds. It also implements the barcode view's torch callbacks, both with empty bodies. Its public
 * fields can be read and changed through getInstance as well as from inside this class.
 */
public class  MainActivity
        extends AppCompatActivity
        implements ActionBar.TabListener, DecoratedBarcodeView.TorchListener {

    /**
     * Request code that ties checkPermission to onRequestPermissionsResult; a callback carrying
     * any other code is ignored there.
     */
    private static final int PERMISSION_CODE = 777;
    /**
     * Set true by builderProfile when the profile contains a numar or function_value element.
     * While it is true, starting and ending work open the value dialog from DialogsGUI instead of
     * going straight to the start event or to stopFunctions.
     */
    public boolean requiredFunctionValue;

    private Bundle bundle;

    public int leveMemoTrim;
    protected boolean verifiStringCache;

    boolean isActiBuff;

    private Intent intentServiceKeeper;


    /**
     * Backing field of getInstance. onCreate and onResume both assign it, so after either has run
     * getInstance hands back the live activity instead of building one.
     */
    private static MainActivity singletonInstance;
    public ArrayList<GroupTab> groupTabs;
    public ArrayList<ButtonState> buttStat;
    public String packLimit  = "";
    /**
     * Holds the text of the profile's service element after builderProfile runs; it keeps "1" when
     * the profile has no such element.
     */
    public String isCheckRunning  = "1";



    /**
     * Returns the activity held in singletonInstance. If nothing has set it yet, it builds a
     * MainActivity with new, outside the Android lifecycle, stores it and logs where the call came
     * from. Later calls return that same object until onCreate or onResume overwrites the field.
     */
    public static MainActivity getInstance(){
        if(singletonInstance==null) {
            singletonInstance = new MainActivity();
            //Aqui existe la posibilidad de asignar una instancia de Main Activity
            String errorLocation="RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+".Line:"+Thread.currentThread().getStackTrace()[2].getLineNumber();
            RmDebug.Log("MainActivity MINOR","Un caso extraño donde se creo una nueva instancia de MainActivity: "+errorLocation);

        }
        return singletonInstance;
    }


    /**
     * Destination file for writeSystemFile, and it must point at a file before startSystem runs in
     * login mode. With a null value the FileOutputStream constructor throws a
     * NullPointerException, which neither catch in writeSystemFile handles. It then lands in
     * startSystem's catch, which skips the start-functions modal and the login event.
     */
    public File striBuffProf;
    public RasDebug rasDebug;

    /**
     * Status text, cleared in onCreate and replaced through setMessageStatus.
     */
    public String msgStatus;
    public void
    setMessageStatus( String msg ) {
        this.msgStatus = msg;
    }
    public HashMapData hMap;
    /**
     * Latest GSM signal strength as a decimal string, written by SignalStrengthListener. It stays
     * null until the first callback after loadStart registers the listener.
     */
    public String signal;

    int stopTrying = 0;
    /**
     * Numeric input whose text is the value for starting or ending work. createContent replaces
     * the instance made in onCreate each time it builds the dialog body.
     */
    public EditText functionValue;
    ConjPlanes conjPlans;


    public View statusBar;
    public StatusInfoGUI statusInfo;
    private Plans plans;
    public ProgressDialog plansProgressDialog;
    public BufferStatus bufferStatus;
    public BufferPlan bufferPlans;

    public BufferGPS gpsBuffer;

    /**
     * Last plan transaction. onCreate resets it, and setLastTransactionPlan leaves it unchanged
     * for null or empty input.
     */
    public String lastTransPlan;
    public String lastItemPlan;
    /**
     * Pending route points counted by the last changeInfoBuffer call; countBufferPlan below is set
     * from changeInfoBufferPlan's argument.
     */
    public int countBuffer;
    public int countBufferPlan;
    private String header;

    private ViewPager mViewPager;
    private ActionBar actionBar;
    public LayoutInflater inflater;
    private TabBuilder tabBuilder;

    private TableBuilder tableBuilder;
    private Builder builder;
    private ArrayList<Connection> conns;
    private ArrayList<Wizard> wizards;


    public GPSFunction gps;

    private ControlPhoto ctrlPhoto;
    private ControlQR ctrlQr;

    ControlAudio ctrlAudio;
    private ControlGallery ctrlGallery;

    private ControlFields ctrlData;


    public MenuItem statusOption;
    public MenuItem requestGPS;


    public MenuItem sessionOption;
    private MenuItem openPlan;
    private MenuItem openTable;
    protected MenuItem showEventsOption;
    protected MenuItem showSettingsOption;
    private MenuItem openVoIP;


    public  MenuItem functionsOption;
    public  MenuItem updateProfile;

    public Date loginDate;
    public Date lastPointCapt;
    public int poinPerPack;

    /**
     * Becomes true at the end of a successful builderProfile. startSystem needs it before writing
     * the profile and logging the login, and onDestroy relaunches the activity while it is true.
     */
    public boolean isLogin;
    public Login loginn;
    private SectionsPagerAdapter mSectionsPagerAdapter;


    public Bundle lastSavedInstanceState;
    private boolean tapsDisabled = false;
    /**
     * Set from the rm_service extra in sendToBackground and cleared right after it is used there.
     */
    private boolean awakenedFromService = false;
    public String appName;

    /**
     * Chooses how onActivityResult treats a barcode scan: true passes the scanned data to
     * CedulaCR.parse, and false hands the raw contents to the QR control.
     */
    public boolean escaneandoCedula=true;
    public String costarricenseEscaneado="";

    /**
     * Replaced by a new ExtraConfig in loadExtraConfig when the profile's extra_config holds a
     * plot_config element; otherwise this default instance remains.
     */
    public ExtraConfig extraConfig = new ExtraConfig();

    public  String versionName = "";

    RM_SQLiteHelper rmSqliteHelper;
    RM_OnlineSystem rmOnlineSystem;
    /**
     * Counts the one-second waits without a best GPS point in the waiting task. Once it is at
     * least 1, the retry button of the no-GPS dialog is hidden when the dialog appears.
     */
    private int times = 0;
    private SignalStrengthListener signalStrengthListener;

    /**
     * startFunctionDate is set when the GPS wait finishes and work starts; stopFunctionDate is set
     * when the end-work item is tapped.
     */
    public Date startFunctionDate;
    public Date stopFunctionDate;



    /**
     * Decides whether this launch stays hidden. A launch intent whose string extra rm_service
     * equals "true" hides the window and moves the whole task behind other apps. Any other launch,
     * including one with no extras, makes the window visible. The flag is cleared after hiding so
     * it does not carry into other uses.
     */
    private void sendToBackground  (
    ) {
        if( getIntent().getExtras()!=null ) {
            String string = getIntent().getStringExtra("rm_service");
            if( string!=null ) {
                if( string.equals("true") ) {
                    awakenedFromService = true;
                }
            }

        }
        if( awakenedFromService==true ) {
            setVisible( false );
            moveTaskToBack(true);
            awakenedFromService = false;
        }
        else {
            setVisible( true );
        }
    }




    /**
     * Walks the running tasks from ActivityManager.getRunningTasks. It finishes this activity when
     * a task rooted at this class already holds more than one activity. Example: a task based on
     * MainActivity with numActivities 2 makes this instance call finish, while a task holding 1
     * leaves it running. It runs early in onCreate, before the rest of set-up.
     */
    public void
    closeAnothersInstances  (
    ) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(Integer.MAX_VALUE);
        for (final ActivityManager.RunningTaskInfo info : list) {
            if (info.baseActivity.getClassName().equals("com.fenlarel.routeassistant2.MainActivity") ){
                if( info.numActivities > 1 ) {
                    finish();
                }
            }
        }
    }

    /**
     * Reports whether the session marker rmsys/fileSystem.txt exists in the app cache directory.
     * The answer is also copied into FunctionsManager.isStartFunctions, so calling this changes
     * that shared flag. The cache directory comes from getInstance, which needs singletonInstance
     * set first.
     */
    public boolean
    inSession(
    ) {
        File file = MainActivity.getInstance().getCacheDir();
        file  = new File(file, "rmsys");
        file  = new File(file, "fileSystem.txt");
        if(file.exists() ) {
            FunctionsManager.getInstance().isStartFunctions = true;
            return true;
        }
        else {
            FunctionsManager.getInstance().isStartFunctions = false;
            return false;
        }
    }

    /**
     * Tells whether work was left started by checking that both the folder Android/rmsys on
     * external storage and its file kervynSystem.txt exist. Unlike inSession, it does not touch
     * FunctionsManager; loadStart copies the result there.
     */
    public boolean
    isStartFunctions(
    ) {
        boolean ret = false;


        File folderFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/rmsys");
        File kervynSystem = new File(folderFile, "kervynSystem.txt");
        if(  folderFile.exists() && kervynSystem.exists() ) {
            ret =  true;
        }
        else
        {
            ret =  false;
        }

        RmDebug.Log("startMinor"," verificacion de funciones iniciadas: "+ret);
        return ret;
    }

    /**
     * Start-up runs in a fixed order: settings grid items, the duplicate-task check, optional
     * hiding and the GPS mode choice. singletonInstance is then set before RasDebug and the
     * subsystem databases are created, so any getInstance call made during their set-up returns
     * this activity rather than a bare one. Set-up ends either in the permission request or in
     * loadStart, depending on the API level.
     */
    @SuppressLint("MissingPermission")
    @Override
    protected void
    onCreate  (
            Bundle savedInstanceState
    ) {

        RM_Profile.getInstance().fillsettingsGridsItems();

        closeAnothersInstances();


        sendToBackground();

        // One device name selects the drip GPS mode, and every other device uses standard. The
        // choice goes to RM_Profile for this run and to RasSettings as a system setting.
        String deviceName = ScreensAndDevices.getInstance().getDeviceName();
        if ( deviceName.equals("Samsung SM-G950F") ) {
            RM_Profile.getInstance().modeGPS = "drip";
            RasSettings.getInstance().addNewRasSettingItem("modeGPS", "drip", "name", "system" );
        } else {
            RM_Profile.getInstance().modeGPS = "standard";
            RasSettings.getInstance().addNewRasSettingItem("modeGPS", "standard", "name", "system" );
        }

        singletonInstance = this;
        RasDebug.getInstance().setMain(this);
        this.createSubsystemDatabases();

        statusInfo = new StatusInfoGUI();
        ControlValue.main = this;
        // An exception from the framework's onCreate is logged, and set-up continues instead of
        // ending the launch.
        try {
            super.onCreate(savedInstanceState);
        }catch (Exception e){
            e.printStackTrace();
            String errorLocation="RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+".Line:"+Thread.currentThread().getStackTrace()[2].getLineNumber();
            RmDebug.LogE(errorLocation, e);
        }
        //Creando objeto de sqlite
        rmSqliteHelper = new RM_SQLiteHelper(this);

        this.bundle = savedInstanceState;
        // The layout supplies the containers used later: main_1 for the TabBuilder fragment in
        // configureFragments and pager3 for the ViewPager in buildTabs.
        this.setContentView( R.layout.activity_main );
        // Keeps the screen on while this window is visible.
        this.getWindow().addFlags( LayoutParams.FLAG_KEEP_SCREEN_ON);



        RM_Profile.getInstance().lastTrans = "";
        lastTransPlan    = "";
        lastItemPlan     = "";

        this.isLogin             = false;
        this.functionValue       = new EditText(this);
        this.bufferStatus        = new BufferStatus( this );
        this.gpsBuffer           = new BufferGPS(this);
        this.inflater            = this.getLayoutInflater();


        // configureActionBar finishes the activity when there is no support action bar, but
        // onCreate still runs its remaining steps after that.
        this.configureActionBar();


        this.builder = new Builder();
        // Connections available before login; builderProfile replaces this list with the profile's
        // connections.
        this.conns   = this.builder.createFirstConnection();


        this.loginn = new Login();
        lastSavedInstanceState = savedInstanceState;
        verifiStringCache = false;
        msgStatus = "";


        statusInfo = new StatusInfoGUI();


        requiredFunctionValue = false;

        // API levels above LOLLIPOP_MR1 (22), that is 23 and up, grant dangerous permissions at
        // run time. There start-up continues from onRequestPermissionsResult through
        // checkBatteryOptimization to loadStart. On 22 and below, permissions come with
        // installation and loadStart runs now, with no battery-optimization prompt.
        int sdkVersion= Build.VERSION.SDK_INT;
        if (sdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1){
            checkPermission();
        }else{
            loadStart();
        }

    }


    /**
     * Asks for all seven permissions in one request. onRequestPermissionsResult reads the answers
     * by position, so reordering this array changes which permission each index check refers to.
     */
    private void checkPermission() {
        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},PERMISSION_CODE);
    }


    @Override
    public void
    onRequestPermissionsResult (
            int requestCode,
            String[] permissions,
            int[] grantResults ) {

        // An empty result array, which comes back when the request is interrupted, is ignored. A
        // denial among the checked entries shows a toast and asks again, so start-up goes on only
        // once they are granted. A permission denied for good (no rationale to show) would come
        // back denied at once, so then it is not asked again.
        if (grantResults.length > 0&& requestCode == PERMISSION_CODE){
            // Positions 0 to 5 follow checkPermission's order: READ_PHONE_STATE, both location
            // permissions, READ_EXTERNAL_STORAGE, CAMERA and WRITE_EXTERNAL_STORAGE. When all six
            // are granted, start-up moves on to the battery prompt.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED&& grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED
                        && grantResults[4] == PackageManager.PERMISSION_GRANTED && grantResults[5] == PackageManager.PERMISSION_GRANTED){
                checkBatteryOptimization();
            }else {
                Toast.makeText(MainActivity.this,"RM Assistant necesita que acepte los permisos anteriores.",Toast.LENGTH_SHORT).show();
                boolean deniedForGood = false;
                // Example: if CAMERA (index 4) is denied while the system would still show a
                // rationale, deniedForGood stays false and the request repeats. If the rationale
                // is no longer offered, no new request is made and start-up stops here.
                for (int i = 0; i <= 5; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(permissions[i])) {
                        deniedForGood = true;
                    }
                }
                if (!deniedForGood) {
                    checkPermission();
                }
            }
        }
    }

    /**
     * Asks the user to exempt the app from battery optimization before continuing. The dialog
     * cannot be cancelled, and its OK button dismisses it and calls loadStart, so start-up resumes
     * whether or not the setting was changed. When the app is already exempt, loadStart runs at
     * once. From onRequestPermissionsResult this follows a request made on API 23 or higher, where
     * the M check passes; below M the method does nothing.
     */
    public void
    checkBatteryOptimization(
    ) {


        stopTrying = 0;
        // The dialog uses getInstance as its context, which is this activity once onCreate has set
        // singletonInstance.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
        builder.setTitle("Optimizaciones de Batería");
        builder.setMessage("Por favor, para un correcto funcionamiento de la aplicación desactive la optimización de batería para RMAssistant.");
        builder.setCancelable(false);
        builder.setPositiveButton(RM_Decoder.getInstance().getStringFromResources(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                loadStart();
            }
        });
        final AlertDialog alertDialog = builder.create();

        final String myPackageName = getPackageName();

        final PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);


        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.M){
            RmDebug.Log("BatteryTest","Checking: ");
            if(!powerManager.isIgnoringBatteryOptimizations(myPackageName)){
                // Showing is posted to the UI thread and skipped if the dialog is already up, so
                // repeated calls do not stack copies.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!alertDialog.isShowing()){
                            alertDialog.show();
                        }
                    }
                });
            } else {
                loadStart();
            }
        }

    }

    /**
     * Second half of start-up, run once permissions and the battery prompt are settled. It relaxes
     * StrictMode, reads the device IMEI into RM_Profile, creates a session id and starts listening
     * for signal strength. It then attaches the TabBuilder fragment, asks for the menu to be
     * rebuilt and copies the work-started marker into FunctionsManager. It builds the status bar
     * last.
     */
    public void
    loadStart(
    ) {

        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // permitAll lets this thread do disk and network work without StrictMode penalties,
            // and the freshly built VmPolicy carries no VM checks.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        }


        RM_Profile.getInstance().imei = ScreensAndDevices.getInstance().getImei();
        RM_Encoder.getInstance().generateSessionId();

        RM_Encoder.getInstance().generateSessionId();

        // The listener keeps the signal field current with each strength change for as long as it
        // stays registered.
        signalStrengthListener = new SignalStrengthListener();
        TelephonyManager telephonyManager =  (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        configureFragments();
        invalidateOptionsMenu(); // the session restore of onCreateOptionsMenu needs the tabs' fragment
        // The shared flag is set in both branches, so a true left over from earlier is cleared
        // when the marker files are gone.
        if(isStartFunctions() == true ){
            FunctionsManager.getInstance().isStartFunctions = true;
            RmDebug.Log("MainActivity","Funciones Iniciadas");
        }
        else{
            FunctionsManager.getInstance().isStartFunctions = false;
            RmDebug.Log("MainActivity","Funciones No Iniciadas");
        }



        // Built last, after the fragment and menu steps above.
        statusInfo.createStatusBar();


    }


    /*
    Creando las bases de datos de los subsistemas
 */
    public void
    createSubsystemDatabases  (
    )
    {

        // Creates the databases of five subsystems in turn: settings, routes, events, profiles and
        // debug. onCreate calls this before super.onCreate, right after singletonInstance is set.
        RasSettings.getInstance().createDatabase();

        RasRoutes.getInstance().createDatabase();

        RasEvents.getInstance().createDatabase();

        RasProfiles.getInstance().createDatabase();

        RasDebug.getInstance().createDebugDatabase();

    }

    @Override
    protected void
    onResume  (
    ) {

        // Reassigning here keeps getInstance pointed at the activity in front, for example after
        // another instance ran onCreate later and took over the field.
        singletonInstance = this;

        super.onResume();
    }

    private void
    configureFragments  (
    ) {

        // Adds the TabBuilder under the tag editor into main_1 and puts the transaction on the
        // back stack. executePendingTransactions runs the commit now rather than later on the main
        // loop, so the fragment is attached before loadStart goes on.
        FragmentTransaction ft;
        ft                        = this.getSupportFragmentManager().beginTransaction();
        this.tabBuilder           = new TabBuilder();
        ft.add( R.id.main_1,this.tabBuilder,"editor" );
        ft.addToBackStack( null );
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
    }



    private void
    configureActionBar  (
    ) {

        // The title, home icon and tab navigation set later all go through the support action bar;
        // when it is missing, the activity finishes instead.
        this.actionBar = this.getSupportActionBar();
        if( this.actionBar==null ) {
            finish();
        }
        else {

            try {
                // versionName comes from the installed package info. If the package lookup fails,
                // it keeps its empty default and the error is logged.
                this.versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                String errorLocation="RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+".Line:"+Thread.currentThread().getStackTrace()[2].getLineNumber();
                RmDebug.LogE(errorLocation, e);
            }

            this.appName = this.getString( R.string.app_name );
            // The app name is wrapped in an HTML font tag so the title renders in white.
            this.actionBar.setTitle( Html.fromHtml("<font color=\"#ffffff\">"+this.appName+"</font>" ) );

            DrawableContainer dc  = new DrawableContainer();

            // The home-as-up slot shows the app logo while the home button itself stays disabled.
            this.actionBar.setDisplayHomeAsUpEnabled(true);
            this.actionBar.setHomeButtonEnabled(false);
            this.actionBar.setHomeAsUpIndicator(R.drawable.logo_rma);

        }

    }

    public void
    buildTabs  (
    ) {


        // Builds one ViewPager page and one action-bar tab per group tab from the profile, so it
        // must run after builderProfile has filled groupTabs. The pager listener selects the
        // matching tab and onTabSelected moves the pager, keeping both in step. If anything
        // throws, for example getCount on a null groupTabs, the error is logged and the rest of
        // the set-up is skipped.
        try {

            this.mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), this);

            this.mViewPager = (ViewPager) findViewById(R.id.pager3);
            // Keeps up to two pages on each side of the current one alive. With five tabs and page
            // 2 shown, all five stay in memory with their state.
            this.mViewPager.setOffscreenPageLimit(2);

            this.mViewPager.setAdapter(this.mSectionsPagerAdapter);
            this.mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {

                    MainActivity.this.actionBar.setSelectedNavigationItem(position);
                }
            });
            ActionBar.Tab tab;
            String title;
            for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
                // Titles come from each group tab's label, lower-cased with the default locale.
                title = mSectionsPagerAdapter.getPageTitle(i).toString().toLowerCase();
                tab = actionBar.newTab()
                        .setText(title)
                        .setTabListener( this );
                this.actionBar.addTab( tab );
            }
            this.actionBar.setNavigationMode( ActionBar.NAVIGATION_MODE_TABS );

            RmDebug.Log("MINORRR","Se construyo bien los tabs");


        }catch(Exception e) {
            RmDebug.Log("MINORRR","ERA NULL y se espera un segundo para volver a intentarlo..............");
            e.printStackTrace();
            String errorLocation="RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+".Line:"+Thread.currentThread().getStackTrace()[2].getLineNumber();
            RmDebug.LogE(errorLocation, e);

        }

    }


    private DialogIpCall dialogCall;

    /**
     * Turns the profile XML returned at login into the running configuration. A string that does
     * not parse gives a toast about an invalid user or password, and nothing else happens.
     * Otherwise it reads the first profile element and stores the names and style, creates the
     * alarm and debug databases and starts background threads. It then records optional settings,
     * builds connections, GPS parameters, group tabs, wizards and components, followed by tabs and
     * menus, and starts RMService. The menu items must already exist from onCreateOptionsMenu,
     * since several are changed here.
     */
    private void builderProfile(String profile) {
        RmDebug.Log("MinorLogin builderProfile", "Se CONSTRUYE UN PERFIL 444 ");

        Document document = RM_Encoder.getInstance().convertStringToDocument(profile);


        if( document!=null ) {
            RmDebug.Log("MinorLogin builderProfile", "Se CONSTRUYE UN PERFIL 555555 ");
            document.getDocumentElement().normalize();
            Element eProfile =
                    (Element) document.getElementsByTagName("profile").item(0);

            // acountName and ricoreName are required. If either element is missing, item(0) is
            // null and the NullPointerException ends this method, leaving the profile partly built
            // and reaching the catch in startSystem.
            RM_Profile.getInstance().acountName = eProfile.getElementsByTagName("acountName").item(0).getTextContent();
            RM_Profile.getInstance().ricoreName = eProfile.getElementsByTagName("ricoreName").item(0).getTextContent();
            if( eProfile.getElementsByTagName("style").item(0)!=null ) {
                //create the profile style methods
                RasStyle.getInstance().setParameter((Element) eProfile.getElementsByTagName("style").item(0));
            }

            RasSettings.getInstance().addNewRasSettingItem("accountName", RM_Profile.getInstance().acountName, "name", "system" );
            RasSettings.getInstance().addNewRasSettingItem("ricoreName", RM_Profile.getInstance().ricoreName, "name", "system" );

            //Creating alarms database
            RasAlarm.getInstance().createRasAlarmDatabase();
            RasDebug.getInstance().createDebugDatabase();
            RasDebugRunningThread r = new RasDebugRunningThread();
            RasThreadsManager.getInstance().executeRasThread(r,1000*6);

            RmDebug.Log("RasImages","INICIANDO POR builderProfile en MainActivity");
            // executeOnExecutor with THREAD_POOL_EXECUTOR lets the upload task run in parallel
            // with other AsyncTasks instead of waiting in the default serial queue.
            new RasImagesUploadThread().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );

            // When the element is absent, the literal string "null" is stored as the setting, and
            // the RM_Profile field keeps whatever it held.
            if(eProfile.getElementsByTagName("rasSettingsActivated").getLength()>0){
                RM_Profile.getInstance().rasSettingsActivated = eProfile.getElementsByTagName("rasSettingsActivated").item(0).getTextContent();
                RasSettings.getInstance().addNewRasSettingItem("rasSettingsActivated", RM_Profile.getInstance().rasSettingsActivated, "name", "system" );
            }
            else{
                RasSettings.getInstance().addNewRasSettingItem("rasSettingsActivated", "null", "name", "system" );
            }


            // The service element, when present, replaces the default "1" in isCheckRunning.
            if(eProfile.getElementsByTagName("service").item(0)!=null ){
                isCheckRunning =  eProfile.getElementsByTagName("service").item(0).getTextContent() ;
            }

            if(eProfile.getElementsByTagName("timezone").item(0)!=null ){
                RM_Profile.getInstance().timezone =  eProfile.getElementsByTagName("timezone").item(0).getTextContent() ;
                RasSettings.getInstance().addNewRasSettingItem("timezone", RM_Profile.getInstance().timezone, "name", "system" );
            }else{
                RasSettings.getInstance().addNewRasSettingItem("timezone", "null", "name", "system" );
            }


            // The numeric profile id starts at 0 and stays 0 if profileName is missing or not a
            // whole number. Example: "12" gives 12, and getProfileId returns "12". "A12" throws
            // and is logged, and getProfileId then returns an empty string.
            RM_Profile.getInstance().profile = 0;
            try{
                RM_Profile.getInstance().profile = Integer.parseInt( eProfile.getElementsByTagName("profileName").item(0).getTextContent() );
            }
            catch( Exception e2 ){
                e2.printStackTrace();
                String errorLocation="RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+".Line:"+Thread.currentThread().getStackTrace()[2].getLineNumber();
                RmDebug.LogE(errorLocation, e2);
            }
            // Profile connections replace the pre-login list from createFirstConnection.
            this.conns   = this.builder.createConnections(
                    (Element) eProfile.getElementsByTagName("connections").item(0)
            );


            // The same GPSFunction element configures both the analysis parameters and the
            // GPSFunction object kept in gps.
            FunctionsManagerParameters.getInstance().parseConfiguration(
                    (Element) eProfile.getElementsByTagName("GPSFunction").item(0)
            );


            this.gps = new GPSFunction(
                    (Element) eProfile.getElementsByTagName("GPSFunction").item(0)
            );

            this.addSettingStyle( eProfile.getElementsByTagName("style") );


            // Group tabs are given the bundle saved in onCreate.
            this.groupTabs = this.builder.createGroupTabs(
                    (Element) eProfile.getElementsByTagName("grouptabs").item(0),
                    this.bundle
            );


            this.wizards = this.builder.createWizards(
                    (Element) eProfile.getElementsByTagName("wizards").item(0)
            );

            if( eProfile.getElementsByTagName("components").item(0)!=null ){
                this.createItems(
                        (Element) eProfile.getElementsByTagName("components").item(0)
                );
            }


            // Either element on its own is enough. When neither is present, requiredFunctionValue
            // keeps the false set in onCreate and no setting is written.
            boolean valueForNumar = false;
            boolean valueForFunctionValue = false;
            if ( eProfile.getElementsByTagName("numar").item(0)!=null ) {
                valueForNumar = true;
            }

            if ( eProfile.getElementsByTagName("function_value").item(0)!=null ) {
                valueForFunctionValue = true;
            }

            if ( valueForNumar || valueForFunctionValue ) {
                this.requiredFunctionValue = true;
                RasSettings.getInstance().addNewRasSettingItem("requiredFunctionValue", "true", "name", "system" );
            }


            RasImages.getInstance().setParameters( (Element) eProfile.getElementsByTagName("bufferPhoto").item(0) );

            // Tabs are built at this point because the pager adapter reads groupTabs, which was
            // filled just above.
            this.buildTabs();

            // Buttons stay disabled after login; startWorkTask in startFunctions enables them once
            // work has started.
            this.changeStatusButtons( false );

            // Turns the session item into logout and enables the functions item, so work can be
            // started.
            this.changeItemSessionLogout();

            isLogin   = true;


            // RMService is started with getInstance as the context, which is this activity at this
            // point.
            Intent intent = new Intent( this.getInstance(), RMService.class );
            this.getInstance().startService(intent);

            RasDebug.getInstance().isInLogin = false;

            showEventsOption.setVisible(true);
            showEventsOption.setEnabled(true);


            // The settings item is shown when the profile set rasSettingsActivated to "true";
            // otherwise it is hidden and disabled.
            if( RM_Profile.getInstance().rasSettingsActivated.equals("true") ) {
                showSettingsOption.setVisible(true);
                showSettingsOption.setVisible(true);
            } else {
                showSettingsOption.setVisible(false);
                showSettingsOption.setEnabled(false);
            }


            try {
                //writing settings file after settings have been validated
                RasSettings.getInstance().writeProperties();
            } catch (Exception e2) {
                e2.printStackTrace();
                String errorLocation="RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+".Line:"+Thread.currentThread().getStackTrace()[2].getLineNumber();
                RmDebug.LogE(errorLocation, e2);
            }

            // Marks the profile as built, so later startSystem calls skip builderProfile.
            startSystem=true;


        }

        else {
            RmDebug.Log("MinorLogin builderProfile", "ERROR AL CONSTRUIR EL PERFIL CONSTRUYE UN PERFIL 444 2131689725");
            Toast.makeText(getApplicationContext(), getString(R.string.user_and_password_not_valid), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reacts to each child of the profile's components element by node name. plans shows the plans
     * item, voip shows the VoIP item and builds its call dialog, and call_monitoring (or debug
     * testing mode) switches call monitoring on. query shows the table item, and extra_config,
     * mockGPS and serviceMode go to their own loaders.
     */
    public void
    createItems (
            Element eComps
    ) {


        // getChildNodes also returns text and comment nodes, and these match none of the names
        // below.
        NodeList eItems = eComps.getChildNodes();
        for( int a=0; a<eItems.getLength(); a++ ) {
            Node node = eItems.item( a );


            if( node.getNodeName().equals("plans") ) {
                RM_Profile.getInstance().isPLanActive = true;
                this.openPlan.setVisible(true);
                RasSettings.getInstance().addNewRasSettingItem("isPlanActive", "true", "name", "system" );
            }else {
                RasSettings.getInstance().addNewRasSettingItem("isPlanActive", "null", "name", "system" );
            }

            if( node.getNodeName().equals("voip") ) {
                this.openVoIP.setVisible(true);
                // dialogCall is assigned here, in the same step that makes the VoIP item visible;
                // that item's click handler uses dialogCall.
                this.dialogCall = new DialogIpCall(this, (Element) node);
                RasSettings.getInstance().addNewRasSettingItem("voipEnabled", "true", "name", "system" );
            }
            else{
                RasSettings.getInstance().addNewRasSettingItem("voipEnabled", "null", "name", "system" );
            }

            // When RmDebug.isTestingEnabled is true, call monitoring is switched on for every
            // child node, whatever its name.
            if( ( node.getNodeName().equals("call_monitoring") ) || (RmDebug.isTestingEnabled ==true) ){
                RM_Profile.getInstance().callMonitoring = true;
                RasSettings.getInstance().addNewRasSettingItem("callMonitoringEnabled", "true", "name", "system" );
            }else {
                RasSettings.getInstance().addNewRasSettingItem("callMonitoringEnabled", "null", "name", "system" );
            }


            if( node.getNodeName().equals("query") ) {
                this.openTable.setVisible(true);
            }


            if( node.getNodeName().equals("extra_config") ) {
                this.loadExtraConfig((Element) node);
            }


            if( node.getNodeName().equals("mockGPS") ) {

                RM_Profile.getInstance().createMockLocations((Element) node);

            }

            if( node.getNodeName().equals("serviceMode") ) {

                this.setServiceMode((Element) node);

            }

        }

    }





    /**
     * Copies the serviceType attribute into RM_Profile.modeService. DOM getAttribute returns an
     * empty string for a missing attribute, and that empty value is stored.
     */
    private void setServiceMode(Element eModeS)
    {

        String serviceType = eModeS.getAttribute("serviceType");
        RM_Profile.getInstance().modeService = serviceType;

    }


    /**
     * Builds a PlotConfig when extra_config contains a plot_config element and does nothing
     * otherwise. Each value is looked up by tag name anywhere under extra_config, and the first
     * match is used. A missing tag leaves that PlotConfig field at its default. The result
     * replaces extraConfig with a fresh ExtraConfig whose plotConfig is set.
     */
    private void loadExtraConfig(Element eECon)
    {


        if( eECon.getElementsByTagName("plot_config").item(0)!=null ) {
            PlotConfig plotConfig = new PlotConfig();

            Element eExtra = (Element) eECon.getElementsByTagName("plot_config").item(0);

            Node osVersion = eECon.getElementsByTagName("os_version").item(0);
            if( osVersion != null ) {
                plotConfig.osVersion = osVersion.getTextContent();
            }
            Node deviceName = eECon.getElementsByTagName("device_name").item(0);
            if( deviceName != null ) {
                plotConfig.deviceName = deviceName.getTextContent();
            }

            Node pk = eECon.getElementsByTagName("pk").item(0);
            if( pk != null ) {
                plotConfig.pk = pk.getTextContent();
            }

            Node evpk = eECon.getElementsByTagName("evpk").item(0);
            if( evpk != null ) {
                plotConfig.evpk = evpk.getTextContent();
            }

            Node ricoreName = eECon.getElementsByTagName("ricore_name").item(0);
            if( ricoreName != null ) {
                plotConfig.ricoreName = ricoreName.getTextContent();
            }
            Node nu = eECon.getElementsByTagName("nu").item(0);
            if( nu != null ) {
                plotConfig.nu = nu.getTextContent();
            }
            Node ar = eECon.getElementsByTagName("ar").item(0);
            if( ar != null ) {
                plotConfig.ar = ar.getTextContent();
            }
            Node vo = eECon.getElementsByTagName("vo").item(0);
            if( vo != null ) {
                plotConfig.vo = vo.getTextContent();
            }
            Node io = eECon.getElementsByTagName("io").item(0);
            if( io != null ) {
                plotConfig.io = io.getTextContent();
            }

            this.extraConfig = new ExtraConfig();
            this.extraConfig.plotConfig = plotConfig;

        }

    }




    /**
     * Builds the body of the work-value dialog: a scrollable layout holding a number-only text
     * field. Each edit enables the positive button of DialogsGUI's alertdialog when the text is
     * non-empty and disables it when the text is empty. That dialog must already be showing when
     * typing starts.
     */
    public View
    createContent  (
    ) {
        LinearLayout llContent = new LinearLayout( this );

        this.functionValue = new EditText(this);
        this.functionValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.functionValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing 5 enables the button, and deleting back to nothing disables it
                // again, so an empty value cannot be confirmed.
                if( ! MainActivity.this.functionValue.getText().toString().equals("") ) {
                    DialogsGUI.getInstance().alertdialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);

                } else {
                    DialogsGUI.getInstance().alertdialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

                }
            }
        });


        llContent.setScrollContainer(true);
        llContent.addView( this.functionValue );

        return llContent;
    }

    public ArrayList<Wizard>
    getWizards  (
    ) {
        return this.wizards;
    }

    public ArrayList<Connection>
    getConns  (
    ) {
        return this.conns;
    }

    public void
    setCtrlPhoto  (
            ControlPhoto ctrlPhoto
    ) {
        this.ctrlPhoto = ctrlPhoto;
    }

    public void
    setCtrlGallery  (
            ControlGallery ctrlGallery
    ) {
        this.ctrlGallery = ctrlGallery;
    }

    public void
    setCtrlQr    (
            ControlQR ctrlQr
    ) {
        this.ctrlQr = ctrlQr;
    }

    public ControlPhoto
    getCtrlPhoto  (
    ) {
        return this.ctrlPhoto;
    }

    public ControlQR
    getCtrlQr  (
    ) {
        return this.ctrlQr;
    }

    /**
     * Returns the profile id as text when it is positive and an empty string for 0 or less. For
     * example, 12 gives "12" and the default 0 gives an empty string.
     */
    public String
    getProfileId  (
    ) {
        return  RM_Profile.getInstance().profile>0 ? ""+RM_Profile.getInstance().profile : "";
    }

    public void
    setHeader  (
            String header
    ) {
        this.header = header;
    }

    public String
    getHeader  (
    ) {
        return this.header;
    }

    @Override
    public android.app.ActionBar
    getActionBar  (
    ) {
        return super.getActionBar();
    }


    /**
     * Routes results from the activities this screen starts. The scan result is parsed before the
     * request code is checked. Each branch hands the data to the control registered with
     * setCtrlPhoto, setCtrlGallery or setCtrlQr, so that control must be set before its activity
     * is launched.
     */
    @Override
    protected void
    onActivityResult  (
            int requestCode,
            int resultCode,
            Intent data
    ) {


        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        // camera capture
        if( requestCode == 48447 ) {

            this.ctrlPhoto.captureOK( resultCode );

        }
        // gallery pick
        else if( requestCode == 41223 ) {

            this.ctrlGallery.captureOK( resultCode, data );

        }

        // barcode / QR scan
        else if( requestCode == com.google.zxing.integration.android.IntentIntegrator.REQUEST_CODE ) {



            // Plain QR mode: when data came back, the raw contents go to the QR control unchanged.
            if( !escaneandoCedula ){

                if (data != null) {
                    this.ctrlQr.setValueQR(scanningResult.getContents());
                }

            }else{

                // A null parse result goes to the superclass. A result without contents means the
                // scan was cancelled, and a toast says so.
                if (scanningResult != null) {
                    //we have a result

                    if (scanningResult.getContents() == null) {
                        Toast.makeText(this, RM_Decoder.getInstance().getStringFromResources(R.string.cancelled), Toast.LENGTH_LONG).show();
                    }
                    else {

                        try {

                            // Each character's code point is cut to one byte, keeping its low
                            // eight bits. For example, 'A' (65) stays 65 and U+00E9 (233) becomes
                            // -23. CedulaCR.parse reads these bytes, and any exception from it is
                            // logged by the catch below without reaching the QR control.
                            byte[] scannedBytes = new byte[ scanningResult.getContents().length() ];
                            for (int k = 0; k < scannedBytes.length; k++ ) {
                                scannedBytes[k] = (byte) scanningResult.getContents().codePointAt( k );
                            }

                            Persona persona = CedulaCR.parse ( scannedBytes );

                            // The parsed Persona's text is kept in costarricenseEscaneado, written
                            // to the QR control and shown in two toasts.
                            costarricenseEscaneado = persona.toString();
                            this.ctrlQr.setValueQR( costarricenseEscaneado );

                            Toast.makeText( getApplicationContext(), persona.toString(), Toast.LENGTH_SHORT).show();

                            RmDebug.Log("MainActivity MINOR3","Scaneado");
                            Toast.makeText(this, persona.toString(), Toast.LENGTH_LONG).show();




                        }catch(Exception e) {

                            String errorLocation = "RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber();
                            RmDebug.LogE(errorLocation, e);
                        }



                    }
                } // if (scanningResult != null)
                else{

                    super.onActivityResult(requestCode, resultCode, data);
                }


            }

        }


    }



    /**
     * Inflates the menu and keeps each item in a field. builderProfile, startFunctions and the
     * stop paths all change these items, so they are null until this method has run. After wiring
     * the items, it runs the apps check and, once configureFragments has set tabBuilder,
     * ServiceBehavior.startAutomatic. If that throws, the activity finishes.
     */
    @Override
    public boolean
    onCreateOptionsMenu  (
            Menu menu
    ) {
        RmDebug.Log("MINORPLANEdddS","Llamando a onCreateOptionsMenu en MainActivity");
        getMenuInflater().inflate(R.menu.main, menu);
        this.configureEventsMenu(menu);
        this.configureSettingsMenu(menu);
        this.configureSessionOptionMenu( menu );
        this.configureStatusOptionMenu( menu );
        this.configureRequestGPSOptionMenu(menu);
        this.configureUpdateProfileMenu(menu);
        this.configureFunctionsOptionsMenu( menu );
        this.configureOpenPlanMenu(menu);
        this.configureOpenTableMenu( menu );
        this.configureOpenVoipMenu( menu );
        this.configureAboutMenu(menu);

        boolean result = super.onCreateOptionsMenu(menu);
        ServiceBehavior.getInstance().checkAppsRunning(this);
        try {
            if (this.tabBuilder != null) ServiceBehavior.getInstance().startAutomatic(getInstance());
        }catch (Exception stu){
            this.finish();
            stu.printStackTrace();
            String errorLocation = "RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber();
            RmDebug.LogE(errorLocation, stu);
        }

        return result;
    }

    private void
    configureSettingsMenu(Menu menu) {
        // Hidden until builderProfile finds rasSettingsActivated set to "true". A tap opens the
        // settings dialog while work is started and shows a toast otherwise.
        this.showSettingsOption = menu.findItem(R.id.show_config);
        this.showSettingsOption.setVisible(false);
        this.showSettingsOption.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                if ( FunctionsManager.getInstance().isStartFunctions ) {

                    try {
                        DialogsManager.getInstance().showAlertDialog();

                    } catch (Exception e) {
                        e.printStackTrace();
                        String errorLocation = "RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber();
                        RmDebug.LogE(errorLocation, e);
                    }
                } else {
                    Toast.makeText(MainActivity.getInstance().getApplicationContext(), "Funciones no iniciadas", Toast.LENGTH_LONG).show();
                }
                return true;

            }
        });
    }

    private void
    configureEventsMenu(Menu menu) {

        RmDebug.Log("MINORPLANEdddS","Llamando a onCreateOptionsMenu en MainActivity");
        // Hidden until builderProfile shows it after login; a tap opens the events dialog.
        this.showEventsOption = menu.findItem(R.id.show_events);
        this.showEventsOption.setVisible(false);
        this.showEventsOption.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                RasEvents.getInstance().showEventsDialog();
                return true;
            }
        });
    }

    private void configureSessionOptionMenu(Menu menu) {
        this.sessionOption    = menu.findItem(R.id.sessionOption);

        // This first listener opens the login modal. changeItemSessionLogout later swaps it for a
        // logout confirmation, and changeItemSessionLogin swaps it back.
        this.sessionOption.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                MainActivity.this.loginn.modalLoggin();
                return true;
            }
        });
    }

    private void configureStatusOptionMenu(Menu menu) {
        this.statusOption    = menu.findItem(R.id.statusOption);
        // Disabled until startWorkTask enables it after work starts.
        this.statusOption.setEnabled( false );
        this.statusOption.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                MainActivity.this.statusInfo.showStatusDialog();
                return true;
            }
        });
    }

    private void configureRequestGPSOptionMenu(Menu menu) {
        // Hidden and disabled until startFunctions; the stop paths hide it again.
        this.requestGPS    =   menu.findItem(R.id.requestGPS);
        this.requestGPS.setEnabled(false);
        this.requestGPS.setVisible(false);

        // Forces a fresh GPS search: it sets gpsRequest, stops capture, clears GPSEngine and
        // starts GPS again with RMService as the context, so RMService must be running when the
        // item is tapped.
        this.requestGPS.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Toast.makeText( RMService.getInstance(), "GPS solicitado.", Toast.LENGTH_SHORT).show();
                GPSEngine.getInstance().gpsRequest = true;
                GPSEngine.getInstance().stopGPSCapture();
                GPSEngine.getInstance().clean();
                GPSEngine.getInstance().startGPS( RMService.getInstance() );

                return true;
            }
        });
    }

    private void configureUpdateProfileMenu(Menu menu) {
        this.updateProfile    =   menu.findItem(R.id.updateProfile);

        // Enabled and visible from the start, even before login; updateProfile compares the server
        // copy with the stored one.
        this.updateProfile.setEnabled( true );
        this.updateProfile.setVisible( true );

        this.updateProfile.setOnMenuItemClickListener(  new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                MainActivity.this.updateProfile();
                return true;
            }
        });
    }

    private void configureFunctionsOptionsMenu(Menu menu) {
        // The start-or-end work item, disabled until changeItemSessionLogout enables it. This
        // first listener starts the GPS wait. startFunctions swaps in a listener that ends work,
        // and each stop path puts this start behavior back.
        this.functionsOption    =   menu.findItem(R.id.functionOption);
        this.functionsOption.setEnabled( false );

        this.functionsOption.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                MainActivity.this.showWaitingForGPSProgressDialog();


                return true;
            }
        });
    }

    /**
     * Starts work only after a GPS fix or a user decision. It first makes sure GPSEngine has its
     * async task and location manager, starting GPS if the manager was just created. Then it
     * schedules a task that shows a progress dialog and polls GPSAnalysis.lastBestPoint; after 5
     * seconds without a point, a no-GPS dialog appears. When polling ends, onPostExecute either
     * opens the value dialog or saves the start-job event and calls startFunctions. With mock
     * locations configured, both the progress dialog and the polling are skipped.
     */
    public void showWaitingForGPSProgressDialog(){
        RmDebug.Log("MINOR845 GPSEngine","Intentando iniciar una instancia del listener......7777777");

        // Both buttons reset the wait timer and set stopFindingGPS, which ends the polling loop at
        // its next check and leads on to onPostExecute.
        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getInstance()).setTitle("Sin respuesta del GPS")
                .setMessage("No hay buena cobertura. Por favor camine hacia un lugar donde haya mejor recepcion. Presione  para iniciar funciones")
                .setPositiveButton("Intentar nuevamente", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dateTimeToGPSWaiting = System.currentTimeMillis();
                        MainActivity.this.stopFindingGPS = true;
                    }
                })

                .setNegativeButton("Iniciar Funciones", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        dateTimeToGPSWaiting = System.currentTimeMillis();
                        MainActivity.this.stopFindingGPS = true;

                        if( GPSAnalysis.getInstance().lastBestPoint == null ) {
                            // Null best and network points are filled with fakeLocation("99"), so
                            // code that reads them after work starts finds a point.
                            GPSAnalysis.getInstance().lastBestPoint = GPSEngine.getInstance().fakeLocation("99");
                        }
                        if( GPSEngine.getInstance().lastNetworkPoint == null ){
                            GPSEngine.getInstance().lastNetworkPoint = GPSEngine.getInstance().fakeLocation("99");
                        }

                        dialog.cancel();
                    }
                })
                .create();


        if( GPSEngine.getInstance().gpsStartThread==null ) {
            GPSEngine.getInstance().createAsyncTask();
        }
        // GPS is started here when the location manager had to be created; an existing manager is
        // left as it is.
        boolean startListener = false;
        if( GPSEngine.getInstance().locManagerGPS==null ) {
            GPSEngine.getInstance().createLocationManager();
            startListener = true;
        }
        if( startListener==true ) {
            GPSEngine.getInstance().startGPS(RMService.getInstance());
        }



        AsyncTask<Integer, Integer, Boolean> gpsStartTask = new AsyncTask <Integer, Integer, Boolean> () {
            String loginResponse = "";
            @Override
            protected void onPreExecute() {
                MainActivity.this.findingGPS = true;
                // With mock locations no progress dialog is created, and the background loop below
                // does not run either.
                if ( RM_Profile.getInstance().getMockLocations().size() > 0 ) {


                }else {

                    GPSEngine.getInstance().waitingGPSProgressDialog = new ProgressDialog(MainActivity.getInstance());
                    GPSEngine.getInstance().waitingGPSProgressDialog.setCancelable(false);
                    GPSEngine.getInstance().waitingGPSProgressDialog.setTitle("Obteniendo Señal GPS");
                    GPSEngine.getInstance().waitingGPSProgressDialog.setMessage("Obteniendo Señal GPS");
                    GPSEngine.getInstance().waitingGPSProgressDialog.show();
                }

            }

            @Override
            protected Boolean doInBackground(Integer... params) {


                // The 5-second timeout is measured from here, and each dialog button resets it.
                MainActivity.this.dateTimeToGPSWaiting = System.currentTimeMillis();

                MainActivity.this.times = 0;
                // Worked example without mocks: if a best point appears after about 3 seconds,
                // three 1-second sleeps run and times reaches 3. The fourth pass sees the point,
                // sleeps 3 more seconds and leaves, and the no-GPS dialog never appears. With no
                // fix at all, once more than 5000 ms (1000*5) have passed, the dialog is posted on
                // each pass in which it is not already showing.
                while ( RM_Profile.getInstance().getMockLocations().size() <= 0 ) {
                    if( System.currentTimeMillis() - MainActivity.this.dateTimeToGPSWaiting > 1000*5 ) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ( !alertDialog.isShowing() ) {
                                    alertDialog.show();

                                    // The hide applies once at least one one-second wait without a
                                    // point has been counted.
                                    if( times >= 1 ) {
                                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        });
                    }


                    // The flag is cleared as it is consumed, so the next wait does not end at
                    // once.
                    if( MainActivity.this.stopFindingGPS ) {
                        MainActivity.this.stopFindingGPS = false;
                        break;
                    }

                    if ( GPSAnalysis.getInstance().lastBestPoint == null ) {
                        RmDebug.Log("SearchingGPS","BestPoint es nulo.");
                        try {
                            Thread.currentThread().sleep( 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            String errorLocation="RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+".Line:"+Thread.currentThread().getStackTrace()[2].getLineNumber();
                            RmDebug.LogE(errorLocation, e);
                        }
                        MainActivity.this.times++;
                    }
                    else{
                        try {
                            Thread.currentThread().sleep( 1000*3);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            String errorLocation="RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+".Line:"+Thread.currentThread().getStackTrace()[2].getLineNumber();
                            RmDebug.LogE(errorLocation, e);
                        }
                        break;

                    }
                }



                return true;
            }

            @Override
            protected void onPostExecute (Boolean  result) {

                try {
                    // Resets the count of route points stored in SQLite before a new work period.
                    GPSAnalysis.getInstance().pointsSavedInSQLite = 0;

                    if (GPSEngine.getInstance().waitingGPSProgressDialog != null) {
                        GPSEngine.getInstance().waitingGPSProgressDialog.cancel();
                    }



                    MainActivity.this.startFunctionDate = new Date();

                    if( MainActivity.this.requiredFunctionValue ) {
                        //If dialog is generated, when ok functions will start
                        DialogsGUI.getInstance().createDialogFunctionValue( "0036", 1 );
                    } else {
                        // A null result from saveEvent means the start-job event was not recorded;
                        // work then does not start and the flags stay as they were. On success the
                        // flags are set before startFunctions runs. Alarms are then written for
                        // system buttons whose on-event id is "1" and whose alarm-active value is
                        // "1".
                        if ( RM_Profile.getInstance().systemEvent.getEventStartJob().saveEvent("") != null ) {
                            RM_Profile.getInstance().gettingSignal = false;
                            FunctionsManager.getInstance().isStartFunctions = true;
                            MainActivity.this.findingGPS = false;
                            MainActivity.this.bufferStatus.saveSystemStatus();
                            MainActivity.this.startFunctions();

                            GroupTab gt = null;
                            if (MainActivity.this.groupTabs.get(0) != null) {
                                gt = MainActivity.this.groupTabs.get(0);
                                ArrayList<ButtonSystem> systemButtons = MainActivity.this.groupTabs.get(0).getSystemButtons();
                                if (systemButtons != null) {
                                    for (int t = 0; t < systemButtons.size(); t++) {
                                        ButtonSystem sBSystem = systemButtons.get(t);
                                        if (sBSystem.getEvenOnId().equals("1")) {
                                            if (sBSystem.getActiAlarmTime().equals("1")) {
                                                sBSystem.writeAlarm();
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                }  catch (Exception e) {
                    e.printStackTrace();
                    String errorLocation = "RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber();
                    RmDebug.LogE(errorLocation, e);
                }
            }

        };
        // Look if there is GPS location, if there is continue with startFunctions, if not, block modal
        RasThreadsManager.getInstance().executeRasThread( gpsStartTask, 3000 );

    }

    /**
     * Hidden and disabled until createItems finds a plans component and startFunctions enables it.
     * A tap toggles the plans drawer through cargarPlans.
     */
    private void
    configureOpenPlanMenu(Menu menu) {
        RmDebug.Log("MINORPLANES","Llamando a configureOpenPlanMenu en MainActivity 2222222");
        this.openPlan         = menu.findItem(R.id.openplan);
        this.openPlan.setIcon( R.drawable.ic_action_note );
        this.openPlan.setEnabled(false);
        this.openPlan.setVisible(false);
        this.openPlan.setOnMenuItemClickListener(  new MenuItem.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {

                MainActivity.this.cargarPlans();
                return true;

            }
        });
    }


    private void
    configureOpenTableMenu(Menu menu) {

        // Toggles the table drawer. Opening hides the plans item, switches the action bar to
        // standard navigation so the tabs disappear, and creates the TableBuilder the first time.
        // Closing restores tab navigation and leaves the plans item hidden and disabled.
        this.openTable           =   menu.findItem(R.id.opentable);
        this.openTable.setIcon(    R.drawable.ic_flash  );
        this.openTable.setEnabled(false);


        this.openTable.setOnMenuItemClickListener(  new MenuItem.OnMenuItemClickListener() {

            public boolean onMenuItemClick ( MenuItem item ) {

                if ( MainActivity.this.tabBuilder.getmDrawerLayout().isDrawerOpen( MainActivity.this.tabBuilder.getLyTable() ) ) {

                    MainActivity.this.tabBuilder.getmDrawerLayout().closeDrawer( MainActivity.this.tabBuilder.getLyTable() );
                    MainActivity.this.actionBar.setNavigationMode( ActionBar.NAVIGATION_MODE_TABS );

                    MainActivity.this.openPlan.setEnabled( true );
                    MainActivity.this.openPlan.setEnabled( false );
                    MainActivity.this.openPlan.setVisible( false );

                } else {

                    MainActivity.this.openPlan.setEnabled( false );
                    MainActivity.this.openPlan.setVisible( false );
                    MainActivity.this.tabBuilder.getmDrawerLayout().openDrawer ( MainActivity.this.tabBuilder.getLyTable() );
                    MainActivity.this.actionBar.setNavigationMode( ActionBar.NAVIGATION_MODE_STANDARD );

                    if ( MainActivity.this.tableBuilder == null ) {

                        MainActivity.this.tableBuilder = new TableBuilder();

                    }

                }
                return true;

            }
        });
        openTable.setVisible(false);
    }

    private void configureOpenVoipMenu(Menu menu) {
        // Shown by createItems when the profile has a voip component, in the same step that
        // creates dialogCall. A tap closes all drawers, brings back the plans and table items and
        // opens the call status dialog.
        this.openVoIP         = menu.findItem(R.id.openVoIP);
        this.openVoIP.setIcon( R.drawable.icon_headset10_green );
        this.openVoIP.setEnabled(false);
        this.openVoIP.setOnMenuItemClickListener(  new MenuItem.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                MainActivity.this.tabBuilder.getmDrawerLayout().closeDrawers();
                MainActivity.this.openPlan .setEnabled(true);
                MainActivity.this.openPlan .setVisible(true);
                MainActivity.this.openTable.setEnabled(true);

                MainActivity.this.dialogCall.showStatusDialog();


                return true;

            }
        });
        openVoIP.setVisible(false);

    }

    private void configureAboutMenu(Menu menu) {
        MenuItem about = menu.findItem(R.id.about);
        // Builds the about dialog from its layout: three link rows and an icon credit. Each row is
        // filled with HTML and given a click listener that opens its address with ACTION_VIEW. The
        // OK button has an empty handler, so pressing it just closes the dialog.
        about.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {


            public boolean onMenuItemClick(MenuItem item) {
                final View aboutView = View.inflate(MainActivity.getInstance(), R.layout.about_dialog, null);



                TextView aboutDialogPrivacyLink = (TextView)aboutView.findViewById(R.id.aboutDialogPrivacyLink);

                String link = "https://cloud.appvendor.example/RMAssistant/privacy_politics/";
                aboutDialogPrivacyLink.setText (
                        Html.fromHtml(
                                "<html><center><br/>" +
                                        RM_Decoder.getInstance().getStringFromResources(R.string.check_the) +" <a href=\"" + link + "\">"+RM_Decoder.getInstance().getStringFromResources(R.string.privacy_policies)+"</a></center><br/> </html>"
                        )
                );
                aboutDialogPrivacyLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "https://cloud.appvendor.example/RMAssistant/privacy_politics/";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });


                TextView aboutDialogConfigurationManuals = (TextView)aboutView.findViewById(R.id.aboutDialogConfigurationManuals);
                String manLink = "https://cloud.appvendor.example/RMAssistant/manuals//";
                aboutDialogConfigurationManuals.setText (
                        Html.fromHtml(
                                "<html><center>" +
                                        RM_Decoder.getInstance().getStringFromResources(R.string.check_the) +" <a href=\"" + manLink + "\">Configuration Manuals</a></center><br/><br/> </html>"
                        )
                );

                aboutDialogConfigurationManuals.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "https://cloud.appvendor.example/RMAssistant/manuals/";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });



                TextView aboutDialogAppManuals = (TextView)aboutView.findViewById(R.id.aboutDialogAppManuals);
                String manualLink = "https://cloud.appvendor.example/Resources/docs/RMA_200_Manual-de-Usuario_RM%20Assistant-v30_20190916.pdf//";
                aboutDialogAppManuals.setText (
                        Html.fromHtml(
                                "<html><center>" +
                                        RM_Decoder.getInstance().getStringFromResources(R.string.check_the) +" <a href=\"" + manualLink + "\">Descargar manual de la aplicación</a></center><br/><br/> </html>"
                        )
                );

                aboutDialogAppManuals.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "https://cloud.appvendor.example/Resources/docs/RMA_200_Manual-de-Usuario_RM%20Assistant-v30_20190916.pdf";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });


                AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.getInstance());
                alert.setView(aboutView);
                alert.setPositiveButton( RM_Decoder.getInstance().getStringFromResources(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });



                TextView aboutDialogFlatIconsCredits = (TextView)aboutView.findViewById(R.id.aboutDialogFlatIconsCredits);

                String linkq = "https://www.flaticon.com/";
                aboutDialogFlatIconsCredits.setText (
                        Html.fromHtml(
                                "<html><center>Iconos creados por <a href=\"" + linkq + "\">Flat Icon</a></center><br/> </html>"
                        )
                );
                aboutDialogFlatIconsCredits.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "https://www.flaticon.com/";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });
                alert.show();



                return true;
            }
        });
    }


    /**
     * Toggles the plans drawer. If the drawer is open, it closes through showPlansFragment, which
     * also re-enables the table item. If it is closed, this disables the table item and opens the
     * drawer with standard navigation. On first use it also creates the Plans object and loads its
     * plans; later openings reuse that object, and reloadPlans loads again.
     */
    private void cargarPlans() {

        if ( this.tabBuilder.getmDrawerLayout().isDrawerOpen( this.tabBuilder.getLyPlans() ) ) {
            RmDebug.Log("MINORPLANES","Se oculta el fragment de Plans3333333");
            this.showPlansFragment();

        } else {
            RmDebug.Log("MINORPLANES","Se muestra el fragment de Plans4444444");
            this.openTable.setEnabled( false );
            this.tabBuilder.getmDrawerLayout().openDrawer( this.tabBuilder.getLyPlans() );
            this.actionBar.setNavigationMode( ActionBar.NAVIGATION_MODE_STANDARD );

            if( MainActivity.getInstance().plans == null ) {
                RmDebug.Log("MINORPLANES","Se muestra el fragment de PlansV VOLVER A LO MISMO VVVVVVV");

                MainActivity.getInstance().plans = new Plans();

                this.getPlans().cargarPlans();

            }

        }

    }




    public TableBuilder
    getTableBuilder  (
    ) {
        return this.tableBuilder;
    }

    /**
     * Removes the file created in startFunctions by RM_OfflineSystem.createFileFunctions.
     */
    private void deleteFileFunctions(){
        RM_OfflineSystem.getInstance().fileFunctions.delete();
    }

    public void
    askIfInstallNewVersion  (
    ) {
        RmDebug.Log("NewVersion","askIfInstallNewVersion VVVVVVV 1111111");
        // Asks when ManageAppsUtilities reports a new version and a network is available. Yes
        // opens the store details page for this package in a new task, with no history entry, and
        // No dismisses the dialog. The dialog cannot be cancelled with back or an outside tap.
        if( ManageAppsUtilities.getInstance().thereIsNewVersion() != "" && ConnectionUtilities.getInstance().isNetworkAvailable() ) {
            RmDebug.Log("NewVersion","askIfInstallNewVersion VVVVVVV 2222222");
            //Modal que pregunta si quiere actualizar la version
            MainActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    AlertDialog.Builder builder1 = new AlertDialog.Builder( MainActivity.getInstance() );
                    builder1.setTitle( RM_Decoder.getInstance().getStringFromResources(R.string.status_system) );
                    builder1.setMessage("Hay una version nueva de RM Assistant. Desea instalarla ahora?. ");
                    builder1.setCancelable( false );
                    builder1.setTitle(  "Nueva version de RM Assistant"  );
                    builder1.setPositiveButton(
                            RM_Decoder.getInstance().getStringFromResources(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick ( DialogInterface dialog, int id ) {

                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse("market://details?id="+"com.fenlarel.routeassistant2"));
                                    int flags = Intent.FLAG_ACTIVITY_NO_HISTORY |
                                            Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                            ;

                                    i.addFlags( flags );
                                    MainActivity.getInstance().startActivity(i);

                                }
                            }
                    );
                    builder1.setNegativeButton(
                            RM_Decoder.getInstance().getStringFromResources(R.string.no),
                            new DialogInterface.OnClickListener() {
                                public void onClick ( DialogInterface dialog, int id ) {

                                    dialog.dismiss();

                                }
                            }
                    );

                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                }
            });
        }
    }


    public HashMap<Integer,String> hMapEvent;



    /**
     * Begins a work period after the start-job event has been saved. It creates the functions
     * file, sets up HashMapData and hides the session item. It enables the plans, GPS request,
     * table and VoIP items, registers alarms for system buttons, starts KeeperService and swaps
     * the functions item to its end-work listener. Buttons and status are enabled a second later
     * in startWorkTask.
     */
    public void startFunctions() {

        RM_OfflineSystem.getInstance().createFileFunctions();

        this.hMap = new HashMapData( this );

        this.sessionOption    .setEnabled(false);
        this.sessionOption    .setVisible(false);

        this.openPlan         .setEnabled(true);
        this.openPlan.setVisible(true);

        this.requestGPS.setEnabled(true);
        this.requestGPS.setVisible(true);

        this.openTable        .setEnabled(true);

        this.openVoIP         .setEnabled(true);



        RasAlarmObject obj = null;
        // For each system button on the first tab whose on-event id is "1", an alarm object is
        // built from its alarm fields parsed as integers, and the alarm is written; an alarm time
        // of "15", for example, gives 15. A non-numeric value throws NumberFormatException, which
        // is logged and skips the remaining buttons. An empty groupTabs makes get(0) throw, which
        // skips this block.
        try{
            if( this.groupTabs.get(0)!=null  ) {

                ArrayList<ButtonSystem> systemButtons = this.groupTabs.get(0).getSystemButtons();


                if ( ( systemButtons != null ) ) {
                    for (int t = 0; t < systemButtons.size(); t++) {
                        ButtonSystem sBSystem = systemButtons.get(t);
                        if (sBSystem.getEvenOnId().equals("1")) {

                            obj = new RasAlarmObject();
                            obj.setEventId(sBSystem.getEvenOnId());
                            obj.setActiAlarmTime(Integer.parseInt(sBSystem.getActiAlarmTime()));
                            obj.setAlarmTime(Integer.parseInt(sBSystem.getAlarmTime()));
                            RasAlarm.getInstance().addAlarmObject(obj);
                            sBSystem.writeAlarm();
                        }
                    }
                }


            }

        }catch(Exception e){
            e.printStackTrace();
            String errorLocation = "RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber();
            RmDebug.LogE(errorLocation, e);
        }



        //Start keeper service persistent

        this.intentServiceKeeper = new Intent(this, KeeperService.class);

        // The flags are combined with bitwise OR. The later addFlags calls OR the same bits in
        // again and leave the value unchanged.
        int kFlags = Intent.FLAG_ACTIVITY_SINGLE_TOP;
        kFlags = kFlags | Intent.FLAG_ACTIVITY_NEW_TASK;
        kFlags = kFlags | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
        kFlags = kFlags | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
        kFlags = kFlags | Intent.FLAG_FROM_BACKGROUND;

        intentServiceKeeper.addFlags( kFlags );

        this.intentServiceKeeper = this.intentServiceKeeper
                .addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );

        this.intentServiceKeeper = this.intentServiceKeeper
                .addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

        this.intentServiceKeeper = this.intentServiceKeeper
                .addFlags( Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT );

        this.intentServiceKeeper = this.intentServiceKeeper
                .addFlags( Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );

        // From API 26 (O), the service is started through startForegroundService, which requires
        // it to call startForeground soon after starting; older versions use startService.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            this.startForegroundService(this.intentServiceKeeper);
        } else {
            this.startService(this.intentServiceKeeper);
        }



        this.functionsOption.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {

                // Ending work is refused with a toast while any state button is active. Otherwise
                // the stop time is recorded, and either the value dialog opens, ending work on its
                // OK, or stopFunctions runs with an empty value.
                if(!MainActivity.this.existButtonStateActive()) {
                    MainActivity.this.stopFunctionDate = new Date();



                    if( MainActivity.this.requiredFunctionValue ) {
                        //If dialog is generated, when ok functions will end
                        DialogsGUI.getInstance().createDialogFunctionValue("0037", 0);
                    } else {
                        MainActivity.this.stopFunctions("");


                    }
                }else{
                    Toast.makeText(getApplicationContext(),R.string.hasActiveState,Toast.LENGTH_SHORT).show();
                }
                return true;

            }


        });

        // After a 1-second pause, this marks functions as started on the UI thread, starts
        // FunctionsManager again if it was cancelled, and enables the controls. The item is
        // retitled to end work only at this point, so an early tap still finds it disabled.
        AsyncTask<Integer, Integer, Boolean> startWorkTask = new AsyncTask<Integer, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Integer... params) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                FunctionsManager.getInstance().isStartFunctions = true;
                // RMService cancels FunctionsManager while work is ended; sending starts again with work.
                FunctionsManager.getInstance().startSelf();
                MainActivity.getInstance().changeStatusButtons(true);
                MainActivity.getInstance().statusOption.setEnabled(true);
                MainActivity.getInstance().requestGPS.setEnabled(true);
                MainActivity.this.statusInfo.setchangeImageData(1);

                MainActivity.getInstance().functionsOption.setTitle( R.string.endWork );
                MainActivity.getInstance().functionsOption.setEnabled(true);


                // Refreshes the autocomplete values at the start of each work period.
                RasAutocomplete.getInstance().updateValues();

            }
        };

        RasThreadsManager.getInstance().executeRasThread( startWorkTask );



    }

    /**
     * Shows the error dialog from DialogsGUI for this activity.
     */
    public void stopApp(){
        DialogsGUI.getInstance().createDialogError( this );
    }



    /**
     * Ends a work period, stopping KeeperService first. If the cached counts show pending route
     * points or events and a network is available, the user chooses between waiting, through
     * stopFunctionsHard, which drains the data, and ending now. Without pending data or without a
     * network, the end-job event is saved directly. The menus and state are reset only when
     * saveEvent returns a result; if it returns null or throws, the UI does not change.
     */
    public void stopFunctions( final String val ) {
        stopService(intentServiceKeeper);

        boolean cont1 = false;
        // These counts were kept earlier by GPSAnalysis and RasEvents and are not recounted here.
        // Example: 3 pending points with a network open the dialog, while the same 3 points
        // offline end work at once.
        if(GPSAnalysis.getInstance().pointsSavedInSQLite > 0 || RasEvents.getInstance().eventsSavedInSQLite > 0) {
            cont1 = true;
        }else{
            cont1 = false;
        }
        if(cont1 == true && ConnectionUtilities.getInstance().isNetworkAvailable()){
            Toast.makeText(this, "Todavia hay eventos pendientes", Toast.LENGTH_LONG).show();


            AlertDialog.Builder builder1 = new AlertDialog.Builder( MainActivity.getInstance() );
            builder1.setTitle( RM_Decoder.getInstance().getStringFromResources(R.string.status_system) );
            builder1.setMessage("Todavia hay eventos pendientes de subir. Desea esperar a que se suban antes de finalizar funciones?" );
            builder1.setCancelable( false );
            builder1.setTitle(  "Eventos Pendientes"  );
            builder1.setPositiveButton(
                    RM_Decoder.getInstance().getStringFromResources(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick ( DialogInterface dialog, int id ) {


                            try {
                                GPSEngine.getInstance().stopGPSCapture();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            Toast.makeText(MainActivity.getInstance(), "Por favor espere a que se suban los eventos", Toast.LENGTH_LONG).show();
                            MainActivity.this.stopFunctionsHard( val );

                        }
                    }
            );
            builder1.setNegativeButton(
                    RM_Decoder.getInstance().getStringFromResources(R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick ( DialogInterface dialog, int id ) {

                            try {
                                GPSEngine.getInstance().stopGPSCapture();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Ending without waiting: the same reset as the direct path below,
                            // done when the end-job event was saved.
                            if ( RM_Profile.getInstance().systemEvent.getEventEndJob().saveEvent(val) != null ) {

                                MainActivity.this.deleteFileFunctions();

                                RasAlarm.getInstance().removeAlarmsIfIsNeeded();

                                MainActivity.this.bufferStatus.saveSystemStatus();

                                FunctionsManager.getInstance().isStartFunctions = false;

                                MainActivity.this.sessionOption.setEnabled(true);
                                MainActivity.this.sessionOption.setVisible(true);

                                MainActivity.this.openPlan.setEnabled(false);
                                MainActivity.this.openPlan.setVisible(false);

                                MainActivity.this.openTable.setEnabled(false);
                                MainActivity.this.openVoIP.setEnabled(false);

                                stopService(new Intent(getBaseContext(), ServiceNotification.class));

                                MainActivity.this.changeStatusButtons(false);
                                MainActivity.this.statusInfo.setchangeImageGPS(0);
                                MainActivity.this.statusInfo.setchangeImageData(0);

                                MainActivity.this.requestGPS.setEnabled(false);
                                MainActivity.this.requestGPS.setVisible(false);


                                MainActivity.this.functionsOption.setTitle( R.string.startWork );
                                MainActivity.this.functionsOption.setEnabled(true);


                                // Restores the start-work listener, so the next tap goes through
                                // the GPS wait again.
                                MainActivity.this.functionsOption.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {

                                        MainActivity.this.showWaitingForGPSProgressDialog();
                                        RmDebug.Log("MainActivity", "StartFunctions entrypoint 2");

                                        return true;
                                    }
                                });


                                MainActivity.this.gpsBuffer.deleteGPSCache();
                                MainActivity.this.hMap.deleteFileAttr();
                                GPSEngine.getInstance().clean();
                                RasAlarmObject obj = null;
                                // Marks the alarm with id "1" as no longer playing.
                                if( MainActivity.this.groupTabs.get(0)!=null  ) {
                                    try {
                                        obj = RasAlarm.getInstance().getRasAlarmObject("1");
                                        if( obj!=null )
                                        {
                                            obj.isPlaying = false;
                                        }
                                    }catch (Exception ex)
                                    {
                                        ex.printStackTrace();
                                    }
                                }

                            }

                        }
                    }
            );
            builder1.create().show();
            return;
        }

        // No pending data or no network: the end-job event is saved here, and an exception counts
        // the same as a null result.
        BoxEventAndGPS boxEventAndGPS = null;
        try {
            boxEventAndGPS = RM_Profile.getInstance().systemEvent.getEventEndJob().saveEvent(val);
        }catch(Exception e){
            e.printStackTrace();
        }

        if ( boxEventAndGPS != null ) {



            FunctionsManager.getInstance().isStartFunctions = false;
            MainActivity.this.deleteFileFunctions();

            bufferStatus.saveSystemStatus();


            FunctionsManager.getInstance().isStartFunctions = false;

            sessionOption.setEnabled( true );
            sessionOption.setVisible( true );

            openPlan.setEnabled( false );

            openTable.setEnabled(false);
            openVoIP.setEnabled(false);

            stopService(new Intent(getBaseContext(), ServiceNotification.class));


            changeStatusButtons(false);
            statusInfo.setchangeImageGPS( 0 );
            statusInfo.setchangeImageData( 0 );
            requestGPS.setEnabled(false);
            requestGPS.setVisible(false);

            functionsOption.setTitle( R.string.startWork );
            functionsOption.setEnabled(true);


            functionsOption.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    MainActivity.this.showWaitingForGPSProgressDialog();

                    return true;
                }
            });


            // Clears the cached GPS data, HashMapData's attribute file and GPSEngine state, so the
            // next period starts empty.
            gpsBuffer.deleteGPSCache();
            hMap.deleteFileAttr();
            GPSEngine.getInstance().clean();
            RasAlarmObject obj = null;
            if( this.groupTabs.get(0)!=null  ) {
                try {
                    obj = RasAlarm.getInstance().getRasAlarmObject("1");
                    if( obj!=null )
                    {
                        obj.isPlaying = false;
                    }
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }


        }

    }


    /**
     * Ends work while letting pending data be sent. Older route data is removed and the end-job
     * event saved; if saving fails, an error toast is all that happens. On success the functions
     * file is deleted and status saved. A task then stops the alarm and GPS, shows a blocking
     * progress dialog, closes the drawers, waits for pending points and events to drain, and
     * resets the menus and state as stopFunctions does.
     */
    public void stopFunctionsHard( final String val){
        try {
            RasRoutes.getInstance().deleteOlderRouteData();

        }catch (Exception e){
            e.printStackTrace();
        }

        if ( RM_Profile.getInstance().systemEvent.getEventEndJob().saveEvent(val) != null ) {

            deleteFileFunctions();

            bufferStatus.saveSystemStatus();

            AsyncTask<Integer, Integer, Boolean> object = new AsyncTask<Integer, Integer, Boolean>() {
                final ProgressDialog stopFunctionsProgressDialog = new ProgressDialog(MainActivity.getInstance(), R.style.CustomAlertDialogStyle);

                String voidingData = "";

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    RasAlarmObject obj = null;
                    if( groupTabs.get(0) != null ) {
                        try {
                            obj = RasAlarm.getInstance().getRasAlarmObject("1");
                            if( obj != null ) {
                                obj.isPlaying = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        GPSEngine.getInstance().stopGPSCapture();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }



                    this.stopFunctionsProgressDialog.setCancelable(false);

                    this.stopFunctionsProgressDialog.setTitle( RM_Decoder.getInstance().getStringFromResources(R.string.procesingAlertTitle) );
                    this.stopFunctionsProgressDialog.setMessage( RM_Decoder.getInstance().getStringFromResources(R.string.procesingAlert) );
                    this.stopFunctionsProgressDialog.show();



                    MainActivity.this.closeFragment();

                }

                @Override
                protected Boolean doInBackground(Integer... params) {

                    // sendingLastData stays true for the whole drain and is cleared after the
                    // loop, whichever way the loop ends.
                    FunctionsManager.getInstance().sendingLastData = true;
                    int t = 0;
                    // Each pass recounts pending events and route points from the databases. The
                    // loop exits when both counts are zero, or after the 11th one-second sleep,
                    // when t goes above 10. Example: if 5 points are sent within the first two
                    // sleeps, the third pass sees zero and leaves. Data that never drains keeps
                    // the dialog up for about 11 seconds.
                    while (true) {
                        t++;
                        try {

                            // If counting throws, the previous counts stay and the loop goes on.
                            RasEvents.getInstance().eventsSavedInSQLite = RasEvents.getInstance().countPendingToSendEvents();
                            GPSAnalysis.getInstance().pointsSavedInSQLite = RasRoutes.getInstance().countPendingToSendRoutePoints();

                            RmDebug.Log("MainActivity MINORRRR","Enviando "+RasEvents.getInstance().eventsSavedInSQLite+" eventos");
                            RmDebug.Log("MainActivity MINORRRR","Enviando "+GPSAnalysis.getInstance().pointsSavedInSQLite+" puntos de ruta");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        if (GPSAnalysis.getInstance().pointsSavedInSQLite <= 0 && RasEvents.getInstance().eventsSavedInSQLite <= 0) {
                            //Si ya no hay puntos, salir

                            this.stopFunctionsProgressDialog.dismiss();
                            this.stopFunctionsProgressDialog.cancel();

                            RmDebug.Log("SendLast","Se vaciaron los puntos.");
                            break;
                        }

                        try {
                            Thread.currentThread().sleep(1000);

                            this.voidingData = "Vaciando ruta ("+GPSAnalysis.getInstance().pointsSavedInSQLite+") y eventos ("+RasEvents.getInstance().eventsSavedInSQLite+")";

                            // The progress text is changed through a main-looper Handler, because
                            // views belong to the UI thread and this code runs in the background.
                            Handler mainHandler = new Handler( Looper.getMainLooper() );
                            Runnable myRunnable =
                                    new Runnable() {

                                        @Override
                                        public void run() {

                                            stopFunctionsProgressDialog.setMessage(voidingData);

                                        }
                                    };
                            mainHandler.post(myRunnable);


                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }



                        if (t > 10) {

                            RmDebug.Log("SendLast","Se acabo el tiempo.");


                            this.stopFunctionsProgressDialog.dismiss();
                            this.stopFunctionsProgressDialog.cancel();
                            break;

                        }
                    }

                    FunctionsManager.getInstance().sendingLastData = false;

                    return true;
                }



                @Override
                protected void onPostExecute(Boolean result) {

                        // KeeperService is stopped again here, which covers calls that did not
                        // come through stopFunctions.
                        MainActivity.this.stopService(MainActivity.getInstance().intentServiceKeeper);

                        FunctionsManager.getInstance().isStartFunctions = false;
                        MainActivity.this.sessionOption.setEnabled(true);
                        MainActivity.this.sessionOption.setVisible(true);
                        MainActivity.this.openPlan.setEnabled(false);
                        MainActivity.this.openTable.setEnabled(false);
                        MainActivity.this.openVoIP.setEnabled(false);

                        stopService(new Intent(getBaseContext(), ServiceNotification.class));
                        MainActivity.this.changeStatusButtons(false);
                        MainActivity.this.statusInfo.setchangeImageGPS(0);
                        MainActivity.this.statusInfo.setchangeImageData(0);

                        MainActivity.this.requestGPS.setEnabled(false);
                        MainActivity.this.requestGPS.setVisible(false);

                        MainActivity.this.functionsOption.setTitle(R.string.startWork);
                        MainActivity.this.functionsOption.setEnabled(true);


                        MainActivity.this.functionsOption.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                            public boolean onMenuItemClick(MenuItem item) {
                                MainActivity.this.showWaitingForGPSProgressDialog();

                                return true;
                            }
                        });


                        // Clears cached GPS data, the attribute file and GPSEngine state for the
                        // next period.
                        MainActivity.this.gpsBuffer.deleteGPSCache();
                        MainActivity.this.hMap.deleteFileAttr();
                        GPSEngine.getInstance().clean();




                    try {
                        if( this.stopFunctionsProgressDialog!=null ) {
                            this.stopFunctionsProgressDialog.dismiss();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }



                }


            };
            RasThreadsManager.getInstance().executeRasThread( object );

        } else {

            Toast.makeText(
                    this,
                    RM_Decoder.getInstance().getStringFromResources(R.string.error),
                    Toast.LENGTH_LONG
            ).show();

        }

    }



    private void
    closeFragment (
    ) {

        // Returns to tab navigation and closes any open drawer. It runs before the drain dialog
        // and does nothing if the action bar or TabBuilder is missing.
        if (
                this.actionBar != null
                &&
                this.tabBuilder!= null
        ) {
            this.actionBar.setNavigationMode( ActionBar.NAVIGATION_MODE_TABS );
            this.tabBuilder.getmDrawerLayout().closeDrawers();
        }
    }

    private void updateProfile(){

        // Fetches the profile from the web service and compares it with the stored one. A
        // non-empty profile that differs is saved, the style is cleared and the activity finishes.
        // The update is skipped when both the user and the password are "demo"; user "demo" with
        // password "x", for example, still updates. An identical profile gives a toast, and an
        // empty response does nothing.
        String profile           = this.loginn.getProfileByWebservice( );
        String profileByApplication = RasProfiles.getInstance().getProfile();

        if (!profile.equals("")) {
            if (profile.equals(profileByApplication) == false && (this.loginn.getPass().equals("demo") == false || this.loginn.getUser().equals("demo") == false)) {

                RasProfiles.getInstance().updateProfile( profile );

                RasStyle.getInstance().clear();

                this.finish();
                this.finishAndRemoveTask();

            }

            else {

                Toast.makeText(this,RM_Decoder.getInstance().getStringFromResources(R.string.have_last_profile_version),Toast.LENGTH_LONG).show();
            }

        }



    }


    @Override
    public void
    onTabSelected  (
            ActionBar.Tab tab,
            FragmentTransaction fragmentTransaction
    ) {
        // Moves the pager to the tapped tab; together with the pager's page listener in buildTabs,
        // the two stay in step.
        this.mViewPager.setCurrentItem( tab.getPosition() );
    }

    @Override
    public void
    onTabUnselected  (
            ActionBar.Tab tab,
            FragmentTransaction fragmentTransaction
    ) {}


    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {

    }




    public void
    changeStatusButtons  (
            boolean enable
    ) {
        // Applies the enabled state to the buttons on every tab. Exceptions, such as a null
        // groupTabs before login, are printed and ignored.
        try {
            for (int i = 0; i < this.groupTabs.size(); i++) {
                this.groupTabs.get(i).changeStatusButton(enable);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void
    changeItemSessionLogin  (
    ) {
        // The item is null until onCreateOptionsMenu has run, and the check skips the change in
        // that case.
        if( this.sessionOption!=null )
        {
            this.sessionOption.setTitle( R.string.login );
            this.sessionOption.setOnMenuItemClickListener(  new MenuItem.OnMenuItemClickListener() {

                public boolean onMenuItemClick(MenuItem item) {

                    MainActivity.this.loginn.modalLoggin();

                    return true;
                }
            });
        }
    }
    private void
    changeItemSessionLogout  (
    ) {

        // Needs both menu items, so it must run after onCreateOptionsMenu; logout goes through the
        // login object's confirmation.
        this.sessionOption.setTitle( R.string.logout );
        this.functionsOption.setEnabled(true);
        this.sessionOption.setVisible(true);
        this.sessionOption.setOnMenuItemClickListener(  new MenuItem.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {

                MainActivity.this.loginn.confirmSesionClosed();

                return true;
            }
        });
    }



    public void
    setLastTransactionPlan (
            String lastTransPlan
    ) {
        // Null or empty input is ignored and the previous value kept.
        if( lastTransPlan!=null ) {
            if( lastTransPlan.length()>0 )
            {
                this.lastTransPlan = lastTransPlan;
            }

        }
    }


    /**
     * Pager adapter that reads the outer activity's groupTabs on every call, so it reflects the
     * list held at that moment.
     */
    public class
            SectionsPagerAdapter
            extends FragmentPagerAdapter {

        MainActivity main;

        public SectionsPagerAdapter(
                FragmentManager fragmentManager,
                MainActivity main
        ) {

            super(fragmentManager);

            this.main = main;
        }

        @Override
        public Fragment
        getItem  (
                int position
        ) {
            // Returns the group tab at that position as the page fragment, or null when the list
            // is null or empty.
            if ( groupTabs != null && groupTabs.size() > 0 ) {
                return groupTabs.get( position );
            }

            return null;
        }

        @Override
        public int
        getCount  (
        ) {
            // getCount throws a NullPointerException while groupTabs is null; buildTabs catches
            // exceptions from it.
            return groupTabs.size();
        }

        @Override
        public CharSequence
        getPageTitle  (
                int position
        ) {
            Locale locale = Locale.getDefault();
            return groupTabs.get( position ).getLabelTab();
        }
    }




    /**
     * Refreshes the pending-data figures in the status bar. Event and route-point counts come from
     * the databases and fall back to 0 if counting fails. The route-point count picks the buffer
     * icon: below 20 green, above 50 red, 20 to 50 blue. Example: 35 and 50 show blue, and 51
     * shows red.
     */
    public void
    changeInfoBuffer (
    ) {


        int buffEventos = 0;

        try {
            buffEventos = RasEvents.getInstance().countPendingToSendEvents();
        }catch (Exception e){
            e.printStackTrace();
        }


        int buff = 0;
        try {
            buff = RasRoutes.getInstance().countPendingToSendRoutePoints();
        }catch (Exception e){
            e.printStackTrace();
        }

        this.countBuffer = buff;

        statusInfo.updateBuffer( buff , buffEventos);

        if (buff<20){
            statusInfo.imgBuffer.setImageResource(R.drawable.ic_green);
        }else{
            if (buff>50){
                statusInfo.imgBuffer.setImageResource(R.drawable.ic_red);
            }else{
                statusInfo.imgBuffer.setImageResource(R.drawable.ic_blue);
            }
        }
    }

    public void
    changeInfoBufferPlan (
            int buff
    ) {

        this.countBufferPlan = buff;
        statusInfo.updateBufferPlan( buff );



    }

    /**
     * findingGPS and the two fields below are shared between the GPS wait task and the no-GPS
     * dialog. findingGPS is true while waiting, stopFindingGPS asks the loop to end, and
     * dateTimeToGPSWaiting marks when the current 5-second wait began.
     */
    public boolean findingGPS = true;
    boolean stopFindingGPS = false;
    long dateTimeToGPSWaiting = System.currentTimeMillis();
    /**
     * Set by builderProfile once the profile is built; startSystem skips rebuilding while it is
     * true.
     */
    private boolean startSystem = false;

    public void
    startSystem (
            String profile,
            boolean modeLogin
    ) {
        // Builds the profile unless an earlier call already did. When logged in and called in
        // login mode, it records the login date, writes the profile file, shows the
        // start-functions modal, saves the login event and stores status. An exception is logged
        // and skips the remaining steps of that block. With mock locations configured, the GPS
        // status image is then set to 0.
        try {

            RmDebug.Log("MinorLogin startSystem", "ESTA INICIANDO EL SISTEMA 3");

            if(!startSystem) {
                RmDebug.Log("MinorLogin startSystem", "1111 ESTA CONSTRUYENDO EL PERFIL CON startSystem en: " + startSystem);
                this.builderProfile(profile);
            }

            if( this.isLogin == true && modeLogin==true ) {
                this.loginDate = new Date();


                writeSystemFile(profile);
                DialogsGUI.getInstance().showModalStartFunctions();


                RM_Profile.getInstance().systemEvent.getEventLogin().saveEvent("");
                this.bufferStatus.saveSystemStatus();
            }

        }catch( Exception e ){
            RmDebug.Log("MinorLogin exeption", "fileSystem.txt: "+e.toString());
            e.printStackTrace();
        }


        try {
            if (RM_Profile.getInstance().getMockLocations().size() > 0) {
                this.statusInfo.setchangeImageGPS(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }


    }

    private void writeSystemFile(String profile) {
        FileOutputStream fOut;
        OutputStreamWriter myOutWriter;
        // Writes the profile text with the platform default charset and then hands it to
        // RasProfiles. An IOException is printed and saveProfile is skipped, since it sits after
        // the write in the same try.
        try {
            fOut = new FileOutputStream( this.striBuffProf );
            myOutWriter = new OutputStreamWriter( fOut );
            myOutWriter.write( profile );
            myOutWriter.flush();
            myOutWriter.close();


            //Profile file save to manage by RM Assistant
            RasProfiles.getInstance().saveProfile(profile);




        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void
    terminated  (
    ) {



        // Logging out: stops the notification service, hides the status bar if there is one, turns
        // the session item back into login and finishes.
        stopService(new Intent(getBaseContext(), ServiceNotification.class));
        if( this.statusBar != null ) {
            this.statusBar.setVisibility( View.INVISIBLE);
        }
        this.changeItemSessionLogin();

        this.finish();


    }


    @Override
    public void
    onSaveInstanceState  (
            Bundle savedInstanceState
    ) {
        // Keeps a reference to the outgoing bundle before the framework fills it.
        this.lastSavedInstanceState = savedInstanceState;
        super.onSaveInstanceState( this.lastSavedInstanceState );
    }


    @Override
    public void
    finish  (
    ) {
        super.finish();

    }

    /**
     * With this empty body, a call to finishAndRemoveTask on this activity, such as the one in
     * updateProfile, runs none of the framework's behavior.
     */
    @Override
    public void
    finishAndRemoveTask  (
    ) {

    }

    @Override
    protected void
    onStop  (
    ) {


        // Dismisses the plans progress dialog when the activity stops.
        if( this.plansProgressDialog != null ) {
            this.plansProgressDialog.dismiss();
        }
        super.onStop();
    }


    public void
    restartApp  (
    ) {

        // Saves button state through saveStatusButton and finishes the activity; errors are
        // printed.
        try {

            this.saveStatusButton();

            Intent i = new Intent();

            i.putExtra( "restart", 1 );
            i.setClass( this, this.getClass() );
            this.finish();


        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void
    onPause  (
    ) {
        super.onPause();
    }
        public boolean wasDestroyed = false;
    @Override
    protected void
    onDestroy  (
    ) {
        // Set first, so it reads true even if the steps below throw.
        wasDestroyed = true;

        try {

            DialogsManager.getInstance().closeAllDialogs();

            super.onDestroy();
        }catch( Exception e ){
            e.printStackTrace();
        }


        try {

            // While logged in, a destroyed activity is relaunched from RMService.
            // FLAG_ACTIVITY_NEW_TASK is required when a service, not an activity, starts an
            // activity. If this call fails, the exception is printed and no relaunch happens.
            if( this.isLogin == true ) {
                Intent intent1 = new Intent( RMService.getInstance(), MainActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RMService.getInstance().startActivity(intent1);

            }
        }catch( Exception e ){
            e.printStackTrace();
        }

    }


    public boolean
    existButtonStateActive   (
    ) {

        // True when any tab reports active state buttons, and false while groupTabs is still null.
        boolean state = false;

        if( this.groupTabs!=null ) {
            for( int i = 0; i<this.groupTabs.size(); i++ ) {
                if( this.groupTabs.get( i ).haveActiveStateButtons() == true ) {
                    state = true;

                }
            }
        }

        return state;
    }




    @Override
    public void
    onBackPressed  (
    ) {
        // Back moves the whole task behind other apps instead of finishing the activity.
        moveTaskToBack( true );

    }


    public boolean
    existsLocking  (
    ) {

        // True when any tab reports locking. There is no null check, so groupTabs must already be
        // set.
        boolean rta = false;
        for( int a=0; a<this.groupTabs.size(); a++ ) {
            if ( this.groupTabs.get( a ).existsLocking() ) {
                rta = true;
            }
        }

        return rta;
    }


    public TabBuilder
    getEditor  (
    ) {
        return this.tabBuilder;
    }




    private void
    showPlansFragment  (
    ) {
        // Closes the plans drawer, returns to tabs and re-enables the table item that cargarPlans
        // disabled.
        this.tabBuilder.getmDrawerLayout().closeDrawer( this.tabBuilder.getLyPlans() );
        this.actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        this.openTable.setEnabled( true );

    }

    public void
    hidePlansFragment  (
    ) {
        // Closes the plans drawer and restores tab navigation without touching the table item.
        RmDebug.Log("MINORPLANES MainActivity","Escondiendo los planes en hidePlansFragment()");
        this.actionBar.setNavigationMode( ActionBar.NAVIGATION_MODE_TABS );

        this.tabBuilder.getmDrawerLayout().closeDrawer( this.tabBuilder.getLyPlans() );

    }

    public ControlFields
    getCtrlData  (
    ) {
        return this.ctrlData;
    }

    public void
    setCtrlData  (
            ControlFields ctrlData
    ) {
        this.ctrlData = ctrlData;
    }

    public void
    showPlan  (
    ) {
        this.hidePlansFragment();
    }

    public Plans
    getPlans  (
    ) {
        return this.plans;
    }

    public void
    setPlans  (
            Plans plans
    ) {
        this.plans = plans;
    }


    private void addSettingStyle(NodeList nlStyle){

    }

    private void saveStatusButton(){
    }


    private void
    startReceiver  (
    ) {

    }

    private void
    stopReceiver  (
    ) {

    }

    public void
    createProfile ( String
                            profile
    ) {


    }


    @Override
    public void onTorchOn() {

    }

    @Override
    public void onTorchOff() {

    }

    public TabBuilder getTabBuilder() {
        return this.tabBuilder;    }



    private class SignalStrengthListener extends PhoneStateListener {


        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // Stores the GSM strength as a decimal string; for example, 17 becomes "17".
            int level = signalStrength.getGsmSignalStrength();
            signal=String.valueOf(level);
            super.onSignalStrengthsChanged(signalStrength);
        }
    }




    public MenuItem getOpenTable() {
        return openTable;
    }

    @Override
    public boolean dispatchTouchEvent (
            MotionEvent ev
    ) {
        // An exception thrown while dispatching a touch is printed, and the event is reported as
        // not handled instead of ending the activity.
        try {
            return super.dispatchTouchEvent(ev);
        }catch( Exception e ){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The View parameter matches the signature used by android:onClick. plans must already exist
     * from cargarPlans.
     */
    public void reloadPlans ( View view ) {
        this.plans.cargarPlans();

    }

    public void backFromPlans ( View view ) {
        this.hidePlansFragment();
    }




    public void setCtrlAudio(ControlAudio ctrlAudio) {
        this.ctrlAudio = ctrlAudio;
    }


    /**
     * When external storage is writable, copies the file of the given name from the external
     * storage root over the same-named database under the app's data directory. A toast shows the
     * destination path on success or the exception text on failure.
     */
    private void importDB(String name) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                String currentDBPath= "data/com.fenlarel.routeassistant2/databases/"+name;
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, name);

                FileChannel src = new FileInputStream(backupDB).getChannel();
                FileChannel dst = new FileOutputStream(currentDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();

                Toast.makeText(getBaseContext(), currentDB.toString(), Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();

        }



    }

    /**
     * Finds the button whose event id equals eventId. State buttons are matched on their on-event
     * id first, and system buttons are searched if no state button matched. Within a tab the first
     * match is kept, but a match on a later tab replaces it. Returns the state button, else the
     * system button, else null. For example, a system button with on-event id "7" is returned for
     * "7" when no state button has that id.
     */
    public ButtonRA getButtonByEventId(String eventId) {

        ButtonState buttonStateSelectedInner = null;
        ButtonSystem buttonSystemSelectedInner = null;
        for ( int a=0; a<this.groupTabs.size(); a++ ) {
            ArrayList< ButtonRA > buttRA = this.groupTabs.get( a ).getButtons();
            for ( int h=0; h<buttRA.size(); h++ ) {
                ButtonRA ra = buttRA.get( h );
                if ( ra instanceof ButtonState ) {
                    ButtonState bt = ( ButtonState ) ra;
                    String eveId = bt.getRasEventOn().getIdEvent() + "";
                    if ( eveId.equals( eventId ) ) {
                        buttonStateSelectedInner = bt;

                        break;
                    }
                }
            }
        }

        if( buttonStateSelectedInner==null ){
            for ( int a=0; a<this.groupTabs.size(); a++ ) {

                ArrayList< ButtonSystem > sBS = this.groupTabs.get( a ).getSystemButtons();

                for ( int h=0; h<sBS.size(); h++ ) {
                    ButtonSystem bt = sBS.get( h );
                    String eveId = bt.getEvenOnId()+"";
                    if ( eveId.equals(eventId) ) {
                        buttonSystemSelectedInner = bt;
                        break;
                    }
                }

            }

        }

        return ( buttonStateSelectedInner!= null ? buttonStateSelectedInner : buttonSystemSelectedInner );


    }






    /**
     * Looks for a state button whose off event has gpsAction "start". In each tab, scanning stops
     * at the first such button. An active one is taken, and an inactive one is taken when a wizard
     * linked to its on or off event is running; otherwise that tab adds nothing. A later tab can
     * replace an earlier tab's result, and null means no button qualified.
     */
    public ButtonState stateButtonHasStoppedGPS() {
        ButtonState f = null;
        for ( int a=0; a<this.groupTabs.size(); a++ ) {
            ArrayList< ButtonRA > buttRA = this.groupTabs.get( a ).getButtons();
            for ( int h=0; h<buttRA.size(); h++ ) {

                ButtonRA ra = buttRA.get( h );
                if ( ra instanceof ButtonState ) {
                    ButtonState bt = ( ButtonState ) ra;

                    if( bt.getRasEventOff().gpsAction.equals("start") ) {
                        if ( bt.isActive() == false ) {
                            RasEvent evtStart = bt.getRasEventOn();
                            RasEvent evtStop  = bt.getRasEventOff();

                            if( evtStart.linkedWizard!=null ) {
                                if( evtStart.linkedWizard.activeWizard.equals("running") ) {
                                    RmDebug.Log("MainActivity", "Evento de inicio es distinto de null y esta running");
                                    f = bt;
                                }

                            }
                            if( evtStop.linkedWizard==null || !evtStop.linkedWizard.activeWizard.equals("running") ) {
                                break;
                            }
                            RmDebug.Log("MainActivity", "Evento de fin es distinto de null y esta running");

                        }
                        f = bt;
                        break;

                    }


                }
            }
        }


        return f;

    }

}
