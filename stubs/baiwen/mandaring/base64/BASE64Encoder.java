// Small working replacement for the baiwen.mandaring Base64 library: Base64 through java.util.Base64.
package baiwen.mandaring.base64;

import java.util.Base64;

public class BASE64Encoder {

	public String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
