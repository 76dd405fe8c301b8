/*
 * Shows a hospital introduction in a WebView, with two buttons that switch between a locally
 * cached HTML file and text fetched from a web service. onCreate shows a progress dialog and
 * displays the cached file if it exists. It also starts a thread that calls
 * SkhWebReference.AboutSKH() and then posts message 2, so the handler reloads the file on the UI
 * thread. The second button instead runs an AsyncTask that fetches an XML reply, takes either the
 * AboutSKHInformation text or the Error text, and wraps it in an HTML page. That page is shown
 * with a WebViewClient that hands tel, mailto and map links to other apps.
 */
package tw.com.zalvoza.skh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import tw.com.zalvoza.skh.common.SkhWebReference;

//關於醫院
public class AboutActivity extends Activity implements View.OnClickListener{
    Button btn1;
    Button btn2;
    WebView myWebView;
    File aboutSKHFile;
    ProgressDialog myDialog;

    /**
     * Used by the AsyncTask's doInBackground; the startup thread creates its own instance.
     */
    SkhWebReference skhWebReference = new SkhWebReference();

    private String m_Mode;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about_view);

        btn1 = (Button) findViewById(R.id.BtnDocSch);
        btn2 = (Button) findViewById(R.id.BtnOtherDoc);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        myWebView = (WebView) findViewById(R.id.WebView01);

        btn1.setTextColor(0xFF294276);
        btn2.setTextColor(Color.WHITE);

        // Cached page read by loadAboutSKHFile, which does nothing while the file is missing.
        aboutSKHFile = new File(SkhWebReference.FILE_PATH + "/AboutSKH.html");

        // Indeterminate dialog, dismissed in the thread's finally block so it closes even when the
        // call throws.
        myDialog = ProgressDialog.show(this, null, "資料載入中", true);
        new Thread() {

            @Override
            public void run() {
                try {
                    SkhWebReference showWebReference = new SkhWebReference();
                    Message m1 = new Message();
                    m1.what = 1;
                    // The handler takes no action for what 1; only what 2 triggers a reload.
                    progressHandler.sendMessage(m1);
                    showWebReference.AboutSKH();
                    Message m2 = new Message();
                    m2.what = 2;
                    progressHandler.sendMessage(m2);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    myDialog.dismiss();
                }

            }

        }.start();
        // Shows whatever is already cached right away; the handler shows it again once the
        // background call has finished.
        loadAboutSKHFile();
    }



    private void loadAboutSKHFile() {
        if (aboutSKHFile.exists()) {
            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader bufferedReader = null;
            try {
                // If reading fails partway, the lines read so far are still displayed.
                bufferedReader = new BufferedReader(new FileReader(aboutSKHFile));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                    stringBuilder.append('\n');
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String about = stringBuilder.toString();
            String data = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
                    "<html xmlns=\"http://www.w3.org/1999/xhtml\">" +
                    "<head>" +
                    "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
                    "<title>關於我們</title>" +
                    "<link rel=\"stylesheet\" href=\"file:///android_asset/about_style.css\"" +
                    " media=\"all\"/>" +
                    "</head>" +
                    "<body>" +
                    "<h1>醫院介紹</h1>" +
                    "<p>";
            data = data.concat(about).concat("<br/><img src=\"file:///android_asset/host_build.png\" width=\"300\"/>");
            data = data.concat("</body></html>");
            myWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
            Log.v("loadData", data);
        }
    }

    /**
     * Created during construction on the UI thread, so handleMessage runs there and may touch
     * myWebView; returning false lets Handler's own empty handleMessage run as well.
     */
    Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 2) {
                Log.v("handleMessage2", msg.what + "");
                loadAboutSKHFile();
            } else if (msg.what == 3) {
                Log.v("handleMessage3", msg.what + "");

            }
            return false;
        }
    });
    @Override
    public void onClick(View v) {
        // The pressed button gets dark blue text and the wt115 background, while the other gets
        // white text and bg115; button 1 shows the cached file, and button 2 fetches live data.
        if (v == btn1) {
            btn1.setTextColor(0xFF294276);
            btn2.setTextColor(Color.WHITE);
            Drawable btn1Bg;
            Drawable btn2Bg;

            // ver 5.0和之後的版本會用到
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btn1Bg = getResources().getDrawable(R.drawable.wt115, null);
                btn2Bg = getResources().getDrawable(R.drawable.bg115, null);
            }
            // 相容之前的版本
            else {
                btn1Bg = getResources().getDrawable(R.drawable.wt115);
                btn2Bg = getResources().getDrawable(R.drawable.bg115);
            }
            btn1.setBackground(btn1Bg);
            btn2.setBackground(btn2Bg);
            loadAboutSKHFile();
        } else if (v == btn2) {
            btn2.setTextColor(0xFF294276);
            btn1.setTextColor(Color.WHITE);
            Drawable btn2Bg;
            Drawable btn1Bg;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btn2Bg = getResources().getDrawable(R.drawable.wt115, null);
                btn1Bg = getResources().getDrawable(R.drawable.bg115, null);
            } else {
                btn2Bg = getResources().getDrawable(R.drawable.wt115);
                btn1Bg = getResources().getDrawable(R.drawable.bg115);
            }
            btn2.setBackground(btn2Bg);
            btn1.setBackground(btn1Bg);
            // A fresh task is created on each click because an AsyncTask instance can run only
            // once.
            GetAboutskhInfoAsyncTask getAboutskhInfoAsyncTask = new GetAboutskhInfoAsyncTask();
            getAboutskhInfoAsyncTask.execute();
        }

    }

    /**
     * 非同步取得資訊
     */
    private class GetAboutskhInfoAsyncTask extends AsyncTask<Void, Void, String> {
        private static final String TAG = "GetAboutskhInfoAsyncTask";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the UI thread; the returned XML string is passed to onPostExecute.
            return skhWebReference.getAboutSkhInfo();
        }

        @SuppressLint("SetJavaScriptEnabled")

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                SAXReader reader = new SAXReader();
                // 不解析外部實體
                reader.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        // Any entity such as a DTD resolves to empty input, so nothing is fetched
                        // during parsing.
                        return new InputSource(new StringReader(""));
                    }
                });
                // A malformed reply throws DocumentException, which is caught below and leaves the
                // WebView unchanged.
                Document document = reader.read(new StringReader(result));
                Element app_xml = document.getRootElement();
                String Error = app_xml.elementText("Error");
                // An error reply has no Output, or an empty one: its Error text is shown instead.
                Element detail = app_xml.element("Output") == null ? null : app_xml.element("Output").element("DetailInformation");
                String aboutSKHInformationHtml = detail == null ? Error : detail.elementText("AboutSKHInformation");
                // Any "]]>" sequences are removed from the text before it becomes the page body,
                // followed by the building picture.
                String html = "<!doctype html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/><title>關於我們</title><link rel=\"stylesheet\" href=\"about_style.css\" media=\"all\"/></head>" +
                        "<body>" + aboutSKHInformationHtml.replace("]]>", "")
                        + "</p><img src=\"file:///android_asset/host_build.png\" width=\"300\"/>"
                        + "<br/><br/><br/></body></html>";
                myWebView.getSettings().setJavaScriptEnabled(true);
                WebViewClient mWebClient = new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Uri uri = Uri.parse(url);
                        // getScheme returns the scheme without a colon, so this tests whether it
                        // is a prefix of "tel:"; for example, "tel:0212" gives "tel", which is
                        // true.
                        boolean isTel = "tel:".startsWith(uri.getScheme());
                        boolean isMail = "mailto:".startsWith(uri.getScheme());
                        // Any URL containing "maps" anywhere counts as a map link and is opened
                        // with ACTION_VIEW.
                        boolean isMap = url.contains("maps");

                        if (isTel) {
                            startActivity(new Intent("android.intent.action.CALL").setData(uri));
                        }
                        if (isMail) {
                            startActivity(new Intent("android.intent.action.SENDTO").setData(uri));
                        }
                        if (isMap) {
                            startActivity(new Intent("android.intent.action.VIEW").setData(uri));
                        }
                        // Returning true stops the WebView from loading the link itself; all other
                        // links load inside the WebView.
                        return isTel || isMail || isMap;
                    }
                };

                myWebView.setWebViewClient(mWebClient);
                myWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            } catch (DocumentException e) {
                e.printStackTrace();
            }
        }
    }
}
