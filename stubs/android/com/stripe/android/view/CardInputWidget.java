// Stand-in for Stripe's CardInputWidget: a row of three fields (card number, expiry "MM/YY",
// CVC). getPaymentMethodCreateParams() gives the card when all three are valid (number passes the
// Luhn check with 13-19 digits, expiry is a month not yet past, CVC has 3 or 4 digits), else null
// and marks the invalid fields with an error.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.PaymentMethodCreateParams;

import java.util.Calendar;
import java.util.Locale;

public class CardInputWidget extends LinearLayout {

    private final EditText numberField;
    private final EditText expiryField;
    private final EditText cvcField;

    public CardInputWidget(Context context) {
        this(context, null);
    }

    public CardInputWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardInputWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        numberField = field(context, "Card number", 3f);
        expiryField = field(context, "MM/YY", 1.5f);
        cvcField = field(context, "CVC", 1f);
        cvcField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    private EditText field(Context context, String hint, float weight) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setContentDescription(hint);
        field.setSingleLine(true);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        if (hint.equals("MM/YY")) {
            field.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        }
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return field;
    }

    /** The entered card, or null when the number, expiry or CVC is invalid. */
    public PaymentMethodCreateParams getPaymentMethodCreateParams() {
        String number = numberField.getText().toString().replaceAll("[\\s-]", "");
        String cvc = cvcField.getText().toString().trim();
        int[] expiry = parseExpiry(expiryField.getText().toString().trim());

        boolean numberOk = isValidNumber(number);
        boolean expiryOk = expiry != null;
        // Any card passes with a 3- or 4-digit CVC here, while Stripe's widget asks for 4 digits
        // on amex cards and 3 on others.
        boolean cvcOk = cvc.matches("\\d{3,4}");
        numberField.setError(numberOk ? null : "Your card's number is invalid.");
        expiryField.setError(expiryOk ? null : "Your card's expiration date is invalid.");
        cvcField.setError(cvcOk ? null : "Your card's security code is invalid.");
        if (!numberOk || !expiryOk || !cvcOk) {
            return null;
        }
        return PaymentMethodCreateParams.createCard(number, expiry[0], expiry[1], cvc);
    }

    private static boolean isValidNumber(String number) {
        // Any 13 to 19 digits are accepted whatever the brand, while Stripe's widget checks the
        // length each brand allows.
        if (!number.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        boolean twice = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (twice) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    /** "MM/YY", "MMYY" or "MM/YYYY" -> {month, four-digit year}, or null when invalid or past. */
    private static int[] parseExpiry(String text) {
        String digits = text.replaceAll("[\\s/]", "");
        if (!digits.matches("\\d{4}|\\d{6}")) {
            return null;
        }
        int month = Integer.parseInt(digits.substring(0, 2));
        int year = Integer.parseInt(digits.substring(2));
        if (year < 100) {
            year += 2000;
        }
        if (month < 1 || month > 12) {
            return null;
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        if (year < thisYear || (year == thisYear && month < thisMonth)) {
            return null;
        }
        return new int[]{month, year};
    }
}
