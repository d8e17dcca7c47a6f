/*
 * Turns a Result's raw JSON into its status and message, so callers test getStatus() == 1 for
 * success. For example, {"result":1,"msg":"ok"} gives status 1 with "ok", and
 * {"result":0,"errorMsg":"bad"} gives 0 with "bad".
 */
package com.fanzhou.loader;

import android.content.Context;

import com.elnoren.mobile.R;
import com.fanzhou.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DataParser {

    /**
     * result 1 gives status 1 with msg, else status 0 with errorMsg; blank or unreadable raw data
     * gives status 0 with a fixed text.
     */
    public static void parseResultStatus(Context context, Result result) {
        String rawData = result.getRawData();
        try {
            if (!StringUtil.isBlank(rawData)) {
                JSONObject object = new JSONObject(rawData);
                // optInt returns 0 when "result" is missing, so {} counts as a failure with an
                // empty message.
                if (object.optInt("result") == 1) {
                    result.setStatus(1);
                    result.setMessage(object.optString("msg"));
                } else {
                    result.setStatus(0);
                    result.setMessage(object.optString("errorMsg"));
                }
                // Skips the fallback below, which only blank or unparsable data reaches.
                return;
            }
        } catch (JSONException e) {
            // Text that is not JSON, such as "abc", ends up here and then falls through to the
            // fallback status and message.
            e.printStackTrace();
        }
        result.setStatus(0);
        result.setMessage(context.getString(R.string.exception_data_get_error));
    }
}
