/*
 * Device subclass whose constructor only sets hasFrontCamera to false.
 */
package com.ti.voip.media;

class LgOptimusOne extends Device
{	
	public LgOptimusOne()
	{
		hasFrontCamera = false;
	}
}
