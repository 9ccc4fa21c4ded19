/*
 * Parses a server JSON reply that has a required "status" and "data" and an optional "code" and
 * "detail". Status "1" means success. Each data accessor throws MessageException carrying the data
 * text when the reply is not a success.
 */
package unnamed;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponse {
    private JSONObject json;
    public String status = "0";
    public String data;
    public String rawJson;

    public String detail;
    public String code;

    public ServerResponse(String jsonData) throws JSONException {
        // The raw text is saved in the shared static field before parsing, so it is kept even when
        // parsing then throws JSONException.
        lastResponse = jsonData;
        json = new JSONObject(jsonData);
        rawJson = jsonData;
        // getString throws JSONException when "status" or "data" is missing, while "code" and
        // "detail" stay null when absent.
        status = json.getString("status");
        data = json.getString("data");
        if (json.has("code")) {
            code = json.getString("code");
        }
        if (json.has("detail")) {
            detail = json.getString("detail");
        }
    }

    public static String lastResponse;

    public Boolean isSuccess() {
        return status.equals("1");
    }

    public String getDataString(String key) throws JSONException, MessageException {
        if (!isSuccess())
            throw new MessageException(this.data);
        // Here "data" must be a JSON object; optString returns an empty string for a missing key.
        JSONObject jo = json.getJSONObject("data");
        return jo.optString(key);
    }

    public <T> T getDataObject(String key, Class<T> type) throws JSONException, MessageException {
        if (!isSuccess())
            throw new MessageException(this.data);
        JSONObject jo = json.getJSONObject("data");

        String str = jo.optString(key);

        // A blank value or "{}" gives null instead of an empty object.
        if (str == null || str.trim().equals("") || str.trim().equals("{}"))
            return null;
        else
            return new Gson().fromJson(str, type);
    }

    public <T> T getDataObject(String key, Type type) throws JSONException, MessageException {
        if (!isSuccess())
            throw new MessageException(this.data);
        JSONObject jo = json.getJSONObject("data");

        String str = jo.optString(key);

        // Unlike the Class variant, only a blank value gives null here; "{}" is still parsed.
        if (str == null || str.trim().equals(""))
            return null;
        else
            return new Gson().fromJson(str, type);
    }

    public <T> T getDataObject(Type type) throws JSONException, MessageException {
        if (!isSuccess())
            throw new MessageException(this.data);
        String str = json.getString("data");

        if (str == null || str.trim().equals(""))
            return null;
        else
            return new Gson().fromJson(str, type);
    }

    public <T> T getDataObject(Class<T> type) throws JSONException, MessageException {
        if (!isSuccess())
            throw new MessageException(this.data);
        // Parses the whole data text held in the field, with no blank check.
        return new Gson().fromJson(this.data, type);
    }
}
