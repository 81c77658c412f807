/*
 * Lets the user enter or correct a download's URL and name, both prefilled from the launching
 * intent, and passes them to Mp4Service as a start command. OK checks the URL first and keeps the
 * screen open when it is invalid. OK with a valid URL and Cancel both close the screen.
 */
package com.dorbevia.mp4.video.downloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorbevia.mp4.video.downloader.helper.MyIntents;
import com.dorbevia.mp4.video.downloader.helper.util.Util;

/**
 * Adds a download by hand, prefilled from the URL and NAME extras.
 */
public class AddDownloadActivity extends AppCompatActivity implements View.OnClickListener {
    EditText urlField;
    EditText nameField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activoty_add_download);
        urlField = (EditText) findViewById(R.id.add_url);
        nameField = (EditText) findViewById(R.id.add_name);
        // A missing extra gives null, which leaves the field empty.
        urlField.setText(getIntent().getStringExtra(MyIntents.URL));
        nameField.setText(getIntent().getStringExtra(MyIntents.NAME));
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    /**
     * OK hands a valid URL and its name to Mp4Service; an empty name becomes the URL's file name.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            String url = urlField.getText().toString().trim();
            if (!Util.isValidUrl(url)) {
                Toast.makeText(this, R.string.invalid_url, Toast.LENGTH_SHORT).show();
                return;
            }
            String name = nameField.getText().toString().trim();
            if (name.isEmpty())
                name = Uri.parse(url).getLastPathSegment();
            // The URL and the final name travel to the service as extras under the same keys this
            // screen reads them from.
            Intent intent = new Intent(this, Mp4Service.class);
            intent.setAction(MyIntents.SERVICE_ACTION);
            intent.putExtra(MyIntents.URL, url);
            intent.putExtra(MyIntents.NAME, name);
            startService(intent);
        }
        // Reached after a download is started or on Cancel; the invalid-URL case returned above,
        // so that screen stays open for correction.
        finish();
    }
}
