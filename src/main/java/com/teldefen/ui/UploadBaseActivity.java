/*
 * Base activity for screens whose layouts contain an upload indicator. On every resume it looks up
 * the indicator views and installs a new listener in a static field. As a result, the activity
 * resumed most recently receives upload events. Start events show a file count, and completion
 * hides the indicator.
 */
package com.teldefen.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.OnFileUploading;
import com.teldefen.R;

public class UploadBaseActivity extends AppCompatActivity {
    /**
     * Static, so a single listener serves the whole process. Each onResume replaces it with one
     * bound to the current activity's views.
     */
    public static OnFileUploading onFileUploading;
    public TextView tvNumberOfFile;
    public LinearLayout llUploading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        // The lookup happens in onResume, after the subclass has set its content view. It yields
        // null when the layout lacks the indicator, which the handlers check.
        llUploading = (LinearLayout) findViewById(R.id.upload_indicator);
        tvNumberOfFile = (TextView) findViewById(R.id.tvNoOfFiles);

        onFileUploading = new OnFileUploading() {
            @Override
            public void OnFileUploadStart(String count) {
                if (llUploading != null) {
                    // The count arrives as text and is parsed. A non-numeric value throws
                    // NumberFormatException. "0" leaves the indicator as it was, "1" gives "1 file
                    // uploading", and "3" gives "3 files uploading".
                    switch (Integer.parseInt(count)) {
                        case 0:

                            break;

                        case 1:
                            tvNumberOfFile.setText(count + " file uploading");
                            llUploading.setVisibility(View.VISIBLE);

                            break;

                        default:
                            tvNumberOfFile.setText(count + " files uploading");
                            llUploading.setVisibility(View.VISIBLE);

                            break;
                    }
                }


            }

            @Override
            public void OnFileUploadError() {

            }

            @Override
            public void OnFileUploaded() {
                if (llUploading != null) {
                    llUploading.setVisibility(View.GONE);
                }

            }
        };


        super.onResume();

    }
}
