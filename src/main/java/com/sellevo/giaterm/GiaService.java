/*
 * Runs as a foreground service that owns the network session, the GPS listener and the Bluetooth
 * OBD link, and reports their state to the UI through uiHandler. onCreate starts GPS when location
 * permission is granted, opens the server connection from terminalSetup, publishes both into G and
 * posts the ongoing notification. tryConnectToObdDevice replaces any earlier Bluetooth session and
 * starts a polling loop: each finished ECU read updates the shared ObdData, posts it and queues
 * the next read. The constructor copies G.activity and G.uiHandler, so both must be set before the
 * service is created.
 */
package com.sellevo.giaterm;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.sellevo.giaterm.bluetooth.BluetoothSession;
import com.sellevo.giaterm.data.ObdData;
import com.sellevo.giaterm.gps.GpsListener;
import com.sellevo.giaterm.log.ILogger;
import com.sellevo.giaterm.net.NetSession;
import com.sellevo.giaterm.obd.OBDComm;
import com.sellevo.giaterm.obd.OBDCommand;

/**
 * Messages sent to uiHandler: MESSAGE_CONNECTION_STATE carries the new network state,
 * MESSAGE_ELM_STATE carries Integer 0 or 1 for OBD link status, and MESSAGE_OBD_DATA carries the
 * current ObdData.
 */
public class GiaService extends Service {
    /**
     * Clients bound in the same process cast the returned IBinder to this class and call
     * getService to reach the running instance.
     */
    public class LocalBinder extends Binder {
        GiaService getService() {
            return GiaService.this;
        }
    }
    private Context context;
    private Handler uiHandler;
    private final IBinder binder;
    private GpsListener gpsListener;
    private NetSession netSession;
    private BluetoothSession btSession;
    private OBDComm ecuReader;
    private ObdData obdData;

    public GiaService() {
        // The context is cast to Activity in the Bluetooth logger, so it must be the activity and
        // not just any Context.
        this.context = G.activity;
        this.uiHandler = G.uiHandler;
        this.binder = new LocalBinder();
    }
    @Override
    public void onCreate() {
        // GPS starts only when fine location is granted; otherwise G.gpsListener is left as it
        // was.
        if ( ActivityCompat.checkSelfPermission( context, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED
                && this.gpsListener == null ) {
            this.gpsListener = new GpsListener();
            gpsListener.start();
            G.gpsListener = gpsListener;
        }
        // Any earlier session is shut down before a new one replaces it, so only one server
        // connection stays open.
        if ( this.netSession != null ) {
            netSession.shutdown();
            netSession = null;
        }
        this.netSession = new NetSession(G.terminalSetup.getServerIp(), G.terminalSetup.getServerPort());
        // Each state change is wrapped in a message to the UI handler, so the activity handles it
        // on its own thread whatever thread the session reports from.
        netSession.setOnConnectionStateChangedListener(newState -> {
            Message msg = uiHandler.obtainMessage(MainActivity.MESSAGE_CONNECTION_STATE, newState);
            msg.sendToTarget();
        });
        netSession.connect();
        G.netSession = this.netSession;
        toForeground();
    }
    public void tryConnectToObdDevice(String address) {
        // Reports the link as down first. A fresh ObdData means values from an earlier device are
        // not carried over.
        uiHandler.obtainMessage(MainActivity.MESSAGE_ELM_STATE, 0).sendToTarget();
        obdData = new ObdData();
        if ( this.btSession != null ) {
            btSession.shutdown();
            btSession = null;
        }
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice( address );
        // Collects every log line for this connection, and the whole text is set on the view each
        // time. Appends run only on the UI thread, so the builder is never used by two threads at
        // once.
        StringBuilder sb = new StringBuilder();
        ILogger btLogger = new ILogger() {
            @Override
            public void log(int verbosityLevel, String msg) {
                ((Activity)context).runOnUiThread(() -> {
                    sb.append(msg).append("\n");
                    ((TextView) ((Activity)context).findViewById(R.id.bt_command_result)).setText(sb);
                });
            }
        };
        btSession = new BluetoothSession(device, true, btLogger);
        btSession.setOnConnectionStateChangeListener((state) -> {
            if ( state == BluetoothSession.ConnectionState.CONNECTED ) {
                // Each CONNECTED state builds a new reader that scans only speed and engine RPM.
                ecuReader = new OBDComm();
                ecuReader.enableScan(OBDCommand.SPEED);
                ecuReader.enableScan(OBDCommand.ENGINE_RPM);
                // A value missing from a read leaves the previous one in obdData. After posting
                // the data and link-up state, the callback sleeps 300 ms on its own thread and
                // queues the same reader again, so reads repeat about every 300 ms plus read time.
                ecuReader.setOnEcuReadFinished((results) -> {
                    if ( results.get(OBDCommand.ENGINE_RPM) != null )
                        obdData.setRPM( (int)results.get(OBDCommand.ENGINE_RPM).getNumericValue() );
                    if ( results.get(OBDCommand.SPEED) != null )
                        obdData.setSpeed( (int)results.get(OBDCommand.SPEED).getNumericValue() );
                    uiHandler.obtainMessage(MainActivity.MESSAGE_OBD_DATA, obdData).sendToTarget();
                    uiHandler.obtainMessage(MainActivity.MESSAGE_ELM_STATE, 1).sendToTarget();
                    btLogger.log(0, "Lectura ECU -> OK");
                    try { Thread.sleep(300); } catch (InterruptedException e) { e.printStackTrace(); }
                    btSession.doJob(ecuReader);
                });
                // This first job starts the loop that the callback above keeps going.
                btSession.doJob(ecuReader);
            } else {
                // Any state other than CONNECTED is reported to the UI as link down (0).
                uiHandler.obtainMessage(MainActivity.MESSAGE_ELM_STATE, 0).sendToTarget();
            }
        } );
        btSession.connect(3000);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        return START_STICKY; // run until explicitly stopped.
    }
    @Override
    public void onDestroy() {
        // Removes the notification, then shuts down GPS, network and Bluetooth.
        stopForeground(true);
        if ( gpsListener != null )
            gpsListener.shutdown();
        netSession.shutdown();
        if ( btSession != null )
            btSession.shutdown();
        // Tell the user we stopped.
        Toast.makeText(this, R.string.local_service_stopped, Toast.LENGTH_SHORT).show();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    /**
     * Creates the notification channel, then promotes the service with an ongoing notification
     * whose tap brings MainActivity forward.
     */
    private void toForeground() {
        String NOTIFICATION_CHANNEL_ID = "com.sellevo.gia";
        String channelName = "Gia Service channel";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null)
            throw new AssertionError();
        manager.createNotificationChannel(chan);

        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(G.activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle("GiaTerm está activo.")
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // The notification id passed to startForeground must be non-zero.
        startForeground(2, notification);
    }
}
