/*
 * Reads commands from standard input and applies each to a Host running MainActivity, then prints
 * a status line of screen, engine, player, saved scores, music and shown views. Every command but
 * a usage error is followed by idling the main thread, a check for the activity finishing, and
 * answering activities started for a result. The loop ends at end of input, at "quit", or when the
 * game closes.
 */
package com.belvera.zombiehop;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;

import android.content.res.XmlResourceParser;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringJoiner;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the game under Robolectric, the Android host here, and plays it from commands typed one a
 * line (see README.md): mvn -q test-compile exec:java, with -Dexpert=true for the intent extra "expert". Its
 * graphics mode is the native one, which measures the HUD's glyphs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	private static final String ANDROID = "http://schemas.android.com/apk/res/android";

	public static void main(String[] args) {
		// JUnitCore runs play under the Robolectric runner, which sets up the Android environment;
		// the exit status is 0 only if it passed.
		Result result = JUnitCore.runClasses(Play.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		// Logs go to standard output, so the game's log lines appear between status lines.
		ShadowLog.stream = System.out;
		// Boolean.getBoolean reads the system property expert and gives false when it is unset.
		Host host = new Host().start(Boolean.getBoolean("expert"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
			// Appending " 0" keeps command[1] present: "tap" splits to tap and 0, while "frames
			// 30" gives frames, 30 and 0, so count is 30.
			String[] command = (line.trim() + " 0").split("\\s+");
			// getIdentifier answers 0 for a name that is no view id, such as a number.
			int id = host.activity.getResources().getIdentifier(command[1], "id", host.activity.getPackageName());
			int count = command[1].matches("\\d+") ? Integer.parseInt(command[1]) : 0;
			switch (command[0]) {
				case "frames": host.frames(count); break;
				case "tap": host.touch(ACTION_DOWN); host.touch(ACTION_UP); break;
				case "hold": host.touch(ACTION_DOWN); host.frames(count); host.touch(ACTION_UP); break;
				case "key": host.key(ACTION_DOWN); host.frames(count); host.key(ACTION_UP); break;
				// A known id that is shown is clicked, a known but hidden one is reported and
				// skipped, and an unknown one falls through to the usage line.
				case "click": if (id != 0 && host.activity.findViewById(id).isShown()) { host.click(id); break; }
					if (id != 0) { System.out.println(command[1] + " is not on the screen"); continue; } // else the usage below
				default:
					System.out.println("commands: frames N, tap, hold N, key N, click startBtn|soundOff|soundOn|leaderboards|remove_ads, back, pause, resume, quit");
					// continue skips the idle and the status line.
					continue;
				case "back": host.activity.onBackPressed(); break;
				case "pause": host.controller.pause(); break;
				case "resume": host.controller.resume(); break;
			}
			host.idle();
			if (host.activity.isFinishing()) {
				System.out.println("the game has closed");
				break;
			}
			// Host.started answers a purchase screen before returning it, so its result reaches
			// the activity; every started intent is printed.
			for (android.content.Intent started; (started = host.started()) != null;) {
				System.out.println("started for a result: " + started + " " + started.getExtras());
			}
			Player player = host.engine.player;
			MediaPlayer music = ReflectionHelpers.getField(host.activity.getApplication(), "music");
			System.out.println("screen=" + host.activity.getCurrentScreen() + " paused=" + host.engine.paused
					+ " soundsOn=" + host.engine.soundsOn + " | player x=" + player.getX() + " y=" + player.getY()
					+ " alive=" + player.isAlive() + " onGround=" + player.getOnGround() + " jumping=" + player.jumping()
					+ " | " + player.getX() / 12 + "ft | quads=" + host.gl.quads
					+ " | lastScore=" + host.saved("lastScore") + " normal_highScore=" + host.saved("normal_highScore")
					+ " expert_highScore=" + host.saved("expert_highScore") + " total_runs=" + host.saved("total_runs")
					+ " total_feet=" + host.saved("total_feet") + " next_ad=" + host.saved("next_ad")
					+ " next_ad_run=" + host.saved("next_ad_run") + " | music=" + (music != null && music.isPlaying() ? "on" : "off")
					+ " shown=" + shown(host.activity));
		}
	}

	/** The ids of main_game_layout's views that are shown now, in layout order, but the menu's frame and the GL scene. */
	private static String shown(MainActivity activity) throws Exception {
		StringJoiner shown = new StringJoiner(",");
		XmlResourceParser layout = activity.getResources().getLayout(R.layout.main_game_layout);
		// Each start tag's android:id is looked up; a tag without one gives NO_ID, which finds no
		// view.
		for (int event; (event = layout.next()) != XmlResourceParser.END_DOCUMENT;) {
			View view = event == XmlResourceParser.START_TAG
					? activity.findViewById(layout.getAttributeResourceValue(ANDROID, "id", View.NO_ID)) : null;
			// isShown also needs every parent visible; containers and the GL scene are left out.
			if (view != null && view.isShown() && !(view instanceof ViewGroup || view instanceof GLSurfaceView)) {
				shown.add(activity.getResources().getResourceEntryName(view.getId()));
			}
		}
		return shown.toString();
	}
}
