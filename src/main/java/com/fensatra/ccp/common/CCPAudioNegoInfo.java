/*
 * Holds one set of negotiated audio settings (IP strings, ports, SRTP key strings and other
 * integer values) as public fields that callers set and read directly. writeToParcel and
 * CREATOR.createFromParcel flatten and rebuild the object field by field, so the two must keep the
 * same order and types. toString renders the same fields as readable text.
 */
package com.fensatra.ccp.common;

import android.os.Parcel;
import android.os.Parcelable;

public class CCPAudioNegoInfo implements Parcelable
{
	public int AudioDTMFPT;
	public int AudioLocalPort;
	public int AudioPT;
	public int AudioPTime;
	public int AudioRemotePort;
	public int AudioSrtpCrypto;
	public int AudioSrtpTag;
	public int StartRX;
	public int StartTX;
	
	public String AudioDstIP;
	public String AudioSrcIP;
	public String AudioSrtpLocalKey;
	public String AudioSrtpRemoteKey;

	@Override
	public int describeContents()
	{
		// Returns 0 because no field is a file descriptor, the only content Parcel flags this way.
		return 0;
	}

	@Override
	public String toString()
	{
		// Builds one "name = value" line per field, separated by newlines with none after the
		// last; a null string prints as "null", as StringBuilder.append does.
		return new StringBuilder()
			.append("AudioDstIP = ").append(AudioDstIP).append("\n")
			.append("AudioDTMFPT = ").append(AudioDTMFPT).append("\n")
			.append("AudioLocalPort = ").append(AudioLocalPort).append("\n")
			.append("AudioPT = ").append(AudioPT).append("\n")
			.append("AudioPTime = ").append(AudioPTime).append("\n")
			.append("AudioRemotePort = ").append(AudioRemotePort).append("\n")
			.append("AudioSrcIP = ").append(AudioSrcIP).append("\n")
			.append("AudioSrtpCrypto = ").append(AudioSrtpCrypto).append("\n")
			.append("AudioSrtpLocalKey = ").append(AudioSrtpLocalKey).append("\n")
			.append("AudioSrtpRemoteKey = ").append(AudioSrtpRemoteKey).append("\n")
			.append("AudioSrtpTag = ").append(AudioSrtpTag).append("\n")
			.append("StartRX = ").append(StartRX).append("\n")
			.append("StartTX = ").append(StartTX)
			.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The write order is the wire format: createFromParcel reads the same thirteen values in
		// the same order and types, so adding, removing or reordering a field here without the
		// matching change there shifts every later read onto the wrong value.
		dest.writeString(AudioDstIP);
		dest.writeInt(AudioDTMFPT);
		dest.writeInt(AudioLocalPort);
		dest.writeInt(AudioPT);
		dest.writeInt(AudioPTime);
		dest.writeInt(AudioRemotePort);
		
		dest.writeString(AudioSrcIP);
		dest.writeInt(AudioSrtpCrypto);
		dest.writeString(AudioSrtpLocalKey);
		dest.writeString(AudioSrtpRemoteKey);
		dest.writeInt(AudioSrtpTag);
		
		dest.writeInt(StartRX);
		dest.writeInt(StartTX);
	}
	
	/**
	 * Android looks up this static field named CREATOR to rebuild instances from a Parcel.
	 */
	public static Parcelable.Creator<CCPAudioNegoInfo> CREATOR = new Parcelable.Creator<CCPAudioNegoInfo>() 
	{
		@Override
		public CCPAudioNegoInfo createFromParcel(Parcel source)
		{
			
			CCPAudioNegoInfo data = new CCPAudioNegoInfo();
			
			// A null string survives the round trip, because readString returns null where
			// writeString wrote null.
			data.AudioDstIP = source.readString();
			data.AudioDTMFPT = source.readInt();
			data.AudioLocalPort = source.readInt();
			data.AudioPT = source.readInt();
			data.AudioPTime = source.readInt();
			data.AudioRemotePort = source.readInt();
			
			data.AudioSrcIP = source.readString();
			data.AudioSrtpCrypto = source.readInt();
			data.AudioSrtpLocalKey = source.readString();
			data.AudioSrtpRemoteKey = source.readString();
			data.AudioSrtpTag = source.readInt();
			
			data.StartRX = source.readInt();
			data.StartTX = source.readInt();
			
			return data;
		}

		@Override
		public CCPAudioNegoInfo[] newArray(int size)
		{
			return new CCPAudioNegoInfo[size];
		}
	};
}
