/*
 * Shows the privacy policy text, read from the asset named private_comment, in a TextView that
 * scrolls through ScrollingMovementMethod.
 */
package com.jallelix.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PrivateContentActivity extends Activity {
    private TextView tvMessage;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_private_content);
        tvMessage= (TextView) findViewById(R.id.tv_message);
        tvMessage.setText(getContent());
        tvMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
        super.onCreate(savedInstanceState);
    }

    private String getContent() {
        try (InputStream is = getAssets().open("private_comment");
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is))) {
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                // Every line, the last one included, gets a trailing newline; the reader decodes
                // with the platform default charset, which is UTF-8 on Android.
                sb.append(line).append("\n");
            }
            return sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when opening or reading fails; setText then receives null and shows no
        // text.
        return null;
    }
}
