/*
 * Stores one byte array in a directory of five encrypted files and gets it back. write replaces
 * the directory, then writes four decoy files, each holding random bytes headed by its own UUID
 * file name, and a fifth holding the data. Every file carries PADDING_SIZE extra bytes and is
 * encrypted through AESCipher.writeAES. read decrypts the files in listing order and returns the
 * first whose plaintext does not begin with its own file name, minus the padding.
 */
package jp.co.prirolix.settings.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.UUID;

/**
 * This class provides a friendly way to manage SecretFile
 */

public class SecretFile {

	/**
	 * Extra bytes stored after the data: a 100-byte payload gives 612 bytes of plaintext per file,
	 * and read strips 512 of them to give back 100.
	 */
	private static final int PADDING_SIZE = 512;

	public static byte[] read(byte[] keydata, String directory) {
		if (keydata == null || keydata.length <= 0 || directory == null) {
			throw new IllegalArgumentException();
		}

		File dir = new File(directory);
		if (!dir.isDirectory()) {
			throw new IllegalArgumentException();
		}

		File[] fileList = dir.listFiles();
		if (fileList.length > 0) {
			for (int i = 0; i < fileList.length; i++) {

				FileInputStream is = null;
				byte[] data = null;
				try {
					is = new FileInputStream(fileList[i]);
				} catch (FileNotFoundException fileNotFoundException) {
					return data;
				}
				byte[] buf;
				try {
					buf = AESCipher.readAES(keydata, is);
				} finally {
					try {
						is.close();
					} catch (IOException e) {
						// 読み込み済みのため無視
					}
				}
				// A file that fails to decrypt ends the search with null; the remaining files are
				// not tried.
				if (buf == null) {
					return null;
				}

				// 一致するかを確認
				byte[] dst1 = new byte[fileList[i].getName().getBytes().length];
				System.arraycopy(buf, 0, dst1, 0, dst1.length);

				// A decoy starts with its own name, so a mismatch marks the real file, whose
				// plaintext is cut to its length minus PADDING_SIZE.
				if (!Arrays.equals(dst1, fileList[i].getName().getBytes())) {
					data = new byte[buf.length - PADDING_SIZE];
					System.arraycopy(buf, 0, data, 0, data.length);
					return data;

				} else {
					// 本物のデータはもっと奥
					continue;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	public static boolean write(byte[] keydata, String directory, byte[] data) {
		if (keydata == null || keydata.length <= 0 || directory == null || data == null || data.length <= 0) {
			throw new IllegalArgumentException();
		}

		File dir = new File(directory);
		if (dir.exists()) {
			if (!dir.isDirectory()) {
				throw new IllegalArgumentException();
			}
		}

		// 既にあったら、まず削除
		if (dir.exists()) {
			if (!delete(directory)) {
				return false;
			}
		}

		if (dir.mkdirs()) {
			for (int i = 0; i < 5; i++) {
				String fileName = UUID.randomUUID().toString();
				File file = new File(directory + "/" + fileName);
				try {
					if (!file.createNewFile()) {
						return false;
					}
				} catch (IOException e1) {
					return false;
				}

				if (!file.setReadable(true, true)) {
					return false;
				}
				if (!file.setWritable(true, true)) {
					return false;
				}

				FileOutputStream os = null;
				try {
					os = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					return false;
				}

				// A new array is filled with zeros, so the real file holds the data followed by
				// 512 zero bytes, while each decoy overwrites the whole array with random bytes.
				byte[] buf = new byte[data.length + PADDING_SIZE];

				if (i < 4) {
					Random rdm = new Random();
					rdm.nextBytes(buf);
					System.arraycopy(fileName.getBytes(), 0, buf, 0, fileName.getBytes().length);
				} else {
					System.arraycopy(data, 0, buf, 0, data.length);
				}

				boolean written;
				try {
					written = AESCipher.writeAES(keydata, os, buf);
				} finally {
					try {
						os.close();
					} catch (IOException e) {
						written = false;
					}
				}
				if (!written) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Deletes a file, or deletes a directory after deleting its contents depth first. A missing
	 * path counts as success, and the first failure stops the walk and returns false.
	 */
	private static boolean delete(String path) {

		File file = new File(path);
		if (!file.exists()) {
			return true;
		}

		if (file.isFile()) {
			return file.delete();
		}

		if (file.isDirectory()) {
			File[] fileList = file.listFiles();

			for (int i = 0; i < fileList.length; i++) {
				if (!delete(fileList[i].getAbsolutePath())) {
					return false;
				}
			}
			return file.delete();
		}
		return true;
	}
}
