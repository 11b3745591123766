/*
 * Wraps a native video producer the same way as the audio one: a native address, an ownership
 * flag, idempotent delete, and a director connection made in the public constructor. The lifecycle
 * methods choose the plain or Explicit native entry by exact class. Besides start and stop, it
 * forwards frame pushes, rotation, flip and source size to native code, along with RGB/YUV
 * conversions and turning a display bitmap on or off, each call passing the stored pointer.
 */
package com.ti.voip;

import java.nio.ByteBuffer;

//
//  Video Producer Plugin: JNI wrapper for ProxyVideoProducer class
//

public class ProxyVideoProducer {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ProxyVideoProducer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * The native object is freed at most once, and only when Java owns it; swigCPtr is then 0 for
   * any later call.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        tiVoIPJNI.delete_ProxyVideoProducer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static boolean registerPlugin() {
    return tiVoIPJNI.ProxyVideoProducer_registerPlugin();
  }

  public ProxyVideoProducer(tmedia_chroma_t eChroma) {
    // The chroma enum is turned into its native integer with swigValue, so eChroma must be
    // non-null.
    this(tiVoIPJNI.new_ProxyVideoProducer(eChroma.swigValue()), true);
    tiVoIPJNI.ProxyVideoProducer_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public int prepare(int width, int height, int fps) {
    // Exact class uses the overridable entry; a subclass uses the Explicit entry, which runs the
    // native base behaviour.
    return (getClass() == ProxyVideoProducer.class) ? tiVoIPJNI.ProxyVideoProducer_prepare(swigCPtr, this, width, height, fps) : tiVoIPJNI.ProxyVideoProducer_prepareSwigExplicitProxyVideoProducer(swigCPtr, this, width, height, fps);
  }

  public int start() {
    return (getClass() == ProxyVideoProducer.class) ? tiVoIPJNI.ProxyVideoProducer_start(swigCPtr, this) : tiVoIPJNI.ProxyVideoProducer_startSwigExplicitProxyVideoProducer(swigCPtr, this);
  }

  public int pause() {
    return (getClass() == ProxyVideoProducer.class) ? tiVoIPJNI.ProxyVideoProducer_pause(swigCPtr, this) : tiVoIPJNI.ProxyVideoProducer_pauseSwigExplicitProxyVideoProducer(swigCPtr, this);
  }

  public int stop() {
    return (getClass() == ProxyVideoProducer.class) ? tiVoIPJNI.ProxyVideoProducer_stop(swigCPtr, this) : tiVoIPJNI.ProxyVideoProducer_stopSwigExplicitProxyVideoProducer(swigCPtr, this);
  }

  public void setActivate(boolean activate) {
    tiVoIPJNI.ProxyVideoProducer_setActivate(swigCPtr, this, activate);
  }

  /**
   * The rotation value is passed to native code as given.
   */
  public void setRotation(int nRotation) {
    tiVoIPJNI.ProxyVideoProducer_setRotation(swigCPtr, this, nRotation);
  }

  public void setFlip(boolean bFlip) {
    tiVoIPJNI.ProxyVideoProducer_setFlip(swigCPtr, this, bFlip);
  }

  /**
   * Reads the flip state back from native code.
   */
  public boolean getFlip() {
    return tiVoIPJNI.ProxyVideoProducer_getFlip(swigCPtr, this);
  }

  public void setSourceSize(int width, int height) {
    tiVoIPJNI.ProxyVideoProducer_setSourceSize(swigCPtr, this, width, height);
  }

  /**
   * The two Java overloads map to distinct native entries, SWIG_0 and SWIG_1. This one pushes
   * nSize bytes with a payload value only.
   */
  public int push(ByteBuffer pBuffer, int nSize, int payload) {
    return tiVoIPJNI.ProxyVideoProducer_push__SWIG_0(swigCPtr, this, pBuffer, nSize, payload);
  }

  /**
   * Also passes mirror and rotation for this frame, in addition to the buffer, size and payload.
   */
  public int push(ByteBuffer pBuffer, int nSize, int payload, int mirror, int rotation) {
    return tiVoIPJNI.ProxyVideoProducer_push__SWIG_1(swigCPtr, this, pBuffer, nSize, payload, mirror, rotation);
  }

  /**
   * Source and destination sizes are given separately, so the native side may scale as it
   * converts.
   */
  public int convertRGB2YUV(ByteBuffer srcBuffer, ByteBuffer dstBuffer, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
    return tiVoIPJNI.ProxyVideoProducer_convertRGB2YUV(swigCPtr, this, srcBuffer, dstBuffer, srcWidth, srcHeight, dstWidth, dstHeight);
  }

  public int convertYUV2RGB(ByteBuffer srcBuffer, ByteBuffer dstBuffer, int width, int height) {
    return tiVoIPJNI.ProxyVideoProducer_convertYUV2RGB(swigCPtr, this, srcBuffer, dstBuffer, width, height);
  }

  /**
   * Hands native code a bitmap buffer and its size. The OFF call takes no arguments.
   */
  public int setVideoDisplayBitmapON(ByteBuffer pcVideoDisplayBitmap, int width, int height) {
    return tiVoIPJNI.ProxyVideoProducer_setVideoDisplayBitmapON(swigCPtr, this, pcVideoDisplayBitmap, width, height);
  }

  public int setVideoDisplayBitmapOFF() {
    return tiVoIPJNI.ProxyVideoProducer_setVideoDisplayBitmapOFF(swigCPtr, this);
  }
}
