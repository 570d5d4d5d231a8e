/*
 * Shows nothing: on creation it returns RESULT_OK, passes back the launching intent as result
 * data, and finishes at once.
 */
package com.cysario.player.utils.provisioningmode;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AdminPolicyComplianceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
