/*
 * Sells author points through in-app billing and a single partnership share through PayPal, then
 * reports each completed payment to the app's server. On creation the PayPal service is started,
 * and setViews wires the buttons and starts the billing helper; once the helper is set up it
 * consumes any author point items still owned, without reporting them. A tile tap stores the SKU,
 * price and purchase_type in fields and launches the purchase flow; the result goes from
 * onActivityResult to the helper, then to mPurchaseFinishedListener, then to a consume, and
 * finally to AsyncAuthorPointsPurchase. The partnership tile runs AsyncCheckValidPartnership,
 * which sets purchase_type to "paypal" and opens payWithPaypal; the PayPal result yields payKey
 * for AsyncQuiziPartnershipPurchase. purchase_type decides which branch of onActivityResult runs,
 * and isFinish decides whether Back may close the screen.
 */
package com.raltafen.quizi;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.raltafen.quizi.InApp.IabHelper;
import com.raltafen.quizi.InApp.IabResult;
import com.raltafen.quizi.InApp.Inventory;
import com.raltafen.quizi.InApp.Purchase;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.Debugger;
import com.raltafen.quizi.util.JSONParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreAuthorPointsActivity extends Activity{
	
	/**
	 * PAYPAL
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;
	/**
	 * Static, so it is shared by every instance; onCreate sets acceptCreditCards(false) on this
	 * same object before handing it to the PayPal service.
	 */
	private static PayPalConfiguration config = new PayPalConfiguration()
			.environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION)
			.clientId("YOUR_PAYPAL_CLIENT_ID");
	
	private Button btnBack;

	//Linear Layout
	private LinearLayout ll_purchase_1, ll_purchase_2, ll_purchase_3, ll_purchase_4, ll_purchase_5, ll_purchase_6, ll_purchase_7;
	/**
	 * setViews only sets typefaces on these labels; their text is never set in this class.
	 */
	private TextView tv_price_lbl1, tv_price_lbl2, tv_price_lbl3, tv_price_lbl4, tv_price_lbl5, tv_price_lbl6, tv_price_lbl7,
	tv_ap_lbl1, tv_ap_lbl2, tv_ap_lbl3, tv_ap_lbl4, tv_ap_lbl5, tv_ap_lbl6, tv_ap_lbl7;
	/**
	 * selected is the SKU of the last tapped tile and is matched against the finished purchase;
	 * price is the string posted as "price"; purchase_type is "inapp" or "paypal" and routes
	 * onActivityResult, and while it is empty neither branch runs.
	 */
	private String selected="", price = "", purchase_type = "";
	private Button btn_more_inquiry_contact_us;
	
	/**
	 * Supplies the user id posted by both purchase tasks.
	 */
	private Database_Helper objDB = null;
	
	/**
	 * Each task field is non-null only while its task runs and is reset to null in its
	 * onPostExecute; the author points and partnership check fields are tested before a new task
	 * starts, so a second one cannot start meanwhile.
	 */
	private AsyncAuthorPointsPurchase objAsyncAuthorPointsPurchase = null;
	private AsyncQuiziPartnershipPurchase objQuiziPartnershipQuiz = null;
	private AsyncCheckValidPartnership objAsyncCheckValidPartnership = null;
	
	// Used to Decide for closing Activity
	private int isFinish = -1;
	/**
	 * Holds the "id" taken from the PayPal confirmation response and posted as "paypal_paykey".
	 */
	private String payKey = "";

	//The request code that is passed when the onActivityResult is called, the request code helps to identify the originator of the request.
	private static final int RC_REQUEST = 10001;
	
	/**
	 * In App Help
	 */
	private IabHelper mHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		// A window feature must be requested before content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_author_points);
		
		/**
		 * PAYPAL
		 */
		Intent intent = new Intent(this, PayPalService.class);
		// Because config is static, this setting changes the object every instance uses, and it is
		// applied before the configuration is put into the service intent.
		config.acceptCreditCards(false);
		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
		// The service stays running until onDestroy stops it.
		startService(intent);	
		
		setViews();
		
		
	}
	
	/**
	 * FUNCTION NAME : setViews
	 * DESCRIPTION : This method is used to set and retrieve data from the objects.
	 */
	private void setViews(){
		// One outer try wraps all wiring, so an exception at any step leaves every later view
		// without its listener.
		try{
			
			objDB = new Database_Helper(getContext());
			
			TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
			txtTitle.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			txtTitle.setText("Store");
			// A resource id of 0 removes the title's background.
			txtTitle.setBackgroundResource(0);
			
			btn_more_inquiry_contact_us = (Button)findViewById(R.id.btn_more_inquiry_contact_us);
			btn_more_inquiry_contact_us.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			btn_more_inquiry_contact_us.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
					
						Intent intent = new Intent(getContext(),SuggestionAndReportBugActivity.class);
						// CLEAR_TOP reuses an existing instance of that activity in the task; the
						// "flag" extra "3" is read by that activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("flag", "3");
						startActivity(intent);
						
						
					
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			
			btnBack = (Button)findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Closes only when isFinish is -1, so Back is ignored while an in-app flow is
					// in progress.
					closeActivity();
				}
			});
			
			// Create helper, passing it our context and the public key to verify signatures with
			try{
				// compute your public key and store it in base64EncodedPublicKey
				String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
				// Setup is asynchronous, so a tile tapped before setup finishes reaches
				// launchPurchaseFlow on a helper that is not yet ready, and the surrounding try
				// prints the error.
				mHelper = new IabHelper(this, base64EncodedPublicKey);
				// Start setup. This is asynchronous and the specified listener will be called once setup completes.
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						
						// On failure a popup is shown and no inventory query is made; on success
						// the inventory listener consumes leftover items so they can be bought
						// again.
						if (!result.isSuccess()) {
		    		           // Oh noes, there was a problem.
		    		           complain("Problem setting up in-app billing: " + result);
		    		           return;
		    		   }
						else if(mHelper != null){
							// IAB is fully set up. Now, let's get an inventory of stuff we own.
							mHelper.queryInventoryAsync(mGotInventoryListener);
						}
					}
				});
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			// The price labels use RockWell bold and the point labels below use ChunkFive.
			tv_price_lbl1 = (TextView)findViewById(R.id.tv_store_price_1);
			tv_price_lbl1.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			
			tv_price_lbl2 = (TextView)findViewById(R.id.tv_store_price_2);
			tv_price_lbl2.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			
			tv_price_lbl3 = (TextView)findViewById(R.id.tv_store_price_3);
			tv_price_lbl3.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			
			tv_price_lbl4 = (TextView)findViewById(R.id.tv_store_price_4);
			tv_price_lbl4.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			
			tv_price_lbl5 = (TextView)findViewById(R.id.tv_store_price_5);
			tv_price_lbl5.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			
			tv_price_lbl6 = (TextView)findViewById(R.id.tv_store_price_6);
			tv_price_lbl6.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			
			tv_price_lbl7 = (TextView)findViewById(R.id.tv_store_price_7);
			tv_price_lbl7.setTypeface(CommonFunctions.getRockWellBold(getContext()));
		
			
			tv_ap_lbl1 = (TextView)findViewById(R.id.tv_store_ap_1);
			tv_ap_lbl1.setTypeface(CommonFunctions.getChunkFive(getContext()));
			
			tv_ap_lbl2 = (TextView)findViewById(R.id.tv_store_ap_2);
			tv_ap_lbl2.setTypeface(CommonFunctions.getChunkFive(getContext()));
			
			
			tv_ap_lbl3 = (TextView)findViewById(R.id.tv_store_ap_3);
			tv_ap_lbl3.setTypeface(CommonFunctions.getChunkFive(getContext()));
			
			tv_ap_lbl4 = (TextView)findViewById(R.id.tv_store_ap_4);
			tv_ap_lbl4.setTypeface(CommonFunctions.getChunkFive(getContext()));
			
			tv_ap_lbl5 = (TextView)findViewById(R.id.tv_store_ap_5);
			tv_ap_lbl5.setTypeface(CommonFunctions.getChunkFive(getContext()));
			
			tv_ap_lbl6 = (TextView)findViewById(R.id.tv_store_ap_6);
			tv_ap_lbl6.setTypeface(CommonFunctions.getChunkFive(getContext()));
			
			tv_ap_lbl7 = (TextView)findViewById(R.id.tv_store_ap_7);
			tv_ap_lbl7.setTypeface(CommonFunctions.getChunkFive(getContext()));
		
			
			// All seven tiles follow one pattern: "inapp" routes the result to the helper,
			// isFinish 0 blocks Back, price is the string sent to the server, and selected is the
			// SKU that is launched and later matched. For example, tile 4 sets price "10" and the
			// 10dollar SKU.
			ll_purchase_1 = (LinearLayout) findViewById(R.id.ll_ap_1);
			ll_purchase_1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						purchase_type = "inapp";
						   isFinish = 0;
						   price = "1";
						   selected = "com.raltafen.quizi.1dollar.author";
						   
						   // RC_REQUEST marks the billing request, and the developer payload is
						   // empty.
						   mHelper.launchPurchaseFlow(getActivity(), selected, RC_REQUEST, mPurchaseFinishedListener, "");
					}catch (Exception e) {
						e.printStackTrace();
					}
					
						
					
				}
			});
			
			
			ll_purchase_2 = (LinearLayout) findViewById(R.id.ll_ap_2);
			// Same as tile 1, with price "2".
			ll_purchase_2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						purchase_type = "inapp";
						   isFinish = 0;
						   price = "2";
						   selected = "com.raltafen.quizi.2dollar.author";
						   
						   mHelper.launchPurchaseFlow(getActivity(), selected, RC_REQUEST, mPurchaseFinishedListener, "");
					}catch (Exception e) {
						e.printStackTrace();
					}
					
						
					
				}
			});
			
			
			ll_purchase_3 = (LinearLayout) findViewById(R.id.ll_ap_3);
			// Same pattern, with the price and SKU below.
			ll_purchase_3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						
						purchase_type = "inapp";
						   isFinish = 0;
						   price = "5";
						   selected = "com.raltafen.quizi.3dollar.author";
						   
						   mHelper.launchPurchaseFlow(getActivity(), selected, RC_REQUEST, mPurchaseFinishedListener, "");
					
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					
					
				}
			});
			
			
			ll_purchase_4 = (LinearLayout) findViewById(R.id.ll_ap_4);
			ll_purchase_4.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					try{
						purchase_type = "inapp";
						   isFinish = 0;
						   
						   price = "10";
						   selected = "com.raltafen.quizi.10dollar.author";
						   
						   mHelper.launchPurchaseFlow(getActivity(), selected, RC_REQUEST, mPurchaseFinishedListener, "");

					}catch (Exception e) {
						e.printStackTrace();
					}
					
							
					
				}
			});
			
			ll_purchase_5 = (LinearLayout) findViewById(R.id.ll_ap_5);
			ll_purchase_5.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						purchase_type = "inapp";
						   isFinish = 0;
						   
						   price = "25";
						   selected = "com.raltafen.quizi.25dollar.author";
						   
						   mHelper.launchPurchaseFlow(getActivity(), selected, RC_REQUEST, mPurchaseFinishedListener, "");
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					
					
				}
			});
			
			ll_purchase_6 = (LinearLayout) findViewById(R.id.ll_ap_6);
			ll_purchase_6.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						
						purchase_type = "inapp";
						   isFinish = 0;
						   price = "50";
						   selected = "com.raltafen.quizi.50dollar.author";
						   
						   mHelper.launchPurchaseFlow(getActivity(), selected, RC_REQUEST, mPurchaseFinishedListener, "");
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					
					
					
				}
			});
			
			ll_purchase_7 = (LinearLayout) findViewById(R.id.ll_ap_7);
			ll_purchase_7.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						
						purchase_type = "inapp";
						   isFinish = 0;
						   price = "100";
						   selected = "com.raltafen.quizi.100dollar.author";
						   
						   mHelper.launchPurchaseFlow(getActivity(), selected, RC_REQUEST, mPurchaseFinishedListener, "");

					}catch (Exception e) {
						e.printStackTrace();
					}
					
					
					
					
				}
			});
			
			LinearLayout ll_store_author_quizi_partner = (LinearLayout)findViewById(R.id.ll_store_author_quizi_partner);
			// Opens the partnership flow only after the server confirms a share is still
			// available; the PayPal dialog is shown by the check task, not here.
			ll_store_author_quizi_partner.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						if(CommonFunctions.isConnectedToInternet(getContext())){

							// Ignores taps while a check is already running; the task sets the
							// field back to null when it finishes.
							if(objAsyncCheckValidPartnership == null){
								objAsyncCheckValidPartnership = new AsyncCheckValidPartnership();
								objAsyncCheckValidPartnership.execute();
							}
						}
						else{
							CommonFunctions.toastLong(getContext(), "No Internet Connection");
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	
	/**
	 * Routing is by purchase_type, so an in-app result is handed to the helper whatever its
	 * request code, while the PayPal branch also requires REQUEST_CODE_PAYMENT.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(purchase_type.equals("inapp")){
		    if (mHelper != null){ 
		    	// The helper returns false for requests it did not start, and only then does the
		    	// default handling run.
		    	if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
		    		super.onActivityResult(requestCode, resultCode, data);
		    	}
		    }   
		}
	    else	if (purchase_type.equals("paypal") && requestCode == REQUEST_CODE_PAYMENT ) {
			if (resultCode == Activity.RESULT_OK) {
				PaymentConfirmation confirm = (PaymentConfirmation) data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
				if (confirm != null) {
					try {
						// The confirmation is serialised with an indent of 4 and parsed again, and
						// the "id" inside its "response" object becomes payKey.
						JSONObject responce = new JSONObject(confirm.toJSONObject().toString(4)).getJSONObject("response");
						payKey = responce.getString("id");
						Debugger.debugE("id : "+payKey);
						Debugger.debugE("Response : "+responce.toString());
						// The server post runs only when online; otherwise the payment is
						// confirmed but nothing is sent.
						if(CommonFunctions.isConnectedToInternet(getContext())){
							
							objQuiziPartnershipQuiz = new AsyncQuiziPartnershipPurchase();
							objQuiziPartnershipQuiz.execute();
						}else
							CommonFunctions.toastShort(getContext(), "No Internet Connection");

					} catch (JSONException e) {
						// Also reached when "response" or "id" is missing.
						CommonFunctions.toastLong(getContext(), "An unexpected error occured Please try again later.");
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				CommonFunctions.toastLong(StoreAuthorPointsActivity.this, "Paymnet Cancel");
			} else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
				CommonFunctions.toastLong(StoreAuthorPointsActivity.this, "An invalid Payment or PayPalConfiguration was submitted.");
			}
		}
	}

	
	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	protected void onDestroy() {
	   // The helper is disposed and the service stopped before super.onDestroy; super is outside
	   // the try, so it runs even if either step throws.
	   try{
		// very important:
		if (mHelper != null) mHelper.dispose();
		  // Stop Service when done
	        stopService(new Intent(this, PayPalService.class));

		
	   }catch (Exception e) {
		e.printStackTrace();
	   }
	   
	   super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFound = false;
		// Back goes to closeActivity and the method returns false; every other key falls through
		// to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			closeActivity();
		}
		else{
			isFound = super.onKeyDown(keyCode, event);
		}
		return isFound;
	}
	
	
	//Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // A failure shows a popup; a success is consumed only when its SKU equals the last tapped
        // one.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
             // The nested if means nothing at all happens when mHelper is null, not even the
             // failure popup.
             if (mHelper != null) if (result.isFailure()) {
        	            complain("No Purchase Made");
        	            return;
        	    }
 	            
        	    else if (purchase.getSku().equals(selected)) {
        	    	
        	    			// Consuming lets the item be bought again, and the consume callback
        	    			// sends the server report.
        	    			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        	    	
        	    }
           
        }
    };
    
    
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // On a successful consume, gathers the order id, formatted time, state and token into
        // param in the order AsyncAuthorPointsPurchase reads them as param[0] to param[3].
        public void onConsumeFinished(Purchase purchase, IabResult result) {

        	try{
        		if (mHelper != null)
        		{
        			if(result.isSuccess()) 
    	            {
     			       // successfully consumed, so report the purchase to the server
     			        
     			        String orderId = purchase.getOrderId();
     			        
     			        // Uses the device's default time zone and the pattern yyyy-MM-dd HH:mm:ss,
     			        // from the purchase time in milliseconds.
     			        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
     		            String dateString = formatter.format(new Date(purchase.getPurchaseTime()));
     		            
     		            String purchase_state = String.valueOf(purchase.getPurchaseState());
     		            String purchase_token = purchase.getToken();
     		            
     		            
     		            // This order must match the indices read in
     		            // AsyncAuthorPointsPurchase.doInBackground.
     		            String[] param = {orderId, dateString, purchase_state, purchase_token};
     		            if(CommonFunctions.isConnectedToInternet(getContext())){
       	        	    	// While a report is running a second consume sends nothing; the field
       	        	    	// is cleared at the end of onPostExecute.
       	        	    	if(objAsyncAuthorPointsPurchase == null)
       	        	    	{
       	        	    		objAsyncAuthorPointsPurchase = new AsyncAuthorPointsPurchase();
       	        	    		objAsyncAuthorPointsPurchase.execute(param);
       	        	    	}
       	                }
       	                else{
       	                	// The item is already consumed at this point, and nothing is posted.
       	                	CommonFunctions.toastShort(getContext(),"No Internet Connection");
       	                }
     			        
     			} 
     			else
     			{
     			      // isFinish stays 0 until the popup's OK resets it.
     			      complain("Problem while updating score.");
     			}
        			
        			
        		}
        	}catch (Exception e) {
        		e.printStackTrace();
			}
            
        }
    };
    
    
    /**
     * Consumes any author point purchases that are still owned.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Checks each of the seven author point SKUs and consumes any that are still owned, using
		// a listener that does nothing else, so these items reach no server report.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	           try{
	        	   if (mHelper != null) 
	        	   {
	        	         // getPurchase returns null for SKUs not owned, and those are skipped.
	        	         Purchase purchase_1 = inventory.getPurchase("com.raltafen.quizi.1dollar.author");
	        	         if(purchase_1 != null)
	        	         {
	        	       	     mHelper.consumeAsync(purchase_1, mConsumeFinishedAlreadyOwnedListener);
	        	            
	        	         }
	        	    	
	        	    	  
	        	    	  
	        	          Purchase purchase_2 = inventory.getPurchase("com.raltafen.quizi.10dollar.author");
	 	                 if(purchase_2 != null)
	  	                {
	        	          
	        	       	   mHelper.consumeAsync(purchase_2, mConsumeFinishedAlreadyOwnedListener);
	        	    	 	 	
	        	    	}
	        	    	  
	        	         Purchase purchase_3 = inventory.getPurchase("com.raltafen.quizi.100dollar.author");
	 	                 if(purchase_3 != null)
	  	                {
	        	          
	        	       	   mHelper.consumeAsync(purchase_3, mConsumeFinishedAlreadyOwnedListener);
	        	    	 	 	
	        	    	}  
	        	         
	        	         Purchase purchase_4 = inventory.getPurchase("com.raltafen.quizi.2dollar.author");
		 	             if(purchase_4 != null)
		  	             {
		        	          
		        	       	  mHelper.consumeAsync(purchase_4, mConsumeFinishedAlreadyOwnedListener);
		        	    	 	 	
		        	     }
		        	      	   
		        	         
		        	         
		        	     Purchase purchase_5 = inventory.getPurchase("com.raltafen.quizi.25dollar.author");
			 	         if(purchase_5 != null)
			  	         {
		        	          
		        	          mHelper.consumeAsync(purchase_5, mConsumeFinishedAlreadyOwnedListener);
		        	    	 	 	
		        	     }
		        	              
		        	         
		        	         
		        	     Purchase purchase_6 = inventory.getPurchase("com.raltafen.quizi.3dollar.author");
			 	         if(purchase_6 != null)
			  	         {
		        	          
		        	          mHelper.consumeAsync(purchase_6, mConsumeFinishedAlreadyOwnedListener);
		        	    	 	 	
		        	     }
		        	            
		        	         
		        	         
		        	     Purchase purchase_7 = inventory.getPurchase("com.raltafen.quizi.50dollar.author");
			 	         if(purchase_7 != null)
			  	         {
		        	          
		        	          mHelper.consumeAsync(purchase_7, mConsumeFinishedAlreadyOwnedListener);
		        	    	 	 	
		        	     }
		        	     
	        	   }
	            
	           
	           }catch (Exception e) {
	        	  e.printStackTrace();
			   }
		   }
	};
	
    // Called when consumption of an already owned purchase is complete; nothing else is done
    IabHelper.OnConsumeFinishedListener mConsumeFinishedAlreadyOwnedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only checks the result and does nothing either way.
        public void onConsumeFinished(Purchase purchase, IabResult result) {

        	try{
        		if (mHelper != null)
        		{
        			if(result.isSuccess()) 
    	            {
     			} 
        			
        			
        		}
        	}catch (Exception e) {
        		e.printStackTrace();
			}
            
        }
    };
    
	
	/**
	 * Shows the given message in a popup with a single OK button.
	 */
    private void complain(String message) {

    		// Shows a non-cancelable popup that wraps its content, with the cancel button hidden.
    		final Dialog dialog = new Dialog(getContext());
			Window w = dialog.getWindow();
			// Must come before setContentView, for the same reason as in onCreate.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.popup_ok_cancel);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(w.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			w.setAttributes(lp);
			w.setBackgroundDrawableResource(android.R.color.transparent);

			TextView txtMessage = (TextView) w.findViewById(R.id.tv_popup_msg);
			txtMessage.setTypeface(CommonFunctions.getRockWell(getContext()));
			txtMessage.setText(message);
			Button btnOk = (Button) w.findViewById(R.id.btn_popup_ok);
			btnOk.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btnOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					// Resetting isFinish lets Back close the screen again after a failed or
					// abandoned in-app flow.
					isFinish = -1;
				}
			});

			Button btnCancel = (Button) w.findViewById(R.id.btn_popup_cancel);
			btnCancel.setVisibility(View.GONE);

			// Not cancelable, so only OK closes it and resets isFinish.
			dialog.setCancelable(false);
			dialog.show();
		
    }

	
	
	/**
	 * PAYPAL payment process
	 */
	
	/**
	 * DESCRIPTION : This AsyncTask is used to register the partnership paid with PayPal
	 */
	private class AsyncQuiziPartnershipPurchase extends AsyncTask<String, String, String>{
		
	/**
	 * Set in doInBackground and read in onPostExecute; null means the request failed or threw.
	 */
	JSONObject json = null;
	ProgressDialog pDialog = null;
	private AnimationDrawable anim;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
    		View v = ((LayoutInflater) StoreAuthorPointsActivity.this.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progress, null);
			try{
				ImageView image = (ImageView) v.findViewById(R.id.image);
				image.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) image.getBackground();
				anim.setOneShot(false);
				anim.start();
			}catch (Exception e) {
				e.printStackTrace();
			}
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			// The custom animated view is set after show(), so it replaces the default progress
			// content.
			pDialog.show();
			pDialog.setContentView(v);
		}
		
		@Override
		protected String doInBackground(String... param) {
			try{
				// The endpoint is the base connection string followed by the service path, both
				// from string resources.
				String url = getString(R.string.connection);
				url += getString(R.string.service_quizi_partnership_purchase);
			
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                params.add(new BasicNameValuePair("user_id", String.valueOf(objDB.getUserID())));
                // The fixed price "10000" and share "1" match the 10000 USD amount built in
                // getThingToBuy and the dialog text.
                params.add(new BasicNameValuePair("price", "10000"));
                params.add(new BasicNameValuePair("ownership_percentage", "1"));
                params.add(new BasicNameValuePair("paypal_paykey", payKey));
                params.add(new BasicNameValuePair("purchased_from", "0"));
                
                JSONParser jsonParser = new JSONParser();
				json = jsonParser.makeHttpRequestReturnJsonObject(url, "POST", params);
			
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			// The result is passed through the json field, not the return value.
			return null;
		}
		
		@Override
		protected void onPostExecute(String status) {
			try{
				if(json != null){
					
						try{
							// Codes "1" and "0" both show the server's message in the same alert;
							// any other code shows nothing.
							if(json.getString("response_code").equals("1")){
								CommonFunctions.showCustomAlertForSuccess(getActivity(), json.getString("message"), false, false);
								
								
							}else if(json.getString("response_code").equals("0")){

								CommonFunctions.showCustomAlertForSuccess(getActivity(), json.getString("message"), false, false);
							}

						}catch (Exception jee) {
							jee.printStackTrace();
						}
					}else{

						CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");	

					}
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			// These run outside the try, so the progress dialog is closed even when reading the
			// response throws.
			anim.stop();
			pDialog.dismiss();
			objQuiziPartnershipQuiz = null;
		}
	}
    
	/**
	 * Shows a full-screen dialog for the partnership; its button starts the PayPal PaymentActivity
	 * for a sale.
	 */
	public void payWithPaypal()
	{
		try{
			final Dialog dialog = new Dialog(getContext());
			Window w = dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_paypal_purchase);
			Button btn_paypal = (Button) w.findViewById(R.id.btn_paypal);
			btn_paypal.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try{
						if(CommonFunctions.isConnectedToInternet(getContext())){
							
							try{
								// The dialog is dismissed before PayPal opens, so going back from
								// PayPal returns to the store screen.
								dialog.dismiss();
								
								PayPalPayment payment = getThingToBuy(PayPalPayment.PAYMENT_INTENT_SALE);
								Intent intent = new Intent(getContext(), PaymentActivity.class);
								intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
								// The result reaches onActivityResult and is handled only because
								// AsyncCheckValidPartnership already set purchase_type to
								// "paypal".
								startActivityForResult(intent, REQUEST_CODE_PAYMENT);
								
							}catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							
							CommonFunctions.toastLong(getContext(), "No Internet Connection");
							
						}
					
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});



			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(w.getAttributes());
			// MATCH_PARENT with a transparent background makes the layout fill the screen.
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;

			w.setAttributes(lp);
			w.setBackgroundDrawableResource(android.R.color.transparent);

			TextView txtQuizName = (TextView)dialog.findViewById(R.id.txtQuizName);
			txtQuizName.setText("Welcome Partner!!");
			txtQuizName.setTypeface(CommonFunctions.getRockWellBold(getContext()));

			TextView txtPrice = (TextView)dialog.findViewById(R.id.txtPrice);
			txtPrice.setText("$ 10,000");
			txtPrice.setTypeface(CommonFunctions.getChunkFive(getContext()));
			
			TextView txtPrice1 = (TextView)dialog.findViewById(R.id.txtPrice1);
			txtPrice1.setTypeface(CommonFunctions.getRockWell(getContext()));
			
			TextView txtQuizDesc = (TextView)dialog.findViewById(R.id.txtQuizDesc);
			txtQuizDesc.setTypeface(CommonFunctions.getRockWell(getContext()));
			txtQuizDesc.setText("1% Owner of Quizi App");
			
			dialog.show();
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
/**
 * Builds the PayPal payment for the partnership.
 * @return the payment to send to PayPal
 */
	 private PayPalPayment getThingToBuy(String paymentIntent) {
	        // The int constructor gives an exact amount of 10000, in USD, with the given intent (a
	        // sale, from payWithPaypal).
	        return new PayPalPayment(new BigDecimal(10000), "USD", "1% Quizi Partnership", paymentIntent);
	    }
	
    
    
	/**
	 * FUNCTION NAME : closeActivity
	 * DESCRIPTION : This method is used to close the activity .
	 */
	 private void closeActivity(){
    		// isFinish is 0 from a tile tap until a failure popup's OK or the end of the author
    		// points report sets it back to -1.
    		if(isFinish == -1){
    			finish();
    		}
	}
	
	 /**
	  * Both helpers return this activity so the inner classes and listeners can pass it where a
	  * Context or an Activity is needed.
	  */
	 private Context getContext(){
		return StoreAuthorPointsActivity.this;
	}
	 
	 private Activity getActivity(){
		return StoreAuthorPointsActivity.this;
	}
	
	
	
	
	
	/**
	 * DESCRIPTION : This AsyncTask is used to Add Author points
	 * 
	 */
	private class AsyncAuthorPointsPurchase extends AsyncTask<String, String, String>{
	
		JSONObject json = null;
		ProgressDialog pDialog = null;
		private AnimationDrawable anim;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Same animated, non-cancelable progress dialog as the partnership task.
				pDialog = new ProgressDialog(getActivity());
	    		View v = ((LayoutInflater) StoreAuthorPointsActivity.this.getSystemService(
	                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progress, null);
				try{
					ImageView image = (ImageView) v.findViewById(R.id.image);
					image.setBackgroundResource(R.anim.custom_progress);
					anim = (AnimationDrawable) image.getBackground();
					anim.setOneShot(false);
					anim.start();
				}catch (Exception e) {
					e.printStackTrace();
				}
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
				pDialog.setContentView(v);
			}
			
			@Override
			protected String doInBackground(String... param) {
				try{
					String url = getString(R.string.connection);
					url += getString(R.string.purchase_author_points);
				
		            List<NameValuePair> params = new ArrayList<NameValuePair>();

		            params.add(new BasicNameValuePair("user_id", String.valueOf(objDB.getUserID())));
		            // Sends the price string of the last tapped tile, so tapping tile 5 and
		            // completing it posts "25".
		            params.add(new BasicNameValuePair("price", price));
		            // param comes from mConsumeFinishedListener: order id, time, state, token.
		            params.add(new BasicNameValuePair("order_id", param[0]));
		            params.add(new BasicNameValuePair("purchase_time", param[1]));
		            params.add(new BasicNameValuePair("purchase_state", param[2]));
		            params.add(new BasicNameValuePair("purchase_token", param[3]));
		            params.add(new BasicNameValuePair("purchased_from", "0"));
		            
	               	JSONParser jsonParser = new JSONParser();
					json = jsonParser.makeHttpRequestReturnJsonObject(url, "POST", params);
				
					
				}catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(String status) {
				try{
					if(json != null){
						
							try{
								if(json.getString("response_code").equals("1")){
									
									CommonFunctions.showCustomAlertForSuccess(getActivity(), json.getString("message"), false, false);
									
								}else if(json.getString("response_code").equals("0")){

									CommonFunctions.showCustomAlertForSuccess(getActivity(), json.getString("message"), false, false);
								}

							}catch (Exception jee) {
								jee.printStackTrace();
							}
						}
					else{
						CommonFunctions.toastLong(getActivity(), "Problem in Updating Score. Try again later.");
					}
					// Reset inside the try, so Back works again once the report has finished.
					isFinish = -1;
					
					
				}catch (Exception e) {
					e.printStackTrace();
				}
				// Cleared before the dialog is closed, so the next consume can start a new report.
				objAsyncAuthorPointsPurchase = null;
				anim.stop();
				pDialog.dismiss();
			}
		}
	
	
	/**
	 * DESCRIPTION : This AsyncTask checks whether a partnership can be bought and opens the PayPal dialog if so
	 */
	private class AsyncCheckValidPartnership extends AsyncTask<String, String, String>{
		
		JSONObject json = null;
		ProgressDialog pDialog = null;
		private AnimationDrawable anim;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(getActivity());
	    		View v = ((LayoutInflater) StoreAuthorPointsActivity.this.getSystemService(
	                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progress, null);
				try{
					ImageView image = (ImageView) v.findViewById(R.id.image);
					image.setBackgroundResource(R.anim.custom_progress);
					anim = (AnimationDrawable) image.getBackground();
					anim.setOneShot(false);
					anim.start();
				}catch (Exception e) {
					e.printStackTrace();
				}
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
				pDialog.setContentView(v);
			}
			
			@Override
			protected String doInBackground(String... param) {
				try{
					String url = getString(R.string.connection);
					url += getString(R.string.service_is_valid_partnership);
				
                    // Sends no parameters; the server answers with "valid" and, when it is "0", a
                    // "message".
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    JSONParser jsonParser = new JSONParser();
					json = jsonParser.makeHttpRequestReturnJsonObject(url, "POST", params);
				
					
				}catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(String status) {
				try{
					if(json != null){
						
							try{
								// "1" sets purchase_type before the dialog opens so the later
								// PayPal result is routed; "0" shows the server's reason.
								if(json.getString("valid").equals("1")){
									purchase_type = "paypal";
									if(CommonFunctions.isConnectedToInternet(getContext())){
										
										payWithPaypal();
									}else{
										CommonFunctions.toastShort(getContext(), "No Internet Connection");
									}
									
								}else if(json.getString("valid").equals("0")){

									CommonFunctions.toastLong(getActivity(), json.getString("message"));
								}

							}catch (Exception jee) {
								jee.printStackTrace();
							}
						}else{

							CommonFunctions.toastLong(getActivity(), "Problem in connecting to Internet. Please Try Again Later...");	

						}
					
				}catch (Exception e) {
					e.printStackTrace();
				}
				anim.stop();
				pDialog.dismiss();
				// Cleared last, so further taps on the partnership tile start a new check.
				objAsyncCheckValidPartnership = null;
			}
		}


}
