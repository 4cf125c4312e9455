/*
 * Sprite that stays put. Both constructors zero velocities and gravity, and update only rewrites
 * the quad's corners, so its frames never advance and it never moves on its own.
 */
package com.belvera.zombiehop;

import android.content.Context;

public class Tiki extends Sprite {

	public boolean drawn = false;
	
	
	public Tiki(int BitmapResourceId, int XmlAnimationResourceId, Context context, int tileSize, int x, int y) {
		super(BitmapResourceId, XmlAnimationResourceId, context, tileSize);
		
		this.setX(x);
		this.setY(y);
		this.setXVelocity(0);
		this.setGravity(0);
		this.setYVelocity(0);
		this.setAnimation("runRight");
		this.setCurrXVelocity(0);
		this.setCurrYVelocity(0);
	}
	
	/**
	 * Copy that shares the parent's frames and texture, placed x to the right of the parent and at
	 * absolute y.
	 */
	public Tiki(Tiki parent, int x, int y, Context context, int tileSize){
		super(parent, tileSize);

		this.setX(parent.getX()+ x);
		this.setY(y);
		this.setXVelocity(0);
		this.setGravity(0);
		this.setYVelocity(0);
		this.setAnimation("default");
		this.setCurrXVelocity(0);
		this.setCurrYVelocity(0);
	}
	@Override
	public void update(){
		vertexBuffer.put(0,x+offsetX);
		vertexBuffer.put(1,y+offsetY+height);
		vertexBuffer.put(3,x+offsetX);
		vertexBuffer.put(4,y+offsetY);
		vertexBuffer.put(6,x+offsetX+width);
		vertexBuffer.put(7,y+offsetY+height);
		vertexBuffer.put(9,x+offsetX+width);
		vertexBuffer.put(10,y+offsetY);
		
	}
}
