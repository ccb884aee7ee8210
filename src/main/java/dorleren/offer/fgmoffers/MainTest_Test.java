/*
 * Loads department rows from a SQL Server database over JDBC with the jTDS driver and lists them,
 * each row with an image URL and a title, then opens a category screen when a row is tapped.
 * onCreate takes a screen-dim wake lock and checks connectivity. initializer then finds the list
 * view and opens the connection, and QuerySQL fills the list through LazyAdapterTest. The
 * connection in conn is used by QuerySQL and closed in onDestroy. The wake lock is released on
 * every pause and taken again on resume. Click positions map to classes through a fixed switch, so
 * the row order the query returns decides which screen each row opens.
 */
package dorleren.offer.fgmoffers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class MainTest_Test extends Activity {
	
	
	SimpleAdapter AD;
	/**
	 * Replaced with a new instance on every QuerySQL call and detached from the list in onDestroy.
	 */
	LazyAdapterTest adapter;
	/**
	 * Null when CONN failed. QuerySQL then throws inside its try block, which shows the database
	 * error toast.
	 */
	Connection conn;
	ListView list;
	PowerManager pm;
	PowerManager.WakeLock wl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintest);
		
		
		pm = (PowerManager) getSystemService(POWER_SERVICE);
		// While held, SCREEN_DIM_WAKE_LOCK keeps the screen on at least dimmed. ON_AFTER_RELEASE
		// resets the user activity timer on release, so the screen stays on a little longer after
		// a pause.
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "");
		wl.acquire();
		

		if (!checkInternetState()) {

			finish();
			goActivity("dorleren.offer.fgmoffers.Disconnected");

		}
		
		// Must come before QuerySQL, which needs conn, and before the listener is attached below,
		// which needs list to be non-null.
		initializer();
	// Every row of depart must have url and dep columns, since QuerySQL reads both by name.
	QuerySQL("select * from depart");

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

				// Positions 0 to 15 map to classes in an order that differs from MainTest; any
				// higher position matches no case, so the tap does nothing.
				switch (position) {
				case 0:
					// Connectivity is checked again at tap time, so a link lost after loading
					// leads to Disconnected.
					if (!checkInternetState()) {

						goActivity("dorleren.offer.fgmoffers.Disconnected");

					} else {

						goActivity("dorleren.offer.fgmoffers.Elect");
					}
					break;
				case 1:
					if (!checkInternetState()) {

						goActivity("dorleren.offer.fgmoffers.Disconnected");

					} else {

						goActivity("dorleren.offer.fgmoffers.HomeTools");
					}
					break;
				case 2:
					if (!checkInternetState()) {

						goActivity("dorleren.offer.fgmoffers.Disconnected");

					} else {

						goActivity("dorleren.offer.fgmoffers.Grocery");
					}
					break;
				case 3:
					if (!checkInternetState()) {

						goActivity("dorleren.offer.fgmoffers.Disconnected");

					} else {

						goActivity("dorleren.offer.fgmoffers.Beaty");
					}
					break;
				case 4:
					if (!checkInternetState()) {

						goActivity("dorleren.offer.fgmoffers.Disconnected");

					} else {

						goActivity("dorleren.offer.fgmoffers.Refeigerators");
					}
					break;
				case 5:
					if (!checkInternetState()) {

						goActivity("dorleren.offer.fgmoffers.Disconnected");

					} else {

						goActivity("dorleren.offer.fgmoffers.Herbs");
					}
					break;
				case 6:
					if (!checkInternetState()) {

						goActivity("dorleren.offer.fgmoffers.Disconnected");

					} else {

						goActivity("dorleren.offer.fgmoffers.Cans");
					}
					break;
				case 7:
					if (!checkInternetState()) {
						
						goActivity("dorleren.offer.fgmoffers.Disconnected");
						
					} else {
						
						goActivity("dorleren.offer.fgmoffers.Detergents");
					}
					break;
				case 8:
					if (!checkInternetState()) {
						
						goActivity("dorleren.offer.fgmoffers.Disconnected");
						
					} else {
						
						goActivity("dorleren.offer.fgmoffers.Sweets");
					}
					break;
				case 9:
					if (!checkInternetState()) {
						
						goActivity("dorleren.offer.fgmoffers.Disconnected");
						
					} else {
						
						goActivity("dorleren.offer.fgmoffers.FruitAndVegetables");
					}
					break;
					
				case 10:
					if (!checkInternetState()) {
						
						goActivity("dorleren.offer.fgmoffers.Disconnected");
						
					} else {
						
						goActivity("dorleren.offer.fgmoffers.Computer");
					}
					break;
					
				case 11:
					if (!checkInternetState()) {
						
						goActivity("dorleren.offer.fgmoffers.Disconnected");
						
					} else {
						
						goActivity("dorleren.offer.fgmoffers.MeatAndPoultry");
					}
					break;
					
				case 12:
					if (!checkInternetState()) {
						
						goActivity("dorleren.offer.fgmoffers.Disconnected");
						
					} else {
						
						goActivity("dorleren.offer.fgmoffers.ElectricitySupplies");
					}
					break;
					
				case 13:
					if (!checkInternetState()) {
						
						goActivity("dorleren.offer.fgmoffers.Disconnected");
						
					} else {
						
						goActivity("dorleren.offer.fgmoffers.Kids");
					}
					break;
					
				case 14:
					if (!checkInternetState()) {
						
						goActivity("dorleren.offer.fgmoffers.Disconnected");
						
					} else {
						
						goActivity("dorleren.offer.fgmoffers.Cloths");
					}
					break;
					
				case 15:
					if (!checkInternetState()) {
						
						goActivity("dorleren.offer.fgmoffers.Disconnected");
						
					} else {
						
						goActivity("dorleren.offer.fgmoffers.Papers");
					}
					break;
										
				}

			}

		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private boolean checkInternetState() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Devices without a mobile or wifi radio report null for that type
		if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
				|| (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
			return true;
		} else {
			return false;

		}
	
	
	}
	
	/**
	 * The adapter is detached before teardown. The wake lock is released only if still held, and a
	 * failure while closing the connection is logged and does not stop destruction.
	 */
	public void onDestroy() {
		list.setAdapter(null);
		super.onDestroy();
		if (wl.isHeld()) wl.release(); // not paused when finished in onCreate
		try {
			if (conn != null) conn.close();
		} catch (Exception e) {
			Log.e("error", e.getMessage());
		}
	}


	
	/**
	 * Only looks up the list view, so setContentView must already have run.
	 */
	private void declarer() {
	
		list = findViewById(R.id.listView);
	

		
	}

	// Initializer For Connect To SQL 

	private void initializer() {
		declarer();
		// Passes the user, password, database name and server to CONN; if the connection fails,
		// conn is left null.
		conn = CONN("offers_user","YOUR_DB_PASSWORD","FGM","db.example");

	}

	// Connection 
	@SuppressLint("NewApi")
	private Connection CONN(String _user, String _pass, String _DB, String _server) {

		// permitAll removes the StrictMode thread checks, so the blocking JDBC connect and the
		// later query can run on the main thread that calls them from onCreate.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

			Connection conn = null;
			
			try {

			// Loading the driver class registers jTDS with DriverManager, so the jdbc:jtds URL
			// below can be resolved.
			Class.forName("net.sourceforge.jtds.jdbc.Driver");
			conn = DriverManager.getConnection("jdbc:jtds:sqlserver://"+_server+";databaseName="+_DB+";user="+_user+";password="+_pass+";");
		
			} catch (SQLException se) {
			   Log.e("error", se.getMessage());
			}
			 
			catch (ClassNotFoundException e) {
				Log.e("error", e.getMessage());
			}
	
			catch (Exception e) {
				Log.e("error",  e.getMessage());
			} 
		
			// Returns null when any of the catches above ran; callers must allow for that.
			return conn;
			}

	// QuerySQL

	public void QuerySQL(String COMMANSQL) {

		// Reads the url and dep columns of each row into two lists. Both lists grow by one per
		// row, so they always have the same length. Any failure, including a null conn, goes to
		// the catch block.
		try {

			Statement statement = conn.createStatement();
			ResultSet rs = statement.executeQuery(COMMANSQL);

			List<String> trr = new ArrayList<String>();
			List<String> trrr = new ArrayList<String>();

			while (rs.next()) {
				
				trr.add(rs.getString("url"));
				trrr.add(rs.getString("dep"));
						
				
			}
			// Closing the Statement also closes its ResultSet, as JDBC requires, so the rows must
			// be fully read before this call.
			statement.close();
		     
			// img[i] and details[i] come from the same row; for example, three rows give two
			// arrays of length 3 in matching order.
			String[] img = trr.toArray(new String[trr.size()]);
			String[] details = trrr.toArray(new String[trr.size()]);
			
			 // Looks up the same view as declarer; this keeps list set even if QuerySQL is called
			 // without initializer.
			 list = findViewById(R.id.listView);
			// Binding data
			
			adapter = new LazyAdapterTest(this, img,details);
			list.setAdapter(adapter);
			// An empty result still sets an adapter with empty arrays, so the list shows nothing
			// and only the toast tells the user.
			if (trr.isEmpty()) {

				Toast.makeText(this, " \u0639\u0641\u0648\u0627 \u062d\u062f\u062b \u062e\u0637\u0627 \u0641\u0649 \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0628\u0642\u0627\u0639\u062f\u0629 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a",
						Toast.LENGTH_LONG).show();

			}

		}
		
		
		catch (Exception e) {
		
			Log.e("error",  e.getMessage());
			// On failure the list keeps whatever adapter it had before, which after onCreate means
			// none.
			Toast.makeText(this, R.string.db_error, Toast.LENGTH_LONG).show();
		}

		
	}
	
	/**
	 * Starts the activity named by a fully qualified class name. An unknown name only prints the
	 * exception, and no screen opens.
	 */
	private void goActivity(String path) {
		

		 try {
			    Class cls;
		        
		       
		            cls = Class.forName(path);
		        
		       
		        Intent i = new Intent(this, cls);
		        startActivity(i);
		    } catch (ClassNotFoundException e) {
		        e.printStackTrace();
		    }

		
	}
	
	
	@Override
	protected void onResume() {
		// On the first resume the lock from onCreate is still held. Wake locks are reference
		// counted by default, so the isHeld check keeps a second acquire from needing a second
		// release.
		super.onResume();
		// Taken in onCreate, let go on every pause.
		if (!wl.isHeld()) wl.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This call pairs with the acquire in onCreate or onResume, so the lock is held only while
		// the activity is in the foreground.
		wl.release();
	}

	

}
