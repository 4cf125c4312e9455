/*
 * Player character built on Sprite: it keeps a base horizontal speed and a jump launch speed, and
 * copies them into the current velocities. jump launches from the ground, and stopJump shortens a
 * rising jump when variable jumping is on. update picks the run or idle animation before the base
 * step and clears jump state on landing. A bike doubles run speed and raises the jump until a
 * horizontal collision or removeBike restores the base values.
 */
package com.belvera.zombiehop;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;

public class Player extends Sprite {	

	private boolean bike;
	private float startYVel;
	
	private boolean varJump;
	private float varJumpCutoff;
	private float currJump;
	private boolean jumping;
	public boolean peak;
	private int jumpCount = 0;

	private Resources res;

	private int tileSize;
	/**
	 * With tile size 64 and dx_vel 8, x speed is 8 (truncated to int) and jump speed is sqrt(64 *
	 * 0.7) ≈ 6.69. The copy constructor starts lower on screen and uses 3.5, giving about 14.97.
	 */
	public Player(int BitmapResourceId, int XmlAnimationResourceId, Context context, int a_tileSize,float dx_vel) {	
		
		super(BitmapResourceId,XmlAnimationResourceId,context,a_tileSize);
			
		tileSize = a_tileSize;
		res = context.getResources();
		
		setX(MainActivity.width/2);
		setY(MainActivity.height - 1000);
		setXVelocity((int) (tileSize / dx_vel));
		setAnimation("runRight");
		
		startYVel = (float) Math.sqrt(tileSize * 0.7);
		setYVelocity(startYVel);
		setCurrXVelocity(getXVelocity());
		setCurrYVelocity(0);							
	}	
	
	public Player(Player  orig, Context context, int a_tileSize) {	

		super(orig,a_tileSize);

		tileSize = a_tileSize;
		res = context.getResources();

		setX(MainActivity.width/2);
		setY(MainActivity.height - 300);
		setXVelocity(orig.getXVelocity());
		setAnimation("runRight");

		startYVel = (float) Math.sqrt(tileSize * 3.5);
		setYVelocity(startYVel);
		setCurrXVelocity(getXVelocity());
		setCurrYVelocity(0);							
	}	
		
	public void setPlayerSprite(int index) {
		
		draw_resource = R.drawable.playersprite;
	}
		
	/**
	 * The launch speed is cast to int: 6.69 * 1.5 = 10.03 becomes 10.
	 */
	public void addBike() {
	
		setCurrXVelocity(getXVelocity() * 2);
		setYVelocity((int) (startYVel * 1.5));
		
		setAnimation("bike");
				
		bike = true;
	}
	
	public void removeBike() {
		
		setCurrXVelocity(getXVelocity());
		setYVelocity(startYVel);
		
		bike = false;
	}	
	
	public void reset() {
		
		bike = false;
		
		setX(MainActivity.width/2);
		setY(MainActivity.height - 1000);
		collideH = false;
		setAnimation("runRight");
		
		setYVelocity(startYVel);
		setCurrXVelocity(getXVelocity());
		setCurrYVelocity(0);
	}	
	
	public void respawn() {
		
	}
	
	public void setVarJump(boolean bool) {
		
		varJump = bool;
	}
	
	public void setVarJumpCutoff(float a_varCutoff) {
		
		varJumpCutoff = a_varCutoff;
	}
	
	/**
	 * Launch speed grows with the square root of the height in tiles: 2 tiles at size 64 gives
	 * sqrt(128) ≈ 11.3. reset and removeBike restore this value.
	 */
	public void setJumpHeight(float a_height) {
		
		startYVel = (float) Math.sqrt(a_height*tileSize);
		setYVelocity(startYVel);
	}		
	
	/**
	 * Upward motion is negative y speed. From the ground this launches; while airborne, a repeated
	 * call marks peak once the vertical speed is no longer negative.
	 */
	public void jump() {
		
		if (getOnGround() && isAlive()) {
			setCurrYVelocity(-getYVelocity());
			jumping = true;
			setOnGround(false);	
			jumpCount = 0;
		}
		else if (isAlive() && !peak) {
			if (jumping && getCurrYVelocity() >= 0)
				peak = true;
		}
	}
	
	public void stopJump() {	
		
		if (varJump && isAlive()) {
			// make variable jump
			if (jumping && !peak && getCurrYVelocity() < -getYVelocity() / varJumpCutoff) {
				peak = true;
					setCurrYVelocity(-getYVelocity() / varJumpCutoff);	
			}
		}
	}
	
	@Override
	public void draw(Canvas c) {
		
		super.draw(c);
	}
	
	@Override
	public void update() {
	
		// Moving right since the last step shows runRight unless on the bike, which keeps its
		// animation. Standing still or moving left shows default.
		if (x > lastX) {
			if (!animation.get(currAnimation).getName().equals("runRight") && !bike)
				setAnimation("runRight");
		}
		else {
			if (!animation.get(currAnimation).getName().equals("default"))
				setAnimation("default");	
			
		}
			
		
		super.update();
		
		// Landing clears the jump state; otherwise jumpCount counts frames spent airborne after a
		// jump.
		if (getOnGround()){
						
			jumping = false;
			peak = false;
			currJump = 0;
		}
		else if (jumping)
			jumpCount++;
	}	
	
	@Override
	public void collideHorizontal() {
		
		super.collideHorizontal();
		removeBike();
	}
	
	public boolean jumping() {
		
		return jumping;
	}
}
