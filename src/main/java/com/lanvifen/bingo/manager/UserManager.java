/*
 * Keeps the signed-in user's uid, token and profile in LiveData and mirrors them in shared
 * preferences, and wraps the logout, login and SMS code requests. loadUserInfo must run before the
 * token and uid getters, because it creates those two LiveData objects; the profile LiveData
 * exists from construction. A successful login saves the returned user to both places, while
 * logout clears both whatever the server answers. Callers learn each outcome through a Boolean
 * callback.
 */
package com.lanvifen.bingo.manager;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lanvifen.bingo.entity.ErrorEntityNew;
import com.lanvifen.bingo.entity.HttpResultNew;
import com.lanvifen.bingo.entity.UserBean;
import com.lanvifen.bingo.httpPlus.callback.DialogHolder;
import com.lanvifen.bingo.httpPlus.observer.RequestObserver;
import com.lanvifen.bingo.utils.CLogger;
import com.lanvifen.bingo.utils.CToastUtils;
import com.lanvifen.bingo.utils.ContextUtils;
import com.lanvifen.bingo.utils.SpUtils;
import com.lanvifen.bingo.widget.MessageProgressDialog;
import com.lanvifen.http.okgoclient.exception.ResultException;
import com.lanvifen.http.okgoclient.rx.RxHttp;
import com.lanvifen.http.okgoclient.rx.RxHttps;
import com.lanvifen.http.okgoclient.rx.convert.JsonConvert;
import com.lanvifen.http.okgoclient.utils.RxUtils;

import lib.common.data.json.JsonConverter;

import io.reactivex.annotations.NonNull;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class UserManager {

    private static class UserManagerHolder {
        private static final UserManager instance = new UserManager();
    }

    /**
     * Holder-class idiom: the instance is built when getInstance first loads the holder.
     */
    public static UserManager getInstance() {
        return UserManagerHolder.instance;
    }

    /**
     * Created with the singleton, unlike the token and uid holders, so getUser can be called
     * before loadUserInfo, though it returns null until then.
     */
    private final MutableLiveData<UserBean> userState = new MutableLiveData<>();

    private MutableLiveData<String> tokenState;

    private MutableLiveData<String> uidState;

    private UserManager() {

    }

    /**
     * Blanks the uid, token and stored profile both in memory and in preferences, but leaves
     * hasLogin untouched. It uses setValue, which LiveData allows only on the main thread.
     */
    private void clearUserInfo() {
        uidState.setValue("");
        tokenState.setValue("");
        userState.setValue(new UserBean());
        SpUtils.getUserInfoSp(ContextUtils.getContext())
                .edit()
                .putString("uid", "")
                .putString("token", "")
                .putString("userInfo", "")
                .apply();
    }

    /**
     * Publishes the user to the three LiveData holders, then writes uid, token, profile JSON and
     * hasLogin true in one preferences edit, which apply commits asynchronously. setValue
     * restricts this to the main thread.
     */
    private void saveUserInfo(UserBean userBean) {
        uidState.setValue(userBean.getUid());
        tokenState.setValue(userBean.getToken());
        userState.setValue(userBean);
        SpUtils.getUserInfoSp(ContextUtils.getContext())
                .edit()
                .putString("uid", userBean.getUid())
                .putString("token", userBean.getToken())
                .putString("userInfo", JsonConverter.toJson(userBean))
                .putBoolean("hasLogin", true)
                .apply();
    }

    public String getToken() {
        return tokenState.getValue();
    }

    public LiveData<String> getTokenLiveData() {
        return tokenState;
    }

    public String getUid() {
        return uidState.getValue();
    }

    public LiveData<String> getUidLiveData() {
        return uidState;
    }

    public UserBean getUser() {
        return userState.getValue();
    }

    public void loadUserInfo(Context context) {
        SharedPreferences sp = SpUtils.getUserInfoSp(context);
        String uid = sp.getString("uid", "");
        // A new LiveData is created on each call, so anything observing the holder from an earlier
        // call does not see later values.
        uidState = new MutableLiveData<>();
        uidState.setValue(uid);
        String token = sp.getString("token", "");
        tokenState = new MutableLiveData<>();
        tokenState.setValue(token);
        String userInfo = sp.getString("userInfo", "");
        // If parsing throws, the empty UserBean created here is published instead.
        UserBean bean = new UserBean();
        try {
            bean = JsonConverter.fromJson(userInfo, UserBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        userState.setValue(bean);
    }


    public void logout(Function1<Boolean, Unit> callback) {
        // The token is read before the request because local state is cleared as soon as any
        // answer or error arrives.
        String token = tokenState.getValue();
        RxHttps.getInstance().post("https://passport.app.example/login/logout")
                .params("token", token)
                .converter(new JsonConvert<HttpResultNew<String>>() {
                })
                .adapt(new com.lzy.okrx2.adapter.ObservableBody<HttpResultNew<String>>())
                .compose(RxUtils.apply())
                .subscribe(new RequestObserver<HttpResultNew<String>>() {

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        // Local sign-out happens even when the request fails, and the callback
                        // then reports false.
                        UserManager.this.clearUserInfo();
                        callback.invoke(false);
                        CLogger.e(getClass().getSimpleName(), "退出登录失败，原因====》" + e.getMessage());
                    }

                    @Override
                    public void onNext(@NonNull HttpResultNew<String> response) {
                        UserManager.this.clearUserInfo();
                        // Only code 0 gives true; any other code still leaves the user cleared
                        // locally.
                        if (response.getCode() == 0) {
                            callback.invoke(true);
                            CLogger.e(getClass().getSimpleName(), "退出登录成功");
                        } else {
                            callback.invoke(false);
                            CLogger.e(
                                    getClass().getSimpleName(),
                                    "退出登录失败，原因====》" + response.getMsg()
                            );
                        }
                    }
                });
    }

    /**
     * 登录接口
     */
    public void login(
            String phone,
            String code,
            String channel,
            int loginType,
            DialogHolder<MessageProgressDialog> callbackHolder, Function1<Boolean, Unit> callback
    ) {
        String url = null;
        Map<String, String> params = new HashMap<>();
        // loginType 2 is the quick login, where the phone and code arguments carry an app id and a
        // token instead. Any other type sends phone and code as a code login.
        if (loginType == 2) {
            params.put("app_id", phone);
            params.put("token", code);
            url = "https://passport.app.example/login/QuickLogin";
        } else {
            // The phone is stored before the request is sent, so it is kept even if the login
            // fails.
            SpUtils.getUserInfoSp(ContextUtils.getContext())
                    .edit()
                    .putString("userPhone", phone)
                    .apply();
            params.put("phone", phone);
            params.put("code", code);
            params.put("login_type", "code");
            url = "https://passport.app.example/login/reg";
        }
        RxHttps.getInstance().post(url)
                .params(params, true)
                .converter(new JsonConvert<HttpResultNew<UserBean>>() {
                })
                .adapt(new com.lzy.okrx2.adapter.ObservableBody<HttpResultNew<UserBean>>())
                .compose(RxUtils.apply())
                .subscribe(new RequestObserver<HttpResultNew<UserBean>>(callbackHolder) {


                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // onEntityError and onResultError below do not call the callback
                        // themselves; they add a toast after the base handling.
                        callback.invoke(false);
                    }

                    @Override
                    public void onEntityError(ErrorEntityNew error) {
                        super.onEntityError(error);
                        CToastUtils.showCustomerToast(error.getErrorMsg());
                    }

                    @Override
                    public void onResultError(ResultException resultException) {
                        super.onResultError(resultException);
                        CToastUtils.showCustomerToast(resultException.getMessage());
                    }

                    @Override
                    public void showDialog() {
                        // Sets the dialog text before handing over to the base showDialog, so the
                        // text is in place when that runs.
                        MessageProgressDialog dialog = callbackHolder.getDialog();
                        dialog.setMessage("登录中...");
                        super.showDialog();
                    }


                    @Override
                    public void onNext(@NonNull HttpResultNew<UserBean> response) {
                        super.onNext(response);
                        // Code 0 saves the returned user and reports true. Any other code reports
                        // false with a fixed wrong-code toast, and the server message goes only to
                        // the log.
                        if (response.getCode() == 0) {
                            UserBean userBean = response.getData();
                            saveUserInfo(userBean);
                            callback.invoke(true);
                        } else {
                            callback.invoke(false);
                            CLogger.e("UserInfoManager", "登录出错==>" + response.getMsg());
                            CToastUtils.show("验证码错误", true);
                        }
                    }

                });

    }

    /**
     * 获取短信验证码接口
     *
     * @param phone  手机号
     * @param scenes 场景
     */
    public void sendSmsCode(
            String phone,
            String scenes,
            final DialogHolder<MessageProgressDialog> callbackHolder,
            Function1<Boolean, Unit> callback
    ) {
        RxHttp.getInstance()
                .post("https://passport.app.example/Sms/sendcode")
                .params("phone", phone)
                .params("scenes", scenes)
                .converter(new JsonConvert<HttpResultNew<String>>() {
                })
                .adapt(new com.lzy.okrx2.adapter.ObservableBody<HttpResultNew<String>>())
                .compose(RxUtils.apply())
                .subscribe(new RequestObserver<HttpResultNew<String>>(callbackHolder) {


                    @Override
                    public void showDialog() {
                        MessageProgressDialog dialog = callbackHolder.getDialog();
                        dialog.setMessage("发送中...");
                        super.showDialog();
                    }


                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        CLogger.e("UserInfoManager", e.getMessage());
                        CToastUtils.showCustomerToast(e.getMessage());
                        callback.invoke(false);
                    }

                    @Override
                    public void onNext(@NonNull HttpResultNew<String> response) {
                        super.onNext(response);
                        // Success needs both code 0 and this exact success message. A code 0 with
                        // any other message goes to the failure branch and shows that message.
                        if (response.getCode() == 0 && response.getMsg().equals("发送成功")) {
                            CToastUtils.showCustomerToast("发送成功");
                            callback.invoke(true);
                        } else {
                            String msg = response.getMsg();
                            // Two codes get local text instead of the server message: 3010201
                            // shows the per-phone send limit and 3030215 the daily limit. Any
                            // other code shows the server message unchanged.
                            switch (response.getCode()) {
                                case 3010201:
                                    msg = "当前手机短信发送次数上限";
                                    break;
                                case 3030215:
                                    msg = "今日短信验证已达上限";
                                    break;
                            }
                            CToastUtils.showCustomerToast(msg);
                            CLogger.e("UserInfoManager", msg);
                            callback.invoke(false);
                        }

                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                });
    }
}
