/*
 * Wraps a native video frame by handle and exposes its size and content. The content is copied
 * into a caller-supplied buffer, and delete frees the native frame only when this wrapper owns it.
 */
package com.ti.voip;

import java.nio.ByteBuffer;

public class ProxyVideoFrame {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ProxyVideoFrame(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ProxyVideoFrame obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        tiVoIPJNI.delete_ProxyVideoFrame(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Buffer and size are passed to native code unchanged, and the native long result is returned as
   * is.
   */
  public long getContent(ByteBuffer buffer, long size) {
    return tiVoIPJNI.ProxyVideoFrame_getContent(swigCPtr, this, buffer, size);
  }

  public long getSize() {
    return tiVoIPJNI.ProxyVideoFrame_getSize(swigCPtr, this);
  }
}
