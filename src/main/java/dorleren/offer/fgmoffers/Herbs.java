/*
 * Lists the herb-department offers from a SQL Server database and lets a branch spinner narrow
 * them. onCreate sets the layout, opens one JDBC connection through initializer, loads the offers,
 * fills the spinner from the branch table, and wires the back button and the spinner listener.
 * Each query reuses the shared conn field, and QuerySQL replaces the list adapter on every run.
 * The connection stays open until onDestroy, which onPause triggers by finishing the activity.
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

public class Herbs extends Activity {
 	/**
 	 * Shared by every query; null when connecting failed, so each query then throws into its own
 	 * catch block.
 	 */
 	Connection conn;
	ListView list;
	LazyAdapter adapter;
	SimpleAdapter AD;
	Spinner sp;
private void declarer(){
	  list=findViewById(R.id.listherbs);
	  sp=findViewById(R.id.herbsSpinner);
}

private void initializer(){
	  declarer();
	  conn = CONN("DB_USER","DB_PASSWORD","FGM","sql-server.example");
}

 @SuppressLint("NewApi")
private Connection CONN(String _user, String _pass, String _DB, String _server) 
 {
	 // Permitting all operations on this thread lets the blocking JDBC connect and the later
	 // queries run on the UI thread without StrictMode rejecting them.
	 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	 StrictMode.setThreadPolicy(policy);
	 Connection conn = null;
	 try
	 
	 {
        Class.forName("net.sourceforge.jtds.jdbc.Driver");
        conn = DriverManager.getConnection("jdbc:jtds:sqlserver://"+_server+";databaseName="+_DB+";user="+_user+";password="+_pass+";");	
	 }
	 catch(SQLException ex){
	 Log.e("error", ex.getMessage());
	 }
	 catch(ClassNotFoundException ex){
	 Log.e("error", ex.getMessage());
	 }
	 catch(Exception ex){
	 Log.e("error", ex.getMessage());
	 }
	 // Null after any failure above; the queries then fail and are caught, and onDestroy skips
	 // closing.
	 return conn;
 }
 
 public void QuerySQL(String COMMANSQL) 
{
 try
 {
    Statement statement=conn.createStatement();
    ResultSet rs=statement.executeQuery(COMMANSQL);
    List<String> tr = new ArrayList<String>();
    List<String> trrr = new ArrayList<String>();
    List<String> trr = new ArrayList<String>();
    List<String> brr = new ArrayList<String>();
    List<String> tim = new ArrayList<String>();
    List<String> tim2 = new ArrayList<String>();
	 // The six lists grow together, one entry per row, so index i in every array describes the
	 // same offer; the query must return all six named columns.
	 while (rs.next()) {
	     tr.add(rs.getString("product_name"));
	     trr.add(rs.getString("url"));
	     trrr.add(rs.getString("details"));
	     brr.add(rs.getString("branch"));
		 tim.add(rs.getString("startdate"));
		 tim2.add(rs.getString("enddate"));
	}
	 statement.close();
	  String[] name = tr.toArray(new String[] {});
	  String[] img = trr.toArray(new String[] {});
	  String[] details = trrr.toArray(new String[] {});
	  String[] br = brr.toArray(new String[] {});
	  String[] ti = tim.toArray(new String[] {});
	    String[] ti2 = tim2.toArray(new String[] {});
	    list = findViewById(R.id.listherbs);
	    // A fresh adapter on each call replaces the previous list contents; note that url is
	    // passed before name.
	    adapter = new LazyAdapter(this, img,name,details,br,ti,ti2);
        list.setAdapter(adapter);	    
	    // With zero rows the empty adapter is still set, clearing the list, and the toast says the
	    // section has no offers.
	    if(tr.isEmpty()){
        	 Toast.makeText(this, "لا يوجد عروض حاليا داخل قسم العطارة", Toast. LENGTH_LONG).show();
			 }
  }
  catch(Exception ex){
        Log.e("error", ex.getMessage());
        Toast.makeText(this, R.string.db_error, Toast.LENGTH_LONG).show();
	   }
}

public void QuerySQL_Branch(String COMMANSQL) 
{
try
{
   Statement statement=conn.createStatement();
   ResultSet rs=statement.executeQuery(COMMANSQL);
	List<String> tr = new ArrayList<String>();
	while (rs.next()) 
	{
	 tr.add(rs.getString("b_name"));
	}
	statement.close();
	 // Spinner entries are the b_name values in result order.
	 ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, tr);
	 dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	 sp.setAdapter(dataAdapter);
	 if(tr==null){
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
	 ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, tr1);
	 dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	 sp.setAdapter(dataAdapter1);
	}
}
catch(Exception ex){
     Log.e("error", ex.getMessage());
}
}

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  // Must precede initializer, since declarer looks up the list and spinner in this layout.
  setContentView(R.layout.herbs);
  initializer();
  final String search = "عروض العطارة";
  String query = "select * from fgmOffer where dep=N'"+search+"'";
  QuerySQL(query);  
  String query_B = "select * from branchs";
  QuerySQL_Branch(query_B);
    Button cmdBack = findViewById(R.id.backherbs);
    cmdBack.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }     
    });  
    sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> a, View v, int position, long id) {
        	if (adapter != null) { // null when the first offers query failed
        		adapter.imageLoader.clearCache();
        		adapter.notifyDataSetChanged();
        	}
              // String.valueOf turns a null selection into the text "null", so the equals below
              // cannot throw.
              String item = String.valueOf(sp.getSelectedItem());
                // Filter offers by the selected branch
              if(item.equals("كل الفروع")){
          		// The all-branches entry drops the branch condition and reloads the whole
          		// department.
          		String query = "select * from fgmOffer where dep=N'"+search+"'";
          		QuerySQL(query); 
              }
              else{
              // Doubling single quotes keeps a branch name containing an apostrophe inside the
              // N'...' literal: a'b becomes a''b.
              String query = "select * from fgmOffer where dep=N'"+search+"' and branch=N'"+item.replace("'", "''")+"'";
		      QuerySQL(query);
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
  // conn is null when CONN failed.
  if (conn != null) conn.close();
 } catch (Exception e) {
  Log.e("error", e.getMessage());
 }
}
 @Override
 protected void onPause() {
     super.onPause();
    // Finishing here ends the activity whenever it leaves the foreground, so onDestroy closes the
    // connection.
    finish();
 }

}
