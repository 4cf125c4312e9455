/*
 * An enemy sprite that walks right at a constant speed and uses one of two walk animations, picked
 * at random. Its hit box is narrower than its frame. Each update advances the frame timer, moves
 * it by its current x velocity and rewrites its quad's corners.
 */
package com.belvera.zombiehop;

import android.content.Context;
import android.content.res.Resources;

public class Enemy extends Sprite {
	private int xmlResourceId;
	private boolean onScreen;
	private Resources res;
	
	public Enemy( int BitmapResourceId, int xmlResourceId, Context context, int x, int y, int tileSize, float dx_vel ) {
		super( BitmapResourceId, xmlResourceId, context, tileSize );
		this.xmlResourceId = xmlResourceId;
		this.res = context.getResources();
		setX( x );
		setY( y );
		// Speed is tileSize divided by dx_vel, truncated to whole pixels per update; tileSize 64
		// and dx_vel 8 give 8.
		setXVelocity( (int)(tileSize/dx_vel) );
		setYVelocity( 11.f );
		
		if ( Math.random() < 0.5 ) {
			setAnimation( "walkRight1" );
		} else {
		   setAnimation( "walkRight2" );
		}
		setCurrXVelocity(getXVelocity());
		onScreen = true;
	}
	
	/**
	 * Unlike Bike and FatGuy, x and y here are absolute positions, not offsets from the source
	 * enemy.
	 */
	public Enemy( Enemy enemy, int x, int y, Context context, int tileSize ) {
		super( enemy, tileSize );
		setX( x );
		setY( y );
		onScreen = true;
		
		copyActions( enemy, tileSize );
	}		
	
	@Override
	public void hasCollidedSides( Sprite other ) {
		if ( getX()+getWidth() - getWidth()/10*2 < other.getX() ||
			 getX()+getWidth() > other.getX()+other.getWidth() ||
			 getY() + getHeight()/10*9 < other.getY() ||
			 getY()+getHeight() - getHeight()/10*9 <= other.getY()+other.getHeight() ) {
			
		}
	}
	
	@Override
	public boolean hasCollided( Sprite other ) {
		boolean collided = false;
		
		// Horizontally the box spans from x+w/5 to x+2w/5. With a width of 50 that is x+10 to
		// x+20. Vertically it covers the full height. The comparisons are strict, so touching
		// edges count as a hit.
		if ( getX()+getWidth() - getWidth()/5*3 < other.getX() ||
			 getX() + getWidth()/5 > other.getX()+other.getWidth() ||
			 getY() + getHeight() < other.getY() ||
			 getY() > other.getY()+other.getHeight() ) {
			
		}  else {
			collided = true;
	    }
		return collided;
	}
	
	/**
	 * Copies both velocities, draws a new random walk animation and sets the current speed, so the
	 * copy starts walking at once.
	 */
	public void copyActions( Enemy enemy, int tileSize ) {
		setXVelocity(enemy.getXVelocity());
		setYVelocity( enemy.getYVelocity() );
		if ( Math.random() < 0.5 ) {
			setAnimation( "walkRight1" );
		} else {
		   setAnimation( "walkRight2" );
		}
		setCurrXVelocity(getXVelocity());
	}
	
	public void setOnScreen( boolean scr ) {
		onScreen = scr;
	}
	
	public boolean onScreen() {
		return onScreen; 
	}
	
	@Override
	public void update() {
		// The counter is checked before moving. With a delay of 5, the frame changes on the fifth
		// update after a reset. A non-looping animation sets over on its last frame and stays
		// there. Width and height are refreshed only when the frame changes.
		lastX = x;
		currWaitTime++;
		if ( currWaitTime == animation.get(currAnimation).delay.get( currFrame ) && over == false ) {
			if ( currFrame >= animation.get(currAnimation).delay.size()-1 ) {
				if ( animation.get(currAnimation).canLoop ) {
					currFrame = 0;
					currWaitTime = 0;
					
					width = animation.get(currAnimation).widths.get( currFrame );
					height = animation.get(currAnimation).heights.get( currFrame );
				} else {
					over = true;
				}
			} else {
				currFrame++;	
				currWaitTime = 0;
				
				width = animation.get(currAnimation).widths.get( currFrame );
				height = animation.get(currAnimation).heights.get( currFrame );
			}			
		}

		x += getCurrXVelocity();
		// Indices step by 3 per corner, writing x and y and leaving each z untouched. Bottom
		// corners use y+height because the projection grows y downward.
		vertexBuffer.put( 0, x+offsetX );
		vertexBuffer.put( 1, y+offsetY+height );
		vertexBuffer.put( 3, x+offsetX );
		vertexBuffer.put( 4, y+offsetY );
		vertexBuffer.put( 6, x+offsetX+width );
		vertexBuffer.put( 7, y+offsetY+height );
		vertexBuffer.put( 9, x+offsetX+width );
		vertexBuffer.put( 10, y+offsetY );
	}
}
