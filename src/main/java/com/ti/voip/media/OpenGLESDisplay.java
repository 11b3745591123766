/*
 * Native entry points for an OpenGL ES display: init with surface size and pixel format, render,
 * and set the back, local and remote layer positions. The local layer also takes mirroring, and
 * uninit comes last.
 */
package com.ti.voip.media;

public class OpenGLESDisplay {
	public static native void init(int egl_surface_width, int egl_surface_height,
			int pixel_format);

	public static native void render(int display_pixel_format);

	public static native void setBackPos(int x, int y, int w, int h, int z,
			boolean onoff, int rotation);

	public static native void setLocalPos(int x, int y, int w, int h, int z,
			boolean onoff, int rotation, int mirroring);

	public static native void setRemotePos(int x, int y, int w, int h, int z,
			boolean onoff, int rotation);

	public static native void uninit(int pixel_format);
}
