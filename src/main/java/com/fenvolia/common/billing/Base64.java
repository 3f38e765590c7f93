package com.fenvolia.common.billing;

import java.io.ByteArrayOutputStream;

/**
 * Decodes standard Base64 (RFC 4648 alphabet, "=" padding), as the store gives public keys and
 * purchase signatures. Whitespace is skipped; any other character outside the alphabet, padding
 * anywhere but at the end, or a length that can't be Base64 is reported with the checked
 * Base64DecoderException rather than guessed around.
 */
public class Base64 {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private Base64() {
    }

    public static byte[] decode(String source) throws Base64DecoderException {
        if (source == null)
            throw new Base64DecoderException("No input");
        ByteArrayOutputStream out = new ByteArrayOutputStream(source.length() * 3 / 4);
        int buffer = 0;
        int bits = 0;
        int symbols = 0;
        int padding = 0;
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (c == ' ' || c == '\n' || c == '\r' || c == '\t')
                continue;
            if (c == '=') {
                padding++;
                continue;
            }
            if (padding > 0)
                throw new Base64DecoderException("Data after padding at index " + i);
            int value = ALPHABET.indexOf(c);
            if (value < 0)
                throw new Base64DecoderException("Bad Base64 character '" + c + "' at index " + i);
            symbols++;
            buffer = (buffer << 6) | value;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                out.write((buffer >> bits) & 0xFF);
            }
        }
        int lastGroup = symbols % 4;
        // A lone symbol can't hold a byte; padding, when given, must fill the last group.
        if (lastGroup == 1 || padding > 2 || (padding > 0 && lastGroup + padding != 4))
            throw new Base64DecoderException("Bad Base64 length or padding");
        return out.toByteArray();
    }
}
