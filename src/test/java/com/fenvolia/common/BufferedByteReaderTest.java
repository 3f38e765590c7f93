/*
 * Checks BufferedByteReader's line, delimiter and read-to-end calls on small in-memory UTF-8
 * streams. The cases are a last part with no delimiter, a delimiter that starts inside a partial
 * match, and a byte limit set after a header line has been read.
 */
package com.fenvolia.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Reading lines, delimited parts and the rest of a stream through the buffer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BufferedByteReaderTest {

    private static BufferedByteReader reader(String input) {
        // Each test reads the UTF-8 bytes of its input from memory, so every read ends where that
        // input ends.
        return new BufferedByteReader(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)), Integer.MAX_VALUE, 8192, message -> null);
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Test
    public void lastPartWithoutDelimiterIsReadToTheEnd() {
        BufferedByteReader lines = reader("first\nlast");
        assertEquals("first", text(lines.readLine(null)));
        assertEquals("last", text(lines.readLine(null)));

        BufferedByteReader crlf = reader("one\r\ntwo\r");
        assertEquals("one", text(crlf.readUpToString("\r\n", StandardCharsets.UTF_8, null)));
        // A lone trailing \r is not the full two-byte delimiter, so it stays in the last part.
        assertEquals("two\r", text(crlf.readUpToString("\r\n", StandardCharsets.UTF_8, null)));
    }

    @Test
    public void delimiterStartingInsideAPartialMatchIsFound() {
        BufferedByteReader reader = reader("xaaabrest");
        // In "xaaab", a match of "aab" started at index 1 breaks at the b position, and the
        // delimiter is found again at index 2, so the part is "xa" and "rest" is left.
        assertEquals("xa", text(reader.readUpToString("aab", StandardCharsets.UTF_8, null)));
        assertEquals("rest", text(reader.readToEnd(null)));
    }

    @Test
    public void readToEndGivesOnlyTheStreamsBytes() {
        assertEquals("hello", text(reader("hello").readToEnd(null)));
    }

    @Test
    public void byteCountSetAfterAHeaderLimitsWhatIsRead() {
        BufferedByteReader reader = reader("4\nabcdEXTRA");
        assertEquals("4", text(reader.readLine(null)));
        // After the header line "4", only four more bytes may be read, so "abcd" comes back and
        // "EXTRA" does not.
        reader.setNumberOfBytesToReadFromNowOn(4);
        assertEquals("abcd", text(reader.readToEnd(null)));
    }
}
