/*
 * Drives the game engine from GLSurfaceView's render thread. Surface creation sets texturing,
 * alpha blending and the clear colour, then calls gEngine.initDraw. A size change sets a
 * pixel-space projection. Each frame clears the screen and runs Update before Draw, so the frame
 * shows the state after this tick.
 */
package com.belvera.zombiehop;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer that updates and draws the game engine each frame.
 */
public class GLRenderer implements GLSurfaceView.Renderer {
	
	GameEngine gEngine;
	Context context;
	
	public GLRenderer( GameEngine gEngine, Context context ) {
		this.gEngine = gEngine;
		this.context = context;
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		// Clear the screen each frame
		gl.glClear( GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT );
		
		gEngine.Update();
		gEngine.Draw( gl );
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// The top and bottom arguments are swapped so the origin is the top-left corner and y
		// grows downward, in screen pixels.
		gl.glOrthof(0, width, height, 0, -10, 10);
		// The viewport uses the display size that MainActivity.onCreate stored, not the width and
		// height passed to this callback.
		gl.glViewport(0, 0, MainActivity.width, MainActivity.height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glEnable( GL10.GL_TEXTURE_2D );
		gl.glShadeModel( GL10.GL_SMOOTH );
	    gl.glClearColor( 0.f, 0.f, 0.f, 1.f );
	    gl.glClearDepthf(1.f);
	    gl.glHint( GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST );
	    gl.glEnable( GL10.GL_BLEND );
	    // With depth testing off, draw order alone decides which sprite covers another; the blend
	    // function mixes in transparent texels by source alpha.
	    gl.glDisable( GL10.GL_DEPTH_TEST );
	    gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );
	    gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
	    gEngine.initDraw( gl );
	    System.gc();
	}

	public static boolean isNPOTSupported(GL10 gl) {
		String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
		
		// Plain substring search in the GL extension string.
		if(extensions.indexOf("GL_OES_texture_npot") != -1) {
			return true;
		}
		else {
			return false;
		}
	}
}
