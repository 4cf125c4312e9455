/*
 * Stand-in for the device's OpenGL ES 1.0, for runs without a device: a GL10 that draws nothing.
 * It hands out fresh texture names, answers glGetString with an empty string and counts the quads
 * (glDrawArrays calls) of the frame that the last glClear began. Every other call does nothing.
 */
package com.google.android.gles_jni;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class GLStandIn implements InvocationHandler {
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, this);
	public int quads;
	private int textureNames;

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
			case "glGenTextures":
				int[] names = (int[]) args[1];
				for (int i = 0; i < (Integer) args[0]; i++) {
					names[(Integer) args[2] + i] = ++textureNames;
				}
				break;
			case "glGetString":
				return "";
			case "glClear":
				quads = 0;
				break;
			case "glDrawArrays":
				quads++;
				break;
		}
		return null;
	}
}
