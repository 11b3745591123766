package com.britedor.ims.voip;

/**
 * Set info parameter
 */
public class SetInfoParameter{
	
	/** server domain*/
	public String serverdomain;
	
	/**
	 * Holds only the server domain, stored as given, null included.
	 */
	public SetInfoParameter(String serverdomain)
	{
		this.serverdomain = serverdomain;
	}
}
