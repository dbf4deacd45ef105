/*
 * Gathers device, app and network facts for the native side and manages two runtime hooks: a
 * connectivity-change receiver and an audio focus listener. Static helpers read build constants,
 * package data, locale, connectivity and several device identifiers, many through the activity
 * held by NativeApplication. An instance must go through init before use and end at teardown, and
 * setContext swaps contexts by running end then init. Native code hands in its pointer through
 * setNativeSystemInfoPtr. Network changes reach native code only while that pointer is set, and
 * audio focus changes only while the instance is initialized.
 */
package com.elredor.core.framework;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.elredor.core.util.Log;
import com.elredor.core.util.Log.LogLevel;
import com.elredor.core.util.NetworkStateListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.OpenUDID.OpenUDID_manager;
import org.odinmobile.android.ODIN;

/**
 * This class allows getting common device system information in a simple way.
 *
 */
public class SystemInfo {
    /**
     * Address of the native counterpart; 0 means none. It is set only through
     * setNativeSystemInfoPtr, end resets it to 0, and setContext restores it across its re-init.
     */
    private long nativePtr = 0;

	private boolean initialized;
	private boolean orientationMatrixNeedsToBeRemaped;
	private Context context;
	private NetworkStateListener netListener;

	public SystemInfo() {
		initialized = false;
		orientationMatrixNeedsToBeRemaped = false;
        context = null;
	}

	/**
	 * Classifies the display by comparing current width and height, then checks the rotation
	 * against that shape. E.g. 1280x800 at ROTATION_0 gives type 2 and true; 800x1280 at
	 * ROTATION_90 gives type 1 and true; a square display gives type 3 and always false.
	 */
	public static boolean checkIfTheOrientationMatrixNeedsToBeRemaped(Context context)
	{
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		// 1 = portrait, 2 = landscape, 3 = not specified
		int naturalOrientationType;
		if(display.getWidth() < display.getHeight()) //If the width is smaller than the height the natural orientation is portrait, otherwise is landscape;
		{
			naturalOrientationType = 1;
		}
		else if(display.getWidth() > display.getHeight()) //If the width is larger than the height the natural orientation is landscape
		{
			naturalOrientationType = 2;
		}
		else //If the width and height are equal, we do not know what is the natural orientation.
		{
			naturalOrientationType = 3;
		}

		int currentOrientation = display.getRotation();

		if(naturalOrientationType == 2)
		{
			if(currentOrientation == Surface.ROTATION_0 || currentOrientation == Surface.ROTATION_180)
			{
				return true;
			}
		}

		if(naturalOrientationType == 1)
		{
			if(currentOrientation == Surface.ROTATION_90 || currentOrientation == Surface.ROTATION_270)
			{
				return true;
			}
		}

		return false;
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public static String getApplicationVersion() {
		// Stays "0" when the package lookup throws NameNotFoundException.
		String appVersion = "0";
		try {
			Activity activity = NativeApplication.getInstance().getActivity();
			PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			appVersion = pi.versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersion;		
	}
	
	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getCocoonJSVersion() {
		return nativeGetCocoonJSVersion();
	}
	
	public static String getCurrentLocaleId() {
		// Locale.toString joins language and country with an underscore, so en_US is returned as
		// en-US.
		String localeId = Locale.getDefault().toString();
		localeId = localeId.replace("_", "-");
			
		return localeId;
	}
	
	public static String getDeviceModel() {
        return Build.MODEL;
	}

	/** PLATAFORM SPECIFIC **/

	public static String getBundleId(Context context) {
		return context.getPackageName();
	}
	
	public static String getDeviceId(Context context) {
		
		// Each identifier starts empty and stays empty if its own lookup throws, so one failing
		// source does not stop the others.
		String m_szWLANMAC = "";
        try {
            WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

            if (wm != null) {
            	m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
            }
        } catch(Exception e) {
        	Log.log(LogLevel.IDTK_LOG_DEBUG, "Error getting m_szWLANMAC: " + e.toString());
        }

		String m_szImei = "";
        try {
	        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            
	        if (tm != null) {
	        	m_szImei = tm.getDeviceId();
	        }
        } catch(Exception e) {
        	Log.log(LogLevel.IDTK_LOG_DEBUG, "Error getting m_szImei: " + e.toString());
        }
		
		String m_szDevIDShort = "";
        try {
	        // Thirteen single-digit terms, each a length mod 10, follow the two-character prefix,
	        // giving the 15 characters the trailing comment states; e.g. a BRAND of length 17 adds
	        // the digit 7.
	        m_szDevIDShort = "35" + 
	        (Build.BOARD.length()%10)+ (Build.BRAND.length()%10) +
	        (Build.CPU_ABI.length()%10) + (Build.DEVICE.length()%10) +
	        (Build.DISPLAY.length()%10) + (Build.HOST.length()%10) +
	        (Build.ID.length()%10) + (Build.MANUFACTURER.length()%10) +
	        (Build.MODEL.length()%10) + (Build.PRODUCT.length()%10) +
	        (Build.TAGS.length()%10) + (Build.TYPE.length()%10) +
	        (Build.USER.length()%10) ; //15 digits
        } catch(Exception e) {
        	Log.log(LogLevel.IDTK_LOG_DEBUG, "Error getting m_szDevIDShort: " + e.toString());
        }
        
        String m_szAndroidID = "";
        try {
        	m_szAndroidID = Secure.getString(context.getContentResolver(),
            Secure.ANDROID_ID); 
        } catch(Exception e) {
        	Log.log(LogLevel.IDTK_LOG_DEBUG, "Error getting m_szAndroidID: " + e.toString());
        }
        
		// Sources are joined in a fixed order and hashed, so the result is a 32-character
		// lowercase hex string, or empty if MD5 is unavailable.
		String deviceId = m_szImei + m_szDevIDShort + m_szAndroidID + m_szWLANMAC;
		deviceId = md5(deviceId);
		
		return deviceId;
	}
	
	public static String getIMEI() {
		String m_szImei = "";
        // Any failure, including a null TelephonyManager, is caught and yields an empty string.
        try {
	        TelephonyManager tm = (TelephonyManager) NativeApplication.getInstance().getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            
	        m_szImei = tm.getDeviceId();
        } catch(Exception e) {
        	e.printStackTrace();
        	m_szImei = "";
        }
		
		return m_szImei;
	}
	
	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}
	
	public static String getModel() {
        return getDeviceModel();
	}
	
	public static String getOdin() {
		String odin = "";
		try {
			Activity activity = NativeApplication.getInstance().getActivity();
			odin = ODIN.getODIN1(activity);
		} catch(java.lang.NoClassDefFoundError e) {
			Log.log(LogLevel.IDTK_LOG_WARNING, e.getLocalizedMessage());
		}
		return odin;
	}

	public static String getOpenUDID() {
		String openUDID = "";
		try {
			// Returns empty until OpenUDID_manager reports it is initialized; init starts that by
			// calling sync.
			if (OpenUDID_manager.isInitialized()) {
				openUDID = OpenUDID_manager.getOpenUDID();
			}
		} catch(java.lang.NoClassDefFoundError e) {

		}
		return openUDID;
	}
	public static String getPlatformId() {
		return Settings.Secure.getString(NativeApplication.getInstance().getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public static boolean isDeviceOnline() {
        ConnectivityManager cm = (ConnectivityManager) NativeApplication.getInstance().getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		
        // No active network gives null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
	}
	
	public static String md5(String s) {
        String result = "";
        try {
		    // Create MD5 Hash
		    MessageDigest digest = MessageDigest.getInstance("MD5");
		    // getBytes uses the platform default charset, so for non-ASCII input the hash depends
		    // on that charset.
		    digest.update(s.getBytes());
		    byte messageDigest[] = digest.digest();
		    
		    // Create Hex String
		    StringBuffer hexString = new StringBuffer();
		    for (int i=0; i<messageDigest.length; i++)
		        hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
		    result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
        	e.printStackTrace();
        }
        return result;
	}
	
	public boolean doesTheOrientationMatrixNeedToBeRemaped()
	{
		return orientationMatrixNeedsToBeRemaped;
	}

    /**
     * Writes to the instance held by NativeApplication, so that instance must exist before native
     * code calls this.
     */
    public static void setNativeSystemInfoPtr(long ptr)
    {
        SystemInfo systemInfo = NativeApplication.getInstance().getSystemInfo();
        systemInfo.nativePtr = ptr;
    }
	
	public void end() {
		if (!initialized)
		{
			throw new IllegalStateException("Trying to end a non initialized "+this.getClass().getName()+" instance.");
		}

        // With the pointer zeroed, notifyNetworkStatusChanged only logs instead of calling into
        // native code after teardown.
        nativePtr = 0;
		initialized = false;
		// Runs before context is cleared, because unregistering goes through the context.
		unregisterNetListener();
        context = null;
	}

	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener;

	public void requestAudioFocus()
    {
        // Relies on init having set context and mAudioFocusListener; asks for lasting focus on the
        // music stream and only prints an error if refused or if no audio service is returned.
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(am!= null)
        {
            int res = am.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            if(res == AudioManager.AUDIOFOCUS_REQUEST_FAILED)
            {
                System.err.println("ERROR on SystemUtils.init(): Could not set the audio focus change listener.");
            }
        }
        else
        {
            System.err.println("ERROR on SystemUtils.init(): Could not get the audio system service, in order to set the audio focus change listener.");
        }
    }

	public void abandonAudioFocus()
	{
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Passes the same listener object requestAudioFocus registered, which is how the focus
        // request is identified.
        am.abandonAudioFocus(mAudioFocusListener);
	}

	public String getBundleId()
	{
		return getBundleId(context);
	}

	public String getDeviceId()
	{
		return getDeviceId(context);
	}
	
	public void init(Context c) {
		if (initialized)
		{
			throw new IllegalStateException("Trying to initialize an already initialized "+this.getClass().getName()+" instance.");
		}
		
		if (c == null)
		{
			throw new NullPointerException("The given context cannot be null.");
		}

        context = c;
		
		// Computed once here, so doesTheOrientationMatrixNeedToBeRemaped reflects the display as
		// it was at init, not later rotations.
		orientationMatrixNeedsToBeRemaped = checkIfTheOrientationMatrixNeedsToBeRemaped(context);

		// The focus listener built below checks this flag, so callbacks arriving after end are
		// dropped.
		initialized = true;
		
		netListener = new NetworkStateListener();

		//
		// Initialize the connector
		//
		try {
			// A NoClassDefFoundError from OpenUDID_manager is only logged, so init still registers
			// the receiver and builds the focus listener.
			OpenUDID_manager.sync(this.context);
		} catch(java.lang.NoClassDefFoundError e) {
			Log.log(LogLevel.IDTK_LOG_WARNING, e.getLocalizedMessage());
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
	    try
	    {
	        // An IllegalArgumentException here is swallowed so init still finishes and builds the
	        // audio listener.
	        context.registerReceiver(netListener, filter);
	    }
	    catch(IllegalArgumentException e){
	            // ignored on purpose
	    }

        mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                // All three gain variants map to nativeAudioFocusGained and all three loss
                // variants to nativeAudioFocusLost; any other code is ignored.
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        if(initialized) {
                            nativeAudioFocusGained();
                        }
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        if(initialized) {
                            nativeAudioFocusLost();
                        }
                        break;

                }
            }
        };
	}
	
	public boolean isInitialized() {
		return initialized;
	}

    native void nativeAudioFocusGained();
    native void nativeAudioFocusLost();
	native void nativeNetworkStatusChanged(long nativePtr, boolean hasInternetAccess);

	public void notifyNetworkStatusChanged(boolean hasInternetAccess)
    {
        // Before native code registers a pointer, or after end, the change is only logged.
        if(nativePtr == 0)
            Log.log(LogLevel.IDTK_LOG_DEBUG, "Could not get native pointer in notifyNetworkStatusChanged");
        else
            nativeNetworkStatusChanged(nativePtr, hasInternetAccess);
    }
	
	/**
	 * Sets the context that will be used by the SystemInfo instance in order to provide its services.
	 * If the given context differs from the current one, the instance is re-initialized with it,
	 * keeping the native pointer.
	 */
	public void setContext(Context c)
	{
		if(initialized == false)
		{
			throw new IllegalStateException("The instance has not been initialized yet.");
		}
		
		if(c == null)
		{
			throw new NullPointerException("The given context cannot be null.");
		}
		
		// Compares references, so passing the current context object again does nothing.
		if(c != context)
		{
            // end zeroes nativePtr, so it is saved here and restored after init.
            long oldNativePtr = nativePtr;
			end();
			init(c);
            nativePtr = oldNativePtr;
		}
	}
	
	public void unregisterNetListener() {
		try {
			// The field becomes null only on success; if the receiver was never registered the
			// exception is swallowed and the field keeps its object.
			context.unregisterReceiver(netListener);
			netListener = null;	    	
	    } catch(IllegalArgumentException e) {
	        // ignored on purpose
	    }			
	}

    static native String nativeGetCocoonJSVersion();
}
