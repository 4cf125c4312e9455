/*
 * Holds one named sprite animation: for each frame, texture coordinates into a sprite sheet, a
 * direct FloatBuffer copy of them for OpenGL, the frame's pixel size and its delay. Build frames
 * by calling addTextureMap and addFrame once each per frame, in the same order, because
 * Enemy.update reads widths, heights and delay at the same frame index. loadAsTexture2D pads a
 * bitmap up to power-of-two sides for texture upload.
 */
package com.belvera.zombiehop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Animation {
	String name;
	boolean canLoop;
	
	ArrayList<float[]> textures;
	ArrayList<Integer> widths;
	ArrayList<Integer> heights;
	ArrayList<FloatBuffer> textureBuffer;
	int[] spritesheet;
	/**
	 * Per-frame wait, counted in update calls. Enemy.update moves on when its counter reaches this
	 * value and uses the list's size as the frame count.
	 */
	ArrayList<Integer> delay;
	
	
	Context context;
	
	private float[] curr_texture;
	
	public Animation( String name, boolean canLoop, Context context ) {
		textures = new ArrayList<float[]>();
		widths = new ArrayList<Integer>();
		heights = new ArrayList<Integer>();
		textureBuffer = new ArrayList<FloatBuffer>();
		delay = new ArrayList<Integer>();
		this.name = name;
		this.canLoop = canLoop;
		this.context = context;
		curr_texture = new float[12];
	}
	
	public void initDrawing( GL10 gl ) {
	}
	
	public void addFrame( int time ) {
		delay.add( time );
	}
	
	public void setCurrFrame() {
		
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Rounds up to the next power of two by copying the highest set bit into every lower bit: 100
	 * becomes 99, then 127, then 128. 64 stays 64, and 0 gives 0.
	 */
	int calculateUpperPowerOfTwo(int v) {
	    v--;
	    v |= v >>> 1;
	    v |= v >>> 2;
	    v |= v >>> 4;
	    v |= v >>> 8;
	    v |= v >>> 16;
	    v++;
	    return v;
	}	

	/**
	 * Clears the lowest set bit and tests for zero: 100 & 99 is 96, so false; 64 & 63 is 0, so
	 * true. Zero also counts as true.
	 */
	boolean isPowerOfTwo(int x){
	    return (x & (x - 1)) == 0;
	}
	
	/**
	 * Takes ownership of textureBmp, which is recycled unless it is the bitmap returned, so
	 * callers must use only the result. Sides that are not powers of two are stretched, so 100x60
	 * becomes 128x64.
	 */
	Bitmap loadAsTexture2D( Context context, Bitmap textureBmp ) {
		Matrix transposeMatrix = new Matrix();
		transposeMatrix.postScale( 1.0f, 1.0f );
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inScaled = false;    

		Bitmap newBitmap = null;
		
		if ( isPowerOfTwo( textureBmp.getWidth() ) && isPowerOfTwo( textureBmp.getHeight() ) ) {

			// Create a bitmap object without any scaling
			newBitmap = Bitmap.createBitmap( textureBmp, 0, 0,
					textureBmp.getWidth(), textureBmp.getHeight(),
					transposeMatrix, false);
			
		} else {
			// Scale up to the next power-of-two size
			int target_width = calculateUpperPowerOfTwo( textureBmp.getWidth() );
			int target_height = calculateUpperPowerOfTwo( textureBmp.getHeight() );
			
			Bitmap flippedBmp = Bitmap.createBitmap( textureBmp, 0, 0,
					textureBmp.getWidth(), textureBmp.getHeight(),
					transposeMatrix, false);
			newBitmap = Bitmap.createScaledBitmap( flippedBmp, target_width, target_height, false );
			flippedBmp.recycle();
		} 

		// createBitmap with an identity matrix over the full area may return the source itself,
		// and recycling it then would destroy the result.
		if (newBitmap != textureBmp) textureBmp.recycle();
		return newBitmap;
	}

	/**
	 * Coordinates are fractions of the sheet size, in the order bottom-left, top-left,
	 * bottom-right, top-right, which matches the corner order Enemy.update writes. Example: left
	 * 0, right 32, top 0, bottom 64 on a 128x128 sheet gives u from 0 to 0.25, v from 0 to 0.5 and
	 * a 32x64 frame.
	 */
	public void addTextureMap( int top, int right, int bottom, int left, int width, int height ) {
		curr_texture[0] = ((float)left)/width;
		curr_texture[1] = ((float)bottom)/height;

		curr_texture[2] = ((float)left)/width;
		curr_texture[3] = ((float)top)/height;

		curr_texture[4] = ((float)right)/width;
		curr_texture[5] = ((float)bottom)/height;

		curr_texture[6] = ((float)right)/width;
		curr_texture[7] = ((float)top)/height;

		textures.add( curr_texture );
		widths.add( right - left );
		heights.add( bottom - top );		
		
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(curr_texture.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		textureBuffer.add( byteBuf.asFloatBuffer() );
		// put copies the current values, so this buffer keeps this frame's coordinates even if the
		// array is overwritten later. position(0) rewinds the buffer so GL reads from the start.
		textureBuffer.get( textureBuffer.size() - 1 ).put(curr_texture);
		textureBuffer.get( textureBuffer.size() - 1 ).position(0);
	}
}
