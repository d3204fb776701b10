package com.brimetec.dnspropagationchecker;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends MainActivity, so it also gets the main menu, the history fields and the onStop save.
 * super.onCreate runs MainActivity's setup against activity_main before this class sets its own
 * layout.
 */
public class DNSCheck extends MainActivity {
    private static final String TAG = "DNSCheck";
    /**
     * Static, like tick below, so one lock and one counter are shared by every DNSCheck instance.
     * The lock covers the timer's tick and the queuing of requests in check, not the callbacks,
     * which run later, outside it.
     */
    private static Object LOCK = new Object();
    // keeps the counter
    private static Number tick = new Integer(0);
    private static int startTick = tick.intValue();
    // counts the seconds while this screen lives; cancelled in onDestroy
    private Timer myTimer;

    // the web API's address: the system property webapi.url, by default the real service
    static String webApiUrl() {
        return System.getProperty("webapi.url", "https://webapi.example/dnspchk-webapi/index.php");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dnscheck);

        Button checkBtn = (Button) findViewById(R.id.checkBtn);
        // Must follow setContentView, since findViewById only finds views in the current layout.
        // The click handler runs at once, before the output view gets its scrolling method on the
        // next lines.
        checkBtn.performClick();    // writes the results on start!

        TextView output = (TextView) findViewById(R.id.output);
        // using scroll on textview
        output.setMovementMethod(new ScrollingMovementMethod());

        // count the seconds since the last check
        myTimer = new Timer();
        // Delay 0 and period 1000 ms mean the first run fires immediately, then once a second on
        // the Timer's own background thread, not the UI thread.
        myTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Integer is immutable, so each tick stores a new boxed value. This write happens
                // on the timer thread, while check writes the same field on the UI thread, so both
                // hold LOCK and check's reset is not lost.
                synchronized(LOCK) {
                    tick = new Integer(tick.intValue() + 1);
                }
                // Views may only be changed on the UI thread, so the button update is posted there
                // from the timer thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // re-enable the check button every 5 seconds
                        Button checkBtn = (Button) findViewById(R.id.checkBtn);

                        // check resets tick to 0, so ticks 1 to 4 leave the button disabled and
                        // tick 5, about five seconds after the click, enables it. Later multiples
                        // of 5 enable a button that is already enabled, which changes nothing.
                        if (tick.intValue() % 5 == 0) {
                            checkBtn.setEnabled(true);
                        }
                    }
                });
            }
        }, 0, 1 * 1000);    // = 1000 millis = 1 seconds (delay, period)
    }

    // a failed request's error; else the result without its first 5 and last 6 characters, or whole
    // when it is under 11 characters, too short for that range
    private static String shownAnswer(Exception e, String result) {
        return e != null ? e.toString() : result.length() < 11 ? result : result.substring(5, result.length() - 6);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myTimer.cancel();
    }

    /**
     * Pushes the results in the output textview
     */
    public void check(View v) {
        synchronized(LOCK) {
            final Button checkBtn = (Button) findViewById(R.id.checkBtn);

            // The button is disabled here and re-enabled only by the timer, which limits checks to
            // roughly one every five seconds.
            checkBtn.setEnabled(false);
            // Restarts the five-second count from this click. See the modulo test in the timer.
            tick = new Integer(0);

            // This covers only the work done now: reading the extra, encoding the host and queuing
            // the requests. An exception thrown later inside a callback is not caught here.
            try {
                // Get the Intent that started this activity and extract the string
                Intent intent = getIntent();
                // Without the extra nothing is queued, and the button stays disabled until the
                // timer's next multiple of 5.
                if (intent.hasExtra("myExtra")) {
                    final TextView target = (TextView) findViewById(R.id.target);
                    final TextView output = (TextView) findViewById(R.id.output);

                    String message = intent.getStringExtra("myExtra");
                    // Shows the host as typed. Only the query string below uses the encoded form.
                    target.setText("Target host: " + message);

                    // The pattern puts a 24-hour time first, then the date with the day before the
                    // month.
                    String tStamp = new SimpleDateFormat("HH:mm:ss - dd/MM/yyyy").format(new Date());
                    // initial message in the output window
                    output.setText("DNS query(s) initiated at: " + tStamp + "\n\n\n");


                    // build the request string for the DNS query; every query below uses the same request
                    String host = URLEncoder.encode(String.valueOf(message), "UTF-8");
                    // Encoding keeps spaces or & in the host from breaking the query, so "my
                    // host&x" becomes "my+host%26x". String.valueOf turns a null message into the
                    // text "null".
                    String queryString = webApiUrl() + "?host=" + host + "&ns=" + "8.8.8.8";

                    // Google Public DNS
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                            // Requests are queued without waiting, so responses arrive in any
                            // order and are listed in arrival order, not block order. The body
                            // drops the first 5 and last 6 characters of the response. For
                            // example, a 40-character result keeps indexes 5 to 33, which is 29
                            // characters. shownAnswer also covers failed requests and short results.
                            @Override
                        public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            // This only appends. The setText in check clears the view, and a
                            // response from an earlier check that arrives after that still lands
                            // below the new header.
                            output.append(  "[US] Google Public DNS " + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // Greensoft Public DNS
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                                // This uses the same trimming and range rule as the Google Public
                                // DNS block. Only the label differs, here and in every block
                                // below.
                                @Override
                            public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append(  "[RO] Greensoft Public DNS " + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // Level3 Public DNS
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                            public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append(  "[US] Level3 Public DNS " + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // Verisign Public DNS
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                            public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append(  "[US] Verisign Public DNS " + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // Quad9 Public DNS
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                            public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append(  "[US] Quad9 Public DNS " + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // DNSWatch Public DNS #1
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                            public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append(  "[DE] DNSWatch Public DNS #1 " + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // DNSWatch Public DNS #2
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                            public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append(  "[DE] DNSWatch Public DNS #2 " + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // Comodo Secure Public DNS
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                            public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append(  "[US] Comodo Secure Public DNS " + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // OpenDNS Public DNS
                    Ion.with(getApplicationContext()).load(queryString).asString()
                             .setCallback(new FutureCallback<String>() {
                                 @Override
                             public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append(  "[US] OpenDNS Public DNS " + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // FreeDNS Public DNS
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                                 @Override
                            public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append(  "[DE] FreeDNS Public DNS " + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // Yandex Public DNS
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                            public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append(  "[RU] Yandex Public DNS " + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // EasyNet Public DNS
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                            public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append(  "[IT] EasyNet Public DNS " + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // Khayal Public DNS
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                            public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append(  "[PK] Khayal Public DNS " + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // Pacenet-India Public DNS
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                            public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append(  "[IN] Pacenet-India Public DNS " + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // 114DNS (CHINA) Public DNS
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                            public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append(  "[CH] 114DNS (CHINA) Public DNS " + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // RapidEyeConsulting Public DNS
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                            public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append(  "[CA] RapidEyeConsulting Public DNS" + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // BrasilTelecom Public DNS
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                            public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append(  "[BR] BrasilTelecom Public DNS" + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // Malaysia Unknown Provider Public DNS
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                            public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append(  "[MY] Malaysia Unknown Provider" + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // ZTO.NZ Public DNS
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                            public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append(  "[NZ] ZTO.NZ Public DNS" + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // RDS&RCS Primary DNS
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                            public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append(  "[RO] RDS&RCS Primary DNS" + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // RDS&RCS Secondary DNS
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                            public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append(  "[RO] RDS&RCS Secondary DNS" + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // Romtelecom Primary DNS
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                            public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append(  "[RO] Romtelecom Primary DNS" + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // Romtelecom Secondary DNS
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                            public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append(  "[RO] Romtelecom Secondary DNS" + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // UPC Primary DNS ~ ASTRAL
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                            public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append(  "[RO] UPC Primary DNS ~ ASTRAL" + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // UPC Secondary DNS ~ ASTRAL
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                            public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append(  "[RO] UPC Secondary DNS ~ ASTRAL" + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // Vodafone RO ~ NS1
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                            public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append(  "[RO] Vodafone RO ~ NS1" + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // Vodafone RO ~ NS2
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                            public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append(  "[RO] Vodafone RO ~ NS2" + "\n");
                            output.append( html + "\n" );
                        }
                    });



                    // Vodafone RO via XNET.RO
                    Ion.with(getApplicationContext()).load(queryString).asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                            public void onCompleted(Exception e, String result) {
                            // print the info in the output textview;
                            String html = shownAnswer(e, result);
                            output.append( "[RO] Vodafone RO via XNET.RO" + "\n");
                            output.append( html + "\n" );
                        }
                    });

                }
            } catch (Exception wow) {
                // show the error in a pop-up
                Toast.makeText(this, wow.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }


}
