/*
 * Drives each job of the game through a Host that starts MainActivity, draws frames and delivers
 * touches, keys and clicks, then checks screens, view visibility, engine fields and saved
 * preferences. The static helpers build on one another: rolls fixes item generation, newRun starts
 * a run with those rolls, and kill ends a run by putting a zombie on the player. Screen 0 is the
 * start screen, 1 a run and 2 the interstitial, as the assertions below expect.
 */
package com.belvera.zombiehop;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** One test for each job of the game, through MainActivity as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/** Item rolls for GameEngine.getNextItem: the given ones, then empty slots. Records each bound. */
	static Random rolls(List<Integer> bounds, int... values) {
		// Only nextInt(int) is overridden, so every bound the engine asks for is recorded in call
		// order; rolls(bounds, 7, 0) answers 7, then 0, then 0 for each later call.
		return new Random() {
			int next;

			@Override
			public int nextInt(int bound) {
				bounds.add(bound);
				return next < values.length ? values[next++] : 0;
			}
		};
	}

	/** A run started from the start screen, its items rolled as given. */
	static Host newRun(int... rolls) {
		Host host = new Host().start(false);
		// The rolls replace the engine's random source before startBtn is clicked, so the items
		// laid out for the new run come from them; one frame is then drawn so the run's state can
		// be read.
		host.engine.rand = rolls(new ArrayList<Integer>(), rolls);
		host.click(R.id.startBtn);
		host.frames(1);
		return host;
	}

	/** A zombie on the player, then the frame that ends the run. */
	static int kill(Host host) {
		GameEngine engine = host.engine;
		// The zombie sits at the player's own x and y, so the next frame finds them touching and
		// the player dies.
		host.<List<Enemy>>field("enemies").add(new Enemy(engine.baseenemy, engine.player.getX(), engine.player.getY(), host.activity, engine.tikiWidth));
		host.frames(1);
		assertFalse(engine.player.isAlive());
		// The score in feet is the player's x divided by 12, the same figure the HUD shows and the
		// death test finds saved.
		return engine.player.getX() / 12;
	}

	static int visibility(Host host, int id) {
		return host.activity.findViewById(id).getVisibility();
	}

	@Test
	public void launch() {
		Host host = new Host().start(false);
		assertEquals(VISIBLE, visibility(host, R.id.background_holder));
		host.frames(1);
		assertEquals(INVISIBLE, visibility(host, R.id.background_holder));
		assertEquals(VISIBLE, visibility(host, R.id.start_screen));
		// Background and foreground, then "Best :0ft" and "Last: 0ft" a quad for each character.
		assertEquals(2 + 18, host.gl.quads);
		// Together with the first frame this is 300 frames: the first zombie started at x = -150
		// and moved its base x velocity each frame.
		host.frames(299);
		List<Enemy> enemies = host.field("enemies");
		assertEquals(2, enemies.size());
		assertEquals(-150 + 300 * host.engine.baseenemy.getXVelocity(), enemies.get(0).getX());
		assertEquals(0, host.activity.getCurrentScreen());
		// Launch logs a screen view under the Analytics tag.
		assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("screenview"));
	}

	@Test
	public void run() {
		// Rolls 7, 0, 0, 1 give a bike 2 tiles and a tiki 15 tiles past tile 32.
		Host host = newRun(7, 0, 0, 1);
		assertEquals(INVISIBLE, visibility(host, R.id.start_screen));
		assertEquals(1, host.activity.getCurrentScreen());
		int tile = host.engine.tikiWidth;
		assertEquals((32 + 2) * tile, host.<List<Bike>>field("bikes").get(0).getX());
		assertEquals((32 + 15) * tile, host.<List<Tiki>>field("tikis").get(0).getX());
		int x = host.engine.player.getX();
		host.frames(180);
		// For these 180 frames x grows by exactly 180 times the x velocity, and the camera offset
		// follows the player below -1500.
		assertEquals(x + 180 * host.engine.player.getXVelocity(), host.engine.player.getX());
		assertTrue(host.<MapRenderer>field("mapRenderer").getOffsetX() < -1500);
		assertEquals(2, host.<List<Enemy>>field("enemies").size());
	}

	@Test
	public void jump() {
		Host host = newRun();
		Player player = host.engine.player;
		int ground = player.getY();
		// A touch held for 10 frames lifts the player over 50 pixels; after release, 40 frames
		// bring it back to the same ground y. Key 1 is then checked the same way.
		host.touch(ACTION_DOWN);
		host.frames(10);
		assertTrue(player.jumping() && player.getY() < ground - 50);
		host.touch(ACTION_UP);
		host.frames(40);
		assertEquals(ground, player.getY());
		host.key(ACTION_DOWN);
		host.frames(10);
		assertTrue(player.jumping() && player.getY() < ground - 50);
		host.key(ACTION_UP);
		host.frames(40);
		assertEquals(ground, player.getY());

		Host expert = new Host().start(true);
		// reset and resume start the expert run directly, without startBtn, which would play
		// normal mode.
		expert.engine.reset();
		expert.engine.resume();
		expert.frames(5);
		expert.touch(ACTION_DOWN);
		expert.frames(2);
		expert.touch(ACTION_UP);
		// Released after two frames of rising, the expert jump is cut to half its upward speed,
		// -yVelocity / 2.
		assertEquals(-expert.engine.player.getYVelocity() / 2.0f, expert.engine.player.getCurrYVelocity(), 0.001f);
	}

	@Test
	public void collisions() {
		Host host = newRun();
		GameEngine engine = host.engine;
		Player player = engine.player;
		int tile = engine.tikiWidth;
		// A bike on the floor at the player's x is picked up on the next frame, doubling the
		// current x speed.
		host.<List<Bike>>field("bikes").add(new Bike(engine.basebike, player.getX(), engine.floor - engine.basebike.getHeight(), host.activity, tile));
		host.frames(1);
		assertEquals(2 * player.getXVelocity(), player.getCurrXVelocity());
		host.frames(5);
		// A tiki 200 pixels ahead stops the player short of it within 16 frames, it stays put for
		// 3 more, and the hit drops the bike speed back to the base x velocity.
		int tikiX = player.getX() + 200;
		List<Tiki> tikis = host.field("tikis");
		tikis.add(new Tiki(engine.basetiki, tikiX, engine.floor - engine.tikiHeight, host.activity, tile));
		host.frames(16);
		int stopped = player.getX();
		host.frames(3);
		assertEquals(stopped, player.getX());
		assertTrue(stopped < tikiX);
		assertEquals(player.getXVelocity(), player.getCurrXVelocity());
		// Dropped just above the tiki, the player lands on it.
		player.setY(engine.floor - engine.tikiHeight - player.getHeight() - 10);
		player.setX(tikiX);
		host.frames(6);
		// Landing leaves the player one pixel above the tiki's top and on the ground.
		assertEquals(engine.floor - engine.tikiHeight - player.getHeight() - 1, player.getY());
		assertTrue(player.getOnGround());

		// A fat guy 20 pixels ahead sets fatguyOn and turns the first zombie's x velocity
		// negative; 30 frames later the fat guy is gone and the zombie moves forward again.
		host.<List<FatGuy>>field("fatguys").add(new FatGuy(engine.basefatguy, player.getX() + 20, engine.floor - engine.basefatguy.getHeight(), host.activity, tile));
		List<Enemy> enemies = host.field("enemies");
		host.frames(1);
		assertTrue(host.<Boolean>field("fatguyOn") && enemies.get(0).getCurrXVelocity() < 0);
		host.frames(30);
		assertTrue(host.<List<FatGuy>>field("fatguys").isEmpty());
		assertTrue(!host.<Boolean>field("fatguyOn") && enemies.get(0).getCurrXVelocity() > 0);
		kill(host);
	}

	@Test
	public void death() {
		Host host = newRun();
		host.frames(50);
		int feet = kill(host);
		host.frames(1);
		// After one run lastScore, the normal best and total_feet all equal its feet, total_runs
		// is 1, and the ad thresholds start at 5000 feet and run 4.
		assertEquals(feet, host.saved("lastScore"));
		assertEquals(feet, host.saved("normal_highScore"));
		assertEquals(feet, host.saved("total_feet"));
		assertEquals(1, host.saved("total_runs"));
		assertEquals(5000, host.saved("next_ad"));
		assertEquals(4, host.saved("next_ad_run"));
		assertEquals(Long.valueOf(feet), host.activity.getApiClient().bestScores.get(host.activity.getString(R.string.leaderboard_normal)));
		// The dead player is revived at width / 2, so kill can end another run without a click.
		assertTrue(host.engine.player.isAlive());
		assertEquals(MainActivity.width / 2, host.engine.player.getX());

		// The fourth run reaches the ad threshold; it is shorter, so the best stays.
		host.activity.getSharedPreferences("total_runs", Context.MODE_PRIVATE).edit().putInt("key", 3).commit();
		// With total_runs preset to 3, this death is the fourth run.
		int shorter = kill(host);
		// Only draw, no idle, so the ad state is checked before the main thread runs what the
		// frame posted; next_ad_run goes from 4 to 8 and next_ad becomes total feet plus 5000.
		host.draw();
		assertEquals(2, host.activity.getCurrentScreen());
		assertTrue(host.engine.paused);
		assertEquals(shorter, host.saved("lastScore"));
		assertEquals(feet, host.saved("normal_highScore"));
		assertEquals(8, host.saved("next_ad_run"));
		assertEquals(feet + shorter + 5000, host.saved("next_ad"));
		// Idling runs the posted work, which brings back screen 1 unpaused.
		host.idle();
		assertEquals(1, host.activity.getCurrentScreen());
		assertFalse(host.engine.paused);
	}

	@Test
	public void sound() {
		Host host = new Host().start(false);
		// soundOff is the button shown while sound is off; clicking it starts the application's
		// music, sets soundsOn and swaps which button is visible.
		host.click(R.id.soundOff);
		MediaPlayer music = ReflectionHelpers.getField(host.activity.getApplication(), "music");
		assertTrue(music.isPlaying() && host.engine.soundsOn);
		assertEquals(INVISIBLE, visibility(host, R.id.soundOff));
		assertEquals(VISIBLE, visibility(host, R.id.soundOn));
		// Pausing the activity stops the music and resuming restarts it.
		host.controller.pause();
		assertFalse(music.isPlaying());
		host.controller.resume();
		assertTrue(music.isPlaying());
		host.click(R.id.startBtn);
		host.frames(3);
		// During a run a touch plays the jump sound through the engine's SoundPool.
		host.touch(ACTION_DOWN);
		assertTrue(shadowOf(host.engine.sp).wasResourcePlayed(R.raw.jump));
		// Clicking soundOn turns sound off again and swaps the buttons back.
		host.click(R.id.soundOn);
		assertFalse(music.isPlaying() || host.engine.soundsOn);
		assertEquals(VISIBLE, visibility(host, R.id.soundOff));
		assertEquals(INVISIBLE, visibility(host, R.id.soundOn));
		host.click(R.id.soundOff);
		// Turning sound on once more leaves the MediaPlayer read earlier in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
	}

	@Test
	public void leaderboards() {
		Host host = new Host().start(false);
		assertEquals(VISIBLE, visibility(host, R.id.leaderboards));
		host.click(R.id.leaderboards);
		// The click starts an activity for a result that carries the normal leaderboard's id as
		// leaderboardId.
		assertEquals(host.activity.getString(R.string.leaderboard_normal), host.started().getStringExtra("leaderboardId"));
	}

	@Test
	public void removeAds() {
		Host host = new Host().start(false);
		// Without a purchase the answered screen leaves removeAds false and the button visible;
		// after store.buys() the same click removes ads and sets the button GONE.
		host.click(R.id.remove_ads);
		assertNotNull(host.started());
		assertFalse(host.activity.removeAds);
		assertEquals(VISIBLE, visibility(host, R.id.remove_ads));
		host.store.buys();
		host.click(R.id.remove_ads);
		host.started();
		assertTrue(host.activity.removeAds);
		assertEquals(GONE, visibility(host, R.id.remove_ads));
		// With ads removed, displayInterstitial stays on screen 0.
		host.activity.displayInterstitial();
		assertEquals(0, host.activity.getCurrentScreen());

		// When the store already holds remove_ads before start, ads are removed at launch without
		// any click.
		Host owner = new Host();
		owner.store.owns("remove_ads");
		owner.start(false);
		assertTrue(owner.activity.removeAds);
		assertEquals(GONE, visibility(owner, R.id.remove_ads));
	}

	@Test
	public void back() {
		Host host = newRun();
		host.frames(20);
		// Back during a run returns to the start screen, pauses the engine and resets the player
		// to width / 2.
		host.activity.onBackPressed();
		host.frames(1);
		assertEquals(0, host.activity.getCurrentScreen());
		assertTrue(host.engine.paused);
		assertEquals(VISIBLE, visibility(host, R.id.start_screen));
		assertEquals(MainActivity.width / 2, host.engine.player.getX());
		host.click(R.id.startBtn);
		host.activity.displayInterstitial();
		assertEquals(2, host.activity.getCurrentScreen());
		// From screen 2 back returns to the run; a second back goes to the start screen and a
		// third finishes the activity.
		host.activity.onBackPressed();
		assertEquals(1, host.activity.getCurrentScreen());
		host.activity.onBackPressed();
		host.activity.onBackPressed();
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void pauseAndResume() {
		Host host = newRun();
		// resume unpauses only a running game; after back to the start screen, pause and resume
		// leave the engine paused.
		host.controller.pause();
		assertTrue(host.engine.paused);
		host.controller.resume();
		assertFalse(host.engine.paused);
		host.activity.onBackPressed();
		host.frames(1);
		host.controller.pause();
		host.controller.resume();
		assertTrue(host.engine.paused);
	}

	@Test
	public void expertMode() {
		Host host = new Host();
		// The expert best is saved before start so that it loads as highscore.
		RuntimeEnvironment.getApplication().getSharedPreferences("expert_highScore", Context.MODE_PRIVATE).edit().putInt("key", 500).commit();
		host.start(true);
		Player player = host.engine.player;
		// Expert mode sets gravity 1.3 and an x velocity of tikiWidth / 7.
		assertEquals(1.3f, player.getGravity(), 0);
		assertEquals(host.engine.tikiWidth / 7, player.getXVelocity());
		assertEquals(500, host.engine.highscore);
		// Start plays normal mode, whose best score is kept apart.
		host.click(R.id.startBtn);
		host.frames(1);
		int feet = kill(host);
		host.frames(1);
		assertEquals(feet, host.saved("normal_highScore"));
		// The run's feet go to normal_highScore, while expert_highScore keeps 500.
		assertEquals(500, host.saved("expert_highScore"));
	}
}
