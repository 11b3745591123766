package com.britedor.stub;

import android.os.Bundle;

/**
 * Receives what a StubApi channel delivers: API frames from the native proxy and the channel's
 * close.
 */
public interface IStubListener {
	public void OnInvokeApi(int dllID, int apiID, int invokeID, Bundle input, Bundle output);

	public void OnClose();
}
