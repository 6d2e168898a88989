/*
 * Checks a remote service for a newer build of this app, then offers to download and install it. A
 * blocking HTTP query returns JSON that is parsed into an UpdateInfo and passed as a Message to
 * the Handler, which runs handleMessage on the constructing thread to show a dialog or a
 * notification. Accepting the dialog enqueues a DownloadManager download, and its completion
 * receiver stores the file path in the "download" preferences under "download_path". Later checks
 * reuse that file when its MD5 equals the server's. Installing always goes through a signature
 * check first, and the static flags isUpdating and isUpdateCancle are shared by every instance.
 */
package com.eric.update;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.jallelix.bluetooth.MainActivity;
import com.pelvivel.thread.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so the Handler built in the constructor dispatches to handleMessage;
 * new Handler(this) binds to the constructing thread's Looper, so construct this on a thread that
 * has one, normally the main thread, since the dialogs are shown from there.
 */
public class UpdateManager implements Handler.Callback {
	private Context mContext;
	
	/**
	 * Set only when a MSG_HAS_NEW_VERSION message is handled; showProgressBar reads it, so the
	 * dialog must have been shown before a download can start.
	 */
	private UpdateInfo updateInfo;
	
	private static final String SERVER_URL="http://updates.example:8080/appUpdateService/action/json/checkAppUpdateAction";
	private static final String SAVE_PATH="/mnt/sdcard/update.apk";
	
	/**
	 * The what codes for messages posted to mHandler from the worker and timer threads.
	 */
	private static final int MSG_HAS_NEW_VERSION=1;
	
	private static final int MSG_UPDATE_PROGRESS=2;
	
	private static final int MSG_UPDATE_NOFICATION=3;
	
	private Handler mHandler;
	
	private Timer timer;
	
	/**
	 * Static, so it is shared by all instances; downAppFile sets it before enqueueing and the
	 * completion receiver clears it, and while it is true handleMessage shows neither dialog nor
	 * notification.
	 */
	public static boolean isUpdating;
	
	
	
	private ProgressDialog pBar;
	
	/**
	 * Set to true only when the user declines the install dialog and never reset here, so
	 * checkUpdate stops offering updates for the rest of the process.
	 */
	public static boolean isUpdateCancle=false;
	
	
	public UpdateManager(Context mContext) {
		this.mContext=mContext;
		this.mHandler=new Handler(this);
		this.timer=new Timer();
		
	}
	
	
	/**
	 * Blocks on the network, so call it off the main thread; timeouts are 3 s to connect and 5 s
	 * per read, and any Throwable, including network and parse errors, ends as a null return
	 * despite the throws clause.
	 */
	public  UpdateInfo getUpdataInfo(Context context) throws Exception{
		try {
			StringBuilder builder=new StringBuilder();
			HttpClient httpClient=new DefaultHttpClient();
			HttpParams httpParams=httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			// The query sends the package name and the current versionCode, which is -1 when the
			// package lookup fails.
			HttpGet httpGet=new HttpGet(SERVER_URL+"?"+"platment=Android"+"&appId="+context.getPackageName()+"&versionCode="+getVerCode(context));
			HttpResponse httpResponse =httpClient.execute(httpGet);
			HttpEntity httpEntity=httpResponse.getEntity();
			if(httpEntity!=null){
				BufferedReader reader=new BufferedReader(new InputStreamReader(httpEntity.getContent(),"UTF-8"),8192);
				String line=null;
				while((line=reader.readLine())!=null){
					builder.append(line+"\n");
				}
				reader.close();
			}
			
			// With no entity the string is empty, which JSONObject rejects, so the method returns
			// null.
			String result=builder.toString();

			return  ananlyseJSON(result);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * All eight keys must be present with convertible values; a missing key makes a getter throw
	 * JSONException and the whole result becomes null rather than a partly filled object.
	 */
	public UpdateInfo ananlyseJSON(String result) {
		
		if(result==null)
			return null;
		
		try {
			UpdateInfo updateInfo=new UpdateInfo();
			JSONObject jsonObject=new JSONObject(result);
			updateInfo.setCreateTime(jsonObject.getString("createTime"));
			updateInfo.setDecription(jsonObject.getString("decription"));
			updateInfo.setDownloadUrl(jsonObject.getString("downloadUrl"));
			updateInfo.setFileSize(jsonObject.getLong("fileSize"));
			updateInfo.setId(jsonObject.getInt("id"));
			updateInfo.setMd5(jsonObject.getString("md5"));
			updateInfo.setVersionCode(jsonObject.getInt("versionCode"));
			updateInfo.setVersionName(jsonObject.getString("versionName"));
			
			return updateInfo;
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		return null;
	}
	/**
     * 获取当前程序的版本号
     * @throws NameNotFoundException 
     */
	public static int getVerCode(Context context) throws PackageManager.NameNotFoundException {
		// Stays -1 when the package lookup fails; the exception is only printed.
		int versionCode=-1;
		try{
			PackageInfo packageInfo=context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
			versionCode=packageInfo.versionCode;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		return versionCode;
	}
	
	   /** 
     * 获取当前程序的版本名 
     */  
    public static String getVerName(Context context) {  
            // Empty string when the lookup fails.
            String verName="";  
        try {
			verName=context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}  
        return verName;  
    }  
    
    /**
     * Opens the system package installer on the file through ACTION_VIEW with a file Uri, but only
     * after hasMatchingSignature accepts it; otherwise it just logs and returns.
     */
    protected void installNewApk(String path,Context mContext) {
    	if(!hasMatchingSignature(path,mContext)){
    		Log.w("test", "signature mismatch, not installing "+path);
    		return;
    	}
    	Intent intent=new Intent(Intent.ACTION_VIEW);
    	
    	intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
    	mContext.startActivity(intent);
    	
	}
    
    /**
     * Returns true only when the archive parses, carries at least one signature, declares this
     * app's package name, and its signature array equals the installed one element by element in
     * the same order; any exception gives false.
     */
    private static boolean hasMatchingSignature(String path,Context context) {
    	try {
    		PackageManager pm=context.getPackageManager();
    		PackageInfo archive=pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
    		PackageInfo installed=pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
    		if(archive==null || archive.signatures==null || archive.signatures.length==0 || installed.signatures==null){
    			return false;
    		}
    		if(!context.getPackageName().equals(archive.packageName)){
    			return false;
    		}
    		return Arrays.equals(archive.signatures, installed.signatures);
    	} catch (Exception e) {
    		e.printStackTrace();
    		return false;
    	}
    }
    
    public void checkUpdate(){
    	
    	// Runs the blocking fetch on its own thread; results reach the UI only through mHandler.
    	new Thread(){
    		@Override
    		public void run() {
    			try {
    				UpdateInfo updateInfo=getUpdataInfo(mContext);
    				if(updateInfo!=null){
    					if(isUpdateCancle){
    						return;
    					}
    					
    					SharedPreferences preferences=mContext.getSharedPreferences("download", Context.MODE_PRIVATE);
						String path=preferences.getString("download_path", null);
						
						Log.i("test", "lastDownloadPath="+path);
						
						// If an earlier download was recorded and its MD5 string equals the
						// server's exactly, the install prompt is offered instead of the
						// new-version dialog.
						if(path!=null){
							String serverMd5=updateInfo.getMd5();
							String downedMD5=UpdateUtils.getFileMD5String(new File(path));
							Log.i("test", "serverMd5="+serverMd5+" "+downedMD5);
							if(updateInfo.getMd5().equals(downedMD5)){
								haveDownLoad(path);
								return;
							}
						}
						
    					Message message=new Message();
    					message.obj=updateInfo;
    					message.what=MSG_HAS_NEW_VERSION;
    					UpdateManager.this.mHandler.sendMessage(message);
    				}
				} catch (Exception e) {
					e.printStackTrace();
				}
    			
    			
    		};
    	}.start();
    }
    
    /**
     * Fetches at once and then every 1,200,000 ms (20 minutes) until one fetch succeeds; cancel()
     * stops only this task, so each call yields at most one notification message.
     */
    public void shecduleCheckUpdate(){
    	timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
    				UpdateInfo updateInfo=getUpdataInfo(mContext);
    				if(updateInfo!=null){
    					Message message=new Message();
    					message.obj=updateInfo;
    					message.what=MSG_UPDATE_NOFICATION;
    					UpdateManager.this.mHandler.sendMessage(message);
    					cancel();
    				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 0,1200000);
    }
  
	@Override
	public boolean handleMessage(Message msg) {
		// Always returns false.
		switch(msg.what){
		case MSG_HAS_NEW_VERSION:
			// Skipped while a download is running so a second dialog cannot start a second
			// download.
			if(!isUpdating){
				UpdateInfo info=(UpdateInfo) msg.obj;
				this.updateInfo=info;
				try {
					showUpdateDialog(info);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			break;
		case MSG_UPDATE_PROGRESS:
			// Divides by 1024 to match the kilobyte maximum set in showProgressBar.
			pBar.setProgress(msg.arg1/1024);
			break;
		case MSG_UPDATE_NOFICATION:
			if(!isUpdating){
				Intent notificationIntent=new Intent(mContext,MainActivity.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// R.string.app_name serves as both request code and notification id, so a later
				// notification replaces the earlier one instead of stacking.
				PendingIntent pIntent=PendingIntent.getActivity(mContext, R.string.app_name, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationManager notificationManager=(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification=new Notification.Builder(mContext).setTicker("发现新版本点击查看详细信息").setContentIntent(pIntent).setSmallIcon(com.jallelix.bluetooth.R.drawable.icon).build();
				notificationManager.notify(R.string.app_name, notification);
			}
			break;
			
		}
		return false;
	}
	
	
	/**
	 * Builds the text from the current version name, the new version name, the description only
	 * when it is non-empty, and a closing question; the positive button starts the download and
	 * the negative one does nothing.
	 */
	private void showUpdateDialog(UpdateInfo updateInfo) throws PackageManager.NameNotFoundException {
		StringBuffer stringBuffer=new StringBuffer();
		stringBuffer.append("当前版本");
		stringBuffer.append(getVerName(mContext));
		stringBuffer.append("\n");
		stringBuffer.append("发现新版本：");
		stringBuffer.append(updateInfo.getVersionName());
		stringBuffer.append("\n");
		if(updateInfo.getDecription()!=null && !"".equals(updateInfo.getDecription())){
			stringBuffer.append("\n");
			stringBuffer.append("更新内容：\n"+updateInfo.getDecription());
		}
		
		stringBuffer.append("\n是否更新?");

		AlertDialog dialog=new AlertDialog.Builder(mContext).setTitle("软件更新").setMessage(stringBuffer.toString()).setPositiveButton("更新",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgressBar();
			}
		}).setNegativeButton("暂不更新",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create();
		dialog.show();
		
		
	}
	/**
	 * Depends on updateInfo from handleMessage; the maximum is in kilobytes, e.g. a fileSize of
	 * 2,097,152 bytes gives 2048.
	 */
	protected void showProgressBar() {
		pBar=new ProgressDialog(mContext);
		pBar.setTitle("正在下载");
		pBar.setMessage("请稍等...");
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setCanceledOnTouchOutside(false);
		pBar.setMax((int)(updateInfo.getFileSize())/1024);
		pBar.setCancelable(false);
		pBar.setCanceledOnTouchOutside(false);
		//下载文件
		downAppFile(updateInfo.getDownloadUrl(),updateInfo.getMd5());
	
		
	}
	
	/**
	 * If the recorded file exists and its MD5 equals md5 it is installed at once; getFileMD5
	 * returns null for a missing file, so that case falls through to a fresh download.
	 */
	protected void downAppFile(String url,String md5){
		SharedPreferences preferences=mContext.getSharedPreferences("download", Context.MODE_PRIVATE);
		String path=preferences.getString("download_path", null);
		if(path!=null && md5.equals(getFileMD5(new File(path)))){
			installNewApk(path, mContext);
			return;
		}
		
		isUpdating=true;
		Toast.makeText(mContext, "正在下载...", Toast.LENGTH_SHORT).show();
		
		downloadManager=(DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request=new DownloadManager.Request(Uri.parse(url));
		// Saves to update.apk under FileDownload/ in the app's external files directory.
		request.setDestinationInExternalFilesDir(mContext, "FileDownload/", "update.apk");
		request.setTitle(mContext.getString(R.string.app_name));
		request.setDescription("正在更新...");
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE|DownloadManager.Request.NETWORK_WIFI);
		// Kept so the receiver can ignore completion broadcasts for other downloads.
		downloadId=downloadManager.enqueue(request);
		mContext.registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		
	}
	
	DownloadManager downloadManager;
	private long downloadId;

	BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			long downloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			try {
				// Only the download enqueued here is handled; other ids leave the receiver
				// registered.
				if (UpdateManager.this.downloadId == downloadId) {
					// Cleared as soon as this download ends, failed or not, so new-version dialogs
					// and notifications are allowed again; the receiver was registered for it alone.
					isUpdating = false;
					mContext.unregisterReceiver(this);
					Uri uri = downloadManager
							.getUriForDownloadedFile(UpdateManager.this.downloadId);
					Log.i("test", "path=" + uri.getPath());
					SharedPreferences preferences = mContext
							.getSharedPreferences("download",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					// Recording the path lets checkUpdate and downAppFile reuse this file by MD5
					// instead of downloading again.
					editor.putString("download_path", uri.getPath());
					editor.commit();
					installNewApk(uri.getPath(), mContext);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	

	/**
	 * Posts to mHandler because checkUpdate calls this from its worker thread and the dialog must
	 * be built on the Handler's thread.
	 */
	protected void haveDownLoad(final String	 path) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog dialog=new AlertDialog.Builder(mContext).setTitle("下载完成").setMessage("新版本下载完成，是否安装新的应用").setPositiveButton("确定",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						installNewApk(path, mContext);
						dialog.dismiss();
					
					}
				}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Stops later checkUpdate runs in this process from prompting again.
						isUpdateCancle=true;
					}
				}).create();
				dialog.show();
			}
		});
	}


	/**
	 * Returns null when the path is not a regular file or reading fails; otherwise it hashes the
	 * file in 1024-byte chunks and returns the digest as lowercase hexadecimal, which callers
	 * compare to the server value with a case-sensitive equals.
	 */
	public static String getFileMD5(File file) {
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Signum 1 makes the digest bytes read as a positive number, so the hex string has no
		// minus sign.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return bigInt.toString(16);
	}
	
}
