package dorleren.offer.fgmoffers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.SQLException;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the detergents department's offers, filterable by branch through the spinner. Queries run
 * synchronously on the UI thread over the connection opened in onCreate.
 */
public class Detergents extends Activity {
	ListView list;
	LazyAdapter adapter;
	Spinner sp; 
	Connection conn;
	SimpleAdapter AD;

	private void declarer() {
		list=findViewById(R.id.listdetergents);
		sp=findViewById(R.id.detergentsSpinner);
	
	}

	private void initializer() {
		declarer();
		conn=CONN("YOUR_DB_USER", "YOUR_DB_PASSWORD", "FGM", "offers.example");
	}

	/**
	 * Returns null if the driver cannot be loaded or the connection fails. Failures are only
	 * logged, so the queries that follow fail in turn, and the offers query shows the error toast.
	 */
	@SuppressLint("NewApi")
	private Connection CONN(String _user, String _pass, String _DB,
			String _server) {

		// allow the database connection on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		Connection conn = null;
		String ConnURL = null;
		try {

			// Loading the jTDS class registers it with DriverManager, which getConnection needs to
			// resolve the jdbc:jtds: URL.
			Class.forName("net.sourceforge.jtds.jdbc.Driver");
			ConnURL = "jdbc:jtds:" + "sqlserver" + "://" + _server + ";"
					+ "databaseName=" + _DB + ";user=" + _user + ";password="
					+ _pass + ";";
			conn = DriverManager.getConnection(ConnURL);
		} catch (SQLException se) {
			Log.e("error", se.getMessage());
		} catch (ClassNotFoundException e) {
			Log.e("error", e.getMessage());
		} catch (Exception e) {
			Log.e("error", e.getMessage());
		}

		return conn;
	}

	/**
	 * Replaces the list adapter with the rows of the given query. Each row needs product_name,
	 * url, details, branch, startdate and enddate. Any failure is logged, the error toast shown and
	 * the current list kept.
	 */
	public void QuerySQL(String COMMANSQL) {
		String[] name;
		String[] img;
		String[] details;
		String[] ti,ti2;
		String[] br;
		
		try {

			Statement statement = conn.createStatement();
			ResultSet rs = statement.executeQuery(COMMANSQL);
			List<String> tr = new ArrayList<String>();
			List<String> trrr = new ArrayList<String>();
			List<String> trr = new ArrayList<String>();
			List<String> brr = new ArrayList<String>();
			
			List<String> tim = new ArrayList<String>();
			List<String> tim2 = new ArrayList<String>();
			// One entry per column per row keeps the six arrays the same length, with index i in
			// each taken from row i.
			while (rs.next()) {
				tr.add(rs.getString("product_name"));
				trr.add(rs.getString("url"));
				trrr.add(rs.getString("details"));
				brr.add(rs.getString("branch"));
				
				tim.add(rs.getString("startdate"));
				tim2.add(rs.getString("enddate"));
			}
			statement.close();
			name = tr.toArray(new String[0]);
			img = trr.toArray(new String[0]);
			details = trrr.toArray(new String[0]);
			br = brr.toArray(new String[0]);
			ti = tim.toArray(new String[0]);
			ti2 = tim2.toArray(new String[0]);

			list=findViewById(R.id.listdetergents);
			// The adapter is replaced even when no rows came back, so an empty filter result
			// clears the previous list before the toast appears.
			adapter = new LazyAdapter(this, img, name, details, br, ti, ti2);
			list.setAdapter(adapter);
			if (tr.isEmpty()==true){
				Toast.makeText(this,"لا يوجد عروض حاليا داخل قسم المنظفات", Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			Log.e("error", e.getMessage());
			Toast.makeText(this, R.string.db_error, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Fills the spinner with each row's b_name, in the order the query returns them.
	 */
	public void QuerySQL_Branch(String COMMANSQL) {
		try {

			Statement statement = conn.createStatement();
			ResultSet rs = statement.executeQuery(COMMANSQL);
			List<String> tr = new ArrayList<String>();
			while (rs.next()) {
				tr.add(rs.getString("b_name"));
			}
			statement.close();
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, tr);
			// الجملة السابقة معناها ان نقوم بتوصيل القيم الموجودة داخل الـ array من النوع list
			//بالسبينر
			// Drop down layout style - list view with radio button
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// attaching data adapter to spinner
			sp.setAdapter(dataAdapter);
			if (tr==null){
				List<String> tr1 = new ArrayList<String>();
				tr1.add("\u00c7\u00e1\u00e3\u00e4\u00ca\u00d2\u00c9");tr1.add("\u00d3\u00c7\u00e4 \u00d3\u00ca\u00ed\ufffd?\u00c7\u00e4\u00e6");tr1.add("\u00cc\u00c7\u00e4\u00df\u00e1\u00ed\u00d3");tr1.add("\u00c7\u00e1\u00c7\u00c8\u00d1\u00c7\u00e5\u00ed\u00e3\u00ed\u00c9");tr1.add("\u00e3\ufffd?\u00d1\u00e3 \u00c8\u00df");tr1.add("\u00e6\u00c7\u00c8\u00e6\u00d1 \u00c7\u00e1\u00e3\u00ed\u00c7\u00c9");tr1.add("\u00c8\u00ed\u00c7\u00e4\u00df\u00ec");tr1.add("\ufffd?\u00c7\u00e6\u00e4 \u00ca\u00c7\u00e6\u00e4");tr1.add("\u00d1\u00e6\u00d2 \u00cc\u00c7\u00d1\ufffd?\u00e4");tr1.add("\u00c7\u00e1\u00d3\u00c7\ufffd?\u00e1 \u00c7\u00e1\u00d4\u00e3\u00c7\u00e1\u00ec");tr1.add("\u00c7\u00e1\u00de\u00c7\u00e5\u00d1\u00c9-\u00c7\u00e1\u00da\u00c8\u00e6\u00d1");tr1.add("\u00c7\u00e1\u00da\u00d5\u00c7\ufffd?\u00d1\u00c9");tr1.add("\u00c7\u00e1\u00e3\u00e4\u00d5\u00e6\u00d1\u00c9");
				ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tr1);
				dataAdapter1
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// attaching data adapter to spinner
				sp.setAdapter(dataAdapter1);
			}
		} catch (Exception e) {
			Log.e("error", e.getMessage());
		}

	} 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detergents);
		initializer();
		String search="\u0639\u0631\u0648\u0636 \u0627\u0644\u0645\u0646\u0638\u0641\u0627\u062a"; //معنى عبارة search هى عبارة البحث
		// The N prefix makes the department literal Unicode, so the Arabic text matches on SQL
		// Server.
		String QueryS1 = "select * from fgmOffer where dep=N'"+search+"'";
		QuerySQL(QueryS1);
		String QueryB = "select * from branchs";
		QuerySQL_Branch(QueryB);
		
		//يقوم هذا الزر باغلاق الصفحة و العودة الى الصفحة السابقة
		Button cmdBack=findViewById(R.id.backdetergents);

		cmdBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Fires on every branch choice, and also once for the spinner's initial selection after
		// layout, so the offer query runs again right after onCreate.
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> arg0, View arg1,
		            int arg2, long arg3) {
		    	String search="عروض المنظفات";
		        if (adapter != null) { // null when the first offers query failed
		        	adapter.imageLoader.clearCache(); // re-initialize the lazy list
		        	adapter.notifyDataSetChanged();
		        }
		       String branch= String.valueOf(sp.getSelectedItem());
		        // The "كل الفروع" entry removes the branch condition and lists every offer in the
		        // department.
		        if (branch.equals("كل الفروع")){
					String QueryS1 = "select * from fgmOffer where dep=N'"+search+"'";
					QuerySQL(QueryS1);
		        } else {
		        	// Single quotes are doubled so a branch name with an apostrophe stays inside
		        	// the N'...' literal.
		        	String QueryS1 = "select * from fgmOffer where dep=N'"+search+"' and branch=N'"+branch.replace("'", "''")+"'";
		        	QuerySQL(QueryS1);
		        }
		    }
		    
		    @Override
		    public void onNothingSelected(AdapterView<?> arg0) {
		    }               
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (conn != null) conn.close();
		} catch (Exception e) {
			Log.e("error", e.getMessage());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The screen is finished whenever it loses the foreground. Returning rebuilds it, opens a
		// new connection and queries again.
		finish(); // call this to finish the current activity
	}

}
