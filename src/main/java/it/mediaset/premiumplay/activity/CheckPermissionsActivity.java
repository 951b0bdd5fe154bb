/*
 * Startup gate that loads the app's label properties, gets the needed runtime permissions, and
 * makes sure the player benchmark is current before opening HomeActivity and finishing itself.
 * onCreate reads local labels and, when online, asks ServerDataManager for server properties with
 * this activity as listener; offline it calls onPropertiesLoaded directly. onPropertiesLoaded then
 * either requests missing permissions (Android M and later) or checks an update flag (older
 * systems). Every success path ends in startBenchmark, while a denial or an outdated system ends
 * in a non-cancelable warning dialog.
 */
package it.mediaset.premiumplay.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.View;

import com.telvanex.voplayer.VOPlayer;

import it.mediaset.premiumplay.MyConstants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.dialog.PermissionWarningDialog;
import it.mediaset.premiumplay.interfaces.PropertiesRequestListener;
import it.mediaset.premiumplay.utils.NetworkUtil;
import it.mediaset.premiumplay.utils.ReadProperties;

import java.util.ArrayList;
import java.util.List;

public class CheckPermissionsActivity extends FragmentActivity implements PropertiesRequestListener {
    //- PRIVATE CONSTANTS
    //--------------------------------------------------------------------------------------------
    private final int REQUEST_CODE_FOR_PERMISSION = 99;
    //- PRIVATE VARIABLES
    //--------------------------------------------------------------------------------------------
    private ServerDataManager mServerDataManager;

    //- METHODS
    //--------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (MyConstants.LOG_IS_ENABLED) Log.v(MyConstants.LOG_TAG, "CheckPermissionsActivity - onCreate()");
        super.onCreate(savedInstanceState);
        // Tablets are locked to landscape and phones to portrait; the SENSOR variants still let
        // the screen flip within that orientation.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        mServerDataManager = ServerDataManager.getInstance();
        // The data store must be initialised before the data model is used, and the local labels
        // are stored first so onPropertiesLoaded can read its keys even when the server is never
        // contacted.
        mServerDataManager.initDataStore(this);
        ReadProperties readerProp = new ReadProperties(this);
        mServerDataManager.getDataModel().setPropertiesList(readerProp.labelBaseRead());
        // Offline, the server request is skipped and the flow continues at once with the local
        // labels only.
        if (!NetworkUtil.getConnectivityStatus(this, false).equals(NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED)) {
            mServerDataManager.requestProperties(this);
        }else{
            onPropertiesLoaded();
        }
    }

    @Override
    public void onPropertiesLoaded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissionForAndroid();
        } else {
            // On pre-M devices a label value of "false" turns the version check off and lets every
            // device through; otherwise KitKat (API 19) and later continue, and older systems get
            // the dialog with the update text.
            if(mServerDataManager.getDataModel().getPropertiesList().get("app.label.android.update.check.version").equalsIgnoreCase("false")){
                startBenchmark();
            }else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    startBenchmark();
                }else{
                    showPermissionWarningDialog(mServerDataManager.getDataModel().getPropertiesList().get("app.label.android.update.text"));
                }
            }
        }
    }

    private void showPermissionWarningDialog(String message) {
        final PermissionWarningDialog mPermissionWarningDialog = new PermissionWarningDialog(this);
        mPermissionWarningDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPermissionWarningDialog.dismiss();
                // Forza l'applicazione a passare in background (o qualcosa di simile)
                Intent i = new Intent();
                // Launching the HOME intent brings up the launcher; this activity is not finished,
                // so it stays in the back stack behind it.
                i.setAction(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
            }
        });
        // A null or empty message leaves the dialog's own text unchanged.
        if(message != null && message.length() > 0){
            mPermissionWarningDialog.setDialogMessage(message);
        }
        // With cancel disabled, the button is the only way to close the dialog, so the user cannot
        // get past it by pressing back.
        mPermissionWarningDialog.setCancelable(false);
        // Guards against adding the same dialog fragment twice.
        if (!mPermissionWarningDialog.isAdded()) {
            mPermissionWarningDialog.show(getSupportFragmentManager(), "PermissionWarningDialog");
        }
    }

    /**
     * Builds a list of only the permissions from this fixed set that are not yet granted, so the
     * system prompt asks for nothing already held.
     */
    private void checkPermissionForAndroid() {
        List<String> list = new ArrayList<String>();
        if( PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if( PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if( PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED){
            list.add(Manifest.permission.BLUETOOTH);
        }
        if( PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED){
            list.add(Manifest.permission.BLUETOOTH_ADMIN);
        }
        if( PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED){
            list.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }
        if( PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED){
            list.add(Manifest.permission.ACCESS_WIFI_STATE);
        }
        if( PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED){
            list.add(Manifest.permission.WAKE_LOCK);
        }
        if( PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED){
            list.add(Manifest.permission.INTERNET);
        }
        if(list.size() > 0){
            String[] permissionMissing = new String[list.size()];
            // Passing a correctly sized array lets toArray fill it in place.
            permissionMissing = list.toArray(permissionMissing);
            // The request is asynchronous; the outcome arrives later in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissionMissing, REQUEST_CODE_FOR_PERMISSION);
        }else{
            startBenchmark();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean somePermissionDenied = false;
        switch (requestCode) {
            case REQUEST_CODE_FOR_PERMISSION:
                // Here the response is always one and only
                for (int permissionResult: grantResults) {
                    // PERMISSION_DENIED is negative and PERMISSION_GRANTED is zero, so for
                    // grantResults {0, -1} the loop marks a denial at the second entry and stops.
                    if (permissionResult < 0) {
                        somePermissionDenied = true;
                        break;
                    }
                }
                break;
        }
        //if some permission has been denied
        if(somePermissionDenied){
            // An empty grantResults array, as when the request is interrupted, finds no denial and
            // so continues to startBenchmark.
            showPermissionWarningDialog(getString(R.string.app_user_permission_denied));
        }else{
            startBenchmark();
        }
    }

    /**
     * Check if late benchmark is constistent
     */
    private void startBenchmark() {
        // When the stored benchmark is current, HomeActivity opens straight away without running a
        // new one.
        boolean mIsBenchmarkConsistent = VOPlayer.isPlatformBenchmarkUpToDate(getApplicationContext());
        if (mIsBenchmarkConsistent) {
            startActivity(new Intent(CheckPermissionsActivity.this, HomeActivity.class));
            this.finish();
        } else {
            // Otherwise the benchmark runs on a background thread, and onPostExecute, which runs
            // on the main thread, opens HomeActivity only after it has finished.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPostExecute(Void aVoid) {
                    startActivity(new Intent(CheckPermissionsActivity.this, HomeActivity.class));
                    CheckPermissionsActivity.this.finish();
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    VOPlayer.runPlatformBenchmark(CheckPermissionsActivity.this.getApplicationContext(), false, true);
                    return null;
                }
            }.execute();
        }
    }
}
