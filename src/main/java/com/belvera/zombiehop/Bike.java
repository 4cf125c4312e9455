/*
 * A sprite that stays still: zero velocity and gravity, with the "default" animation. The copy
 * constructor places the new bike at an offset from the original's position rather than at an
 * absolute point.
 */
package com.belvera.zombiehop;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

public class Bike extends Sprite {
	public Bike(int BitmapResourceId, int XmlAnimationResourceId,
			Context context, int tileSize, int x, int y ) {
		super(BitmapResourceId, XmlAnimationResourceId, context, tileSize);
		
		setX( x );
		setY( y );
		setXVelocity( 0 );
		setGravity(0.f);
		setYVelocity( 0 );
		
		setAnimation( "default" );
		setCurrXVelocity(0);
		setCurrYVelocity(0.f);
	}
	
	public Bike( Bike orig, int x, int y, Context context, int tileSize ) {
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
	
	@Override
	public void draw( GL10 gl ) {
		super.draw(gl);
	}
}
