/*
 * Device profile that fixes the camera behaviour for this model. Its constructor fills the
 * inherited preview size lists. The overrides report an unflipped front preview at 90 degrees, set
 * the display orientation to 90, and rotate outgoing video by 90. Only the flip in setRotate
 * depends on isAvailableAPI.
 */
package com.ti.voip.media;

import android.graphics.Point;
import android.hardware.Camera;

class KtTake extends Device{
	
	
	public KtTake(){
		
		// Both branches add identical entries, so the lists come out the same either way. Sizes
		// are added in ascending width, with ties ordered by height.
		if(isAvailableAPI()){
			
			// The front camera gets ten sizes, from 176x144 up to 640x480.
			listFrontPreviewSizes.add(new Point(176, 144));
			listFrontPreviewSizes.add(new Point(240, 160));
			listFrontPreviewSizes.add(new Point(320, 240));
			listFrontPreviewSizes.add(new Point(352, 288));
			listFrontPreviewSizes.add(new Point(384, 288));
			listFrontPreviewSizes.add(new Point(480, 320));
			listFrontPreviewSizes.add(new Point(512, 288));
			listFrontPreviewSizes.add(new Point(576, 432));
			listFrontPreviewSizes.add(new Point(640, 384));
			listFrontPreviewSizes.add(new Point(640, 480));
			
			// The rear camera gets the same ten sizes plus four larger ones, ending at 1280x720,
			// fourteen in all.
			listRearPreviewSizes.add(new Point(176, 144));
			listRearPreviewSizes.add(new Point(240, 160));
			listRearPreviewSizes.add(new Point(320, 240));
			listRearPreviewSizes.add(new Point(352, 288));
			listRearPreviewSizes.add(new Point(384, 288));
			listRearPreviewSizes.add(new Point(480, 320));
			listRearPreviewSizes.add(new Point(512, 288));
			listRearPreviewSizes.add(new Point(576, 432));
			listRearPreviewSizes.add(new Point(640, 384));
			listRearPreviewSizes.add(new Point(640, 480));
			listRearPreviewSizes.add(new Point(720, 480));
			listRearPreviewSizes.add(new Point(768, 432));
			listRearPreviewSizes.add(new Point(800, 480));
			listRearPreviewSizes.add(new Point(1280, 720));
			
			
			
		}else{
			// These are the same entries as the branch above.
			listFrontPreviewSizes.add(new Point(176, 144));
			listFrontPreviewSizes.add(new Point(240, 160));
			listFrontPreviewSizes.add(new Point(320, 240));
			listFrontPreviewSizes.add(new Point(352, 288));
			listFrontPreviewSizes.add(new Point(384, 288));
			listFrontPreviewSizes.add(new Point(480, 320));
			listFrontPreviewSizes.add(new Point(512, 288));
			listFrontPreviewSizes.add(new Point(576, 432));
			listFrontPreviewSizes.add(new Point(640, 384));
			listFrontPreviewSizes.add(new Point(640, 480));
			
			listRearPreviewSizes.add(new Point(176, 144));
			listRearPreviewSizes.add(new Point(240, 160));
			listRearPreviewSizes.add(new Point(320, 240));
			listRearPreviewSizes.add(new Point(352, 288));
			listRearPreviewSizes.add(new Point(384, 288));
			listRearPreviewSizes.add(new Point(480, 320));
			listRearPreviewSizes.add(new Point(512, 288));
			listRearPreviewSizes.add(new Point(576, 432));
			listRearPreviewSizes.add(new Point(640, 384));
			listRearPreviewSizes.add(new Point(640, 480));
			listRearPreviewSizes.add(new Point(720, 480));
			listRearPreviewSizes.add(new Point(768, 432));
			listRearPreviewSizes.add(new Point(800, 480));
			listRearPreviewSizes.add(new Point(1280, 720));
		}
		
		
	}
	

    /**
     * Returns false on both paths, so the front preview is never flipped on this model.
     */
    @Override
    public boolean getFrontPreviewFlip() {
    	if(isAvailableAPI()){
    		return false;
    	}
    	return false;
    }

   
    /**
     * Returns 90 on both paths.
     */
    @Override   
    public int getFrontPreviewDegree() {    	
    	
        if (isAvailableAPI()) {
            return 90;
        }
        return 90;
    }
  

    /**
     * Either branch passes a fixed 90 to the producer, whatever degrees value the caller supplies.
     */
    @Override
    public void setDisplayOrientation(VideoProducer camera, Camera mCamera, int degrees) {
        try {
            if (isAvailableAPI()) {    
            	camera.setDisplayOrientation(mCamera, 90);            	
            } else {           	
            	camera.setDisplayOrientation(mCamera, 90);  
            }
            
        } catch (Exception e) {
            // A failure is logged and not rethrown, so the caller continues with the orientation
            // unchanged.
            TiLog.e(TAG, "Device:" + e.toString());
        }
    }
    

    @Override
    public void setRotate(VideoProducer camera) {
    	// Rotation is 90 on both paths; only the flip differs, set true when isAvailableAPI holds
    	// and false otherwise.
    	if (isAvailableAPI()) {
    		// outgoing video: apply both rotation and flip
    		camera.setRotation(90);
    		camera.setFlip(true);
            } else {
              camera.setRotation(90);	
              camera.setFlip(false);
            }
      
    }
	
}
