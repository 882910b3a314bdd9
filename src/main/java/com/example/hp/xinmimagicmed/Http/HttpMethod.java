/*
 * Wraps one OkHttpClient in a process-wide singleton that sends the app's account, profile, ECG
 * measurement and third-party login requests to its backend. Most endpoint methods check their
 * string arguments, attach the session cookie stored through sp_manager, build a GET or a form or
 * multipart POST, and enqueue it asynchronously. The boolean ones return false only when that
 * check rejects input. Replies take one of two paths: many methods hand the raw response to a
 * caller's okhttp Callback, while the others go through feedbackCall, which tags the request with
 * the current ClientFeedback so that ResponseCallback or LoginResponseCallback can parse the JSON
 * body with fastjson and report to that tagged listener. getHttpInstance must run once with a
 * Context before getInstance returns anything but null. The login paths store the session cookie
 * that later requests send.
 */
package com.example.hp.xinmimagicmed.Http;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.Bean.MesureInfoBean;
import com.example.hp.xinmimagicmed.Http.interceptor.AuthenticationInterceptor;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.Interface.DownloadListener;
import com.example.hp.xinmimagicmed.Interface.FilePostListener;
import com.zenletro.model.UserInfoBean;
import com.zenletro.utils.sp_manager;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpMethod {
    /**
     * In seconds, used for both the connect and read timeouts. TIME_OUT_WRITE, also in seconds,
     * bounds only the writing of request bodies, and that includes the four-file multipart upload
     * in PostECGFile.
     */
    private final int TIME_OUT = 5;
    private final int TIME_OUT_WRITE = 100;
    /**
     * Built on the first getHttpInstance call and reused after that. Until then getInstance
     * returns null.
     */
    private static HttpMethod mHttpMethod;
    private OkHttpClient client;
    private Context mContext;
    /**
     * This is only the listener that the next feedbackCall copies into its request. Changing it
     * later does not redirect calls that are already enqueued.
     */
    private ClientFeedback mClientFeedback;
    MediaType TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private HttpMethod(Context context)
    {
        // Keeping the application context instead of the passed one stops this long-lived
        // singleton from holding on to an Activity.
        mContext = context.getApplicationContext();
        //okhttpClient
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Every call made through client, including downloads and the external endpoints, passes
        // through AuthenticationInterceptor, and OkHttp may retry it silently after a connection
        // failure.
        builder.connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT_WRITE,TimeUnit.SECONDS)
                .readTimeout(TIME_OUT,TimeUnit.SECONDS)
                .addInterceptor(new AuthenticationInterceptor())
                .retryOnConnectionFailure(true);
        client = builder.build();
    }

    /**
     * Only the first call uses context to build the client. Every later call ignores context and
     * just swaps the listener, so callers on any screen can use this method to make themselves the
     * current listener.
     */
    public static HttpMethod getHttpInstance(Context context, ClientFeedback listener)
    {
        if (mHttpMethod == null) {
            mHttpMethod = new HttpMethod(context);
        }
        // add a new listener to mClientFeedback
        mHttpMethod.mClientFeedback = listener;
        return mHttpMethod;
    }

    /**
     * Returns the shared instance without setting a listener. It is null if getHttpInstance has
     * never run.
     */
    public static HttpMethod getInstance()
    {
        return mHttpMethod;
    }

    /**
     * Requests built after this carry no ClientFeedback tag, so feedback() falls back to a
     * do-nothing listener for them. Calls already in flight keep the listener they were tagged
     * with.
     */
    public void cleanClientFeedback()
    {
        mClientFeedback = null;
    }

    /*
    * method to get the latest version of firmware from the server
    * */
    public boolean getFirmwareVersion(String version)
    {
        // Nothing is sent for a null or empty version, and the caller gets false.
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .get()
                .url("https://ecg-api.example/EcgServer/appuser_person/getFrameNewVersion?version=" + version)
                .build();
        // The reply goes through ResponseCallback to the listener that was current at this moment.
        feedbackCall(request).enqueue(ResponseCallback);
        return true;
    }

    /*
    * download
    *
    * @param url file url
    * @param saveDir save dir
    * @param listener callback
    * */
    public void download(final String url, final String saveDir, final DownloadListener listener) {
        // No session cookie is added here, unlike most requests in this class.
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // OkHttp runs enqueue callbacks on its own worker thread, so every
                // DownloadListener method is called off the main thread.
                listener.DownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status counts as a failure before any file is created or written.
                if (!response.isSuccessful()) {
                    listener.DownloadFailed();
                    return;
                }
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // location to save the file
                String savePath = isExistDir(saveDir);
                try {
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    // The file name is the last path segment of the URL, so a URL ending in
                    // /files/a.bin is saved as a.bin inside savePath.
                    File file = new File(savePath, getNameFromUrl(url));
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Float math keeps the ratio from truncating to 0 the way long division
                        // would. For example, with sum 1024 and total 4096, 1024 * 1.0f / 4096 =
                        // 0.25, which times 100 gives progress 25.
                        int progress = (int) (sum * 1.0f / total * 100);
                        // callback function to inform the call back listener the progress of downloading
                        listener.Downloading(progress);
                    }
                    // Flushing before DownloadSuccess means the bytes have been handed to the file
                    // before the listener is told the download is done.
                    fos.flush();
                    // callback downloading success
                    listener.DownloadSuccess();
                } catch (Exception e) {
                    // callback fail;
                    listener.DownloadFailed();
                }finally {
                    // Each stream is closed in its own try, so a failing close on the input stream
                    // cannot skip closing the output file. Close errors are ignored.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }

        });

    }

    /*
   * get download file path
   *
   * @param saveDir
   * @return
   * @throws IOException
   * */
    private String isExistDir(String saveDir) throws IOException {
        // download external storage path
        File downloadFile = new File(Environment.getExternalStorageDirectory(), saveDir);
        // mkdirs returns false both when the directory already exists and when it cannot be
        // created. If a directory is already there, createNewFile finds the path taken and changes
        // nothing.
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        // The result is an absolute path under the external storage root, for example saveDir "fw"
        // becomes <external root>/fw.
        String savePath = downloadFile.getAbsolutePath();
        return savePath;
    }

    /*
   * @param url
   * @return
   * */
    private String getNameFromUrl(String url) {
        // lastIndexOf gives -1 when there is no slash, so +1 gives 0 and the whole string is
        // returned. Any query string stays in the name, so "a/b.zip?x=1" becomes "b.zip?x=1".
        return url.substring(url.lastIndexOf("/") + 1);
    }


    /**
     * This overload sends no session cookie and replies through ResponseCallback to the current
     * listener. The overload below adds the cookie and hands the raw response to the caller.
     */
    public boolean RegisterDetection(String phoneNo)
    {
        if (TextUtils.isEmpty(phoneNo)) {
            return false;
        }
        Request request = new Request.Builder()
                .get()
                .url("https://ecg-api.example/EcgServer/appaccount_person/phoneNoWhetherRegist?phoneNo=" + phoneNo)
                .build();
        feedbackCall(request).enqueue(ResponseCallback);
        return true;
    }

    public boolean RegisterDetection(String phoneNo, Callback callback)
    {
        if (TextUtils.isEmpty(phoneNo)) {
            return false;
        }
        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .get()
                .url("https://ecg-api.example/EcgServer/appaccount_person/phoneNoWhetherRegist?phoneNo=" + phoneNo)
                .build();
        // The caller's callback gets the unparsed Response on an OkHttp worker thread and is
        // responsible for reading its body.
        client.newCall(request).enqueue(callback);
        return true;
    }

    public boolean GetVericode(String phoneNo, Callback callback)
    {
        if (TextUtils.isEmpty(phoneNo)) {
            return false;
        }
        // The prefixed number is passed through AESUtils, and the result is what goes in
        // en_phoneNo. The plain number is not sent here.
        String encPhoneNo = "ExampleVendor_" + phoneNo;
        String medPhoneNo = AESUtils.getInstance().encrypt(encPhoneNo);

        RequestBody requestBody = new FormBody.Builder()
                .add("en_phoneNo", medPhoneNo)
                .build();

        // No session cookie is attached to this request, and the reply goes straight to the
        // caller.
        Request request = new Request.Builder()
                .url("https://ecg-api.example/EcgServer/appaccount_person/getVericode")
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
        return true;
    }

    public boolean UserRegister(String phoneNo, String password, String veriCode, Callback callback)
    {
        if (TextUtils.isEmpty(phoneNo) || TextUtils.isEmpty(password) || TextUtils.isEmpty(veriCode)) {
            return false;
        }
        // The password and code are sent exactly as given under their en_ field names. This method
        // applies no encoding of its own.
        RequestBody requestBody = new FormBody.Builder()
                .add("phoneNo", phoneNo)
                .add("en_loginPassword", password)
                .add("en_veriCode", veriCode)
                .build();
        Request request = new Request.Builder()
                .url("https://ecg-api.example/EcgServer/appaccount_person/create")
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
        return true;
    }

    /**
     * This is a plain GET to an external IP-lookup service, with no cookie and no argument checks.
     * Parsing the reply is left to callback.
     */
    public void getIpInfo(Callback callback)
    {
        Request request = new Request.Builder()
                .get()
                .url("http://ip.taobao.com/service/getIpInfo.php?ip=myip")
                .build();
        client.newCall(request).enqueue(callback);
    }


    public boolean UserLogin(String phoneNo, String password, String browser, String os)
    {
        // Only phoneNo and password are checked. browser and os go into the form as they are.
        if (TextUtils.isEmpty(phoneNo) || TextUtils.isEmpty(password)) {
            return false;
        }
        RequestBody formBody = new FormBody.Builder()
                .add("phoneNo", phoneNo)
                .add("en_loginPassword",password)
                .add("browser", browser)
                .add("os", os)
                .build();

        // No cookie is sent, because the session comes back from this request and
        // LoginResponseCallback stores it.
        Request request = new Request.Builder()
                .url("https://ecg-api.example/EcgServer/appaccount_person/login")
                .post(formBody)
                .build();

        // the login callback also stores the session cookie
        feedbackCall(request).enqueue(LoginResponseCallback);
        return true;
    }

    /**
     * execute() blocks the calling thread until the server answers or times out. On Android this
     * must not run on the main thread, where network I/O raises NetworkOnMainThreadException.
     */
    public void UserLoginSync(String phoneNo, String password, String browser, String os)
    {
        if (TextUtils.isEmpty(phoneNo) || TextUtils.isEmpty(password)) {
            return ;
        }
        RequestBody formBody = new FormBody.Builder()
                .add("phoneNo", phoneNo)
                .add("en_loginPassword",password)
                .add("browser", browser)
                .add("os", os)
                .build();

        Request request = new Request.Builder()
                .url("https://ecg-api.example/EcgServer/appaccount_person/login")
                .post(formBody)
                .build();

        try {
            Response response = client.newCall(request).execute();
            // Only the first Set-Cookie header is kept. split(";")[0] keeps just its name=value
            // part, so "SID=abc; Path=/; HttpOnly" is stored as "SID=abc". This happens whatever
            // the response status is.
            List<String> cookieList = response.headers().values("Set-Cookie");
            if (cookieList.size() > 0) {
                String jsessionId = cookieList.get(0);
                //store the session
                sp_manager.storeSession(mContext, jsessionId.split(";")[0]);
            }
        } catch (IOException e) {
            // A failure is only printed. The method returns normally, and the caller has no sign
            // that no session was stored.
            e.printStackTrace();
        }
    }

    public boolean UserLoginOut()
    {
        // This takes no arguments and always returns true. The stored session is sent, and the
        // reply goes to the current listener.
        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url("https://ecg-api.example/EcgServer/appaccount_person/logout")
                .get()
                .build();

        feedbackCall(request).enqueue(ResponseCallback);
        return true;
    }

    public boolean ModifyPassword(String phoneNo, String oldPassword, String newPassword)
    {
        // All three values must be non-empty. The new password is sent as given under
        // en_newPassword.
        if (TextUtils.isEmpty(phoneNo) || TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
            return false;
        }

        RequestBody formBody = new FormBody.Builder()
                .add("phoneNo", phoneNo)
                .add("en_oldPassword",oldPassword)
                .add("en_newPassword", newPassword)
                .build();
        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url("https://ecg-api.example/EcgServer/appaccount_person/changePassword")
                .post(formBody)
                .build();
        feedbackCall(request).enqueue(ResponseCallback);
        return true;
    }

    public boolean ResetPassword(String phoneNo, String password, String veriCode)
    {
        // ResetPassword uses the same fields as UserRegister but sends the stored cookie. Its
        // reply goes through ResponseCallback instead of a caller callback.
        if (TextUtils.isEmpty(phoneNo) || TextUtils.isEmpty(password) || TextUtils.isEmpty(veriCode)) {
            return false;
        }
        RequestBody formBody = new FormBody.Builder()
                .add("phoneNo", phoneNo)
                .add("en_loginPassword",password)
                .add("en_veriCode", veriCode)
                .build();
        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url("https://ecg-api.example/EcgServer/appaccount_person/resetPassword")
                .post(formBody)
                .build();
        feedbackCall(request).enqueue(ResponseCallback);
        return true;
    }

    public boolean MsgFeedBack(String feedback)
    {
        // An empty feedback text is rejected before any request is built.
        if (TextUtils.isEmpty(feedback)) {
            return false;
        }

        RequestBody formBody = new FormBody.Builder()
                .add("feedbackText", feedback)
                .build();

        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url("https://ecg-api.example/EcgServer/appuser_person/saveFeedback")
                .post(formBody)
                .build();
        feedbackCall(request).enqueue(ResponseCallback);
        return true;
    }

    public boolean SetUserInfo(UserInfoBean mUserInfoBean)
    {
        // Only the bean itself is checked for null. Each of its getters supplies one form field as
        // it is.
        if (mUserInfoBean == null) {
            return false;
        }

        RequestBody formBody = new FormBody.Builder()
                .add("name", mUserInfoBean.getName())
                .add("gender", mUserInfoBean.getGender())
                .add("birthday", mUserInfoBean.getBirthday())
                .add("height", mUserInfoBean.getHeight())
                .add("weight", mUserInfoBean.getWeight())
                .add("smoke", mUserInfoBean.getSmoke())
                .add("illness", mUserInfoBean.getIllness())
                .add("emergencyName", mUserInfoBean.getEmergencyName())
                .add("emergencyPhone", mUserInfoBean.getEmergencyPhone())
                .build();

        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url("https://ecg-api.example/EcgServer/appuser_person/update")
                .post(formBody)
                .build();
        feedbackCall(request).enqueue(ResponseCallback);
        return true;
    }

    public boolean getEcgDataId(String userID, String startTime, Callback callback)
    {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(startTime)) {
            return false;
        }
        // Both values are joined into the query string as given, with no URL encoding.
        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url("https://ecg-api.example/EcgServer/appuser_person/getEcgDataId?appuserId=" + userID + "&measureStartTime=" + startTime)
                .get()
                .build();
        client.newCall(request).enqueue(callback);
        return true;
    }

    public boolean PostMeasureInfo(MesureInfoBean mesureInfoBean, Callback callHandler)
    {
        if (mesureInfoBean == null) {
            return false;
        }
        // Each form key copies one MesureInfoBean getter one to one, and the keys must match what
        // the saveMeasureInfo endpoint expects.
        RequestBody formBody = new FormBody.Builder()
                .add("measureStartTime", mesureInfoBean.getMeasureStartTime())
                .add("measureSecondLength", mesureInfoBean.getMeasureSecondLength())
                .add("deviceMac", mesureInfoBean.getDeviceMac())
                .add("totalBeats", mesureInfoBean.getTotalBeats())
                .add("hrOverallMax", mesureInfoBean.getHrOverallMax())
                .add("hrOverallMin", mesureInfoBean.getHrOverallMin())
                .add("hrOverallAvg", mesureInfoBean.getHrOverallAvg())
                .add("afBurden", mesureInfoBean.getAfBurden())
                .add("afLongest", mesureInfoBean.getAfLongest())
                .add("pauseNeps", mesureInfoBean.getPauseNeps())
                .add("pauseShortest", mesureInfoBean.getPauseShortest())
                .add("pauseLongest", mesureInfoBean.getPauseLongest())
                .add("vtNeps", mesureInfoBean.getVtNeps())
                .add("svtNeps", mesureInfoBean.getSvtNeps())
                .add("veIsolatedRatio", mesureInfoBean.getVeIsolatedRatio())
                .add("veCoupletRatio", mesureInfoBean.getVeCoupletRatio())
                .add("veTripletRatio", mesureInfoBean.getVeTripletRatio())
                .add("sveBeats", mesureInfoBean.getSveBeats())
                .add("nUserTrigs", mesureInfoBean.getnUserTrigs())
                .add("chiefComplaint_symptom", mesureInfoBean.getChiefComplaint_symptom())
                .add("chiefComplaint_diet", mesureInfoBean.getChiefComplaint_diet())
                .add("chiefComplaint_activity", mesureInfoBean.getChiefComplaint_activity())
                .add("chiefComplaint_other", mesureInfoBean.getChiefComplaint_other())
                .build();
        Request request =new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url("https://ecg-api.example/EcgServer/appuser_person/saveMeasureInfo")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(callHandler);
        return true;

    }

    public boolean PostECGFile(String ecgDataId, int flag, String fileName, Callback callback,final FilePostListener listener)
    {
        // Four sibling files are derived from one base path. For example, fileName "/x/rec1" gives
        // rec1.hea, rec1.dat, rec1.xml and rec1.qrs, in that order.
        File[] files = new File[4];
        String[] fileSuffix = {".hea", ".dat", ".xml", ".qrs"};
        // The index order here must match the part order below, because files[0] to files[3] are
        // paired with the fixed upload names ecg.hea, ecg.dat, ecg.xml and ecg.qrs.
        for (int i = 0; i < 4; i++) {
            files[i] = new File(fileName + fileSuffix[i]);
        }
        // 设置类型
        MediaType MEDIA_TYPE_TEXT = MediaType.parse("application/octet-stream");

        // All four parts share the form name "file" and carry the fixed names ecg.*, whatever the
        // local file names are. ecgDataId and flag travel as plain text parts.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("ecgDataId", ecgDataId)
                .addFormDataPart("file", "ecg.hea", RequestBody.create(MEDIA_TYPE_TEXT, files[0]))
                .addFormDataPart("file", "ecg.dat", RequestBody.create(MEDIA_TYPE_TEXT, files[1]))
                .addFormDataPart("file", "ecg.xml", RequestBody.create(MEDIA_TYPE_TEXT, files[2]))
                .addFormDataPart("file", "ecg.qrs", RequestBody.create(MEDIA_TYPE_TEXT, files[3]))
                .addFormDataPart("flag", "" + flag);

        RequestBody requestBody = builder.build();

        Request request =new Request.Builder()
                .url("https://ecg-api.example/EcgServer/appuser_person/ecgfile")
                .addHeader("cookie", sp_manager.getSession(mContext))
                .post(new ProgressRequestBody(requestBody) {
                    //override implementation
                    @Override
                    public void loading(long contentLength, long bytesWritten, boolean done) {

                        // Progress is forwarded only while done is false. The final notification
                        // is dropped, so completion is reported only through callback.
                        if (!done) {
                            listener.RefreshProgress(contentLength, bytesWritten);
                        }

                    }
                }).build();
        client.newCall(request).enqueue(callback);
        return true;
    }



    public boolean UpdateMeasureState(String ecgDataId, int measureState, Callback callback)
    {
        if (TextUtils.isEmpty(ecgDataId)) {
            return false;
        }

        // The int state is turned into a string by concatenation and sent as taskStatus.
        RequestBody formBody = new FormBody.Builder()
                .add("ecgDataId", ecgDataId)
                .add("taskStatus","" + measureState)
                .build();

        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url("https://ecg-api.example/EcgServer/appuser_person/updateMeasureInfoStatus")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(callback);
        return true;
    }

    public boolean GetDiagnoseResult(String ecgDataId, Callback callback)
    {
        if (TextUtils.isEmpty(ecgDataId)) {
            return false;
        }
        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url("https://ecg-api.example/EcgServer/appuser_person/getdiagnos?ecgDataId=" + ecgDataId)
                .get()
                .build();
        client.newCall(request).enqueue(callback);
        return true;
    }

    public boolean GetHealthData(String phoneNo,String startData, String endData, Callback callback)
    {
        if (TextUtils.isEmpty(phoneNo) || TextUtils.isEmpty(startData) || TextUtils.isEmpty(endData)) {
            return false;
        }
        // The two dates go into the query string as given.
        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url("https://ecg-api.example/EcgServer/appuser_person/healthyData" + "?" + "startDate=" + startData
                        + "&endDate=" + endData)
                .get()
                .build();
        client.newCall(request).enqueue(callback);
        return true;
    }

    public boolean GetWeiChatToken(String appid, String secret, String code, Callback callback)
    {
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(secret) || TextUtils.isEmpty(code)) {
            return false;
        }
        // This builds an OAuth2 authorization_code exchange query with appid, secret and code
        // placed directly in the URL. No session cookie is sent.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token"  + "?appid=" + appid + "&secret=" + secret + "&code=" + code + "&grant_type=authorization_code";
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        client.newCall(request).enqueue(callback);
        return true;
    }

    public boolean WeichatLogin(String openid, String unionid, String browser, String os, Callback callback)
    {
        if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(unionid)) {
            return false;
        }
        RequestBody formBody = new FormBody.Builder()
                .add("en_openId", openid)
                .add("en_unionId",unionid)
                .add("browser", browser)
                .add("os", os)
                .build();

        // No cookie is sent, and unlike UserLogin this path does not store a session from the
        // response. Any Set-Cookie header is left to the caller's callback.
        Request request = new Request.Builder()
                .url("https://ecg-api.example/EcgServer/appaccount_person/weChatLogin")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(callback);
        return true;
    }

    /*
    * 绑定的过程共用了一个接口，但是并不一定都需要密码，如果手机号已经注册了，则不需要密码也可以绑定
    * 如果手机号没有注册，则需要设置密码
    *
    * */
    public boolean BindPhone(String openid, String phoneNo, String password, String veriCode, int type, Callback callback)
    {
        // Only openid and veriCode are checked. An empty password is allowed because it chooses
        // which form is built below.
        if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(veriCode)) {
            return false;
        }
        FormBody.Builder builder = new FormBody.Builder();
        // Both branches send id, phoneNo, en_veriCode and type. Only the second one adds
        // en_loginPassword.
        if (TextUtils.isEmpty(password)) {

            builder.add("id", openid)
                    .add("phoneNo",phoneNo)
                    .add("en_veriCode", veriCode)
                    .add("type", "" + type);

            Logger.i("\u624b\u673a\u53f7\u5df2\u6ce8\u518c\uff0c\u7ed1\u5b9a\u65f6\u4e0d\u9700\u8981\u5bc6\u7801");
        }
        else {
            builder.add("id", openid)
                    .add("phoneNo", phoneNo)
                    .add("en_loginPassword", password)
                    .add("en_veriCode", veriCode)
                    .add("type", ""+type);
            Logger.i("\u624b\u673a\u53f7\u672a\u6ce8\u518c\uff0c\u8bbe\u7f6e\u5bc6\u7801");
        }

        RequestBody formBody = builder.build();

        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url("https://ecg-api.example/EcgServer/appaccount_person/thirdPartyBindPhoneNo")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(callback);
        return true;
    }

    public boolean listMeasureInfo(Callback callback)
    {
        // This has no parameters to check and always returns true. It passes a null callback on to
        // OkHttp.
        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url("https://ecg-api.example/EcgServer/appuser_person/listMeasureInfo")
                .get()
                .build();
        client.newCall(request).enqueue(callback);
        return true;
    }

    /**
     * aliPayLoginAuth returns nothing and checks nothing. It is a cookie-bearing GET whose reply
     * goes to callback.
     */
    public void aliPayLoginAuth(Callback callback)
    {
        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url("https://ecg-api.example/EcgServer/appaccount_person/alipayloginAuth")
                .get()
                .build();
        client.newCall(request).enqueue(callback);
    }

    public void aliPayLogin(String alipayUserid, String alipayOpenNid, String browser, String os, String userIP, Callback callback)
    {
        // All five values go into the form as given. No session cookie is attached.
        RequestBody formBody = new FormBody.Builder()
                .add("en_alipayUserid", alipayUserid)
                .add("en_alipayOpenid",alipayOpenNid)
                .add("browser", browser)
                .add("os", os)
                .add("userIp", userIP)
                .build();

        Request request = new Request.Builder()
                .url("https://ecg-api.example/EcgServer/appaccount_person/alipayLogin")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(callback);

    }

    public boolean getDiagnosisCodeInfo(String diagnosisCode, Callback callback)
    {
        // Unlike most methods here, a null callback is also rejected, so OkHttp is never given
        // one.
        if (TextUtils.isEmpty(diagnosisCode) || (callback == null)) {
            return false;
        }
        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .get()
                .url("https://ecg-api.example/EcgServer/appuser_person/getDiagnosisCodeInfo" +"?code=" + diagnosisCode)
                .build();
        client.newCall(request).enqueue(callback);
        return true;
    }

    /**
     * This posts the same code to the same endpoint as getDiagnosisCodeInfo, but as a form field
     * instead of a query parameter.
     */
    public boolean getDiagnosisCodeInfoPost(String diagnosisCode, Callback callback)
    {
        if (TextUtils.isEmpty(diagnosisCode) || (callback == null)) {
            return false;
        }

        RequestBody formBody = new FormBody.Builder()
                .add("code", diagnosisCode)
                .build();

        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
               .url("https://ecg-api.example/EcgServer/appuser_person/getDiagnosisCodeInfo")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(callback);
        return true;
    }

    /*
    * 绑定医生
    * */
    public boolean appuserRelateDoctor(String diagnosisCode, Callback callback)
    {
        // Both an empty code and a null callback make this return false before anything is sent.
        if (TextUtils.isEmpty(diagnosisCode) || (callback == null)) {
            return false;
        }

        RequestBody formBody = new FormBody.Builder()
                .add("code", diagnosisCode)
                .build();

        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url("https://ecg-api.example/EcgServer/appuser_person/appuserRelateDoctor")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(callback);
        return true;
    }

    public boolean getRelatedTimes(String doctorPhoneNo, Callback callback)
    {
        // Only the callback is checked. doctorPhoneNo goes into the spItem query parameter as
        // given.
        if (callback == null) {
            return false;
        }
        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .get()
                .url("https://ecg-api.example/EcgServer/appuser_person/getRelatedTimes" +"?spItem=" + doctorPhoneNo)
                .build();
        client.newCall(request).enqueue(callback);
        return true;
    }

    public boolean getRelatedInfo(Callback callback)
    {
        // A null callback is the only case that returns false.
        if (callback == null) {
            return false;
        }
        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .get()
                .url("https://ecg-api.example/EcgServer/appuser_person/getRelatedInfo")
                .build();
        client.newCall(request).enqueue(callback);
        return true;
    }

    // purchase link
    public boolean getPurchaseLink(Callback callback)
    {
        // A null callback is the only case that returns false. The reply body is left to callback
        // to parse.
        if (callback == null) {
            return false;
        }
        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .get()
                .url("https://ecg-api.example/EcgServer/appuser_person/getPurchaseLink")
                .build();
        client.newCall(request).enqueue(callback);
        return true;
    }

    // if member can take a consultation
    public boolean isCanConsult(int taskType, Callback callback)
    {
        // taskType is sent as the activityType query parameter. A null callback makes this return
        // false.
        if (callback == null) {
            return false;
        }
        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .get()
                .url("https://ecg-api.example/EcgServer/appuser_person/member/isCanConsult?activityType=" + taskType)
                .build();
        client.newCall(request).enqueue(callback);
        return true;
    }

     /**
      * extend session time on the service
     *@param appAccountId
      *@return
     */
    public boolean ExtendSession(String appAccountId, Callback callback)
    {
        // An empty id is logged and rejected. Otherwise the current session cookie is posted
        // together with appaccountId.
        if (TextUtils.isEmpty(appAccountId)) {
            Logger.i("\u53c2\u6570\u4e3a NULL\uff0c\u8bf7\u68c0\u67e5\u4f20\u5165\u7684\u53c2\u6570");
            return false;
        }
        RequestBody formBody = new FormBody.Builder()
                .add("appaccountId", appAccountId)
                .build();
        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url("https://ecg-api.example/EcgServer/appaccount_person/extendSession")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(callback);
        return true;

    }





    /**
     * A call whose reply goes to the listener that was registered when the call was made, not to
     * whichever screen registered last.
     */
    private Call feedbackCall(Request request) {
        // newBuilder copies the request and adds a tag keyed by ClientFeedback.class. When
        // mClientFeedback is null, no tag is set.
        return client.newCall(request.newBuilder().tag(ClientFeedback.class, mClientFeedback).build());
    }

    // a call made after cleanClientFeedback has no listener: its answer goes nowhere
    private static ClientFeedback feedback(Call call) {
        // Static, so that both shared callbacks can look up the listener of the call they are
        // answering. A new no-op listener is built each time no tag is found.
        ClientFeedback feedback = call.request().tag(ClientFeedback.class);
        return feedback != null ? feedback : new ClientFeedback() {
            @Override
            public void ClientReturnMap(JSONObject result) {
            }

            @Override
            public void ClientReturnMsg(String result) {
            }
        };
    }

    /**
     * This is shared by every login made through UserLogin. It works like ResponseCallback, but
     * first stores the session cookie.
     */
    private Callback LoginResponseCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            feedback(call).ClientReturnMsg("FEEDBACK_MESSAGE_NET_ERROR");
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The cookie is stored before the status is checked, so even a non-2xx reply that
            // carries Set-Cookie replaces the stored session. As in UserLoginSync, only the
            // name=value part of the first header is kept.
            List<String> cookieList = response.headers().values("Set-Cookie");
            if (cookieList.size() > 0) {
                String jsessionId = cookieList.get(0);
                Logger.i("login jsessionid received");
                //store the session
                sp_manager.storeSession(mContext, jsessionId.split(";")[0]);
            }
            if (response.isSuccessful()) {
                // string() reads the whole body and closes it, so the body can only be read once.
                // The parsed object below is built from this copy.
                String message = response.body().string();
                Logger.json(message);
                JSONObject json = null;
                try {
                    // fastjson throws on text that is not a JSON object. That case is reported to
                    // the listener as a message string instead of a map.
                    json = JSON.parseObject(message);
                }catch (Exception e) {
                    feedback(call).ClientReturnMsg("FEEDBACK_MESSAGE_FEEDBACK_ERROE");
                    return;
                }
                // This runs on an OkHttp worker thread, so ClientFeedback implementations must
                // move any UI work to the main thread themselves.
                feedback(call).ClientReturnMap(json);

            }else {
                feedback(call).ClientReturnMsg("FEEDBACK_MESSAGE_SEND_FAIL");
            }
        }
    };

    //Receive the server's reply from the callbackFunc
    private Callback ResponseCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            Logger.i("ResponseCallback = " +"\u5931\u8d25"+e.getMessage());
            // Network errors and timeouts arrive here, and no response body exists to read.
            feedback(call).ClientReturnMsg("FEEDBACK_MESSAGE_NET_ERROR");
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Only a 2xx reply is parsed. Any other status reports FEEDBACK_MESSAGE_SEND_FAIL
            // after the error body has been logged.
            if (response.isSuccessful()) {
                String message = response.body().string();
                Logger.json(message);
                JSONObject json = null;
                try {
                    json = JSON.parseObject(message);
                }catch (Exception e) {
                    // The return stops ClientReturnMap from also being called with a null map
                    // after a parse failure.
                    feedback(call).ClientReturnMsg("FEEDBACK_MESSAGE_FEEDBACK_ERROE");
                    return;
                }
                Logger.i("ResponseCallback = " +"\u6210\u529f"+ message);
                feedback(call).ClientReturnMap(json);

            }else {
                // The error body is read here only for the log. The listener gets just the fixed
                // failure string.
                Logger.i("ResponseCallback = " +"\u4e0d\u6210\u529f"+ response.body().string());
                feedback(call).ClientReturnMsg("FEEDBACK_MESSAGE_SEND_FAIL");
            }
        }
    };

    /**
     * Copies cookie strings into the WebView cookie store for url.
     */
    public void syncCookie(String url, List<String> cookies) {
        // Below Lollipop, CookieSyncManager must be created before the getInstance().sync() call
        // at the end can be used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(mContext);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // This clears every cookie in the WebView store, not only those for url, before the given
        // list is written.
        cookieManager.removeAllCookie();
        //同步cookie
        for(int i = 0; i < cookies.size(); i++) {
            // Each string is set against the same url, in list order. An empty list leaves the
            // store cleared.
            cookieManager.setCookie(url, cookies.get(i));
        }
        CookieSyncManager.getInstance().sync();
    }
}
