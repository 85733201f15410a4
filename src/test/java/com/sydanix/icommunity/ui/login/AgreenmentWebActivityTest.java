/*
 * Starts the agreement screen with a file URL and a title as extras. It then checks that the
 * WebView loaded exactly that URL, that the header shows the title, and that the asset the URL
 * points to exists and is not empty.
 */
package com.sydanix.icommunity.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.sydanix.icommunity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class AgreenmentWebActivityTest {

    @Test
    public void showsTheAgreementAssetUnderItsTitle() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgreenmentWebActivity.class);
        intent.putExtra("web_content", "file:///android_asset/ServiceAgreement.html");
        intent.putExtra("title", "软件服务协议");
        // setup() drives create, start and resume, so the views are filled before the lookups
        // below.
        AgreenmentWebActivity activity = Robolectric.buildActivity(AgreenmentWebActivity.class, intent)
                .setup().get();

        WebView webView = (WebView) activity.findViewById(R.id.wv_web);
        assertEquals("file:///android_asset/ServiceAgreement.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("软件服务协议", ((TextView) activity.findViewById(R.id.header_title_tv)).getText().toString());
        InputStream page = activity.getAssets().open("ServiceAgreement.html");
        // read() gives -1 only at the end of the stream, so any other value proves the page has at
        // least one byte.
        assertTrue(page.read() != -1);
        page.close();
    }
}
