// Small working replacement for the baiwen.mandaring Base64 library: Base64 through java.util.Base64 (MIME: line breaks allowed).
package baiwen.mandaring.base64;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

	public byte[] decodeBuffer(String data) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
