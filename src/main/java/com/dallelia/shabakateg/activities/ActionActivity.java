/*
 * Completes a dial code that needs user input. onCreate reads the code, network and flags from the
 * starting intent, hides the inputs that are not needed and wires two buttons. The contact button
 * starts a phone picker with request code 1, and onActivityResult copies the chosen number into
 * the number field. The submit button builds a tel: URI from the code, number and amount in a
 * network-specific order. It places the call only if CALL_PHONE is already granted.
 */
package com.dallelia.shabakateg.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dallelia.shabakateg.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ActionActivity extends AppCompatActivity {
    public static final Companion companion = new Companion(null);

    /**
     * Set from intent extras in onCreate and read by placeCall when it builds the dial string.
     */
    private String code;
    private int network;
    private boolean hasAmount;
    private boolean hasSuffix;
    private EditText numberInput;
    private EditText amountInput;

    /**
     * Restricting the type to phone items makes the picker return a phone data row, which
     * onActivityResult can query directly for its NUMBER column. The picker starts only if some
     * app can handle the intent; otherwise the tap does nothing.
     */
    private static final void pickContact(ActionActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, 1);
        }
    }

    /**
     * The shape of the dial string depends on hasSuffix and network. For example, with code "*9*",
     * number "0123", amount "50" and both flags set, network 1 gives "*9*0123*50%23" and network 2
     * gives "*9*0123*50*1*%23". Network 3 puts the amount first, giving "*9*50*0123%23". Without a
     * suffix the result is just the code plus the number, with no amount and no trailing '#'.
     */
    private static final void placeCall(ActionActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        
        // "%23" is the URI-encoded '#'
        String amountPart = "";
        // With a suffix but a network other than 1 to 3, no case matches and the string stays
        // empty, so the URI is just "tel:".
        if (activity.hasSuffix) {
            switch (activity.network) {
                case 1:
                    if (activity.hasAmount) {
                        amountPart = "*" + activity.amountInput.getText();
                    }
                    amountPart = activity.code + activity.numberInput.getText() + amountPart + "%23";
                    break;
                case 2:
                    if (activity.hasAmount) {
                        amountPart = "*" + activity.amountInput.getText() + "*1*";
                    }
                    amountPart = activity.code + activity.numberInput.getText() + amountPart + "%23";
                    break;
                case 3:
                    if (activity.hasAmount) {
                        amountPart = activity.amountInput.getText() + "*";
                    }
                    amountPart = activity.code + amountPart + activity.numberInput.getText() + "%23";
                    break;
            }
        } else {
            amountPart = activity.code + activity.numberInput.getText() + "";
        }

        Uri uri = Uri.parse("tel:" + amountPart);
        Intent intent = new Intent(Intent.ACTION_CALL, uri);
        // Without the permission the method returns silently. It does not request the permission,
        // so the grant must come from elsewhere.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches pickContact. Cancelled picks and other requests fall through
        // untouched.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                Uri contactUri = data.getData();
                String[] projection = { ContactsContract.CommonDataKinds.Phone.NUMBER };
                Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
                // Only the first row is read. A null or empty cursor leaves the number field as it
                // was.
                if (cursor != null && cursor.moveToFirst()) {
                    int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String number = cursor.getString(numberIndex);
                    numberInput.setText(number);
                }
                // Closed whether or not a row was read. An exception thrown before this point
                // skips the close and is only printed.
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);
        setSupportActionBar(findViewById(R.id.toolbar));
        try {
            numberInput = findViewById(R.id.number_text_view);
            ImageButton contactButton = findViewById(R.id.contacts_image_button);
            amountInput = findViewById(R.id.amount_text_view);
            Button submitButton = findViewById(R.id.submit_button);
            // Defaults apply when an extra is missing: network 0 and all flags false. A bare start
            // therefore hides every input and dials without a suffix.
            network = getIntent().getIntExtra("network", 0);
            String name = getIntent().getStringExtra("name");
            code = getIntent().getStringExtra("code");
            boolean hasNumber = getIntent().getBooleanExtra("number", false);
            boolean hasContacts = getIntent().getBooleanExtra("contacts", false);
            hasAmount = getIntent().getBooleanExtra("amount", false);
            hasSuffix = getIntent().getBooleanExtra("suffix", false);

            numberInput.setHint(name);
            // A hidden number field keeps its empty text, so placeCall appends it as an empty
            // string. The amount is appended only when hasAmount is set.
            if (!hasNumber) {
                numberInput.setVisibility(View.GONE);
            }
            if (!hasContacts) {
                contactButton.setVisibility(View.GONE);
            }
            if (!hasAmount) {
                amountInput.setVisibility(View.GONE);
            }
            
            // A null name is matched as an empty string, which takes the default branch. The four
            // listed names get the card-number hint; any other name gets the phone-number hint.
            switch (name != null ? name : "") {
                case "\u0634\u062d\u0646 \u0643\u0627\u0631\u062a \u0645\u0627\u0631\u062f \u0627\u0644\u0634\u0628\u0643\u0627\u062a":
                case "\u0634\u062d\u0646 \u0643\u0627\u0631\u062a \u0645\u0627\u0631\u062f \u0627\u0644\u062f\u0642\u0627\u064a\u0642":
                case "\u0634\u062d\u0646 \u0643\u0627\u0631\u062a \u0645\u0627\u0631\u062f \u0627\u0644\u0646\u062a":
                case "\u0627\u0644\u0634\u062d\u0646 \u0627\u0644\u0633\u0631\u064a\u0639":
                    numberInput.setHint(R.string.input_card_number);
                    break;
                default:
                    numberInput.setHint(R.string.input_phone_number);
                    break;
            }
            
            amountInput.setHint(R.string.input_amount);
            
            contactButton.setOnClickListener(view -> pickContact(this, view));
            submitButton.setOnClickListener(view -> placeCall(this, view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}
