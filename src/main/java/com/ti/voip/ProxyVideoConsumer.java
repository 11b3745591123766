/*
 * Wraps a native video consumer created for a chroma format, with the same handle, ownership and
 * finalize-to-delete scheme as the audio consumer. Frames reach consume as ProxyVideoFrame
 * wrappers, whose native handles are passed alongside the wrapper objects. Overridable lifecycle
 * calls (consume, prepare, start, pause, stop) pick a dispatching or explicit native entry by
 * runtime class. Display settings such as flip, rotation, size, chroma and bitmaps forward
 * straight to native setters and getters.
 */
package com.ti.voip;

import java.nio.ByteBuffer;

public class ProxyVideoConsumer {
  /**
   * Native address; zeroed by delete, after which every forwarding call passes zero.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ProxyVideoConsumer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ProxyVideoConsumer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Runs under the object lock and can be called repeatedly. Only an owning wrapper frees native
   * memory, but every wrapper forgets its pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        tiVoIPJNI.delete_ProxyVideoConsumer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    tiVoIPJNI.ProxyVideoConsumer_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    tiVoIPJNI.ProxyVideoConsumer_change_ownership(this, swigCPtr, true);
  }

  public static boolean registerPlugin() {
    return tiVoIPJNI.ProxyVideoConsumer_registerPlugin();
  }

  public ProxyVideoConsumer(tmedia_chroma_t eChroma) {
    // swigValue() is called on eChroma before any native object exists, so a null chroma throws
    // NullPointerException and nothing is allocated.
    this(tiVoIPJNI.new_ProxyVideoConsumer(eChroma.swigValue()), true);
    tiVoIPJNI.ProxyVideoConsumer_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public int consume(ProxyVideoFrame obj_frame) {
    // A null frame is sent as handle 0 through getCPtr. The frame object itself is also passed, so
    // it stays reachable for the length of the native call.
    return (getClass() == ProxyVideoConsumer.class) ? tiVoIPJNI.ProxyVideoConsumer_consume(swigCPtr, this, ProxyVideoFrame.getCPtr(obj_frame), obj_frame) : tiVoIPJNI.ProxyVideoConsumer_consumeSwigExplicitProxyVideoConsumer(swigCPtr, this, ProxyVideoFrame.getCPtr(obj_frame), obj_frame);
  }

  public int prepare(int width, int height, int fps) {
    return (getClass() == ProxyVideoConsumer.class) ? tiVoIPJNI.ProxyVideoConsumer_prepare(swigCPtr, this, width, height, fps) : tiVoIPJNI.ProxyVideoConsumer_prepareSwigExplicitProxyVideoConsumer(swigCPtr, this, width, height, fps);
  }

  public int start() {
    return (getClass() == ProxyVideoConsumer.class) ? tiVoIPJNI.ProxyVideoConsumer_start(swigCPtr, this) : tiVoIPJNI.ProxyVideoConsumer_startSwigExplicitProxyVideoConsumer(swigCPtr, this);
  }

  public int pause() {
    return (getClass() == ProxyVideoConsumer.class) ? tiVoIPJNI.ProxyVideoConsumer_pause(swigCPtr, this) : tiVoIPJNI.ProxyVideoConsumer_pauseSwigExplicitProxyVideoConsumer(swigCPtr, this);
  }

  public int stop() {
    return (getClass() == ProxyVideoConsumer.class) ? tiVoIPJNI.ProxyVideoConsumer_stop(swigCPtr, this) : tiVoIPJNI.ProxyVideoConsumer_stopSwigExplicitProxyVideoConsumer(swigCPtr, this);
  }

  public void setFlip(boolean bFlip) {
    tiVoIPJNI.ProxyVideoConsumer_setFlip(swigCPtr, this, bFlip);
  }

  public void setRotation(int nRotation) {
    tiVoIPJNI.ProxyVideoConsumer_setRotation(swigCPtr, this, nRotation);
  }

  public boolean getFlip() {
    return tiVoIPJNI.ProxyVideoConsumer_getFlip(swigCPtr, this);
  }

  public int getRotation() {
    return tiVoIPJNI.ProxyVideoConsumer_getRotation(swigCPtr, this);
  }

  public void setActivate(boolean activate) {
    tiVoIPJNI.ProxyVideoConsumer_setActivate(swigCPtr, this, activate);
  }

  public void setChrome(tmedia_chroma_t chroma) {
    // As in the constructor, a null chroma throws before native code is reached.
    tiVoIPJNI.ProxyVideoConsumer_setChrome(swigCPtr, this, chroma.swigValue());
  }

  public boolean setDisplaySize(int width, int height) {
    return tiVoIPJNI.ProxyVideoConsumer_setDisplaySize(swigCPtr, this, width, height);
  }

  /**
   * The size travels as its own argument, not taken from the buffer's limit or capacity.
   */
  public int setVideoDisplayBackground(ByteBuffer pcVideoDisplayBackground, int nVideoBackgroundSize, int brightness) {
    return tiVoIPJNI.ProxyVideoConsumer_setVideoDisplayBackground(swigCPtr, this, pcVideoDisplayBackground, nVideoBackgroundSize, brightness);
  }

  public int setVideoDisplayBitmapON(ByteBuffer pcVideoDisplayBitmap, int nVideoBitmapSize, int brightness) {
    return tiVoIPJNI.ProxyVideoConsumer_setVideoDisplayBitmapON(swigCPtr, this, pcVideoDisplayBitmap, nVideoBitmapSize, brightness);
  }

  public int setVideoDisplayBitmapOFF() {
    return tiVoIPJNI.ProxyVideoConsumer_setVideoDisplayBitmapOFF(swigCPtr, this);
  }

  public int convertYUV2RGB(ByteBuffer srcBuffer, ByteBuffer dstBuffer, int srcSize, int dstSize) {
    return tiVoIPJNI.ProxyVideoConsumer_convertYUV2RGB(swigCPtr, this, srcBuffer, dstBuffer, srcSize, dstSize);
  }

  /**
   * Turns ownership off first, so the following delete only clears the handle and does not free
   * the native consumer.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }
}
