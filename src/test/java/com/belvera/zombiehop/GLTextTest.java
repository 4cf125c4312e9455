/*
 * Checks that HUD text advances by measured glyph widths, which the native graphics mode supplies:
 * in a drawn string the second quad starts one glyph width after the first, and the engine's
 * score_right equals the summed widths of the feet label.
 */
package com.belvera.zombiehop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.FloatBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The HUD text, with real glyph widths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GLTextTest {

	@Test
	public void hudTextIsLaidOutByGlyphWidths() {
		Host host = new Host().start(false);
		host.frames(1);
		GLText text = host.field("glText");
		assertTrue(text.getCharWidth('W') > text.getCharWidth('i') && text.getCharWidth('i') > 0);
		text.draw("Wi", 10, 20);
		FloatBuffer quad = ReflectionHelpers.getField(text, "vertexBuffer");
		// After "Wi" the buffer holds the quad of 'i', whose top-left corner is x at index 3 and y
		// at index 4, so x is 10 plus the width of 'W'.
		assertEquals(10 + text.getCharWidth('W'), quad.get(3), 0);
		assertEquals(20, quad.get(4), 0);

		host.click(R.id.startBtn);
		host.frames(1);
		int width = 0;
		for (char c : (host.engine.player.getX() / 12 + "ft").toCharArray()) {
			width += text.getCharWidth(c);
		}
		assertEquals(width, host.engine.score_right);
	}
}
