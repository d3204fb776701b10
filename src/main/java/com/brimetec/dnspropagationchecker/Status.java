/*
 * Reports whether the DNS web API answers: onCreate sends one asynchronous Ion request to
 * DNSCheck.webApiUrl(), and the completion callback writes an online or offline line into the
 * status view.
 */
package com.brimetec.dnspropagationchecker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * Service status: asks the DNS web API that DNSCheck uses once, and tells whether it answers.
 */
public class Status extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);

        final TextView status = (TextView) findViewById(R.id.status);
        Ion.with(getApplicationContext()).load(DNSCheck.webApiUrl()).asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The body is never read, so only a missing exception counts as online.
                        if (e == null) {
                            status.setText("The DNS web API is online.");
                        } else {
                            // String concatenation uses the exception's toString, so the
                            // exception's class name comes first.
                            status.setText("The DNS web API is offline: " + e);
                        }
                    }
                });
    }
}
