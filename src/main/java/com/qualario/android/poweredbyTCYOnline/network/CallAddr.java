package com.qualario.android.poweredbyTCYOnline.network;

import android.content.Context;
import android.os.AsyncTask;

import com.qualario.android.poweredbyTCYOnline.listeners.OnWebServiceResult;
import com.qualario.android.poweredbyTCYOnline.utils.CommonUtilities;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts a form to a service and hands the reply body to the listener on the main thread. A failed
 * request or a status other than 2xx is handed on as an empty reply with status false.
 */
public class CallAddr extends AsyncTask<Void, Void, String> {

    public static final OkHttpClient client = new OkHttpClient();

    private final String url;
    private final FormBody.Builder body;
    private final CommonUtilities.SERVICE_TYPE serviceType;
    private final OnWebServiceResult listener;
    private boolean status;

    public CallAddr(Context context, String url, FormBody.Builder body, CommonUtilities.SERVICE_TYPE serviceType, OnWebServiceResult listener) {
        this.url = url;
        this.body = body;
        this.serviceType = serviceType;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        Request request = new Request.Builder().url(url).post(body.build()).build();
        try (Response response = client.newCall(request).execute()) {
            status = response.isSuccessful();
            return status ? response.body().string() : "";
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr", url + " " + e);
            status = false;
            return "";
        }
    }

    @Override
    protected void onPostExecute(String response) {
        listener.getWebResponse(response, serviceType, status);
    }
}
