/*
 * Receives each hop, final-ping and finish report from RouteTracer.
 */
package com.lanleno.routetracer;

public interface RouteTracerListener {
	public abstract void onTraceResult(int ttlNo, int nResult, String pingResult);
}
