/*
 * The settings screen turns on Crashlytics reporting and shows the settings layout with an up
 * arrow and a title. Tapping the change-password row opens ChangePasswordActivity. The toolbar's
 * home button acts as back.
 */
package com.quameria.activites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.quameria.R;
import com.quameria.utils.Constants;
import com.quameria.utils.ErrorLogger;

import io.fabric.sdk.android.Fabric;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_settings);

        try {
            // getSupportActionBar returns null when the theme provides no action bar; the catch
            // keeps the screen usable in that case and logs the failure only in debug builds.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.settings);
        } catch (Exception ex) {
            if (Constants.isDebug)
                ErrorLogger.ErrorLog(ex, "onCreate", getLocalClassName(),
                        "Setting Action Bar Settings");
            ex.printStackTrace();
        }

        findViewById(R.id.tv_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, ChangePasswordActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                // Returning false leaves any other menu item to the default handling.
                return false;
        }
    }
}
