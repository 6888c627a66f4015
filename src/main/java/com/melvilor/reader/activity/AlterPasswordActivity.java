/*
 * Drives a reset-password screen in two steps: request an SMS verification code for a phone
 * number, then submit that number, the code and a new password. The send step makes a four-digit
 * code locally and puts it with the phone in sendCodeParams. After the user confirms a dialog,
 * those params go to AlterPasswordPresenter.requestSms. The presenter answers through the
 * AlterPasswordCallback methods, which post what codes to MessageHandler. On a sent code the
 * handler saves code, phone and send time to the "Code" preferences and starts a one-minute
 * countdown on the send label. The submit step reads those preferences back, rejects codes that
 * are older than ten minutes or do not match, and passes the phone, the Md5Utils.md5 value of the
 * password and the code to resetPassword.
 */
package com.melvilor.reader.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.melvilor.reader.R;
import com.melvilor.reader.listener.AlterPasswordCallback;
import com.melvilor.reader.presenter.AlterPasswordPresenter;
import com.melvilor.reader.util.LogUtils;
import com.melvilor.reader.util.Md5Utils;
import com.melvilor.reader.util.PhoneValidator;

import java.security.SecureRandom;
import java.util.HashMap;

public class AlterPasswordActivity extends BaseActivity implements AlterPasswordCallback {

    @BindView(R.id.txt_alter_getVertify_message)
    TextView txt_alter_getVertify_message;
    @BindView(R.id.btn_alter_password)
    Button btn_alter_password;
    @BindView(R.id.et_alter_password)
    EditText et_alter_password;
    @BindView(R.id.et_alter_phonenumber)
    EditText et_alter_phone;
    @BindView(R.id.image_isPassword_read)
    ImageView image_read;
    @BindView(R.id.et_alter_vertify)
    EditText et_alter_vertify;
    private final String TAG = "AlterPasswordActivity";
    /**
     * Message what values, one for each presenter callback; MessageHandler switches on them to
     * pick the UI reaction.
     */
    private final int CODE_SMS_SENT = 1;
    private final int CODE_SMS_FAILED = -1;
    private final int CODE_PASSWORD_CHANGED = 2;
    private final int CODE_PASSWORD_FAILED = -2;
    private AlterPasswordPresenter accountPresenter;
    private MessageHandler handler = null;
    private HashMap<String, String> sendCodeParams = null;
    private HashMap<String, String> alterParams = null;
    private final String defaultCode = "-1";
    /**
     * Holds the code from the last generateCode call; until then it is "-1", which no four-digit
     * generated code can equal.
     */
    private String msgCode = defaultCode;
    /**
     * Both are filled only by loadStoredCode from the preferences written after a successful send,
     * and both are reset to null on every load.
     */
    private String storedCode = null;
    private String storedTime = null;
    /**
     * Set true when the presenter reports the code sent, or at submit when a stored code is found;
     * a submit passes only if this is true and the typed code matches.
     */
    private boolean codeVerified = false;
    /**
     * Phone number taken at the last send attempt; submit requires the phone field, trimmed, to
     * equal it again.
     */
    private String phoneNumber = null;
    /**
     * Age limit for a code, measured from the stored send time: 10 × 60 × 1000 = 600,000 ms.
     */
    private final long CODE_EXPIRY_MS = 10 * 60 * 1000;//10分钟
    private AlertDialog.Builder confirmDialog = null;
    private boolean passwordVisible = false;
    private CodeCountDownTimer countDownTimer = null;

    @Override
    protected void initData(Bundle args) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_alter_password;
    }

    @Override
    public void initView() {
        accountPresenter = new AlterPasswordPresenter(this, this);
        sendCodeParams = new HashMap<>();
        alterParams = new HashMap<>();
        // A no-argument Handler binds to the looper of the thread running initView, so posted
        // callback messages are handled on that thread.
        handler = new MessageHandler();
        initDialog();
        // 60,000 ms total with 1,000 ms ticks, so the send label counts down once per second for a
        // minute; it is started only when a send is reported successful.
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
    }

    @Override
    public void initListener() {
        // 发送短信验证码
        txt_alter_getVertify_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Acts only while the label shows the prompt text that onFinish restores; during
                // the countdown the label reads mm:ss, so clicks are ignored.
                if (txt_alter_getVertify_message.getText().equals("获取验证码")) {

                    // Kept untrimmed, while the submit check trims its own copy before comparing
                    // against this value.
                    phoneNumber = et_alter_phone.getText().toString();
                    if (sendCodeParams.size() == 0) {
                        sendCodeParams.clear();
                    }

                    if (TextUtils.isEmpty(phoneNumber)) {

                        showToast("请先输入手机号码");
                        return;
                    } else {
                        if (!PhoneValidator.isValid(phoneNumber)) {
                            showToast("手机号码格式不对");
                            return;
                        }
                    }
                    LogUtils.info(this.getClass().getName(), "点击发短信");

                    // A fresh code is generated before the params are filled, so each request
                    // carries the new code rather than the previous one.
                    generateCode();
                    sendCodeParams.put("phoneNum", phoneNumber);
                    sendCodeParams.put("msgCode", msgCode);

                    // Nothing is sent yet; the request goes out only from the dialog's confirm
                    // button set up in initDialog.
                    confirmDialog.show();

                }
            }
        });
        // 提交
        btn_alter_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String inputPhone = et_alter_phone.getText().toString().trim();

                if (TextUtils.isEmpty(inputPhone)) {

                    showToast("请输入手机号码");
                    return;
                } else {
                    // If no send was ever attempted, phoneNumber is null and equals returns false,
                    // so the user gets the mismatch toast. Passing this check also guarantees
                    // loadStoredCode's phoneNumber.equals call has a non-null receiver.
                    if (!inputPhone.equals(phoneNumber)) {
                        showToast("输入手机号码不对");
                        return;
                    }
                }

                loadStoredCode();
                if (storedTime == null) {
                    showToast("请先获取验证码");
                    return;
                }
                long system_time = System.currentTimeMillis();
                // Stays -1 when the stored time cannot be parsed; system_time minus -1 then
                // exceeds the limit, so the code is treated as expired.
                long storage_time = -1;
                try {
                    storage_time = Long.valueOf(storedTime);
                    LogUtils.info(this.getClass().getName(), "storage_time=" + storage_time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtils.info("AlterPasswordActivity", "system_time=" + system_time);
                LogUtils.info("AlterPasswordActivity", "storage_time=" + storage_time);
                LogUtils.info("AlterPasswordActivity", "剩下=" + (system_time - storage_time > CODE_EXPIRY_MS));
                // Example: a code sent at time t and submitted at t + 601,000 ms gives 601,000 >
                // 600,000, so it is expired; at exactly t + 600,000 it still passes.
                if (system_time - storage_time > CODE_EXPIRY_MS) {
                    showToast("验证码过期");
                    storedCode = null;
                    return;
                }


                String pass_word = et_alter_password.getText().toString();
                if (TextUtils.isEmpty(pass_word)) {

                    showToast("密码不能为空");
                    return;
                }
                // A code stored for this phone replaces the in-memory msgCode. When none is
                // stored, the in-memory code is compared instead, and codeVerified keeps whatever
                // onSmsCodeSent left.
                if (storedCode != null) {
                    msgCode = storedCode;
                    codeVerified = true;
                }
                String code = et_alter_vertify.getText().toString();
                if (code.equals(msgCode) && codeVerified) {
                    // The same map is reused across submits, so entries from an earlier attempt
                    // are cleared first.
                    if (alterParams.size() != 0) {
                        alterParams.clear();
                    }
                    alterParams.put("phoneNum", phoneNumber);
                    // The value sent as userPwd is the Md5Utils.md5 result of the typed text, not
                    // the text itself.
                    String md5Password = Md5Utils.md5(et_alter_password.getText().toString());
                    alterParams.put("userPwd", md5Password);
                    alterParams.put("msgCode", code);
                    accountPresenter.resetPassword(alterParams);
                    LogUtils.info(this.getClass().getName(), "点击注册]=" + alterParams.size());

                } else {
                    showToast("验证码不正确");
                }

            }
        });
        // 显示密码
        image_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null transformation shows the password as plain text, and a new
                // PasswordTransformationMethod masks it again; the selected state drives the eye
                // icon.
                if (!passwordVisible) {
                    et_alter_password.setTransformationMethod(null);
                    passwordVisible = true;
                    image_read.setSelected(true);
                } else {
                    et_alter_password.setTransformationMethod(new PasswordTransformationMethod());
                    passwordVisible = false;
                    image_read.setSelected(false);
                }
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.finishCurrentActivity();
            }
        });
    }

    private void generateCode() {
        // nextInt(9000) yields 0 to 8999, and adding 1000 gives a code from 1000 to 9999, for
        // example 0 → "1000" and 8999 → "9999".
        msgCode = String.valueOf(new SecureRandom().nextInt(9000) + 1000);
    }

    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CODE_SMS_SENT:
                    LogUtils.info("AlterPasswordActivity", "成功发送短信");
                    showToast("成功发送短信");
                    // These three keys are what loadStoredCode reads at submit. commit writes
                    // synchronously, so a later submit sees them. The saved code is the msgCode
                    // current when this message is handled.
                    SharedPreferences sharedPreferences = AlterPasswordActivity.this.getSharedPreferences("Code", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("msgCode", msgCode);
                    editor.putString("phone", phoneNumber);
                    editor.putString("time", String.valueOf(System.currentTimeMillis()));
                    editor.commit();
                    countDownTimer.start();
                    break;
                // The same daily-limit toast is shown for every failure, whatever message the
                // presenter passed.
                case CODE_SMS_FAILED:
                    showToast("已超每日信息上限");
                    LogUtils.info("AlterPasswordActivity", "发送短信失败");
                    break;
                case CODE_PASSWORD_CHANGED:
                    // Closes this screen first, then opens LoginActivity so the user signs in with
                    // the new password.
                    app.finishCurrentActivity();
                    openActivity(LoginActivity.class);
                    LogUtils.info("AlterPasswordActivity", "成功修改密码");
                    break;
                case CODE_PASSWORD_FAILED:
                    showToast("修改密码失败");
                    LogUtils.info("AlterPasswordActivity", "修改密码失败");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSmsCodeSent(String message, int code) {
        // The flag is set on the calling thread before the message is posted, so it is already
        // true by the time the handler saves the code.
        codeVerified = true;
        Message msg = Message.obtain();
        msg.what = CODE_SMS_SENT;
        handler.sendMessage(msg);
    }

    @Override
    public void onSmsCodeFailed(String message) {
        Message msg = Message.obtain();
        msg.what = CODE_SMS_FAILED;
        handler.sendMessage(msg);
    }

    @Override
    public void onPasswordChanged(String message, int code) {
        Message msg = Message.obtain();
        msg.what = CODE_PASSWORD_CHANGED;
        handler.sendMessage(msg);
    }

    @Override
    public void onPasswordChangeFailed(String message) {
        Message msg = Message.obtain();
        msg.what = CODE_PASSWORD_FAILED;
        handler.sendMessage(msg);
    }

    private void loadStoredCode() {
        storedTime = null;
        storedCode = null;
        SharedPreferences sharedPreferences = this.getSharedPreferences("Code", Context.MODE_PRIVATE);
        // The code is used only if it was saved for the same phone now being submitted; the time
        // is read regardless of the phone.
        storedCode = phoneNumber.equals(sharedPreferences.getString("phone", null)) ? sharedPreferences.getString("msgCode", null) : null;
        storedTime = sharedPreferences.getString("time", null);
        // The code itself is masked in the log; only whether one was found is shown.
        LogUtils.info("AlterPasswordActivity", "current_code=" + (storedCode != null ? "***" : null));
        LogUtils.info("AlterPasswordActivity", "current_time=" + storedTime);
    }

    private void initDialog() {
        confirmDialog = new AlertDialog.Builder(this);
        confirmDialog.setTitle("提示");
        confirmDialog.setMessage("是否获取验证码");
        confirmDialog.setCancelable(false);
        // The confirm action sits on the negative button slot and sends the map that the send
        // click just filled.
        confirmDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                accountPresenter.requestSms(sendCodeParams);
            }
        });
        confirmDialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls from touching the label after the
        // activity is destroyed.
        countDownTimer.cancel();

    }

    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            txt_alter_getVertify_message.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 59,400 ms left gives minutes = 0 and seconds = 59,400 / 1000 = 59, and the
            // zero padding below renders "00:59".
            long minutes = millisUntilFinished / 1000 / 60;
            long seconds = (millisUntilFinished - 60 * minutes * 1000) / 1000;
            String min = null;
            String sec = null;
            if (minutes <= 9) {
                min = "0" + String.valueOf(minutes);
            } else {
                min = String.valueOf(minutes);
            }
            if (seconds <= 9) {
                sec = "0" + String.valueOf(seconds);
            } else {
                sec = String.valueOf(seconds);
            }
            txt_alter_getVertify_message.setText(min + ":" + sec);
        }
    }
}
