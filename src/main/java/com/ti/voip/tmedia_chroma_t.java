package com.ti.voip;

/**
 * Pixel formats of the native media library.
 */
public enum tmedia_chroma_t {
  tmedia_nv21;

  public final int swigValue() {
    return ordinal();
  }
}
