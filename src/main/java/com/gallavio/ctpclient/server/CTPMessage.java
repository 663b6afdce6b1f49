/*
 * Builds and parses a binary frame made of a 4-byte little-endian total length, one
 * protocol-version byte and one command byte. After these come parameters, each written as a code
 * byte, a 4-byte little-endian value length and the value bytes. Parameters live in two parallel
 * Vectors that addParameter and parseParam always extend together, so index i refers to one
 * parameter in both. The byte[] constructor runs parsePacket, which fills the header fields and
 * parameters and records any nonce. MsgId and MsgType travel only with the object and are never
 * written to the frame.
 */
package com.gallavio.ctpclient.server;

import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;
import java.util.Vector;

public class CTPMessage {

	private static final int PROTOCOL_VERSION = 0x10;

	private static final int P_NONCE = 0x06;

	/**
	 * Kept the same length as paramsCode; adding to one without the other would shift every later
	 * code and value pair.
	 */
	private Vector paramsValue = new Vector();

	private Vector paramsCode = new Vector();

	private int protocolVersion = PROTOCOL_VERSION;

	/**
	 * Stays -1 unless parsePacket reads it from the first four bytes. getBytes recomputes the
	 * length instead of using this field.
	 */
	private int length = -1;

	private int commandCode = -1;
	private byte[] nonce = null;
	
	private String MsgId = "";
	
	private int MsgType = 0;
	
	public CTPMessage() {
	}

	/**
	 * Needs at least six bytes (length, version and command), otherwise array indexing throws.
	 */
	public CTPMessage(byte[] rawMessage) {
		this.parsePacket(rawMessage);
	}

	public void setCommand(int commandCode) {
		this.commandCode = commandCode;
	}

	public int getCommand() {
		return this.commandCode;
	}
	
	public void setMsgId(String msg) {
		this.MsgId = msg;
	}
	
	public String getMsgId() {
		return this.MsgId;
	}
	
	public void setMsgType(int msg) {
		this.MsgType = msg;
	}
	
	public int getMsgType() {
		return this.MsgType;
	}

	/**
	 * The code is stored as an int, but getBytes writes only its low byte: code 300 goes on the
	 * wire as 44.
	 */
	public void addParameter(int code, byte[] value) {
		
		this.paramsCode.addElement(new Integer(code));
		this.paramsValue.addElement(value);
	}

	public int getParametersNumber() {
		return this.paramsCode.size();
	}

	public int getParameterCode(int idx) {
		Integer code = (Integer) paramsCode.elementAt(idx);
		return code.intValue();
	}

	/**
	 * Returns the stored array itself, so changes made by the caller change the message's
	 * contents.
	 */
	public byte[] getParameterValue(int idx) {
		byte[] value = (byte[]) paramsValue.elementAt(idx);
		return value;
	}

	/**
	 * Example: one 3-byte parameter gives 6 + (3 + 5) = 14 bytes. These are 0E 00 00 00, then 10,
	 * the command byte, the code byte, 03 00 00 00 and the three value bytes.
	 */
	public byte[] getBytes() {
		int msgLength = 6; // length + protocolversion + commandcode

	
		int numParams = paramsValue.size();

		byte[] param;
		for ( int i = 0; i < numParams; ++i) {
			param = (byte[]) paramsValue.elementAt( i);
			msgLength += param.length + 5; 
		}
		int tempI = 0;

		byte[] bytes = new byte[msgLength];
		tempI = 0;

		// The total written here counts its own four bytes.
		bytes = intToByte( msgLength, bytes, tempI);
		tempI += 4;

		// Writes the constant rather than the protocolVersion field, so a parsed message's version
		// is not echoed back.
		bytes[tempI++] = (byte) PROTOCOL_VERSION;
		// An unset command of -1 goes out as 0xFF.
		bytes[tempI++] = (byte) commandCode;

		for ( int i = 0; i < numParams; ++i) {
			Integer code = (Integer) this.paramsCode.elementAt(i);

			byte c = code.byteValue();
			bytes[tempI++] = c;

			param = (byte[]) this.paramsValue.elementAt(i);
			
			bytes = intToByte(param.length, bytes, tempI);//占4个字节 
			tempI += 4;

			System.arraycopy( param, 0, bytes, tempI, param.length);
			tempI += param.length;
		}

		return bytes;
	}

	/**
	 * Little-endian, low byte first: 14 becomes 0E 00 00 00. The bytes are written in place, and
	 * the same array is returned.
	 */
	private byte[] intToByte(int i, byte[] bytes, int tempI) {
		bytes[tempI++] = (byte) (i & 0xff);
		bytes[tempI++] = (byte) ((i & 0xff00) >> 8);
		bytes[tempI++] = (byte) ((i & 0xff0000) >> 16);
		bytes[tempI++] = (byte) ((i & 0xff000000) >> 24);
		return bytes;
	}

	public byte[] getNonce() {
		return this.nonce;
	}

	private void parsePacket(byte[] rawMessage) {
		/*
		 * Compute message length
		 */
		byte[] bytelength = new byte[4];
		bytelength[0] = rawMessage[0];
		bytelength[1] = rawMessage[1];
		bytelength[2] = rawMessage[2];
		bytelength[3] = rawMessage[3];
		length = bytesToInt( bytelength);

		parseMessage( rawMessage, 4);

	}

	/**
	 * The masks cancel sign extension, so {0xFF, 0, 0, 0} yields 255 rather than -1.
	 */
	public static int bytesToInt(byte[] buf) {
		int num = (int) buf[0] & 0xFF;
		num |= (((int) buf[1] << 8) & 0xFF00);
		num |= (((int) buf[2] << 16) & 0xFF0000);
		num |= (((int) buf[3] << 24) & 0xFF000000);
		return num;
	}

	private int parseMessage(byte[] rawMessage, int pos) {

		protocolVersion = rawMessage[pos];
		return this.parseCommand( rawMessage, pos + 1);

	}

	private int parseCommand(byte[] rawMessage, int pos) {
		// Read as a signed byte, so 0xFF comes back as -1.
		commandCode = rawMessage[pos];
		return parseParam( rawMessage, pos + 1);
	}

	/**
	 * Stops quietly at a tail too short for a 5-byte header, or at a length that is negative or
	 * exceeds the bytes left. Parameters read before that point are kept, and the returned
	 * position shows where parsing ended.
	 */
	private int parseParam(byte[] rawMessage, int pos) {
		while (pos < rawMessage.length) {
			if (rawMessage.length - pos < 5) {
				break;
			}

			int code = rawMessage[pos];

			byte[] valueLength = new byte[4];
			valueLength[0] = rawMessage[pos + 1];
			valueLength[1] = rawMessage[pos + 2];
			valueLength[2] = rawMessage[pos + 3];
			valueLength[3] = rawMessage[pos + 4];

			int len = bytesToInt(valueLength);
			Log.d("CloudCtpServer", "CTPMessage, valueLength="+valueLength);

			// A length whose top byte has the high bit set decodes as negative and ends parsing
			// here.
			if (len < 0 || len > rawMessage.length - pos - 5) {
				break;
			}

			paramsCode.addElement(new Integer(code));

			byte[] value = new byte[len];
			System.arraycopy( rawMessage, pos + 5, value, 0, len);

			paramsValue.addElement(value);

			// If the nonce code appears more than once, the last value wins.
			if (code == P_NONCE) {
				this.nonce = value;
			}

			pos = pos + 5 + len;
		}
		return pos;
	}

	/**
	 * Hex without zero padding: 0x0A becomes "a ".
	 */
	private String byteArrayToString(byte[] array) {
		StringBuffer res = new StringBuffer();
		for ( int i = 0; i < array.length; ++i) {
			String hexString = Integer.toHexString(array[i] & 0xFF);
			res.append(hexString + " ");
		}

		return res.toString();
	}

	@Override
	public String toString() {
		String str = "{length=" + length + ", protocolVersion="
				+ protocolVersion + ", commandCode=" + commandCode + ", ";
		String paramsCodestr = "";
		Iterator<Integer> paramsCodes = this.paramsCode.iterator();
		while (paramsCodes.hasNext()) {
			Integer key = paramsCodes.next();
			paramsCodestr += key + ", ";
		}
		if (!TextUtils.isEmpty(paramsCodestr)) {
			paramsCodestr = paramsCodestr.substring(0, paramsCodestr.length() - 1);
		}

		String paramsValuestr = "";
		Iterator paramsValues = this.paramsValue.iterator();
		while (paramsValues.hasNext()) {
			byte[] value = (byte[]) paramsValues.next();
			// Values are decoded with the platform default charset, so binary values may print as
			// garbled text.
			paramsValuestr += new String(value) + ", ";
		}
		if (!TextUtils.isEmpty(paramsValuestr)) {
			paramsValuestr = paramsValuestr.substring(0, paramsValuestr.length() - 1);
		}
		str += "paramsCode=[" + paramsCodestr + "], paramsValue=[" + paramsValuestr + "]}";
		return str;
	}
}
