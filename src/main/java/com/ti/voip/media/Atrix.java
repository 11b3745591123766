package com.ti.voip.media;

// device specific settings
class Atrix extends Device
{

}
