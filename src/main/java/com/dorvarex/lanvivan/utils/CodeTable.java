package com.dorvarex.lanvivan.utils;

/**
 * Two-way substitution table between plain characters and the two-character codes used in +CVars lines.
 */
public class CodeTable {
    /**
     * Maps one two-character code back to its plain character. Keys not in the table, including a
     * one-character remainder or lowercase codes such as "3b", are returned unchanged, so decoding
     * never fails and passes unknown text through. The key must not be null, because key.equals
     * would throw.
     */
    public static String decodeCode(String key) {
        String decodedCodeString;
        // "#A" decodes to the whole "+CVars=" prefix rather than to one character. It is the only
        // entry longer than one character. encodeCode uses "#", not "#A", for this prefix, so
        // these two entries do not undo each other.
        if (key.equals("#A")) {
            decodedCodeString = "+CVars=";
        } else if (key.equals("38")) {
            // Every code from here on must match its encodeCode entry exactly, with uppercase
            // letters. Otherwise lines written by IniConfig.writeConfig will not read back.
            // Example: "Z" encodes to "23", and "23" decodes to "Z".
            decodedCodeString = "A";
        } else if (key.equals("3B")) {
            decodedCodeString = "B";
        } else if (key.equals("3A")) {
            decodedCodeString = "C";
        } else if (key.equals("3D")) {
            decodedCodeString = "D";
        } else if (key.equals("3C")) {
            decodedCodeString = "E";
        } else if (key.equals("3F")) {
            decodedCodeString = "F";
        } else if (key.equals("3E")) {
            decodedCodeString = "G";
        } else if (key.equals("31")) {
            decodedCodeString = "H";
        } else if (key.equals("30")) {
            decodedCodeString = "I";
        } else if (key.equals("33")) {
            decodedCodeString = "J";
        } else if (key.equals("32")) {
            decodedCodeString = "K";
        } else if (key.equals("35")) {
            decodedCodeString = "L";
        } else if (key.equals("34")) {
            decodedCodeString = "M";
        } else if (key.equals("37")) {
            decodedCodeString = "N";
        } else if (key.equals("36")) {
            decodedCodeString = "O";
        } else if (key.equals("29")) {
            decodedCodeString = "P";
        } else if (key.equals("28")) {
            decodedCodeString = "Q";
        } else if (key.equals("2B")) {
            decodedCodeString = "R";
        } else if (key.equals("2A")) {
            decodedCodeString = "S";
        } else if (key.equals("2D")) {
            decodedCodeString = "T";
        } else if (key.equals("2C")) {
            decodedCodeString = "U";
        } else if (key.equals("2F")) {
            decodedCodeString = "V";
        } else if (key.equals("2E")) {
            decodedCodeString = "W";
        } else if (key.equals("21")) {
            decodedCodeString = "X";
        } else if (key.equals("20")) {
            decodedCodeString = "Y";
        } else if (key.equals("23")) {
            decodedCodeString = "Z";
        } else if (key.equals("18")) {
            decodedCodeString = "a";
        } else if (key.equals("1B")) {
            decodedCodeString = "b";
        } else if (key.equals("1A")) {
            decodedCodeString = "c";
        } else if (key.equals("1D")) {
            decodedCodeString = "d";
        } else if (key.equals("1C")) {
            decodedCodeString = "e";
        } else if (key.equals("1F")) {
            decodedCodeString = "f";
        } else if (key.equals("1E")) {
            decodedCodeString = "g";
        } else if (key.equals("11")) {
            decodedCodeString = "h";
        } else if (key.equals("10")) {
            decodedCodeString = "i";
        } else if (key.equals("13")) {
            decodedCodeString = "j";
        } else if (key.equals("12")) {
            decodedCodeString = "k";
        } else if (key.equals("15")) {
            decodedCodeString = "l";
        } else if (key.equals("14")) {
            decodedCodeString = "m";
        } else if (key.equals("17")) {
            decodedCodeString = "n";
        } else if (key.equals("16")) {
            decodedCodeString = "o";
        } else if (key.equals("09")) {
            decodedCodeString = "p";
        } else if (key.equals("08")) {
            decodedCodeString = "q";
        } else if (key.equals("0B")) {
            decodedCodeString = "r";
        } else if (key.equals("0A")) {
            decodedCodeString = "s";
        } else if (key.equals("0D")) {
            decodedCodeString = "t";
        } else if (key.equals("0C")) {
            decodedCodeString = "u";
        } else if (key.equals("0F")) {
            decodedCodeString = "v";
        } else if (key.equals("0E")) {
            decodedCodeString = "w";
        } else if (key.equals("01")) {
            decodedCodeString = "x";
        } else if (key.equals("00")) {
            decodedCodeString = "y";
        } else if (key.equals("03")) {
            decodedCodeString = "z";
        } else if (key.equals("44")) {
            decodedCodeString = "=";
        } else if (key.equals("49")) {
            decodedCodeString = "0";
        } else if (key.equals("48")) {
            decodedCodeString = "1";
        } else if (key.equals("4B")) {
            decodedCodeString = "2";
        } else if (key.equals("4A")) {
            decodedCodeString = "3";
        } else if (key.equals("4D")) {
            decodedCodeString = "4";
        } else if (key.equals("4C")) {
            decodedCodeString = "5";
        } else if (key.equals("4F")) {
            decodedCodeString = "6";
        } else if (key.equals("4E")) {
            decodedCodeString = "7";
        } else if (key.equals("41")) {
            decodedCodeString = "8";
        } else if (key.equals("40")) {
            decodedCodeString = "9";
        } else if (key.equals("57")) {
            decodedCodeString = ".";
        } else if (key.equals("26")) {
            decodedCodeString = "_";
        } else {
            // Anything unmatched is kept as-is, so a caller cannot tell a decoded character from
            // passed-through input.
            decodedCodeString = key;
        }
        return decodedCodeString;
    }

    /**
     * Maps a single plain character to its two-character code. IniConfig.writeConfig calls it once
     * per character. Example: "a=1" becomes "18" + "44" + "48" = "184448". Characters outside the
     * table (space, '-', ',' and so on) come back unchanged and one character long. An encoded
     * line is therefore a clean run of two-character codes only when every input character is in
     * the table.
     */
    public static String encodeCode(String key) {
        String encodedCodeString;
        // "#" encodes to the full "+CVars=" prefix; decodeCode expects "#A" for it instead.
        if (key.equals("#")) {
            encodedCodeString = "+CVars=";
        } else if (key.equals("A")) {
            encodedCodeString = "38";
        } else if (key.equals("B")) {
            encodedCodeString = "3B";
        } else if (key.equals("C")) {
            encodedCodeString = "3A";
        } else if (key.equals("D")) {
            encodedCodeString = "3D";
        } else if (key.equals("E")) {
            encodedCodeString = "3C";
        } else if (key.equals("F")) {
            encodedCodeString = "3F";
        } else if (key.equals("G")) {
            encodedCodeString = "3E";
        } else if (key.equals("H")) {
            encodedCodeString = "31";
        } else if (key.equals("I")) {
            encodedCodeString = "30";
        } else if (key.equals("J")) {
            encodedCodeString = "33";
        } else if (key.equals("K")) {
            encodedCodeString = "32";
        } else if (key.equals("L")) {
            encodedCodeString = "35";
        } else if (key.equals("M")) {
            encodedCodeString = "34";
        } else if (key.equals("N")) {
            encodedCodeString = "37";
        } else if (key.equals("O")) {
            encodedCodeString = "36";
        } else if (key.equals("P")) {
            encodedCodeString = "29";
        } else if (key.equals("Q")) {
            encodedCodeString = "28";
        } else if (key.equals("R")) {
            encodedCodeString = "2B";
        } else if (key.equals("S")) {
            encodedCodeString = "2A";
        } else if (key.equals("T")) {
            encodedCodeString = "2D";
        } else if (key.equals("U")) {
            encodedCodeString = "2C";
        } else if (key.equals("V")) {
            encodedCodeString = "2F";
        } else if (key.equals("W")) {
            encodedCodeString = "2E";
        } else if (key.equals("X")) {
            encodedCodeString = "21";
        } else if (key.equals("Y")) {
            encodedCodeString = "20";
        } else if (key.equals("Z")) {
            encodedCodeString = "23";
        } else if (key.equals("a")) {
            encodedCodeString = "18";
        } else if (key.equals("b")) {
            encodedCodeString = "1B";
        } else if (key.equals("c")) {
            encodedCodeString = "1A";
        } else if (key.equals("d")) {
            encodedCodeString = "1D";
        } else if (key.equals("e")) {
            encodedCodeString = "1C";
        } else if (key.equals("f")) {
            encodedCodeString = "1F";
        } else if (key.equals("g")) {
            encodedCodeString = "1E";
        } else if (key.equals("h")) {
            encodedCodeString = "11";
        } else if (key.equals("i")) {
            encodedCodeString = "10";
        } else if (key.equals("j")) {
            encodedCodeString = "13";
        } else if (key.equals("k")) {
            encodedCodeString = "12";
        } else if (key.equals("l")) {
            encodedCodeString = "15";
        } else if (key.equals("m")) {
            encodedCodeString = "14";
        } else if (key.equals("n")) {
            encodedCodeString = "17";
        } else if (key.equals("o")) {
            encodedCodeString = "16";
        } else if (key.equals("p")) {
            encodedCodeString = "09";
        } else if (key.equals("q")) {
            encodedCodeString = "08";
        } else if (key.equals("r")) {
            encodedCodeString = "0B";
        } else if (key.equals("s")) {
            encodedCodeString = "0A";
        } else if (key.equals("t")) {
            encodedCodeString = "0D";
        } else if (key.equals("u")) {
            encodedCodeString = "0C";
        } else if (key.equals("v")) {
            encodedCodeString = "0F";
        } else if (key.equals("w")) {
            encodedCodeString = "0E";
        } else if (key.equals("x")) {
            encodedCodeString = "01";
        } else if (key.equals("y")) {
            encodedCodeString = "00";
        } else if (key.equals("z")) {
            encodedCodeString = "03";
        } else if (key.equals("=")) {
            encodedCodeString = "44";
        } else if (key.equals("0")) {
            encodedCodeString = "49";
        } else if (key.equals("1")) {
            encodedCodeString = "48";
        } else if (key.equals("2")) {
            encodedCodeString = "4B";
        } else if (key.equals("3")) {
            encodedCodeString = "4A";
        } else if (key.equals("4")) {
            encodedCodeString = "4D";
        } else if (key.equals("5")) {
            encodedCodeString = "4C";
        } else if (key.equals("6")) {
            encodedCodeString = "4F";
        } else if (key.equals("7")) {
            encodedCodeString = "4E";
        } else if (key.equals("8")) {
            encodedCodeString = "41";
        } else if (key.equals("9")) {
            encodedCodeString = "40";
        } else if (key.equals(".")) {
            encodedCodeString = "57";
        } else if (key.equals("_")) {
            encodedCodeString = "26";
        } else {
            // Unlisted characters are emitted unchanged.
            encodedCodeString = key;
        }
        return encodedCodeString;
    }
}
