/*
 * Scrolls the level around the player and draws it with OpenGL ES 1.0. update derives a horizontal
 * camera offset from the player's x, shifts the background and foreground texture coordinates to
 * match, and pushes the offset into the enemies, bikes, fat guys, tikis and player. It also
 * rebuilds the per-frame lists of what lies near the screen. draw then renders the background
 * quad, the foreground quad, those lists and the player in that order. The enemy, tiki and removal
 * lists are shared with the caller by reference, and this class only queues indices for removal,
 * so initDraw or reset must run before the first draw to build the vertex buffers it reads.
 */
package com.belvera.zombiehop;

import android.graphics.Point;
import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class MapRenderer {
	
	private static final int TEXTURE_COUNT = 1;	
	
	int currentLeftEdge = 0;
	int currentRightEdge = MainActivity.width;
	Rect dstRect = new Rect();
	Rect srcRect = new Rect();
	
	Player player;
	ArrayList<Enemy> enemies;
	ArrayList<Bike> bikes;
	ArrayList<FatGuy> fatguys;	
	
	ArrayList<Tiki> tikis;
	/**
	 * Rebuilt on each update with the tikis inside the visible window plus margins.
	 */
	public ArrayList<Tiki> tikisToDraw = new ArrayList<Tiki>();
	/**
	 * The constructor replaces this and enemiesToRemove with the caller's lists, so indices queued
	 * here land in lists the caller holds.
	 */
	private ArrayList<Integer> tikisToRemove = new ArrayList<Integer>();
	private ArrayList<Integer> enemiesToRemove = new ArrayList<Integer>();
	
	private ArrayList<Enemy> enemToDraw = new ArrayList<Enemy>();
	private ArrayList<FatGuy> fatToDraw = new ArrayList<FatGuy>();
	private ArrayList<Bike> bikeToDraw = new ArrayList<Bike>();
	
	GameEngine gEngine;
	TileMap tileMap;
	
	/**
	 * Three quads per layer are built side by side, each one width further right, but draw uses
	 * only index 0.
	 */
	float[][] bg_vertices = new float[3][];
	float[][] fg_vertices = new float[3][];
	
	public int offsetX;		//in pixels

	public float startPixel;
	public float endPixel;
	public int width;
	public int height;
	int bg_width,fg_width;
	int bg_height,fg_height;
	
	/**
	 * Scroll offset as a fraction of screen width, recomputed for each layer in update.
	 */
	float off_perc;
	int frames;
	
	private float bg_offset;

	private float fg_offset;
	
	private int fg_count = 0;
	private int bg_count = 0;
	
	int fg_iterations = 0;
	int bg_iterations = 0;
	
	/**
	 * Running count of enemy indices queued for removal. Nothing here resets it, and update treats
	 * enemies.size() - eRemoved as the number still alive.
	 */
	int eRemoved = 0;
	
	private int[] textures = new int[TEXTURE_COUNT];
	
	private int[] bg_texture;
	private int[] fg_texture;
	
	private FloatBuffer textureBuffer;
	protected FloatBuffer[] bg_vertexBuffer = new FloatBuffer[3];
	protected FloatBuffer[] fg_vertexBuffer = new FloatBuffer[3];

	
	private float[] texture = {
		0.0f, 1.0f,
		0.0f, 0.0f,
		1.0f, 1.0f,
		1.0f, 0.0f, 
	};	
	
	/**
	 * Per-vertex (u, v) pairs in the same order as the quad vertices: top-left, bottom-left,
	 * top-right, bottom-right. update overwrites the u values at indices 0, 2, 4 and 6 to scroll.
	 */
	private float[] bg_texture_buf = {
			0.0f, 1.0f,
			0.0f, 0.0f,
			1.0f, 1.0f,
			1.0f, 0.0f, 
		};		
	
	private float[] fg_texture_buf = {
			0.0f, 1.0f,
			0.0f, 0.0f,
			1.0f, 1.0f,
			1.0f, 0.0f, 
		};	
	
	private Point point;
	
	ByteBuffer byteBuffer;
	ByteBuffer byteTextureBuffer;
	
	private FloatBuffer bgtextureBuffer;
	private FloatBuffer fgtextureBuffer;
	
	/**
	 * Keeps references to the shared game lists and wraps the layer texture coordinates in direct
	 * native-order buffers, which the GL pointer calls read, at 4 bytes per float.
	 */
	public MapRenderer(Player player,ArrayList<Enemy> enemies,ArrayList<Bike> bikes,
							ArrayList<FatGuy> fatguys,ArrayList<Tiki> tikis,
  							ArrayList<Integer> tikisToRemove, ArrayList<Integer> enemiesToRemove,
							GameEngine gEngine, TileMap tileMap) {
	
		this.player = player;
		this.enemies = enemies;
		this.bikes = bikes;
		this.fatguys = fatguys;
		this.tikis = tikis;
		this.tikisToRemove = tikisToRemove;
		this.enemiesToRemove = enemiesToRemove;
		this.gEngine = gEngine;
		this.tileMap = tileMap;
		width = MainActivity.width;
		height = MainActivity.height;
		this.point = new Point();
		
		byteBuffer = ByteBuffer.allocateDirect(bg_texture_buf.length*4);
		byteBuffer.order(ByteOrder.nativeOrder());
		bgtextureBuffer = byteBuffer.asFloatBuffer();				
		bgtextureBuffer.put(bg_texture_buf);			
		bgtextureBuffer.position(0);	
		
		byteBuffer = ByteBuffer.allocateDirect(fg_texture_buf.length*4);
		byteBuffer.order(ByteOrder.nativeOrder());
		fgtextureBuffer = byteBuffer.asFloatBuffer();				
		fgtextureBuffer.put(fg_texture_buf);			
		fgtextureBuffer.position(0);			
	}
	

	public void update(int eStart, int tStart) {
			
		// Keeps the player 100 px left of screen centre and never lets the offset go positive, so
		// the view stops at the level start. With width 800 and player x 1000, 400 - 1000 - 100 =
		// -700. Player x 200 gives 100, which is clamped to 0.
		offsetX = width/2 - player.getX() - 100;		
		offsetX = Math.min(offsetX, 0);
		
		fatToDraw.clear();
		enemToDraw.clear();
		bikeToDraw.clear();
		tikisToDraw.clear();
		
		// offsetX/50 is integer division done before widening to float, so the background moves in
		// whole pixels at 1/50 of the foreground rate. -700/50 = -14, so off_perc = 14/800 =
		// 0.0175 and u runs from 0.0175 to bg_width/800 + 0.0175.
		bg_offset = offsetX/50;
		off_perc = -bg_offset/width;
		bgtextureBuffer.put(0, off_perc);
		bgtextureBuffer.put(2, off_perc);		
		bgtextureBuffer.put(4, (float)bg_width/width+off_perc);		
		bgtextureBuffer.put(6, (float)bg_width/width+off_perc);
		
		// The foreground scrolls at the full offset, one texture width per screen width: -700
		// gives u from 0.875 to 1.875.
		fg_offset = offsetX;
		off_perc = -fg_offset/width;
		fgtextureBuffer.put(0, off_perc);
		fgtextureBuffer.put(2, off_perc);		
		fgtextureBuffer.put(4, 1+off_perc);		
		fgtextureBuffer.put(6, 1+off_perc);

		// Visible world range used for culling: with offsetX -700 and width 800 it is 700 to 1600.
		startPixel = -offsetX;
		endPixel = width - offsetX + 100; // 100 is for no pop-in
		// update enemies

		for (int i=eStart;i<enemies.size();i++) {
			// When more than 10 enemies remain unremoved, the first one scanned (index eStart) is
			// queued so the live count stays bounded.
			if (enemies.size() - eRemoved > 10 && i == eStart) {
				enemiesToRemove.add(i);
				eRemoved++;
			}
				if (enemies.get(i) != null) {
					enemies.get(i).setOffset(offsetX,0);
					// Enemies slightly off-screen still draw, and those more than 500 px left of
					// view are queued for removal. Ones between those margins, or past the right,
					// only get the offset. Null slots are skipped.
					if (enemies.get(i).getX() >= startPixel - 150 && enemies.get(i).getX() <= endPixel + 100)
						enemToDraw.add(enemies.get(i));
					else if (enemies.get(i).getX() < startPixel - 500) {
						enemiesToRemove.add(i);
						eRemoved++;
					}
				}		
		}
		//update bikes based on tile offset
		for (int i=0;i<bikes.size();i++) {
			// Bikes and fat guys are all updated every frame regardless of distance; only drawing
			// is culled, to 100 px either side of the view.
			bikes.get(i).setOffset(offsetX,0);
			bikes.get(i).update();
			if (bikes.get(i).getX() >= startPixel - 100 && bikes.get(i).getX() <= endPixel + 100)
				bikeToDraw.add(bikes.get(i));
		}

		//update fatguys based on tile offset
		for (int i=0;i<fatguys.size();i++) {
			fatguys.get(i).setOffset(offsetX,0);
			fatguys.get(i).update();
			if (fatguys.get(i).getX() >= startPixel - 100 && fatguys.get(i).getX() <= endPixel + 100)
				fatToDraw.add(fatguys.get(i));
		}	
	
		//update tikis based on tile offset
		for (int i=tStart;i<tikis.size();i++) {
			tikis.get(i).setOffset(offsetX,0);
			tikis.get(i).update();
			if (tikis.get(i).getX() >= startPixel - 100 && tikis.get(i).getX() <= endPixel + 100)
				tikisToDraw.add(tikis.get(i));
			else if (tikis.get(i).getX() < startPixel - 300) {
				tikisToRemove.add(i);
			}
			else if (tikis.get(i).getX() > endPixel + 100)
				break;
		}
		
		// update player based on tile offset
		player.setOffset(offsetX, 0);
	}
	
	/**
	 * Draws in painter's order, so later layers cover earlier ones. Each layer quad is 4 vertices
	 * drawn as a triangle strip (two triangles), with clockwise front faces matching the vertex
	 * order. The player is hidden while paused.
	 */
	public void draw(GL10 gl,boolean paused){
		
		gl.glFrontFace(GL10.GL_CW);
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, bg_vertexBuffer[0]);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tileMap.getBGTexture(0));
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, bgtextureBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, bg_vertices[0].length / 3);		

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, fg_vertexBuffer[0]);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tileMap.getFGTexture(0));
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, fgtextureBuffer);	    	
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, fg_vertices[0].length / 3);	
		
		// draw tikis
		for (int i=0;i<tikisToDraw.size();i++)
			tikisToDraw.get(i).draw(gl);		
		
		// draw enemies
		for (int i=0;i<enemToDraw.size();i++)	
			enemToDraw.get(i).draw(gl);
		// draw bikes
		for (int i=0;i<bikeToDraw.size();i++)	
			bikeToDraw.get(i).draw(gl);	
		// draw fatguys
		for (int i=0;i<fatToDraw.size();i++)	
			fatToDraw.get(i).draw(gl);
		
		if (!paused)
			player.draw(gl);		
	}
	
	public void respawnPlayer(){
			
	}
	
	public void addEnemy(Enemy enemy) {
		enemies.add(enemy);
	}
	
	public float getStartPixel() {
	
		return startPixel;
	}	

	public float getEndPixel() {

		return endPixel;
	}
	
	public int getOffsetX() {
		
		return offsetX;
	}
	
	public int tilesToPixels(int tile) {
		
		return tileMap.getTileSize() * tile;
	}
	
	/**
	 * Returns the same Point instance on each call, so a caller that keeps it sees it overwritten
	 * by the next call. Division truncates toward zero: with tile size 32, (70, -5) gives (2, 0).
	 */
	public Point pixelsToTile(int x,int y) {
		
		int tileX = x/tileMap.getTileSize();
		int tileY = y/tileMap.getTileSize();
		point.set(tileX, tileY);
		return point;
	}
	
	public int pixelsToTiles(int x) {
		
		return x/tileMap.getTileSize();
	}	
	
	/**
	 * Prepares the tile map's GL state, rebuilds both layers' vertex buffers and zeroes the scroll
	 * counters. It must run before draw, which reads bg_vertexBuffer[0].
	 */
	public void initDraw(GL10 gl) {
				
		tileMap.initDraw(gl);	
		initBGVertex();
		initFGVertex();	
		
		fg_count = 0;
		fg_iterations = 0;
		bg_count = 0;
		bg_iterations = 0;		
	}	

	
	/**
	 * Returns the camera to the level start and rebuilds the vertex buffers. The layer texture
	 * buffers are left alone because update rewrites their u values each frame.
	 */
	public void reset() {		
		 
		offsetX = 0;
		bg_offset=0;
		fg_offset=0;
		
		initBGVertex();
		initFGVertex();
		
		fg_count = 0;
		fg_iterations = 0;
		bg_count = 0;
		bg_iterations = 0;
		
		byteBuffer = ByteBuffer.allocateDirect(texture.length*4);
		byteBuffer.order(ByteOrder.nativeOrder());
		textureBuffer = byteBuffer.asFloatBuffer();				
		textureBuffer.put(texture);			
		textureBuffer.position(0);	
	}	
	
	/**
	 * Each background quad spans x from bg_width*i to bg_width*(i+1) and y from 0 to bg_height.
	 * Its vertices are listed top-left, bottom-left, top-right, bottom-right to match the texture
	 * coordinates, and the sizes are truncated to int.
	 */
	public void initBGVertex() {
		
		bg_width = (int) tileMap.bgWidth;
		bg_height = (int) tileMap.bgHeight;
		for (int i=0;i<bg_vertices.length;i++) {
		bg_vertices[i] = new float[] 
				  {bg_width*i, bg_height, 0f,
				   bg_width*i, 0f, 0f,
					bg_width*(i+1), bg_height, 0f,
					bg_width*(i+1), 0f, 0f};
	    
		byteBuffer = ByteBuffer.allocateDirect(bg_vertices[i].length*4);
	    byteBuffer.order(ByteOrder.nativeOrder());
	    bg_vertexBuffer[i] = byteBuffer.asFloatBuffer();
	    bg_vertexBuffer[i].put(bg_vertices[i]);
	    bg_vertexBuffer[i].position(0);
		}
	}
	
	public void initFGVertex() {
		
		// Reads the background size too because the foreground strip sits directly above it, from
		// y bg_height to bg_height + fg_height, so this method also works when called alone. Its
		// quads are one screen width wide, not fg_width.
		bg_width = (int) tileMap.bgWidth;
		bg_height = (int) tileMap.bgHeight;
		
		fg_width = (int) tileMap.fgWidth;
		fg_height = (int) tileMap.fgHeight;
		
		int screen_width = MainActivity.width;
		for (int i=0;i<fg_vertices.length;i++) {		
			fg_vertices[i] = new float[] 
				  {screen_width*i, bg_height + fg_height, 0f,
					   screen_width*i, bg_height, 0f,
					   (i+1)*screen_width, bg_height + fg_height, 0f,
					   (i+1)*screen_width, bg_height, 0f};
		    
			byteBuffer = ByteBuffer.allocateDirect(fg_vertices[i].length*4);
		    byteBuffer.order(ByteOrder.nativeOrder());
		    fg_vertexBuffer[i] = byteBuffer.asFloatBuffer();
		    fg_vertexBuffer[i].put(fg_vertices[i]);
		    fg_vertexBuffer[i].position(0);
		 }
	}
}
