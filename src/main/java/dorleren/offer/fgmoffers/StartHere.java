/*
 * Launch screen that checks connectivity and forwards to one activity when the device is online
 * and another when it is offline. It finishes itself on pause, so Back never returns to it.
 */
package dorleren.offer.fgmoffers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

public class StartHere extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!checkInternetState()){
			goActivity("dorleren.offer.fgmoffers.Disconnected");
		}else{
			goActivity("dorleren.offer.fgmoffers.MainTest_Test");	
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		finish();
		}

	
	
	/* go class function */
	private void goActivity(String path) {
		Class<?> cls;
		try {
			cls = Class.forName(path);
			Intent i = new Intent(StartHere.this, cls);
			startActivity(i);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	
	
	
	/* check if there internet connection or not */
	@SuppressWarnings("deprecation")
	private boolean checkInternetState() {
		boolean ok = false;
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// devices without a mobile radio (or wifi) return null for that type
		NetworkInfo mobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
				|| (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
			ok = true;
		} 		
		return ok;
	}

}
