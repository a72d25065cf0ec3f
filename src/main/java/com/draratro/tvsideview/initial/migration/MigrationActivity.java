/*
 * Starts a MigrationTask as soon as the base class asks for migration to be prepared. On
 * completion it forwards the original intent's extras, action and data to LauncherActivity and
 * finishes. An abort does nothing here.
 */
package com.draratro.tvsideview.initial.migration;

import android.content.Intent;

import com.draratro.tvsideview.functions.LauncherActivity;

import tvs.app.core.initial.base.BaseMigrationActivity;
import tvs.app.core.initial.migration.MigrationTask;

public class MigrationActivity extends BaseMigrationActivity {

    @Override
    public void prepareMigration() {
        startMigration(new MigrationTask());
    }

    @Override
    public void onMigrationCompleted() {
        Intent intent = new Intent(this, LauncherActivity.class);
        intent.putExtras(getIntent());
        intent.setAction(getIntent().getAction());
        intent.setData(getIntent().getData());
        startActivity(intent);
        finish();
    }

    @Override
    public void onMigrationAborted() {
        // Nothing to do.
    }
}
