/*
 * Device profile that fills the inherited front and rear preview size lists in its constructor.
 */
package com.ti.voip.media;

import android.graphics.Point;

class GaluxyK extends Device {

    public GaluxyK() {
        // Both branches add the same three sizes in the same order to each list, 320x240, 640x480
        // and 800x480, so the result does not depend on isAvailableAPI.
        if (isAvailableAPI()) {
            listFrontPreviewSizes.add(new Point(320, 240));
            listFrontPreviewSizes.add(new Point(640, 480));
            listFrontPreviewSizes.add(new Point(800, 480));

            listRearPreviewSizes.add(new Point(320, 240));
            listRearPreviewSizes.add(new Point(640, 480));
            listRearPreviewSizes.add(new Point(800, 480));

        } else {
            listFrontPreviewSizes.add(new Point(320, 240));
            listFrontPreviewSizes.add(new Point(640, 480));
            listFrontPreviewSizes.add(new Point(800, 480));

            listRearPreviewSizes.add(new Point(320, 240));
            listRearPreviewSizes.add(new Point(640, 480));
            listRearPreviewSizes.add(new Point(800, 480));

        }
    }

}
