/*
 * Static helpers for an SDK: error logging gated by a flag, lenient string and number conversion
 * with fallback defaults, MD5 hex digests, and an XOR-then-Base64 encoding shared by toEncode,
 * jsonDecoder and both sendPost methods. It also holds a blocking HTTP POST that decodes the
 * reply, builders of JSON request bodies from user, device, client and game sections, and view and
 * unit-conversion helpers. getJsonInfoByShiming and getJsonPay read the session id saved under
 * "sessionid" in the private preferences file "abc", so it must be stored there before those
 * requests are built. getJsonPay runs its JSON through toEncode and URL encoding, while sendPost
 * replies go through the inverse decoding.
 */
package com.belnedor.sdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import baiwen.mandaring.base64.BASE64Decoder;
import baiwen.mandaring.base64.BASE64Encoder;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceHelper;
import com.belnedor.sdk.data.AccountInfo;
import com.belnedor.sdk.listener.NetworkListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * Holds only static members; its only mutable state is the two public logging fields.
 */
public class Utils {

	/**
	 * Gates both E overloads; it is false by default, so nothing is logged until a caller sets it
	 * true.
	 */
	public static boolean sDebug = false;
	
	/**
	 * Tag for every log call in this class; it is public and can be replaced at run time.
	 */
	public static String sLogTag = "52NIG_V5.4";
	
	/**
	 * Logs at error level, but only while sDebug is true.
	 */
	public static void E(String message) {
        if (sDebug) {
            Log.e(sLogTag, message);
        }
    }
	
	/**
	 * Same as the one-argument form, but also logs the throwable's stack trace.
	 */
	public static void E(String message, Throwable thr) {
        if (sDebug) {
            Log.e(sLogTag, message, thr);
        }
    }
	
	/**
	 * Null and "" become "", and other strings are trimmed, so "  ab " gives "ab" and "   " gives
	 * "" (isEmpty is false for spaces, but trim empties it).
	 */
	public static String checkEmpty(String str)
	{
		String chechStr = str;
		if(TextUtils.isEmpty(chechStr))
		{
			chechStr = "";
		}else {
			chechStr = chechStr.trim();
		}
		return chechStr;
	}
	
	/**
	 * Null gives ""; otherwise toString() is returned untrimmed, unlike the String overload, so "
	 * 5 " stays " 5 ".
	 */
	public static String checkEmpty(Object obj)
	{
		String checkStr = "";
		if(obj != null)
		{
			if(TextUtils.isEmpty(obj.toString()))
			{
				checkStr = "";
			}else {
				checkStr  = obj.toString();
			}
		}
		return checkStr;
	}
	
	/**
	 * Parses the trimmed toString(), and null or unparsable input yields 0: " 42 " gives 42, "4.2"
	 * gives 0, and "3000000000" overflows int, throws NumberFormatException and also gives 0.
	 */
	public static int checkInt(Object obj)
	{
		int valueInt = 0;
		if(obj != null)
		{
			String stringValue = obj.toString().trim();
			try {
				valueInt = Integer.valueOf(stringValue); 
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return valueInt;
	}
	
	/**
	 * Same parsing as checkInt, but the fallback is 1: null gives 1, "abc" gives 1, "7" gives 7.
	 */
	public static int checkCoopId(Object obj)
	{
		int valueInt = 1;
		if(obj != null)
		{
			String stringValue = obj.toString().trim();
			try {
				valueInt = Integer.valueOf(stringValue); 
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return valueInt;
	}
	
	/**
	 * Long counterpart of checkInt: null or unparsable input yields 0.
	 */
	public static long checkLong(Object obj)
	{
		long value = 0;
		if(obj != null)
		{
			String stringValue = obj.toString().trim();
			try {
				value = Long.valueOf(stringValue); 
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	
	/**
	 * Reads to end of stream in 4 KB chunks. An IOException stops the loop and returns the bytes
	 * collected so far. The stream is not closed here.
	 */
	public static byte[] getBytes(InputStream inputStream) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024 * 4];
		int n = 0;
		try {
			while ((n = inputStream.read(buffer)) != -1) {
				bos.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bos.toByteArray();
	}
	
	
	// XOR every byte with 123, then Base64-encode
	public static String toEncode(String str)
	{
		// getBytes() uses the platform default charset, which is UTF-8 on Android; jsonDecoder
		// rebuilds the string with the same default.
		byte[] bykey = str.getBytes();
		byte k = 123;
		for (int i = 0; i < bykey.length; i++) {
			// XOR is its own inverse, so applying it twice restores the byte: 'A' (65) ^ 123 = 58,
			// and 58 ^ 123 = 65.
			bykey[i] ^= k;
		}
         return new BASE64Encoder().encode(bykey);
	}
	
	
	// Reverse of toEncode: Base64-decode, then XOR every byte with 123
	public static String jsonDecoder(String str) throws IOException
	{
		String json;
		byte []encode = str.getBytes();
		String encodeStr = new String(encode);
		// A malformed Base64 input surfaces as the IOException this method declares.
		byte bykey[] = new BASE64Decoder().decodeBuffer(encodeStr);
		byte k = 123;
		for (int i = 0; i < bykey.length; i++) {
			bykey[i] ^= k;
		}
		json = new String(bykey);
		return json;
	}
	
	/**
	 * Returns the digest as 32 lowercase hex characters. Each byte is masked with 0xFF to make it
	 * unsigned, and single digits get a leading zero: byte 0x0A gives "0a", and byte -1 gives
	 * "ff".
	 */
	public static String getMD5Str(String str) {
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If the platform lacks MD5, the whole process exits rather than returning.
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] byteArray = messageDigest.digest();
        StringBuffer md5StrBuff = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        return md5StrBuff.toString();
           
    } 
   
	
	/**
	 * Computes the same MD5 as getMD5Str, but hex-formats through convertToHex and returns "" when
	 * the algorithm or charset is unavailable.
	 */
	public static String getMD5(String pwd) {
        byte[] bytes = null;
        MessageDigest messageDigest = null;
        try {
            bytes = pwd.getBytes("utf8");
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes, 0, bytes.length);
            return convertToHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first. The inner loop runs exactly
     * twice: with j=0 it appends the high nibble, loads the low nibble and continues; with j=1 it
     * appends the low nibble and breaks. For 0x3C this gives '3' then 'a'+2 = 'c'.
     */
    private static String convertToHex(byte[] h) {
        StringBuilder sb = new StringBuilder();
        int b;
        for (int i = 0; i < h.length; i++) {
            // The byte is sign-extended to int before >>>, but the & 0x0f keeps only the wanted
            // nibble: -1 becomes 0xFFFFFFFF >>> 4 & 0xF = 15, which gives 'f'.
            b = h[i] >>> 4 & 0x0f;
            for (int j = 0;;) {
                sb.append((char) (b >= 0 && b <= 9 ? '0' + b : 'a' + (b - 10)));
                b = h[i] & 0x0f;
                if (j++ < 1)
                    continue;
                break;
            }
        }
        return sb.toString();
    }
	
	/**
	 * Returns true as soon as any network the system reports, active or not, is CONNECTED. It
	 * returns false when none are, or when no connectivity manager is available.
	 */
	public static boolean isNetworkAvailable(Context c) {
		ConnectivityManager cMgr = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null == cMgr) {
			E("couldn't get connectivity manager");
		} else {
			NetworkInfo[] info = cMgr.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; ++i) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
    public static void setBackground(View view) {
        // View.setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable. An empty BitmapDrawable draws nothing and so clears the
        // background.
        if(Build.VERSION.SDK_INT<16){
            view.setBackgroundDrawable(new BitmapDrawable());
        }else{
            view.setBackground(new BitmapDrawable());  
        }
    }
    public static void setBackground(View view,Drawable d) {
        if(Build.VERSION.SDK_INT<16){
            view.setBackgroundDrawable(d);
        }else{
            view.setBackground(d);
        }
    }
	
	 /**
	  * Performs blocking network I/O on the calling thread, which Android rejects on the main
	  * thread with NetworkOnMainThreadException. The json body is sent as is. The reply is
	  * Base64-decoded and XORed with 123 into text, and any exception returns whatever raw lines
	  * were collected.
	  */
	 public static String sendPost(String url, String json){
		
			 PrintWriter out = null;
		     BufferedReader in = null;
			 String result = "";
			 String decodeJson="";
	        try {
	            URL realUrl = new URL(url);
	           HttpURLConnection conn = (HttpURLConnection)realUrl.openConnection();
	            conn.setRequestProperty("accept", "*/*");
	            conn.setRequestProperty("connection", "Keep-Alive");
	            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
	            // With output enabled, HttpURLConnection sends the request as a POST.
	            conn.setDoOutput(true);
	            conn.setDoInput(true);
	            // Flushing pushes the body out before the response stream is requested below.
	            out = new PrintWriter(conn.getOutputStream());
	            out.print(json);
	            out.flush();
	            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	            String line;
				// The decoded result is built from the whole response body read by getBytes.
				String endcode = new String(getBytes(conn.getInputStream()));
				
				byte []bytekey = new BASE64Decoder().decodeBuffer(endcode);
				
				byte k = 123;
				for (int i = 0; i < bytekey.length; i++) {
					bytekey[i] ^= k;
				}
				decodeJson = new String(bytekey);
				
	            
	            while ((line = in.readLine()) != null) {
	                result += line;
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            // on failure, fall back to the raw lines read so far
	            decodeJson = result;
	        } finally {
	            // Closes the writer and reader even when the request failed; close errors are only
	            // printed.
	            try{
	                if(out!=null){
	                    out.close();
	                }
	                if(in!=null){
	                    in.close();
	                }
	            }
	            catch(IOException ex){
	                ex.printStackTrace();
	            }
	        }
	      
		return decodeJson;
	    }
	
	
	 /**
	  * Same request and decoding as the two-argument overload, but an exception leaves decodeJson
	  * unchanged. The listener is then called on this same thread before the method returns, so a
	  * null listener throws NullPointerException after the request.
	  */
	 public static String sendPost(String url, String json,NetworkListener networkListener){
			
		 PrintWriter out = null;
	     BufferedReader in = null;
		 String result = "";
		 String decodeJson="";
		 
	        try {
	            URL realUrl = new URL(url);
	           HttpURLConnection conn = (HttpURLConnection)realUrl.openConnection();
	            conn.setRequestProperty("accept", "*/*");
	            conn.setRequestProperty("connection", "Keep-Alive");
	            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
	            conn.setDoOutput(true);
	            conn.setDoInput(true);
	            out = new PrintWriter(conn.getOutputStream());
	            out.print(json);
	            out.flush();
	            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	            String line;
				String endcode = new String(getBytes(conn.getInputStream()));
				
				byte []bytekey = new BASE64Decoder().decodeBuffer(endcode);
				
				byte k = 123;
				for (int i = 0; i < bytekey.length; i++) {
					bytekey[i] ^= k;
				}
				decodeJson = new String(bytekey);
				
	            
	            while ((line = in.readLine()) != null) {
	                result += line;
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }  finally{
	            try{
	                if(out!=null){
	                    out.close();
	                }
	                if(in!=null){
	                    in.close();
	                }
	            }
	            catch(IOException ex){
	                ex.printStackTrace();
	            }
	        }
			// the listener hears the decoded answer, or "" when the request or its decoding failed
			networkListener.giveJson(decodeJson);
		return decodeJson;
	    }
    /**
     * Builds the login-style body with top-level keys ac, time, userInfo, mobileInfo, clientInfo
     * and gameInfo. A JSONException in one section skips that section's remaining fields but still
     * assembles the others.
     */
    @SuppressLint("DefaultLocale") 
	public static String getJsonInfo(String action,Context context,String loginName,String password,AccountInfo info){

    	JSONObject userInfo = new JSONObject();
    	try {
			
			// registType is always the string "1" here, whatever the action.
			userInfo.put("username", loginName);
			userInfo.put("registType", "1");
			userInfo.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	JSONObject mobileInfo = new JSONObject();
		try {
			mobileInfo.put("model", Build.MODEL);
			mobileInfo.put("manufacturer", Build.MANUFACTURER);
			
			
			DisplayMetrics dm = new DisplayMetrics();
			
			// The DisplayMetrics created above is replaced by the application's own metrics, so
			// width and height are the app's pixel dimensions.
			dm = context.getApplicationContext().getResources().getDisplayMetrics();
			Locale locale = context.getApplicationContext().getResources().getConfiguration().locale;
			
			String apn = "";
			 ConnectivityManager connectMgr = (ConnectivityManager) context
			 .getSystemService(Context.CONNECTIVITY_SERVICE);
			 // apn ends up "WIFI" on Wi-Fi, the mobile subtype name (for example "LTE") on
			 // cellular, and "" when there is no available active network or the type is neither.
			 NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
			 if (networkInfo != null && !networkInfo.equals("") && networkInfo.isAvailable()) {
			 if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			 apn= "WIFI";
			 } else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			 apn = networkInfo.getSubtypeName();
			 }
			 } 

			String language = locale.getLanguage();
			
			mobileInfo.put("height", dm.heightPixels);
			mobileInfo.put("cellId", "0");
			mobileInfo.put("smsCenter", "0");
			mobileInfo.put("width", dm.widthPixels);
			mobileInfo.put("cpu", Build.CPU_ABI);
			mobileInfo.put("language", language);
			mobileInfo.put("apn", apn);
			mobileInfo.put("osversion", Build.VERSION.SDK_INT + ";" + Build.VERSION.RELEASE);
			mobileInfo.put("androidid", DeviceInfo.getAndroidId(context));


			if (StringUtils.isEmpty(DeviceInfo.getIp(context))) {
				mobileInfo.put("ip", "127.0.0.1");
			} else {
				mobileInfo.put("ip", DeviceInfo.getIp(context));
			}

			// The runtime permission check applies only when both the device and the app's target
			// SDK are at least API 23. Below that, the permission model grants READ_PHONE_STATE at
			// install time.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& context.getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(context.getApplicationContext(),
							Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
					// Without READ_PHONE_STATE, the Android ID stands in for imei and imsi is sent
					// empty.
					mobileInfo.put("imei", DeviceInfo.getAndroidId(context));
					mobileInfo.put("imsi", "");
				} else {
				 // An empty IMEI also falls back to the Android ID, so the imei key always carries
				 // some identifier.
				 if (TextUtils.isEmpty(DeviceInfo.getImei(context))) {
						mobileInfo.put("imei", DeviceInfo.getAndroidId(context));
					} else {
						mobileInfo.put("imei", DeviceInfo.getImei(context));
					}

					mobileInfo.put("imsi", DeviceInfo.imsi);
				}
			} else {
			 if (TextUtils.isEmpty(DeviceInfo.getImei(context))) {
					mobileInfo.put("imei", DeviceInfo.getAndroidId(context));
				} else {
					mobileInfo.put("imei", DeviceInfo.getImei(context));
				}

				mobileInfo.put("imsi", DeviceInfo.imsi);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	
		
		// editionId and platformId are fixed strings; only subCoopId and productId come from the
		// account info.
		JSONObject clientInfo = new JSONObject();
		try {
			clientInfo.put("subCoopId", info.getCoopId());
			clientInfo.put("editionId", "1.0.1");
			clientInfo.put("platformId", "1411909");
			clientInfo.put("productId",info.getAppId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		 JSONObject gameInfo = new JSONObject();
			try {
				gameInfo.put("coopid", info.getCoopId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
	
		 JSONObject json = new JSONObject();
			try {
				json.put("ac", action);
				// Milliseconds since the epoch, sent as a string rather than a number.
				json.put("time", Long.toString(System.currentTimeMillis()));
				json.put("userInfo", userInfo);
				json.put("mobileInfo",mobileInfo);
				json.put("clientInfo", clientInfo);
				json.put("gameInfo", gameInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		
		
		return json.toString();
    	
    }
    
    /**
     * Differs from the five-argument variant in several ways. mobileInfo omits manufacturer,
     * androidid, ip and imsi, and imei comes from getPseudoUniqueID instead of telephony data. The
     * third-party id and name are added at top level as thirdPartId and thirdPartName.
     */
    @SuppressLint("DefaultLocale") 
    public static String getJsonInfo(String action,Context context,String loginName,String password,AccountInfo info,String nickId,String nickName){

    	JSONObject userInfo = new JSONObject();
    	try {
			
			userInfo.put("username", loginName);
			userInfo.put("registType", "1");
			userInfo.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	JSONObject mobileInfo = new JSONObject();
		try {
			mobileInfo.put("model", Build.MODEL);
			DisplayMetrics dm = new DisplayMetrics();
			
			dm = context.getApplicationContext().getResources().getDisplayMetrics();
			Locale locale = context.getApplicationContext().getResources().getConfiguration().locale;
			String apn = "";
			 ConnectivityManager connectMgr = (ConnectivityManager) context
			 .getSystemService(Context.CONNECTIVITY_SERVICE);
			 NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
			 if (networkInfo != null && !networkInfo.equals("") && networkInfo.isAvailable()) {
			 if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			 apn= "WIFI";
			 } else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			 apn = networkInfo.getSubtypeName();
			 }
			 } 

			String language = locale.getLanguage();
			
			mobileInfo.put("height", dm.heightPixels);
			mobileInfo.put("cellId", "0");
			mobileInfo.put("smsCenter", "0");
			mobileInfo.put("width", dm.widthPixels);
			// This imei is derived only from Build fields, so it needs no permission and stays the
			// same for a given device build.
			mobileInfo.put("imei", getPseudoUniqueID());
			mobileInfo.put("cpu", Build.CPU_ABI);
			mobileInfo.put("language", language);
			mobileInfo.put("apn", apn);
			mobileInfo.put("osversion", Build.VERSION.SDK_INT + ";" + Build.VERSION.RELEASE);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	
		
		JSONObject clientInfo = new JSONObject();
		try {
			clientInfo.put("subCoopId", info.getCoopId());
			clientInfo.put("editionId", "1.0.1");
			clientInfo.put("platformId", "1411909");
			clientInfo.put("productId",info.getAppId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		 JSONObject gameInfo = new JSONObject();
			try {
				gameInfo.put("coopid", info.getCoopId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
	
		 JSONObject json = new JSONObject();
			try {
				json.put("ac", action);
				json.put("time", Long.toString(System.currentTimeMillis()));
				json.put("userInfo", userInfo);
				json.put("mobileInfo",mobileInfo);
				json.put("clientInfo", clientInfo);
				json.put("gameInfo", gameInfo);
				json.put("thirdPartId", nickId);
				json.put("thirdPartName",nickName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		
		
		return json.toString();
    	
    }

    /**
     * Sends only ac, sessionid, name and sfz; the context serves only to reach the stored session
     * id.
     */
    @SuppressLint("DefaultLocale") 
    public static String getJsonInfoByShiming(String action,Context context,String name,String sfzCard,AccountInfo info){


    	JSONObject json = new JSONObject();
    	// If no session id was saved, the value is null, and Android's JSONObject.put with a null
    	// value leaves the sessionid key out.
    	String sessionId = context.getSharedPreferences("abc", Context.MODE_PRIVATE).getString("sessionid", null);
		try {
			json.put("ac", action);
			json.put("sessionid", sessionId);
			json.put("name", name);
			json.put("sfz", sfzCard);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
		return json.toString();
    	
    }
    
    
    
    /**
     * Like getJsonInfo, but userInfo also carries code and countryCode. mobileInfo reads IMEI,
     * IMSI, SIM country and line number straight from TelephonyManager.
     */
    @SuppressLint("DefaultLocale") 
    public static String getPhoneJsonInfo(String action,Context context,String loginName,String pass,String code,String countryCode,AccountInfo info){

    	JSONObject userInfo = new JSONObject();
    	try {
			
			userInfo.put("username", loginName);
			userInfo.put("registType", "1");
			userInfo.put("password", pass);
			userInfo.put("code", code);
			userInfo.put("countryCode",countryCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	JSONObject mobileInfo = new JSONObject();
		try {
			
			mobileInfo.put("model", Build.MODEL);
			DisplayMetrics dm = new DisplayMetrics();
			
			dm = context.getApplicationContext().getResources().getDisplayMetrics();
			Locale locale = context.getApplicationContext().getResources().getConfiguration().locale;
			
			String apn = "";
			 ConnectivityManager connectMgr = (ConnectivityManager) context
			 .getSystemService(Context.CONNECTIVITY_SERVICE);
			 NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
			 if (networkInfo != null && !networkInfo.equals("") && networkInfo.isAvailable()) {
			 if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			 apn= "WIFI";
			 } else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			 apn = networkInfo.getSubtypeName();
			 }
			 } 

			String language = locale.getLanguage();
			mobileInfo.put("height", dm.heightPixels);
			mobileInfo.put("cellId", "0");
			mobileInfo.put("smsCenter","0");
			mobileInfo.put("width", dm.widthPixels);
			// getDeviceId throws SecurityException without phone-state permission. Because of the
			// combined catch below, mobileInfo then keeps only model, height, cellId, smsCenter
			// and width.
			mobileInfo.put("imei", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
			
			mobileInfo.put("cpu", Build.CPU_ABI);
			mobileInfo.put("language", language);
			mobileInfo.put("imsi", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId());
			mobileInfo.put("apn", apn);
			// The SIM country ISO is upper-cased with the default locale, which the DefaultLocale
			// suppression covers: "us" becomes "US".
			mobileInfo.put("country", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso().toUpperCase());
			mobileInfo.put("osversion", Build.VERSION.SDK_INT + ";" + Build.VERSION.RELEASE);
			mobileInfo.put("phone",((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number());

			
		} catch (JSONException | SecurityException e1) {
			e1.printStackTrace();
		}
	
		
		JSONObject clientInfo = new JSONObject();
		try {
			clientInfo.put("subCoopId", info.getCoopId());
			clientInfo.put("editionId", "1.0.1");
			clientInfo.put("platformId", "1411909");
			clientInfo.put("productId",info.getAppId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		 JSONObject gameInfo = new JSONObject();
			try {
				gameInfo.put("coopid", info.getCoopId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
	
		 JSONObject json = new JSONObject();
			try {
				json.put("ac", action);
				json.put("time", Long.toString(System.currentTimeMillis()));
				json.put("userInfo", userInfo);
				json.put("mobileInfo",mobileInfo);
				json.put("clientInfo", clientInfo);
				json.put("gameInfo", gameInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		
		
		return json.toString();
    	
    }

	/**
	 * The phone number goes under the key "email". vertifyCode is sent as username when regisType
	 * is "3", or as sessionid together with the configured app id as a string when it is "2". Any
	 * other type sends neither.
	 */
	public static String getCheckCodeJsonInfo(String ac,Context context,String phoneNumber,String vertifyCode,String regisType,String areaCode){

		JSONObject json = new JSONObject();
		try {
			json.put("ac", ac);
			json.put("email",phoneNumber);
			json.put("countryCode",areaCode);
			
			// regisType must be non-null, since equals is called on it here before the later null
			// check.
			if(regisType.equals("3"))
			{
			 json.put("username", vertifyCode);
			}else if (regisType.equals("2")) {
				json.put("sessionid", vertifyCode);
				json.put("appid", ""+GMcenter.getConfigInfo().getAppId());
			}
			
			// An empty regisType leaves out the type key.
			if(regisType != null && !regisType.equals("")){
				json.put("type",regisType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
    	
    }



	/**
	 * Builds a payorder body with fixed serverid "1", paytype "1" and cporderid 223, plus the
	 * session id from the "abc" preferences. It then applies toEncode and URL-encodes the result
	 * as UTF-8.
	 */
	public static String getJsonPay(Context context, String money,String subject,int appId,int coopId) throws UnsupportedEncodingException {

		JSONObject gameInfo = new JSONObject();
		JSONObject oderInfo = new JSONObject();
		JSONObject json = new JSONObject();
		try {

			gameInfo.put("coopid", coopId);
			gameInfo.put("platformId", "1411909");
			gameInfo.put("appid", appId);

			gameInfo.put("serverid", "1");

			oderInfo.put("money", money);
			oderInfo.put("appid", appId);

			oderInfo.put("serverid", "1");
			oderInfo.put("paytype", "1");

			oderInfo.put("productname", subject);
			oderInfo.put("cporderid", 223);

			String sessionId = context.getSharedPreferences("abc", Context.MODE_PRIVATE).getString("sessionid", null);
			json.put("ac", "payorder");
			json.put("sessionid", sessionId);
			json.put("callbackInfo", "");
			json.put("gameInfo", gameInfo);
			json.put("orderInfo", oderInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// URL encoding turns the Base64 characters '+', '/' and '=' into %2B, %2F and %3D, so the
		// string can be sent as a form value.
		return  URLEncoder.encode(Utils.toEncode(json.toString()), "UTF-8");
    }
    /**
     * The cast requires the parent, when present, to be a ViewGroup; a view without a parent is
     * left alone.
     */
    @SuppressWarnings("deprecation")
	public static void removeParentView(View view)
    {
    	if(view.getParent() != null)
    	{
    		((ViewGroup)view.getParent()).removeView(view);
    	}
    }    
    
    /**
     * Returns the class name of the top activity in the most recent task. get(0) throws
     * IndexOutOfBoundsException if no task is returned, and since API 21 getRunningTasks reports
     * only the caller's own tasks.
     */
    public static String getRunningActivityName(Context context){
        ActivityManager activityManager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        String runningActivity=activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        return runningActivity;
    }
    
    /**
     * The background is looked up by name through ResourceHelper. The button starts GONE, so a
     * caller must make it visible before it shows.
     */
    @SuppressWarnings("deprecation")
	public static Button generateButton(Context context,LinearLayout.LayoutParams layoutParams,Button.OnClickListener listener){
        Button button=new Button(context);
        button.setBackgroundResource(ResourceHelper.getIdByName(context, "drawable", "game_sdk_clear"));
        button.setLayoutParams(layoutParams);
        button.setVisibility(View.GONE);
        button.setOnClickListener(listener);
        return button;
    }
    
    /**
     * Converts dp to pixels by truncation: w=40 and h=15 at density 2.75 give 110 by 41 (41.25
     * truncated), centred vertically in a LinearLayout.
     */
    public static LinearLayout.LayoutParams generateParam(int w,int h,float density){
        LinearLayout.LayoutParams pama=new LinearLayout.LayoutParams((int)(w*density), (int)(h*density));
        pama.gravity= Gravity.CENTER_VERTICAL;
        return pama;
    }
    /**
     * Builds "35" followed by 13 digits, each the length mod 10 of one Build field; a BOARD of
     * length 12 contributes 2. The two hashCodes of that 15-character string and of the serial,
     * sign-extended to long, form the UUID's halves, so the result is stable for a given device
     * build.
     */
    public static String getPseudoUniqueID() {
        String m_szDevIDShort = "35"+ 
        Build.BOARD.length()%10 + 
        Build.BRAND.length()%10 +  
        Build.CPU_ABI.length()%10 + 
        Build.DEVICE.length()%10 + 
        Build.DISPLAY.length()%10 + 
        Build.HOST.length()%10 + 
        Build.ID.length()%10 + 
        Build.MANUFACTURER.length()%10 + 
        Build.MODEL.length()%10 + 
        Build.PRODUCT.length()%10 + 
        Build.TAGS.length()%10 + 
        Build.TYPE.length()%10 + 
        Build.USER.length()%10 ;
        
        String serial;
        try {
            // SERIAL is read reflectively as a static field. Any failure, including a null value,
            // falls through to the fixed string "serial", which still produces a UUID.
            serial = Build.class.getField("SERIAL").get(null).toString();
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception exception) {
            serial = "serial";
        }
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }
    
    /**
     * Returns true when PackageManager resolves the package name, and false when it throws
     * NameNotFoundException.
     */
    public static boolean isInstallApp(Context context,String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if(packageInfo ==null){
            return false;
        }else{
            return true;
        }
    }

	/**
	 * Adding 0.5 before truncation rounds positive values to the nearest integer: 100 px at
	 * density 3 gives 33.33 + 0.5, which truncates to 33.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * scaledDensity includes the user's font-size setting, so text sizes follow it, unlike dip2px.
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
	
	/**
	 * Inverse of sp2px with the same rounding: 42 px at scaledDensity 3 gives 14.
	 */
	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}
}
