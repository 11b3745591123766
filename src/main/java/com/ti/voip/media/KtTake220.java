/*
 * Fixed camera settings for one Device subclass. The constructor fills the inherited front and
 * rear preview size lists, and the other methods give a 90 degree rotation to the caller or to a
 * VideoProducer. Only the mirror flag depends on isAvailableAPI(). getFrontPreviewFlip() and
 * setRotate() both follow it, so the flip that is reported and the flip the producer gets stay the
 * same.
 */
package com.ti.voip.media;

import android.graphics.Point;
import android.hardware.Camera;

class KtTake220 extends Device
{
	public KtTake220 ()
	{
		// Both branches add the same sizes in the same order, so the lists do not depend on
		// isAvailableAPI(). The rear list holds the ten front sizes followed by four larger ones,
		// up to 1280x720.
		if (isAvailableAPI()) {
			listFrontPreviewSizes.add(new Point(176,144));
			listFrontPreviewSizes.add(new Point(240,160));
			listFrontPreviewSizes.add(new Point(320,240));
			listFrontPreviewSizes.add(new Point(352,288));
			listFrontPreviewSizes.add(new Point(384,288));
			listFrontPreviewSizes.add(new Point(480,320));
			listFrontPreviewSizes.add(new Point(512,288));
			listFrontPreviewSizes.add(new Point(576,432));
			listFrontPreviewSizes.add(new Point(640,384));
			listFrontPreviewSizes.add(new Point(640,480));
			
			listRearPreviewSizes.add(new Point(176,144));
			listRearPreviewSizes.add(new Point(240,160));
			listRearPreviewSizes.add(new Point(320,240));
			listRearPreviewSizes.add(new Point(352,288));
			listRearPreviewSizes.add(new Point(384,288));
			listRearPreviewSizes.add(new Point(480,320));
			listRearPreviewSizes.add(new Point(512,288));
			listRearPreviewSizes.add(new Point(576,432));
			listRearPreviewSizes.add(new Point(640,384));
			listRearPreviewSizes.add(new Point(640,480));
			listRearPreviewSizes.add(new Point(720,480));
			listRearPreviewSizes.add(new Point(768,432));
			listRearPreviewSizes.add(new Point(800,480));
			listRearPreviewSizes.add(new Point(1280,720));
		} 		
		else 
		{
			listFrontPreviewSizes.add(new Point(176,144));
			listFrontPreviewSizes.add(new Point(240,160));
			listFrontPreviewSizes.add(new Point(320,240));
			listFrontPreviewSizes.add(new Point(352,288));
			listFrontPreviewSizes.add(new Point(384,288));
			listFrontPreviewSizes.add(new Point(480,320));
			listFrontPreviewSizes.add(new Point(512,288));
			listFrontPreviewSizes.add(new Point(576,432));
			listFrontPreviewSizes.add(new Point(640,384));
			listFrontPreviewSizes.add(new Point(640,480));
			
			listRearPreviewSizes.add(new Point(176,144));
			listRearPreviewSizes.add(new Point(240,160));
			listRearPreviewSizes.add(new Point(320,240));
			listRearPreviewSizes.add(new Point(352,288));
			listRearPreviewSizes.add(new Point(384,288));
			listRearPreviewSizes.add(new Point(480,320));
			listRearPreviewSizes.add(new Point(512,288));
			listRearPreviewSizes.add(new Point(576,432));
			listRearPreviewSizes.add(new Point(640,384));
			listRearPreviewSizes.add(new Point(640,480));
			listRearPreviewSizes.add(new Point(720,480));
			listRearPreviewSizes.add(new Point(768,432));
			listRearPreviewSizes.add(new Point(800,480));
			listRearPreviewSizes.add(new Point(1280,720));
		}
	}
	
	/**
	 * Both branches return 90, the same rotation that setRotate() passes to the producer.
	 */
	public int getFrontPreviewDegree() {
		if (isAvailableAPI()) {
			return 90;
		} else {
			return 90;
		}
	}
	
	public boolean getFrontPreviewFlip() {
		if (isAvailableAPI()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The cameraOrientation argument is not read, and the display orientation is always 90. Any
	 * exception from the producer is logged and not rethrown, so callers see no failure.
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
	 * Flip is true only when isAvailableAPI() is true, which is the same value
	 * getFrontPreviewFlip() returns.
	 */
	public void setRotate(VideoProducer producer) {
		if (isAvailableAPI()) {
			producer.setRotation(90);
			producer.setFlip(true);
		} else {
			producer.setRotation(90);
			producer.setFlip(false);
		}
	}
}
