package com.britedor.stub;

/**
 * NativeLoader routes native events by app id and keeps one listener per id, so every stub gets
 * its own id: each engine wrapper connects and receives callbacks on its own channel.
 */
public class StubFactory {
	private static int _nextAppID = 0;

	public static synchronized StubApi createStub() {
		return new StubApi(++_nextAppID);
	}
}
