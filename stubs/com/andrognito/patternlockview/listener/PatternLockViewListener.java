// Stand-in for PatternLockView's listener (com.andrognito.patternlockview, not on Maven Central).
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface PatternLockViewListener {
    /** The pattern was started. */
    void j();

    /** A dot was added; the pattern so far. */
    void c(List<PatternLockView.Dot> progressPattern);

    /** The pattern was completed. */
    void b(List<PatternLockView.Dot> pattern);

    /** The pattern was cleared. */
    void k();
}
