/*
 * Device profile whose empty constructor adds nothing to what Device supplies.
 */
package com.ti.voip.media;

class GalaxyNote extends Device {

    public GalaxyNote()
    {
    }
}
