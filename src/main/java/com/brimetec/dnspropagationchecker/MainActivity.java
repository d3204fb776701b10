package com.brimetec.dnspropagationchecker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

public class MainActivity extends AppCompatActivity implements
        AdapterView.OnItemSelectedListener{
    // search history
    private SharedPreferences settings;
    /**
     * Raw Set of host strings, loaded in onCreate and written back by savePrefs.
     */
    private Set history;

    // preferences file name
    public static final String PREFS_NAME = "PingBusPrefs";

    // key for recent searches array
    public static final String PREFS_SEARCH_HISTORY = "SearchHistory";


    /**
     * clear() removes every key in the PingBusPrefs file, not only the search history.
     */
    public void clearHistory(View v) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // the commit applies clear before the put, so the history is emptied before it is put
        history.clear();
        editor.putStringSet(PREFS_SEARCH_HISTORY, history);
        editor.clear();
        editor.commit();
        setAutoCompleteSource();
    }

    private void setAutoCompleteSource() {
        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.host);
        // toArray copies the current entries, so the adapter is a snapshot and must be rebuilt
        // after each addition, as addSearchInput does.
        ArrayAdapter adapter =
                new ArrayAdapter(this,
                        android.R.layout.simple_list_item_1, (String[]) history.toArray(new String[history.size()]));

        autoCompleteTextView.setAdapter(adapter);
    }

    /**
     * The comparison is exact, so "Example.com" and "example.com" become two entries. An empty
     * field is stored as an empty string.
     */
    private void addSearchInput(String input) {
        // don't store duplicates
        if (!history.contains(input)) {
            history.add(input);
            setAutoCompleteSource();
        }
    }

    private void savePrefs() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putStringSet(PREFS_SEARCH_HISTORY, history);
        editor.commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // restore preferences
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The empty-set default on first run keeps history non-null for contains, add and toArray.
        // The stored set belongs to the preferences and must not be changed, so history is a copy.
        history = new HashSet(settings.getStringSet(PREFS_SEARCH_HISTORY, new HashSet()));
        setAutoCompleteSource();

        // set OnKeyListener for the autocomplete entry to allow it to store
        // history information on enter press events
        final AutoCompleteTextView hostName = (AutoCompleteTextView) findViewById(R.id.host);
        hostName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN counts, so one ENTER press stores the host once, not once on
                // down and again on up. Returning true consumes the key.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    addSearchInput(hostName.getText().toString());
                    return true;
                }
                return false;
            }
        });

        ((AutoCompleteTextView) findViewById(R.id.host)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);


        String[] testDNS = {"Belgium", "France", "Italy", "Germany", "Spain"};
    }

    // save the search history when the activity stops
    @Override
    protected void onStop(){
        super.onStop();

        // This also runs for DNSCheck, which inherits it.
        savePrefs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.service_status:
                Intent intent = new Intent(this, Status.class);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Opens the DNS check for the entered host and stores the host in the search history.
     */
    public void checkHost(View view) {
        Toast.makeText(this, "DNS propagation can take up to 48 hours worldwide.", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(this, DNSCheck.class);
        AutoCompleteTextView editText = (AutoCompleteTextView) findViewById(R.id.host);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // The key must match the one DNSCheck reads with hasExtra and getStringExtra.
        intent.putExtra("myExtra", editText.getText().toString());

        // take care of the fake ENTER click event...
        BaseInputConnection fbic = new BaseInputConnection(editText, true);
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        // Only ACTION_DOWN is sent, the one action the key listener stores on.
        fbic.sendKeyEvent(enter);

        startActivity(intent);

        savePrefs();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String selectedItem = parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


}
