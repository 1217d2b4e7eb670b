/*
 * Shows the app's version name and a link to the privacy policy. While it is attached it keeps
 * GeneralActivity.fragment_attached true, a static flag that other screens share.
 */
package com.selmeTra;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** The information screen (version and privacy policy) as a fragment of the home screen. */
public class Information_Fragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String s);
    }

    public static Information_Fragment getInstance() {
        return new Information_Fragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Sets a static flag, so the value is shared by every activity in the process.
        GeneralActivity.fragment_attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        GeneralActivity.fragment_attached = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_information, container, false);
        // If the package lookup fails, the title stays empty.
        String version = "";
        try {
            version = "Version : " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName + "\n";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.title)).setText(version);
        view.findViewById(R.id.link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the policy URL to whatever app handles ACTION_VIEW, usually a browser.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(InformationActivity.URL)));
            }
        });
        return view;
    }
}
