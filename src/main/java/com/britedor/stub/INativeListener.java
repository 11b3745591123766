package com.britedor.stub;

/**
 * Receives the events NativeLoader gets from the native proxy for one app id.
 */
public interface INativeListener {
	public void OnReceiveFromNative(int eventType, int param1, int param2, byte buffer[]);

	public void OnDisconnected();
}
