/*
 * Serves the startup flow: loading images for a fixed resolution, fetching push messages,
 * acknowledging a push message and registering the device for push. Each call returns an
 * ApiResponse whose status, code and data come from the ServerResponse, with status "100" for a
 * null response or an exception. The push message calls carry a signature from SignUtils over
 * selected fields, and the device id from DeviceInfo identifies the device.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rallefen.pmh.model.viewmodel.LoadPicDataModel;
import com.rallefen.pmh.model.viewmodel.PushMessageJsonModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 启动页面Service
 *
 */
public class StartupService {
    private static StartupService instance;

    /**
     * The resolution is fixed at 480 by 800 rather than read from the device, and is sent as
     * "480_800".
     */
    private final int screenWidth = 480;
    private final int screenHeight = 800;

    private StartupService() {
    }

    public static StartupService getInstance() {
        if (instance == null) {
            instance = new StartupService();
        }

        return instance;
    }

    public ApiResponse getLoadingImages() {
        ApiResponse response = new ApiResponse();
        String url = ServerApiUrls.getApiUrl("Sys/GetLoadingImgs");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("resolution", screenWidth + "_" + screenHeight));
        try {
            ServerResponse result = HttpClientUtil.postForm(url, params);
            if (result != null) {
                if (result.isSuccess()) {
                    // Only the ImgItem field of the data is decoded, as one LoadPicDataModel.
                    response.data = result.getDataObject("ImgItem", new TypeToken<LoadPicDataModel>() {}.getType());
                } else {
                    response.data = result.data;
                }
                response.status = result.status;
                // Unlike most services here, the code is copied on success as well as on failure.
                response.code = result.code;
            } else {
                response.status = "100";
            }
        } catch (Exception e) {
            response.status = "100";
            LogUtil.logWarnThrowable("LoadingReq", e);
        }
        return response;
    }

    /**
     * Requests push messages for this install; the context supplies the version code and the
     * device id.
     */
    public ApiResponse getPushMessage(Context context) {
        ApiResponse response = new ApiResponse();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionCode = String.valueOf(info.versionCode);
            String imei = DeviceInfo.getDeviceId(context);

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();

            JSONObject jsonObject = new JSONObject();

            String url = ServerApiUrls.getApiUrl("Push/GetPushMsg");
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // The signature covers AppKey, AppSign and Imei with the same values that are put into
            // the JSON object below, so the signed values and the sent values match.
            List<NameValuePair> signParams = new ArrayList<NameValuePair>();
            signParams.add(new BasicNameValuePair("AppKey", versionCode));
            signParams.add(new BasicNameValuePair("AppSign", "PMH"));
            signParams.add(new BasicNameValuePair("Imei", imei));

            jsonObject.put("AppKey", versionCode);
            jsonObject.put("AppSign", "PMH");
            jsonObject.put("Imei", imei);
            jsonObject.put("Sign", SignUtils.sign(signParams));

            Gson gson = new Gson();
            // The JSON object is serialized with Gson and then passed through
            // OrderUtils.extractInnerValue; the resulting text is sent as the only form field,
            // Data.
            String jsonStr = gson.toJson(jsonObject);

            jsonStr = OrderUtils.extractInnerValue(jsonStr);
            params.add(new BasicNameValuePair("Data", jsonStr));

            // Sent with requestWithParams and a null second argument, not with postForm.
            ServerResponse result = HttpClientUtil.requestWithParams(url,null, params);
            if (result != null) {
                if (result.isSuccess()) {
                    response.data = result.getDataObject(new TypeToken<PushMessageJsonModel>() {}.getType());
                } else {
                    response.data = result.data;
                }
                response.status = result.status;
                response.code = result.code;
            } else {
                response.status = "100";
            }
        } catch (Exception e) {
            response.status = "100";
            // Logs with logException here, while the other methods use logWarnThrowable.
            LogUtil.logException("LoadingReq", e);
        }
        return response;
    }

    /**
     * Reports a push message back to the server by id. The sign is computed over Messageid alone
     * and sent beside it.
     */
    public ApiResponse pushCallBack(String messageId) {
        ApiResponse response = new ApiResponse();
        String url = ServerApiUrls.getApiUrl("Push/PushMsgCallBack");
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        List<NameValuePair> signParams = new ArrayList<NameValuePair>();
        signParams.add(new BasicNameValuePair("Messageid", messageId));
        // Signing happens before the try, so an exception from SignUtils is not turned into status
        // "100".
        String sign = SignUtils.sign(signParams);

        params.add(new BasicNameValuePair("Messageid", messageId));
        params.add(new BasicNameValuePair("Sign", sign));

        try {
            ServerResponse result = HttpClientUtil.postForm(url, params);
            if (result != null) {
                if (result.isSuccess()) {
                    // Both branches keep the raw data; nothing is decoded for this call.
                    response.data = result.data;
                } else {
                    response.data = result.data;
                }
                response.status = result.status;
                response.code = result.code;
            } else {
                response.status = "100";
            }
        } catch (Exception e) {
            response.status = "100";
            LogUtil.logWarnThrowable("LoadingReq", e);
        }
        return response;
    }

    /**
     * Registers this device for push; the same device id fills both ClientToken and DeviceId.
     */
    public ApiResponse bindPushDevice(Context context) {
        ApiResponse response = new ApiResponse();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String imei = DeviceInfo.getDeviceId(context);
            String versionCode = String.valueOf(info.versionCode);
            String url = ServerApiUrls.getApiUrl("Sys/BindPushDevice");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("ClientToken", imei));
            params.add(new BasicNameValuePair("DeviceId", imei));
            params.add(new BasicNameValuePair("DeviceType", "1"));
            params.add(new BasicNameValuePair("AppSign", "PMH"));
            params.add(new BasicNameValuePair("AppVersion", versionCode));
            ServerResponse result = HttpClientUtil.postForm(url, params);
            if (result != null) {
                // Data, status and code are copied as they are, whether or not the server reports
                // success.
                response.data = result.data;
                response.status = result.status;
                response.code = result.code;
            } else {
                response.status = "100";
            }
        } catch (Exception e) {
            response.status = "100";
            LogUtil.logWarnThrowable("LoadingReq", e);
        }
        return response;
    }
}
