/*
 * Runs one endless-runner session on OpenGL ES: `Update` advances the world once per frame and
 * `Draw` renders it through `MapRenderer` plus `GLText` score lines. `getNextItem` places
 * obstacles and power-ups ahead of the player, and enemies spawn as the map scrolls. The entity
 * lists and the two removal-index lists are handed to `MapRenderer` and drained in `Update`, which
 * nulls entries and advances `eStart`/`tStart` so later loops skip them. `initDraw` must run on
 * the GL thread before `Draw`, since it creates `glText` and sets `floor`. On death, run totals
 * and scores are written to `SharedPreferences` and the run restarts.
 */
package com.belvera.zombiehop;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.GLUtils;
import android.view.MotionEvent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Runs the game: spawns obstacles, enemies and power-ups, handles collisions,
 * input and score bookkeeping, and draws the scene.
 */
public class GameEngine
{

	/**
	 * Ground line in pixels, set in initDraw from tileMap.bgHeight + 5; every spawn and the floor
	 * clamp in checkTileCollisions measure from it.
	 */
	public int floor;
	/**
	 * While true, Update skips all run logic and only animates the main-screen walkers.
	 */
	public boolean paused;
	public boolean drawing;
	public boolean showMain;
	/**
	 * Removed enemies are replaced by null rather than deleted, so queued indexes and the eStart
	 * skip index stay valid.
	 */
	private ArrayList<Enemy> enemies = new ArrayList<Enemy>(50);
	private ArrayList<Tiki> tikis = new ArrayList<Tiki>();
	private ArrayList<Integer> tikisToRemove = new ArrayList<Integer>();
	private ArrayList<Integer> enemiesToRemove = new ArrayList<Integer>();
	private ArrayList<Bike> bikes = new ArrayList<Bike>(10);
	private ArrayList<FatGuy> fatguys = new ArrayList<FatGuy>(10);
	private MediaPlayer jump;
	private MediaPlayer bike; 
	private Context context;
	private GLText glText;
	private boolean fatguyOn;
	private boolean bikePaused;
	private int width;
	private int height;
	/**
	 * A divisor, not a speed: horizontal velocity is (int)(tileSize / dx_vel), so a larger value
	 * runs slower; with tileSize 64, 8.5 gives 7 px and 7.0 gives 9 px per update.
	 */
	private float dx_vel = 8.5f;
	boolean soundsOn;
	boolean expertMode;
	int checkX;
	int checkY;
	/**
	 * Incremented once per removed enemy; the enemy loops start here, so entries before it are
	 * never visited.
	 */
	public int eStart = 0;
	public int tStart = 0;
	/**
	 * Lets the first Update hide the activity's placeholder exactly once.
	 */
	public boolean firstDraw = true;
	private int tileSize;
	Random rand = new Random();
	/**
	 * Minimum spacing in feet between power-ups, checked in getNextItem; the constructor and
	 * setMode overwrite this initial value.
	 */
	private int pUDistance = 1900; 	
	/**
	 * Scroll distance in pixels between enemy spawns during a run.
	 */
	private int zDistance = 1500; 
	private int newX;
	private int newY;

	/**
	 * World x of the last bike or fat guy placed; 0 means none yet, which lifts the spacing rule.
	 */
	private int last_powerupX;
	int tikiX;
	int tikiY;
	private String previousRunText = "";
	private String highScoreString = "";
	private String currRunString = "";
	int score_right;
	int frames = 0;
	/**
	 * Tile column where the next generated 5-tile slot starts; 32 leaves the opening stretch
	 * empty.
	 */
	private int currItemX = 32;
	
	public Player player;

	private Resources res;
	
	public Tiki basetiki;
	public Enemy baseenemy;
	public Player baseplayer;
	public TileMap tileMap;
	private MapRenderer mapRenderer;
	public Bike basebike;
	public FatGuy basefatguy;
	int tikiWidth;
	int tikiHeight;
	/**
	 * Right edge for the running score; Draw subtracts score_right so the text ends here.
	 */
	int rightTAlign;
	
	SoundPool sp;
	int[] soundIds = new int[10];
	
	Paint yellow_paint;
	Paint grey_paint;
	
	/**
	 * Each of these stores stores a single int under "key"; a missing value reads as 0.
	 */
	SharedPreferences total_feet;
	SharedPreferences total_runs;
	SharedPreferences next_ad_feet;
	SharedPreferences next_ad_run;
	SharedPreferences.Editor next_ad_run_editor;
	SharedPreferences.Editor next_ad_feet_editor;
	SharedPreferences.Editor total_runs_editor;
	SharedPreferences.Editor total_feet_editor;
	SharedPreferences	hs_prefs;
	SharedPreferences.Editor high_score_editor;
	int highscore;
	SharedPreferences	lr_prefs;
	SharedPreferences.Editor last_run_editor;
	
	Tracker t;
	
	/**
	 * Construct It.
	 */
	public GameEngine(Context context, Resources res, boolean expertMode, boolean soundsOn) {
		
		this.res = res;
		this.context = context;
		this.expertMode = expertMode;
		this.soundsOn = soundsOn;

		// The context must be a MainActivity whose application is a ZombieApplication, or these
		// casts throw ClassCastException.
		ZombieApplication application = (ZombieApplication) ((MainActivity)context).getApplication();
	    t = application.getTracker(ZombieApplication.TrackerName.APP_TRACKER);

		yellow_paint = new Paint();
		yellow_paint.setColor(Color.YELLOW);
		yellow_paint.setStyle(Paint.Style.FILL); 
		yellow_paint.setTextSize(36);
	
		grey_paint = new Paint();
		grey_paint.setColor(Color.GRAY);
		grey_paint.setStyle(Paint.Style.FILL); 
		grey_paint.setTextSize(36); 
		
		tileMap = new TileMap(res, context);
		tileSize = tileMap.getTileSize();
		jump = MediaPlayer.create(context, R.raw.jump);
		bike = MediaPlayer.create(context, R.raw.bike);
		
		jump.setVolume(0.5f, 0.5f);
		bike.setVolume(0.5f, 0.5f);
		bike.setLooping(true);
		// Short effects go through SoundPool (up to 10 streams); the looping bike sound also has a
		// MediaPlayer so it can be paused and resumed.
		sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundIds[0] = sp.load(context, R.raw.bike, 1);
		soundIds[1] = sp.load(context, R.raw.jump, 1);
		soundIds[2] = sp.load(context, R.raw.fatguy, 1);
		
		if(MainActivity.tablet == true) {
			basetiki = new Tiki(R.drawable.tiki, R.xml.tiki_tablet, context, tileSize, 0, 0);
			baseenemy = new Enemy(R.drawable.zombie, R.xml.zombie_tablet, context, 0, 0, tileSize, dx_vel);
			baseplayer = new Player(R.drawable.playersprite, R.xml.player_tablet, context, tileSize, dx_vel);
			basebike = new Bike(R.drawable.dirtbike, R.xml.bike_tablet, context, tileSize, 0, 0);
			basefatguy = new FatGuy(R.drawable.fat_guy, R.xml.fat_guy_tablet, context, tileSize, 0, 0, dx_vel);
		}
		else {
			basetiki = new Tiki(R.drawable.tiki, R.xml.tiki, context, tileSize, 0, 0);
			baseenemy = new Enemy(R.drawable.zombie, R.xml.zombie, context, 0, 0, tileSize, dx_vel);
			baseplayer = new Player(R.drawable.playersprite, R.xml.player, context, tileSize, dx_vel);
			basebike = new Bike(R.drawable.dirtbike, R.xml.bike, context, tileSize, 0, 0);
			basefatguy = new FatGuy(R.drawable.fat_guy, R.xml.fat_guy, context, tileSize, 0, 0, dx_vel);
		}
		// From here on tileSize is the tiki width, so item spacing, velocities and text layout use
		// it, while the sprites above were built with the tile map's size.
		tileSize = basetiki.getWidth();
		tikiWidth = basetiki.getWidth();
		tikiHeight = basetiki.getHeight();
		
		// The playable sprite is a copy of the template; mode setters below act on this copy.
		player = new Player(baseplayer, context, tileSize);

		mapRenderer = new MapRenderer(player, enemies, bikes, fatguys, tikis, tikisToRemove, enemiesToRemove, this, tileMap);
		rightTAlign = MainActivity.width - (tileSize/5);
		
		total_feet = context.getSharedPreferences("total_feet", Context.MODE_PRIVATE);
		total_runs = context.getSharedPreferences("total_runs", Context.MODE_PRIVATE);
		next_ad_feet = context.getSharedPreferences("next_ad", Context.MODE_PRIVATE);
		next_ad_run = context.getSharedPreferences("next_ad_run", Context.MODE_PRIVATE);
		
		next_ad_run_editor = next_ad_run.edit();
		next_ad_feet_editor = next_ad_feet.edit();
		total_runs_editor =	total_runs.edit();
		total_feet_editor =	total_feet.edit();
		
		// Seeds the thresholds on first launch: the first trigger comes at 5000 total feet or 4
		// total runs.
		if(next_ad_feet.getInt("key", 0) == 0) {
			next_ad_feet_editor.putInt("key", 5000);
			next_ad_feet_editor.commit();
		}
		
		if(next_ad_run.getInt("key", 0) == 0) {
			next_ad_run_editor.putInt("key", 4);
			next_ad_run_editor.commit();
		}
		
		// High scores are kept in a separate store per mode.
		if(expertMode == true) {
			hs_prefs = context.getSharedPreferences("expert_highScore", Context.MODE_PRIVATE);
		}
		else {
			hs_prefs = context.getSharedPreferences("normal_highScore", Context.MODE_PRIVATE);
		}
		high_score_editor = hs_prefs.edit();
		
		highscore = hs_prefs.getInt("key", 0);
		highScoreString = "Best :"+highscore+"ft";
		lr_prefs = context.getSharedPreferences("lastScore", Context.MODE_PRIVATE);
		last_run_editor = lr_prefs.edit();
		
		int lastrun = lr_prefs.getInt("key", 0);
		previousRunText = "Last: " + lastrun + "ft";
		
		startTime = System.nanoTime();
		frameString = "fps: 0";
		
		// Mode tuning must follow player creation, because these setters delegate to player;
		// setMode repeats the same values.
		if(expertMode == true) {
			dx_vel = 7.0f;
			setGravity(1.3f);
			setJumpHeight(4.5f);
			zDistance = 1000;
			pUDistance = 2500; 
			setVarJump(true);
			setVarJumpCutoff(2.0f);
		}
		else {
			dx_vel = 8.5f;
			setGravity(1.0f);
			setJumpHeight(3.5f);
			zDistance = 1500;
			pUDistance = 2000; 
			setVarJump(false);
		}
		setRunSpeed(dx_vel);
		
		// Decoded only to size the icon quad, whose top edge sits at tileSize/5 + 64, the same y
		// as the "Last" text in Draw.
		Bitmap playicon = BitmapFactory.decodeResource(context.getResources(),
				  R.drawable.ic_play_games_badge_green);
		iconWidth = playicon.getWidth();
		iconHeight = playicon.getHeight();
		icon_vertices = new float[] {
				
			tileSize/5, tileSize/5+64, 0.0f,
			tileSize/5, tileSize/5 + 64 + iconHeight, 0.0f,
			tileSize/5 + iconWidth, tileSize/5+64, 0.0f,
			tileSize/5 + iconWidth, tileSize/5 + 64 + iconHeight, 0.0f,
		};
		 
		// GL needs a direct, native-order buffer; 4 bytes per float.
		ByteBuffer vbb = ByteBuffer.allocateDirect(icon_vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		iconVertexBuffer = vbb.asFloatBuffer();
		iconVertexBuffer.put(icon_vertices);
		iconVertexBuffer.position(0);
		
	}
	
	/**
	 * Per-frame step with three paths: a pending showMain request, a running game (spawn, move,
	 * collide, generate, drain removals, or record a death), or the paused main screen.
	 */
	public void Update()  {
		if(firstDraw == true) {
			((MainActivity)context).hidePlaceHolder();
			firstDraw = false;
		}
		frames++;
   	 	// One-shot flag, cleared before the call so the reset runs once.
   	 	if(showMain == true) {
   	 		showMain = false;
   	 		showMain();
   	 	}
   	 	else {
   	 		if(paused == false) {	    	 		
   	 			if(player.isAlive() == true && this.paused == false) {
   	   	 			// The offset grows more negative as the map scrolls, so -offset / zDistance
   	   	 			// counts spawns due; at offset -3200 with zDistance 1500 that is 2, and with 2
   	   	 			// enemies listed (nulls count) a third is added at world x 3220.
   	   	 			if(mapRenderer.getOffsetX()/-zDistance > enemies.size()-1) {
   	   	 				enemies.add(new Enemy(baseenemy, -(mapRenderer.getOffsetX()) + 20, floor-baseenemy.getHeight(), context, tileSize));
   	  				}
   	
   	   	 			mapRenderer.update(eStart, tStart);
   	   	 			checkSpriteCollisions();
   	   	 			
   	   	 			// When the player is within 64 tiles of the frontier, 32 slots of 5 tiles each
   	   	 			// (160 tiles) are generated; at the start, currItemX 32 jumps to 192.
   	   	 			if(player.getX()/tileSize > currItemX - 64) {
   	   	 				for(int j=0; j<2; j++) {
   	   	 					for(int i=0; i<16; i++){
   	   	   	 					getNextItem();
   	   	 					}
   	   	 				}
   	   	 			}
   	 					   	 			
	   				// Distance shown is x / 12 with "ft", e.g. x 6000 gives "500ft"; summing glyph
	   				// widths lets Draw right-align it.
	   				currRunString = player.getX()/12 + "ft";
	   				score_right = 0;
	   				for(char c : currRunString.toCharArray())
	   					score_right += glText.getCharWidth(c);
					// Removal queues are drained only after update and collision passes, so
					// indexes never shift while those loops run.
					for(int i=0; i<tikisToRemove.size(); i++) {
						tikis.set(tikisToRemove.get(i), null);
						tStart++;
					}
					tikisToRemove.clear();
					for(int i=0; i<enemiesToRemove.size(); i++) {
						enemies.set(enemiesToRemove.get(i), null);
						eStart++;
					}
					enemiesToRemove.clear();

				}
				else {
					// Entered once per death, because reset() below makes the player alive again.
					if(player.isAlive() == false) {
						total_runs_editor.putInt("key", total_runs.getInt("key", 0)+1);
						total_runs_editor.commit();
						total_feet_editor.putInt("key", total_feet.getInt("key", 0)+(player.getX()/12));
						total_feet_editor.commit();
						
						// When either total reaches its threshold, both thresholds move past the
						// new totals (+5000 ft, +4 runs); with 4 runs against threshold 4, the
						// next trigger is at 8.
						if(total_runs.getInt("key", 0) >= next_ad_run.getInt("key", 0) ||
								total_feet.getInt("key", 0) >= next_ad_feet.getInt("key", 0)) {
							next_ad_feet_editor.putInt("key", total_feet.getInt("key", 0)+5000);
							next_ad_feet_editor.commit();
							next_ad_run_editor.putInt("key", total_runs.getInt("key", 0)+4);
							next_ad_run_editor.commit();
							((MainActivity)context).displayInterstitial();
						}
						// A new best is written to the current mode's store and reported to the
						// analytics tracker.
						if(player.getX()/12 > highscore) {
							highscore = player.getX()/12;

							high_score_editor.putInt("key", player.getX()/12);
							high_score_editor.commit();
							highScoreString = "Best :"+highscore+"ft";
							if(expertMode == true) {
								t.send(new HitBuilders.EventBuilder().setCategory("Expert Scores").setAction("Added").setLabel("High").setValue(player.getX()/12).build());
							}
							else {
								t.send(new HitBuilders.EventBuilder().setCategory("Normal Scores").setAction("Added").setLabel("High").setValue(player.getX()/12).build());
							}
						}
						((MainActivity)context).updateHighScore(expertMode, highscore);
						last_run_editor.putInt("key", player.getX()/12);
						last_run_editor.commit();
						if(expertMode == true) {
							t.send(new HitBuilders.EventBuilder().setCategory("Expert Scores").setAction("Added").setLabel("Last Run").setValue(player.getX()/12).build());
						}
						else {
							t.send(new HitBuilders.EventBuilder().setCategory("Normal Scores").setAction("Added").setLabel("Last Run").setValue(player.getX()/12).build());
						}

						previousRunText = "Last: " + (player.getX()/12) + "ft";
						// Restarts immediately without pausing, unlike showMain.
						reset();
					}
				}
   	   	 	}
   	   	 	else {

   	 			// main screen: zombies keep walking in the background
   	 			if(((MainActivity)context).getCurrentScreen() == 0) {
   	 				// Slow stroll speed; tileSize 64 gives 1 px per update through integer
   	 				// division.
   	 				baseenemy.setXVelocity(tileSize/50);
   	 				if(enemies.size() == 0 || frames%240 == 0) {
   	 					enemies.add(new Enemy(baseenemy, -150, floor-baseenemy.getHeight(), context, tileSize));
   		 				enemies.get(enemies.size()-1).setOffset(mapRenderer.getOffsetX(), 0);
   	 				}
   	 				for(int i=0; i<enemiesToRemove.size(); i++) {
	 	 					enemies.set(enemiesToRemove.get(i), null);
	 	 					eStart++;
	 	 			}
	 	 			enemiesToRemove.clear();
	 	 			
	   	 			// Floor handling and movement for walkers come from checkTileCollisions with
	   	 			// the tiki check off.
	   	 			for(int i =eStart; i<enemies.size(); i++) {
	 	 				if(enemies.get(i) != null) {
	 	 					enemies.get(i).setCurrXVelocity(enemies.get(i).getXVelocity());
	 	 					checkTileCollisions(enemies.get(i), false);
	 	 				}
	 	 			}
	   	 			mapRenderer.update(eStart, tStart);

   	 			}
   	 		}
   	 	}

	}
	
	private void removeDeadSprites() {
		
	}

	private void powerUpCollisions() {
		
	}

	public void checkReverseGravCollisions()  {

    }

    /**
     * Moves the player first, then resolves pickups and enemy contact against its new position.
     */
    private void checkSpriteCollisions()  {

    	checkTileCollisions(player, true);
    	// Each update that the player overlaps a bike calls addBike and starts the bike loop when
    	// sound is on.
    	for(int i=0; i<bikes.size(); i++) {
    		if(player.hasCollided(bikes.get(i)) == true && player.isAlive() == true) {
    			player.addBike();
    			if(soundsOn == true) bike.start();
    		}
    	}

    	// A fat guy stands idle until touched; then it runs left at -5, turns on fatguyOn, and is
    	// removed once its x falls left of -offsetX.
    	for(int i=0; i<fatguys.size(); i++) {
    		if(fatguys.get(i).getCurrXVelocity() < 0) {
    			if(fatguys.get(i).getX() < -mapRenderer.getOffsetX()) {
    				fatguyOn = false;
    				fatguys.remove(i);
    			}
    			else
    				fatguys.get(i).update();
    		}
    		else {
    			if(player.hasCollided(fatguys.get(i)) == true && player.isAlive() == true) {
    				fatguyOn = true;
    				if(soundsOn == true) sp.play(soundIds[2], 0.4f, 0.4f, 1, 0, 1.0f);
    				fatguys.get(i).setAnimation("runLeft");
    				fatguys.get(i).setCurrXVelocity(-5);
    			}
    		}
    	}

    	// While fatguyOn is set, enemies walk backwards and never hit the player.
    	for(int i =eStart; i<enemies.size(); i++) {
    		if(enemies.get(i) != null) {
	    		if(fatguyOn == true) {
	    			enemies.get(i).setCurrXVelocity(-(enemies.get(i).getXVelocity()));
	    			enemies.get(i).update();
	    		}
	    		else {
	    			enemies.get(i).setCurrXVelocity(enemies.get(i).getXVelocity());
	    			enemies.get(i).update();
	    			if(enemies.get(i).hasCollided(player) == true && player.isAlive() == true) {
	    				player.hit();
	    			}
	    		}
    		}
    	}

	}
    /**
     * True while a held jump is in progress, so a release calls stopJump at most once; landing
     * also clears it.
     */
    private boolean down;

    /**
     * Predicts the next position from velocity plus gravity, resolves it against nearby tikis
     * (player only) and the floor, then lets sprite.update() apply the motion.
     */
    private void checkTileCollisions(Sprite sprite, boolean tikiCheck)  {

		newX = sprite.getX()+sprite.getCurrXVelocity();
    	newY = (int)(sprite.getY()+sprite.getCurrYVelocity() + sprite.getGravity());  
    	
    	checkX = newX + sprite.getWidth();
    	checkY = newY + sprite.getHeight();

    	if(tikiCheck)  {
    		// Tikis are generated in increasing x, so the scan stops at the first one more than
    		// 200 px past newX.
    		for(int i=tStart; i<tikis.size(); i++) {			//for each tiki on current level, check collisions
				tikiX = tikis.get(i).getX();
				tikiY = tikis.get(i).getY();
  				if(tikiX > newX + 200)
					break;
				// Side hit: moving right with the predicted right edge inside the tiki and feet
				// below its top; the sprite is pushed 1 px left of it.
				if( newX > sprite.getX() && 
					checkX > tikiX && 
					checkX < tikiX+tikiWidth &&
					sprite.getY()+sprite.getHeight() > tikiY) {

					sprite.collideHorizontal();					
					if(soundsOn == true && bike.isPlaying() == true) {
						bike.stop();
						try {
							// A stopped MediaPlayer must be prepared again before start() can
							// replay the bike loop.
							bike.prepare();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
   					sprite.setX(tikiX - sprite.getWidth() - 1);
				}
				else if(sprite.getX() + sprite.getWidth() >= tikiX &&
						sprite.getX() <= tikiX + tikis.get(i).getWidth() &&
						checkY >= tikiY &&
						newY < tikiY + tikiHeight)  {

					sprite.setCurrYVelocity(0);
					sprite.setY(tikiY - player.getHeight() - 2);
	    			sprite.setOnGround(true);
    				down = false;

				}
				else if(sprite.getX() + sprite.getWidth() >= tikiX &&
						sprite.getX() <= tikiX + tikis.get(i).getWidth() &&
						checkY >= tikiY - 10 &&
						newY < tikiY + tikiHeight &&
						sprite.getCurrYVelocity() >= 0) {

	    			sprite.setOnGround(true);
    				down = false;

				}
    		} 
    	}
    	// A bottom within 15 px above the floor already counts as grounded, so a jump can start
    	// just before touchdown; floor 500, height 80, y 410 gives bottom 490 and lands here.
    	if(checkY >= floor-15 && checkY < floor) {
    		sprite.setOnGround(true);
    	}
    	else if(checkY >= floor) {
    		sprite.setCurrYVelocity(0);
    		sprite.setY(floor-sprite.getHeight());
    		sprite.setOnGround(true);
    		down = false;
		}

		sprite.update();
		
	}
	/**
	 * Needs initDraw first; the current run distance is hidden while paused, while best and last
	 * stay visible.
	 */
	public void Draw(GL10 gl)  {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		mapRenderer.draw(gl, paused);

		glText.begin(0.89f, 0.07f, 0.07f, 1.0f);
		if(paused == false)
			glText.draw(currRunString, rightTAlign - score_right, tileSize/5);
		glText.draw(previousRunText, tileSize/5, tileSize/5 + 64);
		glText.draw(highScoreString, tileSize/5, tileSize/5);
		glText.end(); 

	}

	/**
	 * Clears the whole world like reset, then pauses so Update runs the main-screen walkers.
	 */
	public void showMain() {
		eStart = 0;
		tStart = 0;
		frames = 0;
		enemiesToRemove.clear();
		tikisToRemove.clear();
 		enemies.clear();
		bikes.clear();
		fatguys.clear();
		tikis.clear();
		tileMap.reset();
		last_powerupX = 0;
		currItemX = 32;
		
		player.setX(MainActivity.width/2);
		player.setY(floor);
		player.setAlive();

		mapRenderer.reset();
    	pause();
	}

	/**
	 * Same clearing as showMain but stays unpaused and seeds one enemy at x 0 on the ground line
	 * (bgHeight + 5, equal to floor).
	 */
	public void reset() {
		eStart = 0;
		tStart = 0;
		enemiesToRemove.clear();
		tikisToRemove.clear();
 		enemies.clear();
		bikes.clear();
		fatguys.clear();
		tikis.clear();
		tileMap.reset();
		last_powerupX = 0;
		currItemX = 32;
		player.setX(MainActivity.width/2);
		player.setY(floor);
		player.setAlive();
		enemies.add(new Enemy(baseenemy, 0, (int)(tileMap.bgHeight + 5 - baseenemy.getHeight()), context, tileSize));
		mapRenderer.reset();
		System.gc();
	}
	
	/**
	 * Must run with a live GL context; it uploads template textures, builds the font, and fixes
	 * floor.
	 */
	public void initDraw(GL10 gl) {
		baseplayer.initDraw(gl);
		baseenemy.initDraw(gl);
		basebike.initDraw(gl);
		basefatguy.initDraw(gl);
		basetiki.initDraw(gl);
		tileMap.initDraw(gl);
		mapRenderer.initDraw(gl);
		
		glText = new GLText(gl, this.context.getAssets());
		glText.load( "showg.ttf", 64, 1, 1);
		floor = (int) (tileMap.bgHeight + 5);
		player.setY(floor);
		
		Bitmap playicon = BitmapFactory.decodeResource(context.getResources(),
				  R.drawable.ic_play_games_badge_green);
		gl.glGenTextures(1, icon_texture, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, icon_texture[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
		    GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
		    GL10.GL_LINEAR);
		// The icon is first padded up to power-of-two size by loadAsTexture2D.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, loadAsTexture2D(this.context, playicon), 0);
		// Corners follow the same order as icon_vertices.
		float[] icon_texture_buffer = {
						0.0f, 0.0f,
						0.0f, 1.0f,
						1.0f, 0.0f,
						1.0f, 1.0f,
					};
		
		ByteBuffer tbb = ByteBuffer.allocateDirect(icon_texture_buffer.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		iconTextureBuffer = tbb.asFloatBuffer();
		iconTextureBuffer.put(icon_texture_buffer);
		iconTextureBuffer.position(0);

	}
	public void load() {

	}
	public void resetVariables() {
	
	}

	public void loadNextMap() {

	}


	/**
	 * ACTION_MASK strips the pointer index so second-finger releases count; a press jumps only
	 * when grounded and not already held.
	 */
	public void handleTouch(MotionEvent event) {
		if(paused == false) { 
	        switch (event.getAction() & MotionEvent.ACTION_MASK) {			//switch through types of motion events
	        
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_POINTER_UP:
	                
	   	        	if(down == true) {
    	        		player.stopJump();
    	        		down = false;
    	        	}
	                break;
	                
	            case MotionEvent.ACTION_DOWN:
	                
	   	        	if(down == false) {
	   	        		if(player.getOnGround()) {
	   	        			player.jump();
	   	        			down = true;
	   	        			if(soundsOn == true) sp.play(soundIds[1], 0.4f, 0.4f, 1, 0, 1.0f);
	   	        		}
	    	        }
	                break;
		    }
		}
	}
	/**
	 * Unlike handleTouch, this checks player.jumping() rather than ground contact.
	 */
	public void jump() {
		if(player.jumping() == false) {
			player.jump();
			down = true;
			if(soundsOn == true) sp.play(soundIds[1], 0.4f, 0.4f, 1, 0, 1.0f);
		}
	}
	public void stop_jump() {
		if(down == true) {
    		player.stopJump();
    		down = false;
    	}
	}

	/**
	 * Fills one 5-tile slot: roll 0 leaves it empty, 1–5 place a tiki at offset 0–4, 6 a fat guy
	 * and 7 a bike at offset 2.
	 */
	private void getNextItem() {
		int curr_item = -1;
		// Power-ups are excluded (rolls limited to 0–5) while within pUDistance feet of the last
		// one; tileSize 64, last at 6400, currItemX 200 gives (12800-6400)/12 = 533 < 2000.
		if(((currItemX*tileSize - last_powerupX)/12 < pUDistance && last_powerupX > 0)) {
			curr_item = rand.nextInt(6);
		}
		else {
			curr_item = rand.nextInt(8);
		}
		switch(curr_item) {
			case 1:
				tikis.add(new Tiki(basetiki, currItemX*tileSize, floor-basetiki.getHeight(), context, tileSize));
				break;
			case 2:
				tikis.add(new Tiki(basetiki, (currItemX+1)*tileSize, floor-basetiki.getHeight(), context, tileSize));
				break;
			case 3:
				tikis.add(new Tiki(basetiki, (currItemX+2)*tileSize, floor-basetiki.getHeight(), context, tileSize));
				break;
			case 4:
				tikis.add(new Tiki(basetiki, (currItemX+3)*tileSize, floor-basetiki.getHeight(), context, tileSize));
				break;
			case 5:
				tikis.add(new Tiki(basetiki, (currItemX+4)*tileSize, floor-basetiki.getHeight(), context, tileSize));
				break;
			case 6:
				fatguys.add(new FatGuy(basefatguy, (currItemX+2)*tileSize, floor-basefatguy.getHeight(), context, tileSize));
				last_powerupX = currItemX*tileSize;
				break;
			case 7:
				bikes.add(new Bike(basebike, (currItemX+2)*tileSize, floor-basebike.getHeight(), context, tileSize));
				last_powerupX = currItemX*tileSize;
				break;
			default:
				break;
		}
		currItemX += 5;
	}
	protected FloatBuffer iconVertexBuffer;
	FloatBuffer iconTextureBuffer;
	public int[] icon_texture = new int[1];
	float[] icon_vertices;
	int iconWidth, iconHeight;

	/**
	 * The bike loop is paused and remembered so resume restarts only what was playing.
	 */
	public void pause() {
		if(soundsOn == true) {
			if(bike.isPlaying() == true) {
				bike.pause();
				bikePaused = true;
			}
			sp.autoPause();
		}
		paused = true;
	}
	public void resume() {
		if(soundsOn == true) {
			if(bikePaused == true) {
				bike.start();
				bikePaused = false;
			}
			sp.autoResume();
		}
		paused = false;
	}
	public void release() {
		jump.release();
		bike.release();
		sp.release();
	}

	/**
	 * Same audio handling as pause and resume, chosen by the new state.
	 */
	public void togglePause() {
		paused = !paused;
		if(soundsOn == true) {
			if(paused == true) {
				if(bike.isPlaying() == true) {
					bike.pause();
					bikePaused = true;
				}
				sp.autoPause();
			}
			else {
				if(bikePaused == true) {
					bike.start();
					bikePaused = false;
				}
				sp.autoResume();
			}
		}
	}
	public void setPDistance(int pDistance) {
		pUDistance = pDistance;
	}
	public void setZDistance(int zDistance) {
	}
	
	public void playJumpSound() {
		jump.start();
	}
	
	public void setRunSpeed(float runSpeed) {
		dx_vel = runSpeed;
		// Integer division result: tileSize 64 with 8.5 gives 7; only the templates and the live
		// player are changed.
		baseplayer.setXVelocity((int) (tileSize/dx_vel));
		baseplayer.setCurrXVelocity(baseplayer.getXVelocity());
		player.setXVelocity((int) (tileSize/dx_vel));
		player.setCurrXVelocity(player.getXVelocity());
		baseenemy.setXVelocity((int) (tileSize/dx_vel));
		basefatguy.setXVelocity((int) (tileSize/dx_vel));
	}
	public void setVarJump(boolean varJump) {
		player.setVarJump(varJump);
	}
	public void setGravity(float gravity) {
		player.setGravity(gravity);
	}
	public void setVarJumpCutoff(float varJumpCutoff) {
		player.setVarJumpCutoff(varJumpCutoff);
	}
	public void setJumpHeight(float jumpHeight) {
		player.setJumpHeight(jumpHeight);
	}
	
	long startTime;
	String frameString;
	
	/**
	 * The scale-(1,1) matrix makes a plain copy; sizes that are not powers of two are stretched
	 * up, e.g. 56×56 to 64×64, and the intermediate copy is recycled.
	 */
	Bitmap loadAsTexture2D(Context context, Bitmap textureBmp) {
			  

			  Matrix flip = new Matrix();
			  flip.postScale(1f, 1f);

			  BitmapFactory.Options opts = new BitmapFactory.Options();
			  opts.inScaled = false;

			  Bitmap temp;
			  Bitmap result;
			  // scale the texture up to power-of-two dimensions when needed
			  if (isPowerOfTwo(textureBmp.getWidth()) && isPowerOfTwo(textureBmp.getHeight())) {
			   // no scaling needed
			   result = Bitmap.createBitmap(textureBmp, 0, 0, textureBmp.getWidth(),
			     textureBmp.getHeight(), flip, false);
			  } else {
			   // scale to next power of two
			   int target_width = calculateUpperPowerOfTwo(textureBmp.getWidth());
			   int target_height = calculateUpperPowerOfTwo(textureBmp.getHeight());
			   temp = Bitmap.createBitmap(textureBmp, 0, 0, textureBmp.getWidth(),
			     textureBmp.getHeight(), flip, false);
			   result = Bitmap.createScaledBitmap(temp, target_width, target_height, false);
			   temp.recycle();
			  }

			  return result;
			 }

			 /**
			  * Smears the highest set bit of v-1 into all lower bits: 100 → 99 → 127 → 128, while
			  * 64 → 63 → 64 stays exact.
			  */
			 int calculateUpperPowerOfTwo(int v) {
			  v--;
			  v |= v >>> 1;
			  v |= v >>> 2;
			  v |= v >>> 4;
			  v |= v >>> 8;
			  v |= v >>> 16;
			  return v + 1;
			 }

			 boolean isPowerOfTwo(int value) {
			  // Returns true for 0 as well as for exact powers of two.
			  return (value & (value - 1)) == 0;
			 }

			/**
			 * Applies the same tuning as the constructor and reloads the best and last texts from
			 * the chosen mode's store.
			 */
			public void setMode(boolean expertMode) {
				this.expertMode = expertMode;
				if(expertMode == true) {
					hs_prefs = context.getSharedPreferences("expert_highScore", Context.MODE_PRIVATE);
					dx_vel = 7.0f;
					setGravity(1.3f);
					setJumpHeight(4.5f);
					zDistance = 1000;
					pUDistance = 2500; 
					setVarJump(true);
					setVarJumpCutoff(2.0f);
				}
				else {
					hs_prefs = context.getSharedPreferences("normal_highScore", Context.MODE_PRIVATE);
					dx_vel = 8.5f;
					setGravity(1.0f);
					setJumpHeight(3.5f);
					zDistance = 1500;
					pUDistance = 2000; 
					setVarJump(false);
				}
				high_score_editor = hs_prefs.edit();
				highscore = hs_prefs.getInt("key", 0);
				highScoreString = "Best :"+highscore+"ft";
				lr_prefs = context.getSharedPreferences("lastScore", Context.MODE_PRIVATE);
				int lastrun = lr_prefs.getInt("key", 0);
				previousRunText = "Last: " + lastrun + "ft";
				setRunSpeed(dx_vel);
			}
}
