/*
 * Defines the integer codes a server response can carry to signal a specific business outcome
 * rather than a plain failure: re-login, verification-code problems, password rules, account
 * state, phone, student or email occupancy, parent binding limits, awards, exams and server sleep.
 * Values are grouped by their leading digits (100xx for account and login, 220xx for password and
 * task, 230xx for occupancy and binding), but they are not declared in numeric order.
 */
package com.lanvifen.http.okgoclient.constant;

/**
 * @des http意图响应码
 */
public class IntentCode {

    public static final int INTENT_DATA_FAILED = 20000; //接口请求异常状态
    /**
     * 10000 is the lowest of the 100xx block; the account and verification codes that follow count
     * up from it.
     */
    public static final int INTENT_RELOGIN = 10000;  //跳转登录页面
    public static final int INTENT_LOGOUT_FAILED = 10001; //退出登录失败
    public static final int INTENT_VERIFICATION_CODE_ERROR = 10002; //验证码错误
    public static final int INTENT_PSD_FORMAT_ERROR = 10003; //无效密码
    public static final int INTENT_SET_PSD_FAILED = 10004; //密码设置失败
    public static final int INTENT_OVER_NAME = 10001; //姓名长度超出限制
    public static final int INTENT_EMPTY_USER = 10005; //用户名为空
    public static final int INTENT_SEND_VERIFICATION_CODE_FAILED = 10006;  //验证码发送失败
    public static final int INTENT_WAIT_VERIFICATION_CODE = 10007;  //请等待获取验证码
    public static final int INTENT_EXIST_USER = 10008; //该用户名已被使用
    public static final int INTENT_PSD_ERROR = 10009; //密码错误,请重新输入
    public static final int INTENT_NO_ACCESS = 10010; //api请求没有权限
    public static final int INTENT_VERIFICATION_CODE_LIMIT = 10011; //该手机号获取验证码已超上限
    public static final int INTENT_VERIFICATION_CODE_OVER = 10012;  //验证码有效期已过
    /**
     * 12006 sits outside the 100xx verification block, so a check on that range alone would miss
     * this expired-and-resend case.
     */
    public static final int INTENT_VERIFICATION_CODE_TIMEOUT = 12006; //验证码过期重新发送
    public static final int INTENT_ACCOUNT_FORMAT_ERROR = 10013;  //用户名格式错误
    public static final int INTENT_ACCOUNT_ERROR = 10016; //账号异常
    public static final int INTENT_ACCOUNT_DISABLE = 10017;  // 账号被禁用
    public static final int INTENT_PARENT_NOT_EXIST = 10018;  //暂无该家长用户信息
    public static final int INTENT_PARENT_REGISTER_FAILED = 10019;  //家长账号注册失败
    public static final int INTENT_PARENT_REPEAT = 10020; //请不要重复发送
    /**
     * The password-change results share the 220xx block with INTENT_TASK_NOT_COMPLETED (22013).
     */
    public static final int INTENT_OLD_PSD_ERROR = 22006; //旧密码错误
    public static final int INTENT_PSD_UNSAFETY = 22007; //密码不安全
    public static final int INTENT_PSD_CONFLICT = 22008; //新旧密码一致，请重新输入
    public static final int INTENT_REMOVE_FAILED = 22008;//解绑失败
    public static final int INTENT_PHONE_UNBINDING = 12002; //手机号解绑失败
    public static final int INTENT_LOGIN_FAILED = 15004;  //登录失败
    public static final int INTENT_TASK_NOT_COMPLETED = 22013;//任务未完成
    /**
     * 10258 and INTENT_EXTENDED_FAIL (10260) lie well above the last account code, 10021.
     */
    public static final int INTENT_TRAIN_FAIL = 10258;
    /**
     * 23001 through 23007 form an unbroken block of occupancy and binding conflicts.
     */
    public static final int INTENT_PHONE_OCCUPIED = 23001; //手机号已被占用
    public static final int INTENT_STUDENT_OCCUPIED = 23002; //学生已被占用
    public static final int INTENT_EMAIL_OCCUPIED = 23003; //邮箱已被占用
    public static final int INTENT_USER_TOURIST = 23004; //游客用户
    public static final int INTENT_PARENT_FULL = 23005;//该学生绑定的家长已满
    public static final int INTENT_PHONE_OCCUPIED_REMOVE = 23006; //该手机号已被注册使用,请更换手机号
    public static final int INTENT_PARENT_BIND_FULL = 23007; //该学生绑定的家长已满
    public static final int INTENT_AWARD_RECEIVED = 24004; //勋章已领取
    /**
     * 9000 falls between the server-sleep code 1000 and the 100xx account block.
     */
    public static final int INTENT_EXAM_ERROR = 9000;  //考试异常
    public static final int INTENT_EXTENDED_FAIL = 10260;  //延长失败
    public static final int INTENT_ACCOUNT_WITHDRAW = 10021;  //账号已注销

    /**
     * 服务器休眠
     */
    public static final int INTENT_SERVER_BUSY = 1000;//服务器休眠，请稍后重试
}
