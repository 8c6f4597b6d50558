package com.tellaza.defa.api.bluetooth.firmware;

import android.util.Log;

import com.tellaza.defa.bugshaker.Journal;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The ZipInputStream implementation that extracts the application .bin and .dat files from the ZIP archive. All other files are logged and ignored.
 * <p>
 * The .zip file is opened synchronously in constructor. However all streams from zip are closed automatically by this constructor.
 */
public class ZippedApplicationInputStream extends ZipInputStream implements FirmwareInputStream {

	public static final String TAG = ZippedApplicationInputStream.class.getName();
	/**
	 * The uncompressed application data.
	 */
	public byte[] applicationBytes;

	/**
	 * The uncompressed application init data.
	 */
	public byte[] applicationInitBytes;


	public int applicationSize;


	/**
	 * The file cursor.
	 */
	public int bytesRead;

	/**
	 * Opens the .zip file input stream. This constructor will synchronously parse the .zip to get the list of available files.
	 * <p>
	 * The input stream will be closed.
	 *
	 * @param inputStream the zip data input stream. Must not be null.
	 * @throws IOException if the given zip file is broken or does not contain a binary file
	 */
	public ZippedApplicationInputStream(final InputStream inputStream) throws IOException {
		// The whole archive is read here. Afterwards every read comes from applicationBytes, not
		// from the ZIP stream.
		super(inputStream);
		try {
			parseZip();
			// Rejects both a missing application.bin entry (null) and an empty one.
			if (applicationBytes == null || applicationBytes.length <= 0)
				throw new IOException("The ZIP file must contain an Application");
		} finally {
			// Uses super.close rather than close so the parsed arrays survive. The finally also
			// closes the stream when parsing or validation throws.
			super.close();
		}
	}

	@Override
	public int available() {
		// Bytes left to serve; for example, a size of 1000 with 600 read gives 400.
		return applicationSize - bytesRead;
	}

	@Override
	public void close() throws IOException {
		// After close, applicationBytes is null, so read and readBytes must not be called again.
		applicationBytes = null;
		applicationInitBytes = null;
		applicationSize = 0;
		bytesRead = 0;

		super.close();
	}
	/**
	 * Parses the .zip file to get the list of all supported files.
	 *
	 * @throws IOException if the ZIP file is corrupted
	 */
	public final void parseZip() throws IOException {

		final byte[] buffer = new byte[1024];
		ZipEntry entry;

		while ((entry = getNextEntry()) != null) {
			final String filename = entry.getName();

			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			int count;
			// super.read stops at the end of the current entry, not the archive. It must be super
			// because read is overridden to serve applicationBytes.
			while ((count = super.read(buffer, 0, buffer.length)) != -1) {
				byteArrayOutputStream.write(buffer, 0, count);
			}
			byteArrayOutputStream.flush();
			final byte[] fileBytes = byteArrayOutputStream.toByteArray();

			// Names must match exactly, so an entry inside a folder is ignored. A later duplicate
			// overwrites an earlier one.
			if (filename.equals("application.bin")) {
				applicationBytes = fileBytes;
				applicationSize = (fileBytes.length);
				Log.d(TAG, " Bin file ["+filename+"] and size of: "+fileBytes.length);
			} else if (filename.equals("application.dat")) {
				applicationInitBytes = fileBytes;
				Log.d(TAG, " init file ["+filename+"] and size of: "+fileBytes.length);
			} else {
				Log.e(TAG, " unknown filename ["+filename+"] file not parced");
			}
		}
	}

	@Override
	public int read(final byte[] buffer) throws IOException {
		// Copies at most the remaining bytes and returns -1 once exhausted. For example,
		// 1000 bytes with 600 read and a 512 buffer gives 400.
		if (buffer.length > 0 && bytesRead >= applicationBytes.length)
			return -1;
		final int readCount = Math.min(applicationBytes.length - bytesRead, buffer.length);
		System.arraycopy(applicationBytes, bytesRead, buffer, 0, readCount);

		bytesRead += readCount;
		return readCount;
	}

	/**
	 * Read byte array and publish it back
	 *
	 * @param count the maximum size of each emitted chunk
	 * @return a flowable emitting the remaining application data in chunks
	 */
	public Flowable<byte[]> readBytes(int count) {
		// Shares bytesRead with read. A later subscription only emits what is left, possibly just
		// completion. With count 512 and 1200 bytes it emits 512, 512 and 176. count must be
		// positive or no progress is made.
		return Flowable.create(emitter -> {
			while (available() > 0) {
				// create sized array
				byte[] buffer = new byte[available()>count?count:available()];
				// read as in read(buffer)
				final int readCount = Math.min(applicationBytes.length - bytesRead, buffer.length);
				System.arraycopy(applicationBytes, bytesRead, buffer, 0, readCount);

				bytesRead += readCount;
				emitter.onNext(buffer);
			}
			Journal.log("All firmware data read.");
			emitter.onComplete();
		}, BackpressureStrategy.BUFFER);
	}

}
