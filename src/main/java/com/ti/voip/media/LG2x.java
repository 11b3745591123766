/*
 * Camera settings for another Device subclass, where the constructor fills the inherited preview
 * size lists and the other methods pick rotation and mirroring from isAvailableAPI(). When it is
 * true, the front preview is reported and applied as 270 degrees with flip on; otherwise it is 90
 * degrees with flip off. getFrontPreviewDegree() and getFrontPreviewFlip() report the same pair
 * that setRotate() pushes into a VideoProducer, so changing one side means changing the other.
 */
package com.ti.voip.media;

import android.graphics.Point;
import android.hardware.Camera;

class LG2x extends Device
{	
	public LG2x()
	{
		// Both branches add identical lists: eleven front sizes, and for the rear the same eleven
		// plus 1600x1200 and 1920x1088. The order is as written, not sorted, with 800x480 in
		// fourth place.
		if (isAvailableAPI()) {
			listFrontPreviewSizes.add(new Point(176,144));
			listFrontPreviewSizes.add(new Point(320,240));
			listFrontPreviewSizes.add(new Point(352,288));
			listFrontPreviewSizes.add(new Point(800,480));
			listFrontPreviewSizes.add(new Point(480,480));
			listFrontPreviewSizes.add(new Point(640,360));
			listFrontPreviewSizes.add(new Point(640,480));
			listFrontPreviewSizes.add(new Point(720,480));
			listFrontPreviewSizes.add(new Point(720,576));
			listFrontPreviewSizes.add(new Point(800,448));
			listFrontPreviewSizes.add(new Point(1280,720));
			
			listRearPreviewSizes.add(new Point(176,144));
			listRearPreviewSizes.add(new Point(320,240));
			listRearPreviewSizes.add(new Point(352,288));
			listRearPreviewSizes.add(new Point(800,480));
			listRearPreviewSizes.add(new Point(480,480));
			listRearPreviewSizes.add(new Point(640,360));
			listRearPreviewSizes.add(new Point(640,480));
			listRearPreviewSizes.add(new Point(720,480));
			listRearPreviewSizes.add(new Point(720,576));
			listRearPreviewSizes.add(new Point(800,448));
			listRearPreviewSizes.add(new Point(1280,720));
			listRearPreviewSizes.add(new Point(1600,1200));
			listRearPreviewSizes.add(new Point(1920,1088));
		} else {
			listFrontPreviewSizes.add(new Point(176,144));
			listFrontPreviewSizes.add(new Point(320,240));
			listFrontPreviewSizes.add(new Point(352,288));
			listFrontPreviewSizes.add(new Point(800,480));
			listFrontPreviewSizes.add(new Point(480,480));
			listFrontPreviewSizes.add(new Point(640,360));
			listFrontPreviewSizes.add(new Point(640,480));
			listFrontPreviewSizes.add(new Point(720,480));
			listFrontPreviewSizes.add(new Point(720,576));
			listFrontPreviewSizes.add(new Point(800,448));
			listFrontPreviewSizes.add(new Point(1280,720));
			
			listRearPreviewSizes.add(new Point(176,144));
			listRearPreviewSizes.add(new Point(320,240));
			listRearPreviewSizes.add(new Point(352,288));
			listRearPreviewSizes.add(new Point(800,480));
			listRearPreviewSizes.add(new Point(480,480));
			listRearPreviewSizes.add(new Point(640,360));
			listRearPreviewSizes.add(new Point(640,480));
			listRearPreviewSizes.add(new Point(720,480));
			listRearPreviewSizes.add(new Point(720,576));
			listRearPreviewSizes.add(new Point(800,448));
			listRearPreviewSizes.add(new Point(1280,720));
			listRearPreviewSizes.add(new Point(1600,1200));
			listRearPreviewSizes.add(new Point(1920,1088));
		}
	}
	
	public int getFrontPreviewDegree() {
		return isAvailableAPI() ? 270 : 90;
	}
	
	public boolean getFrontPreviewFlip() {
		return isAvailableAPI();
	}
	
	/**
	 * Always sets 90, whatever cameraOrientation or isAvailableAPI() is, independent of the 270
	 * that setRotate() may use. Exceptions are logged, not thrown.
	 */
	public void setDisplayOrientation(
			VideoProducer producer, 
			Camera camera, 
			int cameraOrientation
	) {
		try {
			if (isAvailableAPI()) {
				producer.setDisplayOrientation(camera, 90);
			} else {
				producer.setDisplayOrientation(camera, 90);
			}
		} catch (Exception e) {
			TiLog.e(TAG, "Device:" + e.toString());
		}
	}
	
	/**
	 * Example: with isAvailableAPI() true, the producer gets rotation 270 and flip true, and "flip
	 * true" is written to the log.
	 */
	public void setRotate(VideoProducer producer) {
		if (isAvailableAPI()) {
			producer.setRotation(270);
			producer.setFlip(true);
			TiLog.e(TAG, "flip true");
		} else {
			producer.setRotation(90);
			producer.setFlip(false);
		}
	}
}
