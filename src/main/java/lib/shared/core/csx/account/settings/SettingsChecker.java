package lib.shared.core.csx.account.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.csx.calutil.SignInGateway.CsxAuth;

import app.shared.core.functions.sns.login.AccountLinker;
import app.sideview.common.core.services.AppServices;
import app.sideview.common.core.session.SessionManager;

/**
 * The sign-in state of the account on this device: signed in while a CSX id is registered
 * (AppServices), and whether the service reported the account expired.
 */
public class SettingsChecker implements AccountLinker {
    private static final String PREFS = "sns_account_settings";
    private static final String KEY_ACCOUNT_EXPIRED = "account_expired";

    private final Context context;

    public SettingsChecker(Context context) {
        this.context = context;
    }

    private AppServices services() {
        return ((TvSideViewApplication) context.getApplicationContext()).getServices();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isLinked() {
        return !TextUtils.isEmpty(services().getCsxId());
    }

    public boolean isSignedIn() {
        return isLinked();
    }

    /**
     * The service's sign-in is no longer valid: the registered sign-in is forgotten, so the next
     * action signs in again.
     */
    public void clearAuth(CsxAuth service) {
        services().setCsxId(null);
        SessionManager.getInstance().clear();
    }

    public void setAccountExpired(boolean expired) {
        prefs().edit().putBoolean(KEY_ACCOUNT_EXPIRED, expired).apply();
    }
}
