/*
 * Animated, textured quad for OpenGL ES 1.x. Construction decodes a sprite sheet and parses an XML
 * resource into Animation objects. initDraw uploads the sheet as a texture. update advances the
 * frame clock and the velocity-plus-gravity motion, then writes the quad's corners into
 * vertexBuffer. draw renders the current frame as a four-vertex triangle strip. The expected order
 * is the constructor, then initDraw with a current GL context, then update before each draw. The
 * copy constructor shares the parent's animation list and texture array, so copies reuse its
 * frames and texture without loading anything.
 */
package com.belvera.zombiehop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.opengl.GLUtils;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public abstract class Sprite {
	
	
	/**
	 * Uploads the sprite sheet into a newly generated texture whose name lands in texture[0]. It
	 * uses the bitmap kept by loadSprite when one is present, and otherwise decodes the sheet
	 * again from draw_resource with the stored context. The sheet is recycled and cleared
	 * afterwards, so a later call decodes it again and generates another texture name.
	 */
	public void initDraw(GL10 gl) {

		if(spritesheet == null)
			spritesheet = BitmapFactory.decodeResource(context.getResources(), this.draw_resource);
		gl.glGenTextures(1, texture, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// texImage2D copies the pixels into GL, which is why the sheet can be recycled right after
		// this line.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0,	loadAsTexture2D(this.context, this.spritesheet), 0);
		this.spritesheet.recycle();
		this.spritesheet = null;
	}
	
	/**
	 * scale is set before loadSprite because frame rects are multiplied by it while parsing; it
	 * measures against a 50-pixel base, so tileSize 75 gives 1.5. The XML must yield at least one
	 * animation with at least one frame, because width and height are read from animation 0, frame
	 * 0.
	 */
	public Sprite(int BitmapResourceId, int XmlAnimationResourceId, Context context, int tileSize) {
		this.scale = (tileSize/50.0);
		animation = new ArrayList<Animation>();
		loadSprite(BitmapResourceId, XmlAnimationResourceId, context);
		this.context = context;
		// glVertexPointer needs direct, native-order storage; the 12 floats hold x, y and z for
		// four corners.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuf.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
		width = animation.get(currAnimation).widths.get(currFrame);
		height = animation.get(currAnimation).heights.get(currFrame);
		this.draw_resource = BitmapResourceId;
		
		
		// vertexBuffer is replaced by a fresh buffer of the same size. New direct buffers start
		// zeroed, so the corners stay at 0 until update writes them.
		byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuf.asFloatBuffer();
	
	}
	/**
	 * Copy that holds the parent's animation list and texture array by reference, so it draws with
	 * whatever texture the parent uploaded. Position, velocities and the frame clock start at
	 * their defaults, and scale, context and spritesheet stay unset.
	 */
	public Sprite(Sprite parent, int tileSize) {
		animation = parent.getAnimations();
		currAnimation = 0;
		height = parent.getHeight();
		width = parent.getWidth();
		texture = parent.getTexture();
		draw_resource = parent.draw_resource;
		byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();
		
	}

	/**
	 * Runs once per tick in this order: frame timing, then motion, then corner positions. lastX
	 * keeps the x from before this tick's move.
	 */
	public void update(){
		lastX = x;
		// The counter rises before the test, so a delay of 3 shows a frame for three calls (1, 2,
		// 3, then advance). A delay of 0 or less never matches, so that frame is held.
		currWaitTime++;
		if(  currWaitTime == animation.get(currAnimation).delay.get(currFrame) && !over)
		{
			// On the last frame, a looping animation restarts. Otherwise over latches and the
			// frame no longer advances until setAnimation.
			if(currFrame >= animation.get(currAnimation).delay.size()-1)
			{
				if(animation.get(currAnimation).canLoop)
				{
					 currFrame = 0;
					 currWaitTime = 0;
					 width = animation.get(currAnimation).widths.get(currFrame);
					 height = animation.get(currAnimation).heights.get(currFrame);
				}
				else
					over = true;
			}
			else
			{
				currFrame++;
				currWaitTime = 0;
				// width and height are refreshed so the quad matches the new frame's rect.
				width = animation.get(currAnimation).widths.get(currFrame);
				height = animation.get(currAnimation).heights.get(currFrame);
				
			}
			
		   
		}

		// Velocity changes before position, so from rest with gravity 1, y moves by 1, then 2,
		// then 3. The compound += truncates the float sum to int, so y 10 with velocity 1.5
		// becomes 11.
		x = x + currXVelocity;
		currYVelocity = currYVelocity + gravity;
		y += currYVelocity;
		
		// The strip corners are (x, y+height), (x, y), (x+width, y+height) and (x+width, y), each
		// with the offsets added; the z slots 2, 5, 8 and 11 stay 0.
		vertexBuffer.put(0,x+offsetX);
		vertexBuffer.put(1,y+offsetY+height);
		vertexBuffer.put(3,x+offsetX);
		vertexBuffer.put(4,y+offsetY);
		vertexBuffer.put(6,x+offsetX+width);
		vertexBuffer.put(7,y+offsetY+height);
		vertexBuffer.put(9,x+offsetX+width);
		vertexBuffer.put(10,y+offsetY);
	
	}
	public void draw(Canvas c) {
		
	}
	
	
	/**
	 * Needs a texture in texture[0] and at least one update, since the texture and the corner
	 * positions come from those. The vertex and texture-coordinate array states are not enabled
	 * here, so they must already be on.
	 */
	public void draw(GL10 gl) {
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
		// Each frame has its own texture-coordinate buffer, so changing currFrame selects a
		// different region of the same texture.
		gl.glTexCoordPointer(
		    2, 
		    GL10.GL_FLOAT, 
		    0, 
		    animation.get(currAnimation).textureBuffer.get(currFrame));
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
	}

	/**
	 * Parses events in order. An animation tag appends an Animation, each framerect adds a delay
	 * and a texture map to animation index currAnimation, and each closing animation tag advances
	 * that index. Framerects therefore attach to the most recently opened animation when tags are
	 * not nested, and a framerect before any animation throws on the empty list. Tag names compare
	 * case-insensitively, and collisionrect is ignored.
	 */
	@SuppressLint("NewApi")
	public void loadSprite(int spriteid, int xmlid, Context context) {
		spritesheet = BitmapFactory.decodeResource(context.getResources(), spriteid);
		XmlResourceParser xpp = context.getResources().getXml(xmlid);
		try {

			int eventType = xpp.getEventType();


			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_DOCUMENT) {

				} else if(eventType == XmlPullParser.END_DOCUMENT) {

				} else if(eventType == XmlPullParser.START_TAG) {
					if(xpp.getName().toLowerCase().equals("animation"))
					{
						animation.add(new Animation(xpp.getAttributeValue(null, "name"), xpp.getAttributeBooleanValue(null, "canLoop", false), context));
					}
					else if (xpp.getName().toLowerCase().equals("framerect"))
					{
						// Edges are scaled and truncated, so left 33 at scale 1.5 gives 49.
						// Missing attributes read as 0.
						int top = (int) (xpp.getAttributeIntValue(null, "top", 0)*scale);
						int bottom = (int) (xpp.getAttributeIntValue(null, "bottom", 0)*scale);
						int left = (int) (xpp.getAttributeIntValue(null, "left", 0)*scale);
						int right =(int) (xpp.getAttributeIntValue(null, "right", 0)*scale);
						animation.get(currAnimation).addFrame(xpp.getAttributeIntValue(null, "delayNextFrame", 0));
						animation.get(currAnimation).addTextureMap(top, right, bottom, left, spritesheet.getWidth(), spritesheet.getHeight());
			
					}
					else if (xpp.getName().toLowerCase().equals("collisionrect"))
					{

					}

				} else if(eventType == XmlPullParser.END_TAG) {
					if(xpp.getName().toLowerCase().equals("animation"))
						this.currAnimation++;
				} 
				eventType = xpp.next();
			}
			// Reset so the constructor reads animation 0.
			this.currAnimation = 0;
		} catch (Exception e) {
			Log.e("ERROR", "ERROR IN SPRITE TILE  CODE:" + e.toString() + this.currAnimation);
		}
		xpp.close();
	}
	public void collideLeft() {
		
	}
	public void collideRight() {
		
	}
	public void collideTop() {
		
	}
	public void collideBottom() {
		
	}
	public void hasCollidedSides(Sprite s) {

		if(!(x+width < s.getX() || x+width > s.getX()+s.getWidth() || (y+height/10*9 < s.getY() || y + height - height/10*9> s.getY() + s.getHeight()))) {
		}
		
	}
	/**
	 * Overlap on x only, with touching edges counted. A sprite at x 0 with width 10 collides with
	 * one at x 10, because neither strict test holds.
	 */
	public boolean hasCollidedH(Sprite s) {
		
		return !(x+width < s.getX() || x > s.getX()+s.getWidth() );
	}
	public boolean hasCollidedV(Sprite s) {
		
		return !(y+height < s.getY() || y> s.getY() + s.getHeight());
	}
	/**
	 * Both axes at once: true only when the x ranges and the y ranges both overlap or touch.
	 */
	public boolean hasCollided(Sprite s) {
		return !(x+width < s.getX() || x > s.getX()+s.getWidth() || y+height < s.getY() || y > s.getY() + s.getHeight());
	}
	/**
	 * Picks the first animation whose name matches after adjusting for gravity. While reversed,
	 * runRight becomes reverserunRight, and a name that already starts with reverse gets the
	 * prefix again; otherwise a leading reverse is stripped. A match restarts the frame clock and
	 * clears over; no match leaves everything unchanged.
	 */
	protected void setAnimation(String string) {
		if(reverseGravity)
		{
			string = "reverse"+string;
		}
		else if(string.startsWith("reverse"))
		{
			// 7 is the length of "reverse".
			string = string.substring(7);
		}
		for(int i=0; i<animation.size(); i++) {
			if(animation.get(i).getName().equals(string)) {
				this.currFrame = 0;
				this.currWaitTime = 0;
				this.over = false;
						this.currAnimation = i;
						 width = animation.get(currAnimation).widths.get(currFrame);
						 height = animation.get(currAnimation).heights.get(currFrame);
				break;
			}
		}
		
	}

	public void hit(){
		this.dead = true;
	}
	public void collideHorizontal() {
		
	}
	/**
	 * The flag flips before setAnimation so that the new prefix rule applies to the current name.
	 * yVelocity and gravity are negated, while currYVelocity, which update integrates, is left as
	 * is.
	 */
	public void reverseGravity() {
		reverseGravity = !reverseGravity;
		setYVelocity(-getYVelocity());
		setGravity(-getGravity());
		setAnimation(this.getCurrAnimation().getName());
	}
	/**
	 * Returns the live list that copies share, so changes show in the parent and in every copy.
	 */
	public ArrayList<Animation> getAnimations() {
		return animation;
	}
	
	// Getters and Setters
	protected void setX(int x) {
		this.x = x;
	}
	
	protected void setY(int y) {
		this.y = y;
	}
	protected int getX() {
		return this.x;
	}
	protected int getY() {
		return this.y;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	public void setOnGround(boolean b) {
		this.onGround = b;
	}
	public boolean getOnGround() {
		return this.onGround;
	}
	public void setWidth(int n) {
		this.width = n;
		
	}
	public void setHeight(int n) {
		this.height = n;
		
	}
	public void setDead() {
		this.dead = true;
	}
	public void setAlive() {
		this.dead = false;
	}
	public boolean isAlive() {
		return !this.dead;
	}
	public void setLife(int i) {
		this.life = i;
		
	}
	public int getLife() {
		return this.life;
	}
	public void setHitDelay(int i) {
	}
	public void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;		
	}
	public int getOffsetX() {
		return offsetX;
	}
	public int getOffsetY() {
		return offsetY;
	}
	public boolean isFacingLeft() {
		return this.facingLeft;
	}
	public void setCurrXVelocity(int i) {
		this.currXVelocity = i;
	}
	public void setCurrYVelocity(float f) {
		this.currYVelocity = f;
	}
	public int getCurrXVelocity() {
		return this.currXVelocity;
	}
	public float getCurrYVelocity() {
		return this.currYVelocity;
	}
	public void setXVelocity(int i) {
		this.xVelocity = i;
		
	}
	public void setYVelocity(float f) {
		this.yVelocity = f;
		
	}
	public int getXVelocity() {
		return xVelocity;
	}
	public float getYVelocity() {
		return yVelocity;
	}
	public void setFacingLeft(boolean b) {
		this.facingLeft = b;
	}
	public void setDefaultAnimation() {
		
	}
	public void setIdle(boolean b) {
		
	}
	
	/**
	 * Throws if no animations were loaded.
	 */
	public Animation getCurrAnimation() {
		return this.animation.get(currAnimation);
	}
	public void setGravity(float gravity) {
		this.gravity = gravity;		
	}
	public float getGravity() {
		return gravity;
	}
	
	public void setFlying(boolean b) {
		flying = b;		
	}
	public boolean getFlying() {
		return flying;		
	}
	
	public boolean gravityReversed() {
		return reverseGravity;
	}
	/**
	 * Rounds up to a power of two by copying the highest set bit into every lower bit: 300 becomes
	 * 299, smears to 511, then becomes 512. Exact powers map to themselves, 0 gives 0, and inputs
	 * above 2^30 overflow to a negative value.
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
		 * Also true for 0, since 0 & -1 is 0.
		 */
		boolean isPowerOfTwo(int toTest) {
		   return (toTest & (toTest-1))==0;
		}
	/**
	 * Stretches, not pads, to power-of-two size: 300x200 becomes 512x256. The matrix is the
	 * identity. The input bitmap is recycled, unless it comes back itself (an immutable bitmap
	 * already power-of-two sized), so callers must not use it afterwards.
	 */
	Bitmap loadAsTexture2D(Context context, Bitmap textureBmp) {
		int target_width = 1;
		int target_height = 1;
		Bitmap result;

		Matrix flip = new Matrix();

		flip.postScale(1f, 1f);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled=false;
		if (isPowerOfTwo(textureBmp.getWidth()) && isPowerOfTwo(textureBmp.getHeight())) {
			result = Bitmap.createBitmap(textureBmp, 0, 0, textureBmp.getWidth(), textureBmp.getHeight(), flip, false);
		} else {
			target_width = calculateUpperPowerOfTwo(textureBmp.getWidth());
			target_height = calculateUpperPowerOfTwo(textureBmp.getHeight());
			Bitmap temp = Bitmap.createBitmap(textureBmp, 0, 0, textureBmp.getWidth(), textureBmp.getHeight(), flip, false);
			// A filter of false means the stretched copy is not smoothed.
			result = Bitmap.createScaledBitmap(temp, target_width,
					target_height, false);
			temp.recycle();
		}

		if (result != textureBmp) textureBmp.recycle();


		return result;
	}
	public int[] getTexture() {
		return texture;
	}
	public ArrayList<Animation> animation;
	/**
	 * Held only between loadSprite and initDraw, which recycles and clears it.
	 */
	Bitmap spritesheet;
	/**
	 * texture[0] is the GL texture name. It stays 0 until initDraw and is shared with copies.
	 */
	public int[] texture = new int[1];
	Context context;
	/**
	 * Four corners of x, y, z. Beyond the first constructor's copy, only its length of 12 is used.
	 */
	float[] vertices = {0,0,0,0,0,0,0,0,0,0,0,0};
    protected FloatBuffer vertexBuffer; // buffer holding the vertices
    protected ByteBuffer byteBuffer;

    
	protected int draw_resource;
	/**
	 * Multiplier for frame rects; copies leave it at 0.0 and parse no frames.
	 */
	double scale;
	protected int offsetX;
	protected int offsetY;
	int currWidth;
	int currHeight;
	public int x;
	protected int y;
	/**
	 * While loading it counts closed animation tags; afterwards it is the index of the playing
	 * animation.
	 */
	public int currAnimation = 0;
	protected int width;
	protected int height;
	private boolean onGround;
	protected int currXVelocity;
	private float currYVelocity;
	private int xVelocity;
	private float yVelocity;
	/**
	 * Index into the current animation's frame lists; currWaitTime counts update calls spent on
	 * that frame.
	 */
	int currFrame = 0;
	int currWaitTime = 0;
	private boolean dead;
	private int life =0;
	private boolean facingLeft;
	private boolean reverseGravity;
	private boolean flying;
	public boolean collideH;
	/**
	 * Added to currYVelocity on every update.
	 */
	public float gravity =1;
	public float lastX;
	/**
	 * Set when a non-looping animation reaches its last frame, and cleared by setAnimation.
	 */
	boolean over;
	boolean canLoop;
	
}
