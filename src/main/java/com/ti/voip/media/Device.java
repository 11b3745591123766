/*
 * Holds per-handset media settings for a voice and video calling app. When the class loads, it
 * picks one subclass from the phone model string, stores it in INSANCE, and getInstance hands it
 * out. The base class supplies defaults: which preview sizes each camera supports, the preview
 * rotation and mirroring for each API level, the audio mode, volume handling and echo settings.
 * setBound must run before getConsumerRect returns anything but null, and setPreviewMode chooses
 * which of its three rectangles is returned. setVolumeLevel saves the voice-call volume that
 * restoreVolumeLevel later puts back, so it has to be called first.
 */
package com.ti.voip.media;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import com.ti.voip.media.TisVoipVideo.CRITERIA;
import com.ti.voip.media.TisVoipVideo.CameraType;
import com.ti.voip.media.TisVoipVideo.Resolution;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for the model-specific variants built in createDevice. Subclasses can override any
 * public getter to change one handset's behaviour and keep the rest of these defaults.
 */
public abstract class Device {
	protected final static String TAG = Device.class.getCanonicalName();

	/**
	 * The single shared instance, set once by the static initializer. It is what getInstance
	 * returns and what the volume methods read their level from.
	 */
	public static Device INSANCE = null;
	/**
	 * Read once at class load; the methods below query Build.VERSION.SDK_INT directly instead of
	 * this field.
	 */
	public static int SDK_INT = android.os.Build.VERSION.SDK_INT;
	public static CPULoad cpuload;
	public int echo_tail = 0;

	/**
	 * The order of the entries matters, because getOptimalCameraResolution walks both preview
	 * lists by index from each end.
	 */
	protected List<Point> listFrontPreviewSizes = null; // list of frontcamera support size
	protected List<Point> listRearPreviewSizes = null; // list of back camera support size
	protected boolean hasFrontCamera = true;
	/**
	 * Reported unchanged by isUnNamed; nothing in this class sets it to true.
	 */
	protected boolean bUnnamed = false;
	/**
	 * Chooses which rectangle getConsumerRect returns; setPreviewMode replaces it.
	 */
	protected CRITERIA criteria = CRITERIA.FIT;
	/**
	 * These are static, so the rectangles from the latest setBound call are shared across every
	 * instance.
	 */
	static Rect minRect, maxRect, fitRect;
	public int width, height;
	public int origin_width, origin_height;

	int spk_vol = 0;
	/**
	 * Voice-call stream volume captured by setVolumeLevel and written back by restoreVolumeLevel.
	 * It stays 0 if restore runs before any set.
	 */
	private int origionalVolume;

	static {
		// The static block runs once per class loader, so createDevice and its model matching also
		// run only once.
		if (INSANCE == null) {
			INSANCE = createDevice();
		}
		cpuload = new CPULoad();
	}

	/**
	 * Each subclass built in createDevice runs this constructor first. Both branches fill the
	 * lists with the same entries: three front sizes and five rear sizes. In the rear list,
	 * 800x480 comes before 720x480 and 640x480.
	 */
	protected Device() {
		listFrontPreviewSizes = new ArrayList<Point>();
		listRearPreviewSizes = new ArrayList<Point>();
		if (isAvailableAPI()) {
			listFrontPreviewSizes.add(new Point(176, 144));
			listFrontPreviewSizes.add(new Point(320, 240));
			listFrontPreviewSizes.add(new Point(640, 480));

			listRearPreviewSizes.add(new Point(176, 144));
			listRearPreviewSizes.add(new Point(320, 240));
			listRearPreviewSizes.add(new Point(800, 480));
			listRearPreviewSizes.add(new Point(720, 480));
			listRearPreviewSizes.add(new Point(640, 480));
		} else {
			listFrontPreviewSizes.add(new Point(176, 144));
			listFrontPreviewSizes.add(new Point(320, 240));
			listFrontPreviewSizes.add(new Point(640, 480));

			listRearPreviewSizes.add(new Point(176, 144));
			listRearPreviewSizes.add(new Point(320, 240));
			listRearPreviewSizes.add(new Point(800, 480));
			listRearPreviewSizes.add(new Point(720, 480));
			listRearPreviewSizes.add(new Point(640, 480));
		}
	}

	/**
	 * Does an exact lookup of width by height in the fixed table below. Any pair not listed
	 * returns null, for example 800x480 or 720x480.
	 */
	public static Resolution convertResolutionFromWidthHeight(int w, int h) {
		Resolution r = null;
		if (w == 128 && h == 96) {
			r = Resolution.SQCIF;
		} else if (w == 96 && h == 128) {
			r = Resolution.VSQCIF;
		} else if (w == 176 && h == 144) {
			r = Resolution.QCIF;
		} else if (w == 144 && h == 176) {
			r = Resolution.VQCIF;
		} else if (w == 352 && h == 288) {
			r = Resolution.CIF;
		} else if (w == 288 && h == 352) {
			r = Resolution.VCIF;
		} else if (w == 320 && h == 240) {
			r = Resolution.QVGA;
		} else if (w == 240 && h == 320) {
			r = Resolution.VQVGA;
		} else if (w == 400 && h == 240) {
			r = Resolution.WQVGA;
		} else if (w == 240 && h == 400) {
			r = Resolution.VWQVGA;
		} else if (w == 640 && h == 480) {
			r = Resolution.VGA;
		} else if (w == 480 && h == 640) {
			r = Resolution.VVGA;
		} else if (w == 800 && h == 600) {
			r = Resolution.SVGA;
		} else if (w == 600 && h == 800) {
			r = Resolution.VSVGA;
		}
		return r;

	}

	/**
	 * Uses the same table as convertResolutionToWidthHeight, but a null or unmatched resolution
	 * gives a Point of (0,0) instead of throwing.
	 */
	public static Point convertResolutionToPoint(Resolution r) {
		Point p = new Point();

		if (r != null) {

			if (r.equals(Resolution.SQCIF)) {
				p.x = 128;
				p.y = 96;
			} else if (r.equals(Resolution.VSQCIF)) {
				p.x = 96;
				p.y = 128;
			} else if (r.equals(Resolution.QCIF)) {
				p.x = 176;
				p.y = 144;
			} else if (r.equals(Resolution.VQCIF)) {
				p.x = 144;
				p.y = 176;
			} else if (r.equals(Resolution.CIF)) {
				p.x = 352;
				p.y = 288;
			} else if (r.equals(Resolution.VCIF)) {
				p.x = 288;
				p.y = 352;
			} else if (r.equals(Resolution.QVGA)) {
				p.x = 320;
				p.y = 240;
			} else if (r.equals(Resolution.VQVGA)) {
				p.x = 240;
				p.y = 320;
			} else if (r.equals(Resolution.WQVGA)) {
				p.x = 400;
				p.y = 240;
			} else if (r.equals(Resolution.VWQVGA)) {
				p.x = 240;
				p.y = 400;
			} else if (r.equals(Resolution.VGA)) {
				p.x = 640;
				p.y = 480;
			} else if (r.equals(Resolution.VVGA)) {
				p.x = 480;
				p.y = 640;
			} else if (r.equals(Resolution.SVGA)) {
				p.x = 800;
				p.y = 600;
			} else if (r.equals(Resolution.VSVGA)) {
				p.x = 600;
				p.y = 800;
			}
		}
		return p;

	}

	/**
	 * Precondition: r must not be null, since the first r.equals call would throw a
	 * NullPointerException. An unmatched value leaves the Point at (0,0).
	 */
	public static Point convertResolutionToWidthHeight(Resolution r) {
		Point p = new Point();

		if (r.equals(Resolution.SQCIF)) {
			p.x = 128;
			p.y = 96;
		} else if (r.equals(Resolution.VSQCIF)) {
			p.x = 96;
			p.y = 128;
		} else if (r.equals(Resolution.QCIF)) {
			p.x = 176;
			p.y = 144;
		} else if (r.equals(Resolution.VQCIF)) {
			p.x = 144;
			p.y = 176;
		} else if (r.equals(Resolution.CIF)) {
			p.x = 352;
			p.y = 288;
		} else if (r.equals(Resolution.VCIF)) {
			p.x = 288;
			p.y = 352;
		} else if (r.equals(Resolution.QVGA)) {
			p.x = 320;
			p.y = 240;
		} else if (r.equals(Resolution.VQVGA)) {
			p.x = 240;
			p.y = 320;
		} else if (r.equals(Resolution.WQVGA)) {
			p.x = 400;
			p.y = 240;
		} else if (r.equals(Resolution.VWQVGA)) {
			p.x = 240;
			p.y = 400;
		} else if (r.equals(Resolution.VGA)) {
			p.x = 640;
			p.y = 480;
		} else if (r.equals(Resolution.VVGA)) {
			p.x = 480;
			p.y = 640;
		} else if (r.equals(Resolution.SVGA)) {
			p.x = 800;
			p.y = 600;
		} else if (r.equals(Resolution.VSVGA)) {
			p.x = 600;
			p.y = 800;
		}
		return p;

	}

	/**
	 * The first matching branch wins, so the order of the checks matters. matches() needs the
	 * whole model string to fit the pattern, while startsWith and contains test a part of it. For
	 * example, "SM-G900F" becomes GalaxyS5, and any model containing "E970" becomes LgF180 even if
	 * a later branch would also match. Models that match nothing fall back to Others.
	 */
	private static Device createDevice() {
		Device dev = null;
		Log.i("TiVoIP", "Device(" + android.os.Build.MODEL + "-build:" + android.os.Build.VERSION.SDK_INT + ")");

		if (android.os.Build.MODEL.matches("Nexus One.*")) {
			dev = new NexusOne();

		} else if (android.os.Build.MODEL.startsWith("SM-G900")) {
			dev = new GalaxyS5();

		} else if (android.os.Build.MODEL.matches("Nexus S.*")) {
			dev = new NexusS();
		} else if (android.os.Build.MODEL.matches("SHW-M130.*")) {
			dev = new GaluxyK();

		} else if (android.os.Build.MODEL.matches("SHW-M180.*")) {
			dev = new GaluxyTab();

		} else if (android.os.Build.MODEL.matches("SHW-M110.*")) {
			dev = new GalaxyS();
		} else if (android.os.Build.MODEL.matches("SHW-M380.*")) {
			dev = new GaluxyTab101();
		} else if (android.os.Build.MODEL.matches("P7500.*")) {
			dev = new GaluxyTab101();

		} else if (android.os.Build.MODEL.matches("MB86.*")) {
			TiLog.i(TAG, "Device:Atrix(" + android.os.Build.MODEL + ")--------------------------------------");
			dev = new Atrix();
		} else if (android.os.Build.MODEL.matches("LG-SU660")) {
			dev = new LG2x();
		} else if (android.os.Build.MODEL.matches("LG-SU370")) {
			dev = new LgOptimusOne();
		} else if (android.os.Build.MODEL.matches("XT800.*")) {
			dev = new Xt800();
		} else if (android.os.Build.MODEL.matches("A853.*")) {
			dev = new Xt800();
		} else if (android.os.Build.MODEL.matches("MB501.*")) {
			dev = new Xt800();
		} else if (android.os.Build.MODEL.matches("HTC Desire")) {
			dev = new NexusOne();
		} else if (android.os.Build.MODEL.matches("KM-S200")) {
			dev = new KtTake();
		} else if (android.os.Build.MODEL.matches("KM-S220")) {
			dev = new KtTake220();
		} else if (android.os.Build.MODEL.startsWith("LG-F180")
				|| android.os.Build.MODEL.contains("LS970")
				|| android.os.Build.MODEL.contains("E970")
				|| android.os.Build.MODEL.contains("E971")
				|| android.os.Build.MODEL.contains("E973")
				|| android.os.Build.MODEL.contains("E975")
				|| android.os.Build.MODEL.contains("L-01E")) {
			dev = new LgF180();
		} else if (android.os.Build.MODEL.startsWith("LG-F350")) {
			dev = new LgF350();
		} else if (android.os.Build.MODEL.startsWith("IM-A840")) {
			dev = new PantechIMA840();
		} else if (android.os.Build.MODEL.startsWith("SHV-E120")) {
			dev = new GalaxyS2HDLte();
		} else if (android.os.Build.MODEL.startsWith("SHV-E250")) {
			dev = new GalaxyNote2();
		} else if (android.os.Build.MODEL.startsWith("SHV-E210")
				|| android.os.Build.MODEL.contains("GT-I9300")
				|| android.os.Build.MODEL.contains("GT-I9305")
				|| android.os.Build.MODEL.contains("SGH-T999")
				|| android.os.Build.MODEL.contains("SGH-I747")
				|| android.os.Build.MODEL.contains("SGH-N064")
				|| android.os.Build.MODEL.contains("SGH-N035")
				|| android.os.Build.MODEL.contains("SC-06D")
				|| android.os.Build.MODEL.contains("SC-03E")
				|| android.os.Build.MODEL.contains("SCH-R530")
				|| android.os.Build.MODEL.contains("SCH-I535")
				|| android.os.Build.MODEL.contains("SPH-L710")
				|| android.os.Build.MODEL.contains("GT-I9308")
				|| android.os.Build.MODEL.contains("SCH-I939")) {
			dev = new GalaxyS3();
		} else if (android.os.Build.MODEL.startsWith("LG-LU6200")
				|| android.os.Build.MODEL.contains("SU640")
				|| android.os.Build.MODEL.contains("P930")
				|| android.os.Build.MODEL.contains("L-01D")
				|| android.os.Build.MODEL.contains("VS920")
				|| android.os.Build.MODEL.contains("P935")
				|| android.os.Build.MODEL.contains("VS930")
		) {
			dev = new LgLU6200();
		} else if (android.os.Build.MODEL.startsWith("SHW-M250")
				|| android.os.Build.MODEL.contains("GT-I9100G")
				|| android.os.Build.MODEL.contains("GT-I9210T")
				|| android.os.Build.MODEL.contains("GT-I9100T")
				|| android.os.Build.MODEL.contains("GT-I9100M")
				|| android.os.Build.MODEL.contains("GT-I9108")
				|| android.os.Build.MODEL.contains("GT-I9100P")
				|| android.os.Build.MODEL.contains("SGH-I927")
				|| android.os.Build.MODEL.contains("SGH-I727R")
				|| android.os.Build.MODEL.contains("SGH-I757M")
				|| android.os.Build.MODEL.contains("SGH-T989D")
				|| android.os.Build.MODEL.contains("SPH-D710")
				|| android.os.Build.MODEL.contains("SGH-I777")
				|| android.os.Build.MODEL.contains("SGH-T989")
				|| android.os.Build.MODEL.contains("SCH-R760")
				|| android.os.Build.MODEL.contains("SGH-I727")
				|| android.os.Build.MODEL.contains("ISW11SC")
				|| android.os.Build.MODEL.contains("SC-02C")
		) {
			dev = new GalaxyS2();
		} else {
			dev = new Others();
		}

		return dev;
	}

	/*
	 * Returns the number of available CPU cores
	 */
	protected static int getCoreCount() {
		// Starts empty, so a failed read leaves the count at 1.
		String text = "";
		try {
			String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/present" };
			ProcessBuilder cmd = new ProcessBuilder(args);

			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[1024];
			while (in.read(re) != -1) {
				text = text + new String(re);
			}
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		int count = 1;
		// Parses a range such as "0-3" followed by a newline. The text after the last dash trims
		// to "3", the split on non-digits keeps "3", and the result is 3+1 = 4 cores. A single
		// core listed as "0" has no dash and stays at 1.
		if (text.contains("-")) {
			String cores[] = text.split("-");
			count = Integer.parseInt(cores[cores.length - 1].trim().split("\\D")[0]) + 1;
		}
		return count;
	}

	public static Device getInstance() {
		return INSANCE;
	}

	/**
	 * Returns true for API level 9 and above, which is the split every API-dependent method in
	 * this class branches on.
	 */
	protected static boolean isAvailableAPI() {
		boolean bAPI = false;
		if (android.os.Build.VERSION.SDK_INT > 8) {
			bAPI = true;
		}

		return bAPI;
	}

	protected static boolean isBluetoothAvailable() {
		boolean b = false;
		// Each pattern must match the whole model string, so "LG-F180L" passes through "LG-F180.*"
		// but "SHW-M485W" must be exact.
		b = android.os.Build.MODEL.matches("SHW-M485W") || android.os.Build.MODEL.matches("SM-N900.*")
				|| android.os.Build.MODEL.matches("SHV-E300.*") || android.os.Build.MODEL.matches("LG-F320.*")
				|| android.os.Build.MODEL.matches("SM-P605.*") || android.os.Build.MODEL.matches("LG-F180.*");

		return b;
	}

	// neon이 있는지 없는지 check
	protected static boolean isNeon() {
		// Starts as true, but any text without "neon" turns it false. That includes the empty text
		// left when reading /proc/cpuinfo fails. Each chunk read is also echoed to standard
		// output.
		boolean b = true;
		String text = "";
		try {
			String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
			ProcessBuilder cmd = new ProcessBuilder(args);

			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[1024];
			while (in.read(re) != -1) {
				System.out.println(new String(re));
				text = text + new String(re);
			}
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		if (text.contains("neon") == false) {
			b = false;
		}

		return b;
	}

	public int getAecDelay() {
		return 320;
	}

	public int getCallMode(AudioManager audioManager) {
		return AudioManager.MODE_IN_COMMUNICATION;
	}

	/**
	 * Returns null until setBound has filled the static rectangles.
	 */
	public Rect getConsumerRect() {
		Rect r = null;
		switch (criteria) {
		case MIN:
			r = minRect;
			break;
		case MAX:
			r = maxRect;
			break;
		case FIT:
			r = fitRect;
			break;
		}
		return r;
	}

	/**
	 * Returns the same values that setRotate applies: 270 with a mirror on API 9 and above, 0
	 * without one below.
	 */
	public int getFrontPreviewDegree() {
		if (isAvailableAPI())
			return 270;
		else
			return 0;
	}

	public boolean getFrontPreviewFlip() {
		if (isAvailableAPI())
			return true;

		return false;
	}

	/**
	 * Precondition: resolution must not be null. A supported size is returned as is. Otherwise
	 * index s walks up and index e walks down. The left entry is taken if the request fits inside
	 * it, and the right entry if the request covers it; entries with no Resolution are skipped.
	 * Example with rear CIF 352x288: step 0 and step 1 fail. Step 2 reaches 800x480, which fits
	 * but maps to null. Step 3 finds that right entry 320x240 is covered, so it returns QVGA. The
	 * result is null if no step matches.
	 */
	public Resolution getOptimalCameraResolution(CameraType cameraType, Resolution resolution) {
		Resolution res = null;

		Point currentSz = convertResolutionToWidthHeight(resolution);

		if (isSupportedPreviewSize(cameraType, resolution))
			return resolution;

		int s = 0;
		int e = 0;

		List<Point> list = null;
		if (cameraType == CameraType.FRONT_CAMERA) {
			list = listFrontPreviewSizes;
		} else {
			list = listRearPreviewSizes;
		}

		// walk inwards from both ends: smallest size that is large enough, or largest that fits
		s = 0;
		e = list.size() - 1;
		for (int i = 0; i < list.size(); i++) {
			Point leftPt, rightPt;
			leftPt = list.get(s);
			rightPt = list.get(e);
			if (currentSz.x <= leftPt.x && currentSz.y <= leftPt.y) {
				res = convertResolutionFromWidthHeight(leftPt.x, leftPt.y);
				if (res != null)
					break;
			}
			if (currentSz.x >= rightPt.x && currentSz.y >= rightPt.y) {
				res = convertResolutionFromWidthHeight(rightPt.x, rightPt.y);
				if (res != null)
					break;
			}
			e--;
			s++;
		}

		return res;
	}

	public int getRearPreviewDegree() {
		if (isAvailableAPI()) {
			return 90;
		} else {
			return 90;
		}
	}

	public boolean getRearPreviewFlip() {
		if (isAvailableAPI()) {
			return false;
		} else {
			return false;
		}
	}

	public int getRecordTypeForHeadset() {
		return MediaRecorder.AudioSource.VOICE_RECOGNITION;
	}

	/**
	 * Builds each entry as "w,h " with a trailing space. The default front list gives "176,144
	 * 320,240 640,480 ".
	 */
	public String getSupportedPreviewSizeString(CameraType cameraType) {
		String strSupportedPreviewSizes = "";
		List<Point> list = null;
		if (cameraType == CameraType.FRONT_CAMERA) {
			list = listFrontPreviewSizes;
		} else {
			list = listRearPreviewSizes;
		}

		if (list != null) {
			for (Point p : list) {
				strSupportedPreviewSizes += p.x + "," + p.y + " ";
			}
		}

		return strSupportedPreviewSizes;
	}

	/**
	 * A level of 0 makes setVolumeLevel and restoreVolumeLevel leave the stream volume alone.
	 */
	public float getVolumeLevel() {
		return 0;
	}

	public float getVolumeMic() {
		return 1.2f;
	}

	public float getVolumeSpk() {
		return 1.2f;
	}

	/**
	 * The AudioManager argument is ignored here; it only delegates to the no-argument version.
	 */
	public float getVolumeSpk(AudioManager audioManager) {
		return getVolumeSpk();
	}

	public boolean hasFrontCamera() {
		return hasFrontCamera;
	}

	public boolean isHardwareAEC() {
		return true;
	}

	public boolean isNeedNullWrite() {
		return false;
	}

	/**
	 * Does a linear search for an exact width and height match in the list for that camera.
	 * Returns false for any size not listed, and logs each match.
	 */
	public boolean isSupportedPreviewSize(CameraType cameraType, int w, int h) {
		List<Point> list = null;
		if (cameraType == CameraType.FRONT_CAMERA) {
			list = listFrontPreviewSizes;
		} else {
			list = listRearPreviewSizes;
		}

		if (list != null) {
			for (Point p : list) {
				if (p.x == w) {
					if (p.y == h) {
						TiLog.d(TAG, "Supported preview size w = " + w + " h = " + h);
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Does the same search as the width and height overload after converting the resolution. A
	 * null resolution throws when it is converted.
	 */
	public boolean isSupportedPreviewSize(CameraType cameraType, Resolution resolution) {
		Point dummyPt = new Point();
		boolean ret = false;
		Point currentSz = convertResolutionToWidthHeight(resolution);

		List<Point> list = null;
		if (cameraType == CameraType.FRONT_CAMERA) {
			list = listFrontPreviewSizes;
		} else {
			list = listRearPreviewSizes;
		}

		if (list != null) {
			for (Point p : list) {
				if (p.x == currentSz.x) {
					if (p.y == currentSz.y) {
						ret = true;
						TiLog.d(TAG, "Supported preview size w = " + currentSz.x + " h = " + currentSz.y);
						break;
					}
				}
			}
		}

		return ret;

	}

	public boolean isUnNamed() {
		return bUnnamed;
	}

	public boolean needAGC() {
		return false;
	}

	public void restoreVolumeLevel(AudioManager am) {
		// Reads the level from the shared instance, not from this object, so the skip matches the
		// one in setVolumeLevel.
		if (getInstance().getVolumeLevel() == 0)
			return;
		am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, origionalVolume, 0);
	}

	/*
	 * Computes the fit, min and max preview rectangles for the given parent bounds (4:3 preview).
	 */
	public void setBound(int x, int y, int w, int h) {
		// Computes, relative to a 3:4 preview aspect (width/height 0.75), the largest 3:4
		// rectangle that fits inside the bounds (minRect) and the smallest one that covers them
		// (maxRect). fitRect is simply the bounds. An exact 0.75 ratio makes all three equal to
		// the bounds.
		float ratio;
		float vratio;
		float PreviewRatio = 0.75f;
		int dstW, dstH, dstY;

		width = w;
		height = h;

		fitRect = new Rect(x, y, x + width, y + height);

		TiLog.i(TAG, "********************Parent Rect: width:" + w + ", height:" + h);

		ratio = (float) width / (float) height;
		vratio = ratio;

		// minRect is anchored at the top-left corner. For 1280x720 bounds (ratio about 1.78), it
		// is 540 wide and 720 high. For 720x1280 bounds (0.5625), it is 720 wide and 960 high.
		if (vratio > PreviewRatio) {
			dstW = Math.round(height * PreviewRatio);
			dstH = height;
			TiLog.i(TAG, "CRITERIA_MIN @@@@@@@@@@@@@ ratio:" + PreviewRatio + ", vratio:" + vratio + ", width :" + dstW
					+ ", height:" + dstH);
			minRect = new Rect(x, y, x + dstW, y + dstH);
		} else if (vratio < PreviewRatio) {
			dstW = width;
			dstH = Math.round(width * (1.0f / PreviewRatio));
			TiLog.i(TAG, "CRITERIA_MIN @@@@@@@@@@@@@ ratio:" + PreviewRatio + ", vratio:" + vratio + ", width :" + dstW
					+ ", height:" + dstH);

			minRect = new Rect(x, y, x + dstW, y + dstH);
		} else if (vratio == PreviewRatio) {
			minRect = new Rect(x, y, x + width, y + height);
		}

		/* full screen */
		if (vratio > PreviewRatio) {
			dstW = width;
			dstH = Math.round(width * (1.0f / PreviewRatio));
			TiLog.i(TAG, "CRITERIA_MAX @@@@@@@@@@@@@ ratio:" + PreviewRatio + ", vratio:" + vratio + ", width :" + dstW
					+ ", height:" + dstH);

			dstY = (dstH - height) / 2;

			maxRect = new Rect(x, y - dstY, x + dstW, y - dstY + dstH);
		} else if (vratio < PreviewRatio) {
			// In this branch the offset is horizontal. For 720x1280 bounds, dstW is 960 and the
			// offset is (960-720)/2 = 120, so the rectangle spans x-120 to x+840.
			dstW = Math.round(height * PreviewRatio);
			dstH = height;
			TiLog.i(TAG, "CRITERIA_MAX @@@@@@@@@@@@@ ratio:" + PreviewRatio + ", vratio:" + vratio + ", width :" + dstW
					+ ", height:" + dstH);

			dstY = (dstW - width) / 2;

			maxRect = new Rect(x - dstY, y, x - dstY + dstW, y + dstH);
		} else if (vratio == PreviewRatio) {
			maxRect = new Rect(x, y, x + width, y + height);
		}
	}

	/**
	 * Passes degree through on API 9 and above and degree-90 below. Any exception from the call is
	 * logged and swallowed, so the caller never sees a failure.
	 */
	public void setDisplayOrientation(VideoProducer vp, Camera cam, int degree) {
		try {
			if (isAvailableAPI()) {
				vp.setDisplayOrientation(cam, degree);
			} else {
				vp.setDisplayOrientation(cam, degree - 90);
			}

		} catch (Exception e) {
			TiLog.e(TAG, "Device:" + e.toString());
		}

	}

	/**
	 * Always passes 90 on both API branches, whatever degree is given, and logs and swallows
	 * exceptions the same way.
	 */
	public void setDisplayOrientationRear(VideoProducer vp, Camera cam, int degree) {
		try {
			if (isAvailableAPI()) {
				vp.setDisplayOrientation(cam, 90);
			} else {
				vp.setDisplayOrientation(cam, 90);
			}

		} catch (Exception e) {
			TiLog.e(TAG, "Device:" + e.toString());
		}

	}

	public void setHasFrontCamera(boolean hasFrontCamera) {
		this.hasFrontCamera = hasFrontCamera;
	}

	public void setOriginBound(int w, int h) {
		origin_height = h;
		origin_width = w;
	}

	public void setPreviewMode(CRITERIA mode) {
		criteria = mode;
	}

	/**
	 * Matches getRearPreviewDegree and getRearPreviewFlip: rotation 90 and no mirror on every API
	 * level.
	 */
	public void setRearRotate(VideoProducer vp) {
		if (isAvailableAPI()) {
			vp.setRotation(90);
			vp.setFlip(false);
		} else {
			vp.setRotation(90);
			vp.setFlip(false);
		}
	}

	/**
	 * Applies the front-camera values from getFrontPreviewDegree and getFrontPreviewFlip to the
	 * producer.
	 */
	public void setRotate(VideoProducer vp) {
		if (isAvailableAPI()) {
			vp.setRotation(270);
			vp.setFlip(true);
		} else {
			vp.setRotation(0);
			vp.setFlip(false);
		}
	}

	public void setVolumeLevel(AudioManager am) {
		int maxVol = 0;
		// Captured before the zero-level check, so restoreVolumeLevel always has the value from
		// the latest call.
		origionalVolume = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

		if (getInstance().getVolumeLevel() == 0)
			return;
		maxVol = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		// The stream maximum is scaled by the level and truncated. A maximum of 7 with a level of
		// 0.5 gives (int) 3.5 = 3.
		int vol = (int) (maxVol * getInstance().getVolumeLevel());
		am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, vol, 0);
		TiLog.i(TAG, "setVolumeLevel:" + vol + ", max:" + maxVol);
	}

	public void setVolumeSpk(int volmax) {
		// Only stored in spk_vol; no method here reads it back.
		spk_vol = volmax;
	}

}
