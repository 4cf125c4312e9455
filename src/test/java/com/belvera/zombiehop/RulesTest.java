/*
 * Checks the rules under the jobs piece by piece: sprite animation frames and names, collision
 * boxes, texture padding, player jumps and bike, item rolls, removal of passed objects, camera
 * scrolling, tile map sizes, music state and the purchase result. Each test starts MainActivity
 * through Host for the engine's base sprites, the activity and its screen size, then mostly calls
 * the parts directly.
 */
package com.belvera.zombiehop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The rules that the jobs rest on, part by part. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void spriteFramesLoopAndEnd() {
		Host host = new Host().start(false);
		FatGuy sprite = new FatGuy(host.engine.basefatguy, 0, 0, host.activity, 100);
		sprite.setAnimation("runLeft");
		for (int i = 0; i < 5; i++) {
			// The frame advances on every sixth update: five leave frame 0, the sixth moves to 1,
			// and six more wrap to 0, so runLeft has two frames.
			sprite.update();
		}
		assertEquals(0, sprite.currFrame);
		sprite.update();
		assertEquals(1, sprite.currFrame);
		for (int i = 0; i < 6; i++) {
			sprite.update();
		}
		assertEquals(0, sprite.currFrame);
		sprite.getCurrAnimation().canLoop = false;
		// Without looping the animation stops on its last frame, 1, and sets over.
		for (int i = 0; i < 24; i++) {
			sprite.update();
		}
		assertTrue(sprite.over);
		assertEquals(1, sprite.currFrame);
		// A new animation starts over.
		sprite.setAnimation("runLeft");
		for (int i = 0; i < 6; i++) {
			sprite.update();
		}
		assertEquals(1, sprite.currFrame);
	}

	@Test
	public void spriteAnimationNames() {
		Host host = new Host().start(false);
		FatGuy sprite = new FatGuy(host.engine.basefatguy, 0, 0, host.activity, 100);
		// Neither a reverse-prefixed name nor an unknown one moves this sprite off runLeft.
		sprite.setAnimation("reverserunLeft");
		assertEquals("runLeft", sprite.getCurrAnimation().getName());
		sprite.setAnimation("unknown");
		assertEquals("runLeft", sprite.getCurrAnimation().getName());
		// Reversed, the names take the prefix; this sprite has no reversed animations, so it keeps its own.
		sprite.reverseGravity();
		sprite.setAnimation("default");
		assertEquals("runLeft", sprite.getCurrAnimation().getName());
	}

	@Test
	public void spriteBoxesTouchAndTexturesGrowToPowersOfTwo() {
		Host host = new Host().start(false);
		FatGuy a = new FatGuy(host.engine.basefatguy, 0, 0, host.activity, 100);
		// b starts exactly at a's right edge and still collides, so touching edges count; one
		// pixel further right, or one pixel below a's height, they do not.
		FatGuy b = new FatGuy(host.engine.basefatguy, a.getWidth(), 0, host.activity, 100);
		assertTrue(a.hasCollided(b));
		b.setX(a.getWidth() + 1);
		assertFalse(a.hasCollided(b));
		b.setX(0);
		b.setY(a.getHeight() + 1);
		assertFalse(a.hasCollided(b));

		Bitmap sheet = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
		// A 100 by 60 sheet is padded to 128 by 64, the next powers of two, and the source bitmap
		// is recycled.
		Bitmap texture = a.loadAsTexture2D(host.activity, sheet);
		assertEquals(128, texture.getWidth());
		assertEquals(64, texture.getHeight());
		assertTrue(sheet.isRecycled());
		// An immutable sheet already power-of-two sized comes back itself, still usable.
		Bitmap square = Bitmap.createBitmap(new int[64 * 64], 64, 64, Bitmap.Config.ARGB_8888);
		assertFalse(a.loadAsTexture2D(host.activity, square).isRecycled());
		square = Bitmap.createBitmap(new int[64 * 64], 64, 64, Bitmap.Config.ARGB_8888);
		assertFalse(new Animation("a", true, host.activity).loadAsTexture2D(host.activity, square).isRecycled());
		// An exact power of two is its own upper power.
		assertEquals(64, a.calculateUpperPowerOfTwo(64));
	}

	@Test
	public void enemyHitsWithANarrowerBox() {
		Host host = new Host().start(false);
		Enemy enemy = new Enemy(host.engine.baseenemy, 0, 0, host.activity, 100);
		// At half an enemy's width the fat guy's check finds the enemy but the enemy's does not;
		// at a quarter width it does, so the enemy's own box is narrower.
		FatGuy other = new FatGuy(host.engine.basefatguy, enemy.getWidth() / 2, 0, host.activity, 100);
		assertTrue(other.hasCollided(enemy));
		assertFalse(enemy.hasCollided(other));
		other.setX(enemy.getWidth() / 4);
		assertTrue(enemy.hasCollided(other));
	}

	@Test
	public void playerJumpsFromTheGroundAndRidesTheBike() {
		Host host = new Host().start(false);
		Player player = new Player(host.engine.baseplayer, host.activity, 100);
		// Jumping in the air does nothing; from the ground it sets the upward, negative speed
		// -yVelocity and leaves the ground.
		player.jump();
		assertFalse(player.jumping());
		player.setOnGround(true);
		player.jump();
		assertTrue(player.jumping() && !player.getOnGround());
		assertEquals(-player.getYVelocity(), player.getCurrYVelocity(), 0);
		// A second jump while still rising leaves peak false; at zero vertical speed it sets peak.
		player.jump();
		assertFalse(player.peak);
		player.setCurrYVelocity(0);
		player.jump();
		assertTrue(player.peak);

		player.peak = false;
		player.setCurrYVelocity(-player.getYVelocity());
		// stopJump changes nothing until varJump is on; then a cutoff of 2.0 halves the upward
		// speed and sets peak.
		player.setVarJumpCutoff(2.0f);
		player.stopJump();
		assertEquals(-player.getYVelocity(), player.getCurrYVelocity(), 0);
		player.setVarJump(true);
		player.stopJump();
		assertEquals(-player.getYVelocity() / 2, player.getCurrYVelocity(), 0.001f);
		assertTrue(player.peak);

		float jumpSpeed = player.getYVelocity();
		// The bike doubles the current x speed, raises the jump speed to 1.5 times, truncated to
		// int, and shows the bike animation; a horizontal collision undoes all three.
		player.addBike();
		assertEquals(2 * player.getXVelocity(), player.getCurrXVelocity());
		assertEquals((int) (jumpSpeed * 1.5), player.getYVelocity(), 0);
		assertEquals("bike", player.getCurrAnimation().getName());
		player.collideHorizontal();
		assertEquals(player.getXVelocity(), player.getCurrXVelocity());
		assertEquals(jumpSpeed, player.getYVelocity(), 0);
	}

	@Test
	public void itemSlotsAndPowerUpSpacing() {
		Host host = new Host().start(false);
		List<Integer> bounds = new ArrayList<Integer>();
		host.engine.rand = JobsTest.rolls(bounds, 1, 6, 5);
		host.click(R.id.startBtn);
		host.frames(1);
		int tile = host.engine.tikiWidth;
		List<Tiki> tikis = host.field("tikis");
		// Rolls 1, 6, 5 place a tiki at tile 32, a tiki at 42 + 4 and a fat guy at 37 + 2.
		assertEquals(32 * tile, tikis.get(0).getX());
		assertEquals((42 + 4) * tile, tikis.get(1).getX());
		assertEquals((37 + 2) * tile, host.<List<FatGuy>>field("fatguys").get(0).getX());
		// Every outcome until the first power-up; after it, no power-up for pUDistance feet.
		assertEquals(Arrays.asList(8, 8, 6, 6), bounds.subList(0, 4));
		// 32 bounds are recorded by the end of the first frame.
		assertEquals(32, bounds.size());
	}

	@Test
	public void tikisAndZombiesLeftBehindAreRemoved() {
		Host host = JobsTest.newRun();
		GameEngine engine = host.engine;
		List<Tiki> tikis = host.field("tikis");
		tikis.add(new Tiki(engine.basetiki, engine.player.getX() - 1000, 0, host.activity, engine.tikiWidth));
		tikis.add(new Tiki(engine.basetiki, engine.player.getX() + 1000, 0, host.activity, engine.tikiWidth));
		List<Enemy> enemies = host.field("enemies");
		for (int i = 0; i < 10; i++) {
			enemies.add(new Enemy(engine.baseenemy, engine.player.getX() - 300, engine.floor - 60, host.activity, engine.tikiWidth));
		}
		// Passed objects are set to null in place rather than removed, and tStart and eStart move
		// past them, so later indices stay valid.
		host.frames(1);
		assertNull(tikis.get(0));
		assertEquals(1, engine.tStart);
		assertNull(enemies.get(0));
		assertEquals(1, engine.eStart);
	}

	@Test
	public void cameraClampsAndTexturesScroll() {
		Host host = new Host().start(false);
		host.frames(1);
		MapRenderer map = host.field("mapRenderer");
		host.engine.player.setX(100);
		// At x 100 the offset clamps to 0; at 2000 it is width / 2 - 2000 - 100, so -1500 on a
		// 1200-wide screen.
		map.update(0, 0);
		assertEquals(0, map.getOffsetX());
		host.engine.player.setX(2000);
		map.update(0, 0);
		int offset = MainActivity.width / 2 - 2000 - 100;
		assertEquals(offset, map.getOffsetX());
		FloatBuffer fg = ReflectionHelpers.getField(map, "fgtextureBuffer");
		// The foreground spans one screen from -offset / width; the background moves offset / 50
		// with integer division, so -1500 gives -30 and u0 = 30 / 1200 = 0.025, and it spans
		// bg_width / width.
		assertEquals(-offset / (float) MainActivity.width, fg.get(0), 0.0001f);
		assertEquals(1 - offset / (float) MainActivity.width, fg.get(4), 0.0001f);
		FloatBuffer bg = ReflectionHelpers.getField(map, "bgtextureBuffer");
		assertEquals(-(offset / 50) / (float) MainActivity.width, bg.get(0), 0.0001f);
		assertEquals(map.bg_width / (float) MainActivity.width, bg.get(4) - bg.get(0), 0.0001f);
	}

	@Test
	public void tileMapSizesFollowTheScreen() {
		Host host = new Host().start(false);
		TileMap map = host.engine.tileMap;
		// Integer division comes first: the background gets nine twelfths of the height and the
		// foreground three twelfths.
		assertEquals(MainActivity.height / 12 * 9, map.bgHeight, 0);
		assertEquals(MainActivity.height / 12 * 3, map.fgHeight, 0);
		assertEquals(50, map.getTileSize());
		map.setTileSize();
		// The tile size is 50 until setTileSize takes width / 15 rounded down to a multiple of 5,
		// for example 800 / 15 = 53, then 50.
		assertEquals(MainActivity.width / 15 / 5 * 5, map.getTileSize());
	}

	@Test
	public void musicStateThroughPauseAndResume() {
		Host host = new Host().start(false);
		ZombieApplication app = (ZombieApplication) host.activity.getApplication();
		app.startMusic();
		MediaPlayer music = ReflectionHelpers.getField(app, "music");
		// Music stopped while paused stays off after onResume.
		app.onPause();
		app.stopMusic();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(music).getState());
		app.onResume();
		assertFalse(music.isPlaying());
	}

	@Test
	public void onlyAnOkPurchaseResultRemovesAds() {
		Host host = new Host().start(false);
		// Only request code 1001 with RESULT_OK removes ads; code 1 does not.
		host.activity.onActivityResult(1, Activity.RESULT_OK, new Intent());
		assertFalse(host.activity.removeAds);
		host.activity.onActivityResult(1001, Activity.RESULT_OK, new Intent());
		assertTrue(host.activity.removeAds);
	}
}
