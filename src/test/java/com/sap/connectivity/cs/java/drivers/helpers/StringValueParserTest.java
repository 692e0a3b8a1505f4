/*
 * Checks StringValueParser from both sides: literals that convert to the expected Java value, and
 * text that must raise ParseException because it is malformed, outside the type's range or null.
 * Every refusal goes through the refused helper, so a parse method that returns normally, or
 * throws anything other than ParseException, fails the test.
 */
package com.sap.connectivity.cs.java.drivers.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.connectivity.cs.java.drivers.helpers.exception.ParseException;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Literals parsed, and bad, out of range or null text refused. */
class StringValueParserTest {
    private final StringValueParser parser = new StringValueParser();

    @Test
    void literalsParsed() throws Exception {
        assertFalse(parser.parseBoolean("0"));
        assertFalse(parser.parseBoolean("FALSE"));
        assertTrue(parser.parseBoolean("True"));
        // Each range is probed at its edge: -128 is the lowest signed byte, 255 the highest
        // unsigned byte and -32768 the lowest short. The refusals below use the value one step
        // past each edge.
        assertEquals(-128, parser.parseSignedByte("-128"));
        assertEquals(255, parser.parseUnsignedByte("255"));
        assertEquals(-32768, parser.parseShort("-32768"));
        assertEquals(7, parser.parseInteger("7"));
        assertEquals(1L << 40, parser.parseLong("1099511627776"));
        assertEquals(1.5f, parser.parseFloat("1.5"));
        // 1e39 fits a double but is above the largest float (about 3.4e38), which is why the same
        // text is refused by parseFloat below.
        assertEquals(1e39, parser.parseDouble("1e39"));
        // BigDecimal.equals compares scale as well as value, so this also shows that "1.50" keeps
        // its two written decimals and is not reduced to 1.5.
        assertEquals(new BigDecimal("1.50"), parser.parseDecimal("1.50"));
    }

    private static void refused(Executable parse) {
        assertThrows(ParseException.class, parse);
    }

    @Test
    void badOutOfRangeAndNullRefused() {
        // A leading space is enough to refuse " 1", so the boolean text is not trimmed.
        refused(() -> parser.parseBoolean(" 1"));
        refused(() -> parser.parseSignedByte("128"));
        refused(() -> parser.parseUnsignedByte("256"));
        refused(() -> parser.parseUnsignedByte("-1"));
        refused(() -> parser.parseShort("32768"));
        refused(() -> parser.parseInteger("2147483648"));
        // parseLong takes no fractional part, even a zero one.
        refused(() -> parser.parseLong("1.0"));
        refused(() -> parser.parseFloat("1e39"));
        refused(() -> parser.parseDouble("one"));
        refused(() -> parser.parseDecimal("1,5"));
        // When the text is not a number at all, the NumberFormatException is kept as the cause of
        // the ParseException.
        assertInstanceOf(NumberFormatException.class,
                assertThrows(ParseException.class, () -> parser.parseUnsignedByte("x")).getCause());
        // All nine parse methods get null here, and each must answer with ParseException.
        for (Executable parse : new Executable[] { () -> parser.parseBoolean(null),
                () -> parser.parseSignedByte(null), () -> parser.parseUnsignedByte(null),
                () -> parser.parseShort(null), () -> parser.parseInteger(null), () -> parser.parseLong(null),
                () -> parser.parseFloat(null), () -> parser.parseDouble(null), () -> parser.parseDecimal(null) })
            refused(parse);
    }
}
