package com.ti.voip.media;

// device specific settings
class GaluxyTab extends Device {

}
