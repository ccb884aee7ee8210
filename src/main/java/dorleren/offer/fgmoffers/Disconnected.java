package dorleren.offer.fgmoffers;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Screen whose only action is a button that closes it.
 */
public class Disconnected extends Activity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disconnected);
		
        Button cmdBack=findViewById(R.id.cmdDisconnected);
		
		cmdBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				//يقوم هذا الزر باغلاق الصفحة و العودة الى الصفحة السابقة
			}
		});	
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause keeps this screen out of the back stack once the user leaves it.
		finish(); // call this to finish the current activity
	}

}
