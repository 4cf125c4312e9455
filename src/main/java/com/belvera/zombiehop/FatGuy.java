/*
 * A sprite that does not move by default. The first constructor stores a base x speed of
 * tileSize/dx_vel but sets the current speed to 0. The copy constructor offsets the position from
 * the original and zeroes the base speed.
 */
package com.belvera.zombiehop;

import android.content.Context;

public class FatGuy extends Sprite {
	public FatGuy(int BitmapResourceId, int XmlAnimationResourceId,
			Context context, int tileSize, int x, int y, float dx_vel ) {
		super(BitmapResourceId, XmlAnimationResourceId, context, tileSize);
		
		setX( x );
		setY( y );
		setXVelocity( (int)(tileSize/dx_vel) );
		setGravity(0.f);
		setYVelocity( 0 );
		
		setAnimation( "default" );
		setCurrXVelocity(0);
		setCurrYVelocity(0.f);
	}
	
	public FatGuy( FatGuy orig, int x, int y, Context context, int tileSize ) {
		super( orig, tileSize );
		setX( orig.getX() + x );
		setY( orig.getY() + y );
		setXVelocity( 0 );
		setGravity(0.f);
		setYVelocity( 0 );
		
		setAnimation( "default" );
		setCurrXVelocity(0);
		setCurrYVelocity(0.f);		
	}
}
