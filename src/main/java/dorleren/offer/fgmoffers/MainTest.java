/*
 * Shows a numbered list of categories and, when a row is tapped, opens the activity for that row,
 * which it finds by class name through reflection. onCreate first checks connectivity. It then
 * loads Model so that the item count can size the array of row labels given to ItemAdapter. Each
 * click runs the connectivity check again, so if the link drops after startup the user is sent to
 * Disconnected instead of the category screen. Rows map to target classes only through the fixed
 * switch on position, so the row order, not the row content, decides which screen opens.
 */
package dorleren.offer.fgmoffers;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class MainTest extends Activity {
/**
 * Assigned in onCreate after the layout is inflated and stays null until then; the click listener
 * is attached to this view.
 */
ListView listView;

@Override
protected void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	
	if(!checkInternetState()){
		
		goActivity("dorleren.offer.fgmoffers.Disconnected");
		
	}
	
// The layout must be set before findViewById below, otherwise the lookup finds no listView and
// returns null.
setContentView(R.layout.maintest);

  // Must run before Model.Items is read on the next lines, because the label array is sized from
  // the loaded item count.
  Model.LoadModel();
		/*
		 * Find Listview object
		 */
		listView = findViewById(R.id.listView);
 
		// One label per model item, 1-based for display. For example, 18 items give the labels "1"
		// to "18", while click positions still run from 0 to 17.
		String[] ids = new String[Model.Items.size()];
	for ( int i = 0; i < ids.length; i++) {
		
   ids[i] =Integer.toString(i + 1);
		

}
	// The adapter receives only these number labels, so the list always has exactly
	// Model.Items.size() rows.
	ItemAdapter adapter = new ItemAdapter(this,R.layout.row,ids);
		listView.setAdapter(adapter);
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
// The position is the 0-based index of the tapped row. Positions 0 to 17 each map to one class,
// and any higher position matches no case, so the tap does nothing.
switch (position) {
// Every case follows the same pattern: check connectivity again at tap time, then open either
// Disconnected or the category class named in that case.
case 0:		      if(!checkInternetState()){
					
					goActivity("dorleren.offer.fgmoffers.Disconnected");
					
				}else{	
	                goActivity("dorleren.offer.fgmoffers.MainActivity");
	                }
	                break;
	                
	        case 1:		      if(!checkInternetState()){
						
						goActivity("dorleren.offer.fgmoffers.Disconnected");
						
					}else{	
					
						 goActivity("dorleren.offer.fgmoffers.Beaty");

					}
		              break;
		              
	        case 2:		      if(!checkInternetState()){
							
							goActivity("dorleren.offer.fgmoffers.Disconnected");
							
						}else{	
						
							goActivity("dorleren.offer.fgmoffers.Cans");

						}
			              break;  
			              
	       		              
	        case 3:		      if(!checkInternetState()){
								
								goActivity("dorleren.offer.fgmoffers.Disconnected");
								
							}else{	
							
								goActivity("dorleren.offer.fgmoffers.Cloths");

							}
				              break;

	        case 4:		      if(!checkInternetState()){
									
									goActivity("dorleren.offer.fgmoffers.Disconnected");
								
								}else{	
								
									goActivity("dorleren.offer.fgmoffers.Computer");

								}
					              break;
					              
	        case 5:		      if(!checkInternetState()){
									
									goActivity("dorleren.offer.fgmoffers.Disconnected");
								
								}else{	
								
									goActivity("dorleren.offer.fgmoffers.Detergents");

								}
					              break;
					              
	        case 6:		      if(!checkInternetState()){
							
							goActivity("dorleren.offer.fgmoffers.Disconnected");
							
						}else{	
						
							goActivity("dorleren.offer.fgmoffers.Elect");

						}
			              break;
			              
	        case 7:		      if(!checkInternetState()){
								
								goActivity("dorleren.offer.fgmoffers.Disconnected");
								
							}else{	
							
								goActivity("dorleren.offer.fgmoffers.ElectricitySupplies");

							}
				              break;
				              
	        case 8:		      if(!checkInternetState()){
									
									goActivity("dorleren.offer.fgmoffers.Disconnected");
									
								}else{	
								
									goActivity("dorleren.offer.fgmoffers.FruitAndVegetables");

								}
					              break;
					              
	        case 9:		      if(!checkInternetState()){
										
										goActivity("dorleren.offer.fgmoffers.Disconnected");
										
									}else{	
									
										goActivity("dorleren.offer.fgmoffers.Grocery");

									}
						              break;
						              
	        case 10:		      if(!checkInternetState()){
											
											goActivity("dorleren.offer.fgmoffers.Disconnected");
											
										}else{	
										
											goActivity("dorleren.offer.fgmoffers.Herbs");

										}
							              break;
							              
	        case 11:		      if(!checkInternetState()){
												
												goActivity("dorleren.offer.fgmoffers.Disconnected");
											
											}else{	
											
												goActivity("dorleren.offer.fgmoffers.HomeTools");

											}
								              break;
								              
	        case 12:		      if(!checkInternetState()){
													
													goActivity("dorleren.offer.fgmoffers.Disconnected");
												
												}else{	
												
													goActivity("dorleren.offer.fgmoffers.Kids");

												}
									              break;	
									              
	        case 13:		      if(!checkInternetState()){
														
														goActivity("dorleren.offer.fgmoffers.Disconnected");
													
													}else{	
													
														goActivity("dorleren.offer.fgmoffers.MeatAndPoultry");

													}
										              break;	
										              
	        case 14:		      if(!checkInternetState()){
															
															goActivity("dorleren.offer.fgmoffers.Disconnected");
														
														}else{	
														
															goActivity("dorleren.offer.fgmoffers.Papers");

														}
											              break;
											              
	        case 15:		      if(!checkInternetState()){
																
																goActivity("dorleren.offer.fgmoffers.Disconnected");
															
															}else{	
															
																goActivity("dorleren.offer.fgmoffers.Refeigerators");

															}
												              break;
												              
	        case 16:		      if(!checkInternetState()){
																	
																	goActivity("dorleren.offer.fgmoffers.Disconnected");
																
																}else{	
																
																	goActivity("dorleren.offer.fgmoffers.Roasted");

																}
													              break;
													              
	        case 17:		      if(!checkInternetState()){
																		
																		goActivity("dorleren.offer.fgmoffers.Disconnected");
																	
																	}else{	
																	
																		goActivity("dorleren.offer.fgmoffers.Sweets");

																	}
														              break;
	        }



	        }
				
				
				}
			
		);
	
	
	}

	

/**
 * The path must be a fully qualified class name; startActivity also needs that class to be a
 * declared activity. If Class.forName cannot find the class, the exception is only printed, no
 * screen opens and the caller gets no signal.
 */
private void goActivity(String path) {
	
	 try {
		    Class cls;
	        
	       
	            cls = Class.forName(path);
	        
	       
	        Intent i = new Intent(this, cls);
	        // An explicit intent starts the target on top of this activity, which stays on the
	        // back stack, so pressing Back returns to the list.
	        startActivity(i);
	    } catch (ClassNotFoundException e) {
	        e.printStackTrace();
	    }

	
}

/**
 * Returns true when either the mobile or the Wi-Fi network reports CONNECTED; every other state,
 * such as CONNECTING, counts as offline. For example, Wi-Fi CONNECTED on a device with no mobile
 * radio (null) gives true.
 */
private boolean checkInternetState() {
	  ConnectivityManager cm =
	            (ConnectivityManager)getSystemService(this.CONNECTIVITY_SERVICE);
	 
	        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        NetworkInfo wifi =  cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	      // Devices without a mobile or wifi radio report null for that type
	      if ((mobile != null && mobile.getState()==NetworkInfo.State.CONNECTED)||(wifi != null && wifi.getState()==NetworkInfo.State.CONNECTED)) {
	    	  return true;
	      }else{
	    		return false; 
	      
	      }
}
	
	
}
