/*
 * Runs a sensor dashboard. onCreate checks which motion, environment, location, battery,
 * microphone, Wi-Fi and cellular sources exist and are permitted, then builds one tile per source
 * into the thirteen-slot sensor_data array and binds it to a grid through sensorTileAdapter.
 * Readings arrive through onSensorChanged, the battery receiver, the location listener, the
 * phone-state listener and two polling threads for sound and Wi-Fi. Each writes strings into its
 * own tile, converted by the current unit selections. A third thread, started by the first sensor
 * event, posts notifyDataSetChanged to the main thread every 83 ms so those writes reach the
 * screen. The settings tab toggles tile visibility, gravity and units and saves each change at
 * once to SharedPreferences, which onCreate reads back before building the tiles; onResume and
 * onPause acquire and release the sources, and onDestroy ends the threads.
 */
package com.dorteto.sensorbot;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity implements SensorEventListener {

    private boolean osRunning = false;
    private boolean osSleeping;
    private Thread osRunner;
    private Handler osHandler = new Handler();

    FileOutputStream stream;

    //These boolean variables will be used to check if the phone has sensor or not.
    private boolean hasAcc = true, hasGyro = true, hasMag = true, hasStep = true, hasBaro = true;
    /**
     * Each flag starts true and is cleared in onCreate when the sensor is missing, its permission
     * is not held or its setup throws. The tile builders, onResume, the battery receiver and the
     * temperature radio listener read them afterwards, and nothing sets them back to true, so they
     * hold for the life of the activity.
     */
    private boolean hasTemp = true, hasBTemp = true, hasBattery = true, hasGPS = true, hasLight = true;
    private boolean hasMic = true, hasProx = true, hasWifi = true, hasCell = true;

    // Tile objects for each sensor.
    private sensorTile gyroTile, accTile, magTile, stepTile, baroTile;
    /**
     * One tile per source. After onCreate each tile is also reachable through sensor_data at its
     * Pos index, and every writer in this class goes through the array rather than through these
     * fields.
     */
    private sensorTile tempTile, batteryTile, gpsTile, lightTile, soundTile;
    private sensorTile proxTile, wifiTile, mobileTile;

    //This sensorTileAdapter is for using the grid view.
    private sensorTileAdapter adapter;

    //We need this SensorManager for retrieving all the sensor data.
    private SensorManager mySensorManager;

    //Define the sensor objects.
    private Sensor gyroscope;
    /**
     * A handle stays null when getDefaultSensor finds no sensor of that type. onResume registers a
     * handle only while its has flag is true, so null handles never reach registerListener.
     */
    private Sensor accelerometer;
    private Sensor magnetic;
    private Sensor stepcount;
    private Sensor barometer;
    private Sensor tempSensor;
    private Sensor lightSensor;
    private Sensor proxSensor;

    //Define tab host and data grid(grid view).
    private GridView sensorList;
    /**
     * Hosts three tabs in this order: the sensor grid, the settings and the about page.
     */
    private TabHost tabHost;
    /**
     * Last fix from the network provider, read once in onCreate and used only to pre-fill the GPS
     * tile. With no cached fix both stay 0, which prints as 0.00 with no hemisphere letter.
     */
    private double lastLongitude = 0;
    private double lastLatitude = 0;
    /**
     * Latest decibel figure from the sound poller, kept only so it can be formatted into the sound
     * tile.
     */
    private double soundLevel = 0;

    /**
     * Latest axis readings after unit conversion. Each event overwrites all three, and only their
     * formatted copies in the tiles are shown.
     */
    private float xGyro = 0, yGyro = 0, zGyro = 0;
    private float xAcc = 0, yAcc = 0, zAcc = 0;
    private float xMag = 0, yMag = 0, zMag = 0;
    private float step = 0;

    /**
     * These hold the value of the last event after conversion, so what they mean depends on the
     * unit that was selected when that event arrived.
     */
    private float pressure = 0, temperature = 0;
    private float batteryP = 0, lightIntensity = 0;
    /**
     * rssi holds dBm or nW, depending on ssUnitSelected at the last poll. bTempc always keeps the
     * battery temperature in Celsius, so the temperature radio listener can reconvert it without
     * waiting for a new broadcast.
     */
    private float prox = 0, rssi = 0, bTempc = 0;

    //This is used for removing gravity from accelerometer data using low pass filter.
    private float xGrav = 0, yGrav = 0, zGrav = 0;

    // Objects for sound meter.
    private SoundMeter soundMeter = new SoundMeter();
    /**
     * Created on the main thread with the activity, so runnables posted to it run there.
     * soundRunner is volatile because the poller reads it as its loop condition while onDestroy
     * clears it from the main thread; volatile makes that write visible to the loop.
     */
    private Handler soundHandler = new Handler();
    private volatile Thread soundRunner;

    /**
     * Kept so that onDestroy can unregister phoneStateListener. Both stay null when the coarse
     * location or the phone-state permission was missing at onCreate, which is why onDestroy
     * checks telephonyManager for null first.
     */
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    /**
     * Created on the main thread, so the Wi-Fi reads and the tile writes posted to it run there.
     * wifiRunner is volatile for the same reason as soundRunner.
     */
    private Handler wifiHandler = new Handler();
    private volatile Thread wifiRunner;

    /**
     * stPref is read only in onCreate. editor is the one editor that every settings listener
     * writes through, and each of them ends with commit, which writes to storage synchronously.
     */
    private SharedPreferences stPref;
    private SharedPreferences.Editor editor;


    // Objects for GPS.
    private Location location;
    /**
     * Holds the network provider's last known location from onCreate. The parameter of the same
     * name in locationListener hides this field inside that method.
     */
    private LocationManager locationManager;

    /**
     * Paused and resumed together with the activity in onPause and onResume.
     */
    private AdView mAdView;

    //Define UI objects.
    private TextView stUnit, stManage;
    private TextView angleUnit, distUnit, baroUnit, tempUnit, ssUnit;
    private TextView tab3Title, tab3Ver, tab3Email, tab3Copyright;
    private ImageView stArrow, stManageArrow, logoAbout;

    /**
     * Radio buttons are checked in onCreate from the stored unit indices. Their groups' listeners
     * are attached afterwards, so this seeding does not write anything back to the preferences.
     */
    private RadioButton angleD, angleR, distM, distCm, distFt, distIn, pressureKpa, pressurePsi;
    private RadioButton pressureHpa, pressureAtm, tempC, tempF, tempK, ssDb, ssNw;
    private RadioGroup angleRG, distRG, pressureRG, tempRG, ssRG;

    /**
     * Each of mGyro through mMobile mirrors the show flag of one tile. gravOn mirrors includeGrav,
     * while screenOn only drives a window flag and is not saved.
     */
    private Switch screenOn, mGyro, mAcc, mMag, mStep, mBaro, mTemp, mGps, mLight, mBattery;
    private Switch mSound, mProx, mWifi, mMobile, gravOn;

    private TabHost.TabSpec tab1, tab2, tab3;

    /**
     * Volatile for the same reason as soundRunner: the refresh loop polls it while onDestroy sets
     * it to null.
     */
    private volatile Thread sensorRunner;
    /**
     * Created on the main thread, so notifyDataSetChanged posted by the refresh loop runs where
     * view updates are allowed.
     */
    private Handler sensorHandler = new Handler();

    private LinearLayout stUnitLL, unitLL, angleLL, distLL, pressureLL, tempLL, ssLL;
    private LinearLayout stManageLL, manageLL;

    /**
     * Which settings panel is open. At most one is true, because opening either panel in
     * changeUnit or manageSensors clears the other, and toggling screenOn or gravOn clears both.
     */
    private boolean stUnitSelected = false, stManageSelected = false;
    /**
     * These indices must match the order of the sensor_data array built in onCreate.
     */
    private int gyroPos = 0, accPos = 1, magPos = 2, stepPos = 3, baroPos = 4, tempPos = 5;
    /**
     * The preference keys, the switches and the unit seeding in onCreate all index through these
     * positions, so reordering the array means moving these numbers with it.
     */
    private int gpsPos = 6, lightPos = 7, batteryPos = 8, soundPos = 9, proxPos = 10;
    private int wifiPos = 11, mobilePos = 12;

    /**
     * sensorDelayTime is the sleep in ms between sound and Wi-Fi polls, two per second.
     * updateDelaytime is the sleep between grid refreshes.
     */
    private int sensorDelayTime = 500, updateDelaytime = 83;
    //Variable to record current unit selection.
    private int angleUnitSelected = 0, distUnitSelected = 0, pressureUnitSelected = 0;
    /**
     * Ranges: angle 0 degrees and 1 radians; distance 0 m, 1 cm, 2 ft and 3 in; pressure 0 kPa, 1
     * psi, 2 hPa and 3 atm; temperature 0 C, 1 F and 2 K; signal 0 dBm and 1 nW. The converters
     * read these on each reading, so a change applies from the next one.
     */
    private int tempUnitSelected = 0, ssUnitSelected = 0;

    //Array for sensor data.
    private sensorTile sensor_data[];

    //Array for storing sensor view preferences.
    private int showSensor[] = new int[13];
    /**
     * Kept in the order angle, distance, pressure, temperature, signal. It is used only in
     * onCreate to seed the UnitSelected fields; later changes skip it and go straight to the
     * preferences.
     */
    private int unitSettings[] = new int[5];
    /**
     * 0 subtracts the low-pass gravity estimate from accelerometer readings and 1 shows them raw.
     * The value is saved under the key includeGrav.
     */
    private int includeGrav = 0;

    /**
     * Name of the preferences file, taken from the same string resource that labels the settings
     * tab.
     */
    private String SETTINGS;

    // Battery level, charging state and battery temperature. //
    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", 0);
            int scale = intent.getIntExtra("scale", 0);
            int plugged = intent.getIntExtra("plugged", 0);
            // The battery temperature is reported in tenths of a degree Celsius.
            bTempc = intent.getIntExtra("temperature", 0) / 10.0f;
            // bTemp is the display copy in the chosen unit, while bTempc stays in Celsius.
            // Example: the extra 305 gives 30.5 C, 86.9 F with option 1 (9 times 30.5 over 5, plus
            // 32), or 303.65 K with option 2.
            float bTemp = bTempc;
            if (tempUnitSelected == 1)
                bTemp = (9 * bTemp / 5) + 32;
            if (tempUnitSelected == 2)
                bTemp += 273.15f;
            // Without an ambient temperature sensor, show the battery temperature instead.
            if (!hasTemp) {
                sensor_data[tempPos].value1 = String.format(Locale.ENGLISH, "%.1f", bTemp);
                sensor_data[tempPos].value3 = getString(R.string.Battery);
            }
            // Any other plug value, including the default 0, is shown as discharging.
            if (plugged == BatteryManager.BATTERY_PLUGGED_AC)
                sensor_data[batteryPos].value3 = getString(R.string.AC);
            else if (plugged == BatteryManager.BATTERY_PLUGGED_USB)
                sensor_data[batteryPos].value3 = getString(R.string.USB);
            else if (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS)
                sensor_data[batteryPos].value3 = getString(R.string.Wireless);
            else
                sensor_data[batteryPos].value3 = getString(R.string.Discharging);
            // The arithmetic is done on ints, so the percentage is truncated before it becomes a
            // float: level 57 of scale 70 gives 5700 / 70 = 81, shown as 81%.
            batteryP = level * 100 / scale;
            sensor_data[batteryPos].value1 = String.format(Locale.ENGLISH, "%.0f", batteryP) + "%";
        }
    };

    // Location updates for the GPS tile. //
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Each fix rewrites both lines of the GPS tile. value1 carries the latitude and value3
            // the longitude, each as a hemisphere letter plus the absolute value to two decimals:
            // -33.8688 becomes the S string followed by 33.87, and exactly 0 gets no letter. The
            // fix is not stored in lastLatitude or lastLongitude.
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            sensor_data[gpsPos].value1 = String.format(Locale.ENGLISH, "%.2f", Math.abs(latitude));
            if (latitude > 0)
                sensor_data[gpsPos].value1 = getString(R.string.N) + sensor_data[gpsPos].value1;
            if (latitude < 0)
                sensor_data[gpsPos].value1 = getString(R.string.S) + sensor_data[gpsPos].value1;
            sensor_data[gpsPos].value3 = String.format(Locale.ENGLISH, "%.2f", Math.abs(longitude));
            if (longitude > 0)
                sensor_data[gpsPos].value3 = getString(R.string.E) + sensor_data[gpsPos].value3;
            if (longitude < 0)
                sensor_data[gpsPos].value3 = getString(R.string.W) + sensor_data[gpsPos].value3;
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    };

    private AdapterView.OnItemClickListener showSensorDetail = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int i, long l) {
        }
    };

    /// Handle the result of the permission request ///
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 8080 must match the request code passed to requestPermissions in onCreate. The sound,
        // Wi-Fi, mobile and location features are wired up in onCreate, from the permission state
        // at that moment, so a grant runs it again.
        switch (requestCode) {
            case 8080: {
                // grantResults follows the order of the array passed to requestPermissions, so
                // index 0 is whichever permission onCreate found missing first, for example fine
                // location when nothing had been granted. The other results do not decide whether
                // the activity is recreated.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // recreate runs onDestroy, which ends the polling threads and the signal
                    // listener, and then a fresh onCreate that checks every permission again and
                    // sets up the features that are now allowed.
                    recreate();
                }
                break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any of the findViewById calls below, or they would
        // return null.
        setContentView(R.layout.activity_main);

        // Assign setting string.
        SETTINGS = getString(R.string.settings);

        // Load fonts. //
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "font/lr.ttf");
        // The faces load from assets. typeFace is used for the settings text, typeFaceb for the
        // tab titles, and the other three for the title, version and contact lines of the about
        // tab.
        Typeface typeFaceb = Typeface.createFromAsset(getAssets(), "font/lb.ttf");
        Typeface typeFacetitle = Typeface.createFromAsset(getAssets(), "font/tomhand.ttf");
        Typeface typeFaceVer = Typeface.createFromAsset(getAssets(), "font/dejab.ttf");
        Typeface typeFaceEC = Typeface.createFromAsset(getAssets(), "font/dejal.ttf");

        // Request permission for Android version 6.0 or later. //
        List<String> permissions = new ArrayList<>();

        // Only permissions not yet granted are collected, in a fixed order: fine location, coarse
        // location, internet, phone state, Wi-Fi state, then audio.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) permissions.add(Manifest.permission.INTERNET);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) permissions.add(Manifest.permission.READ_PHONE_STATE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE)
                != PackageManager.PERMISSION_GRANTED) permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) permissions.add(Manifest.permission.RECORD_AUDIO);
        // Runtime requests exist only from API 23. On older versions the list is built but never
        // sent, and the permission checks elsewhere report what was granted at install.
        if (!permissions.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request is asynchronous. onCreate carries on with whatever is granted at this
            // moment, and the answer comes back later through onRequestPermissionsResult with the
            // code 8080.
            requestPermissions(permissions.toArray(new String[permissions.size()]), 8080);
        }
        ///////////////////////////////////////////////////////////////////////////////////////////

        /////// Pre-load settings.
        stPref = getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        editor = stPref.edit();
        // Visibility codes: 0 means never saved and leaves the tile's show flag as its constructor
        // set it, 1 hides the tile and 2 shows it. Only the switch listeners further down write 1
        // or 2.
        showSensor[gyroPos] = stPref.getInt("showGyro", 0);
        showSensor[accPos] = stPref.getInt("showAcc", 0);
        showSensor[magPos] = stPref.getInt("showMag", 0);
        showSensor[stepPos] = stPref.getInt("showStep", 0);
        showSensor[baroPos] = stPref.getInt("showBaro", 0);
        showSensor[tempPos] = stPref.getInt("showTemp", 0);
        showSensor[gpsPos] = stPref.getInt("showGps", 0);
        showSensor[lightPos] = stPref.getInt("showLight", 0);
        showSensor[batteryPos] = stPref.getInt("showBattery", 0);
        showSensor[soundPos] = stPref.getInt("showSound", 0);
        showSensor[proxPos] = stPref.getInt("showProx", 0);
        showSensor[wifiPos] = stPref.getInt("showWifi", 0);
        showSensor[mobilePos] = stPref.getInt("showMobile", 0);
        // Each unit index defaults to 0, the first option of its group: degrees, m/s², kPa,
        // Celsius and dBm.
        unitSettings[0] = stPref.getInt("angleUnit", 0);
        unitSettings[1] = stPref.getInt("distUnit", 0);
        unitSettings[2] = stPref.getInt("pressureUnit", 0);
        unitSettings[3] = stPref.getInt("tempUnit", 0);
        unitSettings[4] = stPref.getInt("ssUnit", 0);
        includeGrav = stPref.getInt("includeGrav", 0);

        angleUnitSelected = unitSettings[0];
        distUnitSelected = unitSettings[1];
        pressureUnitSelected = unitSettings[2];
        tempUnitSelected = unitSettings[3];
        ssUnitSelected = unitSettings[4];
        ////////////////////////////////////////////////////////////////////////////////////////
        // Initializing AdMob //
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        // The banner is found and loaded once here. The request is built with the emulator
        // registered as a test device.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        mAdView.loadAd(adRequest);
        ////////////////////////////////////////////////////////////////////////////////////////////

        //Assign views.
        sensorList = (GridView) findViewById(R.id.sensorList);
        // setup must run before addTab when a TabHost is found by id rather than hosted by a
        // TabActivity.
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();

        ///// Aesthetics for tab host.
        tab1 = tabHost.newTabSpec(getString(R.string.mykit));
        tab2 = tabHost.newTabSpec(getString(R.string.settings));
        tab3 = tabHost.newTabSpec(getString(R.string.about));
        tab1.setIndicator(getString(R.string.mykit));
        tab2.setIndicator(getString(R.string.settings));
        tab3.setIndicator(getString(R.string.about));
        tab1.setContent(R.id.tab1);
        tab2.setContent(R.id.tab2);
        tab3.setContent(R.id.tab3);
        // Tabs are added as children 0, 1 and 2. The styling loops below and the tab-change
        // listener assume exactly these three children.
        tabHost.addTab(tab1);
        tabHost.addTab(tab2);
        tabHost.addTab(tab3);
        // Tab 0 is current right after the tabs are added, so this highlights the grid tab.
        tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.activeTitleBgColor));

        // Shared styling for all three titles. The current tab's title is recolored white after
        // the loop.
        for(int i=0;i<3;i++){
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setLetterSpacing(0.06f);
            tv.setTypeface(typeFaceb);
            tv.setAllCaps(false);
            tv.setTextSize(18);
            tv.setSingleLine(true);
            tv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.textColor));
        }

        tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.activeTitleBgColor));
        // Without the divider drawable, only the background colors separate the tabs.
        tabHost.getTabWidget().setDividerDrawable(null);
        TextView tv =(TextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.title);
        tv.setTextColor(Color.WHITE);
        // On every change the three tabs are reset to the inactive background and text color, then
        // the current one is highlighted, so the listener needs no memory of the previous tab.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
            @Override
            public void onTabChanged(String s) {
                for(int i=0;i<3;i++) {
                    tabHost.getTabWidget().getChildAt(i).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.titleBgColor));
                    TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                    tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.unselectedTab));
                }
                tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.activeTitleBgColor));
                TextView tv =(TextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.title);
                tv.setTextColor(Color.WHITE);
            }
        });
        ///// END look of tab host

        ////// Checking and Initializing sensor objects. ///////////////
        mySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // Gyroscope. //
        if (mySensorManager.getDefaultSensor (Sensor.TYPE_GYROSCOPE) != null) {
            // getDefaultSensor is called once to test and once to keep the handle. Registering
            // here makes readings flow from the start; onResume registers the same sensor again
            // with the same listener.
            gyroscope = mySensorManager.getDefaultSensor (Sensor.TYPE_GYROSCOPE);
            // Success! There's a gyroscope.
            mySensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            hasGyro = false;
        }

        // Accelerometer. //
        if (mySensorManager.getDefaultSensor (Sensor.TYPE_ACCELEROMETER) != null) {
            accelerometer = mySensorManager.getDefaultSensor (Sensor.TYPE_ACCELEROMETER);
            // Success! There's an accelerometer.
            mySensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            hasAcc = false;
        }

        // Magnetic field sensor. //
        if (mySensorManager.getDefaultSensor (Sensor.TYPE_MAGNETIC_FIELD) != null) {
            // Magnetic readings are shown unconverted, so this tile has no unit option in the
            // settings.
            magnetic = mySensorManager.getDefaultSensor (Sensor.TYPE_MAGNETIC_FIELD);
            // Success! There's a magnetic field sensor.
            mySensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            hasMag = false;
        }

        // Step counter. //
        if (mySensorManager.getDefaultSensor (Sensor.TYPE_STEP_COUNTER) != null) {
            // The step counter reports a running total kept by the device, so the tile shows that
            // total rather than steps taken while this screen is open.
            stepcount = mySensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            // Success! There's a step counter sensor.
            mySensorManager.registerListener(this, stepcount, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            hasStep = false;
        }

        // Barometer. //
        if (mySensorManager.getDefaultSensor (Sensor.TYPE_PRESSURE) != null) {
            // Pressure events arrive in hPa and are scaled in onSensorChanged according to
            // pressureUnitSelected.
            barometer = mySensorManager.getDefaultSensor (Sensor.TYPE_PRESSURE);
            // Success! There's a barometer sensor.
            mySensorManager.registerListener(this, barometer, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            hasBaro = false;
        }

        // Temperature sensor. //
        if (mySensorManager.getDefaultSensor (Sensor.TYPE_AMBIENT_TEMPERATURE) != null) {
            // Without this sensor the battery receiver fills the temperature tile with the battery
            // temperature instead.
            tempSensor = mySensorManager.getDefaultSensor (Sensor.TYPE_AMBIENT_TEMPERATURE);
            // Success! There's a temperature sensor.
            mySensorManager.registerListener(this, tempSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            hasTemp = false;
        }

        // GPS, using the android location manager. //
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // hasGPS becomes false if the location permission is denied or one of these calls throws.
        try {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED)) {
                // onCreate asks the network provider, while onResume asks the GPS provider. Both
                // feed locationListener, so removeUpdates(locationListener) in onPause stops both.
                // After the first pause, only the GPS provider is requested again.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                // getLastKnownLocation returns null when the provider has no cached fix;
                // lastLatitude and lastLongitude then stay 0.
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    lastLatitude = location.getLatitude();
                    lastLongitude = location.getLongitude();
                }
            }
            else {
                hasGPS = false;
            }
        }
        catch (Exception e){
            hasGPS = false;
        }

        // Light sensor. //
        if (mySensorManager.getDefaultSensor (Sensor.TYPE_LIGHT) != null) {
            // Light readings are printed with no decimals in onSensorChanged, and the tile has no
            // unit option.
            lightSensor = mySensorManager.getDefaultSensor (Sensor.TYPE_LIGHT);
            // Success! There's a light sensor.
            mySensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            hasLight = false;
        }

        // Battery temperature check. //
        try {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current battery state is
            // delivered to onReceive soon after registering. Delivery happens on the main thread,
            // so it runs only once onCreate has returned and sensor_data exists. onResume
            // registers the receiver again.
            this.registerReceiver(this.batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        catch(Exception e){
            // A failed registration clears both flags. The battery tile is then built as
            // unavailable, and so is the temperature tile unless an ambient sensor exists.
            hasBTemp = false;
            hasBattery = false;
        }

        // Sound level. //
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED)) {
            // 20·log10 turns the amplitude into a decibel-style figure: amplitude 1000 gives
            // 60.00. An amplitude of 0 (the first read, silence or a stopped meter) counts as 1,
            // the smallest one heard, and gives 0.00.
            final Runnable soundUpdater = new Runnable() {
                public void run() {
                    // A louder example: amplitude 32767 gives 20 times log10(32767), about 90.31.
                    soundLevel = 20 * Math.log10(Math.max(1, soundMeter.getAmplitude()));
                    sensor_data[soundPos].value2 = String.format(Locale.ENGLISH,"%.2f",soundLevel);
                }
            };

            // onPause stops the meter and onResume starts it again while hasMic is true.
            soundMeter.start();
            // The loop runs until onDestroy clears soundRunner. It posts through soundHandler,
            // created on the main thread with the activity, so sensor_data is only written from
            // the main thread. It keeps posting while the activity is paused; onPause only stops
            // soundMeter.
            if (soundRunner == null) {
                // The null check keeps one sound poller per activity instance. A recreated
                // activity has fresh fields and starts its own, while the old one exits once its
                // onDestroy has cleared the field.
                soundRunner = new Thread() {
                    @Override
                    public void run() {
                        while (soundRunner != null) {
                            try {
                                // An interrupt only cuts one sleep short; the loop still ends only
                                // when soundRunner is null.
                                Thread.sleep(sensorDelayTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // post only queues the work. The amplitude read and the tile write
                            // happen on the main thread, once per 500 ms tick.
                            soundHandler.post(soundUpdater);
                        }
                    }
                };
                soundRunner.start();
            }
        }
        else {
            hasMic = false;
        }
        // Proximity sensor. //
        if (mySensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null) {
            proxSensor = mySensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            // Success! There's a proximity sensor.
            mySensorManager.registerListener(this, proxSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            hasProx = false;
        }

        // Wifi. //
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE)
                == PackageManager.PERMISSION_GRANTED)) {
            // The manager is captured by wifiUpdater, and getConnectionInfo is asked again on
            // every tick, so each poll reads the current connection.
            final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

            final Runnable wifiUpdater = new Runnable() {
                public void run() {
                    // getRssi is in dBm. Option 1 computes 10^6 · 10^(dBm/10) nW: -60 gives
                    // 1.000.
                    rssi = wifiManager.getConnectionInfo().getRssi();
                    // Option 1 example: -70 dBm gives 1000000 times 10 to the power -7, which is
                    // 0.100. The unit label is rewritten on every tick as well, so it follows
                    // ssUnitSelected within one poll.
                    if (ssUnitSelected == 1) {
                        rssi = (float) (1000000 * Math.pow(10, rssi / 10.0f));
                        sensor_data[wifiPos].unit = getString(R.string.nW);
                        sensor_data[wifiPos].value2 = String.format(Locale.ENGLISH, "%.3f", rssi);
                    } else {
                        sensor_data[wifiPos].unit = getString(R.string.dBm);
                        sensor_data[wifiPos].value2 = String.format(Locale.ENGLISH, "%.0f", rssi);
                    }
                }
            };

            // The same single-poller guard as the sound thread, checked against wifiRunner.
            if (wifiRunner == null) {
                wifiRunner = new Thread() {
                    public void run() {
                        // Polls every sensorDelayTime ms (500) until onDestroy sets wifiRunner to
                        // null. wifiUpdater is posted through wifiHandler, so the WifiManager
                        // call and the tile write run on the thread that created the handler, the
                        // main thread.
                        while (wifiRunner != null) {
                            try {
                                Thread.sleep(sensorDelayTime);
                            } catch (InterruptedException e) {
                            }
                            wifiHandler.post(wifiUpdater);
                        }
                    }
                };
                wifiRunner.start();
            }
        }
        else {
            hasWifi = false;
        }

        if (((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)) && ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED))) {
            phoneStateListener = new PhoneStateListener() {
                // Holds the last raw reading: an ASU value on GSM networks, dBm otherwise.
                int signalStrengthValue;

                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    // getGsmSignalStrength returns an ASU value, and dBm = 2·ASU − 113, so ASU 20
                    // gives -73. The second form yields 10^6 · 10^(-7.3) ≈ 0.0501 nW.
                    if (signalStrength.isGsm()) {
                        signalStrengthValue = signalStrength.getGsmSignalStrength();
                        // The tile array is filled later in onCreate than this listener is
                        // registered, hence the null checks before each write.
                        if ((sensor_data != null) && (sensor_data[mobilePos] != null)) {
                            if (ssUnitSelected == 0) {
                                sensor_data[mobilePos].value2 = Integer.toString(signalStrengthValue * 2 - 113);
                            } else {
                                // Double.toString prints the full double rather than a fixed
                                // number of decimals, so ASU 20 shows about 0.0501187 followed by
                                // further digits.
                                sensor_data[mobilePos].value2 = Double.toString(1000000 * Math.pow(10, (signalStrengthValue * 2 - 113) / 10.0));
                            }
                        }
                    }
                    else {
                        // The non-GSM branch reports dBm directly.
                        signalStrengthValue = signalStrength.getCdmaDbm();
                        // Same guard as in the GSM branch.
                        if ((sensor_data != null) && (sensor_data[mobilePos] != null)) {
                            if (ssUnitSelected == 0) {
                                sensor_data[mobilePos].value2 = Integer.toString(signalStrengthValue);
                            } else {
                                // Double.toString switches to scientific form for values below
                                // 0.001, so -100 dBm, which gives 1000000 times 10 to the power
                                // -10, prints as 1.0E-4.
                                sensor_data[mobilePos].value2 = Double.toString(1000000 * Math.pow(10, signalStrengthValue / 10.0));
                            }
                        }
                    }
                }
            };
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_SIGNAL_STRENGTHS makes onSignalStrengthsChanged fire whenever the signal
            // changes. onDestroy passes LISTEN_NONE with the same listener to stop it.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
        else {
            // With hasCell false no listener is registered, so nothing writes the mobile tile's
            // reading.
            hasCell = false;
        }

        ////////////////////////////////////////////////////////////////////////////////////////////
        // Initialized tile view objects. //
        if (hasGyro) {
            // Available tiles get empty strings for the readings and the axis labels X, Y and Z.
            // Unavailable ones pass the na string in one slot, nulls elsewhere and false as the
            // last argument.
            gyroTile = new sensorTile(R.mipmap.gyro_icon, getString(R.string.Gyroscope), "",
                    getString(R.string.X), getString(R.string.Y), getString(R.string.Z),
                    "", "", "", true);
        } else {
            gyroTile = new sensorTile(R.mipmap.gyro_icon, getString(R.string.Gyroscope), "",
                    null, null, null, null, getString(R.string.na), null, false);
        }

        if (hasAcc) {
            accTile = new sensorTile(R.mipmap.acc_icon, getString(R.string.Accelerometer),
                    "", getString(R.string.X), getString(R.string.Y), getString(R.string.Z),
                    "", "", "", true);
        }
        else {
            accTile = new sensorTile(R.mipmap.acc_icon, getString(R.string.Accelerometer),
                    "", null, null, null, null, getString(R.string.na), null, false);
        }

        if (hasMag) {
            magTile = new sensorTile(R.mipmap.mag_icon, getString(R.string.MagneticSensor),
                    "", getString(R.string.X), getString(R.string.Y), getString(R.string.Z),
                    "", "", "", true);
        }
        else {
            magTile = new sensorTile(R.mipmap.mag_icon, getString(R.string.MagneticSensor),
                    "", null, null, null, null, getString(R.string.na), null, false);
        }

        if (hasStep) {
            stepTile = new sensorTile(R.mipmap.step_icon, getString(R.string.StepCounter),
                    null, null, null, null, null, "", null, true);
        }
        else {
            stepTile = new sensorTile(R.mipmap.step_icon, getString(R.string.StepCounter),
                    null, null, null, null, null, getString(R.string.na), null, false);
        }

        if (hasBaro) {
            baroTile = new sensorTile(R.mipmap.baro_icon, getString(R.string.Barometer),
                    "", null, null, null, null, "", null, true);
        }
        else {
            baroTile = new sensorTile(R.mipmap.baro_icon, getString(R.string.Barometer),
                    "", null, null, null, null, getString(R.string.na), null, false);
        }

        // The temperature tile counts as available if either the ambient sensor or the battery
        // receiver works. Its third line starts as the Ambient string, and the receiver replaces
        // it with the Battery string when no ambient sensor exists.
        if (!hasTemp && !hasBTemp) {
            tempTile = new sensorTile(R.mipmap.temp_icon, getString(R.string.TempSensor),
                    "", null, null, null, null, getString(R.string.na), null, false);
        }
        else {
            tempTile = new sensorTile(R.mipmap.temp_icon, getString(R.string.TempSensor),
                    "", null, null, null, "", null, getString(R.string.Ambient), true);

        }

        // The GPS tile is pre-filled from the last network fix with the same hemisphere formatting
        // as locationListener, so it shows a position before the first update arrives.
        if (hasGPS) {
            String lastLati = String.format(Locale.ENGLISH, "%.2f", Math.abs(lastLatitude));
            String lastLong = String.format(Locale.ENGLISH, "%.2f", Math.abs(lastLongitude));
            if (lastLatitude > 0)
                lastLati = (getString(R.string.N)) + lastLati;
            if (lastLatitude < 0)
                lastLati = (getString(R.string.S)) + lastLati;
            if (lastLongitude < 0)
                lastLong = (getString(R.string.W)) + lastLong;
            if (lastLongitude > 0)
                lastLong = (getString(R.string.E)) + lastLong;
            gpsTile = new sensorTile(R.mipmap.gps_icon, getString(R.string.GPS), "",
                    getString(R.string.Lati), null, getString(R.string.Long), lastLati, null, lastLong, true);
        } else {
            gpsTile = new sensorTile(R.mipmap.gps_icon, getString(R.string.GPS), "",
                    null, null, null, null, getString(R.string.na), null, false);
        }

        if (hasLight) {
            lightTile = new sensorTile(R.mipmap.light_icon, getString(R.string.LightSensor), "", null, null, null, null, "", null, true);
        }
        else {
            lightTile = new sensorTile(R.mipmap.light_icon, getString(R.string.LightSensor), "", null, null, null, null, getString(R.string.na), null, false);
        }

        if (hasBattery) {
            batteryTile = new sensorTile(R.mipmap.battery_icon, getString(R.string.Battery), "", null, null, null, "", null, null, true);
        } else {
            batteryTile = new sensorTile(R.mipmap.battery_icon, getString(R.string.Battery), null, null, null, null, null, getString(R.string.na), null, false);
        }
        if (hasMic) {
            soundTile = new sensorTile(R.mipmap.sound_icon, getString(R.string.SoundLevel), "", null, null, null, null, "", null, true);
        }
        else {
            soundTile = new sensorTile(R.mipmap.sound_icon, getString(R.string.SoundLevel), "", null, null, null, null, getString(R.string.na), null, false);
        }
        if (hasProx) {
            proxTile = new sensorTile(R.mipmap.proxi_icon, getString(R.string.Proximity), null, null, null, null, null, "", null, true);
        }
        else {
            // Unlike the other unavailable tiles, the proximity one passes no na string.
            proxTile = new sensorTile(R.mipmap.proxi_icon, getString(R.string.Proximity), null, null, null, null, null, null, null, false);
        }

        if (hasWifi) {
            wifiTile = new sensorTile(R.mipmap.wifi_icon, getString(R.string.WiFiSignal), "", null, null, null, null, "", null, true);
        }
        else {
            wifiTile = new sensorTile(R.mipmap.wifi_icon, getString(R.string.WiFiSignal), "", null, null, null, null, getString(R.string.na), null, false);
        }
        // This tile is built as available whatever hasCell holds.
        mobileTile = new sensorTile(R.mipmap.cellsig_icon, getString(R.string.MobileSignal), "", null, null, null, null, "", null, true);


        ////////////////////////////////////////////////////////////////////////////////////////////
        // Initialize the sensor_data array and use the grid view for display. //
        sensor_data = new sensorTile[] {
                gyroTile,
                accTile,
                magTile,
                stepTile,
                baroTile,
                tempTile,
                gpsTile,
                lightTile,
                batteryTile,
                soundTile,
                proxTile,
                wifiTile,
                mobileTile
        };

        // Set the visibility of the sensor tile based on user preference. //
        for (int i = 0; i < 13; i++) {
            // Code 0 leaves the show flag as the constructor set it, while a saved 1 or 2
            // overrides it. The loop needs all thirteen slots to be non-null, which the builders
            // above ensure, since every branch assigns its tile.
            if (showSensor[i] == 1)
                sensor_data[i].show = false;
            if (showSensor[i] == 2)
                sensor_data[i].show = true;
        }

        // The adapter gets the tile array here and again through adapter.data on every sensor
        // event. The grid reflects new strings only after notifyDataSetChanged runs.
        adapter = new sensorTileAdapter(this, R.layout.sensor_tile2, sensor_data);

        // The item click listener does nothing yet.
        sensorList.setOnItemClickListener(showSensorDetail);
        sensorList.setAdapter(adapter);
        ////////////////////////////////////////////////////////////////////////////////////////////////

        ////////////////////////////////////////////////////////////////////////////////////////////////
        // Set references for UI objects. //
        stUnit = (TextView)findViewById(R.id.settingUnitTxt);
        // These lookups must come before the seeding and the listeners below, which use every one
        // of these views.
        stArrow = (ImageView)findViewById(R.id.settingArrow);
        screenOn = (Switch)findViewById(R.id.screenSwitch);
        gravOn = (Switch)findViewById(R.id.gravSwitch);
        stManage = (TextView)findViewById(R.id.stManage);
        stManageArrow = (ImageView)findViewById(R.id.stManageArrow);
        stUnitLL = (LinearLayout)findViewById(R.id.stUnitLL);
        unitLL = (LinearLayout)findViewById(R.id.unitLL);

        angleUnit = (TextView)findViewById(R.id.angleUnit);
        angleLL = (LinearLayout)findViewById(R.id.angleLL);
        angleD = (RadioButton)findViewById(R.id.angleD);
        angleR = (RadioButton)findViewById(R.id.angleR);

        distUnit = (TextView)findViewById(R.id.distUnit);
        distLL = (LinearLayout)findViewById(R.id.distLL);
        distM = (RadioButton)findViewById(R.id.distM);
        distCm = (RadioButton)findViewById(R.id.distCm);
        distFt = (RadioButton)findViewById(R.id.distFt);
        distIn = (RadioButton)findViewById(R.id.distIn);

        baroUnit = (TextView)findViewById(R.id.baroUnit);
        pressureLL = (LinearLayout)findViewById(R.id.pressureLL);
        pressureKpa = (RadioButton)findViewById(R.id.pressureKpa);
        pressurePsi = (RadioButton)findViewById(R.id.pressurePsi);
        pressureHpa = (RadioButton)findViewById(R.id.pressureHpa);
        pressureAtm = (RadioButton)findViewById(R.id.pressureAtm);

        tempUnit = (TextView)findViewById(R.id.tempUnit);
        tempLL = (LinearLayout)findViewById(R.id.tempLL);
        tempC = (RadioButton)findViewById(R.id.tempC);
        tempF = (RadioButton)findViewById(R.id.tempF);
        tempK = (RadioButton)findViewById(R.id.tempK);

        ssUnit = (TextView)findViewById(R.id.ssUnit);
        ssLL = (LinearLayout)findViewById(R.id.ssLL);
        ssDb = (RadioButton)findViewById(R.id.ssDb);
        ssNw = (RadioButton)findViewById(R.id.ssNw);

        stManageLL = (LinearLayout)findViewById(R.id.stManageLL);
        manageLL = (LinearLayout)findViewById(R.id.manageLL);
        angleRG = (RadioGroup)findViewById(R.id.angleRG);
        distRG = (RadioGroup)findViewById(R.id.distRG);
        pressureRG = (RadioGroup)findViewById(R.id.pressureRG);
        tempRG = (RadioGroup)findViewById(R.id.tempRG);
        ssRG = (RadioGroup)findViewById(R.id.ssRG);

        mGyro = (Switch)findViewById(R.id.mGyro);
        mAcc = (Switch)findViewById(R.id.mAcc);
        mMag = (Switch)findViewById(R.id.mMag);
        mStep = (Switch)findViewById(R.id.mStep);
        mBaro = (Switch)findViewById(R.id.mBaro);
        mTemp = (Switch)findViewById(R.id.mTemp);
        mGps = (Switch)findViewById(R.id.mGps);
        mLight = (Switch)findViewById(R.id.mLight);
        mBattery = (Switch)findViewById(R.id.mBattery);
        mSound = (Switch)findViewById(R.id.mSound);
        mProx = (Switch)findViewById(R.id.mProx);
        mWifi = (Switch)findViewById(R.id.mWifi);
        mMobile = (Switch)findViewById(R.id.mMobile);

        // Seeds each radio group and the matching tile unit from the stored index. For angle and
        // signal, any nonzero value selects the second option; for the other groups an index
        // outside the range, such as 4 for distance, checks no button and leaves the unit label
        // unset.
        if (angleUnitSelected == 0) {
            angleD.setChecked(true);
            angleR.setChecked(false);
            sensor_data[gyroPos].unit = getString(R.string.degrees);
        }
        else {
            angleD.setChecked(false);
            angleR.setChecked(true);
            sensor_data[gyroPos].unit = getString(R.string.rads);
        }

        if (distUnitSelected == 0) {
            distM.setChecked(true);
            distCm.setChecked(false);
            distFt.setChecked(false);
            distIn.setChecked(false);
            sensor_data[accPos].unit = getString(R.string.ms2);
        }
        else if (distUnitSelected == 1) {
            distM.setChecked(false);
            distCm.setChecked(true);
            distFt.setChecked(false);
            distIn.setChecked(false);
            sensor_data[accPos].unit = getString(R.string.cms2);
        }
        else if (distUnitSelected == 2) {
            distM.setChecked(false);
            distCm.setChecked(false);
            distFt.setChecked(true);
            distIn.setChecked(false);
            sensor_data[accPos].unit = getString(R.string.fts2);
        }
        else if (distUnitSelected == 3) {
            distM.setChecked(false);
            distCm.setChecked(false);
            distFt.setChecked(false);
            distIn.setChecked(true);
            sensor_data[accPos].unit = getString(R.string.ins2);
        }

        if (tempUnitSelected == 0) {
            tempC.setChecked(true);
            tempF.setChecked(false);
            tempK.setChecked(false);
            sensor_data[tempPos].unit = getString(R.string.degreec);
        }
        else if (tempUnitSelected == 1) {
            tempC.setChecked(false);
            tempF.setChecked(true);
            tempK.setChecked(false);
            sensor_data[tempPos].unit = getString(R.string.degreef);
        }
        else if (tempUnitSelected == 2) {
            tempC.setChecked(false);
            tempF.setChecked(false);
            tempK.setChecked(true);
            sensor_data[tempPos].unit = getString(R.string.degreek);
        }

        if (pressureUnitSelected == 0) {
            pressureKpa.setChecked(true);
            pressurePsi.setChecked(false);
            pressureHpa.setChecked(false);
            pressureAtm.setChecked(false);
            sensor_data[baroPos].unit = getString(R.string.kPa);
        }
        else if (pressureUnitSelected == 1) {
            pressureKpa.setChecked(false);
            pressurePsi.setChecked(true);
            pressureHpa.setChecked(false);
            pressureAtm.setChecked(false);
            sensor_data[baroPos].unit = getString(R.string.psi);
        }
        else if (pressureUnitSelected == 2) {
            pressureKpa.setChecked(false);
            pressurePsi.setChecked(false);
            pressureHpa.setChecked(true);
            pressureAtm.setChecked(false);
            sensor_data[baroPos].unit = getString(R.string.hPa);
        }
        else if (pressureUnitSelected == 3) {
            pressureKpa.setChecked(false);
            pressurePsi.setChecked(false);
            pressureHpa.setChecked(false);
            pressureAtm.setChecked(true);
            sensor_data[baroPos].unit = getString(R.string.atm);
        }

        if (ssUnitSelected == 0) {
            ssDb.setChecked(true);
            ssNw.setChecked(false);
            sensor_data[wifiPos].unit = getString(R.string.dBm);
            sensor_data[mobilePos].unit = getString(R.string.dBm);
        }
        else {
            ssDb.setChecked(false);
            ssNw.setChecked(true);
            sensor_data[wifiPos].unit = getString(R.string.nW);
            sensor_data[mobilePos].unit = getString(R.string.nW);
        }
        // One refresh so that the seeded unit labels are drawn before any reading arrives.
        adapter.notifyDataSetChanged();

        // Switches are only ever set to checked here, never cleared. Their listeners are attached
        // further down, so these calls save nothing to the preferences.
        if (sensor_data != null) {
            if (sensor_data[gyroPos].show)
                mGyro.setChecked(true);
            if (sensor_data[accPos].show)
                mAcc.setChecked(true);
            if (sensor_data[magPos].show)
                mMag.setChecked(true);
            if (sensor_data[stepPos].show)
                mStep.setChecked(true);
            if (sensor_data[baroPos].show)
                mBaro.setChecked(true);
            if (sensor_data[tempPos].show)
                mTemp.setChecked(true);
            if (sensor_data[gpsPos].show)
                mGps.setChecked(true);
            if (sensor_data[lightPos].show)
                mLight.setChecked(true);
            if (sensor_data[batteryPos].show)
                mBattery.setChecked(true);
            if (sensor_data[soundPos].show)
                mSound.setChecked(true);
            if (sensor_data[proxPos].show)
                mProx.setChecked(true);
            if (sensor_data[wifiPos].show)
                mWifi.setChecked(true);
            if (sensor_data[mobilePos].show)
                mMobile.setChecked(true);
            if (includeGrav == 1)
                gravOn.setChecked(true);
        }

        stUnit.setTypeface(typeFace);
        screenOn.setTypeface(typeFace);
        gravOn.setTypeface(typeFace);
        stManage.setTypeface(typeFace);

        angleUnit.setTypeface(typeFace);
        distUnit.setTypeface(typeFace);
        baroUnit.setTypeface(typeFace);
        tempUnit.setTypeface(typeFace);
        ssUnit.setTypeface(typeFace);

        angleD.setTypeface(typeFace);
        angleR.setTypeface(typeFace);

        distM.setTypeface(typeFace);
        distCm.setTypeface(typeFace);
        distFt.setTypeface(typeFace);
        distIn.setTypeface(typeFace);

        pressureKpa.setTypeface(typeFace);
        pressurePsi.setTypeface(typeFace);
        pressureHpa.setTypeface(typeFace);
        pressureAtm.setTypeface(typeFace);

        tempC.setTypeface(typeFace);
        tempF.setTypeface(typeFace);
        tempK.setTypeface(typeFace);

        ssDb.setTypeface(typeFace);
        ssNw.setTypeface(typeFace);

        mGyro.setTypeface(typeFace);
        mAcc.setTypeface(typeFace);
        mMag.setTypeface(typeFace);
        mStep.setTypeface(typeFace);
        mBaro.setTypeface(typeFace);
        mTemp.setTypeface(typeFace);
        mGps.setTypeface(typeFace);
        mLight.setTypeface(typeFace);
        mBattery.setTypeface(typeFace);
        mSound.setTypeface(typeFace);
        mProx.setTypeface(typeFace);
        mWifi.setTypeface(typeFace);
        mMobile.setTypeface(typeFace);

        // Toggling either switch also collapses both settings panels and resets their arrows,
        // backgrounds and selected flags.
        screenOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                stManageLL.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                stUnitLL.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                stManageArrow.setImageResource(R.mipmap.arrow_r);
                stArrow.setImageResource(R.mipmap.arrow_r);
                unitLL.setVisibility(View.GONE);
                manageLL.setVisibility(View.GONE);
                stUnitSelected = false;
                stManageSelected = false;

                // Keep-screen-on lives only in the window flags and is not written to the
                // preferences.
                if (screenOn.isChecked())
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });

        gravOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                stManageLL.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                stUnitLL.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                stManageArrow.setImageResource(R.mipmap.arrow_r);
                stArrow.setImageResource(R.mipmap.arrow_r);
                unitLL.setVisibility(View.GONE);
                manageLL.setVisibility(View.GONE);
                stUnitSelected = false;
                stManageSelected = false;

                // The same 0 or 1 code is saved here and read back in onCreate. onSensorChanged
                // reads includeGrav on each accelerometer event, so a change applies at once,
                // while the gravity estimate keeps updating either way.
                if (gravOn.isChecked()) {
                    includeGrav = 1;
                    editor.putInt("includeGrav", 1);
                } else {
                    includeGrav = 0;
                    editor.putInt("includeGrav", 0);
                }
                editor.commit();
            }
        });

        //// Handle switch changes. ////
        mGyro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each visibility switch follows one pattern: copy its state into the tile's show
                // flag, save 2 for shown or 1 for hidden under the tile's key, commit, then
                // refresh the grid so the tile appears or disappears at once.
                sensor_data[gyroPos].show = mGyro.isChecked();
                if (mGyro.isChecked())
                    editor.putInt("showGyro", 2);
                else
                    editor.putInt("showGyro", 1);
                editor.commit();
                adapter.notifyDataSetChanged();
            }
        });

        mAcc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sensor_data[accPos].show = mAcc.isChecked();
                if (mAcc.isChecked())
                    editor.putInt("showAcc", 2);
                else
                    editor.putInt("showAcc", 1);
                editor.commit();
                adapter.notifyDataSetChanged();
            }
        });

        mMag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sensor_data[magPos].show = mMag.isChecked();
                if (mMag.isChecked())
                    editor.putInt("showMag", 2);
                else
                    editor.putInt("showMag", 1);
                editor.commit();
                adapter.notifyDataSetChanged();
            }
        });

        mStep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sensor_data[stepPos].show = mStep.isChecked();
                if (mStep.isChecked())
                    editor.putInt("showStep", 2);
                else
                    editor.putInt("showStep", 1);
                editor.commit();
                adapter.notifyDataSetChanged();
            }
        });

        mBaro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sensor_data[baroPos].show = mBaro.isChecked();
                if (mBaro.isChecked())
                    editor.putInt("showBaro", 2);
                else
                    editor.putInt("showBaro", 1);
                editor.commit();
                adapter.notifyDataSetChanged();
            }
        });

        mTemp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Hiding the tile leaves the ambient sensor and the battery receiver writing into
                // it.
                sensor_data[tempPos].show = mTemp.isChecked();
                if (mTemp.isChecked())
                    editor.putInt("showTemp", 2);
                else
                    editor.putInt("showTemp", 1);
                editor.commit();
                adapter.notifyDataSetChanged();
            }
        });

        mGps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Hiding the GPS tile does not stop location updates; locationListener keeps
                // writing the hidden tile.
                sensor_data[gpsPos].show = mGps.isChecked();
                if (mGps.isChecked())
                    editor.putInt("showGps", 2);
                else
                    editor.putInt("showGps", 1);
                editor.commit();
                adapter.notifyDataSetChanged();
            }
        });

        mLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sensor_data[lightPos].show = mLight.isChecked();
                if (mLight.isChecked())
                    editor.putInt("showLight", 2);
                else
                    editor.putInt("showLight", 1);
                editor.commit();
                adapter.notifyDataSetChanged();
            }
        });

        mBattery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sensor_data[batteryPos].show = mBattery.isChecked();
                if (mBattery.isChecked())
                    editor.putInt("showBattery", 2);
                else
                    editor.putInt("showBattery", 1);
                editor.commit();
                adapter.notifyDataSetChanged();
            }
        });

        mSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Hiding the sound tile leaves the meter and its poller running.
                sensor_data[soundPos].show = mSound.isChecked();
                if (mSound.isChecked())
                    editor.putInt("showSound", 2);
                else
                    editor.putInt("showSound", 1);
                editor.commit();
                adapter.notifyDataSetChanged();
            }
        });

        mProx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sensor_data[proxPos].show = mProx.isChecked();
                if (mProx.isChecked())
                    editor.putInt("showProx", 2);
                else
                    editor.putInt("showProx", 1);
                editor.commit();
                adapter.notifyDataSetChanged();
            }
        });

        mWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Hiding the Wi-Fi tile leaves its poller running every 500 ms.
                sensor_data[wifiPos].show = mWifi.isChecked();
                if (mWifi.isChecked())
                    editor.putInt("showWifi", 2);
                else
                    editor.putInt("showWifi", 1);
                editor.commit();
                adapter.notifyDataSetChanged();
            }
        });

        mMobile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Hiding the mobile tile does not unregister phoneStateListener.
                sensor_data[mobilePos].show = mMobile.isChecked();
                if (mMobile.isChecked())
                    editor.putInt("showMobile", 2);
                else
                    editor.putInt("showMobile", 1);
                editor.commit();
                adapter.notifyDataSetChanged();
            }
        });

        angleRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The unit label changes at once, but the three gyroscope values keep the old unit
                // until the next gyroscope event converts again from rad/s.
                if (i == angleD.getId()) {
                    angleUnitSelected = 0;
                    sensor_data[gyroPos].unit = getString(R.string.degrees);
                }
                else if (i == angleR.getId()) {
                    angleUnitSelected = 1;
                    sensor_data[gyroPos].unit = getString(R.string.rads);
                }
                // If no branch matches, the previous index is saved again unchanged. The same
                // holds for the other radio groups.
                editor.putInt("angleUnit", angleUnitSelected);
                editor.commit();
            }
        });

        distRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Accelerometer readings are converted from m/s² on each event, so the tile's
                // values switch to the new unit with the next event.
                if (i == distM.getId()) {
                    distUnitSelected = 0;
                    sensor_data[accPos].unit = getString(R.string.ms2);
                }
                else if (i == distCm.getId()) {
                    distUnitSelected = 1;
                    sensor_data[accPos].unit = getString(R.string.cms2);
                }
                else if (i == distFt.getId()) {
                    distUnitSelected = 2;
                    sensor_data[accPos].unit = getString(R.string.fts2);
                }
                else if (i == distIn.getId()) {
                    distUnitSelected = 3;
                    sensor_data[accPos].unit = getString(R.string.ins2);
                }
                editor.putInt("distUnit", distUnitSelected);
                editor.commit();
            }
        });

        pressureRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Option 2 leaves readings as the sensor gives them in hPa; the other options
                // scale from hPa in onSensorChanged.
                if (i == pressureKpa.getId()) {
                    pressureUnitSelected = 0;
                    sensor_data[baroPos].unit = getString(R.string.kPa);
                }
                else if (i == pressurePsi.getId()) {
                    pressureUnitSelected = 1;
                    sensor_data[baroPos].unit = getString(R.string.psi);
                }
                else if (i == pressureHpa.getId()) {
                    pressureUnitSelected = 2;
                    sensor_data[baroPos].unit = getString(R.string.hPa);
                }
                else if (i == pressureAtm.getId()) {
                    pressureUnitSelected = 3;
                    sensor_data[baroPos].unit = getString(R.string.atm);
                }
                editor.putInt("pressureUnit", pressureUnitSelected);
                editor.commit();
            }
        });

        tempRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Without an ambient sensor the battery value is converted right here from bTempc,
                // because the receiver runs again only when the battery state changes. With an
                // ambient sensor, its next event does the conversion.
                if (i == tempC.getId()) {
                    if (!hasTemp)
                        sensor_data[tempPos].value1 = String.format(Locale.ENGLISH,
                                "%.1f", bTempc);
                    tempUnitSelected = 0;
                    sensor_data[tempPos].unit = getString(R.string.degreec);
                }
                else if (i == tempF.getId()) {
                    if (!hasTemp)
                        sensor_data[tempPos].value1 = String.format(Locale.ENGLISH,
                                "%.1f", (bTempc * 9 / 5) + 32);
                    tempUnitSelected = 1;
                    sensor_data[tempPos].unit = getString(R.string.degreef);
                }
                else if (i == tempK.getId()) {
                    tempUnitSelected = 2;
                    sensor_data[tempPos].unit = getString(R.string.degreek);
                    if (!hasTemp)
                        sensor_data[tempPos].value1 = String.format(Locale.ENGLISH,
                                "%.1f", bTempc + 273.15f);
                }
                editor.putInt("tempUnit", tempUnitSelected);
                editor.commit();
            }
        });

        ssRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The Wi-Fi poller rewrites both its value and its unit on every tick. The mobile
                // value keeps its old scale until the next signal-strength callback rewrites it.
                if (i == ssDb.getId()) {
                    ssUnitSelected = 0;
                    sensor_data[wifiPos].unit = getString(R.string.dBm);
                    sensor_data[mobilePos].unit = getString(R.string.dBm);
                }
                else if (i == ssNw.getId()) {
                    ssUnitSelected = 1;
                    sensor_data[wifiPos].unit = getString(R.string.nW);
                    sensor_data[mobilePos].unit = getString(R.string.nW);
                }
                editor.putInt("ssUnit", ssUnitSelected);
                editor.commit();
            }
        });

        logoAbout = (ImageView) findViewById(R.id.logo_about);
        logoAbout.setImageResource(R.mipmap.logo_about);

        tab3Title = (TextView) findViewById(R.id.tab3Title);
        tab3Title.setTypeface(typeFacetitle);
        tab3Ver = (TextView) findViewById(R.id.tab3Ver);
        tab3Ver.setTypeface(typeFaceVer);
        tab3Email = (TextView) findViewById(R.id.tab3Email);
        tab3Email.setTypeface(typeFaceEC);
        tab3Copyright = (TextView) findViewById(R.id.tab3Copyright);
        tab3Copyright.setTypeface(typeFaceEC);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores what onPause released, but only for sources whose has flag is true. Location is
        // requested again from GPS_PROVIDER alone, and the fine-location permission is checked
        // again because it can change while the activity is paused.
        mAdView.resume();
        if (hasGyro)
            mySensorManager.registerListener(this, gyroscope , SensorManager.SENSOR_DELAY_NORMAL);
        if (hasAcc)
            mySensorManager.registerListener(this, accelerometer , SensorManager.SENSOR_DELAY_NORMAL);
        if (hasMag)
            mySensorManager.registerListener(this, magnetic , SensorManager.SENSOR_DELAY_NORMAL);
        if (hasStep)
            mySensorManager.registerListener(this, stepcount , SensorManager.SENSOR_DELAY_NORMAL);
        if (hasBaro)
            mySensorManager.registerListener(this, barometer , SensorManager.SENSOR_DELAY_NORMAL);
        if (hasTemp)
            mySensorManager.registerListener(this, tempSensor , SensorManager.SENSOR_DELAY_NORMAL);

        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED))
            locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, locationListener );

        if (hasLight)
            mySensorManager.registerListener(this, lightSensor , SensorManager.SENSOR_DELAY_NORMAL);
        // Registration is not tied to hasBattery, unlike the sensor registrations above.
        registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        if (hasMic)
            soundMeter.start();
        if (hasProx)
            mySensorManager.registerListener(this, proxSensor , SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdView.pause();
        // unregisterListener with only the listener argument drops every sensor this activity
        // registered, so no checks per flag are needed.
        mySensorManager.unregisterListener(this);
        // Pairs with the registration made in onResume.
        unregisterReceiver(batteryInfoReceiver);

        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED))
            locationManager.removeUpdates(locationListener);

        if (hasMic)
            soundMeter.stop();
    }

    /**
     * Ends the sound, Wi-Fi and refresh threads and removes the signal listener, so that none of
     * them keeps this activity alive once it is finished or recreated.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the fields to null is all that stops each loop. A thread notices on its next
        // wake, after at most one more sleep and one more post.
        soundRunner = null;
        wifiRunner = null;
        sensorRunner = null;
        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Interface for sensor event observer settings //
    public void onSensorChanged(SensorEvent e) {
        // Called on the main thread for every registered sensor. Each branch converts one sensor's
        // values and writes its tile's strings, then the shared tail makes sure the refresh loop
        // is running.
        int type = e.sensor.getType();

        // Gyroscope values //
        if (type ==  Sensor.TYPE_GYROSCOPE) {
            // Values arrive in rad/s. Angle option 0 converts them, so 1.0 rad/s becomes 57.30
            // deg/s, and option 1 leaves them as they are.
            xGyro = e.values[0];
            yGyro = e.values[1];
            zGyro = e.values[2];

            if (angleUnitSelected == 0) {
                xGyro = xGyro * 180 / (float) Math.PI;
                yGyro = yGyro * 180 / (float) Math.PI;
                zGyro = zGyro * 180 / (float) Math.PI;
            }
            sensor_data[gyroPos].value1 = String.format(Locale.ENGLISH,"%.2f", xGyro);
            sensor_data[gyroPos].value2 = String.format(Locale.ENGLISH,"%.2f", yGyro);
            sensor_data[gyroPos].value3 = String.format(Locale.ENGLISH,"%.2f", zGyro);
            // Positive values get an explicit + sign; zero gets none, and negatives already carry
            // their minus sign from the formatter.
            if (xGyro > 0)
                sensor_data[gyroPos].value1 = "+" + sensor_data[gyroPos].value1;
            if (yGyro > 0)
                sensor_data[gyroPos].value2 = "+" + sensor_data[gyroPos].value2;
            if (zGyro > 0)
                sensor_data[gyroPos].value3 = "+" + sensor_data[gyroPos].value3;
        }

        // Accelerometer values //
        if (type == Sensor.TYPE_ACCELEROMETER) {
            xAcc = e.values[0];
            yAcc = e.values[1];
            zAcc = e.values[2];
            // Estimate the gravity vector.
            xGrav = 0.8f * xGrav + (1 - 0.8f) * xAcc;
            // Exponential low-pass with weight 0.8 on the old estimate. The estimate starts at 0,
            // so a still phone reading 9.81 on z has an estimate of 1.96 after one event and 9.81
            // times (1 - 0.8 to the power n) after n events, about 8.76 after ten; until then the
            // subtraction leaves part of gravity in the shown value.
            yGrav = 0.8f * yGrav + (1 - 0.8f) * yAcc;
            zGrav = 0.8f * zGrav + (1 - 0.8f) * zAcc;
            // Remove gravity from linear acceleration.
            if (includeGrav==0) {
                // Subtraction happens before unit conversion, so the estimate stays in m/s²
                // whatever unit is selected.
                xAcc -= xGrav;
                yAcc -= yGrav;
                zAcc -= zGrav;
            }
            // Convert m/s2 to cm, ft, or in.
            if (distUnitSelected == 1) {
                xAcc *= 100;
                yAcc *= 100;
                zAcc *= 100;
            }
            if (distUnitSelected == 2) {
                // m/s² to ft/s² through 100 cm per m over 30.48 cm per ft: 9.81 gives 32.19.
                // Inches below use 2.54 cm, so 9.81 gives 386.22.
                xAcc = xAcc * 100 / 30.48f;
                yAcc = yAcc * 100 / 30.48f;
                zAcc = zAcc * 100 / 30.48f;
            }
            if (distUnitSelected == 3) {
                xAcc = xAcc * 100 / 2.54f;
                yAcc = yAcc * 100 / 2.54f;
                zAcc = zAcc * 100 / 2.54f;
            }
            sensor_data[accPos].value1 = String.format(Locale.ENGLISH,"%.2f", xAcc);
            sensor_data[accPos].value2 = String.format(Locale.ENGLISH,"%.2f", yAcc);
            sensor_data[accPos].value3 = String.format(Locale.ENGLISH,"%.2f", zAcc);
            if (xAcc > 0)
                sensor_data[accPos].value1 = "+" + sensor_data[accPos].value1;
            if (yAcc > 0)
                sensor_data[accPos].value2 = "+" + sensor_data[accPos].value2;
            if (zAcc > 0)
                sensor_data[accPos].value3 = "+" + sensor_data[accPos].value3;
        }

        // Magnetic field values (microTesla) //
        if (type == Sensor.TYPE_MAGNETIC_FIELD) {
            // Shown exactly as the sensor gives them, with two decimals and the same explicit sign
            // rule as the other axes.
            xMag = e.values[0];
            yMag = e.values[1];
            zMag = e.values[2];
            sensor_data[magPos].value1 = String.format(Locale.ENGLISH,"%.2f", xMag);
            sensor_data[magPos].value2 = String.format(Locale.ENGLISH,"%.2f", yMag);
            sensor_data[magPos].value3 = String.format(Locale.ENGLISH,"%.2f", zMag);
            if (xMag > 0)
                sensor_data[magPos].value1 = "+" + sensor_data[magPos].value1;
            if (yMag > 0)
                sensor_data[magPos].value2 = "+" + sensor_data[magPos].value2;
            if (zMag > 0)
                sensor_data[magPos].value3 = "+" + sensor_data[magPos].value3;
        }

        // Step counter //
        if (type == Sensor.TYPE_STEP_COUNTER) {
            // Printed with no decimals, since the counter reports whole steps as a float.
            step = e.values[0];
            sensor_data[stepPos].value2 = String.format(Locale.ENGLISH,"%.0f", step);
        }

        // Barometer values (convert to KPa, PSI, and atm) //
        if (type == Sensor.TYPE_PRESSURE) {
            // The raw value is in hPa. Example 1013.25: option 0 gives 101.33 kPa, option 1 gives
            // 14.70 psi, option 3 gives 1.00 atm, and option 2 prints 1013.25 unchanged.
            pressure = e.values[0];
            if (pressureUnitSelected == 0)
                pressure = pressure/10;
            if (pressureUnitSelected == 1)
                pressure = pressure*0.014503774f;
            if (pressureUnitSelected == 3)
                pressure = pressure*0.0009869232f;
            sensor_data[baroPos].value2 = String.format(Locale.ENGLISH,"%.2f", pressure);
        }

        // Temperature sensor values (converted to F and K) //
        if (type == Sensor.TYPE_AMBIENT_TEMPERATURE) {
            // Example 25.0: 77.00 with option 1 and 298.15 with option 2. This path prints two
            // decimals, while the battery fallback prints one.
            temperature = e.values[0];
            if (tempUnitSelected == 1)
                temperature = (temperature * 9/5) + 32;
            if (tempUnitSelected == 2)
                temperature += 273.15f;

            sensor_data[tempPos].value1 = String.format(Locale.ENGLISH,"%.2f", temperature);
            sensor_data[tempPos].value3 = "Ambient";
        }

        // Light sensor value.
        if (type == Sensor.TYPE_LIGHT) {
            // Printed with no decimals and no conversion.
            lightIntensity = e.values[0];
            sensor_data[lightPos].value2 = String.format(Locale.ENGLISH,"%.0f", lightIntensity);
        }

        // Proximity sensor values
        if (type == Sensor.TYPE_PROXIMITY) {
            prox = e.values[0];
            // Any reading above 0 counts as far; exactly 0 counts as near.
            sensor_data[proxPos].value2 = getString(R.string.near);
            if (prox > 0)
                sensor_data[proxPos].value2 = getString(R.string.far);
        }

        // Reassigned on every event so that the adapter reads the current array.
        adapter.data = sensor_data;

        // This thread is started only on the first sensor event; later events skip it. It posts
        // notifyDataSetChanged to the main thread every updateDelaytime ms (83 ms, about 12 times
        // a second) until onDestroy clears sensorRunner. The sound, Wi-Fi, mobile, battery and
        // location writers never notify the adapter themselves. Their values reach the screen only
        // through this loop or through the notify calls made when a switch is toggled.
        final Runnable listUpdater = new Runnable() {
            public void run() {
                adapter.notifyDataSetChanged();
            }
        };

        // A new Runnable is made on every event, but only the one captured by the thread at the
        // first event is ever posted.
        if (sensorRunner == null) {
            sensorRunner = new Thread(){
                @Override
                public void run(){
                    while(sensorRunner != null){
                        try{
                            Thread.sleep(updateDelaytime);
                        }
                        catch (InterruptedException e){
                            e.printStackTrace();
                        }
                        sensorHandler.post(listUpdater);
                    }
                }
            };
            sensorRunner.start();
        }

    }

    /**
     * Accuracy changes are ignored; tiles keep showing values whatever accuracy the sensor
     * reports.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }
    // END Sensor change interface
    //////////////////////////////////////////////////////////////////////////////////////////////

    ////////// onClick events for the system setting options //////////////////////////////////////
    public void changeUnit(View v) {
        // Works like an accordion: opening the unit panel collapses the management panel and
        // clears its flag, while closing it changes only its own views. The flag flips at the end
        // in both cases.
        if (!stUnitSelected) {
            stUnitLL.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tabGrey));
            stManageLL.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            stManageArrow.setImageResource(R.mipmap.arrow_r);
            stArrow.setImageResource(R.mipmap.arrow_d);
            stManageSelected = false;
            unitLL.setVisibility(View.VISIBLE);
            manageLL.setVisibility(View.GONE);
        }
        else {
            stUnitLL.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            stArrow.setImageResource(R.mipmap.arrow_r);
            unitLL.setVisibility(View.GONE);
        }
        stUnitSelected = !stUnitSelected;
    }

    public void manageSensors(View v) {
        // Mirror of changeUnit for the sensor-management panel: opening it collapses the unit
        // panel and clears stUnitSelected.
        if (!stManageSelected) {
            stManageLL.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tabGrey));
            stUnitLL.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            stManageArrow.setImageResource(R.mipmap.arrow_d);
            stArrow.setImageResource(R.mipmap.arrow_r);
            stUnitSelected = false;
            unitLL.setVisibility(View.GONE);
            manageLL.setVisibility(View.VISIBLE);
        }
        else {
            stManageLL.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            stManageArrow.setImageResource(R.mipmap.arrow_r);
            manageLL.setVisibility(View.GONE);
        }
        stManageSelected = !stManageSelected;

    }

    /**
     * Each of the five unit-header methods highlights its own header, sets the other four to white
     * and shows only its own option list, so exactly one list is visible after any of them runs.
     */
    public void angleUnitChange(View v) {
        angleUnit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.activeTitleBgColor));
        distUnit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        baroUnit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        tempUnit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        ssUnit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

        angleLL.setVisibility(View.VISIBLE);
        distLL.setVisibility(View.GONE);
        pressureLL.setVisibility(View.GONE);
        tempLL.setVisibility(View.GONE);
        ssLL.setVisibility(View.GONE);
    }

    /**
     * Same pattern as angleUnitChange, selecting the distance header and list.
     */
    public void distUnitChange(View v) {
        angleUnit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        distUnit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.activeTitleBgColor));
        baroUnit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        tempUnit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        ssUnit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

        angleLL.setVisibility(View.GONE);
        distLL.setVisibility(View.VISIBLE);
        pressureLL.setVisibility(View.GONE);
        tempLL.setVisibility(View.GONE);
        ssLL.setVisibility(View.GONE);
    }

    /**
     * Same pattern, selecting the pressure header and list.
     */
    public void pressureUnitChange(View v) {
        angleUnit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        distUnit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        baroUnit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.activeTitleBgColor));
        tempUnit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        ssUnit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

        angleLL.setVisibility(View.GONE);
        distLL.setVisibility(View.GONE);
        pressureLL.setVisibility(View.VISIBLE);
        tempLL.setVisibility(View.GONE);
        ssLL.setVisibility(View.GONE);
    }

    /**
     * Same pattern, selecting the temperature header and list.
     */
    public void tempUnitChange(View v) {
        angleUnit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        distUnit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        baroUnit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        tempUnit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.activeTitleBgColor));
        ssUnit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

        angleLL.setVisibility(View.GONE);
        distLL.setVisibility(View.GONE);
        pressureLL.setVisibility(View.GONE);
        tempLL.setVisibility(View.VISIBLE);
        ssLL.setVisibility(View.GONE);
    }

    /**
     * Same pattern, selecting the signal-strength header and list.
     */
    public void ssUnitChange(View v) {
        angleUnit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        distUnit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        baroUnit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        tempUnit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        ssUnit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.activeTitleBgColor));

        angleLL.setVisibility(View.GONE);
        distLL.setVisibility(View.GONE);
        pressureLL.setVisibility(View.GONE);
        tempLL.setVisibility(View.GONE);
        ssLL.setVisibility(View.VISIBLE);
    }

    public void rateUs(View v) {
        // Builds a market link from the clicked view's package name, which is this app's, so the
        // intent opens this app's store page in whatever installed app handles that scheme.
        Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + v.getContext().getPackageName()));
        startActivity(rateIntent);
    }

}
