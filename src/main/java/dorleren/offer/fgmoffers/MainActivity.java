/*
 * Lists one department's offers and filters them by branch through a spinner. onCreate opens a
 * single jTDS connection on the main thread. It then loads the offers with QuerySQL and the branch
 * names with QuerySQL_Branch, both through that shared connection. Each spinner selection reruns
 * QuerySQL, and each successful run swaps in a new LazyAdapter. Pausing finishes the activity, and
 * onDestroy closes the connection.
 */
package dorleren.offer.fgmoffers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.SQLException;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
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

public class MainActivity extends Activity {
	
	ListView list;
	SimpleAdapter AD;
	Spinner sp;
	/**
	 * The connection that both query methods use. When CONN returned null, each query throws
	 * inside its try block and is handled by its catch.
	 */
	Connection conn;
	/**
	 * Set by every successful QuerySQL run. It stays null if the first run failed, which is why
	 * the spinner listener checks it.
	 */
	LazyAdapter adapter;
	
	/**
	 * Depends on setContentView having inflated activity_main, because both views are looked up in
	 * it.
	 */
	private void declarer() {
		list= findViewById(R.id.list);
		sp = findViewById(R.id.beakSpinner);
	}
	/**
	 * Order matters: the views are found and the connection is opened before onCreate issues its
	 * first query.
	 */
	private void initializer() {
		declarer();
		conn= CONN("dbuser", "PASSWORD_PLACEHOLDER", "FGM", "db.example");
	}
	   /**
	    * Concatenates server, database, user and password into a jTDS SQL Server URL and connects.
	    * Returns null when the driver class is missing or the connection throws, after logging the
	    * message.
	    */
	   @SuppressLint("NewApi")
		private Connection CONN(String _user, String _pass, String _DB, String _server) {
		 // The JDBC calls run on the main thread, so network access is permitted there
		 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			Connection conn = null;
			
			try{
				// Registers the jTDS driver with DriverManager so the jdbc:jtds: URL can be
				// served.
				Class.forName("net.sourceforge.jtds.jdbc.Driver");
				conn = DriverManager.getConnection("jdbc:jtds:sqlserver://"+_server+";databaseName="+_DB+";user="+_user+";password="+_pass+";");
			}catch (SQLException se){
				Log.e("error", se.getMessage());
			}catch (ClassNotFoundException e){
				Log.e("error", e.getMessage());
			}catch (Exception e){
				Log.e("error", e.getMessage());
			}
			return conn;
	    }


	    /**
	     * Runs the query and replaces the list adapter with its rows. The six lists are filled in
	     * step, so index i in every array describes the same row. Any failure, including a null
	     * connection, is logged, shows the error toast and leaves the current list unchanged.
	     */
	    public void QuerySQL(final String COMMANSQL ){
	    	try {
				Statement statement = conn.createStatement();
				ResultSet rs = statement.executeQuery(COMMANSQL);
				List<String> tr = new ArrayList<String>();
				List<String> trrr = new ArrayList<String>();
				List<String> trr = new ArrayList<String>();
				List<String> brr = new ArrayList<String>();
				List<String> tim = new ArrayList<String>();
				List<String> tim2 = new ArrayList<String>();
				// One value is added to all six lists per row, so equal indexes describe the same
				// offer. A NULL column still adds an entry, stored as null.
				while(rs.next()) {
					tr.add(rs.getString("product_name"));
					trr.add(rs.getString("url"));
					trrr.add(rs.getString("details"));
					brr.add(rs.getString("branch"));
					tim.add(rs.getString("startdate"));
					tim2.add(rs.getString("enddate"));
				}
				// Also closes the result set. Everything needed has already been copied into the
				// lists.
				statement.close();
				String name [] =  tr.toArray(new String[0]);
				String img [] =  trr.toArray(new String[0]);
				String details [] =  trrr.toArray(new String[0]);
				String br [] =  brr.toArray(new String[0]);
				String ti [] =  tim.toArray(new String[0]);
				String ti2 [] =  tim2.toArray(new String[0]);
				list= findViewById(R.id.list);
				// Argument order matters. The URLs go first and set the row count, then the names, the
				// details, the branches and the two dates.
				adapter=new LazyAdapter(this, img,name,details,br,ti,ti2);
				list.setAdapter(adapter);
	    // The empty adapter has already replaced the list, so the toast appears over an empty
	    // list.
	    if(tr.isEmpty()) {
	    	Toast.makeText(MainActivity.this, "لا يوجد عروض حاليا داخل قسم المخبوزات", Toast.LENGTH_LONG).show();
	        }
	    
	} catch (Exception e) {
			Log.e("error", e.getMessage());
			Toast.makeText(this, R.string.db_error, Toast.LENGTH_LONG).show();
			}
	}
        /**
         * Loads the b_name column of every row into the spinner. Exceptions are logged without a
         * toast, and the old spinner adapter stays. The new adapter gives the spinner a first
         * selection, and once laid out it reports that selection to the listener set later in
         * onCreate.
         */
        public void QuerySQL_Branch(final String COMMANSQL ){
	    	try {
				Statement statement = conn.createStatement();
				ResultSet rs = statement.executeQuery(COMMANSQL);
				List<String> tr = new ArrayList<String>();
				while(rs.next()){
					tr.add(rs.getString("b_name"));
			}
				statement.close();
				
		        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
		                this, android.R.layout.simple_spinner_item, tr);
		        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        sp.setAdapter(dataAdapter);
		  
	        if (tr==null){
	        	List <String> tr1 = new ArrayList<String>();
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
	        	
	        	
	        	ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(
	                    this, android.R.layout.simple_spinner_item, tr1);
	            dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	            sp.setAdapter(dataAdapter1);
	        }
	} catch (Exception e) {
			Log.e("error", e.getMessage());
			}
	}
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initializer needs this layout for its view lookups, so it must be set first.
        setContentView(R.layout.activity_main);
        initializer();
        String search = "عروض المخبوزات";
        // The N'...' literal keeps the Arabic department name as a Unicode value when it is
        // compared in SQL Server.
        QuerySQL("select * from fgmOffer where dep=N'"+ search +"'");
        QuerySQL_Branch("select * from branchs");
        Button cmdBack = findViewById(R.id.backbaker);
		cmdBack.setOnClickListener(new View.OnClickListener() { 
 
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Runs on each selection, including the one the spinner reports first, so the offers are
		// queried again at startup.
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String search = "عروض المخبوزات";
				if (adapter != null) { // null when the first offers query failed
					// Drops the cached images of the current rows before the list is reloaded.
					adapter.imageLoader.clearCache();
					adapter.notifyDataSetChanged();
				}
				String branch = String.valueOf(sp.getSelectedItem());
				// When the selected label equals this escaped constant, no branch filter is
				// applied. Any other label is compared with the branch column.
				if (branch.equals("\u0643\u0644 \u0627\u0644\u0641\u0631\u0648\u0639")){
					 QuerySQL("select * from fgmOffer where dep=N'"+ search +"'");
				}else{
	        		// Doubling each single quote keeps a branch name such as a'b intact as a''b
	        		// inside the SQL literal.
	        		QuerySQL("select * from fgmOffer where dep=N'"+ search +"' and branch=N'"+branch.replace("'", "''")+"'");
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			});
        
    }
	   

    /**
     * Adds the items from the main menu resource. Returning true lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    
    /**
     * Releases the shared connection. If closing it fails, the error is only logged.
     */
    @Override 
	   		public void onDestroy() { 
		      super.onDestroy();
		      try {
		      	if (conn != null) conn.close();
		      } catch (Exception e) {
		      	Log.e("error", e.getMessage());
		      }
		   }
    
		   /**
		    * Finishing on pause means every return to this screen creates a new activity, which
		    * reconnects and queries again.
		    */
		   @Override
		     protected void onPause() {
		         super.onPause();
		         finish();
		     }
    
    
}
