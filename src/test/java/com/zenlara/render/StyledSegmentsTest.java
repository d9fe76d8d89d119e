/*
 * Checks that indexOfWord finds a name in any case only where letters or digits do not touch it,
 * and gives -1 for a blank name.
 */
package com.zenlara.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StyledSegmentsTest {

    @Test
    void namesMatchWholeWordsOnlyInAnyCase() {
        assertEquals(1, StyledSegments.indexOfWord("<Steve> hi", "Steve"));
        assertEquals(2, StyledSegments.indexOfWord("x_steve:", "STEVE"));
        assertEquals(-1, StyledSegments.indexOfWord("Steve2 here", "Steve"));
        assertEquals(-1, StyledSegments.indexOfWord("aSteve", "Steve"));
        // The first "Steve" lies inside "Steven", so the match is the second one.
        assertEquals(7, StyledSegments.indexOfWord("Steven Steve", "Steve"));
        assertEquals(-1, StyledSegments.indexOfWord("Steve", " "));
    }
}
