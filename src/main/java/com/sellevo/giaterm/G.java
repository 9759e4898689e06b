/*
 * Holds the app's shared singletons (activity, UI handler, sessions, message and task lists,
 * setup) in static fields that other classes fill in and read, and offers helpers around them. UI
 * helpers post their work to the activity's UI thread, so they can be called from background
 * threads, but G.activity must be set before any of them runs. The message list is kept as JSON
 * text in a file under external storage, written through ISerializable. Outgoing messages go
 * through netSession, and talk and navigateTo hand text to text-to-speech and a route to a maps
 * app.
 */
package com.sellevo.giaterm;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.sellevo.giaterm.gps.GpsListener;
import com.sellevo.giaterm.messages.MessageList;
import com.sellevo.giaterm.net.NetSession;
import com.sellevo.giaterm.net.packets.messages.MessagePacket;
import com.sellevo.giaterm.session.LoginManager;
import com.sellevo.giaterm.tasks.TaskList;
import com.sellevo.giaterm.utils.NotificationMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Logger;

public class G {
    public static final boolean debug = true;
    /**
     * Every UI helper, dialog, permission check and intent here goes through this activity, so a
     * null value here fails those calls.
     */
    public static MainActivity activity;
    public static LoginManager loginManager;
    public static Handler uiHandler;
    public static short MAX_STATUS = 4;
    public static boolean HACK_NO_MODULE = false;
    public static NotificationMgr notificationMgr;
    public static Logger logger;
    public static Billing billing;
    /**
     * Private because talk owns its lifecycle: each call shuts the current engine down and
     * replaces it.
     */
    private static TextToSpeech tts;
    public static GpsListener gpsListener;
    public static NetSession netSession;
    public static MessageList messageList;
    public static TaskList taskList;
    public static TerminalSetup terminalSetup;
    public static int servicesHash = 0;
    /**
     * Writes the line to logcat under the tag "LOGGER" and appends it to the on-screen log window.
     * The timestamp prefix uses year-month-day and hours:minutes:seconds.milliseconds in the
     * default time zone.
     */
    public static void log(final String text) {
        G.activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d("LOGGER", text);
                EditText logW = G.activity.findViewById(R.id.log_window);
                logW.getText().append("[" + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")).format(new Date()) + "]" + text + "\n");
            }
        });
    }
    /**
     * Maps each of the four listed statuses to its own drawable; a status not listed leaves the
     * icon as it was.
     */
    public static void onGpsStatusChange(final GpsListener.Status status) {
        G.activity.runOnUiThread(new Runnable() {
            public void run() {
                ImageView icon = G.activity.findViewById(R.id.gps_status_icon);
                switch (status) {
                    case Off:
                        icon.setImageResource(R.drawable.icon_gps_off);
                        break;
                    case On1:
                        icon.setImageResource(R.drawable.icon_gps_on_1);
                        break;
                    case On2:
                        icon.setImageResource(R.drawable.icon_gps_on_2);
                        break;
                    case On3:
                        icon.setImageResource(R.drawable.icon_gps_on_3);
                        break;
                }
            }
        });
    }
    public static void logLocation(Location location, float speed, float distance) {
    }
    /**
     * Unlike log, replaces the single-line status text instead of appending.
     */
    public static void logString(final String log) {
        G.activity.runOnUiThread(new Runnable() {
            public void run() {
                TextView logString = G.activity.findViewById(R.id.log_string);
                logString.setText(log);
            }
        });
    }
    /**
     * Stops at the first permission not granted, logging only that one; with no arguments it
     * returns true.
     */
    public static boolean checkPermissions(String... permissions ) {
        for ( String permission : permissions ) {
            if ( ActivityCompat.checkSelfPermission( activity, permission ) != PackageManager.PERMISSION_GRANTED) {
                log( "Permission not granted: " + permission );
                return false;
            }
        }
        return true;
    }
    /**
     * Builds the data directory under the external storage root, creating it and any parent
     * directories if needed, then writes the object's JSON and returns the file's full path.
     */
    private static String objectToFile(ISerializable object, String fileName) throws IOException {
        String path = Environment.getExternalStorageDirectory() + File.separator + "/GIA/data" + File.separator;
        File dir = new File ( path );
        if ( !dir.exists() )
            dir.mkdirs();
        path = path + fileName;
        File data = new File( path );
        // createNewFile returns false when the file already exists; it is then deleted and created
        // again, so the write always starts from an empty file.
        if ( ! data.createNewFile() ) {
            data.delete();
            data.createNewFile();
        }
        OutputStreamWriter objectOutputStream = new OutputStreamWriter( new FileOutputStream(data) );
        // The finally block closes the writer even when toJSON or write throws, and the exception
        // still reaches the caller.
        try {
            objectOutputStream.write( object.toJSON() );
        } finally {
            objectOutputStream.close();
        }
        return path;
    }
    /**
     * If the file does not exist, it returns without calling fromJSON, so the object keeps its
     * current state.
     */
    private static void objectFromFile( ISerializable object, String fileName ) throws IOException {
        String path = Environment.getExternalStorageDirectory() + File.separator + "/GIA/data" + File.separator + fileName;
        File data = new File( path );
        if ( !data.exists() ) return;
        InputStreamReader objectInputStream = new InputStreamReader( new FileInputStream(data) );
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(objectInputStream);
        String receiveString;
        try {
            // readLine strips line terminators, so the lines are joined without separators before
            // parsing.
            while ( (receiveString = bufferedReader.readLine()) != null ) {
                stringBuilder.append(receiveString);
            }
        } finally {
            objectInputStream.close();
        }
        String json = stringBuilder.toString();
        objectInputStream.close();
        // fromJSON is reached only after the whole file was read, so a read error leaves the
        // object untouched.
        object.fromJSON( json );
    }
    /**
     * Errors are printed and swallowed, so a failed load leaves messageList as it was and the
     * caller carries on.
     */
    public static void loadMessages() {
        try {
            objectFromFile( messageList, "messages" );
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Overwrites the same "messages" file that loadMessages reads; an I/O error is only printed.
     */
    public static void saveMessages() {
        try {
            objectToFile( messageList, "messages" );
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * The sender is the vehicle id from terminalSetup and the recipient is left empty. The
     * confirmation toast is shown as soon as writePacket returns.
     */
    public static void sendMessage( String subject, String body ) {
        MessagePacket packet = new MessagePacket();
        packet.From = terminalSetup.getVehicleId();
        packet.To = "";
        packet.Subject = subject;
        packet.Body = body;
        netSession.writePacket(packet);
        toast( "Mensaje enviado" );
    }
    /**
     * The same listener receives both buttons, so it must tell them apart by the which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    public static void askYesOrNot( String pregunta, DialogInterface.OnClickListener listener ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage( pregunta ).setPositiveButton("Sí", listener)
                .setNegativeButton("No", listener).show();
    }
    /**
     * Short toast shown from the UI thread, so it can be called from any thread.
     */
    public static void toast( final String text ) {
        G.activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(G.activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Each call shuts down the previous engine, with what it had still to say, then creates a new
     * engine and stores it in the shared field. Speech happens only after the asynchronous init
     * succeeds, on the engine that was initialized, using the default locale. QUEUE_FLUSH drops
     * anything already queued on that engine.
     */
    public static void talk(String text2talk) {
            if(tts != null)
                    tts.shutdown();
            // The one-element array lets the init callback refer to the engine being built here.
            // The callback is created before the constructor returns, and reading tts instead
            // could reach a newer engine if talk ran again first.
            final TextToSpeech[] engine = new TextToSpeech[1];
            engine[0] = tts = new TextToSpeech(activity, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                            if(status == TextToSpeech.SUCCESS){
                                    int result=engine[0].setLanguage(Locale.getDefault());
                                    if(result==TextToSpeech.LANG_MISSING_DATA ||
                                                    result==TextToSpeech.LANG_NOT_SUPPORTED){
                                            Log.e("error", "This Language is not supported");
                                    }
                                    else{
                                            engine[0].speak(text2talk, TextToSpeech.QUEUE_FLUSH, null);
                                    }
                            }
                            else
                                    Log.e("error", "Initialization Failed!");
                    }
        });
    }
    /**
     * The address is appended to the navigation URI as given, and the intent is limited to the
     * maps app package set below.
     */
    public static void navigateTo( String address ) {

        // Create a Uri from an intent string. Use the result to create an Intent.
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + address );

        // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Make the Intent explicit by setting the Google Maps package
        mapIntent.setPackage("com.google.android.apps.maps");

        // Attempt to start an activity that can handle the Intent
        activity.startActivity(mapIntent);

    }
    static {
        // Created once, when the class is loaded.
        logger = Logger.getLogger("com.sellevo.giaterm");
    }
}
