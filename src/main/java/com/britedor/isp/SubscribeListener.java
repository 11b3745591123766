/*
 * Implementers receive notifications as a Bundle through onNotify.
 */
package com.britedor.isp;

import android.os.Bundle;

public interface SubscribeListener {
	public void onNotify(Bundle bundle);
}
