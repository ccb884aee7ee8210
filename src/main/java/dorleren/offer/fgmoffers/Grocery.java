/*
 * Lists grocery-department offers read from a SQL Server database and lets the user narrow them by
 * branch with a spinner. One jTDS connection is opened in onCreate and held in conn. Both query
 * methods use it on the UI thread, and onDestroy closes it. The offers query fills the list
 * through LazyAdapter, and the branch query then fills the spinner, whose selection listener
 * reruns the offers query for the chosen branch.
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

public class Grocery extends Activity {
	
	/**
	 * Shared by QuerySQL and QuerySQL_Branch; null when CONN failed, in which case both methods
	 * fail inside their try blocks.
	 */
	Connection conn;
    ListView list;
    /**
     * Stays null until QuerySQL first succeeds; the spinner listener checks this before touching
     * the image cache.
     */
    LazyAdapter adapter;
    SimpleAdapter AD;
    Spinner sp;
    
    private void declarer()
    {
    	list = findViewById(R.id.listgrocery);
    	sp = findViewById(R.id.grocerySpinner);
    }
    
    private void initializer()
    {
    	// declarer must run first, because sp is written by QuerySQL_Branch and given its listener
    	// in onCreate.
    	declarer();
    	conn = CONN("db_user", "db_password", "FGM", "offers.shop.example");
    }
    
    
    @SuppressLint("NewApi")
	private Connection CONN(String _user, String _pass, String _DB, String _server)
    {
    	// Allow network access on the main thread
    	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Permits the blocking network calls below on the main thread, which StrictMode would
        // otherwise stop with an exception.
        StrictMode.setThreadPolicy(policy); 
        Connection conn = null;
        String ConnURL = null;
        try
        {
        	// Registers the jTDS driver with DriverManager so that getConnection accepts the
        	// jdbc:jtds scheme.
        	Class.forName("net.sourceforge.jtds.jdbc.Driver");
            ConnURL = "jdbc:jtds:sqlserver://" + _server + ";databaseName=" + _DB + ";user=" + _user+ ";password=" + _pass + ";";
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
        // Any failure leaves this null, and the cause appears only in the log.
        return conn;
    }
    
    /**
     * Expects the six columns read in the loop; each row feeds all six lists together, so their
     * indexes stay aligned for LazyAdapter. On any exception the error is logged, the db_error
     * toast is shown and the list keeps its old adapter.
     */
    public void QuerySQL(String COMMANSQL)
    {
    	try {
            Statement statement = conn.createStatement();
            ResultSet rs = statement.executeQuery(COMMANSQL);
            List<String> pno = new ArrayList<String>();
            List<String> pne = new ArrayList<String>();
            List<String> purl = new ArrayList<String>();
            List<String> pb = new ArrayList<String>();
            List<String> startdate = new ArrayList<String>();
            List<String> enddate = new ArrayList<String>();
            while (rs.next()) {
            pno.add(rs.getString("product_name"));
            purl.add(rs.getString("url"));
            pne.add(rs.getString("details"));
            pb.add(rs.getString("branch"));
            startdate.add(rs.getString("startdate"));
            enddate.add(rs.getString("enddate"));
            }
            // rs closes with the statement, so nothing may be read from it after this point.
            statement.close();
            
            String[] name = pno.toArray(new String[pno.size()]);
            String[] url = purl.toArray(new String[purl.size()]);
            String[] details = pne.toArray(new String[pne.size()]);
            String[] ppb = pb.toArray(new String[pb.size()]);
            String[] pstdate = startdate.toArray(new String[startdate.size()]);
            String[] penddate = enddate.toArray(new String[enddate.size()]);
    
            list = findViewById(R.id.listgrocery);
            // LazyAdapter receives url before name and details; keep this argument order if the
            // columns change.
            adapter = new LazyAdapter(this, url, name, details, ppb, pstdate, penddate);

            list.setAdapter(adapter);
    	  // No rows still replaces the adapter with an empty one, then the no-offers toast is
    	  // shown.
    	  if(pno.isEmpty())
    	  {
    		  Toast.makeText(this, "لا يوجد عروض حاليا داخل قسم البقالة", Toast.LENGTH_LONG).show();
    	  }

    } catch (Exception ex) {  Log.e("error", ex.getMessage()); Toast.makeText(this, R.string.db_error, Toast.LENGTH_LONG).show(); }
    }
    
    /**
     * Builds the spinner entries from b_name in result order. A result with no rows gives an empty
     * spinner, and a failure is only logged, leaving the existing entries.
     */
    public void QuerySQL_Branch(String COMMANSQL)
    {
    	try {
    		Statement statement = conn.createStatement();
    		ResultSet rs = statement.executeQuery(COMMANSQL);
    		List<String> branch = new ArrayList<String>();
    		while (rs.next()) {
    			branch.add(rs.getString("b_name"));
    		}
    		statement.close();
    		ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, branch);
    		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		sp.setAdapter(dataAdapter);
    		if(branch==null)
    		{
    			// Fallback branch list
    			List<String> branch1 = new ArrayList<String>();
    			branch1.add("\u00c7\u00e1\u00e3\u00e4\u00ca\u00d2\u00c9");
        		branch1.add("\u00d3\u00c7\u00e4 \u00d3\u00ca\u00ed\ufffd?\u00c7\u00e4\u00e6");
        		branch1.add("\u00cc\u00c7\u00e4\u00df\u00e1\u00ed\u00d3");
        		branch1.add("\u00c7\u00e1\u00c7\u00c8\u00d1\u00c7\u00e5\u00ed\u00e3\u00ed\u00c9");
        		branch1.add("\u00e3\ufffd?\u00d1\u00e3 \u00c8\u00df");
        		branch1.add("\u00e6\u00c7\u00c8\u00e6\u00d1 \u00c7\u00e1\u00e3\u00ed\u00c7\u00c9");
        		branch1.add("\u00c8\u00ed\u00c7\u00e4\u00df\u00ec");
        		branch1.add("\ufffd?\u00c7\u00e6\u00e4 \u00ca\u00c7\u00e6\u00e4");
        		branch1.add("\u00d1\u00e6\u00d2 \u00cc\u00c7\u00d1\ufffd?\u00e4");
        		branch1.add("\u00c7\u00e1\u00d3\u00c7\ufffd?\u00e1 \u00c7\u00e1\u00d4\u00e3\u00c7\u00e1\u00ec");
        		branch1.add("\u00c7\u00e1\u00de\u00c7\u00e5\u00d1\u00c9-\u00c7\u00e1\u00da\u00c8\u00e6\u00d1");
        		branch1.add("\u00c7\u00e1\u00da\u00d5\u00c7\ufffd?\u00d1\u00c9");
        		branch1.add("\u00c7\u00e1\u00e3\u00e4\u00d5\u00e6\u00d1\u00c9");
        		ArrayAdapter dataAdapter1 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, branch1);
        		dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		sp.setAdapter(dataAdapter1);
    		}
    		} catch (Exception ex) {  Log.e("error", ex.getMessage()); }
    	}

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grocery);
        initializer();
        // This department value is matched exactly against dep; the spinner listener repeats the
        // same constant, so both must change together.
        String search = "عروض البقالة";
        QuerySQL("select * from fgmOffer where dep=N'"+search+"'");
        // The spinner normally reports its first item once laid out, so the offers query runs
        // again at that point, filtered if that item is a branch.
        QuerySQL_Branch("select * from branchs");
        // Get Back Button
        Button cmdBack = findViewById(R.id.backgrocery);
        cmdBack.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View view) 
        {
        	finish();
        }
        });
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                    View view, int position, long id) {
            	String search = "عروض البقالة";
            	 if (adapter != null) { // null when the first offers query failed
            	 	// Drops cached images and redraws before the next query installs a new
            	 	// adapter.
            	 	adapter.imageLoader.clearCache(); 
            	 	adapter.notifyDataSetChanged();
            	 }
               // A null selection becomes the text "null" here rather than a null reference.
               String branch = String.valueOf(sp.getSelectedItem());
               // Only the all-branches entry skips the branch filter.
               if(branch.equals("كل الفروع"))
               {
            	   QuerySQL("select * from fgmOffer where dep=N'"+search+"'");
               }
               else
               {
            	   // The replace doubles apostrophes so the branch name stays inside its N'...'
            	   // literal.
            	   QuerySQL("select * from fgmOffer where dep=N'"+search+"' and branch=N'"+branch.replace("'", "''")+"'");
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
    		// The null check covers a failed CONN; errors from close are only logged.
    		if (conn != null) conn.close();
    	} catch (Exception e) {
    		Log.e("error", e.getMessage());
    	}
    }
	/**
	 * Any pause finishes the activity, so a return always creates a new instance with a fresh
	 * connection and fresh queries.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		//Close after open
		finish();
	}
}
