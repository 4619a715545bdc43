/*
 * Robolectric tests that open each information screen through the view the app offers for it, then
 * check that screen's texts, the intents its rows start and how it reacts to stored settings,
 * installed packages and permissions. The tests use the Screens helpers throughout: next() gives
 * the activity the last click opened, started() gives the intent it started, s() resolves strings,
 * text, subtitle and shown read views, and screenFor opens a problem screen. setUp grants the
 * app's permissions before every test. Tests that change the Model singleton or the cached ROM
 * answer restore them in finally blocks, so later tests see the defaults.
 */
package com.orange.labs.diagmobile.main;

import static com.orange.labs.diagmobile.Screens.installActivity;
import static com.orange.labs.diagmobile.Screens.next;
import static com.orange.labs.diagmobile.Screens.s;
import static com.orange.labs.diagmobile.Screens.screenFor;
import static com.orange.labs.diagmobile.Screens.settle;
import static com.orange.labs.diagmobile.Screens.shown;
import static com.orange.labs.diagmobile.Screens.started;
import static com.orange.labs.diagmobile.Screens.subtitle;
import static com.orange.labs.diagmobile.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.orange.labs.diagmobile.AppStart;
import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.model.Constants;
import com.orange.labs.diagmobile.model.Model;
import com.orange.labs.diagmobile.model.ProblemVO;
import com.orange.labs.diagmobile.sdk.rom.RomOrangeApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The information screens, each opened from the view the app offers for it. */
@RunWith(RobolectricTestRunner.class)
public class InformationScreensTest {

    /**
     * Fresh application for each test, used to reach default preferences, the package manager and
     * the permission shadows.
     */
    private Application app;

    /**
     * Runs before every test, so each test starts with AppStart.PERMISSIONS granted; a test that
     * denies one does so after this.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(AppStart.PERMISSIONS); // the splash lets no one past without these
    }

    /**
     * Walks every row of the About screen reached from the main menu and checks the intent each
     * row starts: web pages carry "url" and "title" extras, the program row opens its own
     * activity, the apps row is a VIEW intent and the contact row is a mail chooser.
     */
    @Test
    public void aboutFromTheMenu() throws Exception {
        Activity main = AppStart.launch(null);
        // clickMenuItem returns false when no menu handled the item, so this also proves the item
        // exists and is wired.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_info));
        Activity about = next();
        assertTrue(about instanceof ActivityAbout);
        // The version line is the about_version format filled with app_versionName, not a value
        // read from the package.
        assertEquals(s(R.string.about_version, s(R.string.app_versionName)), text(about, R.id.about_version_textview));

        about.findViewById(R.id.terms_of_use_item).performClick();
        // ActivityWebView reads these "url" and "title" extras in the next test, so changing their
        // keys here breaks both tests.
        Intent terms = started();
        assertEquals(ActivityWebView.class.getName(), terms.getComponent().getClassName());
        assertEquals(s(R.string.about_terms_of_use_url), terms.getStringExtra("url"));
        assertEquals(s(R.string.about_terms_of_use), terms.getStringExtra("title"));
        about.findViewById(R.id.legal_info_item).performClick();
        assertEquals(s(R.string.about_legal_info_url), started().getStringExtra("url"));
        about.findViewById(R.id.improvement_pgr_item).performClick();
        assertEquals(ActivityImprovementProgram.class.getName(), started().getComponent().getClassName());
        about.findViewById(R.id.more_apps_item).performClick();
        Intent apps = started();
        assertEquals(Intent.ACTION_VIEW, apps.getAction());
        assertEquals(s(R.string.about_more_apps_url), apps.getDataString());

        about.findViewById(R.id.contact_us_item).performClick();
        // The mail intent is wrapped in a chooser, so its address and subject are read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(s(R.string.mailto_mail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Only the start of the subject is fixed; whatever follows the app name may vary.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(s(R.string.app_name)));
    }

    /**
     * Builds the web page from the very intent the About row produced, so the extras contract is
     * checked end to end, then checks back handling with and without page history.
     */
    @Test
    public void webViewLoadsItsPageAndBackWalksThePageHistoryFirst() throws Exception {
        Robolectric.buildActivity(ActivityAbout.class).setup().get().findViewById(R.id.terms_of_use_item).performClick();
        Intent intent = started();
        // With no history entry, back on this page finishes the activity.
        Activity page = Robolectric.buildActivity(ActivityWebView.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webView);
        assertEquals(s(R.string.about_terms_of_use_url), shadowOf(web).getLastLoadedUrl());
        assertEquals(s(R.string.about_terms_of_use), page.getTitle().toString());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        page.onBackPressed(); // on the first page: leaves
        assertTrue(page.isFinishing());

        // A new instance is needed because the first one is already finishing.
        page = Robolectric.buildActivity(ActivityWebView.class, intent).setup().get();
        web = page.findViewById(R.id.webView);
        shadowOf(web).pushEntryToHistory(s(R.string.about_legal_info_url)); // a link followed in the page
        page.onBackPressed();
        assertFalse(page.isFinishing());
        // With a history entry, back runs a history.back() script in the page instead of leaving,
        // and the test sees it as the last loaded URL.
        assertEquals("javascript:history.back();", shadowOf(web).getLastLoadedUrl());
        page.onBackPressed(); // a second time within 3 s: leaves
        assertTrue(page.isFinishing());
    }

    /**
     * Toggles the checkbox twice and rebuilds the screen after each tap, so the state is read back
     * from storage rather than from the same view. For example, with before false the expected
     * values are true, then false, which also leaves the flag as the test found it.
     */
    @Test
    public void improvementProgramCheckboxKeepsTheStatisticsFlag() throws Exception {
        Robolectric.buildActivity(ActivityAbout.class).setup().get().findViewById(R.id.improvement_pgr_item).performClick();
        Activity program = next();
        // The message is the improvement_text format filled with the app name.
        assertEquals(s(R.string.improvement_text, s(R.string.app_name)), text(program, R.id.improvement_message_textview));
        boolean before = ((CheckBox) program.findViewById(R.id.checkboxActivate)).isChecked();
        for (boolean expected : new boolean[] {!before, before}) {
            program.findViewById(R.id.checkboxActivate).performClick();
            // A fresh activity each round; the old one's checkbox is clicked first so the change
            // is stored before the rebuild.
            program = Robolectric.buildActivity(ActivityImprovementProgram.class).setup().get();
            assertEquals(expected, ((CheckBox) program.findViewById(R.id.checkboxActivate)).isChecked());
        }
    }

    /**
     * Reaches the contact screen from a problem's reboot resolution block. No client type is
     * stored yet, so the screen first asks which type applies.
     */
    @Test
    public void contactFromAProblemScreen() throws Exception {
        Activity problem = screenFor("TEL_SIM_UNREADABLE");
        ViewGroup block = problem.findViewById(R.id.generic_contact_after_reboot_resolution);
        assertTrue(block.isShown());
        block.getChildAt(block.getChildCount() - 1).performClick(); // component_contact
        Activity contact = next();
        // The screen starts under its generic title and switches to the type-specific title once a
        // type is chosen.
        assertEquals(s(R.string.title_activity_contact), contact.getTitle().toString());
        assertEquals(View.VISIBLE, shown(contact, R.id.contact_question_layout));
        ((ViewGroup) contact.findViewById(R.id.contact_question_layout)).getChildAt(1).performClick(); // Orange
        // The layout is read only after settle(), so work queued by the click has run.
        settle();
        assertEquals(s(R.string.title_activity_contact_orange), contact.getTitle().toString());
        assertEquals(View.VISIBLE, shown(contact, R.id.orange_contact_layout));
        assertEquals(View.VISIBLE, shown(contact, R.id.diag_code_layout));
        // The code row shows the diag code that ProblemVO derives from the problem id, not the id
        // itself.
        assertEquals(ProblemVO.getDiagCodeFromProblemId(app, "TEL_SIM_UNREADABLE"), text(contact, R.id.contact_diag_code_textview));
        // The wrong-type button swaps the shown layout to the other client type.
        contact.findViewById(R.id.contact_bad_client_type_button).performClick();
        settle();
        assertEquals(View.VISIBLE, shown(contact, R.id.sosh_contact_layout));
        assertEquals(View.GONE, shown(contact, R.id.orange_contact_layout));
    }

    /**
     * A stored client type picks the layout without asking, and the "problem_code" extra is shown
     * as given.
     */
    @Test
    public void contactClientTypeRules() throws Exception {
        String key = s(R.string.model_key_client_type);
        // commit() writes synchronously, so the value is there when the activity is created on the
        // next line.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, "sosh").commit();
        Activity contact = Robolectric.buildActivity(ActivityContact.class,
                new Intent(app, ActivityContact.class).putExtra("problem_code", "D01")).setup().get();
        assertEquals(View.VISIBLE, shown(contact, R.id.sosh_contact_layout));
        assertEquals(View.GONE, shown(contact, R.id.contact_question_layout));
        // For this client type the intro above the code uses its own wording.
        assertEquals(s(R.string.contact_sosh_code), text(contact, R.id.contact_diag_code_intro_textview));
        assertEquals("D01", text(contact, R.id.contact_diag_code_textview));
        contact.findViewById(R.id.contact_bad_client_type_button).performClick();
        settle();
        assertEquals(View.VISIBLE, shown(contact, R.id.orange_contact_layout));
        // Switching type through the button also rewrites the stored preference.
        assertEquals("orange", PreferenceManager.getDefaultSharedPreferences(app).getString(key, null));

        // a value that is neither type asks again; no code given, no code row
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, "other").commit();
        // Built without extras, so no problem code reaches the screen.
        contact = Robolectric.buildActivity(ActivityContact.class).setup().get();
        assertEquals(View.VISIBLE, shown(contact, R.id.contact_question_layout));
        ((ViewGroup) contact.findViewById(R.id.contact_question_layout)).getChildAt(2).performClick(); // Sosh
        settle();
        assertEquals(View.VISIBLE, shown(contact, R.id.sosh_contact_layout));
        assertEquals(View.GONE, shown(contact, R.id.diag_code_layout));
        assertEquals("sosh", PreferenceManager.getDefaultSharedPreferences(app).getString(key, null));
    }

    /**
     * Reaches the guarantee screen from the no-SIM check. Four yes taps, each followed by
     * settle(), walk the SIM cross-check to the leaf that shows the guarantee and contact block.
     */
    @Test
    public void guaranteeFromTheSimCrossCheckAndItsTwoDetails() throws Exception {
        Activity noSim = screenFor("TEL_NO_SIM");
        for (int i = 0; i < 4; i++) {
            noSim.findViewById(R.id.no_sim_yes_button).performClick();
            settle();
        }
        ViewGroup block = noSim.findViewById(R.id.guarantee_and_contact_no_reboot_layout);
        assertTrue(block.isShown());
        block.getChildAt(0).performClick(); // component_guarantee
        Activity guarantee = next();
        assertEquals(s(R.string.title_activity_guarantee), guarantee.getTitle().toString());
        // With the battery kind unset, as the next test's finally leaves it, the mobile row uses
        // the not-supported subtitle.
        assertEquals(s(R.string.guarantee_breakdown_mobile_item_subtitle_not_supported), subtitle(guarantee, R.id.guarantee_mobile_item));
        guarantee.findViewById(R.id.guarantee_mobile_item).performClick();
        Activity detail = next();
        assertEquals(s(R.string.guarantee_breakdown_mobile_item_title), detail.getTitle().toString());
        assertEquals(s(R.string.guarantee_breakdown_mobile_description), text(detail, R.id.guarantee_item_description));
        // The link is a Spanned text, so the test reads the URL from its first URLSpan rather than
        // from the visible text.
        Spanned link = (Spanned) ((TextView) detail.findViewById(R.id.guarantee_item_url)).getText();
        assertEquals("http://127.0.0.1:18082/guarantee.html", link.getSpans(0, link.length(), URLSpan.class)[0].getURL());

        guarantee.findViewById(R.id.guarantee_accessory_item).performClick();
        detail = next();
        assertEquals(s(R.string.guarantee_breakdown_accessory_item_title), detail.getTitle().toString());
        // With the battery kind unset, the accessory detail also uses the not-supported title.
        assertEquals(s(R.string.guarantee_breakdown_accessory_title_not_supported), text(detail, R.id.guarantee_item_title));
    }

    /**
     * The removable-battery flag in Model picks the guarantee texts: true gives the removable
     * forms, false the not-removable forms, and null the not-supported forms.
     */
    @Test
    public void guaranteeTextsFollowTheBatteryKind() throws Exception {
        Model model = Model.getInstance(app);
        try {
            model.updateRemovableBatteryData(true);
            // Rebuilt after each change of the flag, so the texts are read from a screen set up
            // under the new value.
            Activity guarantee = Robolectric.buildActivity(ActivityGuarantee.class).setup().get();
            assertEquals(s(R.string.guarantee_breakdown_mobile_item_subtitle_removable), subtitle(guarantee, R.id.guarantee_mobile_item));
            guarantee.findViewById(R.id.guarantee_accessory_item).performClick();
            Activity detail = next();
            assertEquals(s(R.string.guarantee_breakdown_accessory_title_removable), text(detail, R.id.guarantee_item_title));
            assertEquals(s(R.string.guarantee_breakdown_accessory_description_removable), text(detail, R.id.guarantee_item_description));

            model.updateRemovableBatteryData(false);
            guarantee = Robolectric.buildActivity(ActivityGuarantee.class).setup().get();
            assertEquals(s(R.string.guarantee_breakdown_mobile_item_subtitle_not_removable), subtitle(guarantee, R.id.guarantee_mobile_item));
            guarantee.findViewById(R.id.guarantee_accessory_item).performClick();
            assertEquals(s(R.string.guarantee_breakdown_accessory_title_not_removable), text(next(), R.id.guarantee_item_title));
        } finally {
            // Put back to null so later tests see the unknown battery kind they expect.
            model.updateRemovableBatteryData(null);
        }
    }

    /**
     * Opens network info from the internet assistance screen; the large text is the internet
     * variant, and the app line and icon point to a store page because the companion package is
     * not installed.
     */
    @Test
    public void networkInfoFromAssistanceAndItsLinkToTheIcm() throws Exception {
        Intent assistance = new Intent(app, ActivityAssistance.class).putExtra("component_id", Constants.ComponentId.internet);
        Robolectric.buildActivity(ActivityAssistance.class, assistance).setup().get()
                .findViewById(R.id.network_info_assistance_item).performClick();
        Activity screen = next();
        assertEquals(s(R.string.network_info_title), screen.getTitle().toString());
        assertEquals(s(R.string.network_info_internet_large_text), text(screen, R.id.large_textview));
        assertEquals(s(R.string.network_info_medium_text), text(screen, R.id.medium_textview));
        assertEquals(s(R.string.network_info_info), text(screen, R.id.info_textview));
        assertEquals(s(R.string.network_info_app_text_install, s(R.string.network_info_app_name)), text(screen, R.id.app_textview));
        screen.findViewById(R.id.app_imageview).performClick();
        // With the package absent, the icon opens its store details page rather than the app.
        assertEquals("market://details?id=com.orange.wifiorange", started().getDataString());

        // The ICM component on the same screen opens ActivityIcm.
        screen.findViewById(R.id.generic_icm_component).performClick();
        Activity icm = next();
        assertTrue(icm instanceof ActivityIcm);
        assertEquals(s(R.string.icm_text_1), text(icm, R.id.icm_text1_textview));
        assertEquals(s(R.string.icm_text_4), text(icm, R.id.icm_text4_textview));
    }

    /**
     * A screen given only a package name and no type still opens, with the app line hidden.
     */
    @Test
    public void textAndAppWithoutAType() throws Exception {
        Intent intent = new Intent(app, ActivityTextAndApp.class).putExtra("package_name", "com.example.app");
        Activity screen = Robolectric.buildActivity(ActivityTextAndApp.class, intent).setup().get();
        assertEquals(View.GONE, shown(screen, R.id.app_textview)); // no texts of its own
    }

    /**
     * Follows one screen through the companion app's states. Nothing installed gives the install
     * text; version 3.9, below the minimum, gives the update text; 4.10 gives the launch text with
     * the app label; a disabled app gives the disabled text.
     */
    @Test
    public void companionAppTileFollowsTheInstalledApp() throws Exception {
        Intent assistance = new Intent(app, ActivityAssistance.class).putExtra("component_id", Constants.ComponentId.voice);
        Activity voice = Robolectric.buildActivity(ActivityAssistance.class, assistance).setup().get();
        voice.findViewById(R.id.track_usage_assistance_item).performClick();
        Activity usage = next();
        assertEquals(s(R.string.track_usage_title), usage.getTitle().toString());
        // The usage screen fills the install text with its own app name, separate from the network
        // info one.
        assertEquals(s(R.string.track_usage_app_text_install, s(R.string.track_usage_app_name)), text(usage, R.id.app_textview));

        voice.findViewById(R.id.network_info_assistance_item).performClick();
        Intent intent = started();
        String pkg = intent.getStringExtra("package_name"); // minimum version 4.0.0
        // The controller is kept, so the same screen can be paused and resumed after each package
        // change.
        ActivityController<ActivityTextAndApp> controller = Robolectric.buildActivity(ActivityTextAndApp.class, intent).setup();
        Activity screen = controller.get();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "3.9";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // This label is the name shown in the launch and disabled texts.
        info.applicationInfo.nonLocalizedLabel = "My network";
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        // Registers a launcher activity for the package, so launching the app resolves to this
        // component.
        installActivity(launcher, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        // Pause then resume makes the screen check the package again; the texts are refreshed only
        // then.
        controller.pause().resume();
        assertEquals(s(R.string.network_info_app_text_update, s(R.string.network_info_app_name)), text(screen, R.id.app_textview));

        info.versionName = "4.10";
        // Installing the same PackageInfo again replaces the entry with the new version.
        packages.installPackage(info);
        controller.pause().resume();
        assertEquals(s(R.string.network_info_app_text_launch, "My network"), text(screen, R.id.app_textview));
        screen.findViewById(R.id.app_imageview).performClick();
        assertEquals(launcher, started().getComponent());

        // Only the application is marked disabled; the launcher activity stays registered.
        info.applicationInfo.enabled = false;
        packages.installPackage(info);
        controller.pause().resume();
        assertEquals(s(R.string.network_info_app_text_disabled, "My network"), text(screen, R.id.app_textview));
        screen.findViewById(R.id.app_imageview).performClick();
        Intent details = started();
        // A disabled app's icon opens the system details page for the package instead of launching
        // it.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + pkg, details.getDataString());
    }

    /**
     * The roaming warning on a data-roaming problem opens a single-text screen that shows its main
     * text in the first resolution view.
     */
    @Test
    public void monoTextFromTheRoamingWarning() throws Exception {
        Activity problem = screenFor("INTERNET_DATA_ROAMING_DISABLED");
        assertTrue(problem.findViewById(R.id.generic_roaming_warning_component).isShown());
        problem.findViewById(R.id.generic_roaming_warning_component).performClick();
        Activity mono = next();
        assertEquals(s(R.string.no_internet_roaming_cost_activity_title), mono.getTitle().toString());
        assertEquals(s(R.string.no_internet_roaming_cost_activity_main_text), text(mono, R.id.generic_resolution1_textview));
        assertEquals(View.VISIBLE, shown(mono, R.id.generic_resolution1_textview));
    }

    /**
     * Makes the device look like an operator ROM through the build brand, then checks the TLM
     * guide reached from the message-centre problem and a leaf that has no device name.
     */
    @Test
    public void tlmFromTheMessageCentreProblemOnAnOperatorRom() throws Exception {
        ShadowBuild.setBrand("Orange");
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("Phone 7");
        Field rom = RomOrangeApi.class.getDeclaredField("instance"); // drops the ROM answer an earlier test kept
        rom.setAccessible(true);
        // Clearing the cached instance makes the next use read the build values set above.
        rom.set(null, null);
        try {
            Activity problem = screenFor("SMS_INCORRECT_SMSC");
            assertTrue(problem.findViewById(R.id.generic_tlm_component).isShown());
            problem.findViewById(R.id.generic_tlm_component).performClick();
            Activity tlm = next();
            assertEquals(s(R.string.tlm_title_SET_UP_SMSC), tlm.getTitle().toString());
            assertEquals(s(R.string.tlm_intro_SET_UP_SMSC), text(tlm, R.id.tlm_intro_textview));
            // The manufacturer shows with a capital first letter and the model as set, so "acme"
            // and "Phone 7" become "Acme" and "Phone 7".
            assertEquals(s(R.string.tlm_text_2, "Acme", "Phone 7"), text(tlm, R.id.tlm_text2_textview));
            assertEquals(s(R.string.tlm_text_4_SET_UP_SMSC), text(tlm, R.id.tlm_text4_textview));

            // the SIM cross-check's second leaf asks for no device name
            Intent intent = new Intent(app, ActivityTlm.class).putExtra("touslesmobiles_item", Constants.TlmItem.INSERT_SIM_CARD)
                    .putExtra("model_available", false);
            // With "model_available" false the second text uses the wording that names no device.
            tlm = Robolectric.buildActivity(ActivityTlm.class, intent).setup().get();
            assertEquals(s(R.string.tlm_title_INSERT_SIM_CARD), tlm.getTitle().toString());
            assertEquals(s(R.string.tlm_text_2_no_name), text(tlm, R.id.tlm_text2_textview));
        } finally {
            // Cleared again so later tests do not inherit this ROM answer.
            rom.set(null, null);
        }
    }

    /**
     * Follows the main screen to assistance and its hardware row, then builds the disabled-part
     * screen from the intent that row started. The rooted flag changes its main text, and a
     * component id turns it into the service variant.
     */
    @Test
    public void disabledPartFromTheOrientationScreen() throws Exception {
        Activity main = AppStart.launch(null);
        main.findViewById(R.id.assistance_item).performClick();
        next().findViewById(R.id.hard_assistance_item).performClick();
        Intent intent = started();
        Activity disabled = Robolectric.buildActivity(ActivityDisabledPart.class, intent).setup().get();
        assertEquals(s(R.string.disabled_device_part_title), disabled.getTitle().toString());
        assertEquals(s(R.string.disabled_device_part_main_text), text(disabled, R.id.generic_resolution2_textview));

        Model model = Model.getInstance(app);
        try {
            model.setDeviceRooted(true);
            // Rebuilt so the screen is set up while the rooted flag is on.
            disabled = Robolectric.buildActivity(ActivityDisabledPart.class, intent).setup().get();
            assertEquals(s(R.string.disabled_device_part_main_text_rooted), text(disabled, R.id.generic_resolution2_textview));
        } finally {
            // Reset so later tests see a device that is not rooted.
            model.setDeviceRooted(false);
        }
        intent.putExtra("component_id", Constants.ComponentId.voice); // a service row while the service part is off
        disabled = Robolectric.buildActivity(ActivityDisabledPart.class, intent).setup().get();
        assertEquals(s(R.string.disabled_service_part_title), disabled.getTitle().toString());
        assertEquals(s(R.string.disabled_service_part_main_text), text(disabled, R.id.generic_resolution2_textview));
    }

    /**
     * Denies one SMS permission after setUp granted the rest. Rows show only for groups still
     * missing, and the screen finishes once every group is granted.
     */
    @Test
    public void permissionSettingsAsksForEachMissingGroupAndLeavesWhenAllAreGranted() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
        Intent intent = new Intent("com.orange.labs.diagmobile.ActivityPermissionSettings").addCategory(Intent.CATEGORY_DEFAULT)
                .setPackage(app.getPackageName());
        // The screen is reached by an implicit action, so the test first checks that the action
        // resolves to this activity.
        assertEquals(ActivityPermissionSettings.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ActivityController<ActivityPermissionSettings> controller = Robolectric.buildActivity(ActivityPermissionSettings.class, intent).setup();
        Activity screen = controller.get();
        assertEquals(View.GONE, shown(screen, R.id.permission_phone_layout));
        assertEquals(View.VISIBLE, shown(screen, R.id.permission_sms_layout));
        // The location and storage rows stay visible until this test grants those permissions at
        // the end.
        assertEquals(View.VISIBLE, shown(screen, R.id.permission_location_layout)); // fine location
        assertEquals(View.VISIBLE, shown(screen, R.id.permission_storage_layout));

        screen.findViewById(R.id.permission_sms_layout).performClick();
        // A tap on a row requests the whole group, both SMS permissions, even though only one was
        // denied.
        assertEquals(Arrays.asList(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS),
                Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        controller.pause().resume(); // back from the system prompt
        assertEquals(View.GONE, shown(screen, R.id.permission_sms_layout));
        // Still open because location and storage are missing.
        assertFalse(screen.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.pause().resume();
        // Every group is granted now, so the resume closes the screen.
        assertTrue(screen.isFinishing());
    }

    /**
     * A permission granted between the screen's creation and a tap on its row: the tap hides the
     * row instead of asking again.
     */
    @Test
    public void permissionSettingsTapOnARowGrantedMeanwhile() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        // Built without an intent, so the screen does not depend on the implicit action to work.
        Activity screen = Robolectric.buildActivity(ActivityPermissionSettings.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE); // the prompt accepted
        screen.findViewById(R.id.permission_phone_layout).performClick(); // a second tap
        assertEquals(View.GONE, shown(screen, R.id.permission_phone_layout));
    }
}
