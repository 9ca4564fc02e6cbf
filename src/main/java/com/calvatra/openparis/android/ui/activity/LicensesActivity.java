/*
 * Shows a licenses page in a WebView. After the views are bound, afterView reads the licenses.html
 * asset and puts today's date, in the device's long format, into the {date} placeholder. It puts
 * the Google Play services license text into the {android-open-source-license} placeholder and
 * loads the result as inline HTML. The action-bar menu closes the screen from the home button or
 * opens an external website in a browser.
 */
package com.calvatra.openparis.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.log.LogWrapper;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;

@EActivity(R.layout.activity_licenses)
public class LicensesActivity extends Activity {

    @ViewById WebView licensesWebview;

    @AfterViews
    void afterView() {
        // Stays empty if the asset cannot be opened, so the WebView then shows an empty page.
        String licenses = "";
        try {
            // read everything from file
            InputStream input = getAssets().open("licenses.html");
            int size = input.available();
            byte[] buffer = new byte[size];
            input.read(buffer);
            input.close();

            // byte buffer into a string
            licenses = new String(buffer);

        } catch (IOException e) {
            LogWrapper.warning(this.getClass(), "Unable to find file '" + "licenses.html" + "'.");
        }

        // update date
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        String dateFormated = dateFormat.format(new Date());
        // replaceFirst takes a regex, so the braces are escaped, and only the first {date} is
        // replaced.
        licenses = licenses.replaceFirst("\\{date\\}", dateFormated);

        // complete android open source license body
        String openSourceSoftwareLicenseInfo = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(this);
        if (openSourceSoftwareLicenseInfo != null) {
            // quoteReplacement is needed because the license text may hold '$' or '\', which
            // replaceFirst would otherwise read as group references or escapes. When Play services
            // returns null, the placeholder stays in the page.
            licenses = licenses.replaceFirst("\\{android-open-source-license\\}", Matcher.quoteReplacement(openSourceSoftwareLicenseInfo));
        }

        // The page is passed as inline data, not from a URL, and as it is, so '#' and '%' stay text.
        licensesWebview.loadDataWithBaseURL(null, licenses, "text/html", "UTF-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True means the item was handled; only items not matched below take the superclass
        // result.
        boolean result = true;

        switch (item.getItemId()) {
        // The home (up) button closes this activity and returns to the previous screen.
        case android.R.id.home:
            finish();
            break;
        case R.id.action_ebiz_website:
            launchEbizWebsite();
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    private void launchEbizWebsite() {
        // The URL comes from a string resource, and ACTION_VIEW lets the system choose the app
        // that opens it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ebizUrl)));
        startActivity(browserIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
