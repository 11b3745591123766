/*
 * Fallback Device profile marked unnamed. When isAvailableAPI() is true it offers 320x240 and
 * 640x480 front and rear; otherwise it has no front camera and only 320x240.
 */
package com.ti.voip.media;

import android.graphics.Point;

class Others extends Device {

	public Others() {
		bUnnamed = true;
		if (isAvailableAPI()) {
			listFrontPreviewSizes.add(new Point(320, 240));	//4:3
			listFrontPreviewSizes.add(new Point(640, 480));	//4:3

			listRearPreviewSizes.add(new Point(320, 240)); //4:3
			listRearPreviewSizes.add(new Point(640, 480)); //4:3
		} else {
			hasFrontCamera = false;
			listFrontPreviewSizes.add(new Point(320, 240));	//4:3
			listRearPreviewSizes.add(new Point(320, 240)); //4:3
		}
  	}
}
