package com.ti.voip.media;

// device specific settings
class GalaxyS extends Device
{

}
