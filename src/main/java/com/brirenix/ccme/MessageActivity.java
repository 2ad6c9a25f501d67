/*
 * Fetches one message by the id in its intent extra through bindNetworkResponse and fills the
 * subject and body views once it arrives. Errors are logged here and shown in BaseActivity's error
 * dialog.
 */
package com.brirenix.ccme;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.brirenix.ccme.network.CCMeService;
import com.brirenix.ccme.network.datamodel.Message;

import rx.Observer;

/**
 * Shows one message, fetched by the id in EXTRAS_MESSAGE_ID: subject and body.
 */
public class MessageActivity extends BaseActivity {

    public static final String EXTRAS_MESSAGE_ID = "messageId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        final TextView subjectTextView = (TextView) findViewById(R.id.message_subject);
        final TextView bodyTextView = (TextView) findViewById(R.id.message_body);

        // The request starts in onCreate with no loading indicator. The views stay empty until
        // onNext, and a recreated activity fetches the message again.
        bindNetworkResponse(CCMeService.get().getMessage(getIntent().getStringExtra(EXTRAS_MESSAGE_ID)))
                .subscribe(new Observer<Message>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(MessageActivity.class.getName(), "Error", e);
                    }

                    @Override
                    public void onNext(Message message) {
                        subjectTextView.setText(message.getSubject());
                        bodyTextView.setText(message.getBody());
                    }
                });
    }
}
