package com.belvera.zombiehop;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The game's GL surface. Its touches go to the game engine, which jumps on them.
 */
public class MyGLSurfaceView extends GLSurfaceView {

	private GameEngine gEngine;

	public MyGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGameEngine(GameEngine gEngine) {
		this.gEngine = gEngine;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gEngine.handleTouch(event);
		return true;
	}
}
