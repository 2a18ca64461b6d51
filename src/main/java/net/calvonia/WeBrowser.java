/*
 * Runs a single-activity web shell around one WebView. onCreate reads settings from string
 * resources and the "shareDat" preferences, sets up the WebView with a chrome client (fullscreen
 * video, console-driven domain whitelist, file-upload chooser) and a WVClient (request filtering,
 * URL-scheme dispatch), opens the first page and starts a version check. Worker threads for the
 * version check, page probe, download polling and payment never touch views. They post Messages to
 * the shared handler, whose what codes drive the UI. Page scripts reach native code through
 * androidBridge, and sharing, scanning, payment, location and self-update all report back into the
 * same WebView.
 */
package net.calvonia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Iterator;

import net.calvonia.mms.WeBrowser.ycjzcl.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WeBrowser extends Activity implements OnClickListener,IWeiboHandler.Response,TencentLocationListener {
	/**
	 * Log tag used by iLog for every debug line this activity writes.
	 */
	private static final String WB = "WEBROWSER";
	/**
	 * Created in onCreate only when qqID is non-empty, so shareQQ checks it for null before
	 * sharing.
	 */
	public static Tencent mTencent;
	HttpUtils downloader;
	String[] snsnames;
	String[] snsurls;
	private WebView webView;
	private final Activity activity = this;
	private String server3g = "";
	/**
	 * When non-empty, turns on request filtering in shouldInterceptRequest and lets the console
	 * handler accept a whitelist of extra domains.
	 */
	String limitDomain= null;
	public String wxAppID = "";
	public String weiboID = "";
	public String qqID = "";
	private String versionCode = "";
	/**
	 * lastAlipayOrderid2 holds the order being paid now; it is copied here only when the payment
	 * handler sees status 9000, so MobilePay refuses to resend a paid order but allows a retry
	 * after a cancel or failure.
	 */
	private String lastAlipayOrderid = null;
	private String lastAlipayOrderid2 = null;
	private String webrowser_sid = null;
	/**
	 * False until the first page finishes, so hiddenSplash runs once per activity instance.
	 */
	boolean okpagein = false;
	/**
	 * Set when an APK download is queued and cleared by the completion receiver; while it is true,
	 * links containing ".apk" are refused.
	 */
	boolean apkdownloading = false;
	boolean trycvt = false;
	/**
	 * Marks the two-second window in which a second back press exits; handler message 1005 clears
	 * it.
	 */
	boolean toExit = false;
	/**
	 * Set by handler message 1001 from the version check and consumed by hiddenSplash, which then
	 * offers the upgrade dialog once.
	 */
	boolean hasNewVer = false;
	boolean isDiy = false;
	int checkVersion = 0;
	/**
	 * Pending upload callback from the page. While it is non-null a chooser is outstanding and new
	 * requests are refused, so every path must call onReceiveValue once and then clear it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	public int TAKE_PICTURE = 1;
	/**
	 * File URI that the camera intent writes to; onActivityResult falls back to it when the result
	 * is OK but carries no data.
	 */
	public Uri picUri = null;
	String no_footBar = null;
	/**
	 * lastBrow is where the back-to-app button returns; lastBrow2 is checked in onKeyDown to lock
	 * keys while it points at an alipay.com page.
	 */
	String lastBrow = null;
	String lastBrow2 = null;
	Thread cvt = null;
	TextView pgtv= null;
	Button back2appButton=null;
	ProgressDialog progressDialog = null;
	/**
	 * The PendingIntent request code and notification id both come from this counter, which is
	 * incremented per notification so earlier notifications keep their own extras.
	 */
	int ntfid = 110;
	/**
	 * Position in the SNS share list walked by doSNS; snstotal 0 means no share sequence is
	 * active.
	 */
	int snstotal=0;
	int snscur =0;
	WVClient wvc = null;
	LinearLayout wlll = null;
	boolean isInstalledWeibo = false;
	int supportApiLevel = 0;
	private LinearLayout llFB;
	/**
	 * Footer buttons built by addmenu0; onClick turns a button's index into the 1-based
	 * menuClickedId.
	 */
	private Button[] bt;
	private Animation animatinoGone = null;
	private WebChromeClient chromeClient = null;
	/**
	 * The custom (fullscreen) view that currently replaces webView inside frameLayout, or null
	 * when the page is shown normally.
	 */
	private View myView = null;
	private WebChromeClient.CustomViewCallback myCallBack = null;
	private FrameLayout frameLayout = null;
	/**
	 * Saved state from onCreate; shareWeibo hands the launch intent to the Weibo SDK only when
	 * this is non-null.
	 */
	Bundle SIS = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		SIS = savedInstanceState;
		limitDomain = getResources().getString(R.string.limitDomain);
		server3g = getResources().getString(R.string.server3g);
		wxAppID = getResources().getString(R.string.wxAppID);
		weiboID = getResources().getString(R.string.weiboID);
		qqID = getResources().getString(R.string.qqID);
		versionCode = getResources().getString(R.string.versionCode);
		super.onCreate(savedInstanceState);
        // The stored server address wins over the resource value. getString("server3g") returns
        // the raw resource here because the key does not end in "_u" or "_url".
        loadDat(getString("server3g"));
        // Window features must be requested before setContentView, otherwise the platform throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS); 
        String no_headBar = getString("no_headBar"); 
      	// The resource only has to exist: getString returns null for a missing name, and any value
      	// hides both the title and the headBar view.
      	if(no_headBar!=null)
      		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
       
        setContentView(R.layout.main);

        webrowser_sid = getString("webrowser_sid");        
        pgtv = (TextView) findViewById(R.id.progresstxt);
        wlll = (LinearLayout) findViewById(R.id.webloading);
        TextView tv = (TextView) findViewById(R.id.wltext);
        tv.setClickable(true);
        tv.setFocusable(true);
        // Tapping the loading text hides the loading overlay and stops the current load.
        tv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				wlll.setVisibility(View.GONE);
				webView.stopLoading();
			}
		});
        if(no_headBar!=null)
			findViewById(R.id.headBar).setVisibility(View.GONE);      	
       
      	no_footBar = getString("no_footBar");      	
      	if(no_footBar!=null)
      		findViewById(R.id.footBar).setVisibility(View.GONE);        	
       
      	frameLayout = (FrameLayout) findViewById(R.id.framelayout); 
        webView = (WebView) findViewById(R.id.webView);
      
	        String versionName = getString("versionName");
	        // Appends an app marker and version to the stock user agent so the server can tell
	        // requests from this shell.
	        String ua = webView.getSettings().getUserAgentString() + " Vendor WeBrowser/" + versionName +" NoJSB";    
	        webView.getSettings().setUserAgentString(ua); 
	        webView.getSettings().setAllowFileAccess(true);
	        webView.getSettings().setLightTouchEnabled(true);
	        webView.getSettings().setJavaScriptEnabled(true);
	        webView.getSettings().setBuiltInZoomControls(true);
	        webView.getSettings().setLoadWithOverviewMode(true);
	        webView.getSettings().setUseWideViewPort(true);
	        webView.getSettings().setSupportZoom(false);
	        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
	        webView.getSettings().setDomStorageEnabled(true);
	        // Application cache limit of 8 MB (1024*1024*8 = 8,388,608 bytes), stored under the
	        // app's private cache directory.
	        webView.getSettings().setAppCacheMaxSize(1024*1024*8);
	        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
	        webView.getSettings().setAppCachePath(appCachePath);
	        
	        // Called through reflection because the static method is missing on older platforms;
	        // there getMethod throws and the empty catch lets startup continue.
	        try {	        	
		        Class<?> testClass = Class.forName("android.webkit.WebView");
		        Method method = testClass.getMethod("setWebContentsDebuggingEnabled", boolean.class);
		        method.invoke(null, true);
	        } catch (Exception e) {	
	        }

	        webView.requestFocusFromTouch();          
	        // Restores the back/forward history saved by onSaveInstanceState.
	        if(savedInstanceState!=null) 
	        	webView.restoreState(savedInstanceState);
	       
	        chromeClient = new WebChromeClient(){
	        	public void onShowCustomView(View view, CustomViewCallback callback) { 
	        		// Only one custom view at a time: a second request is declined at once through
	        		// its callback.
	        		if(myView!=null){ 
	        			callback.onCustomViewHidden(); 
	        			return; 
	        		} 
	        		// Removing webView lets the video view fill frameLayout; onHideCustomView puts
	        		// webView back and tells the player it was hidden.
	        		frameLayout.removeView(webView);
	        		frameLayout.addView(view); 
	        		myView = view; 
	        		myCallBack = callback; 	        		
	        	} 
	        	
	        	public void onHideCustomView() { 
	        		if(myView!=null){ 
	        			frameLayout.removeView(myView); 
	        			myView = null;
	        			frameLayout.addView(webView); 
	        			myCallBack.onCustomViewHidden(); 
	        		} 
	        	}
	       
	        	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {	        		
	        		boolean ret=false;
	        		String msg = consoleMessage.message();
	        		// A console message starting with "NoLimitDomains:" (15 characters) is stored
	        		// as the comma-separated okDomains list, but only while the current page, and
	        		// the message's source when known, lie inside limitDomain. For example,
	        		// "NoLimitDomains:a.example,b.example" stores "a.example,b.example". Returning
	        		// true keeps the default logging from showing it.
	        		if(msg.indexOf("NoLimitDomains:")==0 && isLimitDomainUrl(webView.getUrl())
	        				&& (TextUtils.isEmpty(consoleMessage.sourceId()) || isLimitDomainUrl(consoleMessage.sourceId()))) { 	       		
	        			SharedPreferences  shareDat = getSharedPreferences("shareDat",Context.MODE_PRIVATE);    
	   	        	 	shareDat.edit().putString("okDomains",msg.substring(15)).commit();
	        			ret=true;
	        		}else{
	        			Log.d("ZR", consoleMessage.message() + " at " + consoleMessage.sourceId() + ":"+ consoleMessage.lineNumber());
	          		    ret=super.onConsoleMessage(consoleMessage);
	        		}
	        	    return(ret);
	        	  }
	          
	        	@Override
	        	public void onProgressChanged(WebView view, int progress) {
	          		 // Window progress runs from 0 to 10000, hence progress*100 (45 becomes 4500).
	          		 // At 100 the splash fades out once, because animatinoGone is nulled after
	          		 // use.
	          		 activity.setTitle(R.string.net_loading);
	          		 if(progress==100 && animatinoGone !=null){
	          			 LinearLayout splash = (LinearLayout) findViewById(R.id.splashscreen);
	          			 splash.startAnimation(animatinoGone);
	          	         splash.setVisibility(View.GONE);
	          	         animatinoGone = null;
	          		 }
	          		 activity.setProgress(progress * 100);
              
	        	}		
				
	        	// Each overload funnels into the two-argument version; an empty acceptType gives
	        	// mask 0, so only the generic picker appears.
	        	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
	        		openFileChooser( uploadMsg, "");
	        	}
	 
	        	public void openFileChooser( ValueCallback uploadMsg, String acceptType ) {
					if(mUploadMessage!=null)
					{
						Toast.makeText(WeBrowser.this, "mUploadMessage not null", Toast.LENGTH_LONG).show();
						return;
					}
					mUploadMessage = uploadMsg;
					
					// A new timestamped file in the external cache directory is the camera's
					// output target. If it cannot be created, the page gets null so it is not left
					// waiting on the upload.
					long tt=System.currentTimeMillis();
					File outputImage = new File(getExternalCacheDir(),"weBrowser"+tt+".jpg");	 
					try { 
						if(outputImage.exists())
						{
							outputImage.delete();
						}					
						outputImage.createNewFile();	 
					} catch(IOException e) { 
						e.printStackTrace();
						Toast.makeText(WeBrowser.this, "无法保存文件", Toast.LENGTH_LONG).show();
						mUploadMessage.onReceiveValue(null);
						mUploadMessage = null;
						return;
					} 
					
					picUri = Uri.fromFile(outputImage);
						 
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");
	    	            	

					Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
					Intent videoIntent = new Intent(WeBrowser.this, RecordVideo.class);
					Intent audioIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
					// The audio recorder is asked to stop after 5 seconds (EXTRA_DURATION_LIMIT is
					// in seconds).
					audioIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 5);		            			

					Intent chooser = Intent.createChooser(i, "请选择");
					int mask=0;
					if(acceptType.indexOf("image/")>-1)mask+=1;
					if(acceptType.indexOf("video/")>-1)mask+=2;
					if(acceptType.indexOf("audio/")>-1)mask+=4;
					if(mask==1)chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] {imageIntent });
					else if(mask==2)chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] {videoIntent });
					else if(mask==3)chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] {imageIntent,videoIntent });
					else if(mask==4)chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] {audioIntent });
					else if(mask==5)chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] {imageIntent,audioIntent });
					else if(mask==6)chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] {videoIntent,audioIntent });
					else if(mask==7)chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] {imageIntent,videoIntent,audioIntent });
		
						     	
					// The result returns to onActivityResult under TAKE_PICTURE (1), which takes
					// the upload branch.
					WeBrowser.this.startActivityForResult( chooser, TAKE_PICTURE );
				}
	 
				public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) { 
					
					openFileChooser(uploadMsg, acceptType);
				} 
		
				@SuppressLint("NewApi")
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Toast.makeText(WeBrowser.this, url, Toast.LENGTH_LONG).show();
	            	return false;
	        	}   		
	          
	        };	     
	        webView.setBackgroundColor(Color.WHITE);
	        webView.setWebChromeClient(chromeClient);        
	        // One WVClient instance acts as both the navigation client and the download listener.
	        wvc = new WVClient();
	        webView.setDownloadListener(wvc);        
	        webView.setWebViewClient(wvc);      
	    	LinearLayout splash = (LinearLayout) findViewById(R.id.splashscreen);
	    	
	    	// A non-null animatinoGone means the splash is still up. Whichever path hides it first
	    	// (progress 100 or handler message 1004) sets it to null so the fade runs once.
	    	animatinoGone = AnimationUtils.loadAnimation(this, R.anim.alpha_gone); 
	    	myAnimation_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action); 
	    	splash.startAnimation(myAnimation_Alpha);
			   
			// Exposes SendJson to page scripts as androidBridge.SendJson.
			webView.addJavascriptInterface(new JavaScriptInterface(this),"androidBridge");
			// Opens the first page, either a page named in the launch intent extras or the home
			// page.
			isNewOrPushin(0);
			// The version check does network I/O, so it runs off the main thread and reports
			// through handler messages 1001 or 1002.
			cvt = new Thread(new Runnable() {
				@Override
				public void run() {
					CheckVersionTask();
				}
			});
			cvt.start();
			if(qqID!=null && !"".equals(qqID)){
				 mTencent = Tencent.createInstance(qqID, getApplicationContext());
			}
		        
			 downloader = new HttpUtils(this);
			 
			 back2appButton = (Button) findViewById(R.id.backto_app);	
			 back2appButton.setText("返回"+getResources().getString(R.string.app_name));
			 back2appButton.setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View v) {
						// Returns to the recorded page if there is one, otherwise rebuilds the
						// home URL the same way isNewOrPushin does.
						if(lastBrow!=null) {
							webView.loadUrl(lastBrow);
						} else {
							if(server3g.indexOf("http://")==0)
								openHomePage(server3g);
							else
								openHomePage("http://"+server3g+"/"+webrowser_sid);
						}
						back2appButton.setVisibility(View.GONE);						
					}
			 });        
			 // The shake listener is registered in onResume and unregistered in onPause, so it
			 // only runs while the activity is in the foreground.
			 mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			 mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			 // ShakeDetector initialization
			 mShakeDetector = new ShakeDetector();
			 mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {			 
				    @Override
				    public void onShake(int count) {
				         iLog("onShake : " + count);
				    }
			 });
			 
			 try {
				 // mLocationManager is kept for requestLocationUpdates and for the removeUpdates
				 // call in onDestroy.
				 mLocationManager = TencentLocationManager.getInstance(this);
				 // 设置坐标系
				 // 使用gps
				 mLocationManager.setCoordinateType(1);
				 TencentLocationRequest request = TencentLocationRequest.create()
								.setInterval(5000)
				                .setAllowGPS(true)
				                .setQQ("10001")
				                .setRequestLevel(1);
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
   }
	 
	private boolean isLimitDomainUrl(String pageUrl) {
		if (limitDomain == null || limitDomain.length() == 0 || pageUrl == null)
			return false;
		String host = Uri.parse(pageUrl).getHost();
		if (host == null)
			return false;
		host = host.toLowerCase();
		String d = limitDomain.toLowerCase();
		return host.equals(d) || host.endsWith("." + d);
	}

	/**
	 * Returns the external storage root, or null when it is not mounted.
	 */
	public String getSDPath(){ 
	     boolean sdCardExist = Environment.getExternalStorageState()
            .equals(Environment.MEDIA_MOUNTED);  //判断sd卡是否存在
	     if(sdCardExist)
	     {                               
	         return Environment.getExternalStorageDirectory().toString();
	     }
	     return null; 
	}
	 
	 /**
	  * Calendar.MONTH is zero-based, hence month+1; HOUR is the 12-hour field. Fields are not
	  * zero-padded, so month 1 day 12 and month 11 day 2 both contribute "112".
	  */
	 public static String getDate(){
		 Calendar ca = Calendar.getInstance();
		 int year = ca.get(Calendar.YEAR);//获取年份
		 int month=ca.get(Calendar.MONTH);//获取月份
		 int day=ca.get(Calendar.DATE);//获取日
		 int minute=ca.get(Calendar.MINUTE);//分
		 int hour=ca.get(Calendar.HOUR);//小时
		 int second=ca.get(Calendar.SECOND);//秒
		 String date= ""+year+(month+1)+day+hour+minute+second;
		 return date;
	 }

	 
	 public void iLog(String l){
		 Log.d(WB,l);
	 }
	 
	 /**
	  * Replaces every occurrence, and each search resumes after the text just inserted.
	  * StrReplace("aXbX","X","YY") finds X at 1 ("aYYbX", resume at 3), then at 4 ("aYYbYY",
	  * resume at 6), then stops.
	  */
	 public static String StrReplace(String rStr,String rFix,String rRep) {
			int l = 0;
			String gRtnStr = rStr;
			while(true) {
				l = rStr.indexOf(rFix,l);
				if(l==-1)
					break;
				gRtnStr=rStr.substring(0,l)+rRep+rStr.substring(l+rFix.length());
				l+=rRep.length();
				rStr = gRtnStr;
			}
			return gRtnStr; 
		}	
	 
	 protected String getString(String key) {		 	
		 Resources res = getResources();
		 String string = null;
		 int resid= res.getIdentifier(key, "string", getPackageName());
		 if(resid>0) {
			 string = res.getString(resid);			 
			 if(string!=null && ((key.indexOf("_u")==key.length()-2) || (key.indexOf("_url")==key.length()-4))) {			 		 
				 string = 	"http://"+server3g+"/"+webrowser_sid+"/"+string;
			 }
		 }
		 return string;
    }
	 
	 /**
	  * Builds the menu resource key from the ids: (0,3,"n") reads "menu_0_3_n" and (0,0,null)
	  * reads "menu_0_0". The result is null when the resource is missing.
	  */
	 String rStringField(int id0,int id,String attr){
			iLog("rStringField");
			String ret = null;
			try {			
				String s;
				if(attr==null)
					s = "menu_"+id0+"_"+id;
				else
					s = "menu_"+id0+"_"+id+"_"+attr;
				
				ret = this.getString(s);
				iLog(s+"<|||||||||---|||||||||||||||||||||||||||||||||||||||||||>"+ret);
			} catch (Exception e) {						
				e.printStackTrace();
			}
			return ret;		
		}
	 
	 /**
	  * Gives 0 when the resource is missing or not a number, because parseInt throws on null or
	  * bad text and the catch keeps the default.
	  */
	 int rIntField(int id0,int id,String attr){
			iLog("rIntField");
			int ret = 0;
			try {
				ret = Integer.parseInt(rStringField(id0,id,attr));
			} catch (Exception e) {}
			return ret;	
		}
	 
	 /**
	  * Gives 0 for text that is not a number.
	  */
	 int strToInt(String sver){
			iLog("strToInt");
			int myNum = 0;
			try{
			    myNum = Integer.parseInt(sver); 
			}catch(NumberFormatException e){
				
			}
			return myNum;
		}
	 
	/**
	 * Joins the lines of the response body without separators; any failure, including a non-2xx
	 * status, returns null.
	 */
	public String doGet(String getUrl) {		
		try {
			URL url = new URL(getUrl);
			HttpURLConnection uRLConnection = (HttpURLConnection) url.openConnection();
			InputStream is = uRLConnection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is),10240);
			String s = "";
			String readLine;
			while ((readLine = br.readLine()) != null) { 
			    s += readLine;
			} 
			is.close();
			br.close();
			uRLConnection.disconnect();			
			return s;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	String apkDomain(){
		String apkd=server3g;
		int p1=apkd.indexOf("http://");
 		if(p1==0){
 			apkd=apkd.substring(p1+7);
 			int p2=apkd.indexOf(":");
 			int p3=apkd.indexOf("/");
 			if(p2>0 && p2<p3){
 				apkd=apkd.substring(0,p2);	            	
 			}else if(p3>0){
 				apkd=apkd.substring(0,p3);	            	

 			}
 		}
 		return apkd;
	}
	
	/**
	 *  从服务器取得版本号
	 */
	public void CheckVersionTask() {		
		// Runs on the cvt thread. The sid is re-read from resources because the version URL must
		// use the built-in sid.
		webrowser_sid = getResources().getString(R.string.webrowser_sid);
		String p2196 = getResources().getString(R.string.port2196);
		String path=  "http://"+apkDomain()+":"+p2196+"/"+webrowser_sid+"/webrowserapkver/"+"WeBrowser"; 
    	iLog(path);
    	iLog(server3g);
    	String s=doGet(path);		
		if(s!=null){
			// Takes the text between the first ':' and the first '}'. For '{"v":12}', p2=4 and
			// p3=7 give "12".
			int p1=s.indexOf("{");
			int p2=s.indexOf(":");
			int p3=s.indexOf("}");
			if(p1>=0 && p2>p1 && p3>p2){
				String sver=s.substring(p2+1,p3);
				iLog(versionCode+":"+sver);
			    // A version that differs from versionCode sends 1001, which flags the upgrade.
			    // "-1" or a match calls LoginMain. An unreachable server or malformed reply sends
			    // 1002.
			    if(!"-1".equals(sver) && !versionCode.equals(sver)){
				    	Message msg = new Message();
						msg.what = 1001;
						handler.sendMessage(msg);
						return;
			    }else{
			    	LoginMain();
			    	return;
			    }
			}
		}
		Message msg = new Message();
		msg.what = 1002;
		handler.sendMessage(msg);
	}
			
	
	
	/**
	 * Flag 1 starts the APK download with its default path, flag 2 opens the Weibo client download
	 * page, and any other flag makes OK do nothing.
	 */
	void confirmDialog(String tt,String mm,final int flg){
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle(tt); 
		builer.setMessage(mm);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				if(flg==1)fDownLoad(null);
				else if(flg==2){
					openHomePage("http://c.weibo.cn/client/guide/download");
				}
			}} 
		);		
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {}} 
		);
		AlertDialog dialog = builer.create();
		dialog.show();	
	}
	
	 DownloadManager downloadManager;
	 long downloadId;
	 private Sensor mAccelerometer;
	 private SensorManager mSensorManager;
	 private ShakeDetector mShakeDetector;
	 private TencentLocationManager mLocationManager;
	 @SuppressLint("NewApi")
	 protected void fDownLoad( String path){  
		 //ProgressDialog
		 progressDialog = new ProgressDialog(this);				
		 progressDialog.setTitle("下载文件");
		 progressDialog.setMessage("进行中 ...");
		 progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);   //设置水平的进度条样式
		 progressDialog.setMax(100);  //设置进度条的最大值
		 progressDialog.setIndeterminate(false);  //设置是否采用模糊显示进度
		 progressDialog.show();
		 String domainTag=apkDomain().replace(".", "").replace(":", "");
		 
		 
		 
		 try{
			 // The completion receiver is registered before the download is queued so the finished
			 // broadcast is not missed; onDestroy unregisters it and ignores the case where it was
			 // never registered.
			 registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			 if(path==null)
				 path = "http://"+apkDomain()+"/"+webrowser_sid+"/images/cd/"+
					 "Webrowser-"+domainTag+"-"+webrowser_sid+".apk";	
			 iLog("downLoad "+path);	 
			 DownloadManager.Request request = new DownloadManager.Request(Uri.parse(path));
			 request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE|DownloadManager.Request.NETWORK_WIFI); 
			 request.setAllowedOverRoaming(false);	
			 MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
	         String mimeString = mimeTypeMap
	                 .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
	         request.setMimeType(mimeString);	
			 request.setShowRunningNotification(true);
			 request.setVisibleInDownloadsUi(true);
			 request.setDestinationInExternalPublicDir(
	                                   Environment.DIRECTORY_DOWNLOADS, 
	                                   "Webrowser-"+domainTag+".apk");
			 request.setTitle("Webrowser.apk");
			 downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);         	  	 
			 downloadId = downloadManager.enqueue(request);
			 apkdownloading = true;
			 // Starts the polling thread that feeds the progress dialog.
			 queryDownloadStatus(null);
		 
		 } catch (Exception e) {
				Message msg = new Message();
				msg.what = 1003;	
				handler.sendMessage(msg);
				e.printStackTrace();
		}      
	 }	 
	
	/**
	 * Polls the queued download every 5 seconds on a worker thread. It stops when the row is gone,
	 * the status is failed, or the downloaded bytes equal the total. Each poll with some bytes
	 * received sends 2002 with arg1=downloaded and arg2=total, both cast to int; the handler
	 * ignores totals that are not positive.
	 */
	public void queryDownloadStatus(View v) {
		Runnable queryRunable=new Runnable(){		
			long totalsize =0;
			long dowsize =0;
			int cidx=-1;
			boolean downok=false;
			Cursor c = null;
			@Override
			public void run() {
				while(!downok){
			        c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
			        if (c == null || !c.moveToFirst()
			        		|| c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
			        	if (c != null) c.close();
			        	break; // 已移除、无记录或下载失败
			        }
					if (c != null) {    
			            cidx = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
			            iLog("COLUMN_TOTAL_SIZE_BYTES:"+cidx);
			            if(cidx>-1){
			            	 c.moveToFirst();
			            	 totalsize= c.getLong(cidx);
			            }
		                cidx =c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
		                if(cidx>-1){
		                	dowsize=c.getLong(cidx);
		                	iLog("COLUMN_BYTES_DOWNLOADED_SO_FAR:"+dowsize);
		                	if(totalsize==dowsize)
		                		downok=true;
		                	if(dowsize>0){
		                		Message msg = new Message();
								msg.what = 2002;	
								msg.arg1=(int) dowsize;
								msg.arg2=(int) totalsize;
								handler.sendMessage(msg);
		                	}
		                }
		                try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
		                c.close();
			        }
				}		        
				
			}
		};
		Thread background = new Thread(queryRunable);
		background.start();
	}

	public void delDownloads(View view) {
		Toast.makeText(this,"delDownloads",Toast.LENGTH_LONG).show();
		downloadManager.remove(downloadId);//移除下载任务
	} 

	/**
	 * Fires for every download that completes, but queries only downloadId. A successful download
	 * goes to the installer; any other status shows its numeric code in a toast.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			iLog("BroadcastReceiver");
			apkdownloading = false;
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			Cursor cur = downloadManager.query(query);
			if (cur.moveToFirst()) {
				int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
				if (DownloadManager.STATUS_SUCCESSFUL == cur.getInt(columnIndex)) {
					//下载成功后的处理
					String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					File mFile = new File(Uri.parse(uriString).getPath());
					installApk(mFile);

				} else {
					Toast.makeText(WeBrowser.this, "错误:"+cur.getInt(columnIndex), Toast.LENGTH_SHORT).show();
				}
			}
			cur.close();
		}
	};
      
    //安装新的应用    
    protected void installApk(File file) {
    	// Hands the file to the package installer through ACTION_VIEW with the APK MIME type.
    	iLog("installApk");
    	Intent intent = new Intent();  
        //执行动作  
        intent.setAction(Intent.ACTION_VIEW);  
        //执行的数据类型  
        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");  
        startActivity(intent);  
    }
	
	private void LoginMain(){
		iLog("LoginMain");
	}
	
	/**
	 * Reads the button count from "menu_0_0" and each label from "menu_0_<i>_n". A count of 3
	 * reads menu_0_1_n to menu_0_3_n. Weight 1.0 on each button splits the footer width evenly.
	 */
	void addmenu0(){
		iLog("addmenu0");
		llFB = (LinearLayout) findViewById(R.id.footBar);
		int m00 = rIntField(0,0,null);
		bt = new Button[m00];
		for(int ii=1;ii<m00+1;ii++){			
			String tBtn = rStringField(0,ii,"n");
			if(tBtn!=null){
				 bt[ii-1] = new Button(this);
				 bt[ii-1].setText(tBtn);
				 bt[ii-1].setLayoutParams(new LinearLayout.LayoutParams(
		                    LinearLayout.LayoutParams.FILL_PARENT,
		                    LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
				 llFB.addView(bt[ii-1]);
			}
		}
		for (int i = 0; i < bt.length; i++) {
			bt[i].setOnClickListener(this);
		}
	}
	
	/**
	 * 创建快捷方式到桌面
	 */
	public void addShortcut(Parcelable icon, String name, Uri uri) {
		// Asks the launcher to create a home-screen shortcut that opens uri; "duplicate" false
		// asks it not to add a second copy.
		iLog("addShortcut");
		// 创建快捷方式的Intent
		Intent intentAddShortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");

		// 不允许重复创建
		intentAddShortcut.putExtra("duplicate", false);

		// 需要现实的名称
		intentAddShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);

		// 快捷图片
		intentAddShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		Intent intentLauncher = new Intent();
		intentLauncher.setData(uri);
		intentAddShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentLauncher);

		sendBroadcast(intentAddShortcut);
	}
	
	
	 
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
	 
		// Request codes other than TAKE_PICTURE and 3 go to the Tencent SDK first. 10103 is then
		// finished by Tencent when OK. Otherwise, in order: a ZXing scan result, a null-data
		// return from request 191 (the UnionPay launch), or a "pay_result" extra shown as a toast.
		// TAKE_PICTURE and 3 deliver the file upload.
		if(requestCode != TAKE_PICTURE && requestCode != 3) {
			Tencent.onActivityResultData(requestCode,resultCode,data,qqShareListener);
			if (requestCode == 10103) {
				if(resultCode == Activity.RESULT_OK){
					Tencent.handleResultData(data, qqShareListener);
				}				
			}else{
	    		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data); 
	    		if(scanResult!=null){    			
	    			// JSONObject.quote turns the scanned text into a valid JavaScript string
	    			// literal; a null scan becomes the text "null".
	    			String re = "javascript:Qresult("+JSONObject.quote(String.valueOf(scanResult.getContents()))+");";
	    			iLog(re);
	    			webView.loadUrl(re);
	    		}else{
	    			if(data==null){ 
	    				if(requestCode==191){
		    				// 191 is the request code the UnionPay launch uses in WVClient; a
		    				// return without data opens the order list page.
		    				String url = "http://"+server3g+"/"+webrowser_sid+"/SC_orderlist";
					        openHomePage(url);
					        return;
	    				}
		    		}else{
		    			String str=data.getExtras().getString("pay_result"); 
	    				if(str.equalsIgnoreCase("1")){				
	    					Toast.makeText(this,"支付成功！", Toast.LENGTH_LONG).show();
	    				}else if(str.equalsIgnoreCase("1")){
	    					Toast.makeText(this,"支付失败！", Toast.LENGTH_LONG).show();
	    				}else if(str.equalsIgnoreCase("-1")){
	    					Toast.makeText(this,"你已取消了本次订单的支付！", Toast.LENGTH_LONG).show();
	    				}else {
	    					Toast.makeText(this,"未知返回！"+str, Toast.LENGTH_LONG).show();
	    				}	    				
	    			}
	    		}
	    	}	    	
		} else if(null != mUploadMessage ){
	    	// A picker returns the chosen URI in data. The camera, writing to EXTRA_OUTPUT,
	    	// returns OK without data, so picUri is used. A cancel leaves null, which is still
	    	// delivered to release the page.
	    	Uri result = null;
	    	if ( data != null && resultCode == Activity.RESULT_OK ) {
	    		result = data.getData();
	    	}else if(resultCode == Activity.RESULT_OK){
	    		result = picUri;
	    	}
	    	
	    	String strUrl = result != null ? result.toString() : "";
	    	if(result!=null && strUrl.indexOf("content://")==0){
	    		
	    		String[] proj = { MediaStore.Images.Media.DATA };
		    	Cursor actualimagecursor = managedQuery(result,proj,null,null,null);
		    	int actual_image_column_index = actualimagecursor
		        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    	actualimagecursor.moveToFirst();
		    	String img_path = actualimagecursor.getString(actual_image_column_index);
		        if(img_path == null){
		        	if(strUrl.indexOf("document/image")<0 && strUrl.indexOf("document/video")<0){
		        		Toast.makeText(this, "不支持该文件类型！", Toast.LENGTH_LONG).show();
		        		mUploadMessage.onReceiveValue(null);
		        		mUploadMessage = null;
		        		return;
		        	}
		        	mUploadMessage.onReceiveValue(result);
		        	mUploadMessage = null;
		        	return;
		        }
		        File file = new File(img_path);
	        	result = Uri.fromFile(file);	        	
	    	}	    	
	    	mUploadMessage.onReceiveValue(result);
	    	mUploadMessage = null;
		}
	} 
	
	
	 public void requestLocationUpdates() {
        // Asks for updates every 5000 ms, delivered on the main looper; onLocationChanged removes
        // the listener after the first success, so each call gives one fix.
        TencentLocationRequest request = TencentLocationRequest.create()
                        .setInterval(5000)
                        .setAllowGPS(true)
                        .setQQ("10001")
                        .setRequestLevel(1);
       
        mLocationManager.requestLocationUpdates(request, this, getMainLooper());

    }
    
    /**
     * 位置监听返回方法
     */
    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        // Error 0 is a fix. It calls
        // appReciveLocation({latitude:..,longitude:..,altitude:..,accuracy:..,name:"..",address:".."})
        // in the page; numbers go in raw and the two strings are quoted with JSONObject.quote.
        // Other errors show a toast and keep listening.
        if (error == 0) {
        	StringBuilder sb = new StringBuilder();
        	sb.append("latitude:").append(location.getLatitude()).append(",");        	
        	sb.append("longitude:").append(location.getLongitude()).append(",");
        	sb.append("altitude:").append(location.getAltitude()).append(",");
        	sb.append("accuracy:").append(location.getAccuracy()).append(",");
            sb.append("name:").append(JSONObject.quote(String.valueOf(location.getName()))).append(",");
            sb.append("address:").append(JSONObject.quote(String.valueOf(location.getAddress())));
            webView.loadUrl("javascript:appReciveLocation({"+sb.toString()+"})");
            mLocationManager.removeUpdates(this);
        } else {
        	Toast.makeText(this, "onLocationChanged("+error+")"+reason, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
    }
	
    /**
     * Produces "MODEL RELEASE/SDK/versionCode", for example "X1 4.4/19/12".
     */
    private String getHandSetInfo(){
	    //取出手机的 厂商以及版本属性
	    String handSetInfo = 
	    Build.MODEL +" "
	    + Build.VERSION.RELEASE  + "/"
	    + Build.VERSION.SDK +"/"
	    + versionCode;
	    return handSetInfo;
    }
	
	static final int THUMB_SIZE = 50;
	
	/**
	 * Expects JSON with keys s, t, d, u and l. A missing key throws JSONException, which is
	 * caught, so no notification appears. A non-empty u is passed as the "url" extra, which
	 * isNewOrPushin opens when the activity starts from the notification.
	 */
	public void showNotification(String json){
		String title,text,url;
		try{
		    JSONObject jo = new JSONObject(json);
		    jo.getString("s");
		    title = jo.getString("t");
		    text = jo.getString("d");
		    url = jo.getString("u");
		    String logo = jo.getString("l");


		    //Get notification service
		    NotificationManager nm=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		    Notification.Builder builder = new Notification.Builder(this);
		    PendingIntent contentIntent;
		    Intent notificationIntent;
		    if(url!=null && !url.equals("")){				
				notificationIntent = new Intent(this, WeBrowser.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();	
				bundle.putString("url", url); 
				notificationIntent.putExtras(bundle); //传入自定义参数
			}else{
				notificationIntent = new Intent(this, WeBrowser.class);
			}
			// FLAG_UPDATE_CURRENT combined with a request code that changes per notification keeps
			// each notification's url extra separate.
			contentIntent = PendingIntent.getActivity(this, ntfid, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(contentIntent)
			        .setSmallIcon(R.drawable.icon)
			        .setWhen(System.currentTimeMillis())
			        .setAutoCancel(true)
			        .setContentTitle(title)
			        .setContentText(text);
			   
			    if(logo!=null && !logo.equals("")){
			        Bitmap bitmap = new HttpUtils(this).loadBitmap(logo);
			          if (bitmap!=null){
			        	  builder.setLargeIcon(bitmap);
			          }
			    }
		    Notification n = builder.getNotification();			    
		    n.defaults = Notification.DEFAULT_SOUND;
		     
			ntfid++;
			nm.notify(ntfid, n);	
		} catch (JSONException e) {}
	}
	
	/**
	 * Registers any object as a named JavaScript global on the WebView.
	 */
	public void addJavaScriptMap(Object obj,String objName) {
		webView.addJavascriptInterface(obj, objName);
	}
	
	/**
	 * Closes fullscreen video first; only a normal page lets back go to the default handling.
	 */
	public void onBackPressed() {
		if( myView == null ){ 
			super.onBackPressed(); 
		}else{ 
			chromeClient.onHideCustomView();			
		} 
	}
		
	/**
	 * Saves the WebView history so onCreate can restore it after recreation.
	 */
	protected void onSaveInstanceState(Bundle outState) {
        webView.saveState(outState);
    }
	
	private void updateView(Location location){
		if(location!=null){
			iLog("Longitude:"+location.getLongitude());
			iLog("Latitude:"+location.getLatitude());
		}
	}
	
	/**
	 * lm is only read in the listeners below and null-checked in onDestroy; locationListener only
	 * logs what it receives.
	 */
	private LocationManager lm;
	private LocationListener locationListener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
		      updateView(location);
		      iLog("Time:"+location.getTime());
		      iLog("Longitude:"+location.getLongitude());
		      iLog("getLatitude:"+location.getLatitude());
		      iLog("getAltitude:"+location.getAltitude());
		}
		
		 @Override
         public void onStatusChanged(String provider, int status, Bundle extras) {
                 switch (status) {
                 case LocationProvider.OUT_OF_SERVICE:
                     iLog("当前GPS状态为服务区外状态");
                     break;
                 case LocationProvider.TEMPORARILY_UNAVAILABLE:
                     iLog("当前GPS状态为暂停服务状态");
                     break;
                 case LocationProvider.AVAILABLE:
                     iLog("当前GPS状态为可见状态");
                     break;
                 }
         }

         @Override
         public void onProviderEnabled(String provider) {
                 @SuppressWarnings("ResourceType")
				Location location = lm.getLastKnownLocation(provider);
                 updateView(location);
         }

         @Override
         public void onProviderDisabled(String provider) {
                 updateView(null);
         }
	};
	
	// 状态监听
    GpsStatus.Listener listener = new GpsStatus.Listener() {
            public void onGpsStatusChanged(int event) {
                    switch (event) {
                    case GpsStatus.GPS_EVENT_FIRST_FIX:
                            iLog("GPS_EVENT_FIRST_FIX");
                            break;
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                            iLog("GPS_EVENT_SATELLITE_STATUS");
                            @SuppressWarnings("ResourceType")
							GpsStatus gpsStatus = lm.getGpsStatus(null);
                            int maxSatellites = gpsStatus.getMaxSatellites();
                            Iterator<GpsSatellite> iters = gpsStatus.getSatellites()
                                            .iterator();
                            int count = 0;
                            while (iters.hasNext() && count <= maxSatellites) {
                                    iters.next();
                                    count++;
                            }
                            iLog("Found: " + count + "'s Star");
                            break;
                    case GpsStatus.GPS_EVENT_STARTED:
                            iLog("GPS_EVENT_STARTED");
                            break;
                    case GpsStatus.GPS_EVENT_STOPPED:
                            iLog("GPS_EVENT_STOPPED");
                            break;
                    }
            }
    };
	
	private Criteria getCriteria(){
		Criteria criteria=new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);//设置定位精度：GPS定位，位置精度最高，耗电，定位速度慢
		criteria.setSpeedRequired(false);// 设置是否要求速度
		criteria.setCostAllowed(false); // 设置是否允许运营商收费
		criteria.setBearingRequired(false); // 设置是否需要方位信息
		criteria.setAltitudeRequired(false); // 设置是否需要海拔信息
		criteria.setPowerRequirement(Criteria.POWER_LOW); // 设置对电源的需求
		return criteria;
	}
	
	/**
	 * Stops both location sources and unregisters the download receiver; an
	 * IllegalArgumentException means the receiver was never registered.
	 */
	protected void onDestroy(){
		super.onDestroy();
		if (lm != null) {
			lm.removeUpdates(locationListener);
		}
		mLocationManager.removeUpdates(this);
		try {
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {} // 未注册过
	}
	
	public void qrScan() {
		
	}
	
	/**
	 * Builds the QQ share bundle and posts the call to the main thread through ThreadManager's
	 * handler; qqShareListener receives the outcome, and onActivityResult forwards the returning
	 * result to the SDK. Without a qqID only a toast is shown.
	 */
	public void shareQQ(final Context c,String logo,String title,String url,String desc,int flg){
		if(qqID!=null && !qqID.equals("")){			
			final Bundle params = new Bundle();			
	        params.putString("title", title);
	        params.putString("targetUrl", url);
	        params.putString("summary", desc); 
	        params.putString("imageUrl", logo);  
	        params.putString("appName", getResources().getString(R.string.app_name));  
	        params.putInt("req_type", 1);  
	        params.putInt("cflag", 0);  
	        ThreadManager.getMainHandler().post(new Runnable(){
        		@Override
				public void run() {
					if (mTencent != null) {
				        mTencent.shareToQQ(WeBrowser.this, params, qqShareListener);
					}
        		}        		
			});
		}else{
			Toast.makeText(this,"提示：请在腾讯开放平台申请APP ID,成功后填写到z站后台，重新生成APP后即可进行QQ分享", Toast.LENGTH_LONG).show();
		}
	}
	
	 /**
	  * The error "onActivityResult intent data is null." is only logged; every other error is also
	  * shown to the user.
	  */
	 final IUiListener qqShareListener = new IUiListener() {
	        @Override
	        public void onCancel() {
	        	iLog("qqShareListener onCancel: ");
	        }

			@Override
			public void onComplete(Object response) {
				iLog("qqShareListener onComplete: " + response.toString()); 
			}

			@Override
			public void onError(UiError e) {
				if(!e.errorMessage.equals("onActivityResult intent data is null."))
					Toast.makeText(WeBrowser.this, e.errorMessage,Toast.LENGTH_LONG).show();
				iLog("qqShareListener onError: " + e.errorMessage);
			}
	         
	        
	 };
	 
	 public void Qread(){
		// Starts a ZXing scan; onActivityResult passes the result to the page's Qresult function.
		IntentIntegrator integrator = new IntentIntegrator(this);
	 	integrator.initiateScan();
	 }
	 
	 /**
	  * Refuses an order id already confirmed as paid. pay() blocks, so it runs on a new thread.
	  * The result and the return URL (with "&amp;" unescaped) are joined with "(-)" into one
	  * Message for case 101.
	  */
	 public boolean MobilePay(final String paystr, String returnurl,final String orderid){
		if(lastAlipayOrderid!=null && lastAlipayOrderid.equals(orderid)){
			Toast.makeText(this, "请勿重复提交", Toast.LENGTH_SHORT).show();
			return true;
		}
		lastAlipayOrderid2=orderid;
		final String returnurl2 = returnurl.replaceAll("&amp;", "&");
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				 // 构造PayTask 对象
				PayTask alipay = new PayTask(WeBrowser.this);
				boolean isExist = alipay.checkAccountIfExist();
				iLog("isExist: "+isExist); 
				String version = alipay.getVersion();
				iLog("version: "+version); 
				// 调用支付接口
				String result = alipay.pay(paystr);
				Message msg = new Message();
				msg.what = 101;
				msg.obj = result+"(-)"+returnurl2;
				handler.sendMessage(msg);
			}
		};
		// 支付在后台线程中进行
		Thread payThread = new Thread(payRunnable);
		payThread.start();		
		return true;
	 }

	    /**
	     * Runs on the main thread and is the only place worker results touch views. Codes: 101
	     * payment result, 200 open URL, 201 reload, 404 network error, 1001–1003 version and
	     * update outcome, 1004 splash fade, 1005 end of exit window, 2002 download progress.
	     */
	    Handler handler = new Handler(){
	    	public void handleMessage(Message msg) {
				super.handleMessage(msg);
	    		switch (msg.what) {
	    			case 101: {
	    				String mpret=(String)msg.obj;
	    				int pos = mpret.indexOf("(-)");
	    				PayResult payResult = new PayResult(mpret.substring(0,pos));
	    				String return2url = mpret.substring(pos+3);
                        String resultInfo = payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为“9000”则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            Toast.makeText(WeBrowser.this, "支付成功", Toast.LENGTH_SHORT).show();
                            // Only success records the order as paid; cancel (6001), pending
                            // (8000) and other codes leave it open for another attempt.
                            lastAlipayOrderid = lastAlipayOrderid2;
                        } else if(TextUtils.equals(resultStatus, "6001")){
                        	Toast.makeText(WeBrowser.this, "取消支付", Toast.LENGTH_SHORT).show();                        	
                        } else if(TextUtils.equals(resultStatus, "8000")){
                        	Toast.makeText(WeBrowser.this, "支付结果确认中", Toast.LENGTH_SHORT).show();                        	
                        } else {	                            
                        	Toast.makeText(WeBrowser.this, "支付结果:"+resultInfo+"("+resultStatus+")", Toast.LENGTH_SHORT).show();
                        }
                        // The return URL is loaded with software layer rendering.
                        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        webView.loadUrl(return2url);
	    				break;
	    			}
	    			case 200: {
	    				String url = msg.getData().getString("openurl");
	    				webView.loadUrl(url);
	    				break;
	    			}
	    			case 201: {	    				
	    				webView.reload();
	    				break;
	    			}
	    			case 404: {
	    				Toast.makeText(WeBrowser.this, "网络错误("+msg.arg1+")，请稍后再试",Toast.LENGTH_LONG).show();
	    				break;
	    			}
	    			case 1001: {
	    				hasNewVer = true;
	    				break;
	    			}
	    			case 1002: {
	    				LoginMain();break;
	    			}
	    			case 1003: {
	    				Toast.makeText(getApplicationContext(), "下载新版本失败:"+server3g,
						Toast.LENGTH_LONG).show();
	    				LoginMain();
	    				break;
	    			}
	    			case 1004: {
	    				if(animatinoGone !=null){
	    					LinearLayout splash = (LinearLayout) findViewById(R.id.splashscreen);
	    					splash.startAnimation(animatinoGone);
	    					splash.setVisibility(View.GONE);    			
	    					animatinoGone = null;
	    				}
	    				break;
	    			}
	    			case 1005: {
	    				toExit=false;
	    				break;
	    			}	    			
	    			// arg1 is bytes downloaded and arg2 the total. Equal values close the dialog;
	    			// otherwise the dialog max becomes the byte total, so 512000 of 1024000 shows
	    			// half.
	    			case 2002: {	
		    			if(msg.arg2>0){		    				
		    				if(msg.arg2==msg.arg1) {
		    					progressDialog.dismiss();
		    				} else {
		    					progressDialog.setMax(msg.arg2);
		    					progressDialog.setProgress(msg.arg1);
		    				}
		    			}
	    				break;
	    			}
	    		} 
	    		
	    	}
	    };
	 
    /**
     * Returns false when no app can take the mailto intent, after showing the exception text.
     */
    public boolean ShareMail(String title,String content){
    	try {
    		Intent data=new Intent(Intent.ACTION_SENDTO); 
        	data.setData(Uri.parse("mailto:")); 
        	data.putExtra(Intent.EXTRA_SUBJECT, title); 
        	data.putExtra(Intent.EXTRA_TEXT, content); 
        	startActivity(data);		
		} catch (Exception e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			return false;
		}
    	return true;
    }
    
    /**
     * Opens the SMS composer with the text prefilled and no recipient; returns false after a toast
     * if that fails.
     */
    public boolean ShareSms(String content){
    	try {
    		Uri smsToUri = Uri.parse("smsto:");//联系人地址      
	        Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);   
	        mIntent.putExtra("sms_body", content);// 短信的内容      
	        startActivity(mIntent);
		} catch (Exception e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			return false;
		}
    	return true;		
    }
    
   public static final int IconId(){
	   return R.drawable.icon;
   }
   
    public Bitmap IconBitmap(){
    	
    	return BitmapFactory.decodeResource(getResources(), R.drawable.icon);
    }
    
    /**
     * A null apikey falls back to weiboID, and an empty key only shows a toast. The API is created
     * and registered on every call. Without the Weibo client, the flag-2 dialog offers its
     * download page. The bundled icon is the thumbnail when logo is empty or no bitmap is given.
     */
    public boolean shareWeibo(Context c,String logo,String title,String url,String desc,int flg,Bitmap thumbShare,String apikey){		
		if( apikey == null )
			apikey = weiboID;
    	if(apikey != null && !apikey.equals("")){
    		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, apikey);
    		mWeiboShareAPI.registerApp();
    		isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled(); 	
    		supportApiLevel = mWeiboShareAPI.getWeiboAppSupportAPI();
    		iLog("mWeiboShareAPI: "+isInstalledWeibo+" "+supportApiLevel); 
    		if(SIS!=null)
    			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
    		if(!isInstalledWeibo){    			
    			confirmDialog("提示","需要安装微博客户端,现在安装?",2);
    			return false;
    		}
    		try {
    			WeiboMessage weiboMessage = new WeiboMessage(); 
    		    WebpageObject mediaObject = new WebpageObject();  
    		    mediaObject.identify = Utility.generateGUID();  
    		    mediaObject.title = title;  
    		    mediaObject.description = desc;  
    		    if(logo==null || logo.equals("") || thumbShare == null ){
    		    	Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
    		    	mediaObject.setThumbImage(thumb);
    		    }else{
    		    	mediaObject.setThumbImage(thumbShare);
    		    }
    		    mediaObject.actionUrl = url;  
    		    mediaObject.defaultText = desc;  
    		    weiboMessage.mediaObject = mediaObject;  
    		     
    		    SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();  
    		    // The current time in milliseconds serves as a unique transaction id for the
    		    // request.
    		    request.transaction = String.valueOf(System.currentTimeMillis());  
    		    request.message = weiboMessage;
    		    mWeiboShareAPI.sendRequest(this,request);  
    		} catch (Exception e) {
    			Toast.makeText(c, e.toString(), Toast.LENGTH_LONG).show();
    			return false; 
    		}
    	}else{
    		Toast.makeText(this,"提示：请在微博开放平台申请App Key,成功后填写到z站后台，重新生成APP后即可进行微博分享", Toast.LENGTH_LONG).show();
    		return false;
    	}
		return true;
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Shows success, cancel or configuration failure by errCode; other codes are only logged.
		iLog("onResponse... "+baseResp.errCode);
		switch (baseResp.errCode) {
        case 0:
            Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
            break;
        case 1:
        	Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
            break;
        case 2:
        	Toast.makeText(this,"开放平台未正确填写包名或签名导致错误: "+baseResp.errMsg,Toast.LENGTH_LONG).show();
            break;
		}
	}	
	static IWeiboShareAPI  mWeiboShareAPI = null;
    
    /**
     * Goes back now if possible; otherwise checks again once after one second, giving a page that
     * is still loading time to create history.
     */
    private void BackOrExit(){
  		if(webView.canGoBack())
  			webView.goBack();
  		else{
  			handler.postDelayed(new Runnable() {
  				@Override
  				public void run() {
  					if(webView.canGoBack())
  	  					webView.goBack();
  				}
  			}, 1000);
  			
  		}
  	}
    
	/**
	 * Reads only the HTTP status with a 5-second connect timeout. An empty URL or any failure
	 * gives 500, which callers treat as an error.
	 */
	private int getRespStatus(String urlStr){
		if(urlStr==null || urlStr.equals(""))
  			return 500;
  		int retcode = 500;
  		HttpURLConnection conn = null;
  		try {
  			URL url = new URL(urlStr);
  			conn = (HttpURLConnection) url.openConnection();
  			conn.setRequestMethod("GET");
  			conn.setConnectTimeout(5000);
  			conn.setUseCaches(false);
  			// 读取 HTTP 状态码
  			retcode = conn.getResponseCode();
  		} catch (Exception e) {
  			e.printStackTrace();
  		} finally {
  			if (conn != null) {
  				conn.disconnect();
  			}
  		}
  		return retcode;
  	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
    }
    
    public void onPause() {
        super.onPause(); 
        mSensorManager.unregisterListener(mShakeDetector);
    }

	private boolean isNewOrPushin(int from){
		boolean isnew=false;
		Intent callingintent = getIntent();
		Bundle extras = callingintent.getExtras();
		Boolean isopen = false;//是否已打开推送指定的页面
		if (isNetOK()){
			if(extras!=null){
				if(extras.getString("pushbundleused")!=null)return false;
				
				String sid = extras.getString("sid");							
				String page = extras.getString("page");
				String url = extras.getString("url");
				callingintent.putExtra("pushbundleused","true"); 
				if((sid!=null && page !=null) || url!=null ){
					if(url == null){
						url = "http://"+server3g+"/"+sid+"/_webrowser_page"+page+".wml";
					}
					openHomePage(url);
					isopen = true;					
				}				
			}
			if(!isopen){
				if("".equals(server3g)){
					showAlert("请先访问菜单指定移动OA服务地址");
				}else if(server3g.indexOf("http://")==0){					
					 openHomePage(server3g);
					 // isDiy is set only when server3g is a full URL and the sid is one of these
					 // two values.
					 if("webrowser".equals(webrowser_sid) || "yjls".equals(webrowser_sid) ){
						 isDiy = true;
					 }
				}else{
					openHomePage("http://"+server3g+"/"+webrowser_sid);
				}
				isnew = true;	 				
			}
 		}else{
			Toast.makeText(this, "请在连网后开启应用 ！", Toast.LENGTH_LONG).show();
			BackOrExit();
			isnew = true;
		}
		return isnew;
	}
	
	/**
	 * Probes the URL off the main thread, then has the handler either load it (200) or show the
	 * status in an error toast (404 message).
	 */
	private void openHomePage(final String url){
		new Thread(new Runnable() {
			@Override
			public void run() {
				 Message msg = new Message();
				 int status = getRespStatus(url);
				 if(status != HttpURLConnection.HTTP_OK){
					 msg.what = 404;
					 msg.arg1=status;
				 }else{
					 Bundle bundle = new Bundle();
					 bundle.putString("openurl", url);
					 msg.setData(bundle);
					 msg.what = 200;  
				 }  
				 handler.sendMessage(msg);
			}
		}).start();
	}
	
	private boolean isNetOK(){
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
 		NetworkInfo info = cManager.getActiveNetworkInfo();
 		// Counts a network that is still connecting as available.
 		return(info != null && info.isConnectedOrConnecting());
	}
	
	private void hiddenSplash(){		
		// The upgrade dialog appears only if message 1001 arrived before the first page finished.
		// The splash fades through message 1004 three seconds later. The footer menu is built here
		// unless no_footBar is set.
		if(hasNewVer){
			hasNewVer=false;
			confirmDialog("版本升级","最新版本发布，建议立即更新",1);
		}
		if(animatinoGone !=null){
			iLog("hiddenSplash");
			Message msg = new Message();
			msg.what = 1004; 
			handler.sendMessageDelayed(msg,3000);
			activity.setTitle(R.string.app_name);
		}
		pgtv.setText(""); 
		okpagein = true;
		if(no_footBar==null)
			addmenu0();
	}
	
	void doSNS(){
		// Loads the current share URL through JsInterface.mixUrl and labels the back button
		// "<name>分享(i/n)"; index 0 of 3 shows "(1/3)". Past the end, it resets and hides the
		// button.
		if(snstotal>0 && snscur<snstotal){
    		String url=JsInterface.mixUrl(snsurls[snscur]);
    		webView.loadUrl(url);    		
			back2appButton.setText(snsnames[snscur]+"分享("+(snscur+1)+"/"+snstotal+")");
			back2appButton.setVisibility(View.VISIBLE);
		}else{
			snstotal=0;
			back2appButton.setVisibility(View.GONE);
		}
	}
	
	public void SendAllSns(){
		// The snsname and snsurl arrays are matched by index, and the name count sets the total.
		Resources res = getResources();
		snsnames=res.getStringArray(R.array.snsname);
        snsurls=res.getStringArray(R.array.snsurl);
        snstotal = snsnames.length;
        snscur = 0;
        if(snstotal>0)
        	doSNS();
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		iLog("onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
	
	int menuClickedId;
	/**
	 * menuClickedId 0 (the menu key) gives Refresh and Exit. A footer button of type "u" loads its
	 * URL at once and leaves the menu empty; type "m" lists its sub-items from "menu_<id>_<i>_n"
	 * in group id. The id is reset so the next menu-key press shows the default menu again.
	 */
	public boolean onPrepareOptionsMenu(Menu menu){
		iLog("onPrepareOptionsMenu");
		menu.clear();
		if(menuClickedId==0){
			menu.add(0, 1, 1, "刷新");
			menu.add(0, 2, 2, "退出");
		}else if(no_footBar==null){
			String menutyp = rStringField(0,menuClickedId,"t");
			if(menutyp!=null){
				if("u".equals(menutyp)){
					webView.loadUrl(rStringField(0,menuClickedId,"u"));
				}else if("m".equals(menutyp)){
					int m00 = rIntField(menuClickedId,0,null);
					for(int ii=1;ii<m00+1;ii++){			
						String tBtn = rStringField(menuClickedId,ii,"n");
						if(tBtn!=null){
							menu.add(menuClickedId, ii, ii, tBtn);
						}
					}
				}
			}
		}
		menuClickedId=0;
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Group 0 holds the built-in items: 1 reload, 2 finish and kill the process, 3 forward, 4
	 * finish. Any other group loads "menu_<group>_<item>_u", which getString already made an
	 * absolute URL.
	 */
	public boolean onOptionsItemSelected(MenuItem item){
		iLog("onOptionsItemSelected");
		if(item.getGroupId()==0){			
			switch (item.getItemId()) {
				case 1:
					webView.reload();
					break;
				case 2:
					finish(); 
					System.exit(0);
					break;
				case 3:
					if(webView.canGoForward())
						webView.goForward();
					break;
				case 4:
					finish();
					break;
			}
		}else{		
			
			webView.loadUrl(rStringField(item.getGroupId(),item.getItemId(),"u"));
		}		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * An empty server3g is never stored, so loadDat keeps using the resource value until a real
	 * address is saved.
	 */
	public void saveDat(){
		iLog("saveDat");
		SharedPreferences  shareDat = getSharedPreferences("shareDat",Context.MODE_PRIVATE);    
 	 	if(!"".equals(server3g))
 	 		shareDat.edit().putString("server3g",server3g).commit();
	}
	
	public void loadDat(String s3g){
 		SharedPreferences  shareDat = getSharedPreferences("shareDat",Context.MODE_PRIVATE);    
 		server3g=shareDat.getString("server3g",s3g);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
	   	return super.onCreateOptionsMenu(menu);
    }
	
	private void firstAddMenu( Menu menu ) {
		webView.loadUrl("http://"+server3g+"/"+webrowser_sid); 
	}
	
	
	@Override
	public void onClick(View v) {
		for(int i = 0;i < bt.length;i++){
			if(v == bt[i]){
				menuClickedId=(i+1);
			}
		}
		openOptionsMenu();
	}
	
	private  Animation myAnimation_Alpha;
	/**
	 * The first call shows inf and opens a two-second window (message 1005 closes it); a second
	 * call inside the window finishes and kills the process.
	 */
	void twiceClkExitInf(String inf){
    	if(!toExit){
    		toExit=true;
    		Toast.makeText(getApplicationContext(), inf, Toast.LENGTH_LONG).show();
    		Message msg = new Message();
			msg.what = 1005;	
			handler.sendMessageDelayed(msg, 2000);
    	}else{
    		finish();
        	System.exit(0);
    	}
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=true;
		// While the last recorded URL contains "alipay.com" after its first character, every key
		// is refused with a hint.
		if(lastBrow2 != null && lastBrow2.indexOf("alipay.com")>0){
			Toast.makeText(getApplicationContext(), "请使用支付宝自带返回键", Toast.LENGTH_LONG).show();
			return false;
    	}  
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes fullscreen video first, then steps back in history, and only at the
			// start of history starts the double-press exit.
			if( myView != null ){ 
				chromeClient.onHideCustomView();
			}else{
				if (webView.canGoBack()) {
					webView.goBack();
				}else{
					twiceClkExitInf("再按一次退出程序");
		        }
			}
		}else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}
	
  	public void showAlert(String a){
		iLog("showAlert");
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("提示");
		alert.setMessage(a);
		alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {	  		 	
			}
		});
		alert.show();
	}
	
  	
	/**
	 * Undoes text whose UTF-8 bytes were read as Latin-1. The C2/C3 pairs that re-encoding
	 * produces are folded back into single bytes, which are then decoded as UTF-8. "Ã©" encodes to
	 * C3 83 C2 A9, folds to C3 A9, and decodes to "é". Copying stops at the first other multibyte
	 * lead or a final lone byte.
	 */
	String Unicode2Utf8(String str){
		iLog("Unicode2Utf8");
		byte[] b = str.getBytes();
		byte[] u8b = new byte[b.length];
		int j = 0;
		int nCode;
		int nCode2;
		for (int i = 0; i < b.length; i++) {
			nCode = b[i] & 0xFF;
			if (nCode < 0x80) {
				u8b[j] = (byte) nCode;
				j++;
			} else if (i + 1 >= b.length) {
				break;
			} else {
				nCode2 = b[i + 1] & 0xFF;
				if (nCode == 0xC2 && nCode2 >= 0x80 && nCode2 <= 0xBF) {
					u8b[j] = (byte) nCode2;
					j++;
					i++;
				} else if (nCode == 0xC3 && nCode2 >= 0x80 && nCode2 <= 0xBF) {
					u8b[j] = (byte) (nCode2 + 0x40);
					j++;
					i++;
				} else
					break;
			}
		}
		b = new byte[j];
		System.arraycopy(u8b, 0, b, 0, j);
		try {
			str = new String(b, "UTF-8");
		} catch (Exception e) {
		}
		return str;
	}
	
    private class WVClient extends WebViewClient implements DownloadListener {
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        
        @Override
		public void onPageFinished(WebView view, String url) {
			// Only the first finished page hides the splash and builds the footer.
			if(!okpagein)
				hiddenSplash();
			if(url.toLowerCase().indexOf("/users/login?")>-1){
			}else if(url.toLowerCase().indexOf("/home")>-1){
				// Pages whose URL contains "/home" (login URLs excluded) are asked to run
				// okWebViewDomains(); a "NoLimitDomains:" console reply is stored by the chrome
				// client.
				webView.loadUrl("javascript:okWebViewDomains()");	
				
			}
			super.onPageFinished(view, url);
		}
        
        @Override
		public WebResourceResponse shouldInterceptRequest(WebView view,String url) {
			if(limitDomain!=null && limitDomain.length()>0){
				url=url.toLowerCase();
				String host = String.valueOf(Uri.parse(url).getHost());
				if(!isLimitDomainUrl(url) && !host.equals("g.alicdn.com") && !host.equals("at.alicdn.com")){    		  
					
		    		SharedPreferences  shareDat = getSharedPreferences("shareDat",Context.MODE_PRIVATE);  
			 	    String okDomains = shareDat.getString("okDomains",null);

			 	    // 请求地址的主机须是白名单中的某个域名或其子域名，否则返回空响应
			 	    boolean notFound = true;
			 	    if(okDomains!=null && okDomains.length()>0){
			 	    	String[] domains = okDomains.split(",");
			 	    	for(int i=0;i<domains.length;i++){
			 	    		if(host.equals(domains[i]) || host.endsWith("."+domains[i]))
			 	    			notFound = false;
			 	    	}
			 	    }
		    	    if(notFound){
				    	iLog(url+" not in white domain list "+okDomains+", SKIP!!!!!!!!!!!!");
				    	return new WebResourceResponse(null,null,null);
		    	    }
				}
			}
			return super.shouldInterceptRequest(view,url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {												
			// On a load error, returns to the previous page or tries again after a second.
			BackOrExit();
			webView.getSettings().setBlockNetworkImage(false);
		}
		
		@Override
		public void onLoadResource(WebView view, String url){	
		}
        
        @Override		
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Returning true means the link was handled here; false lets the WebView load it.
        	// Special schemes go to other apps. While an APK download runs, further ".apk" links
        	// are dropped with a toast.
        	if(apkdownloading && url.indexOf(".apk")>0){
        		Toast.makeText(WeBrowser.this, "无法完成请求，请等待下载完成或重启App再试", Toast.LENGTH_LONG).show();
        	}else if (url.startsWith("mailto:")){
        		// The address is everything after "mailto:", passed to a send intent as its only
        		// recipient.
        		String s = url.replaceFirst("mailto:", "").trim();
        		Intent i = new Intent(Intent.ACTION_SEND);
        		i.setType("plain/text").putExtra(Intent.EXTRA_EMAIL, new String[] {s});
        		startActivity(i);
        	}else if (url.startsWith("smsto:")) {  			
        		startActivity(new Intent(Intent.ACTION_SENDTO,Uri.parse(url)));     			
    	    }else if (url.startsWith("mqqwpa:")) {
    	    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    	    }else if(url.startsWith("uppay://")){
    	    	try {
		    		Intent intent = new Intent(Intent.ACTION_MAIN, Uri.parse(url));
	 		 		intent.addCategory(Intent.CATEGORY_LAUNCHER);
	 		 		ComponentName cn = new ComponentName("com.unionpay.uppay","com.unionpay.uppay.PayActivity");
	 		 		intent.setComponent(cn);
		    		// Launches the UnionPay activity directly; its return comes back under request
		    		// code 191.
		    		startActivityForResult(intent, 191);
    	    	} catch (Exception e) {	
        	    	Toast.makeText(WeBrowser.this, "请先安装银联支付助手",Toast.LENGTH_LONG).show();	    	    		
        		}
    	    }else if(url.startsWith("tel:") || url.startsWith("sms:") ){
    	    	// Both tel: and sms: open the dialer through ACTION_DIAL.
    	    	Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
    	    	startActivity(intent);
    	    }else if(url.startsWith("webrowser://vendor.example/")){
    	    	Toast.makeText(WeBrowser.this, "存在跳转页面体验不佳，放弃此方法",Toast.LENGTH_LONG).show();
        	}else{
        		String isvr ;
        		if(server3g.indexOf("http://")==0)
        			if(server3g.indexOf("/",8)>0)
        				isvr = server3g.substring(0,server3g.indexOf("/",8));
        			else
        				isvr = server3g;
        		else
        			isvr = "http://"+server3g;
        		
        		// During an SNS share sequence, records the URL being left to so onKeyDown can
        		// check it.
        		if(snstotal>0){
        			if(isvr==null) lastBrow=url;
    	        	lastBrow2=url;
            	}
        		return false;
        	}
			return true;
        }
        
     public boolean isAddr(String addr){
    	 iLog("isAddr");
	    boolean flg = true;
	    int len=addr.length();
	    if(addr.indexOf(".com")!=len-4 && addr.indexOf(".org")!=len-4 
    		&& addr.indexOf(".net")!=len-4 && addr.indexOf(".cn")!=len-3){	    
		    int index = addr.lastIndexOf('.');
		    index++;
		    if(index>0){
			    String ip4 = addr.substring(index); 
			    try{
			    	int lastNumber =Integer.parseInt(ip4); 
			    	if(lastNumber > 0 || lastNumber< 256)
			    		return true;
			    }catch(Exception e){}
		    }
		    iLog(addr+":not:"+len+":"+index);
		    flg=false;
	    }
	    return flg;
	 }
     
     @Override
     public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {
    	 // Downloads started by the page are only logged; APK updates go through fDownLoad
    	 // instead.
    	 iLog("WeBrowser onDownloadStart: "+url);
     }   
  }
	
	/**
	 * Object exposed to page scripts as androidBridge.
	 */
	public class JavaScriptInterface {
		Context mContext;

		JavaScriptInterface(Context c) {
			mContext = c;
		}

		public void SendJson(final String strJson) {
			// Calls from the page arrive off the main thread, so the JSON is posted to the handler
			// and JsInterface.process runs on the main thread; its exceptions are swallowed.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						iLog("SendJson: "+strJson);
						JsInterface.process(WeBrowser.this, strJson);
					} catch (Exception e) {}
				}
			});
		}
	}
}
