package com.teldelor.devro.tamir01;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs {
	static AlertDialog createAboutDialog(final Context context) {
		final String appName = context.getString(R.string.app_name);
        final String title = context.getString(R.string.about_dialog_title, appName);
        // The same themed context inflates the layout and later builds the dialog, so both use the
        // AboutDialog style.
        final Context layoutContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        final View layout = View.inflate(layoutContext, R.layout.about_dialog, null);

        // Load the app version, developer, copyright, andromo information
        TextView textView;    
        textView = (TextView) layout.findViewById(R.id.app_version);
        // The format result goes through Html.fromHtml, so the resource string may carry markup;
        // if the version lookup failed, the slot is filled with an empty string.
        if (textView != null) textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        textView = (TextView) layout.findViewById(R.id.app_developer);
        // This is the only text view here that is also made visible; the others keep the
        // visibility the layout gives them.
        if (textView != null) { textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Sample Studio</b>"))); textView.setVisibility(View.VISIBLE); }
        textView = (TextView) layout.findViewById(R.id.build_version);
        if (textView != null) textView.setText(context.getString(R.string.about_dialog_build_version, "4.6.1/334"));
        textView = (TextView) layout.findViewById(R.id.copyright);
        if (textView != null) textView.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        
        View view;
        view = layout.findViewById(R.id.about_separator);
        if (view != null) view.setVisibility(View.VISIBLE);
        view = layout.findViewById(R.id.about_andromo);
        if (view != null) view.setVisibility(View.GONE);
        view = layout.findViewById(R.id.andromo_logo);
        if (view != null) view.setVisibility(View.GONE);
        view = layout.findViewById(R.id.andromo_banner);
        if (view != null) view.setVisibility(View.GONE);

        // Hide the custom about dialog text
        textView = (TextView) layout.findViewById(R.id.custom_text);
        if (textView != null) textView.setVisibility(View.GONE);
        
        Analytics.initialize();
        view = layout.findViewById(R.id.analytics_notice);
        if (view != null) view.setVisibility(View.GONE);
		
		// The OK button has a null listener, so pressing it only dismisses the dialog.
		return new AlertDialog.Builder(layoutContext)
	        .setTitle(title)
	        .setView(layout)
	        .setPositiveButton(android.R.string.ok, null)
	        .setIcon(R.drawable.ic_launcher_icon)
	        .create();
	}
	
    /**
     * Returns this package's versionName, or an empty string when the package lookup throws
     * NameNotFoundException.
     */
    private static String getAppVersion(Context context) {
        String version = "";
        final PackageManager pm = context.getPackageManager();
        try {
            final PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {}
        return version;
    }
	
}
