// Stand-in for the maker's utilities library (not obtainable), written from its callers.
package com.tomandrieu.utilities.password;

import java.util.ArrayList;
import java.util.List;

/** Grades a password: required character kinds and length, plus a level for feedback. */
public final class PasswordUtils {

    static final int MIN_LENGTH = 8;

    private PasswordUtils() {
    }

    public static PasswordCheck getPasswordMatchComplexityLevel(String password) {
        if (password == null) password = "";
        boolean lower = false, upper = false, digit = false, special = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (Character.isLowerCase(c)) lower = true;
            else if (Character.isUpperCase(c)) upper = true;
            else if (Character.isDigit(c)) digit = true;
            else special = true;
        }
        List<PasswordCheck.Requirement> notPassed = new ArrayList<>();
        if (password.length() < MIN_LENGTH) notPassed.add(PasswordCheck.Requirement.MIN_LENGTH);
        if (!lower) notPassed.add(PasswordCheck.Requirement.LOWERCASE);
        if (!upper) notPassed.add(PasswordCheck.Requirement.UPPERCASE);
        if (!digit) notPassed.add(PasswordCheck.Requirement.DIGIT);

        // one point per kind of character, one per length step (8, 12, 16)
        int score = (lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0) + (special ? 1 : 0);
        for (int step = MIN_LENGTH; step <= 16; step += 4) {
            if (password.length() >= step) score++;
        }
        PasswordCheck.ComplexityLevel level;
        if (password.length() < MIN_LENGTH || score <= 2) level = PasswordCheck.ComplexityLevel.WEAK;
        else if (score <= 4) level = PasswordCheck.ComplexityLevel.INTERMEDIATE;
        else if (score == 5) level = PasswordCheck.ComplexityLevel.GOOD;
        else if (score == 6) level = PasswordCheck.ComplexityLevel.STRONG;
        else level = PasswordCheck.ComplexityLevel.UNBREAKABLE;
        return new PasswordCheck(level, notPassed);
    }
}
