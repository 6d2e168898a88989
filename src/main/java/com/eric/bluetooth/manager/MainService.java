/*
 * Keeps the Bluetooth link and the HDMI state for the app. Bytes read by BluetoothService arrive
 * on mHandler. addNewTask splits them into frames and queues them in the static commandList.
 * ExecuteCommandTask drains that queue on a pool thread and hands each frame back to the main
 * thread for BlueToothManager.analyzeCommand. HDMI plug state comes from a sysfs file polled by
 * HDMIObserver and from the HDMI_PLUGGED broadcast, and each change is rebroadcast through
 * sendState. Broadcast receivers restart the Bluetooth service after disconnects and adapter state
 * changes.
 */
package com.eric.bluetooth.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.eric.bluetooth.utils.DebugUtils;
import com.eric.bluetooth.utils.NotificationUtils;
import com.eric.update.UpdateManager;

import java.io.File;
import java.util.Arrays;
import java.util.Scanner;
import java.util.Vector;

public class MainService extends BaseKillAliveService implements Handler.Callback {

    private static final String TAG = "Bluetooth";
    public static final String DEVICE_NAME = "blue_client";
    public static final String TOAST = "toast";
    public final static int MESSAGE_STATE_CHANGE = 1;
    public final static int MESSAGE_READ = 2;
    public final static int MESSAGE_WRITE = 3;
    public final static int MESSAGE_DEVICE_NAME = 4;
    public final static int MESSAGE_TOAST = 5;
    public final static int COMMAND_COMPLETED = 6;
    public static final int MESSAGE_CONNECT_LOST = 7;
    public final static int MESSAGE_HDMI_IN = 8;
    public final static int MESSAGE_HDMI_OUT = 9;

    /**
     * Set to true when commandHandler delivers COMMAND_COMPLETED, and back to false after each
     * batch drained by ExecuteCommandTask.
     */
    private static boolean execute_flag = true;
    /**
     * Running totals across all MESSAGE_READ messages. bufferByteCount adds the whole buffer
     * length and readByteCount adds arg1, so the two differ whenever the buffer is larger than the
     * bytes actually read.
     */
    static int bufferByteCount;
    static int readByteCount;
    public static boolean isServiceRuning;
    /**
     * Value of the last HDMI_PLUGGED broadcast. It stays null until one arrives, and getHDMIState
     * falls back to it only when reading the sysfs file throws.
     */
    private static Boolean isHdmiPlug_fromBrocast;
    private AppManager appOratationManager;
    private UpdateManager updateManager;
    /**
     * Action of the broadcasts from sendState and ScreenOrientonService; their int extra "state"
     * carries one of the DA_STATE_ codes below.
     */
    public static String DA_STATE = "da_state_action";
    public static final int DA_STATE_HDMI_IN = 0;/** hdmi插入*/
    public static final int DA_STATE_HDMI_OUT = 1;/** hdmi拔出*/
    public static final int DA_STATE_SHAKE_HAND_SUCCESS = 2;
    public static final int DA_STATE_BT_DISCONNECTED = 3;
    public static final int DA_STATE_SCREEN_HORIZON = 4;
    public static final int DA_STATE_SCREEN_AUTO = 5;


    /**
     * Also tells BlueToothManager whether HDMI is in. Every code other than DA_STATE_HDMI_IN
     * passes false, including DA_STATE_BT_DISCONNECTED from recovery.
     */
    private void sendState(int state) {
        Intent intent = new Intent(DA_STATE);
        intent.putExtra("state", state);
        sendBroadcast(intent);
        if (blueToothManager != null) {
            blueToothManager.setHDMIInState(state == DA_STATE_HDMI_IN);
        }
    }

    /**
     * Public static flag, set by any ACL connect broadcast and cleared by recovery.
     */
    public static boolean isSPPConnected;
    private LocalBinder localBinder;

    /**
     * Each bind creates a new LocalBinder, but every one of them returns this same service
     * instance.
     */
    public IBinder onBind(Intent intent) {
        localBinder = new LocalBinder();
        return localBinder;
    }

    public BluetoothService getBlueService() {
        return mBlueToothService;
    }

    /**
     * Name of the connected device
     */
    private String mConnectedDeviceName = null;

    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothService mBlueToothService = null;

    /**
     * Shared frame queue. addNewTask appends to it on the main thread, from the handler and the
     * debug receiver, and ExecuteCommandTask drains it on a pool thread. Vector's synchronized
     * methods make each single add, addAll and remove atomic.
     */
    static Vector<Byte[]> commandList = new Vector<Byte[]>();
    private BlueToothManager blueToothManager;
    private ExecuteCommandTask executeCommandTask;
    private Handler commandHandler;
    /**
     * Last raw sysfs HDMI value. The start value of 48 is replaced in onCreate before HDMIObserver
     * begins comparing against it.
     */
    static int lastHdmiState = 48;
    private Thread hdmiObserverThread;

    public void onCreate() {
        Log.i("test", "======bluetooth service onCreate");
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // commandHandler routes its messages to this service's handleMessage and is handed to
        // BlueToothManager.
        commandHandler = new Handler(this);
        //检测 hdmi插拔状态
        int hdmiState = getHDMIState();
        lastHdmiState = hdmiState;
        // Maps the raw value to an HDMI message. For values of 48 and up, exactly 48 means
        // unplugged; for values 0 to 47, exactly 0 means unplugged; -1 (no sysfs file) posts
        // nothing. For example 49 posts MESSAGE_HDMI_IN and 0 posts MESSAGE_HDMI_OUT.
        if (hdmiState >= 48)
            mHandler.sendEmptyMessage(hdmiState == 48 ? MESSAGE_HDMI_OUT : MESSAGE_HDMI_IN);
        else if (hdmiState >= 0)
            mHandler.sendEmptyMessage(hdmiState == 0 ? MESSAGE_HDMI_OUT : MESSAGE_HDMI_IN);
        // Without a Bluetooth adapter, neither mBlueToothService nor blueToothManager is created
        // and both stay null.
        if (mBluetoothAdapter != null) {
            mBlueToothService = new BluetoothService(this, mHandler);
            blueToothManager = new BlueToothManager(this, mBlueToothService, commandHandler);
            if (mBluetoothAdapter.isEnabled()) {
                // The service is started here only if the adapter is already enabled and
                // getState() is 0. Otherwise bluestateReceiver starts it when the adapter reaches
                // STATE_ON.
                if (mBlueToothService.getState() == 0) {
                    mBlueToothService.start();
                }
                Log.i("test", "======bluetooth started");
            }
        } else {
            Log.i("test", "======bluetooth started fail");
        }
        executeCommandTask = new ExecuteCommandTask();
        // Runs on THREAD_POOL_EXECUTOR so that its endless loop does not hold the serial default
        // executor shared by other AsyncTasks.
        executeCommandTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        isServiceRuning = true;
        IntentFilter connectionFilter = new IntentFilter();
        connectionFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        connectionFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        connectionFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        connectionFilter.addAction(DISCONNECT_ACTION_RECEIVER);
        registerReceiver(blueConnectStateReceiver, connectionFilter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluestateReceiver, filter);

        registerReceiver(debugBroadcastReceiver, new IntentFilter("com.eric.debug"));

        IntentFilter hdmiFilter = new IntentFilter();
        hdmiFilter.addAction("android.intent.action.HDMI_PLUGGED");
        registerReceiver(hdmiReceiver, hdmiFilter);

        appOratationManager = new AppManager(this);

        try {
            // An interrupt ends an earlier observer's loop through the InterruptedException thrown
            // in its sleep.
            if(hdmiObserverThread != null){
                hdmiObserverThread.interrupt();
            }
            hdmiObserverThread = new Thread(new HDMIObserver());
            hdmiObserverThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        /**加载应用列表*/
        AppManager appManager = new AppManager(this);
        appManager.loadAllAppList();
        showClientConnected();

        updateManager = new UpdateManager(this);
        updateManager.shecduleCheckUpdate();

        super.onCreate();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Passes START_FLAG_REDELIVERY to the base class in place of the flags the system
        // supplied.
        return super.onStartCommand(intent, START_FLAG_REDELIVERY, startId);
    }

    /**
     * Reads the first integer from the HDMI switch state file, trying the virtual-device path
     * first and then the class path. Returns -1 when neither file exists. If opening or parsing
     * throws, it returns 1 or 0 from the last HDMI_PLUGGED broadcast, or -1 if no broadcast has
     * arrived yet.
     */
    public static int getHDMIState() {
        int state = -1;
        try {
            //检测 hdmi插拔状态
            String path = "/sys/devices/virtual/switch/hdmi/state";
            File file = new File(path);
            if(!file.exists()){
                path = "/sys/class/switch/hdmi/state";
            }
            file = new File(path);
            if(!file.exists()){
                return -1;
            }
            Scanner in = new Scanner(file);
            state = in.nextInt();
            in.close();
        }catch (Exception e){
            e.printStackTrace();
            if(isHdmiPlug_fromBrocast != null){
                state = isHdmiPlug_fromBrocast ? 1:0;//从广播里取是否插上HDMI
            }
        }
        return state;
    }

    /**
     * Posts the change straight to mHandler and records it for the fallback in getHDMIState. A
     * missing extra counts as unplugged.
     */
    private BroadcastReceiver hdmiReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.HDMI_PLUGGED")) {
                boolean pluged = intent.getBooleanExtra("state", false);
                if (pluged) {
                    mHandler.sendEmptyMessage(MESSAGE_HDMI_IN);
                } else {
                    mHandler.sendEmptyMessage(MESSAGE_HDMI_OUT);
                }
                isHdmiPlug_fromBrocast = pluged;
            }
        }
    };

    public void onDestroy() {
        // All unregister calls share one try block, so a failure on one skips the calls after it.
        try {
            unregisterReceiver(blueConnectStateReceiver);
            unregisterReceiver(debugBroadcastReceiver);
            unregisterReceiver(hdmiReceiver);
            // Last, as stopService may have unregistered it already.
            unregisterReceiver(bluestateReceiver);
        } catch (Exception e) {
        }
        executeCommandTask.cancel(true);
        hdmiObserverThread.interrupt();
        if (mBlueToothService != null) {
            mBlueToothService.stop();
        }
        showClientConnected();
        // Requests a new start of this service after its threads and the Bluetooth service have
        // been stopped.
        startService(new Intent(this,MainService.class));
        isServiceRuning = false;
    }

    BroadcastReceiver blueConnectStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "blueConnectStateReceiver=" + intent.getAction());
            // ACTION_FOUND and ACL_DISCONNECT_REQUESTED have no effect. ACTION_FOUND is not in the
            // registered filter anyway.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                //spp链接
                isSPPConnected = true;
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // Restarts the Bluetooth service off the main thread: stop, wait 200 ms, start.
                // recovery() runs at once on the receiver thread and does not wait for the
                // restart.
                new Thread() {
                    public void run() {
                        mBlueToothService.stop();
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mBlueToothService.start();
                    }
                }.start();
                recovery();
            } else if (DISCONNECT_ACTION_RECEIVER.equals(action)) {
                // Performs the same restart as an ACL disconnect, triggered by the app's own
                // spp_disconnect broadcast.
                new Thread() {
                    public void run() {
                        mBlueToothService.stop();
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mBlueToothService.start();
                    }
                }.start();
                recovery();
            }
        }
    };


    private void recovery() {
        isSPPConnected = false;
        sendState(DA_STATE_BT_DISCONNECTED);
        blueToothManager.recovery();
    }

    public static String MESSAGE_ACTION_RECEIVER = "message_action";

    public static String DISCONNECT_ACTION_RECEIVER = "spp_disconnect";
    /**
     * The Handler that gets information back from the BluetoothService
     */
    private final Handler mHandler = new Handler() {
        // Runs on the main thread, because the no-argument Handler binds to the looper of the
        // thread that constructs the service.
        public void handleMessage(Message msg) {
            Log.i(TAG, "mHandler: " + msg.what);
            switch (msg.what) {
                case MESSAGE_HDMI_OUT:
                    sendState(DA_STATE_HDMI_OUT);
                    break;
                case MESSAGE_HDMI_IN:
                    sendState(DA_STATE_HDMI_IN);
                    break;
                case MESSAGE_CONNECT_LOST:
                    recovery();
                    break;
                case MESSAGE_STATE_CHANGE:
                    Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    break;
                case MESSAGE_WRITE:
                    byte[] writeBuf = (byte[]) msg.obj;
                    // construct a string from the buffer
                    String writeMessage = "";
                    for (byte datum:writeBuf) {
                        writeMessage += String.format("",datum);
                    }
                    DebugUtils.Log("test",""+writeMessage);
                    break;
                case MESSAGE_READ:
                    byte[] readBuf = (byte[]) msg.obj;
                    bufferByteCount += readBuf.length;
                    readByteCount += msg.arg1;
                    Log.i(TAG, "addNewTask Count" + bufferByteCount);
                    Log.i(TAG, "addNewTask2 Count" + readByteCount);
                    // Only the first arg1 bytes are valid data. For example, a 1024-byte buffer
                    // with arg1 of 10 becomes a 10-byte message before framing.
                    addNewTask(Arrays.copyOf(readBuf, msg.arg1));
                    // construct a string from the buffer
                    String readMessage = "";
                    for (byte datum:readBuf) {
                        readMessage += String.format("",datum);
                    }
                    DebugUtils.Log("test",""+readMessage);
                    break;
                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    // A missing device name is stored as an empty string, so mConnectedDeviceName
                    // is never null after this message.
                    if (null == mConnectedDeviceName) {
                        mConnectedDeviceName = "";
                    }
                    break;
                case MESSAGE_TOAST:
                    break;
            }
        }
    };

    /**
     * Splits a read into frames: the number of pieces its hex text splits into at "aa 55 ", minus
     * one, is the frame count, and the bytes are cut into that many equal parts. For example, two
     * 5-byte frames read together give "aa 55 01 01 02 aa 55 01 04 05 ", three pieces, a count of
     * 2, and commands from bytes 0-4 and 5-9. Text with no header yields a count of 0 and queues
     * nothing. Bytes left over from an uneven split are not queued.
     */
    public void addNewTask(byte[] message) {
        String str = "";
        for (byte datum : message
                ) {
            str += String.format("%02x ",datum);
        }
        int count = str.split("aa 55 ").length-1;
        for (int i = 0; i < count; i++) {
            int subLength = message.length / count;
            Byte[] newCommand = new Byte[subLength];
            for (int l = 0; l < subLength; l++) {
                if (l < subLength) {
                    newCommand[l] = message[i * subLength + l];
                }
            }
            commandList.add(newCommand);
        }
    }

    public interface BlueToothCallBack {
        void onStateChange(Message msg);
    }

    private BlueToothCallBack mCallBack;

    public class LocalBinder extends Binder {
        public MainService getService() {
            return MainService.this;
        }
    }

    public void setMessageCallBack(BlueToothCallBack msgCallback) {
        this.mCallBack = msgCallback;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case COMMAND_COMPLETED:
                execute_flag = true;
                break;
        }
        return false;
    }

    BroadcastReceiver bluestateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the adapter's current state rather than the broadcast's extras. The
            // intermediate turning-on and turning-off states do nothing.
            int blueState = mBluetoothAdapter.getState();
            Log.i("test", "" + blueState + "  mBlueToothService=" + mBlueToothService + "");
            if (blueState == BluetoothAdapter.STATE_ON) {
                if (mBlueToothService != null) {
                    // On STATE_ON, a background thread starts the service, waits 2 s, stops it,
                    // waits 2 s and starts it again. An interrupt during either wait skips the
                    // remaining steps.
                    new Thread() {
                        public void run() {
                            mBlueToothService.start();
                            try {
                                Thread.sleep(2000);
                                mBlueToothService.stop();
                                Thread.sleep(2000);
                                mBlueToothService.start();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();

                    Log.i("test", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                }
            } else if (blueState == BluetoothAdapter.STATE_OFF) {
                if (mBlueToothService != null) {
                    Log.i("test", "");
                    mBlueToothService.stop();
                }
            }
        }
    };

    @Override
    public boolean stopService(Intent name) {
        // Unregisters bluestateReceiver and cancels the command task before delegating. The
        // exception from an already-unregistered receiver is swallowed, which is why onDestroy
        // unregisters bluestateReceiver last.
        try {
            unregisterReceiver(bluestateReceiver);
            executeCommandTask.cancel(true);
        } catch (Exception e) {
        }
        return super.stopService(name);
    }

    /**
     * Endless consumer of commandList. Every 100 ms it snapshots the queue, converts each Byte[]
     * frame to byte[] and publishes it, so analyzeCommand runs on the main thread in queue order.
     * cancel(true) interrupts the sleep, and the loop then exits at its isCancelled check.
     */
    class ExecuteCommandTask extends AsyncTask<Void, byte[], Void> {
        @Override
        protected Void doInBackground(Void... params) {
            while (!isCancelled()) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Vector<Byte[]> currentList = new Vector<Byte[]>();
                try {
                    currentList.addAll(commandList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (currentList.size() > 0 && blueToothManager != null) {
                    for (int i = 0; i < currentList.size(); i++) {
                        Byte[] command = currentList.get(i);
                        byte[] newCommand = new byte[command.length];
                        for (int j = 0; j < newCommand.length; j++) {
                            newCommand[j] = command[j];
                        }
                        publishProgress(newCommand);
                        // remove(Object) matches arrays by identity, so only the frame just
                        // published leaves the queue. Frames added while this loop runs stay
                        // queued for the next pass.
                        commandList.remove(command);
                    }
                    execute_flag = false;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(byte[]... values) {
            // Each publishProgress call carries exactly one frame.
            blueToothManager.analyzeCommand(values[0]);
            super.onProgressUpdate(values);
        }
    }

    /**
     * Polls the sysfs state every 300 ms and posts an HDMI message only when the value differs
     * from lastHdmiState. A value of -1 leaves lastHdmiState unchanged. An interrupt exits the
     * loop, while other exceptions are ignored and polling continues.
     */
    class HDMIObserver implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    int hdmiState = getHDMIState();
                    if(hdmiState == -1){
                        Thread.sleep(300);
                        continue;
                    }
                    if (lastHdmiState != hdmiState) {
                        if (hdmiState >= 48)
                            mHandler.sendEmptyMessage(hdmiState == 48 ? MESSAGE_HDMI_OUT : MESSAGE_HDMI_IN);
                        else if (hdmiState >= 0)
                            mHandler.sendEmptyMessage(hdmiState == 0 ? MESSAGE_HDMI_OUT : MESSAGE_HDMI_IN);
                        lastHdmiState = hdmiState;
                    }
                    Log.i("test", "" + hdmiState);
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                }

            }
        }
    }


    /**
     * Injects fixed frames into the command queue, chosen by the "cmd" extra of a com.eric.debug
     * broadcast. "startReguard" queues two frames.
     */
    BroadcastReceiver debugBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String string = intent.getStringExtra("cmd");
            if (string.equals("shake")) {
                addNewTask(new byte[]{(byte) 0xAA, 0x55, 0x01, 0x01, 0x02});
            } else if (string.equals("startReguard")) {
                addNewTask(new byte[]{(byte) 0xAA, 0x55, 0x02, 0x02, 0x01, 0x05});
                addNewTask(new byte[]{(byte) 0xAA, 0x55, 0x02, 0x03, 0x06, 0x0B});
            } else if (string.equals("stopReguard")) {
                addNewTask(new byte[]{(byte) 0xAA, 0x55, 0x02, 0x02, 0x00, 0x04});
            } else if (string.equals("")) {
                addNewTask(new byte[]{});
            } else if (string.equals("home")) {
                addNewTask(new byte[]{(byte) 0xAA, 0x55, 0x01, 0x04, 0x05});
            }
        }
    };

    /**
     * Posts a notification with a fixed title and empty text. It is called from both onCreate and
     * onDestroy.
     */
    public void showClientConnected() {
        NotificationUtils n=new NotificationUtils(this);
        n.sendNotification(this,"智能手机互联","");
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
