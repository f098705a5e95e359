// Stand-in for the channel's SDK server (not the channel's code): its pay side, asked by SdkServer for the pay requests.
package sdkserver;

import java.util.Map;

class Cashier {

    /** The answer to a pay request, or null when the request is not one. */
    String answer(String ac, Map<String, String> form) {
        return null;
    }
}
