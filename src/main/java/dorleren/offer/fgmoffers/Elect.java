/*
 * Lists one department's offers from a SQL Server database reached through jTDS, and lets the user
 * narrow them by branch with a spinner. onCreate binds the views and opens the connection through
 * initializer, loads the department's offers into the ListView with QuerySQL, then fills the
 * spinner with QuerySQL_Branch. Each spinner selection clears the current adapter's image cache
 * and reruns QuerySQL, with or without a branch condition. Both query methods share the one conn
 * field, so initializer must run before them. onPause finishes the activity, and onDestroy closes
 * the connection.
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

public class Elect extends Activity {
    /**
     * Opened once in initializer and used by every query. If connecting failed it is null, and
     * each query then throws inside its try and ends in that method's catch.
     */
    Connection conn;
    /**
     * Replaced by every successful QuerySQL call and null until the first one succeeds, which is
     * why the selection listener checks it before touching its image cache.
     */
    LazyAdapter adapter;
    SimpleAdapter AD;
    ListView list;
    Spinner sp;

    /**
     * Needs setContentView to have run first; before that findViewById returns null for both
     * views.
     */
    private void declarer(){
        list = findViewById(R.id.listelect);
        sp = findViewById(R.id.electSpinner);
    }

    /**
     * Binds the views before connecting, because onCreate attaches a listener to sp right after
     * the queries.
     */
    private void initializer() {
        declarer();
        conn=CONN("db_user","DB_PASSWORD_PLACEHOLDER","FGM","offers.example");
    }

    @SuppressLint("NewApi")
    private Connection CONN(String _user, String _pass, String _DB, String _server) {

        // Permits network I/O on the calling thread. The connection and queries run on the main
        // thread from onCreate and the spinner listener, where Android would otherwise throw
        // NetworkOnMainThreadException.
        StrictMode.ThreadPolicy myPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(myPolicy);
        Connection conn = null;
        try {

            // Loads the jTDS driver class so that it registers with DriverManager before
            // getConnection runs.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            // Setup the connection with the DB
            conn = DriverManager.getConnection("jdbc:jtds:sqlserver://" + _server
                    + ";" + "databaseName=" + _DB + ";user=" + _user+ ";password="+ _pass + ";");
        }

        catch (SQLException se) {
            Log.e("error", se.getMessage()); }
        catch (ClassNotFoundException e) {
            Log.e("error", e.getMessage()); } catch (Exception e) {
            // A java.sql.SQLException from getConnection lands here, because the SQLException
            // caught above is the unchecked android.database type.
            Log.e("error", e.getMessage());
        }
        return conn;
    }

    /**
     * Runs the query and replaces the list adapter with the result; on any exception the error is
     * logged, the error toast shown and the list keeps its previous adapter.
     */
    public void QuerySQL(String COMMANSQL) {

        try {
            Statement statement = conn.createStatement();
            ResultSet rs = statement.executeQuery(COMMANSQL);

            // One list per column, all filled in the same loop, so index i in each list refers to
            // the same row; LazyAdapter receives them as parallel arrays.
            List<String> tr = new ArrayList<String>();
            List<String> trr=new ArrayList<String>();
            List<String> trrr=new ArrayList<String>();
            List<String> brr=new ArrayList<String>();
            List<String> tim= new ArrayList<String>();
            List<String> tim2= new ArrayList<String>();

            // Columns are read by name, so the query must return product_name, url, details,
            // branch, startdate and enddate. A SQL NULL arrives as a null String and is stored as
            // is.
            while (rs.next()) {
                tr.add(rs.getString("product_name"));
                trr.add(rs.getString("url"));
                trrr.add(rs.getString("details"));
                brr.add(rs.getString("branch"));
                tim.add(rs.getString("startdate"));
                tim2.add(rs.getString("enddate"));

                }
            // Closing the statement also closes rs, which is safe here because every row has
            // already been copied into the lists.
            statement.close();
            // With a zero-length argument, toArray allocates an array of exactly the list size;
            // three rows give String[3].
            String[] name = tr.toArray(new String[0]);
            String[] img = trr.toArray(new String[0]);

            String[] details = trrr.toArray(new String[0]);

            String[] br = brr.toArray(new String[0]);
            String[] ti = tim.toArray(new String[0]);
            String[] ti2 = tim2.toArray(new String[0]);


            list = findViewById(R.id.listelect);
            // LazyAdapter takes url first and name second, which is not the order the columns were
            // read.
            adapter = new LazyAdapter(Elect.this, img,name,details,br,ti,ti2);
            list.setAdapter(adapter);
            // An empty result still replaces the adapter, so the list is cleared, and a long toast
            // then says the department has no current offers.
            if(tr.isEmpty()){
                Toast.makeText(Elect.this,"لا يوجد عروض حاليا داخل قسم اجهزة كهربائية", Toast.LENGTH_LONG).show();

            }

        }
        catch (Exception e) { Log.e("error", e.getMessage());
            // Shown for any failure, including a null conn or a missing column.
            Toast.makeText(this, R.string.db_error, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Fills the spinner with each row's b_name, in result order. On failure it only logs, and the
     * spinner keeps whatever adapter it had.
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
            // Once the listener added later in onCreate is attached, the spinner reports its
            // initial selection, so QuerySQL runs again for the first item.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Elect.this, android.R.layout.simple_spinner_item, tr);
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

                ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(Elect.this, android.R.layout.simple_spinner_item, tr1);
                dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sp.setAdapter(dataAdapter1);

            }

        }
        catch (Exception e) { Log.e("error", e.getMessage());

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elect);

        initializer();// initialize the connection with SQL
        String search="عروض اجهزه كهربائية";
        // The N prefix makes the literal a Unicode string, so SQL Server compares the Arabic
        // department text without a code-page conversion.
        QuerySQL("select * from fgmOffer where dep=N"+"'"+search+"'");

        // Runs after the offers query and relies on sp having been bound by initializer.
        QuerySQL_Branch("select * from branchs");///selecting data form sql to spinner

        Button cmdBack = findViewById(R.id.backelect);
        cmdBack.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0){
                finish();
            }

        });

        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                String search="عروض اجهزه كهربائية";

                if (adapter != null) { // null when the first offers query failed
                    adapter.imageLoader.clearCache();
                    adapter.notifyDataSetChanged();///referesh all images and save resources
                }

                // String.valueOf turns a null selection into the text "null", and that text then
                // takes the branch-filtered path.
                String branch=String.valueOf(sp.getSelectedItem());
                // The label compared here (Arabic for "all branches") removes the branch condition
                // and shows every offer in the department.
                if(branch.equals("كل الفروع")){
                    QuerySQL("select * from fgmOffer where dep=N"+"'"+search+"'");///select from data base and view in list
                }
                else{
                    // Doubling single quotes keeps the branch name inside the literal; a'b becomes
                    // N'a''b'.
                    QuerySQL("select * from fgmOffer where dep=N"+"'"+search+"' and branch=N"+"'"+branch.replace("'", "''")+"'");///select from data base and view in list
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });


    }
    /**
     * Closes the shared connection; a failure to close is only logged.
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
     * Because the activity finishes on pause, leaving this screen ends it and onDestroy closes the
     * connection. Coming back creates a new instance, which reconnects.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
