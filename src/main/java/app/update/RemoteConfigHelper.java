/*
 * Wraps Firebase Remote Config in a lazily created singleton and turns three JSON-string
 * parameters into dialogs. fetchConfig must run first, because remoteConfig stays null until then,
 * getConfigValue returns null and every check method does nothing. The fetch completes
 * asynchronously and only then activates new values, so a check called right after fetchConfig
 * reads whatever values are active at that moment. Each check method parses one parameter and,
 * when it parses (and for two of them is flagged), builds and shows a dialog.
 */
package app.update;

import android.content.Context;
import android.util.Log;

import app.dialogs.SpecialAdDialog;
import app.dialogs.UpdateAppDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigHelper {
    private static RemoteConfigHelper instance;
    private FirebaseRemoteConfig remoteConfig;

    private RemoteConfigHelper() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards, so
     * remoteConfig is shared by all callers.
     */
    public static RemoteConfigHelper getInstance() {
        if (instance == null) {
            instance = new RemoteConfigHelper();
        }
        return instance;
    }

    /**
     * Both helpers construct a new dialog on every call.
     */
    private void showSpecialAdDialog(Context context, String title, String message, String packageName, String icon, String bigBanner, String buttonName) {
        new SpecialAdDialog(context, title, message, packageName, icon, bigBanner, buttonName).show();
    }

    private void showUpdateDialog(Context context, String title, String message, String packageName, String update, boolean showClose) {
        new UpdateAppDialog(context, title, message, packageName, update, showClose).show();
    }


    /**
     * Null means fetchConfig has not run yet. After that, Firebase returns the active value as a
     * string, empty when the key has none, and the check methods skip both null and empty.
     */
    public String getConfigValue(String key) {
        if (remoteConfig != null) {
            return remoteConfig.getString(key);
        } else {
            return null;
        }
    }

    /**
     * Each call reassigns remoteConfig, reapplies a 12-hour minimum fetch interval and starts a
     * fetch. The settings call is asynchronous and is not awaited before fetching.
     */
    public void fetchConfig(boolean isFetchShow) {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Twelve hours is passed as 43200 seconds.
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(12)).build();

        remoteConfig.setConfigSettingsAsync(settings);

        Log.e("isFetchShow", "isFetchShow " + isFetchShow);
        // The two branches differ only in calling fetch(0) or fetch(). Their completion handlers
        // are identical.
        if (isFetchShow) {
            // fetch(0) uses a zero cache expiry and so ignores the 12-hour interval, while fetch()
            // below honors it.
            remoteConfig.fetch(0).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        // Activation makes the fetched values visible to getConfigValue. On
                        // failure, the previously active values stay in place.
                        remoteConfig.activate();
                        Log.d("FirebaseRemoteConfig", "Config params updated");
                    } else {
                        Log.d("FirebaseRemoteConfig", "Fetch Failed");
                    }
                }
            });
        } else {
            remoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        remoteConfig.activate();
                        Log.d("FirebaseRemoteConfig", "Config params updated");
                    } else {
                        Log.d("FirebaseRemoteConfig", "Fetch Failed");
                    }
                }
            });
        }
    }

    /**
     * Expects title, message, buttonName and package. Unlike the other checks, it has no
     * isDialogShow flag, so any value that parses shows the dialog, with showClose false. A
     * missing field throws JSONException, which is printed, and no dialog is shown.
     */
    public void checkForceUpdate(Context context) {
        String config = getConfigValue("force_update");
        if (config != null && config.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(config);
                String title = jsonObject.getString("title");
                String message = jsonObject.getString("message");
                String buttonName = jsonObject.getString("buttonName");
                String packageName = jsonObject.getString("package");
                // buttonName is passed as the dialog's update argument.
                showUpdateDialog(context, title, message, packageName, buttonName, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void checkNormalUpdate(Context context) {
        String config = getConfigValue("normal_update");
        if (config != null && config.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(config);
                // getBoolean throws when isDialogShow is absent, so a missing flag also ends in
                // the catch. Only true leads to a dialog, here with showClose true.
                boolean isDialogShow = jsonObject.getBoolean("isDialogShow");
                if (isDialogShow) {
                    String title = jsonObject.getString("title");
                    String message = jsonObject.getString("message");
                    String buttonName = jsonObject.getString("buttonName");
                    String packageName = jsonObject.getString("package");
                    showUpdateDialog(context, title, message, packageName, buttonName, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads six string fields, and appName and appDesc become the dialog's title and message. If
     * any one field is missing, the whole check is abandoned.
     */
    public void checkSpecialAd(Context context) {
        String config = getConfigValue("special_ad");
        if (config != null && config.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(config);
                boolean isDialogShow = jsonObject.getBoolean("isDialogShow");
                if (isDialogShow) {
                    String appName = jsonObject.getString("appName");
                    String appDesc = jsonObject.getString("appDesc");
                    String packageName = jsonObject.getString("package");
                    String appIcon = jsonObject.getString("appIcon");
                    String appBigBanner = jsonObject.getString("appBigBanner");
                    String buttonName = jsonObject.getString("buttonName");
                    showSpecialAdDialog(context, appName, appDesc, packageName, appIcon, appBigBanner, buttonName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
