package com.ibm.research.time_series.core.io;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

/**
 * Opening of input files that may be plain text or compressed.
 */
public class Utils {

	/** a plain (uncompressed) file */
	public static final int PLAIN = 0;
	/** a gzip file */
	public static final int GZIP = 1;
	/** a zip archive; its first entry is read */
	public static final int ZIP = 2;

	/**
	 * The kind of file at path, told by its first bytes: PLAIN (0), GZIP (1) or ZIP (2). A file
	 * that cannot be read counts as PLAIN.
	 */
	public static int getTextFileType(String path) {
		try (InputStream in = new FileInputStream(path)) {
			byte[] magic = new byte[4];
			int n = in.readNBytes(magic, 0, magic.length);
			if (n >= 2 && (magic[0] & 0xff) == 0x1f && (magic[1] & 0xff) == 0x8b) {
				return GZIP;
			}
			if (n >= 4 && magic[0] == 'P' && magic[1] == 'K' && magic[2] == 3 && magic[3] == 4) {
				return ZIP;
			}
			return PLAIN;
		} catch (IOException e) {
			return PLAIN;
		}
	}

	/**
	 * An input stream over the (uncompressed) content of the file at path. Failures are thrown as
	 * TSRuntimeException.
	 */
	public static InputStream inferInputStream(String path) {
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(path));
			switch (getTextFileType(path)) {
			case GZIP:
				return new GZIPInputStream(in);
			case ZIP:
				ZipInputStream zip = new ZipInputStream(in);
				zip.getNextEntry();
				return zip;
			default:
				return in;
			}
		} catch (IOException e) {
			if (in != null) {
				try {
					in.close();
				} catch (IOException suppressed) {
					e.addSuppressed(suppressed);
				}
			}
			throw new TSRuntimeException("cannot open " + path, e);
		}
	}
}
