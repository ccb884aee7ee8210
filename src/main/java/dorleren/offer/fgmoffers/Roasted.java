/*
 * Shows the offers of one fixed department in a list and lets the user narrow them by branch
 * through a spinner. onCreate binds the views and opens one jTDS connection to SQL Server, kept in
 * conn and reused by every later query. It then loads the offers and the branch names before
 * attaching listeners. QuerySQL turns each result row into six parallel arrays for LazyAdapter,
 * and QuerySQL_Branch fills the spinner. Each spinner selection re-runs QuerySQL with or without a
 * branch filter, and the connection is closed when the activity is destroyed.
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

public class Roasted extends Activity {
	/**
	 * Opened once in initializer and shared by both query methods; null when connecting failed.
	 */
	Connection conn;
	ListView list;
	/**
	 * Replaced by every successful QuerySQL call and null until the first one succeeds, which the
	 * selection listener checks before touching it.
	 */
	LazyAdapter adapter;
	Spinner sp;
	SimpleAdapter AD;
	
	
	
	/**
	 * Must run after setContentView, because findViewById searches only the inflated layout;
	 * called earlier, both fields would be null.
	 */
	private void declarer() {
		
		list = findViewById(R.id.listroasted);
		sp = findViewById(R.id.roastedSpinner);

	}

	
	/**
	 * onCreate calls this before any query, because both query methods depend on conn and
	 * QuerySQL_Branch on sp.
	 */
	private void initializer() {
		declarer();
		// conn stays null when connecting fails, so every later query throws inside its try block;
		// the offers query then shows the error toast.
		conn = CONN("dbuser", "DB_PASSWORD", "FGM", "db.example");
	}

	
	
	@SuppressLint("NewApi") 
	 private Connection CONN(String _user, String _pass, String _DB,
             String _server) {
         // Lifts the thread policy so the blocking network calls made here and in the query
         // methods on the UI thread are not rejected by StrictMode.
         StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                         .permitAll().build();
         StrictMode.setThreadPolicy(policy);

         Connection conn = null;
         
         try {
        	 // Loading the driver class registers it with DriverManager, so getConnection can
        	 // resolve the jtds URL.
        	 Class.forName("net.sourceforge.jtds.jdbc.Driver");
 			 conn = DriverManager.getConnection("jdbc:jtds:sqlserver://" + _server
 					+ ";databaseName=" + _DB + ";user=" + _user + ";password="
 					+ _pass + ";");
}
 catch (SQLException e) {
	 Log.e("error", e.getMessage());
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
	 * Runs the given offers query and rebuilds the list from it. Each row adds one entry to each
	 * of the six lists, so index i in every list belongs to the same row; three rows give six
	 * arrays of length three.
	 */
	public void QuerySQL(String COMMANSQL) {
        try {
            //Create Statement:
            java.sql.Statement statement = conn.createStatement();

            //Execute query:
            ResultSet rs = statement.executeQuery(COMMANSQL);

            List<String> tr = new ArrayList<String>();
            List<String> trrr = new ArrayList<String>();
            List<String> trr = new ArrayList<String>();            
            List<String> brr = new ArrayList<String>();
            List<String> tim = new ArrayList<String>();
            List<String> tim2 = new ArrayList<String>();
            while (rs.next()) {
                tr.add(rs.getString("product_name"));
                trr.add(rs.getString("url"));
                trrr.add(rs.getString("details"));
                brr.add(rs.getString("branch"));
                tim.add(rs.getString("startdate"));
                tim2.add(rs.getString("enddate"));
     
            }
            // Closing the statement also closes its ResultSet, so all rows must be read before
            // this point.
            statement.close();

                String[] values = tr.toArray(new String[]{});//list of product name
                String[] im = trr.toArray(new String[]{});//list of images
                String[] details = trrr.toArray(new String[]{});
                String[] br = brr.toArray(new String[]{});
                String[] ti = tim.toArray(new String[]{});
                String[] ti2 = tim2.toArray(new String[]{});
                list = findViewById(R.id.listroasted);
				// Argument order differs from the declaration order: image urls first, then names,
				// details, branches, start dates and end dates.
				adapter = new LazyAdapter(this, im, values, details, br, ti, ti2);
				      list.setAdapter(adapter);


                 // The new, possibly empty, adapter is already set here, so a query with no rows
                 // clears the list and then shows this message.
                 if(tr.isEmpty()){
                Toast.makeText(this , "لا يوجد عروض حاليا داخل قسم المحمصة", Toast.LENGTH_LONG).show();
                }
                        

        } catch (Exception e) {
            // Also reached when conn is null, since createStatement then throws; the list keeps
            // whatever adapter it had before.
            Log.e("error", e.getMessage());
            Toast.makeText(this, R.string.db_error, Toast.LENGTH_LONG).show();
        }


    } 
	

	/**
	 * Fills the branch spinner with the b_name column of each returned row, in result order. On
	 * any failure the error is only logged and the spinner keeps its previous adapter, or none.
	 */
	public void QuerySQL_Branch(String COMMANSQL) {
        try {
            //Create Statement:
            java.sql.Statement statement = conn.createStatement();

            //Execute query:
            ResultSet rs = statement.executeQuery(COMMANSQL);

            List<String> tr = new ArrayList<String>();
            while (rs.next()) {
                tr.add(rs.getString("b_name"));

            }
            statement.close();
            ArrayAdapter dataAdapter = new ArrayAdapter(Roasted.this,android.R.layout.simple_spinner_item, tr);
			// Drop down layout style - list view with radio button
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// attaching data adapter to spinner
			sp.setAdapter(dataAdapter);
			if(tr == null){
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
                         ArrayAdapter dataAdapter1 = new ArrayAdapter(Roasted.this,android.R.layout.simple_spinner_item, tr1);
             			
             			// Drop down layout style - list view with radio button
             			dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
             			// attaching data adapter to spinner
             			sp.setAdapter(dataAdapter1);
			}



        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }


    }


	
	
	/**
	 * Order matters: the layout must exist before initializer looks up views, and both queries
	 * need conn. The offers query runs before the spinner listener exists, so the first list is
	 * unfiltered.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roasted);
		initializer();
		String family = "عروض المحمصة";
        QuerySQL("select * from fgmOffer where dep=N'"+family+"'");
        QuerySQL_Branch("select * from branchs");
       
		
		Button cmdBack = findViewById(R.id.backroasted);
        cmdBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
 Roasted.this.finish();
			}
        	
        });   
         
       sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String family = "عروض المحمصة";
				if (adapter != null) { // null when the first offers query failed
					// Drops images cached for the old rows before the list is rebuilt.
					adapter.imageLoader.clearCache();
					adapter.notifyDataSetChanged();  
				}
				   // String.valueOf turns a null selection into the text null, which then takes
				   // the filtered path; a branch named A'B becomes branch=N'A''B'.
				   String text = String.valueOf(sp.getSelectedItem());
				   if(text.equals("كل الفروع")){

						 QuerySQL("select * from fgmOffer where dep=N'"+family+"'");
						}else{
							 // quotes in the branch name are doubled so they stay inside the literal
							 QuerySQL("select * from fgmOffer where dep=N'"+family+"' and branch=N'"+text.replace("'", "''")+"'");
						}
			     
				
			}

			 

			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        	 
         });
       
	}
	
	
	
	
	
	
	/**
	 * The null check covers the case where connecting failed in initializer.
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
	 * Leaving the screen even briefly destroys the activity and closes its connection; returning
	 * re-creates it and reconnects.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		finish();
		}
	
	
}
