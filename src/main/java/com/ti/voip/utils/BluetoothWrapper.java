/*
 * Switches call audio onto a Bluetooth headset's SCO link through the system AudioManager, and
 * passes SCO state broadcasts on to one listener. getInstance lazily creates a single process-wide
 * instance that keeps the application context. register and unregister add and remove the
 * broadcast receiver, and the registered flag turns repeated calls into no-ops.
 */
package com.ti.voip.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Routes call audio over a Bluetooth headset (SCO) and reports SCO state changes.
 */
public class BluetoothWrapper {
	private static BluetoothWrapper instance = null;

	private final Context context;
	private final AudioManager audioManager;
	/**
	 * Read on every broadcast, so it can be swapped at any time; while it is null, state changes
	 * are dropped.
	 */
	private BluetoothChangeListener listener = null;
	private boolean registered = false;

	public interface BluetoothChangeListener {
		public void onBluetoothStateChanged(int state);
	}

	private final BroadcastReceiver scoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra is reported as SCO_AUDIO_STATE_ERROR, not as 0.
			int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
			if (listener != null) listener.onBluetoothStateChanged(state);
		}
	};

	private BluetoothWrapper(Context context) {
		// The application context keeps the singleton from holding on to an activity, and the
		// receiver is registered on it.
		this.context = context.getApplicationContext();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Only the first caller's context is used; any context passed later is ignored once the
	 * instance exists.
	 */
	public static synchronized BluetoothWrapper getInstance(Context context) {
		if (instance == null) {
			instance = new BluetoothWrapper(context);
		}
		return instance;
	}

	public void setBluetoothChangeListener(BluetoothChangeListener listener) {
		this.listener = listener;
	}

	public void register() {
		if (!registered) {
			// The guard matters because unregisterReceiver throws IllegalArgumentException for a
			// receiver that is not registered.
			context.registerReceiver(scoReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
			registered = true;
		}
	}

	public void unregister() {
		if (registered) {
			context.unregisterReceiver(scoReceiver);
			registered = false;
		}
	}

	public boolean isBluetoothOn() {
		return audioManager.isBluetoothScoOn();
	}

	public void setBluetoothOn(boolean on) {
		if (on) {
			audioManager.startBluetoothSco();
		} else {
			audioManager.stopBluetoothSco();
		}
		// Runs after startBluetoothSco or stopBluetoothSco, so the routing flag follows the link
		// request.
		audioManager.setBluetoothScoOn(on);
	}

	public boolean canBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// All three checks must pass; getDefaultAdapter gives null on a device without Bluetooth.
		return adapter != null && adapter.isEnabled() && audioManager.isBluetoothScoAvailableOffCall();
	}

	public boolean isBTHeadsetConnected() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null
				&& adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
	}
}
