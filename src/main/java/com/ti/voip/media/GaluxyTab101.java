package com.ti.voip.media;

// device specific settings
class GaluxyTab101 extends Device {

}
