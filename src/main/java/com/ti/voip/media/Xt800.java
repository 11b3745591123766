package com.ti.voip.media;

// device specific settings
class Xt800 extends Device
{

}
