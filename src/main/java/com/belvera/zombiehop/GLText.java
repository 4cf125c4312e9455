package com.belvera.zombiehop;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws text from a font atlas: each printable ASCII character is drawn once into a GL texture,
 * and each character of a string is then one textured quad.
 */
public class GLText {

	private static final char CHAR_START = 32;
	private static final char CHAR_END = 126;
	private static final int CHAR_COUNT = CHAR_END - CHAR_START + 1;

	private GL10 gl;
	private AssetManager assets;
	private int[] texture = new int[1];
	private int[] charWidths = new int[CHAR_COUNT];
	private TextureRegion[] charRegions = new TextureRegion[CHAR_COUNT];
	private int cellWidth;
	private int cellHeight;
	// One quad in the sprites' layout: 4 vertices of x, y, z and their texture coordinates.
	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;

	public GLText(GL10 gl, AssetManager assets) {
		this.gl = gl;
		this.assets = assets;
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(12 * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuf.asFloatBuffer();
		byteBuf = ByteBuffer.allocateDirect(8 * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		textureBuffer = byteBuf.asFloatBuffer();
	}

	/**
	 * Loads the font asset at the given text size and uploads its atlas. Each character gets a
	 * cell as wide as the widest character plus padX, and as high as the font plus padY.
	 */
	public void load(String file, int size, int padX, int padY) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(size);
		paint.setColor(0xffffffff);
		paint.setTypeface(Typeface.createFromAsset(assets, file));

		Paint.FontMetrics fm = paint.getFontMetrics();
		int fontHeight = (int) Math.ceil(Math.abs(fm.bottom) + Math.abs(fm.top));
		int fontDescent = (int) Math.ceil(Math.abs(fm.descent));

		char[] s = new char[1];
		float[] w = new float[1];
		int charWidthMax = 0;
		for (char c = CHAR_START; c <= CHAR_END; c++) {
			s[0] = c;
			paint.getTextWidths(s, 0, 1, w);
			// Whole pixels, so that a string's width is the sum of what getCharWidth gives.
			charWidths[c - CHAR_START] = (int) Math.ceil(w[0]);
			charWidthMax = Math.max(charWidthMax, charWidths[c - CHAR_START]);
		}
		cellWidth = charWidthMax + padX;
		cellHeight = fontHeight + padY;

		// The smallest power-of-two square that holds every cell.
		int textureSize = 1;
		while ((textureSize / cellWidth) * (textureSize / cellHeight) < CHAR_COUNT) {
			textureSize *= 2;
		}
		Bitmap bitmap = Bitmap.createBitmap(textureSize, textureSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int columns = textureSize / cellWidth;
		for (char c = CHAR_START; c <= CHAR_END; c++) {
			int x = ((c - CHAR_START) % columns) * cellWidth;
			int y = ((c - CHAR_START) / columns) * cellHeight;
			s[0] = c;
			canvas.drawText(s, 0, 1, x, y + cellHeight - fontDescent - padY, paint);
			charRegions[c - CHAR_START] = new TextureRegion(textureSize, textureSize, x, y, cellWidth, cellHeight);
		}

		gl.glGenTextures(1, texture, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}

	public void begin(float red, float green, float blue, float alpha) {
		gl.glColor4f(red, green, blue, alpha);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
	}

	/**
	 * Sets the colour back to opaque white, so the sprites drawn after the text are not tinted.
	 */
	public void end() {
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	}

	/**
	 * Draws text with its top left at x, y in screen coordinates, where y grows downwards.
	 */
	public void draw(String text, float x, float y) {
		for (int i = 0; i < text.length(); i++) {
			int c = text.charAt(i) - CHAR_START;
			TextureRegion region = charRegions[c];
			// The same corner order as the sprites: bottom left, top left, bottom right, top right.
			vertexBuffer.put(0, x).put(1, y + cellHeight).put(3, x).put(4, y)
					.put(6, x + cellWidth).put(7, y + cellHeight).put(9, x + cellWidth).put(10, y);
			textureBuffer.put(0, region.u1).put(1, region.v2).put(2, region.u1).put(3, region.v1)
					.put(4, region.u2).put(5, region.v2).put(6, region.u2).put(7, region.v1);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			x += charWidths[c];
		}
	}

	public int getCharWidth(char c) {
		return charWidths[c - CHAR_START];
	}
}
