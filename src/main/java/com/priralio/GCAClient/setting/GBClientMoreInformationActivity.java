/*
 * Presents the "more information" menu, where each row opens another screen of the app or an
 * external web page, chosen by view id in onClick. The screen names itself for analytics in
 * onCreate. On every resume it sends an app-view hit with referral fields derived from the data
 * URI of the intent that launched it.
 */
package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.contacts.CountryCodeActivity;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.ui.ClientPhoneApp;

import java.util.Map;

public class GBClientMoreInformationActivity extends Activity implements View.OnClickListener
{
    private static final String TAG = GBClientMoreInformationActivity.class.getSimpleName();

    private ImageView mBackBtn;
    private LinearLayout mRateBtn;
    private LinearLayout mEventBtn;
    private LinearLayout mFaqBtn;
    private LinearLayout mServiceInfoBtn;
    private Context mContext;
    private LinearLayout mCSBtn;
    private LinearLayout mServiceBtn;
    private LinearLayout mGCHomePageLinkBtn;
    private LinearLayout mFaceBookLinkBtn;

    // Analytic의 파라미터 정의 하드코딩 않하기 위해서 사용.
    private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
    /**
     * Opened through ACTION_VIEW, so whichever installed app handles the link shows the page.
     */
    private final String GLOBALL_CALL_FACEBOOK_URL = "http://www.facebook.com/intlcall";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SettingUtil.applyLocale(this);
        mContext = getBaseContext();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_information);

        initViews();

        // Screen name for analytics
        ClientPhoneApp.getGaTracker().set("&cd", TAG);
    }

    private void initViews()
    {
        // Set top menu
        LinearLayout titleDefaultLayout = (LinearLayout)findViewById(R.id.title_bar);
        // Both backgrounds repeat horizontally: the title image across the bar and the pattern
        // across the main layout.
        Bitmap bitmapBasic = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
        BitmapDrawable bitmapDrawableBasic = new BitmapDrawable(bitmapBasic);
        bitmapDrawableBasic.setTileModeX(Shader.TileMode.REPEAT);
        titleDefaultLayout.setBackgroundDrawable(bitmapDrawableBasic);

        // Set background
        LinearLayout bgLayout = (LinearLayout)findViewById(R.id.main_layout);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_nation_3_pattern);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
        bgLayout.setBackgroundDrawable(bitmapDrawable);

        // The back button and every row share this activity as listener; onClick tells them apart
        // by id, so a new row needs both a listener here and a case there.
        mBackBtn = (ImageView)findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);

        mRateBtn = (LinearLayout)findViewById(R.id.info_rates_btn);
        mRateBtn.setOnClickListener(this);

        mEventBtn = (LinearLayout)findViewById(R.id.info_event_btn);
        mEventBtn.setOnClickListener(this);

        mFaqBtn = (LinearLayout)findViewById(R.id.info_faq_btn);
        mFaqBtn.setOnClickListener(this);

        mServiceInfoBtn = (LinearLayout)findViewById(R.id.info_service_info_btn);
        mServiceInfoBtn.setOnClickListener(this);

        mCSBtn = (LinearLayout)findViewById(R.id.info_cs_btn);
        mCSBtn.setOnClickListener(this);

        mServiceBtn = (LinearLayout)findViewById(R.id.service_info_btn);
        mServiceBtn.setOnClickListener(this);

        mGCHomePageLinkBtn = (LinearLayout)findViewById(R.id.gc_homepage_btn);
        mGCHomePageLinkBtn.setOnClickListener(this);

        mFaceBookLinkBtn = (LinearLayout)findViewById(R.id.gc_facebook_btn);
        mFaceBookLinkBtn.setOnClickListener(this);
    }

    /**
     * Passes the debug flag and message to LogHelper under this class's tag.
     */
    private static void log(boolean debug, String msg) {
        LogHelper.logMessage(debug, TAG, msg);
    }

    /**
     * Extracts referrer information from a {@code Uri}.
     *
     * @param uri
     *            a {@code Uri} passed in from a deep-linked URL
     */
    Map<String, String> getReferrerMapFromUri(Uri uri) {
        // For example, a URI carrying utm_source=news and utm_medium=mail yields those campaign
        // fields. A URI with no utm_source but authority h yields &cm referral and &cs h. A URI
        // with neither yields an empty map.
        MapBuilder paramsBuilder = new MapBuilder();

        // If no URI, return an empty Map.
        if (uri == null) {
            return paramsBuilder.build();
        }

        // Source is the only required campaign field. No need to continue if not present.
        if (uri.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null) {
            // MapBuilder.setCampaignParamsFromUrl parses Google Analytics campaign ("UTM")
            // parameters from a string URL into the builder.
            paramsBuilder.setCampaignParamsFromUrl(uri.toString());

            // If no source parameter, set authority to source and medium to "referral".
        } else if (uri.getAuthority() != null) {
            // &cm and &cs are the analytics campaign medium and campaign source keys.
            paramsBuilder.set("&cm", "referral");
            paramsBuilder.set("&cs", uri.getAuthority());
        }

        return paramsBuilder.build();
    }

    @Override
    public void onClick(View v)
    {
        // Computed on every click, though only the event row uses it; it uses the same mapping as
        // the service page: 0 gives kr, 1 and 5 give en, 2 gives jp, 3 gives cn, 4 gives vn, and
        // anything else gives an empty value.
        String langCode = "";
        switch(SettingUtil.getLocaleSet(mContext)) {
            case 0:
                langCode = "kr";
                break;
            case 1:
                langCode = "en";
                break;
            case 2:
                langCode = "jp";
                break;
            case 3:
                langCode = "cn";
                break;
            case 4:
                langCode = "vn";
                break;
            case 5:
                langCode = "en";
                break;
            default :
                langCode = "";
                break;
        }

        // Ids without a case here do nothing.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;

            case R.id.info_event_btn:
                // Opens in an external app rather than in this one, with lang choosing the page
                // language.
                Uri uri = Uri.parse("https://www.intlcall.example/wb/cmmn/Info.page" + "?lang=" + langCode + "&mobileYn=Y");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            break;

            case R.id.info_service_info_btn:
                Intent serviceInfoIntent = new Intent(this, GBClientMoreInfoServiceActivity.class);
                startActivity(serviceInfoIntent);
                break;
            case R.id.info_rates_btn:
                // The explicit class decides the target and the action string travels with the
                // intent; the fromInformation extra is set to true for the opened screen to read.
                final String MATCHING_NATION = "com.priralio.GCAClient.contacts.action.SELECT_NATION";
                Intent intent = new Intent(MATCHING_NATION);
                intent.setClass(this, CountryCodeActivity.class);
                intent.putExtra("fromInformation", true);
                startActivity(intent);
                break;

            case R.id.info_faq_btn:
                Intent faqIntent = new Intent(this, GBClientMoreInfoFAQActivity.class);
                startActivity(faqIntent);
                break;
            case R.id.service_info_btn:
                Intent moreService = new Intent(this, GBClientMoreServiceInfoActivity.class);
                startActivity(moreService);
                break;
            case R.id.info_cs_btn:
                Intent serviceCSIntent = new Intent(this, GBClientMoreInfoCustomerCenterSelectActivity.class);
                startActivity(serviceCSIntent);
                break;
            case R.id.gc_homepage_btn:
                Uri linkURI = Uri.parse("https://www.intlcall.example");
                startActivity(new Intent(Intent.ACTION_VIEW, linkURI));
                break;
            case R.id.gc_facebook_btn:
                Uri linkFbURI = Uri.parse(GLOBALL_CALL_FACEBOOK_URL);
                startActivity(new Intent(Intent.ACTION_VIEW, linkFbURI));
                break;
        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();


        // The data is null when the screen is started by a plain explicit intent, and
        // getReferrerMapFromUri then returns an empty map, so the hit carries only app-view
        // fields. A hit is sent on each resume, including on return from a child screen.
        Uri viewUri = getIntent().getData();
        log(false, "Tracking_URL : " + viewUri);
        MapBuilder referralParamsBuilder = MapBuilder.createAppView().setAll(getReferrerMapFromUri(viewUri));
        ClientPhoneApp.getGaTracker().send(referralParamsBuilder.build());
    }

    @Override
    protected void onStart() {
        super.onStart();

        log(true, "onStart()...");

    }
}
