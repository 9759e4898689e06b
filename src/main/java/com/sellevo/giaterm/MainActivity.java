/*
 * Runs the terminal's main screen. A drawer switches among five content panels, and onCreate wires
 * those panels, the Bluetooth OBD2 controls, the task, message and login lists and the ad banner.
 * Other code changes the views by posting messages to uiHandler, which is stored in G.uiHandler
 * and also given to the task list. GiaService is bound in onCreate and unbound in onDestroy, and
 * boundService stays null until the binding connects. Settings come from a TerminalSetup that
 * onCreate and onStart both reload from preferences before any view reads them.
 */
package com.sellevo.giaterm;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sellevo.giaterm.bluetooth.BluetoothManager;
import com.sellevo.giaterm.data.ObdData;
import com.sellevo.giaterm.data.Task;
import com.sellevo.giaterm.messages.MessageList;
import com.sellevo.giaterm.net.NetSession;
import com.sellevo.giaterm.net.packets.tasks.TaskStatusPacket;
import com.sellevo.giaterm.session.LoginManager;
import com.sellevo.giaterm.tasks.TaskList;
import com.sellevo.giaterm.utils.Map;
import com.sellevo.giaterm.utils.NotificationMgr;

import java.util.Set;
import java.util.logging.Level;

public class MainActivity extends AppCompatActivity {
    private DrawerLayout drawer;
    private BluetoothManager btManager;
    /**
     * Panels that showContent toggles, so any new panel must be added here or it will never be
     * hidden when another one is shown.
     */
    private int[] contents = {R.id.messages_layout, R.id.tasks_layout, R.id.log_layout, R.id.settings_layout, R.id.obd2_layout};
    /**
     * Values of Message.what that uiHandler dispatches on; the type of msg.obj each one expects is
     * fixed by the casts in handleMessage.
     */
    public static final int MESSAGE_CONNECTION_STATE = 1;
    public static final int MESSAGE_UPDATE_ADAPTER = 2;
    public static final  int MESSAGE_ELM_STATE = 3;
    public static final  int MESSAGE_OBD_DATA = 4;
    TaskList taskList;
    LoginManager loginManager;
    private Intent serviceIntent;
    private GiaService boundService;
    /**
     * Set only when bindService succeeded, so unbindService never unbinds a connection that was
     * never made.
     */
    private boolean shouldUnbind;

    /**
     * Muestra únicamente uno de los displays del drawer...
     * @param id identificador del <RelativeLayout> a mostrar.
     */
    private void showContent(int id){
        // Exactly one panel ends up visible: the one whose id matches. An id not in contents hides
        // them all.
        for( int content_id : contents) {
            RelativeLayout r = findViewById(content_id);
            r.setVisibility( (content_id == id) ? View.VISIBLE : View.GONE);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawers();
    }

    /**
     * Conecta la aplicación al servicio global
     */
    private void bindService() {
        Intent serviceIntent = new Intent(this, GiaService.class);
        // Binding is asynchronous, so boundService is still null when this returns and is filled
        // in later by onServiceConnected.
        if(bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)){
            shouldUnbind = true;
        }else{
            Toast.makeText(MainActivity.this, R.string.local_service_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cierra la conexión hacia el servicio.
     */
    private void unbindService() {
        // Guarded so a second call, or a call after a failed bind, does not unbind twice.
        if(shouldUnbind){
            unbindService(serviceConnection);
            shouldUnbind = false;
        }
    }

    /**
     * Conexión hacia el servicio
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder aService) {
            // The cast needs the binder to be GiaService.LocalBinder, which holds only while the
            // service runs in this same process.
            boundService = ((GiaService.LocalBinder)aService).getService();
            Toast.makeText(MainActivity.this, R.string.local_service_connected, Toast.LENGTH_SHORT).show();
        }

        public void onServiceDisconnected(ComponentName className) {
            boundService = null;
            Toast.makeText(MainActivity.this, R.string.local_service_disconnected, Toast.LENGTH_SHORT).show();
        }
    };

    private void populatePairedDevicesList(){
        // A new adapter is built on every call, so repeated calls from onCreate, onStart and the
        // Bluetooth listeners replace the list instead of appending duplicate rows.
        ArrayAdapter<String> mPairedDevicesArrayAdapter = new ArrayAdapter<String>(MainActivity.this, R.layout.device_name);
        ListView pairedListView = findViewById(R.id.paired_devices);

        pairedListView.setAdapter(mPairedDevicesArrayAdapter);

        Set<BluetoothDevice> pairedDevices = btManager.getPairedDevices();

        // A null set and an empty set both end with the single "none paired" row.
        if(pairedDevices == null){
            String name = getResources().getText(R.string.none_paired).toString();
            mPairedDevicesArrayAdapter.add(name);
            return;
        }

        if (pairedDevices.size() > 0) {

            // The row text is built below as name, newline, address, so the trailing characters of
            // the row are the device address. For a row "OBDII\n00:11:22:33:44:55" the substring
            // yields "00:11:22:33:44:55".
            pairedListView.setOnItemClickListener((parent, view, position, id) -> {
                String  info = ((TextView) view).getText().toString();
                // la dirección MAC ocupa los últimos 17 caracteres
                String address = info.substring(info.length() - 17);
                // The click is ignored while the service is not bound yet or Bluetooth is off.
                if(boundService != null && btManager.isBtEnabled()){
                    boundService.tryConnectToObdDevice(address);
                }
            });

            for (BluetoothDevice device : pairedDevices) {
                mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        } else {
            String noDevices = getResources().getText(R.string.none_paired).toString();
            mPairedDevicesArrayAdapter.add(noDevices);
        }
    }

    /**
     * Created while the activity is constructed, so it is tied to the main looper and every case
     * below runs on the UI thread.
     */
    private final transient Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                G.logger.log(Level.FINEST, String.format("Handler notification: %s", msg.toString()));

                // The casts assume each sender puts the right object type in msg.obj for its what
                // value. A mismatch throws ClassCastException, which the catch at the end logs
                // instead of crashing.
                switch(msg.what){
                    case MESSAGE_UPDATE_ADAPTER:
                        RecyclerView.Adapter adapter = (RecyclerView.Adapter) msg.obj;
                        adapter.notifyDataSetChanged();
                        // Returns rather than breaking; nothing follows the switch, so the effect
                        // is the same.
                        return;
                    case MESSAGE_OBD_DATA: {
                        ObdData data = (ObdData) msg.obj;
                        TextView obd2_speed = findViewById(R.id.obd2_speed);
                        obd2_speed.setText(data.getSpeed() + " kms/hora");
                        TextView obd2_rpm = findViewById(R.id.obd2_rpm);
                        obd2_rpm.setText(data.getRpm() + " rpm.");
                        TextView obd2_fuel = findViewById(R.id.obd2_fuel_level);
                        obd2_fuel.setText(data.getFuelLevel() + " litros");
                        TextView obd2_consumption = findViewById(R.id.obd2_consumption_rate);
                        obd2_consumption.setText(data.getConsumptionRate() + " ltrs/hora");
                        TextView obd2_coolant_temp = findViewById(R.id.ob2_coolant_temp);
                        obd2_coolant_temp.setText(data.getCoolantTemp() + " ºC");
                    }break;
                    case MESSAGE_CONNECTION_STATE:{
                        ImageView connection_status = findViewById(R.id.connection_status_icon);
                        G.logger.log(Level.FINEST, String.format("State change: %s", msg.toString()));
                        // Only AUTHENTICATED counts as connected and clears the task list and
                        // login manager. Every other state shows the animated retry icon.
                        switch( (NetSession.ConnectionState) msg.obj){
                            case AUTHENTICATED:
                                taskList.clean();
                                loginManager.clean();
                                connection_status.setImageResource(R.drawable.icon_connected);
                                break;
                            default:
                                connection_status.setImageResource(R.drawable.icon_trying_connect);
                                // The cast requires icon_trying_connect to be an animation
                                // drawable. start() is needed because an animation drawable does
                                // not run by itself.
                                AnimationDrawable animation = (AnimationDrawable) connection_status.getDrawable();
                                animation.start();
                                break;
                        }
                    }break;
                    case MESSAGE_ELM_STATE:{
                        ImageView odb2_status = findViewById(R.id.obd2_status_icon);
                        // Only the value 1 turns the OBD2 icon on; 0 or any other integer shows it
                        // off.
                        if(((Integer) msg.obj).intValue() == 1){
                            odb2_status.setImageResource(R.drawable.icon_obd2_on);
                        }else{
                            odb2_status.setImageResource(R.drawable.icon_obd2_off);
                        }
                    }
                }


            }catch(Exception ex){
                G.logger.log(Level.SEVERE, "Error in mHandler", ex);
            }
        }
    };

    /**
     * Inicializa anuncios, servicios globales y la interfaz.
     * @param savedInstanceState estado guardado.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the OBD2 switch below reads getODBEnabled, or the saved setting would be
        // ignored.
        G.terminalSetup = new TerminalSetup(this);
        G.terminalSetup.read();

        // The completion callback is empty, so the banner request further down does not wait for
        // initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        G.billing = new Billing(this);
        G.activity = this;
        G.uiHandler = uiHandler;
        G.notificationMgr = new NotificationMgr();

        // The answer comes to onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);

        // Bound before the views exist; boundService stays null until onServiceConnected runs.
        bindService();

        btManager = new BluetoothManager();
        btManager.onCreateActivity(this);

        // Every findViewById below depends on this layout being inflated first. btManager is
        // created earlier because populatePairedDevicesList needs it.
        setContentView(R.layout.activity_main);

        AdView adView = findViewById(R.id.adView);

        if(adView != null){
             AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
        }

        // Starts with the animated connecting icon; uiHandler switches it once a connection state
        // message arrives.
        ImageView connection_status = findViewById(R.id.connection_status_icon);
        connection_status.setImageResource(R.drawable.icon_trying_connect);
        AnimationDrawable animation = (AnimationDrawable) connection_status.getDrawable();
        animation.start();

        LinearLayout serviceButton = findViewById(R.id.tasks_button);
        serviceButton.setOnClickListener((view) -> {
            showContent(R.id.tasks_layout);

            // The empty-list text and the recycler are toggled against each other, so exactly one
            // of them is visible.
            boolean hasTasks = G.taskList.getNumServices() > 0;
            findViewById(R.id.no_tasks_text).setVisibility(hasTasks ? View.GONE : View.VISIBLE);
            findViewById(R.id.recycler_services).setVisibility(hasTasks ? View.VISIBLE : View.GONE);

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawers();
        });

        LinearLayout logButton = findViewById(R.id.log_button);
        logButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                showContent(R.id.log_layout);
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawers();
            }
        });

        Switch enableOdb2Switch = findViewById(R.id.enable_ob22_switch);
        // Checked only when Bluetooth is on and OBD2 was saved as enabled, so a saved "enabled"
        // with Bluetooth off starts unchecked.
        enableOdb2Switch.setChecked(btManager.isBtEnabled() && G.terminalSetup.getODBEnabled());
        ImageView odb2statusicon = findViewById(R.id.obd2_status_icon);
        RelativeLayout odbLayout = findViewById(R.id.obd2_config_layout);
        if(btManager.isBtEnabled()  && enableOdb2Switch.isChecked()){
            populatePairedDevicesList();
            odbLayout.setVisibility(View.VISIBLE);
            odb2statusicon.setVisibility(View.VISIBLE);
        }else{
            odbLayout.setVisibility(View.GONE);
            odb2statusicon.setVisibility(View.GONE);
        }
        // Each toggle is persisted at once through setODBEnabled. When Bluetooth is off, checking
        // only asks btManager to turn it on, and the panel appears later through the STATE_ON
        // branch of the listener below.
        enableOdb2Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                G.terminalSetup.setODBEnabled(isChecked);
                if(isChecked){
                    if(btManager.isBtEnabled()){
                        populatePairedDevicesList();
                        odb2statusicon.setVisibility(View.VISIBLE);
                        odbLayout.setVisibility(View.VISIBLE);
                    }else{
                        btManager.turnOnBt();
                    }
                }else{
                    odb2statusicon.setVisibility(View.GONE);
                    odbLayout.setVisibility(View.GONE);
                }
            }
        });

        // Turning Bluetooth off also unchecks the switch, which runs the listener above and saves
        // OBD2 as disabled.
        btManager.setOnBtStateChangeListener((state) -> {
            if(state == BluetoothAdapter.STATE_OFF){
                enableOdb2Switch.setChecked(false);
                odb2statusicon.setVisibility(View.GONE);
                odbLayout.setVisibility(View.GONE);
            }else if(state == BluetoothAdapter.STATE_ON){
                if(enableOdb2Switch.isChecked()){
                    populatePairedDevicesList();
                    odb2statusicon.setVisibility(View.VISIBLE);
                    odbLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Fills the list even when the OBD2 panel is hidden, so it is ready when the switch is
        // turned on.
        populatePairedDevicesList();

        FloatingActionButton fab = findViewById(R.id.fab_messages);
        fab.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                showContent(R.id.messages_layout);
                boolean hasMessages = G.messageList.getNumMessages() > 0;
                findViewById(R.id.no_messages_text).setVisibility(hasMessages ? View.GONE : View.VISIBLE);
                findViewById(R.id.recycler_messages).setVisibility(hasMessages ? View.VISIBLE : View.GONE);
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawers();

                fab.hide();
            }
        });
        // Hidden at start and again after each click; nothing in this class shows it again.
        fab.hide();

        // The task, message and login lists are stored both in G and in fields here. uiHandler
        // uses the fields, so these assignments must happen before any state message arrives.
        G.taskList = taskList = new TaskList();
        RecyclerView rvTasks = findViewById(R.id.recycler_services);
        taskList.toRecyclerView(rvTasks, uiHandler);

        G.messageList = new MessageList();
        RecyclerView rvMessages = findViewById(R.id.recycler_messages);
        G.messageList.toRecyclerView(rvMessages);

        G.loginManager = loginManager = new LoginManager();
        loginManager.toRecyclerView(findViewById(R.id.layout_logedin));

        // The tasks panel is shown first, without the empty-state check that the tasks button
        // performs.
        showContent(R.id.tasks_layout);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds after the superclass call; shouldUnbind keeps this a no-op when the bind had
        // failed.
        unbindService();
        btManager.onDestroyActivity();
    }

    @Override
    public void onBackPressed() {
        // The drawer field is assigned in onStart, which always runs before the activity can
        // receive a back press.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Cerrar aplicación")
                    .setMessage("¿Está seguro de cerrar la aplicación? Esto terminará con el servicio de localización.")
                    .setPositiveButton("Si", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.finish();
                        }

                    })
                    .setNegativeButton("No", null)
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {

        // grantResults runs parallel to permissions, so the shared index pairs each permission
        // with its result.
        int index = 0;
        Map<String, Integer> PermissionsMap = new Map<>();
        for(String permission : permissions){
            PermissionsMap.set(permission, grantResults[index++]);
        }

        // Finishes the activity if either location permission is missing; both must be granted to
        // stay open.
        if(PermissionsMap.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                PermissionsMap.get(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Se requiere acceso a la ubicación.", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override protected void onStart(){
        super.onStart();

        // Rebuilds and rereads the settings on each start, so values changed while the activity
        // was stopped are picked up.
        G.terminalSetup = new TerminalSetup(this);
        G.terminalSetup.read();
        populatePairedDevicesList();
        EditText logWindow = findViewById(R.id.log_window);
        // A null key listener makes the log window read-only.
        logWindow.setKeyListener(null);

        // Stored in the field so onBackPressed can check the drawer state.
        drawer = findViewById(R.id.drawer_layout);
        ImageView menu_button = this.findViewById(R.id.button_menu);
        menu_button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                if(drawer.isDrawerOpen(GravityCompat.START)){
                    drawer.closeDrawer( Gravity.LEFT);
                }else{
                    drawer.openDrawer(Gravity.LEFT);
                }
            }
        });

        TextView term_id = findViewById(R.id.term_id);
        term_id.setText(G.terminalSetup.getVehicleId());

        // Loads the font from the app assets on each start; the file must be present in assets.
        Typeface font = Typeface.createFromAsset(getAssets(), "digital-7.ttf");
        term_id.setTypeface(font);
    }

    private void onLogout(){
    }

    private void showConfigDialog() {
        AlertDialog.Builder builder;
        // The light device-default dialog theme is used only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar );
        }else{
            builder = new AlertDialog.Builder(this);
        }

        builder.setTitle(R.string.configuration);

        builder.setView(R.layout.dialog_config);

        builder.setPositiveButton(R.string.guardar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                    // The fields are looked up on the dialog, not on the activity, because they
                    // belong to dialog_config.
                    EditText editDBUser = ((AlertDialog) dialog).findViewById(R.id.db_user);
                    EditText editServerAddress = ((AlertDialog) dialog).findViewById(R.id.server_address);
                    EditText editVehicleId = ((AlertDialog) dialog).findViewById(R.id.vehicle_id);
                    EditText editAuthPass = ((AlertDialog) dialog).findViewById(R.id.auth_pass);

                    String vehicleId, serverAddress, authPass, dbUser;
                    vehicleId = editVehicleId.getText() != null ? editVehicleId.getText().toString() : "";
                    authPass = editAuthPass.getText() != null ? editAuthPass.getText().toString() : "";
                    serverAddress = editServerAddress.getText() != null ? editServerAddress.getText().toString() : "";
                    dbUser = editDBUser.getText() != null ? editDBUser.getText().toString() : "";


                    // Nothing is saved when the vehicle id is empty. The other fields may be empty
                    // and are still saved. Each setter writes preferences separately, so a save
                    // makes four commits.
                    if(vehicleId.length() !=0){
                        G.terminalSetup.setDBUser(dbUser);
                        G.terminalSetup.setVehicleId(vehicleId);
                        G.terminalSetup.setAuthPass(authPass);
                        G.terminalSetup.setServerAddress(serverAddress);

                        TextView term_id = findViewById(R.id.term_id);
                        term_id.setText(vehicleId);

                        // After the settings are saved, G.netSession.shutdown() is called.
                        dialog.cancel();
                        G.netSession.shutdown();
                    }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        // The fields are filled only after show(), once the dialog has inflated dialog_config;
        // before that findViewById on the dialog finds nothing.
        EditText editVehicleId =  dialog.findViewById(R.id.vehicle_id);
        editVehicleId.setText(G.terminalSetup.getVehicleId());
        EditText editAuthPass =  dialog.findViewById(R.id.auth_pass);
        editAuthPass.setText(G.terminalSetup.getAuthPass());
        EditText editServerAddress =  dialog.findViewById(R.id.server_address);
        // Shows the stored address rebuilt as ip:port, so a stored "srv" appears as "srv:7373".
        String serverAddress = G.terminalSetup.getServerIp() + ":" + G.terminalSetup.getServerPort();
        editServerAddress.setText(serverAddress);
        EditText editUser = dialog.findViewById(R.id.db_user);
        editUser.setText(G.terminalSetup.getDBUser());
    }

    public void onAjustesClick(View view){
        showConfigDialog();
    }

    public void onAddressClick(View view){
        TextView tv1 = view.findViewById(R.id.placeholder_origin_address_1);
        TextView tv2 = view.findViewById(R.id.placeholder_origin_address_2);
        // Joins the two address lines with a space. Lines "A" and "B" give "A B"; two empty lines
        // give " ", which the trim below treats as empty.
        final String address = tv1.getText().toString() + " " + tv2.getText().toString();

            // With a blank address no dialog is shown. Otherwise only the positive button acts,
            // passing the joined text to G.navigateTo.
            if(address.trim().length() !=0){
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                G.navigateTo(address);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("¿Quieres usar google maps para buscar "+ address +"?")
                    .setPositiveButton("Si", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();
            }
    }

    public void onStatusClick(View view){
        // The status view is swapped for its sibling upgrade layout. Both are found through the
        // same parent, so the click must come from a view inside a task row.
        view.setVisibility(View.GONE);
        final View v = view;
        final View parent = (View)view.getParent();
        parent.findViewById(R.id.service_status_upgrade_layout).setVisibility(View.VISIBLE);
        // This Handler is created on the UI thread, so the restore below runs there after 3000 ms
        // even if the upgrade button was used in the meantime.
        Handler handler = new Handler();

        // restaura el estado original tras 3 segundos
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setVisibility(View.VISIBLE);
                parent.findViewById(R.id.service_status_upgrade_layout).setVisibility(View.GONE);
            }
        }, 3000);
    }

    public void onStatusUpgradeClick(View view){
        view.setVisibility(View.GONE);
        ((View) view.getParent()).findViewById(R.id.service_status_layout).setVisibility(View.VISIBLE);

        // The upgrade button's tag holds the task id. An unknown id returns right after the
        // layouts are swapped back, and no packet is sent.
        String id = (String) view.getTag();
        Task task = G.taskList.find(id);
        if(task == null) return;

        TaskStatusPacket p = new TaskStatusPacket();
        p.TaskId = id;
        // Requests the next status by adding one to the current value. A task at status 2 sends 3.
        p.Status = (short)(task.Status + 1);

        // Coordinates are set only when a last location exists; otherwise the packet keeps its
        // default latitude and longitude.
        if(G.gpsListener.getLastLocation() != null){
            p.Latitude = (float)G.gpsListener.getLastLocation().getLatitude();
            p.Longitude = (float)G.gpsListener.getLastLocation().getLongitude();
        }
        p.write();
        G.netSession.writePacket(p);
    }

    public void onAdminClick(View view){

    }

    public void onLogClick(View view){

    }

    public void onOdb2Click(View view){
        showContent(R.id.obd2_layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded after the superclass call so btManager sees the outcome of any
        // request it started.
        btManager.onActivityResult(requestCode, resultCode, data);
    }
}
