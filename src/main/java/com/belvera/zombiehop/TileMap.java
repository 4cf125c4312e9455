/*
 * Holds the level as columns of tile characters, with the column count times tileSize tracked as
 * currWidth. It also holds lists of Bike and FatGuy objects, handed out by reference. initDraw,
 * run with a current GL context, decodes the foreground and background images, stretches them to
 * power-of-two sizes and uploads each into its own texture. It records their on-screen sizes as
 * fractions of MainActivity.height. Tile size starts as the default tile bitmap's width and is
 * replaced when setTileSize runs.
 */
package com.belvera.zombiehop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLUtils;

import java.io.BufferedReader;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class TileMap {
	public float bgHeight;
	public float fgHeight;
	public float fgWidth;
	public float bgWidth;
	
	public int bg_draw_resource;
	public int fg_draw_resource;
	private int displayedTilesAcross;
	
	private int displayedTilesHigh;
	private ArrayList<Character[]> tileMap;
	private ArrayList<Bike> bikes;
	private ArrayList<FatGuy> fatguys;
	private Bitmap background;
	private int tileSize;
	private int currWidth;	// current width of the tilemap in pixels
	Context context;
	BufferedReader mapText;
	public int[] fg_texture = new int[1];
	public int[] bg_texture = new int[1];
	Resources res;
	public TileMap(Resources res, Context context)
	{
		displayedTilesAcross = 15;
		displayedTilesHigh = 15;
		tileMap = new ArrayList<Character[]>(1000);
		bikes = new ArrayList<Bike>(10);
		fatguys = new ArrayList<FatGuy>(10);
		this.context = context;
		this.res = res;
	
		setMapIndex(0);
		Bitmap temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_tile);
		tileSize = temp.getWidth();
		temp.recycle();

	}
	/**
	 * Fits displayedTilesAcross tiles across the screen, rounded down to a multiple of 5: width
	 * 1080 gives 72, then 70. Widths under 75 give 0.
	 */
	public void setTileSize() {
		int size = MainActivity.width/displayedTilesAcross;
		while(size % 5 != 0) {
			size--;
		}
		tileSize = size;
	}
	public int getTileSize() {
		return tileSize;
	}
	/**
	 * currWidth grows by the tileSize in effect at the time, so a later size change does not
	 * rescale it.
	 */
	private void addTileLine(Character[] t)
	{
		tileMap.add(t);
		currWidth += tileSize;
	}
	
	private void loadBackground()
	{
	}


	/**
	 * Clears the tiles but, unlike reset, keeps currWidth.
	 */
	public void reloadMap(){
		tileMap.clear();
	}
	public void loadTiles() {
		
	}
	/**
	 * Looks up a drawable by its full name; Resources.getIdentifier returns 0 when no match
	 * exists.
	 */
	private int getTileResourceId(char c){    
		String uri = "com.atray.zombieesacpe:drawable/map1_tile_" + c;
		return res.getIdentifier(uri, null, null);
		
		
	}
	/**
	 * x picks a column and y a row within it. Columns may differ in length, and an index out of
	 * range throws.
	 */
	public Character getTile(int x, int y)
	{
		return tileMap.get(x)[y];
	}
	public int getTilesAcross() {
		return tileMap.size();
	}
	public int getTilesHigh(int x) {
		return tileMap.get(x).length;


	}
	public int getDisplayedTilesAcross() {
		return displayedTilesAcross;
	}
	public int getDisplayedTilesHigh(){
		return displayedTilesHigh;
	}
	public int getCurrWidth()
	{
		return currWidth;
	}
	public ArrayList<Bike> getBikes()
	{
		return bikes;
	}

	public ArrayList<FatGuy> getPowerUps(){
		return fatguys;
	}
	public void reset()
	{
		tileMap.clear();
		currWidth = 0;
	}

	// Texture methods
	public int getFGTexture(int code){
		return fg_texture[0];
	}
	
	public int getBGTexture(int index){
		return bg_texture[0];
	}
	public void setMapIndex(int i) {
		bg_draw_resource = R.drawable.background;
		fg_draw_resource = R.drawable.foreground;
		return;
	}
	@SuppressLint("NewApi")
	public void initDraw(GL10 gl) {
		bg_draw_resource = R.drawable.background;
		fg_draw_resource = R.drawable.foreground;
		Bitmap foreground = BitmapFactory.decodeResource(res, fg_draw_resource);
		
		// With height 1080 the foreground is 270 tall and the background 810. Widths keep each
		// image's aspect ratio, so a 2000x400 image drawn 270 tall gets width 1350.
		fgHeight = (MainActivity.height/12)*3;
		fgWidth = foreground.getWidth() * (fgHeight/foreground.getHeight());
		gl.glGenTextures(1, this.fg_texture, 0);
		Bitmap temp_foreground = loadAsTexture2D(context, foreground);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, this.fg_texture[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, temp_foreground, 0);
		// texImage2D has already copied the pixels, so both bitmaps can be recycled. When the
		// image was already power-of-two sized, both names refer to the same bitmap.
		temp_foreground.recycle();

		foreground.recycle();
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inPreferredConfig = Bitmap.Config.ARGB_8888;

		Bitmap background = BitmapFactory.decodeResource(res, bg_draw_resource, op);
		
		bgHeight = (MainActivity.height/12)*9;
		bgWidth = background.getWidth() * (bgHeight/background.getHeight());
		gl.glGenTextures(1, this.bg_texture, 0);
		Bitmap temp_background = loadAsTexture2D(context, background);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, this.bg_texture[0]);
		// The background uses nearest sampling when shrunk and linear sampling when enlarged.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, temp_background, 0);
		temp_background.recycle();
		background.recycle();
	}
	
	/**
	 * Same bit smearing as in Sprite: 600 becomes 1024.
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
		
		boolean isPowerOfTwo(int toTest) {
		   return (toTest & (toTest-1))==0;
		}
		
		/**
		 * Unlike Sprite's version, this returns the input itself when both sides are already
		 * powers of two and never recycles it, so the caller owns both bitmaps. Other sizes are
		 * stretched, so 1000x600 becomes 1024x1024.
		 */
		Bitmap loadAsTexture2D(Context context, Bitmap textureBmp) {
			Bitmap result;

			Matrix flip = new Matrix();

			flip.postScale(1f, 1f);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScaled=false;
			if (isPowerOfTwo(textureBmp.getWidth()) && isPowerOfTwo(textureBmp.getHeight())) {
				result = textureBmp;
			} else {
				int target_width = calculateUpperPowerOfTwo(textureBmp.getWidth());
				int target_height = calculateUpperPowerOfTwo(textureBmp.getHeight());
				result = Bitmap.createScaledBitmap(textureBmp, target_width,
						target_height, false);
			}


			return result;
		}

}
