package com.hoangit.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the app security library (not served by the registry): a passcode field and OK.
 * Set-up mode stores what is typed as the passcode (empty clears it); unlock mode checks it. The
 * listener runs when either succeeds. Children that a layout gives it (the app icon) stay on top.
 */
public class AppSecurityView extends LinearLayout {

    public interface OnListen {
        void onListen();
    }

    private OnListen onListen;
    private boolean unlock;
    private TextView tvMessage;
    private EditText edtPasscode;

    public AppSecurityView(Context context) {
        this(context, null);
    }

    public AppSecurityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnListen(OnListen onListen) {
        this.onListen = onListen;
    }

    public void setUnlock(boolean unlock) {
        this.unlock = unlock;
    }

    public void init() {
        tvMessage = new TextView(getContext());
        tvMessage.setText(unlock ? "Enter passcode" : "New passcode (empty removes it)");
        edtPasscode = new EditText(getContext());
        edtPasscode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        Button ok = new Button(getContext());
        ok.setText("OK");
        ok.setOnClickListener(v -> submit());
        addView(tvMessage);
        addView(edtPasscode);
        addView(ok);
    }

    private void submit() {
        SharedPreferences prefs = AppSecurityConfig.prefs(getContext());
        String passcode = edtPasscode.getText().toString();
        if (unlock) {
            if (!passcode.equals(prefs.getString("passcode", null))) {
                tvMessage.setText("Wrong passcode!");
                edtPasscode.setText("");
                return;
            }
        } else {
            prefs.edit().putString("passcode", passcode).putInt("type", passcode.isEmpty() ? 0 : 1).apply();
        }
        if (onListen != null) onListen.onListen();
    }
}
