package com.britedor.stub;

import com.britedor.isp.NableLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.StreamCorruptedException;

/**
 * Length-prefixed packet builder and reader.
 * Length prefixes are byte-swapped using swap().
 */
class VPacket
{	
	private static final String LOG_TAG="NsVPacket";	
	
	private String _localeName = "UTF8";
	private ByteArrayOutputStream _byteOutStream;
	private DataOutputStream _dataOutStream;
	private ByteArrayInputStream _byteInStream;
	private DataInputStream _dataInStream;

	/** Constructor
	 * The given bytes, if not null, become the packet's input side.
	 * */
	public VPacket(byte[] bytes)
	{
		try 
		{
			_byteOutStream = new ByteArrayOutputStream();
			_dataOutStream = new DataOutputStream(_byteOutStream);
			
			if(null != bytes)
			{
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);
				dos.write(bytes);
				dos.flush();
				dos.close();
				_byteInStream = new ByteArrayInputStream(bos.toByteArray());
				_dataInStream = new DataInputStream(_byteInStream);
			}
		} 
		catch (StreamCorruptedException e) 
		{
			NableLog.e(LOG_TAG,"StreamCorruptedException: " + String.valueOf(e.getCause()));
		}
		catch (Exception e) 
		{
			NableLog.e(LOG_TAG,"IOException: " + String.valueOf(e.getCause()));
		}
	}
	
	private void CloseStream()
	{
		try
		{
			if (null != _dataInStream)
			{
				_dataInStream.close();
			}
			_dataOutStream.close();
			if (null != _byteInStream)
			{
				_byteInStream.close();
			}
			_byteOutStream.close();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	private String PopFrontString(DataInputStream inStream) 
	{
		byte[] elem;
		String str = null;
		try 
		{
			int len = swap(inStream.readInt());
			elem = new byte[len];
			inStream.read(elem, 0, len);
			str = new String(elem, _localeName);
		} 
		catch (Exception e) 
		{
			NableLog.e(LOG_TAG,"IOException: " + String.valueOf(e.getCause()));
		}
		return str;
	}

	private int WriteIntToBuffer(int startPos, int intToWrite) 
	{
		byte[] oldStream;		
		oldStream = this.ToByteArray();

		//re-write buffer
		this.CloseStream();
		try {
			_byteOutStream = new ByteArrayOutputStream();
			_dataOutStream = new DataOutputStream(_byteOutStream);
			if (startPos > 0) 
			{
				_dataOutStream.write(oldStream, 0, startPos);
			}
			_dataOutStream.writeInt(intToWrite);
			startPos += 4;
		} 
		catch (Exception e) 
		{
			NableLog.e(LOG_TAG,"WriteIntToBuffer() IOException: " + String.valueOf(e.getCause()));
			return -1;
		}
		
		try 
		{
			_dataOutStream.write(oldStream, startPos, oldStream.length - startPos);
			_dataOutStream.flush();
		} 
		catch (Exception e) 
		{
			NableLog.e(LOG_TAG,"WriteIntToBuffer() IOException: " + String.valueOf(e.getCause()));
		}
		return oldStream.length;
	}

	/** Clear packet */
	public void Clear()
	{
		try 
		{
			_dataInStream.close();
			_dataOutStream.close();	
		} 
		catch (Exception e) 
		{
			NableLog.e(LOG_TAG,"IOException: " + String.valueOf(e.getCause()));
		}
	}

	/** Get packet's length. */
	public int GetLength()
	{
		try 
		{
			_dataOutStream.flush();
			_byteOutStream.flush();
		} 
		catch (Exception e) 
		{
			NableLog.e(LOG_TAG, "GetLength() flush() IOException:" + String.valueOf(e.getCause()));
		}
		return _byteOutStream.size();
	}

	/** Pop a byte array from packet's front side. 
	 *  Return the array, or null on failure. */
	public byte[] PopFrontByteArray()
	{
		byte[] elem = null;
		try 
		{
			int len = swap(_dataInStream.readInt());
			if (len < 0)
			{
				elem = null;
			}
			else
			{
				byte[] buf = new byte[len];
				_dataInStream.readFully(buf, 0, len);
				elem = buf;
			}
		} 
		catch (Exception e) 
		{
			NableLog.e(LOG_TAG,"IOException: " + String.valueOf(e.getCause()));
		}
		return elem;
	}
	
	/** Pop an integer element from packet's front side. 
	 *  Return the value if successful, or -1 means failure.  */
	public int PopFrontInt()
	{
		int elem = -1;
		try 
		{
			int length = swap(_dataInStream.readInt());
			if (length != 4) 
			{
				elem = -1;
			}
			else
			{
				elem = _dataInStream.readInt();
			}
		} 
		catch (Exception e) 
		{
			NableLog.e(LOG_TAG,"IOException: " + String.valueOf(e.getCause()));
		}
		return elem;
	}

	/** Pop a long element from packet's front side. 
	 *  Return the value if successful, or -1 means failure.  */	
	public long PopFrontLong()
	{
		long elem = -1;
		try 
		{
			int length = swap(_dataInStream.readInt());
			if (length != 8) 
			{
				elem = -1;
			}
			else
			{
				elem = _dataInStream.readLong();
			}
		} 
		catch (Exception e) 
		{
			NableLog.e(LOG_TAG,"IOException: " + String.valueOf(e.getCause()));
		}
		return elem;
	}	

	/** Pop a short element from packet's front side. 
	 *  Return the value if successful, or -1 means failure.  */
	public short PopFrontShort()
	{
		short elem = -1;
		try 
		{
			int length = swap(_dataInStream.readInt());
			if (length != 2) 
			{
				elem = -1;
			}
			else
			{
				elem = _dataInStream.readShort();
			}
		} 
		catch (Exception e) 
		{
			NableLog.e(LOG_TAG,"IOException: " + String.valueOf(e.getCause()));
		}
		return elem;
	}

	/** Pop a string from packet's front side. 
	 *  Return the string, or null on failure. */
	public String PopFrontString()
	{
		return this.PopFrontString(_dataInStream);
	}

	/** Pop a count followed by that many strings; a count of 0 gives an empty array. */
	public String[] PopFrontStringArray()
	{
		int arrayCount = 0;

		arrayCount = this.PopFrontInt();

		if (arrayCount < 0)
		{
			return null;
		}

		if (0 == arrayCount)
		{
			return new String[0];
		}
		else
		{
			String[] tmpStrArray = new String[arrayCount];

			for (int i = 0; i < tmpStrArray.length; i++)
			{
				tmpStrArray[i] = this.PopFrontString();
			}

			return tmpStrArray;
		}
	}

	/** Push an integer element to packet's back side. 
	 *  Return element length if successful, or -1 means failure.  */
	public int PushBack(int elem)
	{
		int length = -1;
		try 
		{
			_dataOutStream.writeInt(swap((int)4));
			_dataOutStream.writeInt(elem);
			length = 4;
		} 
		catch (Exception e) 
		{
			NableLog.e(LOG_TAG,"IOException: " + String.valueOf(e.getCause()));
		}
		return length;
	}
	
	/** Push a byte array element to packet's back side. */	
	public int PushBack(byte[] elem)
	{
		int length = -1;			
		try 
		{
			length = elem.length;
			_dataOutStream.writeInt(swap(length));
			_dataOutStream.write(elem, 0, elem.length);
		} 
		catch (Exception e) 
		{
			NableLog.e(LOG_TAG,"IOException: " + String.valueOf(e.getCause()));
		}
		return length;
	}

	/** Push a string element to packet's back side. */
	public int PushBack(String elem)
	{
		int length = -1;	
		try 
		{
			byte[] bytes = elem.getBytes(_localeName);
			length = bytes.length;
			_dataOutStream.writeInt(swap(length));
			_dataOutStream.write(bytes, 0, bytes.length);			
		} 
		catch (Exception e) 
		{
			NableLog.e(LOG_TAG,"IOException: " + String.valueOf(e.getCause()));
		}
		return length;
	}	
	
	/** Push a short element to packet's back side. */
	public int PushBack(short elem)
	{
		int length = -1;	
		try 
		{
			_dataOutStream.writeInt(swap((int)2));
			_dataOutStream.writeShort(elem);
			length = 2;
		} 
		catch (Exception e) 
		{
			NableLog.e(LOG_TAG, "IOException: " + String.valueOf(e.getCause()));
		}
		return length;
	}
	
	public int PushBack(String[] elems)
	{
		int length = -1;	

		// the array count is written first
		length = this.PushBack(elems.length);

		if (-1 != length)
		{
			for (int i = 0; i < elems.length; i++)
			{
				length += this.PushBack(elems[i]);
			}
		}

		return length;
	}

	/** Push a long element to packet's back side. */	
	public long PushBack(long elem)
	{
		int length = -1;	
		try 
		{
			_dataOutStream.writeInt(swap((int)8));
			_dataOutStream.writeLong(elem);
			length = 8;
		} 
		catch (Exception e) 
		{
			NableLog.e(LOG_TAG,"IOException: " + String.valueOf(e.getCause()));
		}
		return length;
	}
	
	/** Copy current packet to byte array. */
	public byte[] ToByteArray()
	{
		try 
		{
			_dataOutStream.flush();
			_byteOutStream.flush();
		} 
		catch (Exception e) 
		{
			NableLog.e(LOG_TAG,"ToByteArray() flush IOException: " + String.valueOf(e.getCause()));
			return null;
		}

		byte[] temp = _byteOutStream.toByteArray();
		byte[] outBytes = new byte[_byteOutStream.size()];

		ByteArrayInputStream inStream = new ByteArrayInputStream(temp);
		DataInputStream dataInStream;
		byte[] msg;
		try
		{
			dataInStream = new DataInputStream(inStream);

			int length = dataInStream.read(outBytes);
			
			// trim unused bytes
			msg = new byte[Math.max(length, 0)];
			System.arraycopy(outBytes, 0, msg, 0, msg.length);

			dataInStream.close();
		} 	
		catch (Exception e) 
		{
			NableLog.e(LOG_TAG,"ToByteArray() read IOException: " + String.valueOf(e.getCause()));
			return null;
		}
		return msg;
	}
	
	/** Update bundle length. */
	public int UpdateBundleLength(int startPos, int intToWrite)
	{
		return WriteIntToBuffer(startPos, intToWrite);		
	}
	
	/** @return total buffer length, or -1 on failure.
	 */
	public int UpdatePacketLength(String serviceName)
	{
		return WriteIntToBuffer(serviceName.length() + 4 + 4, this.GetLength());
	}
	
	public void setLocaleName(String name)
	{
		NableLog.d(LOG_TAG, "+ locale name:" + name);
		_localeName = name;
	}	
	
/////////////////////////////////////////////////////////////////////////////////
//	support functions
/////////////////////////////////////////////////////////////////////////////////	
	/** Reverse the byte order of the value. */
	int swap(int x)
	{
		int y = swap((short)x);
		int z = swap((short)(x >> 16));
		return (y << 16) | (z & (int)0xFFFF);
	}
	
	long swap(long x)
	{
		long y = swap((int)x);
		long z = swap((int)(x >> 32));
		return (y << 32) | (z & 0xFFFFFFFFL);
	}
	
	short swap(short x)
	{
		return (short)((x << 8) | ((x >> 8) & 0xFF));
	}
	
	protected void writeInt(byte[] b, int offset, int val)
	{
		b[offset] = (byte)(val>>24);
		b[offset+1] = (byte)(val>>16);
		b[offset+2] = (byte)(val>>8);
		b[offset+3] = (byte)(val);
	}
}
