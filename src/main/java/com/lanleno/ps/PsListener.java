/*
 * Callback contract for presence-service results: each method gets a result code, and most also
 * get the id of the originating api call and a handle, so an implementer can match a completion to
 * its request. OnNotify takes only an array of buddies and a code.
 */
package com.lanleno.ps;

public interface PsListener {
	void OnGetPresRule(int resultCode, int apiId, int handle);
	void OnGetRls(int resultCode, int apiId, int handle);
	void OnSubscribeEvent(int resultCode, int handle);
	void OnGetPidf(Buddy buddy, int resultCode, int apiId, int handle);
	void OnAddBuddy(int resultCode, int apiId, int handle);
	void OnPutDocument(String rawdata, int resultCode, int apiId, int handle);
	void OnRemoveBuddy(int resultCode, int apiId, int handle);
	void OnPublished(int code, int apiId);
	void OnGetResourceList(Buddy buddies[], int resultCode, int apiId, int handle);
	
	// notify
	void OnNotify(Buddy buddies[], int code);

	void OnGetImage(String image_rawdata, String status_url, int resultCode, int apiId, int handle);
	void OnPutImage(String status_uri, String status_url, int resultCode, int apiId, int handle);
	void OnDeleteImage(int resultCode, int apiId, int handle);
	/**
	 * Directory results arrive as four independent flags along with the usual result code, api id
	 * and handle.
	 */
	void OnGetDirectory(boolean isDefault, boolean isAvatar, boolean isService,
			boolean isPerson, int resultCode, int apiId, int handle);

}
