/*
 * Turns HTTP replies into JSONObject values: one shared instance swaps in a handler that parses
 * the body, and the inherited send methods pick it up through getResponseHandler. Because this
 * handler is not the string handler, network failures in the inherited execute return the JSON
 * error object with status and result rather than the flat string.
 */
package com.zaltedex.smc.sdk.http;

import com.zaltedex.smc.sdk.utils.LogUtil;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHttpClient extends SimpleHttpClient
{
    static private JsonHttpClient jsonHttpClient = new JsonHttpClient();

    private ResponseHandler<JSONObject> jsonResponseHandler;

    public static final String TAG = "JsonHttpClient";

    /**
     * Hides the base class's static INSTANCE, so calling it through JsonHttpClient yields the JSON
     * singleton, not the plain one.
     */
    public static SimpleHttpClient INSTANCE()
    {
        return JsonHttpClient.INSTANCE_2();
    }

    static public JsonHttpClient INSTANCE_2()
    {
        return jsonHttpClient;
    }

    private JsonHttpClient()
    {
        jsonResponseHandler = new JsonResponseHandler();
    }

    @Override
    public ResponseHandler getResponseHandler()
    {
        return jsonResponseHandler;
    }

    private class JsonResponseHandler implements ResponseHandler<JSONObject>
    {
        public JSONObject handleResponse(HttpResponse response) throws ClientProtocolException, IOException
        {
            HttpEntity entity = response.getEntity();
            if (entity != null)
            {
                // Decodes with the platform default charset; a body that is not a JSON object is
                // logged and gives null, as does a response with no entity.
                String message = new String(EntityUtils.toByteArray(entity));
                LogUtil.i(TAG, "response message: " + message);

                try
                {
                    return new JSONObject(message);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                return null;
            }
            return null;
        }
    }
}
