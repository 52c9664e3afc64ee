package com.cyleza;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Host setting for Robolectric: a device renders PDF pages with its native PDF library, which the JVM
 * lacks. This stand-in reads the document's page count and page size from the file and leaves each page
 * blank, so PdfActivity runs as on a device (robolectric.properties registers it).
 */
@Implements(PdfRenderer.class)
public class PdfRendererShadow {
	@RealObject
	private PdfRenderer realRenderer;
	private int pageCount;
	private int width;
	private int height;

	@Implementation
	protected void __constructor__(ParcelFileDescriptor input) throws IOException {
		// The whole file is read into memory; the descriptor stays the caller's.
		InputStream in = new FileInputStream(input.getFileDescriptor());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0;) {
			bytes.write(chunk, 0, n);
		}
		// ISO-8859-1 maps each byte to one char, so binary streams cannot break decoding and the
		// pattern search sees the file byte for byte.
		String text = bytes.toString("ISO-8859-1");
		if (!text.startsWith("%PDF-")) {
			throw new IOException("not a PDF document");
		}
		// "[^s]" keeps out the "/Pages" tree nodes, so only page objects are counted; a file
		// without any gives 0 pages.
		Matcher pages = Pattern.compile("/Type\\s*/Page[^s]").matcher(text);
		while (pages.find()) {
			pageCount++;
		}
		// The first MediaBox with a 0 0 origin and integer size gives the size of every page; with
		// none found, 612 x 792 points (US Letter) is used.
		Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*0\\s+0\\s+(\\d+)\\s+(\\d+)").matcher(text);
		boolean sized = box.find();
		width = sized ? Integer.parseInt(box.group(1)) : 612;
		height = sized ? Integer.parseInt(box.group(2)) : 792;
	}

	@Implementation
	protected int getPageCount() {
		return pageCount;
	}

	@Implementation
	protected PdfRenderer.Page openPage(int index) {
		PdfRenderer.Page page = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
				ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
		PageShadow shadow = Shadow.extract(page);
		shadow.width = width;
		shadow.height = height;
		return page;
	}

	@Implementation
	protected void close() {
	}

	/** A page of the stand-in: its size, and a blank picture. */
	@Implements(PdfRenderer.Page.class)
	public static class PageShadow {
		private int width;
		private int height;

		@Implementation
		protected void __constructor__(PdfRenderer renderer, int index) {
		}

		@Implementation
		protected int getWidth() {
			return width;
		}

		@Implementation
		protected int getHeight() {
			return height;
		}

		@Implementation
		protected void render(Bitmap destination, Rect clip, Matrix transform, int renderMode) {
		}

		@Implementation
		protected void close() {
		}
	}
}
