/*
 * Hosts the main screen: it starts MainService, then listens for two broadcasts from it. One
 * carries a message type and bytes, the other a link state, and they drive a status label, a
 * reconnect/settings button pair and a hidden debug log. onResume and the state receiver both map
 * the handshake flag and the HDMI state to the same label choices. Startup runs a chain of
 * settings prompts in a fixed order: the write-settings request, then the once-per-process
 * permission dialogs, whose dismissal can open the startup-manager prompt. Receivers registered in
 * onCreate are released in onDestroy.
 */
package com.jallelix.bluetooth;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.eric.bluetooth.manager.AppManager;
import com.eric.bluetooth.manager.BlueToothManager;
import com.eric.bluetooth.manager.BluetoothService;
import com.eric.bluetooth.manager.MainService;
import com.eric.bluetooth.manager.ScreenOrientonService;
import com.eric.bluetooth.utils.AccessibilityUtils;
import com.eric.bluetooth.utils.PermisionUtils;
import com.eric.bluetooth.utils.ScreenUtil;
import com.eric.bluetooth.utils.Utils;
import com.eric.update.UpdateManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class MainActivity extends BaseActivity implements MainService.BlueToothCallBack {
	// debugging
	private static final String TAG = "MainActivity";
	private static final boolean D = true;
	/**
	 * Message types sent from the BluetoothService Handler
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	// Key names received from the BluetoothService Handler
	public static final String DEVICE = "device";
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	/**
	 * onActivityResult acts only on this request code, by re-running the permission chain and
	 * turning on auto-rotation if writing is now allowed.
	 */
	private static final int REQUEST_CODE_WRITE_SETTINGS = 1;

	// Layout Views
	private ArrayAdapter<String> mConversationArrayAdapter;
	private View icon;
	private View functionGroup;
	// Name of the connected device
	private String mConnectedDeviceName = null;
	// Local Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the chat services
	private BluetoothService bluetoothService = null;
	private ListView mConversationView;
	private ServiceConnection serviceConnection;
	/**
	 * Guards the formatting of received frames in onStateChange(Message).
	 */
	private Object lock = new Object();
	private Handler mHandler;
	private TextView da_state;
	private BroadcastReceiver onMessageReceiver;
	private BroadcastReceiver onStateReceiver;

	//屏幕变化后的点击次数
	int touchCount = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AppManager(this);//初始化app管理
		Log.e(TAG, "++ ON onCreate ++ ");
		setContentView(R.layout.main);

		da_state = (TextView) findViewById(R.id.da_state); 

		mConversationArrayAdapter = new ArrayAdapter<String>(this,
				R.layout.message);
		 
		icon=findViewById(R.id.icon);
		functionGroup=findViewById(R.id.function);
		mConversationView = (ListView) findViewById(R.id.debug_list);
		mConversationView.setAdapter(mConversationArrayAdapter);

		// Started rather than bound, so the service outlives this screen; onStart starts it again
		// if it is no longer running.
		Intent intent = new Intent();
		intent.setClass(this, MainService.class);
		startService(intent);

		// Plain messages reach this callback, which only logs a heartbeat line; the delayed finish
		// posted below runs its Runnable directly and never reaches it.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				mConversationArrayAdapter.add("心跳包:" + "  当前spp已连接");
				return false;
			}
		});
		//注册心跳接收广播接收者
		IntentFilter filter = new IntentFilter(
				MainService.MESSAGE_ACTION_RECEIVER);
		onMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Repackages the broadcast as a Message so it shares onStateChange(Message) with
				// the service callback: type becomes what and the byte payload becomes obj.
				Message msg = new Message();
				msg.what = intent.getIntExtra("type", -1);
				msg.obj = intent.getByteArrayExtra("data");

				onStateChange(msg);
			}
		};
		registerReceiver(onMessageReceiver, filter);

		//注册da连接状态的广播接收者
		IntentFilter stateFilter = new IntentFilter(MainService.DA_STATE);
		onStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing extra gives -1, which falls to the default branch of
				// onStateChange(int).
				int state = intent.getIntExtra("state", -1);
				onStateChange(state);
			}
		};
		registerReceiver(onStateReceiver, stateFilter);
		//动态申请读写权限
		PermisionUtils.verifyStoragePermissions(MainActivity.this);
		
		//按启动参数延时退出本页
		if (getIntent().getBooleanExtra("isFinishDelay", false)) {
			// With isFinishDelay set, the screen closes itself about one second after creation.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.finish();
				}
			}, 1000);
		}
		UpdateManager updateManager=new UpdateManager(this);
		updateManager.checkUpdate();

		// On one device model with auto-rotate off, write-settings access is requested first and
		// the chain resumes in onActivityResult; otherwise rotation is turned on directly when
		// allowed, and the permission dialogs follow at once.
		if("HUAWEI P30".equals(Utils.getProperty(this,"ro.config.marketing_name")) && !Utils.isAutoRoate(MainActivity.this) && Utils.isAndroidL()
				&& !Settings.System.canWrite(this)){
			requestWriteSettings();
		}else {
			if("HUAWEI P30".equals(Utils.getProperty(this,"ro.config.marketing_name")) && Settings.System.canWrite(this))
				Settings.System.putInt(getContentResolver(), "accelerometer_rotation", 1);
			showPermissionUtilsDialog();
		}
	}

	/**
	 * 请求修改系统设置的权限
	 */
	private void requestWriteSettings(){
		Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);

	}
	/**
	 * Static, so the permission dialogs are offered once per process even if this activity is
	 * recreated.
	 */
	private static boolean isDialogShown;

	/**
	 * 权限设置对话框
	 */
	private void showPermissionUtilsDialog(){
		//权限设置：
		if(!isDialogShown){
			// The brand prompt goes first and, when shown, suppresses the auto-setup dialog; if
			// the auto-setup dialog shows instead, its dismiss listener tries the brand prompt
			// again.
			boolean isShowed = showHuiweiPowerSaveSettingDialog();
			if(!isShowed){//华为的dialog已经弹出，不再弹其他的dialog，避免冲突
				if(Utils.isAndroidL() && !Utils.isAndroidN() && !Utils.isAutoSetupEnable(this))
					showAutoSetupSettingDialog();
			}
			if(!PermisionUtils.isCanDrawOverlays(this)){
				PermisionUtils.verifyOverLayPermissions(MainActivity.this);
			}
			isDialogShown=true;
		}
		// Runs on every call, unlike the guarded block above.
		PermisionUtils.verifySystemAlertPermissions(this);
	}

	public void setScreen2Land(boolean flag) {//true横屏false正常
		Intent intent = new Intent();
		// true maps to orientation 0 and false to -1, passed to ScreenOrientonService as an extra.
		intent.putExtra("orientation", flag?0:-1);//横屏；竖屏
		intent.setClass(this, ScreenOrientonService.class);
		startService(intent);
	}

	/**
	 * Reads only the first byte of the switch state file. A missing file, an empty file (read
	 * gives -1) or the character '0' means no HDMI, and any other byte means connected. If opening
	 * or reading throws, iStatus stays 0, which is not the character '0', so the result is true.
	 */
	private boolean isHDMIIn() {
		final String STATE_FILE = "/sys/devices/virtual/switch/hdmi/state";

		FileInputStream in = null;
		File f = new File(STATE_FILE);

		if (!f.exists()) {
			return false;
		}

		int iStatus = 0;
		try {
			in = new  FileInputStream(STATE_FILE);
			iStatus = in.read();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (iStatus == -1) {
			return false;
		}

		int iHDMIState = 0;
		iHDMIState = iStatus;

		return iHDMIState != '0';
	}
	
	/**
	 * Handles DA_STATE broadcasts. A missing extra gives -1 and changes nothing. The HDMI states
	 * pick the button from the handshake flag; handshake and disconnect set it outright.
	 */
	private void onStateChange(int state) {
		Log.i(TAG, "onStateChange state="+state);
		switch (state) {
			case MainService.DA_STATE_HDMI_IN:
				if(BlueToothManager.isHandShakeSuccss){
					da_state.setText(R.string.app_name);
					setBlueReconnectButtonVisiable(true);
				}else {
					da_state.setText(R.string.bluetooth_disconnect);
					setBlueReconnectButtonVisiable(false);
				}
				break;
			case MainService.DA_STATE_HDMI_OUT:
				da_state.setText(R.string.hdmi_disconnect);
				if(BlueToothManager.isHandShakeSuccss){
					setBlueReconnectButtonVisiable(true);
				}else{
					setBlueReconnectButtonVisiable(false);
				}
				break;
			case MainService.DA_STATE_SHAKE_HAND_SUCCESS:
				setBlueReconnectButtonVisiable(true);
				da_state.setText(R.string.app_name);
				break;
			case MainService.DA_STATE_BT_DISCONNECTED:
				setBlueReconnectButtonVisiable(false);
				da_state.setText(R.string.bluetooth_disconnect);
				break;
			case MainService.DA_STATE_SCREEN_HORIZON:
			case MainService.DA_STATE_SCREEN_AUTO:
				setBlueReconnectButtonVisiable(false);
				break;
			default:
				break;
		}
	}

	/**
	 * true shows the reconnect button and hides the Bluetooth settings button, false does the
	 * reverse, so after each call exactly one of them is visible.
	 */
	private void setBlueReconnectButtonVisiable(boolean visiable){
		if(visiable) {
			findViewById(R.id.btn_reconnect).setVisibility(View.VISIBLE);
			findViewById(R.id.blueSetting).setVisibility(View.GONE);
		}
		else {
			findViewById(R.id.btn_reconnect).setVisibility(View.GONE);
			findViewById(R.id.blueSetting).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Counts consecutive presses right of the first quarter and in the top fifth of the screen; a
	 * press anywhere else resets the count. On a 1080x1920 screen that means x > 270 and y < 384.
	 * The sixth press in a row swaps the icon and function group for the debug list.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN) {
			if (event.getX() > ScreenUtil.getScreenWidth(this)/4 && event.getY() < ScreenUtil.getScreenHeight(this)/5) {
				touchCount++;
				Log.i("test","touch count="+touchCount);
			}else {
				touchCount = 0;
				Log.i("test","touch x="+event.getX()+" y="+event.getY());
			}

			//手指连续点击6次，显示log界面
			if (touchCount >= 6) {
				mConversationView.setVisibility(View.VISIBLE);
				icon.setVisibility(View.GONE);
				functionGroup.setVisibility(View.GONE);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Back is only logged; both branches defer to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			Log.i("test", "拦截返回");

			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * startActivity with FLAG_ACTIVITY_NEW_TASK
	 */
	void startActivitySafely(Intent intent) {
		// NEW_TASK lets the launch work from a non-activity context; a failed launch is printed
		// and swallowed.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopBlueToothService() {
		Intent in = new Intent(MainActivity.this, MainService.class);
		stopService(in);
	}

	MainService mainService = null;
	int tryConnectCount = 0;
	boolean isTryConnect = false;
	private BluetoothDevice device;

	/**
	 * Replaces the conversation adapter, so earlier debug lines are dropped, then builds the
	 * service connection.
	 */
	private synchronized void setupConnect() {
		Log.d(TAG, "setupChat()");

		// Initialize the array adapter for the conversation thread
		mConversationArrayAdapter = new ArrayAdapter<String>(this,
				R.layout.message);
		mConversationView = (ListView) findViewById(R.id.debug_list);
		mConversationView.setAdapter(mConversationArrayAdapter);
		// Initialize the BluetoothService to perform bluetooth connections
		BinderService();
	}

	

	/**
	 * Only creates the ServiceConnection. Once a bind delivers the binder, it caches MainService
	 * and its BluetoothService and registers this activity for callbacks; on disconnect only
	 * mainService is cleared.
	 */
	private void BinderService() {
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className,
					IBinder service) {
				mainService = ((MainService.LocalBinder) service).getService();
				bluetoothService = mainService.getBlueService();
				mainService.setMessageCallBack(MainActivity.this);

			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mainService = null;
			}
		};

	}

	/**
	 * Dispatches by view id; the reconnect button only sends the DISCONNECT_ACTION_RECEIVER
	 * broadcast.
	 */
	public void btn_Click(View view){
		 if(view.getId()==R.id.btn_reconnect){
			 sendBroadcast(new Intent(MainService.DISCONNECT_ACTION_RECEIVER));
		 }else if(view.getId() == R.id.btn_detail) {
			 startActivity(new Intent(MainActivity.this, DetailActivity.class));
		 }else if(view.getId() == R.id.btn_version) {
			 startActivity(new Intent(MainActivity.this, VersionActivity.class));
		 }else if(view.getId() == R.id.blueSetting) {
			 startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
		 }else if(view.getId() == R.id.btn_connection_way){
			 startActivity(new Intent(this, ConnectionWayActivity.class));
		 }else if(view.getId()==R.id.iv_icon){
			 startActivity(new Intent(this, UsageActivity.class));
		 }
	}

	@Override
	public void onStart() {
		super.onStart();
		// service start
		if (!isServiceRunning(MainActivity.this, MainService.class.getName())) {
			Intent intent = new Intent();
			intent.setClass(this, MainService.class);
			startService(intent);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * curPackageName is compared with the full class name of each running service, so callers pass
	 * a value such as MainService.class.getName(); an empty list returns false at once.
	 */
	public boolean isServiceRunning(Context context, String curPackageName) {
		String name = "MainActivity";
		boolean isAppRunning = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> list = am
				.getRunningServices(Integer.MAX_VALUE);
		if (list.size() <= 0) {
			return false;
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).service.getClassName().equals(curPackageName)) {
				isAppRunning = true;
				break;
			}
		}
		Log.i(name, "service is running?==" + isAppRunning);
		return isAppRunning;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the two registerReceiver calls in onCreate.
		unregisterReceiver(onMessageReceiver);
		unregisterReceiver(onStateReceiver);
	}

	/**
	 * Ensure this device is discoverable by others
	 */
	private void ensureDiscoverable() {
		Log.d(TAG, "ensure discoverable");
		if (mBluetoothAdapter == null) {
			return;
		}
		// Asks the user for 300 seconds of discoverability only when the adapter is not already
		// connectable and discoverable; a null adapter skips this.
		if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(
					BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivity(discoverableIntent);
		}
	}

	private Dialog huiweiPowerSettingDialog;
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The permission chain runs whether or not access was granted; auto-rotation is turned on
		// only if it was.
		if(requestCode==REQUEST_CODE_WRITE_SETTINGS){
			showPermissionUtilsDialog();
			if(Settings.System.canWrite(this)){
				Settings.System.putInt(getContentResolver(), "accelerometer_rotation",1);
			}
		}
	}

	/**
	 * 界面显示后
	 */
	@Override
	protected void onResume() {
		Log.d("test", AccessibilityUtils.isAccessbibityOn(this)+"=================");

		// Same choices as onStateChange(int), but HDMI is read from the switch file. A finished
		// handshake with HDMI out keeps the reconnect button but shows the HDMI-disconnected
		// label. Without a handshake, HDMI in gives the Bluetooth-disconnected label and HDMI out
		// gives the HDMI one.
		if(BlueToothManager.isHandShakeSuccss){
				setBlueReconnectButtonVisiable(true);

				if (!isHDMIIn()) {
					da_state.setText(R.string.hdmi_disconnect);
				} else {
					da_state.setText(R.string.app_name);
				}
		}else {
			if(isHDMIIn()){
				da_state.setText(R.string.bluetooth_disconnect);
			}else {
				da_state.setText(R.string.hdmi_disconnect);
			}

			setBlueReconnectButtonVisiable(false);
		}
		super.onResume();
	}
 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater();
		return true;
	}
 
	@Override
	public void onStateChange(Message msg) {
		// Called both by MainService through BlueToothCallBack and by the message receiver
		// registered in onCreate.
		switch (msg.what) {
		case MESSAGE_STATE_CHANGE:
			Log.i(TAG, "onSateChange MESSAGE_STATE_CHANGE: " + msg.arg1);
			switch (msg.arg1) {
			// On STATE_NONE and STATE_LISTEN, a reconnect is attempted only when both the service
			// and a device are known.
			case BluetoothService.STATE_CONNECTING:
				setTitle(R.string.title_connecting);
				break;
			case BluetoothService.STATE_NONE:
			case BluetoothService.STATE_LISTEN:
				if (bluetoothService != null && device != null)
					bluetoothService.connect(device);
				setTitle(R.string.title_not_connected);

				break;
			}
			break;
		case MESSAGE_WRITE:
			// Each byte is printed with %x, so 0x0a shows as 0xa and a byte of -1 shows as 0xff.
			byte[] writeBuf = (byte[]) msg.obj;
			String tempWriteStr = "";
			for (byte temp : writeBuf) {
				tempWriteStr = tempWriteStr + String.format("0x%x ", temp);
			}
			mConversationArrayAdapter.add("发送:"+"  "+tempWriteStr);
			break;
		case MESSAGE_READ:
			synchronized (lock) {
				byte[] readBuf = (byte[]) msg.obj;
				String tempStr = "";
				int len = 0;
				// 只显示到帧长度（第3个字节）所标明的位置
				for (byte temp : readBuf) {
					tempStr = tempStr + String.format("0x%02x ", temp);
					len++;
					// With readBuf[2] = 5, the loop breaks once len reaches 9, so the first nine
					// bytes, the length plus four, are shown.
					if (len > readBuf[2] + 3) {
						break;
					}
				}
				mConversationArrayAdapter.add("收到:" + "  " + tempStr.trim());
				// This break sits inside the synchronized block but still leaves the switch, so
				// case MESSAGE_CONNECT_LOST is never reached from here.
				break;
			}
		case MainService.MESSAGE_CONNECT_LOST:
			// Tries one reconnect per set flag, then clears it, so a second lost-connection
			// message does nothing until isTryConnect is set again.
			if (isTryConnect) {
				if (bluetoothService != null && device != null)
					bluetoothService.connect(device);
				isTryConnect = false;
			}
			break;
		}
	}

	/**
	 * Static, so a dialog left showing by an earlier instance is dismissed before a new one is
	 * built.
	 */
	private static Dialog alertDialog;

	private void showAutoSetupSettingDialog(){
		if(alertDialog!=null && alertDialog.isShowing())
			alertDialog.dismiss();
		LayoutInflater inflater=LayoutInflater.from(this);
		View autoSetupSettingDialog=inflater.inflate(R.layout.auto_setup_setting_dialog,null);
		// From M onward the dialog is an ordinary window of this activity. Before that it is built
		// on the application context and typed as a system alert, because that context has no
		// activity window.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			alertDialog = new Dialog(this);
			alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		}else{
			alertDialog = new Dialog(getApplicationContext());
			alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		// requestFeature must come before content is added to the window, so it precedes
		// addContentView.
		alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		alertDialog.addContentView(autoSetupSettingDialog,layoutParams);
		((Button) autoSetupSettingDialog.findViewById(R.id.btn_open_setting)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

			}
		});
		try{
			if(!alertDialog.isShowing())
				alertDialog.show();
		}catch (Exception e){

		}
		// Set after show, so dismissal by the button or by back hands over to the startup-manager
		// prompt.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				showHuiweiPowerSaveSettingDialog();
			}
		});

	}


	/**
	 * Returns true only when the product brand property matches and the primary startup-manager
	 * screen resolves; the caller uses this to skip its other dialog. The dialog cannot be
	 * cancelled, so one of its two buttons must be picked. The positive button falls back to a
	 * second screen if launching the first throws.
	 */
	private boolean showHuiweiPowerSaveSettingDialog(){
		if(!"HUAWEI".equals(Utils.getProperty(this,"ro.product.brand"))){
			return false;
		}

		final Intent intent = new Intent();
		intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		final Intent smIntent = new Intent();
		smIntent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
		smIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (Utils.isIntentAvailable(this, intent)) {
			AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(this)
					.setNegativeButton("已设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					})
					.setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							try {
								startActivity(intent);
							} catch (Exception e) {
								//启动失败时使用备用入口
								MainActivity.this.startActivity(smIntent);
							}
						}
					});
			dialogBuilder.setCancelable(false);
			dialogBuilder.setMessage("为了让应用更稳定运行，需您前往\"手机管家\"-> \"应用启动管理\"，找到\"智能手机互联\",设置成\"手动管理\"，同时将\"允许后台活动\"及\"允许自启动\"选项打开！")
					.show();
			return true;
		}
		return false;
	}
}
