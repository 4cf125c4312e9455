/*
 * Hosts the game's OpenGL surface and GameEngine, plus the start menu, sound toggles, banner and
 * interstitial ads, the in-app purchase that removes ads, and Play Games leaderboards. The screen
 * field tracks state: 0 for the start menu, 1 for play, and 2 while an interstitial is shown. Back
 * presses, ad callbacks and lifecycle methods move between these states. Static fields expose
 * display size, density and tablet status to other classes. The billing service connects
 * asynchronously, restores a prior ad removal and is unbound on destroy.
 */
package com.belvera.zombiehop;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.util.ArrayList;

public class MainActivity extends BaseGameActivity implements View.OnClickListener {
	// Screen height and width to base drawing and loading on
	public static int width;
	public static int height;
	public static Display display;
	public static String PACKAGE_NAME;
	public static float logicalDensity;
	/**
	 * Set to true only when the tile drawable decodes 100 pixels wide.
	 */
	public static boolean tablet;
	private MediaPlayer music;
	private boolean musicPaused;
	public static boolean paused;
	
    IInAppBillingService mService;
    /**
     * Set by a restored purchase in onServiceConnected or by a successful purchase result. While
     * true, displayInterstitial shows nothing.
     */
    public boolean removeAds;
    
	// Holds the OpenGL surface
	private MyGLSurfaceView glSurfaceView;
	private GameEngine gEngine;	

	/**
	 * 0 start menu, 1 playing, 2 interstitial on screen.
	 */
	private int screen = 0;	
	
	private InterstitialAd interstitial;
	
	private boolean signedIn;
	
	GoogleApiClient mClient;
	CheckBox soundsBox;
	CheckBox expertBox;
	
   @Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getGameHelper().setMaxAutoSignInAttempts(1);
		setRequestedClients( BaseGameActivity.CLIENT_GAMES );
		super.onCreate( savedInstanceState );
		setContentView( R.layout.main_game_layout );
		
		// Binds Play Store billing. mService stays null until onServiceConnected runs, and that
		// callback restores owned purchases.
		bindService(new
	            Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
	            mServiceConn, Context.BIND_AUTO_CREATE);
		
		findViewById( R.id.startBtn).setOnClickListener(this);
		findViewById( R.id.soundOn).setOnClickListener(this);
		findViewById( R.id.soundOff).setOnClickListener(this);
		findViewById( R.id.leaderboards ).setOnClickListener(this);
		findViewById( R.id.remove_ads ).setOnClickListener(this);
		
        if ( this.removeAds ) {
            findViewById(R.id.adView).setVisibility(View.GONE);
        }
		
		// Get tracker.
		Tracker t = ((ZombieApplication) this.getApplication()).getTracker(
		    ZombieApplication.TrackerName.APP_TRACKER);

	    // Set screen name.
	    t.setScreenName("MainAcitivty");

	    // Send a screen view.
	    t.send(new HitBuilders.AppViewBuilder().build());
	    
		((ZombieApplication)this.getApplication()).onResume();
		
		// Disable status bar
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN );
		
		// Get screen width and height and store for easy access
    	display = getWindowManager().getDefaultDisplay();
    	width = display.getWidth();
    	height = display.getHeight();
    	
    	PACKAGE_NAME = getApplicationContext().getPackageName();
    	
    	// Find screen density
    	DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        logicalDensity = metrics.density;
        
        // Find device type from the tile image size
        Bitmap test = BitmapFactory.decodeResource(getResources(), R.drawable.tile);
        // The decoded pixel width of the tile drawable selects the device class.
        if ( test.getWidth() == 100 ) {
        	tablet = true;
        }
		
		// Find our GL surface for later use
		glSurfaceView = (MyGLSurfaceView) findViewById( R.id.glSurfaceViewID );
		// Expert mode comes from the launching intent and defaults to false.
		boolean expertMode = getIntent().getBooleanExtra("expert", false);
		// Set up the game engine
		gEngine = new GameEngine( this, getResources(), expertMode, ((ZombieApplication)getApplication()).musicEnabled());
		
		// Give glSurfaceView a GameEngine to talk to
		glSurfaceView.setGameEngine( gEngine );
		
		// Initialize renderer
		glSurfaceView.setRenderer( new GLRenderer( gEngine, this ) );
		

        adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            	// Raises the banner above the GL surface once it has loaded.
            	adView.bringToFront();
            }});
        
		interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId( "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" );
		
	    adRequest = new AdRequest.Builder().build();
	    interstitial.loadAd( adRequest );
	    
	    // Closing an interstitial drops straight into play: resume, hide the menu, and set screen
	    // to 1.
	    interstitial.setAdListener(new AdListener() {
	    	@Override
	    	public void onAdClosed() {
	    		gEngine.resume();
	    		findViewById( R.id.start_screen ).setVisibility(View.INVISIBLE);
	    		screen = 1;
	    		
	    	}});
	    // Flips the engine's pause state once setup is done; the start button later calls resume.
	    gEngine.togglePause();
    } // End onCreate()
   
   ServiceConnection mServiceConn = new ServiceConnection() {
	    
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       mService = null;
	   }
	   
	   @Override
	   public void onServiceConnected(ComponentName name,
	           IBinder service) {
	       mService = IInAppBillingService.Stub.asInterface(service);
	       try {
			// Asks API version 3 for owned "inapp" items with no continuation token, so only the
			// first page is read. A response code of 0 means success.
			Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null );
			int response = ownedItems.getInt("RESPONSE_CODE");
	        if (response == 0) {
	           ArrayList<String> ownedSkus =
	              ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	           ArrayList<String> purchaseDataList =
	              ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	           ArrayList<String> signatureList =
	              ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
	           String continuationToken =
	              ownedItems.getString("INAPP_CONTINUATION_TOKEN");
	           
	           for (int i = 0; i < purchaseDataList.size(); ++i) {
	               // The SKU and purchase-data lists are parallel, so index i refers to the same
	               // item in each.
	               if ( ownedSkus.get(i).equals("remove_ads") ) {
	            	   removeAds = true;
	            	   findViewById(R.id.remove_ads).setVisibility(View.GONE);
	               }
	           }
	        }
	       } catch (RemoteException e) {
			e.printStackTrace();
		}
	   }
   };
   
   @Override
   public void onBackPressed() {
	   // From play, back returns to the start menu and sets showMain. From an interstitial it only
	   // sets screen to 1, without resuming. From the menu, the default back handling runs.
	   if ( screen == 1 ) {
		   screen = 0;
		   gEngine.showMain = true;
		   findViewById(R.id.start_screen).setVisibility(View.VISIBLE);
		   findViewById(R.id.start_screen).bringToFront();
	   } else if ( screen == 2 ) {
		   screen = 1;
	   } else {
		   super.onBackPressed();
	   }
   }

   @Override
   protected void onStart() {
      super.onStart();
   }

   @Override
   protected void onResume() {
	  super.onResume();
      // GLSurfaceView needs these calls to pause and restart its render thread and GL context.
      glSurfaceView.onResume();   // Observe the lifecycle
      // The engine is resumed only if a game was on screen, so the menu stays paused after
      // returning.
      if ( screen == 1 ) {
    	  gEngine.resume();
      }
      ((ZombieApplication)getApplication()).onResume();      
   }

   @Override
   protected void onPause() {
	  ((ZombieApplication)getApplication()).onPause();
	  super.onPause();
      glSurfaceView.onPause();    // Observe the lifecycle
      // Pauses the engine whatever the screen state is.
      gEngine.pause();
   }
   
   @Override
   protected void onStop() {
      super.onStop();
   }   
   
   @Override
   protected void onDestroy() {
      super.onDestroy();
      gEngine.release();
      // mService is non-null only while connected, so this skips unbinding when no connection was
      // made or it was lost.
      if (mService != null) {
          unbindService(mServiceConn);
      }
   }   	
	
	@Override
	public void onClick(View v) {
		// Starts a normal-mode game: resets before resuming so the first frame sees a fresh game.
		if ( v.getId() == R.id.startBtn ) {
			screen = 1;
			gEngine.setMode( false );
			gEngine.reset();
			findViewById( R.id.start_screen).setVisibility(View.INVISIBLE);
			gEngine.resume();
		}
		// The visible button shows the current sound state, so tapping soundOff turns sound on and
		// swaps to soundOn, and the reverse below.
		if ( v.getId() == R.id.soundOff ) {
			((ZombieApplication)getApplication()).startMusic();
			gEngine.soundsOn = true;
			findViewById(R.id.soundOff).setVisibility(View.INVISIBLE);
			findViewById(R.id.soundOn).setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.soundOn ) {
			((ZombieApplication)getApplication()).stopMusic();
			gEngine.soundsOn = false;
			findViewById(R.id.soundOff).setVisibility(View.VISIBLE);
			findViewById(R.id.soundOn).setVisibility(View.INVISIBLE);			
		} else if (v.getId() == R.id.leaderboards ) {
			// Request code 1; onActivityResult passes it on to the superclass.
			startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
					getApiClient(), getString(R.string.leaderboard_normal)),
					1);
		}
		if (v.getId() == R.id.remove_ads) {
			Bundle buyIntentBundle = null;
            try {
                // The purchase result comes back to onActivityResult with request code 1001. An
                // empty developer payload is sent.
                buyIntentBundle = mService.getBuyIntent(3, getPackageName(), // 3 = version
                        "remove_ads", "inapp", ""); // product id
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
                        Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }

		}
	}
	
	/**
	 * True once the current interstitial has finished loading.
	 */
	public boolean adLoaded() {
		return interstitial.isLoaded();
	}
	
	/**
	 * Safe to call from the render thread because the work is posted to the UI thread. It shows
	 * the ad, pauses the engine, sets screen to 2 and preloads the next ad. Closing the ad resumes
	 * play through the listener set in onCreate.
	 */
	public void displayInterstitial() {
		if ( !removeAds ) {
			runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		        	if ( interstitial.isLoaded() ) {
		        		interstitial.show();
		        		gEngine.pause();
		        		screen = 2;
		        		
		        		AdRequest adRequest = new AdRequest.Builder().build();

		                // Begin loading the next interstitial.
		                interstitial.loadAd(adRequest);
		        	}
		        }
			 });
		}
	}
	
	    ///////////////////////////////// Device Input functions /////////////////////////////////////////////

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// Key 1 starts a jump on press and stops it on release. Both handlers still pass the event
		// to the default handling.
		if ( KeyEvent.KEYCODE_1 == event.getKeyCode() ){
			gEngine.jump();
		} 
	    return super.onKeyDown( keyCode, event );
	}
	
	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event ) {
		if ( KeyEvent.KEYCODE_1 == event.getKeyCode() ){
			gEngine.stop_jump();
		}
		return super.onKeyUp( keyCode, event );
	}

	@Override
	public void onSignInFailed() {
		
	}

	@Override
	public void onSignInSucceeded() {
		// The leaderboard button appears only after sign-in, and signedIn gates score submission.
		findViewById(R.id.leaderboards).setVisibility(View.VISIBLE);
		signedIn = true;
	}
	
	public void showMessage( String message ) {
		Context context = getApplicationContext();
		CharSequence text = message;
		int duration = Toast.LENGTH_SHORT;		
		Toast toast = Toast.makeText( context, text, duration );
		toast.show();
	}
	
	public int getCurrentScreen() {
		return screen;
	}
	
	/**
	 * Picks the expert or normal leaderboard; does nothing while signed out.
	 */
	public void updateHighScore( boolean expert, int score ) {
		String lb_id;
		if ( signedIn ) {
			if ( expert ) {
				lb_id = getString( R.string.leaderboard_expert );
			} else {
				lb_id = getString( R.string.leaderboard_normal );
			}
			Games.Leaderboards.submitScore(getApiClient(), lb_id, score );
		}
	}
	
	/**
	 * Hides the background placeholder on the UI thread, so it can be called from other threads.
	 */
	public void hidePlaceHolder() {
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	findViewById(R.id.background_holder).setVisibility(View.INVISIBLE);
	        }
		 });
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   // For the purchase request, marks ads as removed and hides the purchase button when the
	   // result is RESULT_OK.
	   if (requestCode == 1001) { 
	       int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
	       String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
	       String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

	       if (resultCode == RESULT_OK) {
	          // Successful purchase
	    	   findViewById(R.id.remove_ads).setVisibility(View.GONE);
	    	   removeAds = true;
	       }           
	    }
	   super.onActivityResult(requestCode, resultCode, data);
	}
    /**
     * The banner ad, assigned in onCreate and raised by its load listener.
     */
    AdView adView;
}
