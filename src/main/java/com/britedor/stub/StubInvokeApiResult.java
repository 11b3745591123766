package com.britedor.stub;

/**
 * What the native proxy answers to a sent event: its return code and, for an API call, the reply
 * bundle frame.
 */
public class StubInvokeApiResult {
	public int ret;
	public byte invokeRet[];
}
