// Stand-in for PatternLockView's utils (com.andrognito.patternlockview, not on Maven Central).
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {

    /** The pattern as the dots' ids (row * 3 + column), one digit each. */
    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> pattern) {
        StringBuilder sb = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            sb.append(dot.id);
        }
        return sb.toString();
    }
}
