/*
 * Fills public static fields once per process with device facts. The device id comes from the
 * telephony service or, failing that, from a random numeric id kept through PrefsHelper. The
 * display size and density come from the Activity's display. initialize must run before other code
 * reads DEVICE_ID, WIDTH, HEIGHT, DENSITY or DENSITY_DPI; until then they hold null or zero.
 */
package com.melnodex.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.melnodex.util.log.Logger;

import java.util.Random;

public class DeviceUtils {
	
	public static String DEVICE_ID;
	public static String CLIENT_NET_IP;
	
	public static int WIDTH;
	public static int HEIGHT;
	public static float DENSITY;
	public static int DENSITY_DPI;
	
	private static boolean initialized = false;
	
	/**
	 * Runs its body only on the first call and returns true every time, even when both lookups
	 * failed and their fields kept their defaults.
	 */
	public static boolean initialize(Activity context) {
		if (!initialized) {
			Context appContext = context.getApplicationContext();
			TelephonyManager phone = null;
			try {
				// If this throws, for example when permission is missing, the exception is caught
				// and the generated id below is used.
				phone = (TelephonyManager) appContext.getSystemService(Activity.TELEPHONY_SERVICE);
				DEVICE_ID = phone.getDeviceId();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (DEVICE_ID == null) {
			    // 如果无法获取设备的 imei 信息，则获取一个自生成的本地机器id
				DEVICE_ID = loadDeviceId();
			}

			try {
				DisplayMetrics metric = new DisplayMetrics();
				context.getWindowManager().getDefaultDisplay().getMetrics(metric);
				// 把 width 设置成像素的长度, height 设置成像素的宽度
				WIDTH = Math.max(metric.widthPixels, metric.heightPixels);
				HEIGHT = Math.min(metric.widthPixels, metric.heightPixels);
				DENSITY = metric.density;
				DENSITY_DPI = metric.densityDpi;
			} catch (Exception e) {
				e.printStackTrace();
			}
			Logger.log("DeviceUtils", "screen width:" + WIDTH + " height:" + HEIGHT + " density:" + DENSITY
					+ " densitydpi:" + DENSITY_DPI);
			// This is set even when the lookups above failed, so a failed lookup is never retried.
			initialized = true;
			
			
		}

		return true;
	}
	 
	/**
	 * 生成数字 id （不是 imei）
	 * @return 数字 id
	 */
    private static String generateRandomId() {
    	Random random = new Random(System.currentTimeMillis());
    	// t is drawn from 0..4 with 0 raised to 1, so n1 falls in 10000..79999. The second t is
    	// 5..9, so n2 falls in 500000..1799999. With t=2 and a draw of 1234, then t=6 and a draw
    	// of 5, the id is "21234" + "600005" = "21234600005".
    	int t = random.nextInt(5);
    	if (t == 0)
    		t = 1;
    	int n1 = t * 10000 + random.nextInt(t * 10000);
    	t= random.nextInt(5) + 5;
    	int n2 = t * 100000 + random.nextInt(t * 100000);
    	
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(n1).append(n2);

		return stringBuilder.toString();
    }
    
    private static String loadDeviceId() {
		// Reuses the id stored under ThisDeviceID, so the value stays the same across launches.
		// Only when the lookup gives null is a new id generated and saved.
		String id = PrefsHelper.getString("ThisDeviceID");
		if (id == null){
    		id = generateRandomId();
    		saveDeviceId(id);
    	}
		return id;
    }
    
    private static void saveDeviceId(String id) {
    	PrefsHelper.putString("ThisDeviceID", id);
    }
}
