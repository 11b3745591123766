package com.ti.voip;

/**
 * Codec ids of the native media library. Each id is its own bit, so audio and video codecs can be
 * ORed into one mask.
 */
public enum tdav_codec_id_t {
  tdav_codec_id_amr_nb_oa,
  tdav_codec_id_amr_nb_be,
  tdav_codec_id_amr_wb_oa,
  tdav_codec_id_amr_wb_be,
  tdav_codec_id_gsm,
  tdav_codec_id_pcma,
  tdav_codec_id_pcmu,
  tdav_codec_id_ilbc,
  tdav_codec_id_speex_nb,
  tdav_codec_id_speex_wb,
  tdav_codec_id_speex_uwb,
  tdav_codec_id_bv16,
  tdav_codec_id_bv32,
  tdav_codec_id_evrc,
  tdav_codec_id_g729ab,
  tdav_codec_id_g722,
  tdav_codec_id_silk_nb,
  tdav_codec_id_silk_wb,
  tdav_codec_id_opus_nb,
  tdav_codec_id_opus_wb,
  tdav_codec_id_opus_fb,
  tdav_codec_id_h263,
  tdav_codec_id_h264_bp10,
  tdav_codec_id_h264_bp20,
  tdav_codec_id_h264_bp30,
  tdav_codec_id_mp4ves_es,
  tdav_codec_id_vp8,
  tdav_codec_id_vp9;

  public final int swigValue() {
    return 1 << ordinal();
  }
}
