/*
 * The files the content server stand-in sends: Apple XML plists, zips whose folders are
 * separated by backslashes, JPEG images drawn at run time and a small PDF.
 */
package stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class Payload {

	static String plist(Object value) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
				+ "<plist version=\"1.0\">\n");
		write(sb, value);
		return sb.append("</plist>\n").toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder sb, Object value) {
		if (value instanceof Map) {
			sb.append("<dict>\n");
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				sb.append("<key>").append(escape(e.getKey())).append("</key>\n");
				write(sb, e.getValue());
			}
			sb.append("</dict>\n");
		} else if (value instanceof List) {
			sb.append("<array>\n");
			for (Object o : (List<Object>) value)
				write(sb, o);
			sb.append("</array>\n");
		} else {
			// Every leaf value, numbers and booleans included, is written as a <string>, unlike
			// Apple's property list serializers, which write numbers as <integer> or <real> and
			// booleans as <true/> or <false/>.
			sb.append("<string>").append(escape(String.valueOf(value))).append("</string>\n");
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// a zip of the given names and contents (String or byte[])
	static byte[] zip(Object... namesAndContents) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (int i = 0; i < namesAndContents.length; i += 2) {
			zip.putNextEntry(new ZipEntry((String) namesAndContents[i]));
			Object c = namesAndContents[i + 1];
			zip.write(c instanceof byte[] ? (byte[]) c : ((String) c).getBytes("UTF-8"));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	// a plain picture: a solid colour with the given words
	static byte[] jpeg(int width, int height, Color background, String... lines) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(background);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, width / 12)));
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], 6, (i + 1) * (width / 8 + 6));
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	// a small valid PDF, one page a line of text
	static byte[] pdf(List<String> pageTexts) throws Exception {
		List<String> objects = new java.util.ArrayList<String>();
		int pages = pageTexts.size();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages; i++)
			kids.append(4 + 2 * i).append(" 0 R ");
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		for (int i = 0; i < pages; i++) {
			String text = "BT /F1 18 Tf 40 700 Td (" + pageTexts.get(i).replace("(", "").replace(")", "") + ") Tj ET";
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
			objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
		}
		StringBuilder out = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.size(); i++) {
			xref.append(String.format("%010d 00000 n \n", out.length()));
			out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int start = out.length();
		out.append(xref).append("trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
		return out.toString().getBytes("ISO-8859-1");
	}
}
