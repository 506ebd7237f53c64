/*
 * Builds a full-screen promotion dialog from six strings given at construction. onCreate fills the
 * banner, icon, name and description views, and wires two controls: a close control that only
 * dismisses, and an install button that opens storeUrl through FileActions and then dismisses.
 * Each view is used only if the layout has it, so a missing view is skipped rather than filled.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beldetra.videotomp3.R;

import app.util.FileActions;

/*Encapsulates a Promotion Ad banner and user can install the promoted application by pressing install button*/
public class SpecialAdDialog extends Dialog {

    private Context context;
    private String appName, appDescription, storeUrl, buttonText, bannerUrl, iconUrl;

    public SpecialAdDialog(Context context, String appName, String appDescription, String storeUrl, String iconUrl, String bannerUrl, String buttonText) {
        super(context, R.style.FullScreenDialogStyle);
        this.context = context;
        this.appName = appName;
        this.appDescription = appDescription;
        this.storeUrl = storeUrl;
        this.buttonText = buttonText;
        this.bannerUrl = bannerUrl;
        this.iconUrl = iconUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_special_ad);

        TextView btnClose = findViewById(R.id.btnClose);
        if(btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        ImageView ivBanner = findViewById(R.id.ivAppBanner);
        if (ivBanner != null) {
            // An empty or null banner address hides the banner with GONE, so it takes no space.
            // The icon below has no such check and is loaded whatever iconUrl holds.
            if (!TextUtils.isEmpty(bannerUrl)) {
                // DiskCacheStrategy.ALL keeps both the downloaded image and its resized form on
                // disk, so a later showing can load it without the network.
                Glide.with(context).load(bannerUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivBanner);
            } else {
                ivBanner.setVisibility(View.GONE);
            }
        }

        ImageView ivIcon = findViewById(R.id.ivAppIcon);
        if (ivIcon != null) {
            Glide.with(context).load(iconUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivIcon);
        }

        TextView tvAppName = findViewById(R.id.tvAppName);
        if (tvAppName != null) {
            tvAppName.setText(appName);
        }

        TextView tvAppDesc = findViewById(R.id.tvAppDesc);
        if (tvAppDesc != null) {
            tvAppDesc.setText(appDescription);
        }

        Button btnInstall = findViewById(R.id.btnInstall);
        if (btnInstall != null) {
            btnInstall.setText(buttonText);
            btnInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileActions.openInStore(context, storeUrl);
                    dismiss();
                }
            });
        }
    }
}
