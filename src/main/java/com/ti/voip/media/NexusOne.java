/*
 * Device profile with no front camera and fifteen rear preview sizes, from 176x144 to 1280x720,
 * added in non-decreasing width order.
 */
package com.ti.voip.media;

import android.graphics.Point;

class NexusOne extends Device {

	public NexusOne() {
		hasFrontCamera = false;
		final int width = 240;
		final int height = 160;
		final int width2 = 176;
		final int height2 = 144;
		final int width3 = 320;
		final int height3 = 240;
		final int width4 = 352;
		final int height4 = 288;

		// 176x144 is added first, ahead of the 240x160 declared above it, so the list follows
		// width rather than the order of the constants.
		listRearPreviewSizes.add(new Point(width2, height2));
		listRearPreviewSizes.add(new Point(width, height));	// 3:2 = 240x160
		listRearPreviewSizes.add(new Point(240, 240));		// Square = 240x240
		listRearPreviewSizes.add(new Point(272, 272));		// Square = 272x272
		listRearPreviewSizes.add(new Point(width3, height3));	//  4:3 = 320x240
		listRearPreviewSizes.add(new Point(width4, height4));	// CIF = 352x288
		listRearPreviewSizes.add(new Point(384, 288));		// 4:3 = 384x288
		listRearPreviewSizes.add(new Point(400, 240));		// 5:3 = 400x240
		listRearPreviewSizes.add(new Point(480, 320));		// 3:2 = 480x320
		listRearPreviewSizes.add(new Point(576, 432));		// 4:3 = 576x432
		listRearPreviewSizes.add(new Point(640, 480));		// 4:3 = 640x480
		listRearPreviewSizes.add(new Point(720, 480));		// 3:2 = 720x480
		listRearPreviewSizes.add(new Point(768, 432));		// 16:9 = 768x432
		listRearPreviewSizes.add(new Point(800, 480));		// 5:3 = 800x480
		listRearPreviewSizes.add(new Point(1280, 720));		//16:9 = 1280x720
	}
}
