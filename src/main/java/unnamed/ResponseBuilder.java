/*
 * Builds the HashMap responses used across the camera classes, with the code under "errorCode"
 * followed by optional key/value pairs. errorResponse produces -3, which RemoteCameraManager
 * returns when no camera is connected.
 */
package unnamed;

import java.util.HashMap;

public class ResponseBuilder {
    public static HashMap<String, Object> errorResponse() {
        return buildResponse(-3);
    }

    public static HashMap<String, Object> codeResponse(int code) {
        // With no varargs, Java passes an empty array, so the map holds only errorCode.
        return buildResponse(code);
    }

    // args are key/value pairs added to the response after the error code.
    public static HashMap<String, Object> buildResponse(int errorCode, Object... args) {
        HashMap<String, Object> response = new HashMap<>();
        response.put("errorCode", errorCode);
        if (args != null) {
            // This rejects an odd count. With 3 args, 3 / 2 * 2 = 2, which differs from 3, so it
            // throws.
            if (args.length != (args.length / 2) * 2) {
                throw new IllegalArgumentException("Params.length should be symmetric");
            }
            for (int i = 0; i < args.length; i += 2) {
                if ((args[i] == null) || (args[i + 1] == null)) throw new IllegalArgumentException("Null key or value");
                // Keys are stringified, and a repeated key or a key "errorCode" overwrites the
                // earlier value.
                response.put(String.valueOf(args[i]), args[i + 1]);
            }
        }
        return response;
    }
}
