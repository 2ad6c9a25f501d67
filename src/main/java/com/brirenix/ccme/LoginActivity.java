/*
 * Signs the user in. The button sends the trimmed e-mail, the password, the device model and the
 * default time zone id to CCMeService.authUser through bindNetworkResponse, with the progress
 * dialog up meanwhile. On success the returned token is stored, the main screen starts and this
 * one finishes. On failure the dialog closes and BaseActivity shows the error dialog.
 */
package com.brirenix.ccme;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.brirenix.ccme.network.CCMeService;
import com.brirenix.ccme.network.datamodel.AuthResponse;

import java.util.TimeZone;

import rx.Observer;

/**
 * Sign-in by e-mail and password. The token from the server is stored and the main screen opens;
 * a failure shows the server's message in the error dialog (BaseActivity).
 */
public class LoginActivity extends BaseActivity {
    private EditText emailField;
    private EditText passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailField = (EditText) findViewById(R.id.login_email);
        passwordField = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    /**
     * setLoading(true) must be matched in both onNext and onError, because the progress dialog is
     * not cancelable by the user.
     */
    private void signIn() {
        setLoading(true);
        // Only the e-mail is trimmed; the password is sent exactly as typed, spaces included.
        bindNetworkResponse(CCMeService.get().authUser(emailField.getText().toString().trim(),
                passwordField.getText().toString(), Build.MODEL, TimeZone.getDefault().getID()))
                .subscribe(new Observer<AuthResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(LoginActivity.class.getName(), "Sign-in failed", e);
                        setLoading(false);
                    }

                    @Override
                    public void onNext(AuthResponse response) {
                        setLoading(false);
                        // The token is stored before MainActivity starts, because MainActivity
                        // sends a user without a stored token back to the login screen.
                        CCMeService.setAuthToken(response.getAuthToken());
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // finish removes the login screen, so pressing back on the main screen
                        // does not return here.
                        finish();
                    }
                });
    }
}
