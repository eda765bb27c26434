/*
 * Drives a three-stage flow for looking up engine oil by vehicle: a menu that sets up ads, a timed
 * loading screen, then a main screen where a vehicle-type radio group, a brand spinner and a model
 * list lead to a details dialog. Control passes from the menu's start button to SplashTask, then
 * startDatabaseLoad, then DatabaseLoadTask, whose onPostExecute builds the main screen. Back from
 * the main screen runs SplashTask again, which returns to the menu, possibly through the
 * interstitial. screenState, vehicleType, selectedRecord and records are shared by these steps and
 * by the runnables posted to handler. records is the same list OilListAdapter shows, so once
 * created it is cleared and refilled in place, never replaced.
 */
package doug.nasc.placas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

import setget.oleo.R;

public class MainActivity extends Activity {
	/**
	 * Starts empty and is set by OilDatabase.prepareDatabase to the database file name.
	 */
	public static String currentDatabaseName = "";
	ListView listView;
	boolean loading;
	OilDatabase database;
	ArrayList<OilRecord> records;
	OilListAdapter adapter;
	LinearLayout adContainer;
	ConsentManager consentManager;
	AdView adView;
	InterstitialAd interstitialAd = null;
	boolean adPending = true;



	/**
	 * Holds STARTING, LOADING or COMPLETE. It stays LOADING while the main screen is shown,
	 * because DatabaseLoadTask never changes it, and onBackPressed uses that to tell the main
	 * screen apart.
	 */
	public  int screenState = 1;
	final int STARTING = 1;
	final int LOADING = 2;
	final int COMPLETE = 3;


	/**
	 * Passed as tipo to every query: 1 from radio_carro, 2 from radio_moto, 3 from radio_caminhao.
	 * ResultUpdater also reads it to choose how product is parsed.
	 */
	int vehicleType = 1; 
	String searchText = "";
	final  MainActivity activity = this;
	/**
	 * Brand picked in the spinner. While it is null, loadModels leaves the list empty.
	 */
	public OilRecord selectedRecord = null;
	/**
	 * Built during activity construction on the main thread, so every runnable posted here runs on
	 * the UI thread.
	 */
	Handler handler = new Handler();


	/**
	 * Refills the model list for selectedRecord's brand and the current vehicleType. The work is
	 * posted with a 50 ms delay rather than run at once.
	 */
	public void loadModels() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				activity.records.clear();
				// searchText starts as "" and is never reassigned here, so in practice only
				// selectedRecord decides whether anything is loaded.
				if (selectedRecord != null && searchText != null) {
					OilRecord results[] = database.loadModels(selectedRecord.brand, activity, vehicleType);
					if (null != results) {
						for (int i = 0; i < results.length; i++) {
							activity.records.add(results[i]);
						}
					}
				}

				adapter.notifyDataSetChanged();
				// listView is assigned in DatabaseLoadTask.onPostExecute, after
				// populateBrandSpinner has already triggered this method.
				listView.setAdapter(adapter);
			}

		}, 50);
	}
	/**
	 * Fills the details dialog's five views from one record. It is posted so that it runs after
	 * the dialog is shown, and it reads the activity's current vehicleType.
	 */
	class ResultUpdater implements Runnable {
		MainActivity activity;
		OilRecord record;
		TextView []resultViews;
		ResultUpdater(MainActivity activity, OilRecord record, TextView []resultViews)
		{
			this.activity = activity; 
			this.record = record;
			this.resultViews = resultViews;
		}

		public void run()
		{
			// Indexed by the numeric codes in a car record's product. Index 0 is what an empty or
			// unparseable token falls back to in the multi-code branch.
			String oilNames[] = {"nada" , "SINTÉTICO 0W20 SN", "SINTÉTICO 5W40 SN 508", "SINTÉTICO 5W40 SN 502", "SINTÉTICO 5W30 SN", "SINTÉTICO 10W40 SM", "SINTÉTICO 5W30 SN/RC", 
					"PERFORMANCE 5W30 SN", "PERFORMANCE 10W30 SL", "PERFORMANCE 10W40 SN", "PERFORMANCE 15W40 SL", "PERFORMANCE 15W50 SL/CI-4", "PROTECTION 15W40 SL", "PROTECTION 20W50 SL", 
					"SINTÉTICO 10W40 E6", "SINTÉTICO 10W40 E4", "PERFORMANCE 15W40 CJ-4", "PERFORMANCE 15W40 CI-4", "ALTA PERFORMANCE 15W40 CI-4", "PROTECTION T5 15W40 CH-4", "SINTÉTICO 5W30 C2/C3"} ;

			String oils = "";	
			// For cars, product holds space-separated codes. For example, "1 4" gives oilNames[1]
			// and oilNames[4], each followed by a newline.
			if (vehicleType == 1) {
				final String arProducts[] = record.product.split(" ");
				if (arProducts.length > 1) {
					for (int i = 0; i < arProducts.length; i++) {
						arProducts[i] = arProducts[i].trim();
						// Stays 0 when the token is empty or fails to parse, so that line becomes
						// oilNames[0].
						int product = 0;
						try {
							if (arProducts[i] != null && arProducts[i].length() > 0) {
								product = Integer.parseInt(arProducts[i]);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						oils += oilNames[product] + "\n";
					}
				}
				else {
					int product = 0;	
					try {
						if (record.product != null &&  record.product.trim().length() > 0)	 {
							product = Integer.parseInt(record.product.trim());
						}
					} catch (Exception e) {
					}
					// A single code that is 0 or unparseable leaves oils empty instead of showing
					// index 0.
					if (product > 0) {
						oils = oilNames[product] ;
					}
				}
			}
			else {
				// Other vehicle types store oil names directly, separated by ';'. For example,
				// "A;B" becomes "A\nB\n".
				String arProducts[] = record.product.split(";");
				if (arProducts.length > 1) {
					for (int i = 0; i < arProducts.length; i++) {
						oils += arProducts[i] + "\n";
					}
				}
				else {
					oils = record.product;
				}
			}



			// Restores accented letters that arrived as U+FFFD. The record itself is changed, so
			// the restored text stays for later displays of the same object.
			if (record.engine.contains("At\ufffd") ) 
				record.engine = record.engine.replaceAll("At\ufffd", "At\u00e9") ;
			if (record.engine.contains("Ap\ufffds") ) 
				record.engine = record.engine.replaceAll("Ap\ufffds", "Ap\u00f3s") ;
			if (record.engine.contains("AP\ufffdS") )
				record.engine = record.engine.replaceAll("AP\ufffdS", "Ap\u00f3s") ;
			// Once this word matches, every U+FFFD in the string is replaced, not only the one in
			// that word.
			if (record.engine.contains("ALEM\ufffdO") )
				record.engine = record.engine.replaceAll("\ufffd", "\u00c3") ;
			if (record.model.contains("S\ufffdrie") )
				record.model = record.model.replaceAll("\ufffd", "\u00e9") ;
			if (record.model.contains("ALEM\ufffdO") )
				record.model = record.model.replaceAll("\ufffd", "\u00c3") ;

			resultViews[0].setText(record.brand);
			resultViews[1].setText(record.model);
			resultViews[2].setText("motor: " + record.engine);
			resultViews[3].setText(record.capacity + " litros");
			resultViews[4].setText(oils);

		}
	}

	/**
	 * Writes s's platform-default-charset bytes as signed decimals, each followed by a space. For
	 * example, "AB" gives "65 66 ". OilDatabase.loadModels applies it twice so the brand matches
	 * the stored marca text, the reverse of decodeBytes applied twice.
	 */
	public String toByteString(String s) {
		String result = "";
		byte bytes[]  = s.getBytes();

		for (int i = 0; i < bytes.length; i++) {
			result += bytes[i] + " ";
		}
		return result;
	}
	/**
	 * Rebuilds the brand spinner for the current vehicleType and empties the model list. Resetting
	 * selectedRecord means no models show until a brand is chosen again.
	 */
	public void populateBrandSpinner() {
		selectedRecord = null;
		final Spinner brandSpinner = (Spinner)findViewById(R.id.spinner1);
		if (this.records == null) {
			this.records = new ArrayList<OilRecord>();
		}
		else {
			// Cleared in place because the adapter holds this same list object.
			this.records.clear();

		}

		if (this.adapter  == null)
			this.adapter = new OilListAdapter(activity, getApplicationContext(), this.records);


		final OilRecord[] brands = database.loadBrands(vehicleType, activity);
		List<String> spinnerList = new ArrayList<String> () ;
		// When loadBrands returns null there are no rows, so the spinner gets no placeholder and
		// no entries.
		if (brands != null) {
			spinnerList.add("Selecione a Marca");
			for (int i = 0; i < brands.length; i++) {
				spinnerList.add(brands[i].brand);
			}
		}

		ArrayAdapter<String> listAdapter = 
				new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerList);
		listAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		brandSpinner.setAdapter(listAdapter);
		brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the placeholder and leaves selectedRecord as it was. Other
				// positions are shifted by one, for example position 3 selects brands[2].
				// loadModels runs in both cases.
				if (position > 0) 
					selectedRecord = brands[position-1];
				loadModels();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * Rebuilds the brands 300 ms later. The radio listeners call it when a type becomes checked.
	 */
	public void scheduleBrandReload()  {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				populateBrandSpinner();
			}

		}, 300);
	}

	/**
	 * Opens the details dialog at full screen width and a minimum height of three quarters of the
	 * screen. For example, 1920 px gives 1920 - 1920/4 = 1440. The fields start blank and are
	 * filled by a posted ResultUpdater.
	 */
	public void showResultDialog(OilRecord record) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenHeight = metrics.heightPixels;
		int screenWidth = metrics.widthPixels;

		final Dialog detailsDialog = new Dialog(this);
		detailsDialog.setCancelable(true);
		detailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		detailsDialog.setContentView(R.layout.side_index_item);

		LinearLayout mainLayout = (LinearLayout)detailsDialog.findViewById(R.id.layPopup);
		mainLayout.setMinimumHeight(screenHeight - screenHeight/4);
		mainLayout.setMinimumWidth(screenWidth);
		
		TextView []resultViews = new TextView[5];

		resultViews[0] = (TextView)detailsDialog.findViewById(R.id.resultMarca);
		resultViews[1] = (TextView)detailsDialog.findViewById(R.id.resultModelo);
		resultViews[2] = (TextView)detailsDialog.findViewById(R.id.resultMotor);
		resultViews[3] = (TextView)detailsDialog.findViewById(R.id.resultCapacidade);
		resultViews[4] = (TextView)detailsDialog.findViewById(R.id.resultOleo);



		Button button = (Button)detailsDialog.findViewById(R.id.btFecharResult);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detailsDialog.dismiss();

			}
		});
		// Each field gets link movement so clickable spans respond, and is blanked and sized to 18
		// dip.
		for (int i = 0; i < resultViews.length; i++) {
			resultViews[i].setMovementMethod(LinkMovementMethod.getInstance());
			resultViews[i].setText("");
			resultViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

		}
		detailsDialog.show();
		
		// Posted rather than run inline, so the texts are set on a later main-thread turn after
		// show().
		handler.post(new ResultUpdater(this, record, resultViews));

		
	}

	/**
	 * Sets LOADING before starting the task. Nothing advances the state afterwards, so back on the
	 * main screen takes the LOADING branch of onBackPressed.
	 */
	public void startDatabaseLoad() {

		screenState =LOADING;
		MainActivity.DatabaseLoadTask task = new MainActivity.DatabaseLoadTask();
		task.execute("");
	}
	/**
	 * Sets COMPLETE, a state in which onBackPressed does nothing, while the loading layout is up.
	 */
	public void showLoadingScreen () {
		screenState = COMPLETE;
		setContentView(R.layout.loading);
	}
	/**
	 * Sets up the banner and interstitial only on the first call, since both are guarded by null
	 * checks, then shows the menu layout and wires its buttons. SplashTask and the interstitial
	 * listener call it again each time the user comes back to the menu.
	 */
	public void showMenu () {

		
		if ( adView == null ) {
			// Caps ad content rating at G for later requests, before the SDK is initialised.
			RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
			builder.setMaxAdContentRating("G");
			RequestConfiguration configuration = builder.build();

			MobileAds.setRequestConfiguration(configuration);
			// Gives adView a value right away, so DatabaseLoadTask has a view to attach even
			// before the initialisation callback replaces it with a configured one.
			adView = new AdView(this);
			MobileAds.initialize(this, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {

					adView = new AdView(activity);
					adView.setAdSize(AdSize.g);
					adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
					AdRequest adRequest = new AdRequest.Builder().build();
					// Start loading the ad in the background.
					adView.loadAd(adRequest);
				}


			});
		}


		if (interstitialAd == null) {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

			interstitialAd.setAdListener(new AdListener() {
				// When the listener's f callback fires, the menu is rebuilt.
				@Override
				public void f() {
					showMenu();
				}
			});



			AdRequest adRequest = new AdRequest.Builder().build();
			// Begin loading your interstitial.
			interstitialAd.loadAd(adRequest);

		}




		// On the menu, back finishes the activity.
		screenState =STARTING;
		setContentView(R.layout.menu);

		Button btStart = (Button)this.findViewById(R.id.btStart);
		btStart.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View view) {
				// The new task captures screenState, which was just set to STARTING, so it runs in
				// menu mode.
				SplashTask splashTask = new SplashTask();
				splashTask.execute("");

			}
		});

		Button btFechar = (Button)this.findViewById(R.id.btFechar);
		btFechar.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View view) {
				finish();

			}
		});

		Button revoke = (Button)this.findViewById(R.id.revokeButton);
		revoke.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				consentManager.requestConsent("REVOKE", "YES, Continue.", false);
			}
		});

		// Reads consentManager, so onCreate must create it before this method runs.
		if (consentManager.hideRevoke) {
			revoke.setVisibility(View.GONE);

		}



		Button btAtualizar = (Button)this.findViewById(R.id.btAtualizar);
		// Shows a non-cancelable about dialog whose only button just closes it.
		btAtualizar.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View view) {
				new AlertDialog.Builder(activity)
				.setTitle("Sobre")
				.setMessage("Ajuda para encontrar o óleo do motor do veículo bem como a quantidade. ***ANTES*** de trocar, você deve consultar o manual do veículo.")
				.setCancelable(false)
				.setNegativeButton("ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				})

				.show();

			}
		});

	}

	/**
	 * In STARTING (the menu) back exits. In LOADING (the main screen) it runs a 2000 ms loading
	 * screen that ends at the interstitial or the menu. In COMPLETE (the loading screen) it is
	 * ignored.
	 */
	@Override
	public void onBackPressed() {
		if(  screenState == STARTING) {
			finish();

		}
		else if (  screenState == LOADING) {
			SplashTask splashTask = new SplashTask();
			splashTask.execute("");
		}

	}

	/**
	 * Sets no content view itself. It only creates and initialises consentManager, which showMenu
	 * later reads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		consentManager = new ConsentManager(this);
		consentManager.init();
	}


	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}


	/**
	 * Shows the loading layout for a fixed time, then continues from the state captured at
	 * construction. From the menu it waits 1200 ms and starts the database load. Otherwise it
	 * waits 2000 ms and then goes to the interstitial or the menu.
	 */
	class SplashTask extends AsyncTask<String, Void, String> {
		public int mode = STARTING;

		public SplashTask() {
			// Captured before onPreExecute sets screenState to COMPLETE, so mode keeps the
			// caller's state.
			mode = screenState;
		}

		@Override
		protected void onPreExecute() {
			showLoadingScreen();
		}

		@Override
		protected String doInBackground(String... search) {
			try {
				Thread.sleep(mode == STARTING? 1200 : 2000);
			} catch (InterruptedException e) {
			}

			return null;
		}


		protected void onPostExecute(String result) {
			if (mode ==STARTING) {
				startDatabaseLoad();

			}
			else if (adPending && interstitialAd.b()  ) {
				adPending =false;
				interstitialAd.i();
			}
			else 
				showMenu();


		}
	}

	/**
	 * The constructor runs on the caller's thread, resets vehicleType to cars and creates a new
	 * OilDatabase. doInBackground waits 800 ms, then recopies the database off the UI thread, and
	 * onPostExecute builds the main screen.
	 */
	class DatabaseLoadTask extends AsyncTask<String, Void, String> {

		public DatabaseLoadTask() {
			vehicleType = 1; // car
			database = new OilDatabase(activity);
		}

		@Override
		protected void onPreExecute() { 
		}

		@Override
		protected String doInBackground(String... search) {
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
			}

			database.prepareDatabase();
			return null;
		}

		protected void onPostExecute(String result) {

			setContentView(R.layout.activity_main);
			adContainer = (LinearLayout) activity.findViewById(R.id.adMob); 

			// A view can have only one parent, so the AdView is detached from an earlier screen's
			// container before it is added to the new one.
			if(adView.getParent()!=null)
				((LinearLayout)adView.getParent()).removeView(adView);
			adContainer.addView(adView); 

			
			 // Runs before listView is assigned below. loadModels touches listView only from a
			 // runnable posted 50 ms later.
			 populateBrandSpinner(); 

			RadioButton rbCar = (RadioButton)MainActivity.this.findViewById(R.id.radio_carro);
			RadioButton rbMoto = (RadioButton)MainActivity.this.findViewById(R.id.radio_moto);
			RadioButton rbTruck = (RadioButton)MainActivity.this.findViewById(R.id.radio_caminhao);

			// Only the newly checked button acts. The button that becomes unchecked also gets a
			// callback, with isChecked false, and it is ignored.
			rbCar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {			
					if(isChecked == true) {
						vehicleType = 1;
						scheduleBrandReload();
					}
				}
			});


			rbMoto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {			
					if(isChecked == true) {
						vehicleType = 2;
						scheduleBrandReload();
					}
				}
			});

			rbTruck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {			
					if(isChecked == true) {
						vehicleType = 3;
						scheduleBrandReload();
					}
				}
			});


			activity.listView = (ListView)activity.findViewById(R.id.listView);
			activity.loading = false; 

		}

	}

}
