/*
 * A null-safe check that a string is exactly a mainland mobile number.
 */
package io.ixlatia.app.validation;

import java.util.regex.Pattern;

public final class PhoneValidator {

    /**
     * Mainland China mobile numbers: 11 digits starting with 13 to 19.
     */
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    private PhoneValidator() {
    }

    public static boolean isPhoneNumber(String phone) {
        // matches() needs the whole string to fit: 13800138000 passes, while a leading space or a
        // twelfth digit fails.
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
