/*
 * Robolectric tests of the service screens. ServicesActivity is reached as a user reaches it,
 * through MainActivity's category buttons, and its RecyclerView rows are read back by their name
 * text. ActionActivity is built from an intent carrying the extras the list sends, then filled in
 * and submitted so the test can check the dial string it starts. The last test gives
 * ServiceListParser raw XML and checks which entries it keeps and that malformed input throws.
 * Service names are escaped literals, compared exactly.
 */
package com.dallelia.shabakateg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.service.ServiceInfo;
import app.service.ServiceListParser;

import com.dallelia.shabakateg.activities.ActionActivity;
import com.dallelia.shabakateg.activities.MainActivity;
import com.dallelia.shabakateg.activities.ServicesActivity;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * The row name several tests use to find the same service; tapping it opens the form with code
     * *858*.
     */
    private static final String CARD_RECHARGE = "\u0627\u0644\u0634\u062d\u0646 \u0627\u0644\u0633\u0631\u064a\u0639";

    /** Opens the services of one category the way a user does: from the main screen's button. */
    private static ServicesActivity openServices(int operatorItem, int button) {
        // onNavigationItemSelected is called directly to switch the operator before the button is
        // pressed, so the started intent carries that operator's network and the button's
        // category.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(operatorItem));
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        shadowOf(main).clearNextStartedActivities();
        return Robolectric.buildActivity(ServicesActivity.class, intent).setup().get();
    }

    /**
     * Drains the main looper first so the RecyclerView has laid out its rows; only laid-out
     * children are read, so a row outside the visible area would not be listed.
     */
    private static List<String> rowNames(ServicesActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recylerViewServices);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_service_name_text_view)).getText().toString());
        }
        return names;
    }

    /**
     * Finds the row by its position among laid-out children; a name that is not listed gives
     * indexOf -1, getChildAt(-1) returns null, and the lookup then throws NullPointerException.
     */
    private static View row(ServicesActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recylerViewServices);
        return list.getChildAt(rowNames(activity).indexOf(name)).findViewById(R.id.layout_item);
    }

    /**
     * Builds the form directly with the extras the list would send; contacts always equals number
     * here, so the picker appears only when a number is asked for.
     */
    private static ActionActivity openForm(int network, String name, String code, boolean number, boolean amount, boolean suffix) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionActivity.class)
                .putExtra("network", network).putExtra("name", name).putExtra("code", code)
                .putExtra("number", number).putExtra("contacts", number).putExtra("amount", amount).putExtra("suffix", suffix);
        return Robolectric.buildActivity(ActionActivity.class, intent).setup().get();
    }

    /**
     * Grants the call permission, fills both fields and taps submit, then returns the started
     * intent's data as a string; the amount is typed even when its field is hidden.
     */
    private static String submit(ActionActivity form, String number, String amount) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ((EditText) form.findViewById(R.id.number_text_view)).setText(number);
        ((EditText) form.findViewById(R.id.amount_text_view)).setText(amount);
        form.findViewById(R.id.submit_button).performClick();
        return shadowOf(form).getNextStartedActivity().getData().toString();
    }

    /**
     * Vodafone's mared category gives an English title in the Vodafone colour, four rows in list
     * order, and each row has the Vodafone colour as its background and the Vodafone logo.
     */
    @Test
    public void listShowsCategoryServicesInOperatorColour() {
        ServicesActivity activity = openServices(R.id.nav_vodafone, R.id.btn_mared);
        TextView title = activity.findViewById(R.id.services_title_text_view);
        assertEquals("Mared card", title.getText().toString());
        int vodafone = activity.getResources().getColor(R.color.colorVodafone);
        assertEquals(vodafone, title.getCurrentTextColor());
        assertEquals(Arrays.asList("\u0634\u062d\u0646 \u0643\u0627\u0631\u062a \u0645\u0627\u0631\u062f \u0627\u0644\u0634\u0628\u0643\u0627\u062a",
                "\u0634\u062d\u0646 \u0643\u0627\u0631\u062a \u0645\u0627\u0631\u062f \u0627\u0644\u062f\u0642\u0627\u064a\u0642",
                "\u0634\u062d\u0646 \u0643\u0627\u0631\u062a \u0645\u0627\u0631\u062f \u0627\u0644\u0646\u062a", CARD_RECHARGE), rowNames(activity));
        View row = row(activity, CARD_RECHARGE);
        assertEquals(vodafone, ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(R.drawable.ic_nav_vodafone, shadowOf(((android.widget.ImageView) row.findViewById(R.id.network_image)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Each of three other operator and category pairs lists exactly one service; type 9 matches
     * nothing, so the screen shows a red Unknown services title and an empty list.
     */
    @Test
    public void everyShownCategoryListsServices() {
        int[][] shown = {{R.id.nav_orange, R.id.btn_bill}, {R.id.nav_etisalat, R.id.btn_divert}, {R.id.nav_we, R.id.btn_control}};
        for (int[] category : shown) {
            ServicesActivity activity = openServices(category[0], category[1]);
            assertEquals(1, rowNames(activity).size());
        }
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), ServicesActivity.class).putExtra("network", 1).putExtra("type", 9);
        ServicesActivity activity = Robolectric.buildActivity(ServicesActivity.class, unknown).setup().get();
        TextView title = activity.findViewById(R.id.services_title_text_view);
        assertEquals("Unknown services", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals(0, rowNames(activity).size());
    }

    /**
     * Without the call permission, tapping a direct service starts nothing. Once the permission is
     * granted, one service dials tel:888, and a code service dials with ACTION_CALL, its # sent as
     * %23. A service that needs input opens ActionActivity with its code and network instead.
     */
    @Test
    public void tapDialsDirectServicesOnlyWithPermissionAndOpensFormOtherwise() {
        ServicesActivity activity = openServices(R.id.nav_vodafone, R.id.btn_others);
        row(activity, "\u062e\u062f\u0645\u0629 \u0627\u0644\u0639\u0645\u0644\u0627\u0621").performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        row(activity, "\u062e\u062f\u0645\u0629 \u0627\u0644\u0639\u0645\u0644\u0627\u0621").performClick();
        assertEquals("tel:888", shadowOf(activity).getNextStartedActivity().getData().toString());
        row(activity, "\u0645\u0639\u0631\u0641\u0629 \u0631\u0642\u0645\u0643").performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:*878%23", call.getData().toString());

        activity = openServices(R.id.nav_vodafone, R.id.btn_mared);
        row(activity, CARD_RECHARGE).performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActionActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("*858*", form.getStringExtra("code"));
        assertEquals(1, form.getIntExtra("network", 0));
    }

    /**
     * Mared recharge asks for a card number with contacts and amount hidden, so the dial string is
     * code, card and encoded #: *858* + 1234 + %23.
     */
    @Test
    public void formShowsWhatServiceNeedsAndDials() {
        ServicesActivity services = openServices(R.id.nav_vodafone, R.id.btn_mared);
        row(services, CARD_RECHARGE).performClick();
        ActionActivity form = Robolectric.buildActivity(ActionActivity.class, shadowOf(services).getNextStartedActivity()).setup().get();
        EditText number = form.findViewById(R.id.number_text_view);
        assertEquals("Card number", number.getHint().toString());
        assertEquals(View.GONE, form.findViewById(R.id.contacts_image_button).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.amount_text_view).getVisibility());
        assertEquals("tel:*858*1234%23", submit(form, "1234", ""));
    }

    /**
     * Worked cases with code *1*, number 0123 and amount 5: network 1 dials code, number, * and
     * amount; network 2 adds the code again after the amount; network 3 puts the amount before the
     * number. With suffix false, neither the amount nor the closing # is added.
     */
    @Test
    public void dialStringFollowsNetworkAndSuffix() {
        ActionActivity form = openForm(2, "transfer", "*100*", true, true, true);
        assertEquals("Phone number", ((EditText) form.findViewById(R.id.number_text_view)).getHint().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.contacts_image_button).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.amount_text_view).getVisibility());
        assertEquals("tel:*1*0123*5%23", submit(openForm(1, "a", "*1*", true, true, true), "0123", "5"));
        assertEquals("tel:*1*0123*5*1*%23", submit(openForm(2, "a", "*1*", true, true, true), "0123", "5"));
        assertEquals("tel:*1*5*0123%23", submit(openForm(3, "a", "*1*", true, true, true), "0123", "5"));
        assertEquals("tel:*1*0123", submit(openForm(1, "a", "*1*", true, true, false), "0123", "5"));
    }

    @Test
    public void pickedContactFillsNumber() {
        // A contacts app is registered for the pick intent so the button's start resolves; the
        // recorded request is then answered with a Uri whose cursor holds one number, and the form
        // must copy its NUMBER column into the field.
        ActionActivity form = openForm(1, "thanks", "*505*", true, false, true);
        Intent pick = new Intent(Intent.ACTION_PICK).setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        ResolveInfo contacts = new ResolveInfo();
        contacts.activityInfo = new ActivityInfo();
        contacts.activityInfo.packageName = "contacts";
        contacts.activityInfo.name = "Contacts";
        shadowOf(form.getPackageManager()).addResolveInfoForIntent(pick, contacts);
        form.findViewById(R.id.contacts_image_button).performClick();
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;

        Uri chosen = Uri.parse("content://com.android.contacts/data/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Phone.NUMBER));
        cursor.setResults(new Object[][]{{"01001234567"}});
        shadowOf(form.getContentResolver()).setCursor(chosen, cursor);
        // receiveResult matches the result to the recorded start, so the request passed must be
        // the intent that was actually started.
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, new Intent().setData(chosen));
        assertEquals("01001234567", ((EditText) form.findViewById(R.id.number_text_view)).getText().toString());
    }

    /**
     * Encodes the XML as UTF-8 and keeps only services with the given network and type.
     */
    private static List<ServiceInfo> parse(String xml, int network, int type) {
        return new ServiceListParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), network, type);
    }

    /**
     * Tag names match whatever their case, so the SERVICE and Type entry counts; entries with
     * another type or network are dropped, and TRUE reads as a true suffix. A closing tag that
     * does not match makes the whole parse throw IllegalStateException even though earlier entries
     * matched, so no partial list comes back.
     */
    @Test
    public void parserKeepsMatchingServicesAnyTagCaseAndFailsAtFault() {
        String services = "<services>"
                + "<SERVICE><NETWORK>2</NETWORK><Type>4</Type><Name>net</Name><code>*110</code><suffix>TRUE</suffix></SERVICE>"
                + "<service><network>2</network><type>1</type><name>balance</name></service>"
                + "<service><network>1</network><type>4</type><name>other</name></service>";
        List<ServiceInfo> matched = parse(services + "</services>", 2, 4);
        assertEquals(1, matched.size());
        assertEquals("net", matched.get(0).getName());
        assertEquals("*110", matched.get(0).getCode());
        assertEquals(true, matched.get(0).getSuffix());

        assertThrows(IllegalStateException.class,
                () -> parse(services + "<service><network>2</network><type>4</type><name>late</name></oops>", 2, 4));
    }
}
