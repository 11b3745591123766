/*
 * Holds the string names of audio and video codecs as constants, so callers compare or pass codec
 * names through these fields instead of spelling out the literals themselves.
 */
package com.priralio.GCAClient.service;

public class CodecNames {
    public static final String IPMR = "IPMR";
    public static final String G711a = "G711a";
    public static final String G711u = "G711u";
    public static final String G729 = "G729";
    public static final String G7291 = "G7291";
    public static final String AMR_NB = "ARM-NB";
    public static final String AMR_WB = "ARM-WB";
    public static final String EVRC = "EVRC";
    public static final String H263 = "H.263";
    public static final String H264_QVGA = "H.264-QVGA";
    public static final String H264_QVGA_PORTRAIT = "H.264-QVGA-PORTRAIT";
    public static final String H264_VGA = "H.264-VGA";
    public static final String G722 = "G722";
    public static final String G723 = "G723";
    public static final String MP4V = "MP4V";
}
