/*
 * Holds one contact entry for search, along with two keypad-digit strings built from its name so
 * that a dialed digit sequence can be matched against names. Both constructors call
 * toEngSearchNumber, which maps Latin letters to phone-keypad digits. They also call
 * toKorSearchNumber, which maps a bare Hangul consonant, or the initial consonant of a Hangul
 * syllable, to a digit. Characters with no mapping become "_". The two strings are built only at
 * construction; setName changes the name alone. The copy helpers build a fresh item with a chosen
 * search type.
 */
package com.priralio.GCAClient.contacts.search.utils;

import java.util.Locale;

public class SearchItem {

    //SEARCH TYPE
    public static final int SEARCHTYPE_NAME = 0;
    public static final int SEARCHTYPE_NUMBER = 1;

    private int id = 0;
    private String name = null;
    private String hasNumber = null;
    private String number = null;
    private String mKorSearchNumber = null; // Kor SearchNumber
    private String mEngSearchNumber = null; // Eng SearchNumber
    private int mSearchType = SEARCHTYPE_NAME;

    /**
     * The initial consonants in the order used by the Unicode Hangul syllable layout.
     * toKorSearchNumber indexes this array by the quotient it computes from a syllable, so its 19
     * entries must keep this order.
     */
    private static final char[] ChoSung       = {0x3131,0x3132,0x3134,0x3137,0x3138,
        0x3139,0x3141,0x3142,0x3143,0x3145,
        0x3146,0x3147,0x3148,0x3149,0x314a,
        0x314b,0x314c,0x314d,0x314e};

    private static final char[] JwungSung     = {
        0x314f,0x3150,0x3151,0x3152,
        0x3153,0x3154,0x3155,0x3156,
        0x3157,0x3158,0x3159,0x315a,
        0x315b,0x315c,0x315d,0x315e,
        0x315f,0x3160,0x3161,0x3162,0x3163};
    private static final char[] JongSung      = {0x0000, 0X3131, 0X3132,
        0X3133, 0X3134, 0X3135, 0X3136, 0X3137,
        0X3139, 0X313a, 0X313b, 0X313c, 0X313d,
        0X313e, 0X313f, 0X3140, 0X3141, 0X3142,
        0X3144, 0X3145, 0X3146, 0X3147,
        0X3148, 0X314a, 0X314b, 0X314c, 0X314d,
        0X314e};

    /**
     * Unlike the five-argument constructor, this one always marks the item SEARCHTYPE_NUMBER,
     * overriding the field's SEARCHTYPE_NAME default.
     */
    public SearchItem(int id, String name, String hasNumber, String number ) {
        super();
        this.id = id;
        this.name = name;
        this.hasNumber = hasNumber;
        this.number = number;

        this.mSearchType = SearchItem.SEARCHTYPE_NUMBER;

        this.mKorSearchNumber = toKorSearchNumber(name);
        this.mEngSearchNumber = toEngSearchNumber(name);
    }

    public SearchItem(int id, String name, String hasNumber, String number, int searchType) {
        super();
        this.id = id;
        this.name = name;
        this.hasNumber = hasNumber;
        this.number = number;
        this.mSearchType = searchType;
        this.mKorSearchNumber = toKorSearchNumber(name);
        this.mEngSearchNumber = toEngSearchNumber(name);
    }

    /*
     * 영문을 키패드 단축 번호로 변환.
     */
    private String englishToKeypad(char Eng) {
        // Expects an upper-case letter, '*' or '#'. Anything else, lowercase letters included,
        // matches no case and yields null, which toEngSearchNumber turns into "_". Letters follow
        // the standard phone keypad; for example 'S' gives "7" and 'Z' gives "9".
        String Result = null;
        switch (Eng) {
        case 'A':
        case 'B':
        case 'C':
            Result = "2";
            break;
        case 'D':
        case 'E':
        case 'F':
            Result = "3";
            break;
        case 'G':
        case 'H':
        case 'I':
            Result = "4";
            break;
        case 'J':
        case 'K':
        case 'L':
            Result = "5";
            break;
        case 'M':
        case 'N':
        case 'O':
            Result = "6";
            break;
        case 'P':
        case 'Q':
        case 'R':
        case 'S':
            Result = "7";
            break;
        case 'T':
        case 'U':
        case 'V':
            Result = "8";
            break;
        case 'W':
        case 'X':
        case 'Y':
        case 'Z':
            Result = "9";
            break;
        case '*': {
            Result = "*";
        }
            break;
        case '#': {
            Result = "#";
        }
            break;
        }

        return Result;
    }

    private String jamoToKeypad(char Jamo) {
        // Plain, tense and aspirated forms of a consonant share one key here; for example ㄱ, ㄲ and
        // ㅋ all give "4". '*' and '#' map to themselves, and vowels, Latin letters and digits give
        // null.
        String Result = null;
        switch (Jamo) {
        case 0x3131: // ㄱ
        case 0x3132: // ㄲ
        case 0x314b: // ㅋ
            Result = "4";
            break;
        case 0x3134: // ㄴ
        case 0x3139: // ㄹ
            Result = "5";
            break;
        case 0x3137: // ㄷ
        case 0x314c: // ㅌ
        case 0x3138: // ㄸ
            Result = "6";
            break;
        case 0x3141: // ㅁ
        case 0x3147: // ㅇ
            Result = "0";
            break;
        case 0x3142: // ㅂ
        case 0x314d: // ㅍ
        case 0x3143: // ㅃ
            Result = "7";
            break;
        case 0x3145: // ㅅ
        case 0x314e: // ㅎ
        case 0x3146: // ㅆ
            Result = "8";
            break;
        case 0x3148: // ㅈ
        case 0x314a: // ㅊ
        case 0x3149: // ㅉ
            Result = "9";
            break;
        case '*': {
            Result = "*";
        }
            break;
        case '#': {
            Result = "#";
        }
            break;
        }

        return Result;
    }

    // Get Korean search number(초성) from name
    private String toKorSearchNumber(String str) {

        String korSearchNumber = "";

        String unicode = null;

        // A null or empty name yields null rather than an empty string, so getKorSearchNumber can
        // return null.
        if(str == null || str.length() == 0) {
            korSearchNumber = null;
        } else {
            for(int i=0;i<str.length();i++) {
                // A bare consonant is checked first, so it maps directly. Otherwise a precomposed
                // syllable is reduced to its initial consonant below.
                if( (unicode = jamoToKeypad(str.charAt(i))) != null) {
                    korSearchNumber += unicode;
                } else if((str.charAt(i) >= 0xAC00)&&(str.charAt(i) <= 0xD7A3)) { // Hangul syllable
                    // Each initial consonant owns a block of 21 vowels times 28 finals, which is
                    // 588 syllables, so integer division gives the initial index. For example,
                    // 0xB098 minus 0xAC00 is 1176, and 1176/588 = 2, so ChoSung[2] (0x3134) is
                    // looked up and gives "5". The range check above keeps the index between 0 and
                    // 18.
                    int choSungIndex = ((int) str.charAt(i) - 0xAC00)/(21*28);

                    unicode = jamoToKeypad(ChoSung[choSungIndex]);

                    if(unicode != null) {// Hangul choSungIndex
                        korSearchNumber += unicode;
                    } else {
                        korSearchNumber += "_";
                    }
                } else { // Space, English, number and other characters
                    // Every character adds exactly one output character, so the result is as long
                    // as the name; "Kim" gives "___".
                    korSearchNumber += "_";
                }
            }
        }

        return korSearchNumber;
    }

    // Get English search number(단축번호) from name
    private String toEngSearchNumber(String str) {
        String engSearchNumber = "";
        String upperCaseName = null;
        char chara = ' ';
        String insert = null;

        // As in the Korean version, a null or empty name gives null.
        if(str == null || str.length() == 0) {
            engSearchNumber = null;
        } else {
            // Upper-casing with Locale.ROOT lets lowercase letters reach the case labels whatever
            // the device language is; "Kim" becomes "KIM" and then "546".
            upperCaseName = str.toUpperCase(Locale.ROOT);

            for(int i=0; i< upperCaseName.length();i++) {
                chara = upperCaseName.charAt(i);

                // Digits, Hangul and other symbols go to the else branch and add "_"; for example
                // "A1" gives "2_".
                if( (chara >= 0x41 && chara <= 0x5A) || ( chara == '*') || ( chara == '#')) {// english Upper case characters or '*'or '#' symbol
                    insert = englishToKeypad(upperCaseName.charAt(i));
                    if(insert != null) {
                        engSearchNumber += insert;
                    } else {
                        engSearchNumber += "_";
                    }
                } else { //symbols except * and #, numbers, Korean characters
                    engSearchNumber += "_";
                }
            }

        }
        return engSearchNumber;
    }

    public String getEngSearchNumber() {
        return this.mEngSearchNumber;
    }

    public String getHasNumber() {
        return this.hasNumber;
    }
    public int getID(){
        return this.id;
    }

    public String getKorSearchNumber() {
        return this.mKorSearchNumber;
    }

    public String getName(){
        return this.name;
    }
    public String getNumber(){
        return this.number;
    }
    public int getSearchType() {
        return this.mSearchType;
    }

    public void setHasNumber(String hasnumber){
        this.hasNumber = hasnumber;
    }

    public void setID(int id){
        this.id = id;
    }

    public void setName(String name){
        this.name = name;
    }

    public void setNumber(String number){
        this.number = number;
    }

    public void setSearchType(int type) {
        this.mSearchType = type;
    }

    /**
     * Returns a new item with the same id, name and number fields but SEARCHTYPE_NAME. Both search
     * strings are recomputed from the current name, and a null item gives null.
     */
    public static SearchItem copyAsNameSearch(SearchItem item) {
        if(item == null) return null;

        return new SearchItem(item.getID(), item.getName(), item.getHasNumber(), item.getNumber(), SearchItem.SEARCHTYPE_NAME);
    }

    /**
     * Same as copyAsNameSearch, except that the copy is marked SEARCHTYPE_NUMBER.
     */
    public static SearchItem copyAsNumberSearch(SearchItem item) {
        if(item == null) return null;

        return new SearchItem(item.getID(), item.getName(), item.getHasNumber(), item.getNumber(), SearchItem.SEARCHTYPE_NUMBER);
    }
}
