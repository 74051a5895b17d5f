// Stand-in for the maker's utilities library (not obtainable), written from its callers.
package com.tomandrieu.utilities.password;

import android.content.Context;

import java.util.List;

/** Result of grading a password: its level and the requirements it fails. */
public class PasswordCheck {

    public enum ComplexityLevel {
        WEAK, INTERMEDIATE, GOOD, STRONG, UNBREAKABLE
    }

    /** Rules a password must pass to be accepted. */
    public enum Requirement {
        MIN_LENGTH("at least " + PasswordUtils.MIN_LENGTH + " characters"),
        LOWERCASE("a lower-case letter"),
        UPPERCASE("an upper-case letter"),
        DIGIT("a digit");

        private final String description;

        Requirement(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }

    private final ComplexityLevel level;
    private final List<Requirement> notPassed;

    PasswordCheck(ComplexityLevel level, List<Requirement> notPassed) {
        this.level = level;
        this.notPassed = notPassed;
    }

    public ComplexityLevel getPasswordComplexityLevel() {
        return level;
    }

    /** @return the failed requirements; empty when the password is accepted. */
    public List<Requirement> getPasswordRequirmentsNotPass() {
        return notPassed;
    }

    /** @return the text listing what the password still lacks, or null when nothing is missing. */
    public String getPasswordRequirments(Context context) {
        if (notPassed.isEmpty()) return null;
        StringBuilder text = new StringBuilder("The password needs ");
        for (int i = 0; i < notPassed.size(); i++) {
            if (i > 0) text.append(i == notPassed.size() - 1 ? " and " : ", ");
            text.append(notPassed.get(i));
        }
        return text.append('.').toString();
    }
}
