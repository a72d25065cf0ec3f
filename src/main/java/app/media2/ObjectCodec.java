/*
 * Turns Serializable objects into text and back: serialize writes Java serialization bytes and
 * packBytes spells each byte as two letters from 'a' to 'p'; deserialize reverses both through
 * unpackBytes. Null or empty input, I/O errors and unknown classes give null rather than an
 * exception.
 */
package app.media2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectCodec {

	/**
	 * Each letter minus 97 is a nibble, high first: "bk" gives 1<<4 + 10 = 26. The inner count++
	 * plus the loop's count++ consume two chars per pass; odd-length input throws
	 * ArrayIndexOutOfBoundsException on its last char.
	 */
	public static byte[] unpackBytes(String packedBytes) {
		byte[] unpackedBytes = new byte[packedBytes.length() / 2];
		for (int count = 0; count < packedBytes.length(); count++) {
			unpackedBytes[count / 2] = (byte) (((int) packedBytes
					.charAt(count++) - 97) << 4);
			unpackedBytes[count / 2] += ((int) packedBytes.charAt(count) - 97);
		}
		return unpackedBytes;
	}

	public static Object deserialize(String str) {
		if (str == null || str.length() == 0)
			return null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(
					unpackBytes(str));
			ObjectInputStream ois = new ObjectInputStream(bais);
			return ois.readObject();
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return null;
	}

	public static String packBytes(byte[] unpackedBytes) {
		StringBuffer sb = new StringBuffer();
		for (int count = 0; count < unpackedBytes.length; ++count) {
			int currentByte = unpackedBytes[count] & 0xFF;
			// Byte 26 (0x1A) gives 'b' then 'k'.
			sb.append((char) (((currentByte >> 4) & 0xF) + 97));
			sb.append((char) ((currentByte & 0xF) + 97));
		}
		return sb.toString();
	}

	public static String serialize(Serializable o) {
		if (o == null)
			return null;
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bao);
			oos.writeObject(o);
			oos.close();
			return packBytes(bao.toByteArray());
		} catch (IOException e) {
			return null;
		}
	}
}
