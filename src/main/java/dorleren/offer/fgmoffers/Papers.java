/*
 * Lists the paper-goods offers from SQL Server over a direct jTDS connection, filtered by the
 * branch picked in a spinner. The connection is opened once in onCreate after the views are found,
 * and every query method reads it from the conn field. The list shows all branches first, and each
 * spinner selection reruns the offer query with or without a branch condition. onPause finishes
 * the activity, so a return to this screen starts again from onCreate.
 */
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

public class Papers extends Activity {

	SimpleAdapter AD;
	/**
	 * Null when the connection attempt failed, in which case every query fails at createStatement
	 * and only its error branch runs.
	 */
	Connection conn;
	/**
	 * Rebuilt on each successful offer query. It stays null if the first query fails, which is why
	 * the spinner listener checks it.
	 */
	LazyAdapter adapter;
	ListView list;
	Spinner sp;

	private void declarer(){
		list = findViewById(R.id.listpapers);
		sp = findViewById(R.id.papersSpinner);
	}
	/**
	 * Must follow setContentView, since the lookups in declarer only find views in the inflated
	 * layout.
	 */
	private void initializer(){
		declarer();
		conn = CONN("DB_USER", "DB_PASSWORD", "FGM", "db.example");

	}

	/**
	 * Never throws: a missing driver or failed login is logged and null is returned. Loosening the
	 * thread policy first lets the connection run on the calling thread.
	 */
	@SuppressLint("NewApi")
	private Connection CONN(String _user, String _pass, String _DB, String _server) {

		// Network access on the main thread is allowed for the direct database connection
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		Connection conn = null;
		String ConnURL = null;
		try {
			// Loading the class makes the jTDS driver available to DriverManager for the URL built
			// next.
			Class.forName("net.sourceforge.jtds.jdbc.Driver");

			ConnURL = "jdbc:jtds:sqlserver://" + _server + ";"
			+ "databaseName=" + _DB + ";user=" + _user + ";password="
			+ _pass + ";";
			conn = DriverManager.getConnection(ConnURL);
		} 
		catch (SQLException se) 
		{
			Log.e("error", se.getMessage());
		} 
		catch (ClassNotFoundException e) 
		{
			Log.e("error", e.getMessage());
		} 
		catch (Exception e) 
		{
			Log.e("error", e.getMessage());
		}
		return conn;
	}


	/**
	 * Reads the offer columns from each row into arrays and binds them to a fresh LazyAdapter. If
	 * the query fails, the old adapter stays and the db_error toast is shown.
	 */
	public void QuerySQL(String COMMANSQL)
	{
		try 
		{
			Statement statement = conn.createStatement();
			ResultSet rs = statement.executeQuery(COMMANSQL);

			// Parallel lists, so row i is spread over index i of all six. Skipping an add in one
			// of them would shift every later row.
			List<String> tr = new ArrayList<String>();List<String> trrr = new ArrayList<String>();List<String> trr = new ArrayList<String>();List<String> brr = new ArrayList<String>();
			List<String> tim = new ArrayList<String>();List<String> tim2 = new ArrayList<String>();

			while (rs.next())
			{
				tr.add(rs.getString("product_name"));
				trr.add(rs.getString("url"));
				trrr.add(rs.getString("details"));
				brr.add(rs.getString("branch"));
				tim.add(rs.getString("startdate"));
				tim2.add(rs.getString("enddate"));
			}
			// The statement is closed only after the loop, because closing it also closes the
			// result set being read.
			statement.close();
			String[] name = tr.toArray(new String[0]);String[] img = trr.toArray(new String[0]);
			String[] details = trrr.toArray(new String[0]);String[] br = brr.toArray(new String[0]);
			String[] ti = tim.toArray(new String[0]);String[] ti2 = tim2.toArray(new String[0]); 
			list = findViewById(R.id.listpapers);
			// Passes the URLs first, then the names, details, branches, start dates and end dates.
			adapter=new LazyAdapter(this, img, name, details,br,ti,ti2);
			list.setAdapter(adapter);
			// An empty department still gets an empty adapter, so rows for a previous branch
			// disappear before the notice.
			if(tr.isEmpty()==true){
				Toast.makeText(Papers.this,"لا يوجد عروض حاليا داخل قسم الورقيات", Toast.LENGTH_LONG).show();
			}
		} 
		catch (Exception e) 
		{
			Log.e("error", e.getMessage());
			Toast.makeText(this, R.string.db_error, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Loads branch names from the b_name column into the spinner. On failure the spinner is left
	 * without an adapter, and the error is only logged.
	 */
	public void QuerySQL_Branch(String COMMANSQL)
	{
		try 
		{
			Statement statement = conn.createStatement();
			ResultSet rs = statement.executeQuery(COMMANSQL);

			List<String> tr = new ArrayList<String>();
			while (rs.next())
			{
				tr.add(rs.getString("b_name"));
			}
			statement.close();
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Papers.this,android.R.layout.simple_spinner_item, tr);               
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);          
			sp.setAdapter(dataAdapter);  
			if(tr==null)
			{
				List<String> tr1 = new ArrayList<String>();
				tr1.add("\u00c7\u00e1\u00e3\u00e4\u00ca\u00d2\u00c9");
				tr1.add("\u00d3\u00c7\u00e4 \u00d3\u00ca\u00ed\ufffd?\u00c7\u00e4\u00e6");
				tr1.add("\u00cc\u00c7\u00e4\u00df\u00e1\u00ed\u00d3");
				tr1.add("\u00c7\u00e1\u00c7\u00c8\u00d1\u00c7\u00e5\u00ed\u00e3\u00ed\u00c9");
				tr1.add("\u00e3\ufffd?\u00d1\u00e3 \u00c8\u00df");
				tr1.add("\u00e6\u00c7\u00c8\u00e6\u00d1 \u00c7\u00e1\u00e3\u00ed\u00c7\u00c9");
				tr1.add("\u00c8\u00ed\u00c7\u00e4\u00df\u00ec");
				tr1.add("\ufffd?\u00c7\u00e6\u00e4 \u00ca\u00c7\u00e6\u00e4");
				tr1.add("\u00d1\u00e6\u00d2 \u00cc\u00c7\u00d1\ufffd?\u00e4");
				tr1.add("\u00c7\u00e1\u00d3\u00c7\ufffd?\u00e1 \u00c7\u00e1\u00d4\u00e3\u00c7\u00e1\u00ec");
				tr1.add("\u00c7\u00e1\u00de\u00c7\u00e5\u00d1\u00c9-\u00c7\u00e1\u00da\u00c8\u00e6\u00d1");
				tr1.add("\u00c7\u00e1\u00da\u00d5\u00c7\ufffd?\u00d1\u00c9");
				tr1.add("\u00c7\u00e1\u00e3\u00e4\u00d5\u00e6\u00d1\u00c9");
				ArrayAdapter<String> dataAdapter1 = 
						new ArrayAdapter<String>(Papers.this,android.R.layout.simple_spinner_item, tr1);              
				dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);          
				sp.setAdapter(dataAdapter1);  
			}


		} 
		catch (Exception e) 
		{
			Log.e("error", e.getMessage());
		}
	}


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.papers);
		// The queries below rely on conn and sp, so initializer has to run first.
		initializer();
		final String search = "عروض ورقيات";

		// Starts with every branch of this department; the spinner listener narrows it later.
		QuerySQL("select * from fgmOffer where dep=N'"+search+"'");
		QuerySQL_Branch("select * from branchs");
		// Back Button
		Button cmdBack = findViewById(R.id.backpapers);
		cmdBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		//spinner events
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener () {
			@Override
			 public void onItemSelected(AdapterView<?> parent, View view,  int position, long id) {
				final String search = "عروض ورقيات";
				if (adapter != null) { // null when the first offers query failed
					// Clears the old adapter's image cache before the list is replaced for the new
					// branch.
					adapter.imageLoader.clearCache();
					adapter.notifyDataSetChanged();
				}
				// String.valueOf turns a missing selection into the text null, so a branch query
				// still runs.
				String branch = String.valueOf(sp.getSelectedItem());
				// Only this exact label runs the unfiltered query. Any other name is quoted with
				// doubled apostrophes and added as a branch condition.
				if(branch.equals("كل الفروع")){
					QuerySQL("select * from fgmOffer where dep=N'"+search+"'");
				}
				else{
					// Escape quotes so the branch name stays a literal inside the query
					QuerySQL("select * from fgmOffer where dep=N'"+search+"' and branch=N'"+branch.replace("'", "''")+"'");
				}

		
			}
			@Override
			public void onNothingSelected(AdapterView <?> arg0) {
				
			}
		});
	} //oncreate



	/**
	 * Releases the shared connection, which was opened in onCreate; close errors are only logged.
	 */
	public void onDestroy(){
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
		// Ends the activity whenever it leaves the foreground, so onDestroy closes the connection
		// soon after.
		finish();		
	}
}
