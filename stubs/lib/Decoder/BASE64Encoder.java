/*
 * Stand-in for the Decoder.BASE64Encoder library class: Base64 with MIME line breaks,
 * which CommonFunctions.Decrypt reads back with android.util.Base64.DEFAULT.
 */
package Decoder;

public class BASE64Encoder {

	public String encode(byte[] data) {
		return java.util.Base64.getMimeEncoder().encodeToString(data);
	}
}
