package com.ti.voip.media;

import android.graphics.Point;

class NexusS extends Device {

	/**
	 * Both cameras share QCIF and VGA. Front adds QVGA, and rear adds CIF and 720x480.
	 */
	public NexusS() {
		listFrontPreviewSizes.add(new Point(176, 144));	// QCIF: 176x144
		listFrontPreviewSizes.add(new Point(320, 240));	// QVGA: 320x240
		listFrontPreviewSizes.add(new Point(640, 480));	//  VGA: 640x480

		listRearPreviewSizes.add(new Point(176, 144));	// QCIF: 176x144
		listRearPreviewSizes.add(new Point(352, 288));	// CIF : 352x288
		listRearPreviewSizes.add(new Point(640, 480));	//  VGA: 640x480
		listRearPreviewSizes.add(new Point(720, 480));	// 3:2 = 720x480
  	}

}
