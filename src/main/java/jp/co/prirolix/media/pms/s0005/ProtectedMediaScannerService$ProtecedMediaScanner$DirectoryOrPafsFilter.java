/*
 * Accepts every directory and every file whose name ends in ".pafs". A directory walk can
 * therefore descend into folders and pick out only those files.
 */
package jp.co.prirolix.media.pms.s0005;

import java.io.File;
import java.io.FileFilter;

class ProtectedMediaScannerService$ProtecedMediaScanner$DirectoryOrPafsFilter implements FileFilter {

	final ProtectedMediaScannerService$ProtecedMediaScanner scanner;

	/*package*/ ProtectedMediaScannerService$ProtecedMediaScanner$DirectoryOrPafsFilter(ProtectedMediaScannerService$ProtecedMediaScanner outer) {
		scanner = outer;
	}

	@Override
	public boolean accept(File file) {
		return file.isDirectory()
				|| file.getName().endsWith(".pafs");
	}

}
