package com.belvera.zombiehop;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game under Robolectric, the Android host here, and plays it from commands typed one a
 * line (see README.md): mvn -q test-compile exec:java, with -Dexpert=true for the intent extra "expert". Its
 * graphics mode is the native one, which measures the HUD's glyphs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Play.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		Host host = new Host().start(Boolean.getBoolean("expert"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
			String[] command = (line.trim() + " 0").split("\\s+");
			int id = host.activity.getResources().getIdentifier(command[1], "id", host.activity.getPackageName());
			int count = command[1].matches("\\d+") ? Integer.parseInt(command[1]) : 0;
			switch (command[0]) {
				case "frames": host.frames(count); break;
				case "tap": host.touch(ACTION_DOWN); host.touch(ACTION_UP); break;
				case "hold": host.touch(ACTION_DOWN); host.frames(count); host.touch(ACTION_UP); break;
				case "key": host.key(ACTION_DOWN); host.frames(count); host.key(ACTION_UP); break;
				case "click": if (id != 0) { host.click(id); break; } // else the usage below
				default:
					System.out.println("commands: frames N, tap, hold N, key N, click startBtn|soundOff|soundOn|leaderboards|remove_ads, back, pause, resume, quit");
					continue;
				case "back": host.activity.onBackPressed(); break;
				case "pause": host.controller.pause(); break;
				case "resume": host.controller.resume(); break;
			}
			host.idle();
			for (android.content.Intent started; (started = host.started()) != null;) {
				System.out.println("started for a result: " + started + " " + started.getExtras());
			}
			Player player = host.engine.player;
			System.out.println("screen=" + host.activity.getCurrentScreen() + " paused=" + host.engine.paused
					+ " soundsOn=" + host.engine.soundsOn + " | player x=" + player.getX() + " y=" + player.getY()
					+ " alive=" + player.isAlive() + " onGround=" + player.getOnGround() + " jumping=" + player.jumping()
					+ " | " + player.getX() / 12 + "ft | quads=" + host.gl.quads
					+ " | lastScore=" + host.saved("lastScore") + " normal_highScore=" + host.saved("normal_highScore")
					+ " expert_highScore=" + host.saved("expert_highScore") + " total_runs=" + host.saved("total_runs")
					+ " total_feet=" + host.saved("total_feet") + " next_ad=" + host.saved("next_ad")
					+ " next_ad_run=" + host.saved("next_ad_run"));
		}
	}
}
