/*
 * Text helpers: loose email address checks, word counting that only treats Latin, Cyrillic-range
 * and selected symbol and emoji code points as words, clipboard copy and random alphanumeric
 * strings. count depends on the three character class tests, whose code point ranges decide
 * whether it counts words or simply returns the string length.
 */
package com.velsadex.slib.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

import java.util.Random;

public class SText {

    private static final String TAG = "SText";
    private static final boolean DEBUG = false;

    private static void log(String text) {
        if (DEBUG) Log.d(TAG, text);
    }

    public static boolean validEmailAddr(String addr) {
        if (addr == null || addr.isEmpty()) return false;
        // The address is trimmed first, so spaces at the ends pass. It must have exactly one '@'
        // and no inner space; "a@b" and even "@" pass, while "a@@b" and "a b@c" fail.
        addr = addr.trim();
        int firstAtIndex = addr.indexOf('@');
        int lastAtIndex = addr.lastIndexOf('@');
        boolean singleAt = lastAtIndex >= 0 && lastAtIndex == firstAtIndex;
        boolean containSpace = addr.indexOf(' ') >= 0;
        return singleAt && !containSpace;
    }

    public static String getNameFromEmailAddr(String addr) {
        if (addr == null || addr.isEmpty()) return "";
        int firstAtIndex = addr.indexOf('@');
        if (firstAtIndex <= 0) return "";
        return addr.substring(0, firstAtIndex);
    }

    public static boolean isLatinChar(int uc) {
        // Covers ASCII and Latin-1, including whitespace and punctuation.
        return uc < 0x100;
    }
    public static boolean isRussianChar(int uc) {
        // Matches code points whose bits 8 to 15 equal 0x04, such as 0x0410.
        return (uc & 0xff00) == 0x400;
    }
    public static boolean isEmojiChar(int uc) {
        // Compares the code point shifted right by 8 against a fixed list of 256-wide blocks;
        // 0x1F600 shifts to 0x1F6 and matches.
        int ucHigh = uc >> 8;
        return ucHigh == 0x20 ||
                ucHigh == 0x21 ||
                ucHigh == 0x23 ||
                ucHigh == 0x25 ||
                ucHigh == 0x27 ||
                ucHigh == 0x29 ||
                ucHigh == 0x2b ||
                ucHigh == 0x1f0 ||
                ucHigh == 0x1f1 ||
                ucHigh == 0x1f3 ||
                ucHigh == 0x1f4 ||
                ucHigh == 0x1f5 ||
                ucHigh == 0x1f6 ||
                ucHigh == 0x1f9 ||
                ucHigh == 0x1fa;
    }

    public static int count(String input) {
        if (input == null || input.isEmpty()) return 0;
        log("LENGTH " + input.length());
        log("codePointCount " + input.codePointCount(0, input.length()));
        int wordCount = 0;
        int wordLength = 0;
        boolean hasStarted = false; // set when a whitespace char is encountered.

        // Walks by code point rather than by char, so a surrogate pair is read as one character.
        for (int i = 0; i < input.codePointCount(0, input.length()); i++) {
            int uc = input.codePointAt(input.offsetByCodePoints(0, i));
            log("[" + i + "] " + uc);
            if (isLatinChar(uc) || isRussianChar(uc) || isEmojiChar(uc)) {
                // Runs of whitespace end the current word only once, because wordLength is 0 after
                // the first of them.
                if (Character.isWhitespace(uc)) { // signifies a new word.
                    hasStarted = true;
                    if (wordLength > 0) wordCount += 1;
                    wordLength = 0;
                } else { // Increment word length.
                    if (hasStarted) {
                        hasStarted = false;
                    }
                    wordLength += 1;
                }
            } else {
                // Any other code point stops the scan and returns the UTF-16 length of the whole
                // string; "ab 你" gives 4.
                wordCount = input.length();
                break;
            }
        }
        if (wordLength > 0) {
            wordCount += 1;
        }
        // Whitespace-only input counts as one word; "hi  there " counts as 2.
        if (wordCount == 0 && hasStarted) wordCount++;
        log("COUNT " + wordCount);
        return wordCount;
    }

    public static void setClipboard(Context context, String text) {
        if (context == null) return;
        ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb == null) return;
        cmb.setPrimaryClip(ClipData.newPlainText("Copy", text));
    }

    public static String getRandomString(int length){
        String alphabet = "zxcvbnmlkjhgfdsaqwertyuiopQWERTYUIOPASDFGHJKLZXCVBNM1234567890";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<length;i++){
            // The index range 0..61 covers the 62-character alphabet; a length of 0 or less gives
            // an empty string.
            int number = random.nextInt(62);
            sb.append(alphabet.charAt(number));
        }
        return sb.toString();
    }
}
