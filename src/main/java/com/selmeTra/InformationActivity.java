/*
 * Shows an information screen with the app version and a link that opens a web page. onCreate sets
 * up the bars and title through helpers from GeneralActivity, reads versionName from the package
 * manager into the title view, and then wires the link. The overloads that take a View set up the
 * action bar icon and title inside that view instead of the activity's own layout.
 */
package com.selmeTra;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmeTra.widgets.FontableTextView;

public class InformationActivity extends GeneralActivity {

    static String URL = "https://www.vendor.example/android/privacy_policy.html";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Gen_HideTitlebar();
        Gen_SetMainLayout(R.layout.fragment_information);
        Gen_HideBottombar();
        Gen_SetActionbarFirstIcon();
        Gen_SetActionbarTitle("Information", null);

        String version = "";

        try {

            // If the package lookup throws NameNotFoundException, version stays empty and the
            // title view shows an empty string.
            version = "Version : " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "\n";
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        ((FontableTextView) findViewById(R.id.title)).setText(version);

        final TextView link = (TextView)findViewById(R.id.link);

        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_VIEW with the parsed URI lets the system choose an app that can open the
                // page.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                startActivity(browserIntent);
            }
        });
    }

    @Override
    public void onCommunicationServiceConnected() {
    }

    /**
     * Makes the first action bar button visible inside the given view, sets the home icon and
     * attaches mHomeButton.
     */
    public void Gen_SetActionbarFirstIcon(View V) {

        V.findViewById(R.id.btn_first).setVisibility(View.VISIBLE);
        ((ImageView) V.findViewById(R.id.btn_first)).setImageResource(R.drawable.home_blanc);
        V.findViewById(R.id.btn_first).setOnClickListener(mHomeButton);
    }

    public void Gen_SetActionbarTitle(String Title, View.OnClickListener _function, View V) {


        V.findViewById(R.id.txtActionTitle).setVisibility(View.VISIBLE);

        // The title is upper-cased with the resource configuration's locale, so case rules follow
        // the app's language and not the JVM default.
        Configuration config = getResources().getConfiguration();

        ((TextView) V.findViewById(R.id.txtActionTitle)).setText(Title.toUpperCase(config.locale));
        ((TextView) V.findViewById(R.id.txtActionTitle)).setTextColor(getResources().getColor(R.color.text_header));
        V.findViewById(R.id.txtActionTitle).setOnClickListener(_function);
    }

    public void Gen_HideBottombar() {

        // Hides the bottom bar in this activity's own layout.
        findViewById(R.id.layoutBottombar).setVisibility(View.GONE);
    }
}
