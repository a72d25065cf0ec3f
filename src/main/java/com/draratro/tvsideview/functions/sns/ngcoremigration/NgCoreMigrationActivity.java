/*
 * Shows the migration screen with a content fragment, an up button and a "not login" button. Each
 * onCreate records in AppSettings that the migration screen has been shown. A result for
 * REQUEST_CODE carrying code 200 closes the screen.
 */
package com.draratro.tvsideview.functions.sns.ngcoremigration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.widget.Button;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.TvSideViewActivity;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.phone.R;

public class NgCoreMigrationActivity extends TvSideViewActivity {
    public static final int REQUEST_CODE = 100;
    private static final String TAG = NgCoreMigrationActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ngcore_migration_activity);
        setupToolbar();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A recreated activity keeps its restored fragment; one is added only when none is there.
        if (getSupportFragmentManager().findFragmentById(R.id.ngcore_migration_main_content) == null) {
            setupFragment();
        }
        setupNotLoginButton();
        // The application object must be TvSideView, because the cast throws otherwise.
        TvSideView tvSideView = (TvSideView) getApplication();
        tvSideView.getAppSettings().setNgCoreMigrationShown(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult");

        if (requestCode == REQUEST_CODE) {
            // Only the combination of this screen's request code and result 200 finishes the
            // activity; any other result leaves it open.
            if (resultCode == 200) {
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setupFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        NgCoreMigrationFragment ngCoreMigrationFragment = new NgCoreMigrationFragment();
        ft.add(R.id.ngcore_migration_main_content, ngCoreMigrationFragment);
        // Allowing state loss lets the commit run even after the activity state has been saved, at
        // the cost of the transaction not being kept in that saved state.
        ft.commitAllowingStateLoss();
    }

    private void setupNotLoginButton() {
        Button notLogin = (Button) findViewById(R.id.ngcore_migration_not_login_btn);
        notLogin.setText(com.draratro.beamly.R.string.IDMR_TEXT_NOT_LOGIN);
        notLogin.setOnClickListener(new NotLoginClickListener(this));
    }
}
