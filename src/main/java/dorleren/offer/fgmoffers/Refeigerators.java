/*
 * Shows the refrigerator department's offers, read from a SQL Server database through the jTDS
 * driver, in a list, and fills a spinner with branch names. onCreate sets the layout, then opens
 * the shared connection, loads all of the department's offers and loads the branches. Picking a
 * spinner entry runs the offer query again, filtered by that branch. The single connection is used
 * by both query methods and closed in onDestroy, so the queries only work between those two
 * points.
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

public class Refeigerators extends Activity {
	/**
	 * Opened once in onCreate. It stays null if opening failed, which makes every later query fall
	 * into its catch block.
	 */
	Connection conn;
	SimpleAdapter AD;
	/**
	 * Replaced on every successful QuerySQL. The spinner listener touches it before each new
	 * query, so it must tolerate being null.
	 */
	LazyAdapter adapter;
	ListView list;
	Spinner sp;
	/**
	 * Must run after setContentView, or findViewById returns null and the later spinner and list
	 * calls fail.
	 */
	private void declarer()
	{
		list=findViewById(R.id.listrefrigerators);
		sp=findViewById(R.id.refrigeratorsSpinner);
	}
	private void initializer()
	{
          //call declare method
		declarer();
		conn=CONN("dbuser","PASSWORD_PLACEHOLDER","FGM","db.example");
	}
	
	@SuppressLint("NewApi")
	private Connection CONN(String _user, String _pass, String _DB, String _server)
	{
		// Allow network access on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		// This policy applies to the whole thread and stays in force after returning. Without it,
		// StrictMode would reject this and every later blocking database call made on the UI
		// thread.
		StrictMode.setThreadPolicy(policy);
		java.sql.Connection conn = null;
		String ConnURL = null;
		try {
		// Loading the class registers the driver with DriverManager, so the jtds URL below can be
		// resolved.
		Class.forName("net.sourceforge.jtds.jdbc.Driver");
		//jdbc:jtds:<server_type>://<server>[:<port>][/<database>][;<property>=<value>[;...]]
		ConnURL = "jdbc:jtds:sqlserver://" + _server+ ";" 
		        + "databaseName=" + _DB +";user="+_user+";password="+_pass+";"; 
		conn = DriverManager.getConnection(ConnURL);
		} 
		catch (SQLException se) {
		Log.e("error", se.getMessage());
		} 
		catch (ClassNotFoundException e) {
		Log.e("error", e.getMessage());
		} 
		catch (Exception e) {
		Log.e("error", e.getMessage());
		}
		return conn;
	}
	
/**
 * Runs the given SELECT on fgmOffer and shows the offers in the list.
 */
	
	public void QuerySQL(String COMMANSQL)
	{
		try
		{
			// With a null conn this throws, and the catch below shows the error toast and leaves the
			// list unchanged.
			Statement statement=conn.createStatement();
		    ResultSet rs=statement.executeQuery(COMMANSQL);
		    // These parallel lists fill in row order, so index i in each list describes the same
		    // offer; for example, the third row fills element 2 of all six.
		    List<String> tr=new ArrayList<String>();
		    List<String> trrr=new ArrayList<String>();
		    List<String> trr=new ArrayList<String>();
		    List<String> brr=new ArrayList<String>();
		    List<String> tim=new ArrayList<String>();
		    List<String> tim2=new ArrayList<String>();
		    while(rs.next())
		    {
		    	tr.add(rs.getString("product_name"));
	          	 trr.add(rs.getString("url"));
	          	 trrr.add(rs.getString("details"));
	          	 brr.add(rs.getString("branch"));
	          	 tim.add(rs.getString("startdate"));
	          	 tim2.add(rs.getString("enddate"));
	          
		    }
		    // Under JDBC, closing the statement also closes rs, so all reading must finish before
		    // this point.
		    statement.close();
		    String[] name=tr.toArray(new String[0]);
	          String[] img=trr.toArray(new String[0]);
	          String[] details=trrr.toArray(new String[0]);
	          String[] br=brr.toArray(new String[0]);
	          String[] ti=tim.toArray(new String[0]);
	          String[] ti2=tim2.toArray(new String[0]);
		          list=findViewById(R.id.listrefrigerators);
		          // The adapter takes the arrays in the order url, name, details, branch, start
		          // date, end date. Note that img comes from trr and details from trrr.
		          adapter=new LazyAdapter(this,img,name,details,br,ti,ti2);
		      
		          
		      list.setAdapter(adapter);
		      // An empty result still installs an empty adapter, so the previous filter's offers
		      // disappear before the toast shows.
		      if(tr.isEmpty())
		      {
		    	  Toast.makeText(this, "لا يوجد عروض حاليا داخل قسم الثلاجات", Toast.LENGTH_LONG).show();
		      }
		}
		catch (Exception e)
		{
			Log.e("error", e.getMessage());
			Toast.makeText(this, R.string.db_error, Toast.LENGTH_LONG).show();
		}
	}
	public void QuerySQL_Branch(String COMMANSQL)
	{
		try
		{
			// Fills the spinner with every b_name in result order, replacing any earlier adapter.
			Statement statement=conn.createStatement();
		    ResultSet rs=statement.executeQuery(COMMANSQL);
		    List<String> tr=new ArrayList<String>();
		    while(rs.next())
		    {
		    	 tr.add(rs.getString("b_name"));
		    }
		    statement.close();
		    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				    android.R.layout.simple_spinner_item, tr);

				// Drop down layout style - list view with radio button
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				// attaching data adapter to spinner
				sp.setAdapter(dataAdapter);
			if(tr==null)
			{
				List<String> tr1=new ArrayList<String>();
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
			      
				// Spinner Drop down elements
				// Creating adapter for spinner
				ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, tr1);

				// Drop down layout style - list view with radio button
				dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				// attaching data adapter to spinner
			  sp.setAdapter(dataAdapter1);
			}
		}
			
		catch (Exception e)
		{
			// On failure the spinner keeps its previous adapter, which is empty on first load, and
			// no message is shown.
			Log.e("error", e.getMessage());
		}
	}
	/** 
    	 * Activity lifecycle.
    	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.refrigerators);
		// Must come after setContentView, because declarer looks up views in this layout.
		this.initializer();
		String search="عروض الثلاجات";
		
			// The N prefix makes SQL Server compare the Arabic department name as a Unicode
			// literal.
			QuerySQL("select * from fgmOffer where dep=N'"+search+"'");
			QuerySQL_Branch("select * from branchs");
			Button cmdBack=findViewById(R.id.backrefrigerators);
			cmdBack.setOnClickListener(new View.OnClickListener()
	        {
	            public void onClick(View arg0)
	            {
	            	finish();
	            }
	        });
		
		 // Registered after both queries have run, so the listener only reacts to selections made
		 // once the branch list exists.
		 sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	         @Override
	         public void onItemSelected(AdapterView<?> arg0, 
	        		 View arg1, int arg2, long arg3) {
	        	 String search="عروض الثلاجات";
		 			if (adapter != null) { // null when the first offers query failed
		 				adapter.imageLoader.clearCache();
		 				adapter.notifyDataSetChanged();
		 			}
	        	 String branch=String.valueOf(sp.getSelectedItem());
	        		// The entry compared here drops the branch filter. Any other text becomes a
	        		// branch filter, including "null", which String.valueOf returns when nothing
	        		// is selected.
	        		if(branch.equals("كل الفروع"))
	        		{
	        			QuerySQL("select * from fgmOffer where dep=N'"+search+"'");
	        		}
	        		else
	        		{
	        			// escape quotes so the branch name stays a literal
	        			QuerySQL("select * from fgmOffer where dep=N'"+search+"' and branch=N'"+branch.replace("'", "''")+"'");
	        		}
	             
	         }

	         @Override
	         public void onNothingSelected(AdapterView<?> arg0) {
	         }
	     });
		}
		
	
	  
	@Override
	public void onDestroy()
	{
		    super.onDestroy();
		    try {
		    	// CONN may have returned null, so closing is skipped in that case.
		    	if (conn != null) conn.close();
		    } catch (Exception e) {
		    	Log.e("error", e.getMessage());
		    }
		
	}
	@Override
	protected void onPause()
	{
    	super.onPause();
    	// Finishing on pause means that leaving the screen in any way ends the activity. onDestroy
    	// then closes the connection, and coming back starts again with fresh queries.
    	finish();
	}
}
