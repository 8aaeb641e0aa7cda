/*
 * A compound input field inflated from a layout. It combines an EditText with a clear icon, a
 * password visibility checkbox and a verification-code button. Construction reads styled
 * attributes, inflates the children, applies the attributes, then updateInputType chooses the
 * behaviour from the inputType string and rebinds the focus listener and text watcher. While
 * focused, the watcher shows the icons only for non-empty text, wipes text tagged "login" on the
 * first edit, groups phone digits as 3-4-4 and notifies the ChangeListener. The code button goes
 * through requestCode, which checks the network and asks the CodeSendListener; a separate
 * startCountDown call disables the button for 60 seconds and resetCode ends that early.
 */
package com.lanvifen.bingo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanvifen.bingo.AttrIds;
import com.lanvifen.bingo.R;
import com.lanvifen.bingo.utils.CDisplayUtils;
import com.lanvifen.bingo.utils.CEmptyUtils;
import com.lanvifen.bingo.utils.CToastUtils;
import com.lanvifen.bingo.utils.NetWorkUtil;

import java.util.Locale;

public class ComposeEditTextView extends ConstraintLayout {
    private EditText editText;
    private CheckBox passwordToggle;
    private ImageView clearIcon;
    private LinearLayout container;
    private TextView codeView;
    private Context context;
    private boolean focused = false;
    private ChangeListener changeListener;
    private String inputType = "account";
    private String hint;
    private Drawable checkBoxDrawable;
    private Drawable clearDrawable;
    private Drawable background;
    private int paddingStart;
    private int textColor;
    private int hintColor;
    private String codeText;
    private int maxNumber = 10;
    private int maxLength;
    private float textSize;
    private int editMarginStart;
    private int endMargin;
    private int checkBoxMarginStart;
    private CodeSendListener codeListener;
    private TextWatcher inputWatcher;

    /**
     * Counts down 60 seconds in one-second ticks, showing the whole seconds left (e.g. 59999 ms
     * shows 59). onFinish re-enables the button and stores the retry label in codeText so
     * resetCode restores the same text.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            String text = String.format(Locale.getDefault(), "重新获取(%ds)", millisUntilFinished / 1000);
            codeView.setTextColor(ComposeEditTextView.this.getResources().getColorStateList(R.color.color_0d2236));
            codeView.setText(text);
        }

        @Override
        public void onFinish() {
            codeView.setEnabled(true);
            codeText = "重新获取";
            codeView.setText(codeText);
            codeView.setTextColor(getResources().getColorStateList(R.color.selector_3f74fe_to_3fa2ff));
        }
    };

    public ComposeEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ComposeEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Runs on every input-type change. The focus and click listeners and the text watcher are
     * replaced.
     */
    private void bindInputViews(EditText editText, ImageView clearIcon, CheckBox passwordToggle) {
        // The new focus listener has not seen a focus event yet, so icons stay hidden until the
        // next one arrives.
        focused = false;
        // Emptying the text runs the watcher, which then hides the clear icon and the checkbox.
        clearIcon.setOnClickListener(v -> editText.setText(""));

        // passwordToggle is null for non-password types, so those types never touch the checkbox.
        editText.setOnFocusChangeListener((v, isFocus) -> {
            if (isFocus) {
                focused = true;
                if (CEmptyUtils.isNotEmpty(String.valueOf(editText.getText()))) {
                    clearIcon.setVisibility(VISIBLE);
                    if (passwordToggle != null) {
                        passwordToggle.setVisibility(VISIBLE);
                    }
                } else {
                    if (passwordToggle != null) {
                        passwordToggle.setVisibility(INVISIBLE);
                    }
                    clearIcon.setVisibility(INVISIBLE);
                }
            } else {
                focused = false;
                clearIcon.setVisibility(INVISIBLE);
                if (passwordToggle != null) {
                    passwordToggle.setVisibility(INVISIBLE);
                }
            }
        });
        // Removing the previous watcher first keeps repeated setInputType calls from stacking
        // watchers, which would format phone text and notify the listener several times per edit.
        editText.removeTextChangedListener(inputWatcher);
        inputWatcher = new TextWatcher() {
            // Snapshot of the text before each change; onTextChanged and afterTextChanged compare
            // against it.
            String lastText = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastText = String.valueOf(s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an edit to non-empty text can wipe a field tagged "login", so typing into
                // an empty field keeps the first character.
                if (!TextUtils.isEmpty(lastText)) {
                    clearLoginText(editText);
                }

                if ("phone".equals(inputType)) {
                    // The watcher's before count is passed as formatPhone's count: 0 for a pure
                    // insertion, 1 when one character was replaced or deleted.
                    formatPhone(editText, s, start, before);
                }

                // 监听值改变，通知外部
                if (changeListener != null) {
                    changeListener.onChanged(ComposeEditTextView.this);
                }

                if (focused) {
                    if (CEmptyUtils.isEmpty(String.valueOf(s))) {
                        clearIcon.setVisibility(INVISIBLE);
                        if (passwordToggle != null) {
                            passwordToggle.setVisibility(INVISIBLE);
                        }
                    } else {
                        clearIcon.setVisibility(VISIBLE);
                        if (passwordToggle != null) {
                            passwordToggle.setVisibility(VISIBLE);
                        }
                    }
                } else {
                    clearIcon.setVisibility(INVISIBLE);
                    if (passwordToggle != null) {
                        passwordToggle.setVisibility(INVISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String editable = editText.getText().toString();
                // For phone input, a separator left dangling at the end is dropped, e.g. deleting
                // the 4 from "123 4" leaves "123 ", which becomes "123". The setText call runs the
                // watcher again.
                if (!TextUtils.isEmpty(editable) && !editable.equals(lastText)) {
                    if ("phone".equals(inputType) && editable.endsWith(" ")) {
                        editable = editable.substring(0, editable.length() - 1);
                        editText.setText(editable);
                    }
                }
                // This runs after onTextChanged, so for any non-empty text the cursor finishes at
                // the end.
                if (CEmptyUtils.isEmpty(editable)) {
                    return;
                }
                //设置新的光标所在位置
                editText.setSelection(editText.getText().length());
            }
        };
        editText.addTextChangedListener(inputWatcher);
    }

    /**
     * Rebuilds the text so digits group as 3-4-4. A space is inserted before the character that
     * becomes the 4th or 9th, e.g. "12345" gives "123 45" and "12345678901" gives "123 4567 8901".
     */
    private void formatPhone(EditText editText, CharSequence s, int start, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // Spaces are kept only in the two separator slots, indices 3 and 8; any other space is
            // dropped.
            if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                continue;
            } else {
                builder.append(s.charAt(i));
                if (builder.length() == 4 || builder.length() == 9) {
                    if (builder.charAt(builder.length() - 1) != ' ') {
                        builder.insert(builder.length() - 1, ' ');
                    }
                }
            }
        }
        if (!builder.toString().equals(s.toString())) {
            // The cursor goes one past the edit point. It moves past a separator that now sits
            // there on insertion, or back before it on deletion. For example, typing 4 after "123"
            // (start 3, count 0) gives "123 4" with the cursor at 5.
            int index = start + 1;
            if (builder.charAt(start) == ' ') {
                if (count == 0) {
                    index++;
                } else {
                    index--;
                }
            } else {
                if (count == 1) {
                    index--;
                }
            }
            // setText runs the watcher again, but the text is already formatted, so the builder
            // equals s and there is no further rewrite.
            editText.setText(builder.toString());
            editText.setSelection(index);
        }
    }

    /**
     * 输入框标记为 login 时，清空内容并清除标记
     */
    private void clearLoginText(EditText editText) {
        // A "login" tag marks text that is wiped on first edit. The tag is cleared afterwards so
        // the wipe happens once per tagging.
        if ("login".equals(editText.getTag())) {
            editText.setText("");
            editText.setTag("");
        }
    }

    /**
     * Attributes are read before inflation and applied after it, because applyAttributes and
     * updateInputType need the inflated children.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        readAttributes(context, attrs);
        inflateLayout(context);
        applyAttributes();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        // The indices are positions in AttrIds.composeEditTextView. When the type attribute is
        // absent, inputType keeps "account".
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.composeEditTextView);
        String type = a.getString(8);
        if (type != null) {
            inputType = type;
        }
        hint = a.getString(5);
        checkBoxDrawable = a.getDrawable(9);
        editMarginStart = a.getDimensionPixelOffset(12, CDisplayUtils.dp2px(0));
        endMargin = a.getDimensionPixelOffset(11, CDisplayUtils.dp2px(15));
        checkBoxMarginStart = a.getDimensionPixelOffset(10, CDisplayUtils.dp2px(15));
        clearDrawable = a.getDrawable(0);
        background = a.getDrawable(1);
        paddingStart = a.getInt(3, CDisplayUtils.dp2px(0));
        textColor = a.getColor(4, Color.parseColor("#333333"));
        hintColor = a.getColor(6, Color.parseColor("#999999"));
        // maxLength defaults to 20, enough for a formatted phone number of 11 digits plus 2
        // spaces.
        maxLength = a.getInteger(2, 20);
        // A text size of 0 means none was set; applyAttributes then keeps the layout's size.
        textSize = a.getDimension(7, 0);
        a.recycle();
    }

    /**
     * Every branch rebinds the listeners. Only the password types pass the checkbox, so only they
     * show it and react to it.
     */
    private void updateInputType() {
        // 登录注册类型键盘输入框
        switch (inputType) {
            case "phone":
                bindInputViews(editText, clearIcon, null);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "number":
                bindInputViews(editText, clearIcon, null);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "account":
                bindInputViews(editText, clearIcon, null);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            // 纯验证码键盘输入框
            case "code":
                bindInputViews(editText, clearIcon, null);
                codeView.setVisibility(VISIBLE);
                codeText = "获取验证码";
                codeView.setText(codeText);
                codeView.setTextColor(getResources().getColorStateList(R.color.selector_3f74fe_to_3fa2ff));
                codeView.setEnabled(true);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                // setFilters replaces the array, so the 4-character limit takes the place of the
                // maxLength filter set in applyAttributes.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                break;
            case "password":
                bindInputViews(editText, clearIcon, passwordToggle);
                bindPasswordToggle(editText, passwordToggle);
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setTransformationMethod((PasswordTransformationMethod.getInstance()));
                break;
            case "password_visible":
                bindInputViews(editText, clearIcon, passwordToggle);
                // The checkbox is checked before the next line binds its listener, so this initial
                // state doesn't go through that listener; the visible transformation is set
                // directly below.
                passwordToggle.setChecked(true);
                bindPasswordToggle(editText, passwordToggle);
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setTransformationMethod((HideReturnsTransformationMethod.getInstance()));
                break;
            // 纯密码键盘输入框
            case "textPassword":
                bindInputViews(editText, clearIcon, passwordToggle);
                bindPasswordToggle(editText, passwordToggle);
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setTransformationMethod((PasswordTransformationMethod.getInstance()));
                break;
            // An unrecognised type behaves like "account".
            default:
                bindInputViews(editText, clearIcon, null);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
    }

    private void inflateLayout(Context context) {
        // The layout is inflated with this view as its root. The lookups below therefore find
        // direct children, and the casts in applyAttributes depend on their parents.
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_edit_input, this);
        editText = itemView.findViewById(R.id.et_input);
        passwordToggle = itemView.findViewById(R.id.check_monitor);
        clearIcon = itemView.findViewById(R.id.iv_del);
        container = itemView.findViewById(R.id.linearLayout);
        codeView = itemView.findViewById(R.id.tv_code);
        codeView.setOnClickListener(v -> requestCode());
    }

    private void bindPasswordToggle(EditText editText, CheckBox passwordToggle) {
        // Checked shows the password as plain text and unchecked masks it. Either change also
        // wipes "login"-tagged text and keeps the cursor at the end.
        passwordToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            clearLoginText(editText);
            if (isChecked) {
                editText.setTransformationMethod((HideReturnsTransformationMethod.getInstance()));
            } else {
                editText.setTransformationMethod((PasswordTransformationMethod.getInstance()));
            }
            if (CEmptyUtils.isNotEmpty(String.valueOf(editText.getText()))) {
                editText.setSelection(editText.getText().length());
            }
        });
    }

    private void applyAttributes() {
        editText.setHint(hint);
        editText.setPadding(paddingStart, 0, 0, 0);
        editText.setTextColor(textColor);
        editText.setHintTextColor(hintColor);
        // This cast needs the EditText's parent to be this ConstraintLayout. The next one needs
        // the checkbox's parent to be a LinearLayout, or a ClassCastException is thrown.
        LayoutParams editParams = (LayoutParams)editText.getLayoutParams();
        editParams.setMargins(editMarginStart, 0, 0, 0);
        editText.setLayoutParams(editParams);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        LinearLayout.LayoutParams passwordParams = (LinearLayout.LayoutParams) passwordToggle.getLayoutParams();
        passwordParams.setMargins(checkBoxMarginStart, 0, 0, 0);
        passwordToggle.setLayoutParams(passwordParams);
        LayoutParams containerParams = (LayoutParams)container.getLayoutParams();
        containerParams.setMargins(0, 0, endMargin, 0);
        container.setLayoutParams(containerParams);
        if (checkBoxDrawable != null) {
            passwordToggle.setButtonDrawable(checkBoxDrawable);
        }
        if (clearDrawable != null) {
            clearIcon.setImageDrawable(clearDrawable);
        }
        // With a custom background, the EditText's own background is removed so only this view's
        // background shows.
        if (background != null) {
            editText.setBackground(null);
            setBackground(background);
        }
        if (textSize != 0) {
            // Pixels are used because the size was read with getDimension, which already converts
            // to px.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // This runs last because the "code" type replaces the length filter set above.
        updateInputType();
    }

    public void resetCode() {
        // Stops a running countdown and restores the label stored in codeText: the initial code
        // label, or the retry label after a finished countdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (codeView != null) {
            codeView.setEnabled(true);
            codeView.setText(codeText);
            codeView.setTextColor(getResources().getColorStateList(R.color.selector_3f74fe_to_3fa2ff));
        }
    }

    public void startCountDown() {
        // requestCode never starts the timer, so the caller must call this once a code has
        // actually been requested.
        codeView.setEnabled(false);
        codeView.setTextColor(Color.parseColor("#47555F"));
        countDownTimer.start();
    }

    public void requestCode() {
        // Without a network a toast is shown and the listener is not asked. Without a listener, or
        // when canSendCode returns false, the label stays unchanged.
        if (!NetWorkUtil.checkNetWork(context)) {
            CToastUtils.show(R.string.no_net_hint, true);
            return;
        }
        if (codeListener != null && codeListener.canSendCode()) {
            codeView.setText("发送中...");
            codeView.setTextColor(Color.parseColor("#47555F"));
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        if (editText != null) {
            return editText.getText().toString().trim();
        } else {
            return "";
        }
    }

    public String getTextNoSpace() {
        if (editText != null) {
            // Removes every space as well, e.g. "123 4567 8901" gives "12345678901".
            return editText.getText().toString().trim().replace(" ", "");
        } else {
            return "";
        }
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setCodeListener(CodeSendListener codeListener) {
        this.codeListener = codeListener;
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setInputType(String inputType) {
        // Null or empty types are ignored. Any other value, including an unrecognised one, rebinds
        // the listeners.
        if (inputType == null || inputType.equals("")) {
            return;
        }
        this.inputType = inputType;
        updateInputType();
    }

    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }

    public void setText(String text) {
        // Setting text runs the watcher, so phone formatting and the ChangeListener apply here
        // too.
        if (text != null) {
            editText.setText(text);
        }
    }

    public interface CodeSendListener {
        /**
         * Returning true switches the button to its sending label.
         */
        boolean canSendCode();
    }

    public interface ChangeListener {
        void onChanged(ComposeEditTextView view);
    }
}
