/*
 * Classifies and encodes the first characters of contact names that mix Hangul, Latin letters and
 * digits, and turns a typed query into SQL conditions and sort keys for a contacts table. Every
 * member is static and keeps no state; the lookup tables are parallel arrays read by index, so the
 * first 14 entries of INITIAL_SOUND_UNICODE, INITIAL_SOUND, INITIAL_FIRST_SOUND and
 * INITIAL_LAST_SOUND describe one consonant each, as do the 19 entries of SEARCH_SOUND_UNICODE,
 * SEARCH_FIRST_SOUND and SEARCH_LAST_SOUND. A syllable is split by arithmetic: its offset from
 * HANGUL_BEGIN_UNICODE goes to getChosungIndex, getJungsungIndex and getJongsungIndex. Sort ranks
 * exist twice, as Java methods over one string and as SQL CASE expressions run by the database.
 */
package com.priralio.GCAClient.contacts;

import com.priralio.GCAClient.service.LogHelper;

/**
 * All members are static, so callers use it without creating an instance.
 */
public class ContactNameUtil {

    /**
     * Log tag handed to LogHelper by log(); getSimpleName yields "ContactNameUtil".
     */
    private static final String TAG = ContactNameUtil.class.getSimpleName();

    /**
     * Inclusive bounds of the precomposed syllable block, U+AC00 to U+D7A3, which holds 11172
     * syllables = 19 initials × 21 vowels × 28 finals (counting "no final"); the index helpers
     * below depend on that exact layout.
     */
    public final static int HANGUL_BEGIN_UNICODE = 44032; // 가
    public final static int HANGUL_END_UNICODE = 55203; // 힣

    /** 초성 자음의 유니코드이다. */
    public final static int INITIAL_SOUND_UNICODE[] = { 0x3131, 0x3134, 0x3137, 0x3139, 0x3141, 0x3142,
        0x3145, 0x3147, 0x3148, 0x314A, 0x314B, 0x314C, 0x314D, 0x314E, };

    /**
     * Labels returned by getInitialSoundChar. The first 14 pair with INITIAL_SOUND_UNICODE by
     * index; the seven after them label the Latin and '#' ranges, so all 21 line up one for one
     * with INITIAL_FIRST_SOUND and INITIAL_LAST_SOUND.
     */
    public final static String INITIAL_SOUND[] = { "ㄱ", "ㄴ", "ㄷ", "ㄹ", "ㅁ", "ㅂ", "ㅅ", "ㅇ", "ㅈ", "ㅊ",
        "ㅋ", "ㅌ", "ㅍ", "ㅎ", "A", "F", "K", "P", "U", "Z", "#" };

    /**
     * Inclusive lower bounds, tested as first <= c <= last against INITIAL_LAST_SOUND at the same
     * index. The 14 Hangul entries are the first syllable of each plain initial, so a syllable
     * with a double initial, such as '까' at U+AE4C, falls inside the 'ㄱ' range, which runs up to
     * U+B097.
     */
    public final static char INITIAL_FIRST_SOUND[] = { '가', '나', '다', '라', '마', '바', '사', '아', '자',
        '차', '카', '타', '파', '하', 'A', 'F', 'K', 'P', 'U', 'Z', '#' };

    /**
     * Inclusive upper bounds paired by index with INITIAL_FIRST_SOUND; the Latin ranges are five
     * letters wide ('A'..'E' labelled "A", 'F'..'J' labelled "F" and so on), while 'Z' and '#'
     * each stand alone.
     */
    public final static char INITIAL_LAST_SOUND[] = { '\ub097', '닣', '띻', '맇', '\ubc13', '삫', '\uc543', '잏', '찧',
        '칳', '킿', '팋', '핗', '힣', 'E', 'J', 'O', 'T', 'Y', 'Z', '#' };

    /**
     * The 19 compatibility consonants, double ones included; position j pairs with
     * SEARCH_FIRST_SOUND[j] and SEARCH_LAST_SOUND[j] in buildSearchWhereClause.
     */
    public final static int SEARCH_SOUND_UNICODE[] = { 0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139,
        0x3141, 0x3142, 0x3143, 0x3145, 0x3146, 0x3147, 0x3148, 0x3149, 0x314A, 0x314B, 0x314C, 0x314D,
        0x314E, };
    /**
     * Has 15 entries, so its indices do not line up with the 19-entry search tables around it.
     */
    public final static String SEARCH_SOUND[] = { "ㄱ", "ㄴ", "ㄷ", "ㄹ", "ㅁ", "ㅂ", "ㅅ", "ㅇ", "ㅈ", "ㅊ",
        "ㅌ", "ㅋ", "ㅎ", "A", "1", };

    /**
     * Lower bound per search consonant: the first syllable with that initial, compared with >= in
     * the generated SQL.
     */
    public final static char SEARCH_FIRST_SOUND[] = { '가', '까', '나', '다', '따', '라', '마', '바', '빠',
        '사', '싸', '아', '자', '짜', '차', '카', '타', '파', '하' };

    /**
     * Upper bound per search consonant; buildSearchWhereClause tests it with a strict <, so a
     * syllable equal to this bound is outside the range term.
     */
    public final static char SEARCH_LAST_SOUND[] = { '깋', '\ub097', '닣', '딯', '띻', '맇', '\ubc13', '\ube5f', '삫',
        '싷', '\uc543', '잏', '짛', '찧', '칳', '킿', '팋', '핗', '힣' };

    /** 첫 글자가 숫자, 영문, 한글이 아닌 특수문자인지 판단한다. */
    public static boolean isSpecialCharacter(String str) {
        // Reads only the first char, so str must be non-null and non-empty; charAt(0) throws
        // StringIndexOutOfBoundsException on "".
        char bChar = str.charAt(0);
        // False for ASCII digits, ASCII letters of either case, precomposed syllables and the
        // consonants U+3131..U+314E. Compatibility vowels start at U+314F, so "ㅏ" counts as
        // special and returns true, as does "é".
        if ((bChar >= 0x30 && bChar <= 0x39) || (bChar >= 0x61 && bChar <= 0x7a) || (bChar >= 0x41 && bChar <= 0x5a)
                || (bChar >= HANGUL_BEGIN_UNICODE && bChar <= HANGUL_END_UNICODE)
                || (bChar >= 0x3131 && bChar <= 0x314e))
            return false;
        else
            return true;
    }

    /** 음소 하나당 2자리 코드로 변환하는 표이다. */
    private static String NORMALIZED_HANGUL_CHOSUNG_SINGLE[] = { "20", "22", "", "24", "", "", "26", "28", "2A", "",
        "", "", "", "", "", "", "2C", "2E", "30", "", "32", "34", "36", "38", "3A", "3C", "3E", "40", "42", "44" };
    /**
     * The single-consonant table above is indexed by code point minus 0x3131 over all 30
     * consonants and its empty entries add nothing. This table is indexed by getChosungIndex; a
     * lone consonant and the same initial in a syllable get one code, e.g. 'ㄴ' (U+3134, index 3
     * above) and initial index 2 here both give "24".
     */
    private static String NORMALIZED_HANGUL_CHOSUNG[] = { "20", "22", "24", "26", "28", "2A", "2C", "2E", "30", "32",
        "34", "36", "38", "3A", "3C", "3E", "40", "42", "44" };
    /**
     * 21 vowel codes, indexed by getJungsungIndex for syllables and by code point minus 0x314F for
     * lone vowels; both follow the same vowel order, so a lone vowel and that vowel inside a
     * syllable give the same code.
     */
    private static String NORMALIZED_HANGUL_JUNGSUNG[] = { "48", "4A", "4C", "4E", "50", "52", "54", "56", "58", "5A",
        "5C", "5E", "60", "62", "64", "66", "68", "6A", "6C", "6E", "70" };
    /**
     * Codes for finals 1..27; final 0 means none and has no entry, which is why getNormalizedKey
     * subtracts 1 before indexing.
     */
    private static String NORMALIZED_HANGUL_JONGSUNG[] = { "74", "76", "78", "7A", "7C", "7E", "80", "82", "84", "86",
        "88", "8A", "8C", "8E", "90", "92", "94", "96", "98", "9A", "9C", "9E", "A0", "A2", "A4", "A6", "A8" };

    /**
     * Codes for 'A'..'Z', indexed by letter minus 'A'. Each ends in an odd hex digit, while every
     * Hangul code and the "94" separator end in an even one.
     */
    private static String NORMALIZED_ENGLISH[] = { "29", "2B", "2D", "2F", "31", "33", "35", "37", "39", "3B", "3D",
        "3F", "41", "43", "45", "47", "49", "4B", "4D", "4F", "51", "53", "55", "57", "59", "5B" };

    /** 음소값으로 Key 만든다. */
    public static String getNormalizedKey(String srcString) {
        // Uppercasing first sends lowercase letters into the 'A'..'Z' branch; characters that
        // reach no branch, such as digits, spaces or punctuation, are skipped and add nothing.
        srcString = srcString.toUpperCase();

        final StringBuilder sb = new StringBuilder();
        // 한글 구간이 시작되면 "94", 영문 구간으로 돌아오면 "03"을 구분자로 넣는다.
        boolean isOnePassedHangul = true;
        // The flag starts true, so a key that starts with Latin letters gets no "03" while one
        // that starts with Hangul opens with "94". Examples: "AB" gives "292B"; "가A" gives "94" +
        // "2048" + "03" + "29" = "9420480329".
        for (int i = 0; i < srcString.length(); i++) {
            int pureChar = (int) srcString.charAt(i);

            // 자음
            if (pureChar >= 0x3131 && pureChar <= 0x314e) {
                if (isOnePassedHangul) {
                    sb.append("94");
                    isOnePassedHangul = false;
                }
                // U+3131..U+314E becomes 0..29, within the 30-entry single-consonant table.
                pureChar = pureChar - 0x3131;
                sb.append(NORMALIZED_HANGUL_CHOSUNG_SINGLE[pureChar]);
            }
            // 모음
            else if (pureChar >= 0x314f && pureChar <= 0x3163) {
                if (isOnePassedHangul) {
                    sb.append("94");
                    isOnePassedHangul = false;
                }
                // U+314F..U+3163 becomes 0..20, matching the 21 vowel codes.
                pureChar = pureChar - 0x314f;
                sb.append(NORMALIZED_HANGUL_JUNGSUNG[pureChar]);
            }
            // 온전한글
            else if (pureChar >= HANGUL_BEGIN_UNICODE && pureChar <= HANGUL_END_UNICODE) {
                if (isOnePassedHangul) {
                    sb.append("94");
                    isOnePassedHangul = false;
                }
                // The offset, 0..11171, feeds the three index helpers. Offset 4 (U+AC04) gives
                // initial 0, vowel 0, final 4, so "20", "48" and JONGSUNG[3] = "7A", making
                // "20487A".
                pureChar = pureChar - HANGUL_BEGIN_UNICODE;
                sb.append(NORMALIZED_HANGUL_CHOSUNG[getChosungIndex(pureChar)]);
                sb.append(NORMALIZED_HANGUL_JUNGSUNG[getJungsungIndex(pureChar)]);

                // Final 0 adds nothing; finals 1..27 map to table entries 0..26.
                if (getJongsungIndex(pureChar) != 0x00)
                    sb.append(NORMALIZED_HANGUL_JONGSUNG[getJongsungIndex(pureChar) - 1]);
            }
            // 영문
            else if (pureChar >= 'A' && pureChar <= 'Z') {
                // Going from Hangul back to Latin emits "03" once and resets the flag, so a later
                // Hangul run emits "94" again.
                if (!isOnePassedHangul) {
                    sb.append("03");
                    isOnePassedHangul = true;
                }
                // Maps 'A'..'Z' to 0..25; lowercase never gets here because of the uppercasing at
                // the top.
                pureChar = pureChar - 'A';
                sb.append(NORMALIZED_ENGLISH[pureChar]);
            }
        }
        // Input with no Hangul or Latin characters, such as "123", gives "".
        return sb.toString();
    }

    /**
     * Gives a one-char label for the first char of strWord, which must be non-empty. A lowercase
     * letter is kept or uppercased by isEnglishKeep ('k' gives "k" or "K"), and an uppercase
     * letter is returned as is. One of the 14 plain consonants returns itself, a syllable returns
     * its plain initial, and anything else returns "#".
     */
    public static String getInitialSoundChar(String strWord, boolean isEnglishKeep) {
        // 한글 일때 : 한글 초성
        // 영문 : 대문자
        // 둘 다 아닐 때 : "#"
        if (strWord != null) {
            strWord.replace("\u318d", "");
        }
        // Empty means no range has matched yet; it turns into "#" after the range loop.
        String strResult = "";

        char cWord = strWord.charAt(0);
        char cOriWord = strWord.charAt(0);
        if (cOriWord >= 'a' && cOriWord <= 'z') {
            // Subtracting 32 maps ASCII 'a'..'z' to 'A'..'Z'.
            if (isEnglishKeep)
                strResult = new String(new char[] { cOriWord });
            else
                strResult = new String(new char[] { (char) (cOriWord - 32) });
        } else if (cOriWord >= 'A' && cOriWord <= 'Z') {
            strResult = new String(new char[] { cOriWord });
        } else {
            // 한글.
            for (int i = 0; i < INITIAL_SOUND_UNICODE.length; i++) {
                // An exact plain consonant returns at once. A double consonant such as 'ㄲ'
                // (U+3132) is not in INITIAL_SOUND_UNICODE; it falls through to the ranges, which
                // cover only syllables, Latin letters and '#', and so it ends up as "#".
                if (INITIAL_SOUND_UNICODE[i] == cWord) {
                    return INITIAL_SOUND[i];
                }
            }

            // The ranges compare raw char values and the loop does not stop at a hit. ASCII
            // letters were dealt with above, so of the non-Hangul ranges only '#' can match here.
            for (int i = 0; i < INITIAL_SOUND.length; i++) {
                char bChar = INITIAL_FIRST_SOUND[i];
                char eChar = INITIAL_LAST_SOUND[i];

                if (bChar <= cWord && cWord <= eChar)
                    strResult = INITIAL_SOUND[i];
            }

            // A digit, space or other symbol matches no range, leaving "", which becomes "#".
            if (strResult == null || strResult.equals(""))
                strResult = "#";
        }

        return strResult;
    }

    // 첫 글자로 정렬 순서를 구한다. 한글(자음 단독은 101~119), 영문, 숫자, 기타 순.
    public static int getSortOrder(String strWord) {
        // String.compareTo on one-char strings compares UTF-16 code units, so each range test
        // below is an inclusive code-point range. A lone consonant sits below U+AC00 and never
        // overlaps a syllable range, so the order of each equals/range pair does not change the
        // result.
        int iOrder = 0;

        // Null or empty gives 0, which sorts ahead of every real rank.
        if (strWord == null || strWord.length() < 1)
            return iOrder;

        // Only the first UTF-16 char is ranked; two names whose first chars share a rank get the
        // same number.
        String strTemp = strWord.substring(0, 1);
        // 자음
        if (strTemp.equals("ㄱ"))
            iOrder = 101;
        else if (strTemp.compareTo("가") >= 0 && strTemp.compareTo("깋") <= 0)
            iOrder = 1;
        else if (strTemp.equals("ㄲ"))
            iOrder = 102;
        else if (strTemp.compareTo("까") >= 0 && strTemp.compareTo("낗") <= 0)
            iOrder = 2;
        else if (strTemp.equals("ㄴ"))
            iOrder = 103;
        else if (strTemp.compareTo("나") >= 0 && strTemp.compareTo("닣") <= 0)
            iOrder = 3;
        else if (strTemp.equals("ㄷ"))
            iOrder = 104;
        else if (strTemp.compareTo("다") >= 0 && strTemp.compareTo("\ub52f") <= 0)
            iOrder = 4;
        else if (strTemp.equals("ㄸ"))
            iOrder = 105;
        else if (strTemp.compareTo("따") >= 0 && strTemp.compareTo("\ub77b") <= 0)
            iOrder = 5;
        else if (strTemp.equals("ㄹ"))
            iOrder = 106;
        else if (strTemp.compareTo("라") >= 0 && strTemp.compareTo("\ub9c7") <= 0)
            iOrder = 6;
        else if (strTemp.equals("ㅁ"))
            iOrder = 107;
        else if (strTemp.compareTo("마") >= 0 && strTemp.compareTo("\ubc13") <= 0)
            iOrder = 7;
        else if (strTemp.equals("ㅂ"))
            iOrder = 108;
        else if (strTemp.compareTo("바") >= 0 && strTemp.compareTo("\ube5f") <= 0)
            iOrder = 8;
        else if (strTemp.equals("ㅃ"))
            iOrder = 109;
        else if (strTemp.compareTo("빠") >= 0 && strTemp.compareTo("\uc0ab") <= 0)
            iOrder = 9;
        else if (strTemp.equals("ㅅ"))
            iOrder = 110;
        else if (strTemp.compareTo("사") >= 0 && strTemp.compareTo("\uc2f7") <= 0)
            iOrder = 10;
        else if (strTemp.equals("ㅆ"))
            iOrder = 111;
        else if (strTemp.compareTo("싸") >= 0 && strTemp.compareTo("\uc543") <= 0)
            iOrder = 11;
        else if (strTemp.equals("ㅇ"))
            iOrder = 112;
        else if (strTemp.compareTo("아") >= 0 && strTemp.compareTo("\uc78f") <= 0)
            iOrder = 12;
        else if (strTemp.equals("ㅈ"))
            iOrder = 113;
        else if (strTemp.compareTo("자") >= 0 && strTemp.compareTo("\uc9db") <= 0)
            iOrder = 13;
        else if (strTemp.equals("ㅉ"))
            iOrder = 114;
        else if (strTemp.compareTo("짜") >= 0 && strTemp.compareTo("찧") <= 0)
            iOrder = 14;
        else if (strTemp.equals("ㅊ"))
            iOrder = 115;
        else if (strTemp.compareTo("차") >= 0 && strTemp.compareTo("칳") <= 0)
            iOrder = 15;
        else if (strTemp.equals("ㅋ"))
            iOrder = 116;
        else if (strTemp.compareTo("카") >= 0 && strTemp.compareTo("킿") <= 0)
            iOrder = 16;
        else if (strTemp.equals("ㅌ"))
            iOrder = 117;
        else if (strTemp.compareTo("타") >= 0 && strTemp.compareTo("팋") <= 0)
            iOrder = 17;
        else if (strTemp.equals("ㅍ"))
            iOrder = 118;
        else if (strTemp.compareTo("파") >= 0 && strTemp.compareTo("핗") <= 0)
            iOrder = 18;
        else if (strTemp.equals("ㅎ"))
            iOrder = 119;
        else if (strTemp.compareTo("하") >= 0 && strTemp.compareTo("힣") <= 0)
            iOrder = 19;
        else if (strTemp.equals("A"))
            iOrder = 20;
        else if (strTemp.equals("B"))
            iOrder = 21;
        else if (strTemp.equals("C"))
            iOrder = 22;
        else if (strTemp.equals("D"))
            iOrder = 23;
        else if (strTemp.equals("E"))
            iOrder = 24;
        else if (strTemp.equals("F"))
            iOrder = 25;
        else if (strTemp.equals("G"))
            iOrder = 26;
        else if (strTemp.equals("H"))
            iOrder = 27;
        else if (strTemp.equals("I"))
            iOrder = 28;
        else if (strTemp.equals("J"))
            iOrder = 29;
        else if (strTemp.equals("K"))
            iOrder = 30;
        else if (strTemp.equals("L"))
            iOrder = 31;
        else if (strTemp.equals("M"))
            iOrder = 32;
        else if (strTemp.equals("N"))
            iOrder = 33;
        else if (strTemp.equals("O"))
            iOrder = 34;
        else if (strTemp.equals("P"))
            iOrder = 35;
        else if (strTemp.equals("Q"))
            iOrder = 36;
        else if (strTemp.equals("R"))
            iOrder = 37;
        else if (strTemp.equals("S"))
            iOrder = 38;
        else if (strTemp.equals("T"))
            iOrder = 39;
        else if (strTemp.equals("U"))
            iOrder = 40;
        else if (strTemp.equals("V"))
            iOrder = 41;
        else if (strTemp.equals("W"))
            iOrder = 42;
        else if (strTemp.equals("X"))
            iOrder = 43;
        else if (strTemp.equals("Y"))
            iOrder = 44;
        else if (strTemp.equals("Z"))
            iOrder = 45;
        else if (strTemp.equals("a"))
            iOrder = 20;
        else if (strTemp.equals("b"))
            iOrder = 21;
        else if (strTemp.equals("c"))
            iOrder = 22;
        else if (strTemp.equals("d"))
            iOrder = 23;
        else if (strTemp.equals("e"))
            iOrder = 24;
        else if (strTemp.equals("f"))
            iOrder = 25;
        else if (strTemp.equals("g"))
            iOrder = 26;
        else if (strTemp.equals("h"))
            iOrder = 27;
        else if (strTemp.equals("i"))
            iOrder = 28;
        else if (strTemp.equals("j"))
            iOrder = 29;
        else if (strTemp.equals("k"))
            iOrder = 30;
        else if (strTemp.equals("l"))
            iOrder = 31;
        else if (strTemp.equals("m"))
            iOrder = 32;
        else if (strTemp.equals("n"))
            iOrder = 33;
        else if (strTemp.equals("o"))
            iOrder = 34;
        else if (strTemp.equals("p"))
            iOrder = 35;
        else if (strTemp.equals("q"))
            iOrder = 36;
        else if (strTemp.equals("r"))
            iOrder = 37;
        else if (strTemp.equals("s"))
            iOrder = 38;
        else if (strTemp.equals("t"))
            iOrder = 39;
        else if (strTemp.equals("u"))
            iOrder = 40;
        else if (strTemp.equals("v"))
            iOrder = 41;
        else if (strTemp.equals("w"))
            iOrder = 42;
        else if (strTemp.equals("x"))
            iOrder = 43;
        else if (strTemp.equals("y"))
            iOrder = 44;
        else if (strTemp.equals("z"))
            iOrder = 45;
        else if (strTemp.compareTo("0") >= 0 && strTemp.compareTo("9") <= 0)
            iOrder = 46;
        else
            iOrder = 47;

        // Examples: "가나" gives 1, "까치" 2, "ㄲ" 102, "bob" and "Bob" 21, "7up" 46, "-x" 47, "" 0.
        return iOrder;
    }

    /**
     * 검색 결과의 정렬 순서를 첫 글자로 구한다.
     *
     * @param strWord 이름
     * @param fuzzySearchEnable true이면 숫자, 한글, 영문 순이고 false이면 숫자, 영문, 한글 순이다. 그 외 문자는 1이다.
     */
    public static int getSearchSortOrder(String strWord, boolean fuzzySearchEnable) {
        int iOrder = 0;

        // Null or empty gives 0, below the 1 that other characters get.
        if (strWord == null || strWord.length() < 1)
            return iOrder;

        String strTemp = strWord.substring(0, 1);

        // Fuzzy on: digits 2, then Hangul 3..21 with a lone consonant ranked with its syllables
        // ("ㄴ" and "나무" are both 5), then letters 22..47 regardless of case, so "b" is 23.
        if (fuzzySearchEnable) {
            // On a one-char string these two compareTo tests are exactly the ASCII range '0'..'9'.
            if (strTemp.compareTo("0") >= 0 && strTemp.compareTo("9") <= 0)
                iOrder = 2;
            else if (strTemp.equals("ㄱ"))
                iOrder = 3;
            else if (strTemp.compareTo("가") >= 0 && strTemp.compareTo("깋") <= 0)
                iOrder = 3;
            else if (strTemp.equals("ㄲ"))
                iOrder = 4;
            else if (strTemp.compareTo("까") >= 0 && strTemp.compareTo("낗") <= 0)
                iOrder = 4;
            else if (strTemp.equals("ㄴ"))
                iOrder = 5;
            else if (strTemp.compareTo("나") >= 0 && strTemp.compareTo("닣") <= 0)
                iOrder = 5;
            else if (strTemp.equals("ㄷ"))
                iOrder = 6;
            else if (strTemp.compareTo("다") >= 0 && strTemp.compareTo("\ub52f") <= 0)
                iOrder = 6;
            else if (strTemp.equals("ㄸ"))
                iOrder = 7;
            else if (strTemp.compareTo("따") >= 0 && strTemp.compareTo("\ub77b") <= 0)
                iOrder = 7;
            else if (strTemp.equals("ㄹ"))
                iOrder = 8;
            else if (strTemp.compareTo("라") >= 0 && strTemp.compareTo("\ub9c7") <= 0)
                iOrder = 8;
            else if (strTemp.equals("ㅁ"))
                iOrder = 9;
            else if (strTemp.compareTo("마") >= 0 && strTemp.compareTo("\ubc13") <= 0)
                iOrder = 9;
            else if (strTemp.equals("ㅂ"))
                iOrder = 10;
            else if (strTemp.compareTo("바") >= 0 && strTemp.compareTo("\ube5f") <= 0)
                iOrder = 10;
            else if (strTemp.equals("ㅃ"))
                iOrder = 11;
            else if (strTemp.compareTo("빠") >= 0 && strTemp.compareTo("\uc0ab") <= 0)
                iOrder = 11;
            else if (strTemp.equals("ㅅ"))
                iOrder = 12;
            else if (strTemp.compareTo("사") >= 0 && strTemp.compareTo("\uc2f7") <= 0)
                iOrder = 12;
            else if (strTemp.equals("ㅆ"))
                iOrder = 13;
            else if (strTemp.compareTo("싸") >= 0 && strTemp.compareTo("\uc543") <= 0)
                iOrder = 13;
            else if (strTemp.equals("ㅇ"))
                iOrder = 14;
            else if (strTemp.compareTo("아") >= 0 && strTemp.compareTo("\uc78f") <= 0)
                iOrder = 14;
            else if (strTemp.equals("ㅈ"))
                iOrder = 15;
            else if (strTemp.compareTo("자") >= 0 && strTemp.compareTo("\uc9db") <= 0)
                iOrder = 15;
            else if (strTemp.equals("ㅉ"))
                iOrder = 16;
            else if (strTemp.compareTo("짜") >= 0 && strTemp.compareTo("찧") <= 0)
                iOrder = 16;
            else if (strTemp.equals("ㅊ"))
                iOrder = 17;
            else if (strTemp.compareTo("차") >= 0 && strTemp.compareTo("칳") <= 0)
                iOrder = 17;
            else if (strTemp.equals("ㅋ"))
                iOrder = 18;
            else if (strTemp.compareTo("카") >= 0 && strTemp.compareTo("킿") <= 0)
                iOrder = 18;
            else if (strTemp.equals("ㅌ"))
                iOrder = 19;
            else if (strTemp.compareTo("타") >= 0 && strTemp.compareTo("팋") <= 0)
                iOrder = 19;
            else if (strTemp.equals("ㅍ"))
                iOrder = 20;
            else if (strTemp.compareTo("파") >= 0 && strTemp.compareTo("핗") <= 0)
                iOrder = 20;
            else if (strTemp.equals("ㅎ"))
                iOrder = 21;
            else if (strTemp.compareTo("하") >= 0 && strTemp.compareTo("힣") <= 0)
                iOrder = 21;
            else if (strTemp.equals("A"))
                iOrder = 22;
            else if (strTemp.equals("B"))
                iOrder = 23;
            else if (strTemp.equals("C"))
                iOrder = 24;
            else if (strTemp.equals("D"))
                iOrder = 25;
            else if (strTemp.equals("E"))
                iOrder = 26;
            else if (strTemp.equals("F"))
                iOrder = 27;
            else if (strTemp.equals("G"))
                iOrder = 28;
            else if (strTemp.equals("H"))
                iOrder = 29;
            else if (strTemp.equals("I"))
                iOrder = 30;
            else if (strTemp.equals("J"))
                iOrder = 31;
            else if (strTemp.equals("K"))
                iOrder = 32;
            else if (strTemp.equals("L"))
                iOrder = 33;
            else if (strTemp.equals("M"))
                iOrder = 34;
            else if (strTemp.equals("N"))
                iOrder = 35;
            else if (strTemp.equals("O"))
                iOrder = 36;
            else if (strTemp.equals("P"))
                iOrder = 37;
            else if (strTemp.equals("Q"))
                iOrder = 38;
            else if (strTemp.equals("R"))
                iOrder = 39;
            else if (strTemp.equals("S"))
                iOrder = 40;
            else if (strTemp.equals("T"))
                iOrder = 41;
            else if (strTemp.equals("U"))
                iOrder = 42;
            else if (strTemp.equals("V"))
                iOrder = 43;
            else if (strTemp.equals("W"))
                iOrder = 44;
            else if (strTemp.equals("X"))
                iOrder = 45;
            else if (strTemp.equals("Y"))
                iOrder = 46;
            else if (strTemp.equals("Z"))
                iOrder = 47;
            else if (strTemp.equals("a"))
                iOrder = 22;
            else if (strTemp.equals("b"))
                iOrder = 23;
            else if (strTemp.equals("c"))
                iOrder = 24;
            else if (strTemp.equals("d"))
                iOrder = 25;
            else if (strTemp.equals("e"))
                iOrder = 26;
            else if (strTemp.equals("f"))
                iOrder = 27;
            else if (strTemp.equals("g"))
                iOrder = 28;
            else if (strTemp.equals("h"))
                iOrder = 29;
            else if (strTemp.equals("i"))
                iOrder = 30;
            else if (strTemp.equals("j"))
                iOrder = 31;
            else if (strTemp.equals("k"))
                iOrder = 32;
            else if (strTemp.equals("l"))
                iOrder = 33;
            else if (strTemp.equals("m"))
                iOrder = 34;
            else if (strTemp.equals("n"))
                iOrder = 35;
            else if (strTemp.equals("o"))
                iOrder = 36;
            else if (strTemp.equals("p"))
                iOrder = 37;
            else if (strTemp.equals("q"))
                iOrder = 38;
            else if (strTemp.equals("r"))
                iOrder = 39;
            else if (strTemp.equals("s"))
                iOrder = 40;
            else if (strTemp.equals("t"))
                iOrder = 41;
            else if (strTemp.equals("u"))
                iOrder = 42;
            else if (strTemp.equals("v"))
                iOrder = 43;
            else if (strTemp.equals("w"))
                iOrder = 44;
            else if (strTemp.equals("x"))
                iOrder = 45;
            else if (strTemp.equals("y"))
                iOrder = 46;
            else if (strTemp.equals("z"))
                iOrder = 47;
            else
                iOrder = 1;
        } else {
            // Fuzzy off puts letters ahead of Hangul: digits 2, letters 3..28 regardless of case,
            // then Hangul 29..47; "b" is 4 and "나무" is 31, against 23 and 5 with fuzzy on.
            if (strTemp.compareTo("0") >= 0 && strTemp.compareTo("9") <= 0)
                iOrder = 2;
            else if (strTemp.equals("A"))
                iOrder = 3;
            else if (strTemp.equals("B"))
                iOrder = 4;
            else if (strTemp.equals("C"))
                iOrder = 5;
            else if (strTemp.equals("D"))
                iOrder = 6;
            else if (strTemp.equals("E"))
                iOrder = 7;
            else if (strTemp.equals("F"))
                iOrder = 8;
            else if (strTemp.equals("G"))
                iOrder = 9;
            else if (strTemp.equals("H"))
                iOrder = 10;
            else if (strTemp.equals("I"))
                iOrder = 11;
            else if (strTemp.equals("J"))
                iOrder = 12;
            else if (strTemp.equals("K"))
                iOrder = 13;
            else if (strTemp.equals("L"))
                iOrder = 14;
            else if (strTemp.equals("M"))
                iOrder = 15;
            else if (strTemp.equals("N"))
                iOrder = 16;
            else if (strTemp.equals("O"))
                iOrder = 17;
            else if (strTemp.equals("P"))
                iOrder = 18;
            else if (strTemp.equals("Q"))
                iOrder = 19;
            else if (strTemp.equals("R"))
                iOrder = 20;
            else if (strTemp.equals("S"))
                iOrder = 21;
            else if (strTemp.equals("T"))
                iOrder = 22;
            else if (strTemp.equals("U"))
                iOrder = 23;
            else if (strTemp.equals("V"))
                iOrder = 24;
            else if (strTemp.equals("W"))
                iOrder = 25;
            else if (strTemp.equals("X"))
                iOrder = 26;
            else if (strTemp.equals("Y"))
                iOrder = 27;
            else if (strTemp.equals("Z"))
                iOrder = 28;
            else if (strTemp.equals("a"))
                iOrder = 3;
            else if (strTemp.equals("b"))
                iOrder = 4;
            else if (strTemp.equals("c"))
                iOrder = 5;
            else if (strTemp.equals("d"))
                iOrder = 6;
            else if (strTemp.equals("e"))
                iOrder = 7;
            else if (strTemp.equals("f"))
                iOrder = 8;
            else if (strTemp.equals("g"))
                iOrder = 9;
            else if (strTemp.equals("h"))
                iOrder = 10;
            else if (strTemp.equals("i"))
                iOrder = 11;
            else if (strTemp.equals("j"))
                iOrder = 12;
            else if (strTemp.equals("k"))
                iOrder = 13;
            else if (strTemp.equals("l"))
                iOrder = 14;
            else if (strTemp.equals("m"))
                iOrder = 15;
            else if (strTemp.equals("n"))
                iOrder = 16;
            else if (strTemp.equals("o"))
                iOrder = 17;
            else if (strTemp.equals("p"))
                iOrder = 18;
            else if (strTemp.equals("q"))
                iOrder = 19;
            else if (strTemp.equals("r"))
                iOrder = 20;
            else if (strTemp.equals("s"))
                iOrder = 21;
            else if (strTemp.equals("t"))
                iOrder = 22;
            else if (strTemp.equals("u"))
                iOrder = 23;
            else if (strTemp.equals("v"))
                iOrder = 24;
            else if (strTemp.equals("w"))
                iOrder = 25;
            else if (strTemp.equals("x"))
                iOrder = 26;
            else if (strTemp.equals("y"))
                iOrder = 27;
            else if (strTemp.equals("z"))
                iOrder = 28;
            else if (strTemp.equals("ㄱ"))
                iOrder = 29;
            else if (strTemp.compareTo("가") >= 0 && strTemp.compareTo("깋") <= 0)
                iOrder = 29;
            else if (strTemp.equals("ㄲ"))
                iOrder = 30;
            else if (strTemp.compareTo("까") >= 0 && strTemp.compareTo("낗") <= 0)
                iOrder = 30;
            else if (strTemp.equals("ㄴ"))
                iOrder = 31;
            else if (strTemp.compareTo("나") >= 0 && strTemp.compareTo("닣") <= 0)
                iOrder = 31;
            else if (strTemp.equals("ㄷ"))
                iOrder = 32;
            else if (strTemp.compareTo("다") >= 0 && strTemp.compareTo("\ub52f") <= 0)
                iOrder = 32;
            else if (strTemp.equals("ㄸ"))
                iOrder = 33;
            else if (strTemp.compareTo("따") >= 0 && strTemp.compareTo("\ub77b") <= 0)
                iOrder = 33;
            else if (strTemp.equals("ㄹ"))
                iOrder = 34;
            else if (strTemp.compareTo("라") >= 0 && strTemp.compareTo("\ub9c7") <= 0)
                iOrder = 34;
            else if (strTemp.equals("ㅁ"))
                iOrder = 35;
            else if (strTemp.compareTo("마") >= 0 && strTemp.compareTo("\ubc13") <= 0)
                iOrder = 35;
            else if (strTemp.equals("ㅂ"))
                iOrder = 36;
            else if (strTemp.compareTo("바") >= 0 && strTemp.compareTo("\ube5f") <= 0)
                iOrder = 36;
            else if (strTemp.equals("ㅃ"))
                iOrder = 37;
            else if (strTemp.compareTo("빠") >= 0 && strTemp.compareTo("\uc0ab") <= 0)
                iOrder = 37;
            else if (strTemp.equals("ㅅ"))
                iOrder = 38;
            else if (strTemp.compareTo("사") >= 0 && strTemp.compareTo("\uc2f7") <= 0)
                iOrder = 38;
            else if (strTemp.equals("ㅆ"))
                iOrder = 39;
            else if (strTemp.compareTo("싸") >= 0 && strTemp.compareTo("\uc543") <= 0)
                iOrder = 39;
            else if (strTemp.equals("ㅇ"))
                iOrder = 40;
            else if (strTemp.compareTo("아") >= 0 && strTemp.compareTo("\uc78f") <= 0)
                iOrder = 40;
            else if (strTemp.equals("ㅈ"))
                iOrder = 41;
            else if (strTemp.compareTo("자") >= 0 && strTemp.compareTo("\uc9db") <= 0)
                iOrder = 41;
            else if (strTemp.equals("ㅉ"))
                iOrder = 42;
            else if (strTemp.compareTo("짜") >= 0 && strTemp.compareTo("찧") <= 0)
                iOrder = 42;
            else if (strTemp.equals("ㅊ"))
                iOrder = 43;
            else if (strTemp.compareTo("차") >= 0 && strTemp.compareTo("칳") <= 0)
                iOrder = 43;
            else if (strTemp.equals("ㅋ"))
                iOrder = 44;
            else if (strTemp.compareTo("카") >= 0 && strTemp.compareTo("킿") <= 0)
                iOrder = 44;
            else if (strTemp.equals("ㅌ"))
                iOrder = 45;
            else if (strTemp.compareTo("타") >= 0 && strTemp.compareTo("팋") <= 0)
                iOrder = 45;
            else if (strTemp.equals("ㅍ"))
                iOrder = 46;
            else if (strTemp.compareTo("파") >= 0 && strTemp.compareTo("핗") <= 0)
                iOrder = 46;
            else if (strTemp.equals("ㅎ"))
                iOrder = 47;
            else if (strTemp.compareTo("하") >= 0 && strTemp.compareTo("힣") <= 0)
                iOrder = 47;
            else
                iOrder = 1;
        }

        // Both branches give 1 to other characters and 2 to digits, so only the letter and Hangul
        // blocks trade places between the modes.
        return iOrder;
    }

    /**
     * The argument is a syllable's offset from HANGUL_BEGIN_UNICODE. Offset = (initial × 21 +
     * vowel) × 28 + final, so dividing by 28 drops the final and % 21 leaves the vowel, 0..20.
     * Example: offset 616 = (1 × 21 + 1) × 28 gives 616 / 28 = 22 and 22 % 21 = 1.
     */
    public static int getJungsungIndex(int chosung) {
        return chosung / 28 % 21;
    }

    /**
     * 초성 문자열과 단어의 첫 글자가 일치하는지 판단한다.
     *
     * @param strInitial 초성 (영문 대문자, 한글 초성 또는 "#")
     * @param strWord 비교할 단어
     */
    public static boolean isMatchedInitialSound(String strInitial, String strWord) {
        // Decides in stages on the first chars of both strings. An ASCII letter in the word
        // returns true at once when its uppercase equals the initial, so "A" matches "apple". A
        // char that is neither ASCII letter, syllable nor compatibility consonant matches only
        // "#". Everything else, including a letter that missed, is settled by the consonant table
        // below.
        boolean isMatched = true;
        // iTarget, bFound and bResult belong to the table stage at the end; isMatched is what the
        // early exits return.
        int iTarget = 0;
        boolean bResult = false;
        boolean bFound = false;

        if (strInitial != null) {
            strInitial.replace("\u318d", "");
        }
        if (strWord != null) {
            strWord.replace("\u318d", "");
        }

        // Both strings must be non-null and non-empty, since charAt(0) is read from each.
        char cInitial = strInitial.charAt(0);
        strWord.trim();
        char cOriWord = strWord.charAt(0);
        if (cOriWord >= 'a' && cOriWord <= 'z') {
            if (cOriWord - 32 == cInitial)
                return isMatched;
        } else if (cOriWord >= 'A' && cOriWord <= 'Z') {
            if (cOriWord == cInitial)
                return isMatched;
        } else if ((cOriWord < '\uac00' || cOriWord > '\ud7a3') && (cOriWord < '\u3131' || cOriWord > '\u314e')) {
            // 영문, 한글이 아니면 "#" 초성일 때만 일치한다.
            if (!strInitial.equals("#"))
                isMatched = false;
            // A word such as "7eleven" matches only the initial "#", never a letter or consonant.
            return isMatched;
        }

        char cWord;
        if (strWord != null && strWord.length() != 0)
            cWord = strWord.charAt(0);
        else
            cWord = '\0';

        // Finds the initial among the 14 plain consonants. A double consonant or a letter is not
        // found, so iTarget stays 0 and only the exact-equality branch below can match.
        for (int j = 0; j < INITIAL_SOUND_UNICODE.length; j++) {
            if (INITIAL_SOUND_UNICODE[j] == cInitial) {
                iTarget = j;
                bFound = true;
                break;
            }
        }

        if (bFound) {
            // A syllable inside the consonant's inclusive range, or the same lone consonant,
            // matches: "ㄴ" with "나비" falls in '나'..'닣'. Because double initials sit inside the
            // plain range, "ㄱ" also matches "까치" (U+AE4C is below U+B097).
            if (cWord >= INITIAL_FIRST_SOUND[iTarget] && cWord <= INITIAL_LAST_SOUND[iTarget] || cWord == cInitial)
                bResult = true;
        } else if (cWord == cInitial) {
            // Without a table entry only identical chars match: "ㄲ" with a word starting with 'ㄲ',
            // or a lowercase initial "a" with "apple", since 'a' − 32 differed from 'a' above.
            bResult = true;
        }

        return bResult;
    }

    /**
     * Final index 0..27 of a syllable offset, where 0 means no final; offset 616 gives 0 and
     * offset 4 gives 4.
     */
    public static int getJongsungIndex(int chosung) {
        return chosung % 28;
    }

    /**
     * Dividing by 21 and then by 28 equals dividing by 588, the number of syllables per initial,
     * giving 0..18; offset 616 gives 616 / 21 = 29, then 29 / 28 = 1.
     */
    public static int getChosungIndex(int chosung) {
        return chosung / 21 / 28;
    }

    /**
     * Only ASCII '0'..'9' count, so other digit scripts give false; str must be non-empty, because
     * charAt(0) throws on "".
     */
    public static boolean startsWithDigit(String str) {
        char startChar = str.charAt(0);
        if (startChar >= 0x30 && startChar <= 0x39) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 두문자로 검색되도록 한다. 각각의 문자에 대한 초성을 구한다.
     *
     * @param srcStr 원본 스트링
     * @return 초성 문자열
     */
    public static String getInitialname(String srcStr) {
        // Each char is mapped on its own to exactly one char, so position i of the result lines up
        // with position i of srcStr: "가b1" gives "ㄱB1". Null gives "".
        StringBuilder buf = new StringBuilder();
        if (srcStr != null) {
            for (int i = 0; i < srcStr.length(); i++) {
                // substring(i, i + 1) hands over one UTF-16 unit, which the range tests in
                // toInitialConsonant compare as a single code unit.
                buf.append(toInitialConsonant(srcStr.substring(i, i + 1)));
            }
        }
        return buf.toString();
    }

    /**
     * For a one-char n, each compareTo pair is an inclusive code-unit range, tested in order.
     * Lowercase ASCII is uppercased, and a syllable maps to one of 19 initials, double ones
     * included ("까" gives "ㄲ"). Anything else, such as "A", "7" or "ㄴ", comes back unchanged. A
     * longer n is judged by its first differing char and then its length; getInitialname passes
     * one char at a time.
     */
    public static String toInitialConsonant(String n){
        return (n.compareTo("a") >= 0 && n.compareTo("z") <= 0) ? n.toUpperCase(): (n.compareTo("가") >= 0 && n.compareTo("깋") <= 0) ? "ㄱ":
            (n.compareTo("까") >= 0 && n.compareTo("낗") <= 0) ? "ㄲ":
            (n.compareTo("나") >= 0 && n.compareTo("닣") <= 0) ? "ㄴ": (n.compareTo("다") >= 0 && n.compareTo("\ub52f") <= 0) ? "ㄷ":
            (n.compareTo("따") >= 0 && n.compareTo("\ub77b") <= 0) ? "ㄸ": (n.compareTo("라") >= 0 && n.compareTo("\ub9c7") <= 0) ? "ㄹ":
            (n.compareTo("마") >= 0 && n.compareTo("\ubc13") <= 0) ? "ㅁ": (n.compareTo("바") >= 0 && n.compareTo("\ube5f") <= 0) ? "ㅂ":
            (n.compareTo("빠") >= 0 && n.compareTo("\uc0ab") <= 0) ? "ㅃ": (n.compareTo("사") >= 0 && n.compareTo("싷") <= 0) ? "ㅅ":
            (n.compareTo("싸") >= 0 && n.compareTo("\uc543") <= 0) ? "ㅆ":
            (n.compareTo("아") >= 0 && n.compareTo("\uc78f") <= 0) ? "ㅇ": (n.compareTo("자") >= 0 && n.compareTo("\uc9db") <= 0) ? "ㅈ":
            (n.compareTo("짜") >= 0 && n.compareTo("찧") <= 0) ? "ㅉ": (n.compareTo("차") >= 0 && n.compareTo("칳") <= 0) ? "ㅊ":
            (n.compareTo("카") >= 0 && n.compareTo("킿") <= 0) ? "ㅋ": (n.compareTo("타") >= 0 && n.compareTo("팋") <= 0) ? "ㅌ":
            (n.compareTo("파") >= 0 && n.compareTo("핗") <= 0) ? "ㅍ": (n.compareTo("하") >= 0 && n.compareTo("힣") <= 0) ? "ㅎ":
            n;
    }

    /**
     * 초성 검색을 지원하는 WHERE 조건을 만든다.
     *
     * @param isFuzzyEnable true이면 strFuzzySearchSearchClause 컬럼에 대한 LIKE 조건을 추가한다.
     * @return 검색 조건 String
     */
    public static String buildSearchWhereClause(String strWord, String strSearchName, String strFuzzySearchPhoneNum,
        String strFuzzySearchSearchClause, boolean isFuzzyEnable) {
        // Builds one parenthesised condition. For each char of strWord there is a test on
        // SUBSTR(strSearchName, i + 1, 1); these tests are joined with AND and then ORed with
        // substring LIKE tests on strSearchName and strFuzzySearchPhoneNum. When isFuzzyEnable is
        // true, a LIKE test on strFuzzySearchSearchClause is added. The three column arguments are
        // inserted as given, so they must be SQL column expressions. Null or empty strWord gives
        // "".
        String strResult = "";
        int i = 0;
        char cOri = 0;

        if (strWord != null) {
            // Removing U+318D before both the per-char tests and the LIKE copy are built keeps
            // them working on the same text, so SUBSTR positions count only the chars that remain.
            strWord = strWord.replace("\u318d", "");
            // The LIKE pattern gets its own copy of the word. Single quotes are doubled so the
            // word stays inside the '...' literals built below, and '#', % and _ get a '#' prefix
            // so that the LIKE clauses with ESCAPE '#' match them literally. strWord itself stays
            // as typed, so that each character keeps its position below.
            String strLikeWord = strWord.replace("'", "''").replace("#", "##").replace("%", "#%").replace("_", "#_");

            // SUBSTR is 1-based, hence i + 1; each UTF-16 char produces one term.
            for (i = 0; i < strWord.length(); i++) {
                cOri = strWord.charAt(i);
                // A single quote is doubled inside its '...' literal.
                String strChar = String.valueOf(cOri).replace("'", "''");

                // Only a non-syllable char can widen into a range; a typed syllable always needs
                // an exact match at its position.
                if (cOri < '\uac00' || cOri > '\ud7a3') {
                    int iTarget = 0;
                    boolean bIsNotSpecialChar = false;

                    // 한글 자음이면 해당 초성으로 시작하는 음절 범위 조건을 만든다.
                    for (int j = 0; j < SEARCH_SOUND_UNICODE.length; j++) {
                        // These 19 consonants include the double ones, so 'ㄲ' gets its own range
                        // here, unlike in INITIAL_SOUND_UNICODE.
                        if (SEARCH_SOUND_UNICODE[j] == cOri) {
                            iTarget = j;
                            bIsNotSpecialChar = true;
                            break;
                        }
                    }

                    if (bIsNotSpecialChar) {
                        // For 'ㄱ' at position 1 this yields ((SUBSTR(N, 1,1) >= '가' AND SUBSTR(N,
                        // 1,1) < '깋') OR SUBSTR(N, 1,1) = 'ㄱ'), so the name may hold a syllable
                        // with that initial or the bare consonant there; the upper bound is
                        // exclusive.
                        strResult += "((SUBSTR(" + strSearchName + ", " + (i + 1) + ",1) >= '" +
                            SEARCH_FIRST_SOUND[iTarget] + "' AND SUBSTR(" + strSearchName + ", " + (i + 1) +",1) < '"
                            + SEARCH_LAST_SOUND[iTarget] + "') OR SUBSTR(" + strSearchName + ", " + (i + 1)
                            + ",1) = '" + strChar + "')";
                    } else {
                        // Latin letters, digits, compatibility vowels and other symbols are
                        // compared exactly with =.
                        strResult += "(SUBSTR(" + strSearchName + ", " + (i + 1) + ",1) = '" + strChar + "')";
                    }
                } else {
                    strResult += "(SUBSTR(" + strSearchName + ", " + (i + 1) + ",1) = '" + strChar + "')";
                }

                // AND goes between terms but not after the last one, so "ㄱa" gives term1 AND
                // term2.
                if ((i + 1) < strWord.length()) {
                    if (!strResult.equals(""))
                        strResult += " AND ";
                }
            }

            // Only an empty strWord leaves strResult empty here, and the empty branch returns ""
            // unchanged.
            if (strResult == null || strResult.equals(""))
                ;
            else {
                // The AND chain is one alternative; a substring match of the escaped word anywhere
                // in strSearchName or strFuzzySearchPhoneNum is another, so "ㄱa" also finds a name
                // that contains "ㄱa" literally.
                strResult = "(" + strResult + " OR " + strSearchName + " LIKE '%" + strLikeWord + "%' ESCAPE '#'  OR "
                    + strFuzzySearchPhoneNum + " LIKE '%" + strLikeWord + "%' ESCAPE '#' )";
                if (isFuzzyEnable) {
                    // The extra column is ORed around the whole expression, adding a level of
                    // nesting without changing the terms inside.
                    strResult = "(" + strResult + " OR " + strFuzzySearchSearchClause + " LIKE '%" + strLikeWord + "%' ESCAPE '#' )";
                }
            }
        } else
            strResult = "";

        return strResult;
    }

    /** 연락처 정렬시 사용될 방법에 대해서 처리한다. */
    public static final String QUERY_SORT_ORDER = buildQuerySortOrder();

    /**
     * Passes message to LogHelper under TAG; bLog is handed through unchanged.
     */
    private static void log(boolean bLog, String message) {
        LogHelper.logMessage(bLog, TAG, message);
    }

    /**
     * Builds the CASE expression stored in QUERY_SORT_ORDER once, when the class initialises; it
     * reads only literals, so its position among the static initialisers does not matter. It ranks
     * the first char of the fixed column Name like getSortOrder, except that a lone consonant
     * shares its syllables' rank (for 'ㄴ', 3 here against 103 there).
     */
    private static String buildQuerySortOrder() {
        StringBuilder sql = new StringBuilder();
        // WHEN clauses are tried in order and the first true one wins; BETWEEN includes both ends.
        sql.append("(CASE ");

        // 자음
        sql.append("WHEN substr(Name, 1, 1) = 'ㄱ' THEN 1 ");
        // U+AC00 is HANGUL_BEGIN_UNICODE, the first syllable.
        sql.append("WHEN substr(Name, 1, 1) BETWEEN '\uac00' AND '깋' THEN 1 ");

        sql.append("WHEN substr(Name, 1, 1) = 'ㄲ' THEN 2 ");
        sql.append("WHEN substr(Name, 1, 1) BETWEEN '까' AND '낗' THEN 2 ");

        sql.append("WHEN substr(Name, 1, 1) = 'ㄴ' THEN 3 ");
        sql.append("WHEN substr(Name, 1, 1) BETWEEN '나' AND '닣' THEN 3 ");

        sql.append("WHEN substr(Name, 1, 1) = 'ㄷ' THEN 4 ");
        sql.append("WHEN substr(Name, 1, 1) BETWEEN '다' AND '\ub52f' THEN 4 ");

        sql.append("WHEN substr(Name, 1, 1) = 'ㄸ' THEN 5 ");
        sql.append("WHEN substr(Name, 1, 1) BETWEEN '따' AND '\ub77b' THEN 5 ");

        sql.append("WHEN substr(Name, 1, 1) = 'ㄹ' THEN 6 ");
        sql.append("WHEN substr(Name, 1, 1) BETWEEN '라' AND '\ub9c7' THEN 6 ");

        sql.append("WHEN substr(Name, 1, 1) = 'ㅁ' THEN 7 ");
        sql.append("WHEN substr(Name, 1, 1) BETWEEN '마' AND '\ubc13' THEN 7 ");

        sql.append("WHEN substr(Name, 1, 1) = 'ㅂ' THEN 8 ");
        sql.append("WHEN substr(Name, 1, 1) BETWEEN '바' AND '\ube5f' THEN 8 ");

        sql.append("WHEN substr(Name, 1, 1) = 'ㅃ' THEN 9 ");
        sql.append("WHEN substr(Name, 1, 1) BETWEEN '빠' AND '\uc0ab' THEN 9 ");

        sql.append("WHEN substr(Name, 1, 1) = 'ㅅ' THEN 10 ");
        sql.append("WHEN substr(Name, 1, 1) BETWEEN '사' AND '싷' THEN 10 ");

        sql.append("WHEN substr(Name, 1, 1) = 'ㅆ' THEN 11 ");
        sql.append("WHEN substr(Name, 1, 1) BETWEEN '싸' AND '\uc543' THEN 11 ");

        sql.append("WHEN substr(Name, 1, 1) = 'ㅇ' THEN 12 ");
        sql.append("WHEN substr(Name, 1, 1) BETWEEN '아' AND '잏' THEN 12 ");

        sql.append("WHEN substr(Name, 1, 1) = 'ㅈ' THEN 13 ");
        sql.append("WHEN substr(Name, 1, 1) BETWEEN '자' AND '짛' THEN 13 ");

        sql.append("WHEN substr(Name, 1, 1) = 'ㅉ' THEN 14 ");
        sql.append("WHEN substr(Name, 1, 1) BETWEEN '짜' AND '찧' THEN 14 ");

        sql.append("WHEN substr(Name, 1, 1) = 'ㅊ' THEN 15 ");
        sql.append("WHEN substr(Name, 1, 1) BETWEEN '차' AND '칳' THEN 15 ");

        sql.append("WHEN substr(Name, 1, 1) = 'ㅋ' THEN 16 ");
        sql.append("WHEN substr(Name, 1, 1) BETWEEN '카' AND '킿' THEN 16 ");

        sql.append("WHEN substr(Name, 1, 1) = 'ㅌ' THEN 17 ");
        sql.append("WHEN substr(Name, 1, 1) BETWEEN '타' AND '팋' THEN 17 ");

        sql.append("WHEN substr(Name, 1, 1) = 'ㅍ' THEN 18 ");
        sql.append("WHEN substr(Name, 1, 1) BETWEEN '파' AND '핗' THEN 18 ");

        sql.append("WHEN substr(Name, 1, 1) = 'ㅎ' THEN 19 ");
        sql.append("WHEN substr(Name, 1, 1) BETWEEN '하' AND '힣' THEN 19 ");

        // 영문
        sql.append("WHEN substr(Name, 1, 1) = 'A' THEN 20 ");
        // Upper and lower case of one letter get the same rank, from 20 for A to 45 for Z.
        sql.append("WHEN substr(Name, 1, 1) = 'B' THEN 21 ");
        sql.append("WHEN substr(Name, 1, 1) = 'C' THEN 22 ");
        sql.append("WHEN substr(Name, 1, 1) = 'D' THEN 23 ");
        sql.append("WHEN substr(Name, 1, 1) = 'E' THEN 24 ");
        sql.append("WHEN substr(Name, 1, 1) = 'F' THEN 25 ");
        sql.append("WHEN substr(Name, 1, 1) = 'G' THEN 26 ");
        sql.append("WHEN substr(Name, 1, 1) = 'H' THEN 27 ");
        sql.append("WHEN substr(Name, 1, 1) = 'I' THEN 28 ");
        sql.append("WHEN substr(Name, 1, 1) = 'J' THEN 29 ");
        sql.append("WHEN substr(Name, 1, 1) = 'K' THEN 30 ");
        sql.append("WHEN substr(Name, 1, 1) = 'L' THEN 31 ");
        sql.append("WHEN substr(Name, 1, 1) = 'M' THEN 32 ");
        sql.append("WHEN substr(Name, 1, 1) = 'N' THEN 33 ");
        sql.append("WHEN substr(Name, 1, 1) = 'O' THEN 34 ");
        sql.append("WHEN substr(Name, 1, 1) = 'P' THEN 35 ");
        sql.append("WHEN substr(Name, 1, 1) = 'Q' THEN 36 ");
        sql.append("WHEN substr(Name, 1, 1) = 'R' THEN 37 ");
        sql.append("WHEN substr(Name, 1, 1) = 'S' THEN 38 ");
        sql.append("WHEN substr(Name, 1, 1) = 'T' THEN 39 ");
        sql.append("WHEN substr(Name, 1, 1) = 'U' THEN 40 ");
        sql.append("WHEN substr(Name, 1, 1) = 'V' THEN 41 ");
        sql.append("WHEN substr(Name, 1, 1) = 'W' THEN 42 ");
        sql.append("WHEN substr(Name, 1, 1) = 'X' THEN 43 ");
        sql.append("WHEN substr(Name, 1, 1) = 'Y' THEN 44 ");
        sql.append("WHEN substr(Name, 1, 1) = 'Z' THEN 45 ");

        sql.append("WHEN substr(Name, 1, 1) = 'a' THEN 20 ");
        sql.append("WHEN substr(Name, 1, 1) = 'b' THEN 21 ");
        sql.append("WHEN substr(Name, 1, 1) = 'c' THEN 22 ");
        sql.append("WHEN substr(Name, 1, 1) = 'd' THEN 23 ");
        sql.append("WHEN substr(Name, 1, 1) = 'e' THEN 24 ");
        sql.append("WHEN substr(Name, 1, 1) = 'f' THEN 25 ");
        sql.append("WHEN substr(Name, 1, 1) = 'g' THEN 26 ");
        sql.append("WHEN substr(Name, 1, 1) = 'h' THEN 27 ");
        sql.append("WHEN substr(Name, 1, 1) = 'i' THEN 28 ");
        sql.append("WHEN substr(Name, 1, 1) = 'j' THEN 29 ");
        sql.append("WHEN substr(Name, 1, 1) = 'k' THEN 30 ");
        sql.append("WHEN substr(Name, 1, 1) = 'l' THEN 31 ");
        sql.append("WHEN substr(Name, 1, 1) = 'm' THEN 32 ");
        sql.append("WHEN substr(Name, 1, 1) = 'n' THEN 33 ");
        sql.append("WHEN substr(Name, 1, 1) = 'o' THEN 34 ");
        sql.append("WHEN substr(Name, 1, 1) = 'p' THEN 35 ");
        sql.append("WHEN substr(Name, 1, 1) = 'q' THEN 36 ");
        sql.append("WHEN substr(Name, 1, 1) = 'r' THEN 37 ");
        sql.append("WHEN substr(Name, 1, 1) = 's' THEN 38 ");
        sql.append("WHEN substr(Name, 1, 1) = 't' THEN 39 ");
        sql.append("WHEN substr(Name, 1, 1) = 'u' THEN 40 ");
        sql.append("WHEN substr(Name, 1, 1) = 'v' THEN 41 ");
        sql.append("WHEN substr(Name, 1, 1) = 'w' THEN 42 ");
        sql.append("WHEN substr(Name, 1, 1) = 'x' THEN 43 ");
        sql.append("WHEN substr(Name, 1, 1) = 'y' THEN 44 ");
        sql.append("WHEN substr(Name, 1, 1) = 'z' THEN 45 ");

        // 숫자
        sql.append("WHEN substr(Name, 1, 1) BETWEEN '0' AND '9' THEN 46 ");

        // Any other first char falls to ELSE 47, and so does an empty Name. A NULL Name also lands
        // here, because substr of NULL is NULL and every WHEN is then false.
        sql.append("ELSE 47 END)");

        // The result is a bare parenthesised expression with no ORDER BY keyword or direction, so
        // it can stand wherever an expression is allowed.
        return sql.toString();
    }

    /** 연락처 정렬시 사용될 방법에 대해서 처리한다. */
    public static String buildSortOrderSql(String column) {
        // Same ranks as buildQuerySortOrder but over any column expression, which is inserted as
        // given. It is followed by a second key, column COLLATE LOCALIZED ASC, so names that share
        // a rank are ordered by that collation.
        StringBuilder sql = new StringBuilder();
        sql.append("(CASE ");

        // 자음
        sql.append("WHEN substr(" + column + ", 1, 1) = 'ㄱ' THEN 1 ");
        // A lone consonant and its syllables share one rank, as in QUERY_SORT_ORDER.
        sql.append("WHEN substr(" + column + ", 1, 1) BETWEEN '\uac00' AND '깋' THEN 1 ");

        sql.append("WHEN substr(" + column + ", 1, 1) = 'ㄲ' THEN 2 ");
        sql.append("WHEN substr(" + column + ", 1, 1) BETWEEN '까' AND '낗' THEN 2 ");

        sql.append("WHEN substr(" + column + ", 1, 1) = 'ㄴ' THEN 3 ");
        sql.append("WHEN substr(" + column + ", 1, 1) BETWEEN '나' AND '닣' THEN 3 ");

        sql.append("WHEN substr(" + column + ", 1, 1) = 'ㄷ' THEN 4 ");
        sql.append("WHEN substr(" + column + ", 1, 1) BETWEEN '다' AND '\ub52f' THEN 4 ");

        sql.append("WHEN substr(" + column + ", 1, 1) = 'ㄸ' THEN 5 ");
        sql.append("WHEN substr(" + column + ", 1, 1) BETWEEN '따' AND '\ub77b' THEN 5 ");

        sql.append("WHEN substr(" + column + ", 1, 1) = 'ㄹ' THEN 6 ");
        sql.append("WHEN substr(" + column + ", 1, 1) BETWEEN '라' AND '\ub9c7' THEN 6 ");

        sql.append("WHEN substr(" + column + ", 1, 1) = 'ㅁ' THEN 7 ");
        sql.append("WHEN substr(" + column + ", 1, 1) BETWEEN '마' AND '\ubc13' THEN 7 ");

        sql.append("WHEN substr(" + column + ", 1, 1) = 'ㅂ' THEN 8 ");
        sql.append("WHEN substr(" + column + ", 1, 1) BETWEEN '바' AND '\ube5f' THEN 8 ");

        sql.append("WHEN substr(" + column + ", 1, 1) = 'ㅃ' THEN 9 ");
        sql.append("WHEN substr(" + column + ", 1, 1) BETWEEN '빠' AND '\uc0ab' THEN 9 ");

        sql.append("WHEN substr(" + column + ", 1, 1) = 'ㅅ' THEN 10 ");
        sql.append("WHEN substr(" + column + ", 1, 1) BETWEEN '사' AND '싷' THEN 10 ");

        sql.append("WHEN substr(" + column + ", 1, 1) = 'ㅆ' THEN 11 ");
        sql.append("WHEN substr(" + column + ", 1, 1) BETWEEN '싸' AND '\uc543' THEN 11 ");

        sql.append("WHEN substr(" + column + ", 1, 1) = 'ㅇ' THEN 12 ");
        sql.append("WHEN substr(" + column + ", 1, 1) BETWEEN '아' AND '잏' THEN 12 ");

        sql.append("WHEN substr(" + column + ", 1, 1) = 'ㅈ' THEN 13 ");
        sql.append("WHEN substr(" + column + ", 1, 1) BETWEEN '자' AND '짛' THEN 13 ");

        sql.append("WHEN substr(" + column + ", 1, 1) = 'ㅉ' THEN 14 ");
        sql.append("WHEN substr(" + column + ", 1, 1) BETWEEN '짜' AND '찧' THEN 14 ");

        sql.append("WHEN substr(" + column + ", 1, 1) = 'ㅊ' THEN 15 ");
        sql.append("WHEN substr(" + column + ", 1, 1) BETWEEN '차' AND '칳' THEN 15 ");

        sql.append("WHEN substr(" + column + ", 1, 1) = 'ㅋ' THEN 16 ");
        sql.append("WHEN substr(" + column + ", 1, 1) BETWEEN '카' AND '킿' THEN 16 ");

        sql.append("WHEN substr(" + column + ", 1, 1) = 'ㅌ' THEN 17 ");
        sql.append("WHEN substr(" + column + ", 1, 1) BETWEEN '타' AND '팋' THEN 17 ");

        sql.append("WHEN substr(" + column + ", 1, 1) = 'ㅍ' THEN 18 ");
        sql.append("WHEN substr(" + column + ", 1, 1) BETWEEN '파' AND '핗' THEN 18 ");

        sql.append("WHEN substr(" + column + ", 1, 1) = 'ㅎ' THEN 19 ");
        sql.append("WHEN substr(" + column + ", 1, 1) BETWEEN '하' AND '힣' THEN 19 ");

        // 영문 대문자
        sql.append("WHEN substr(" + column + ", 1, 1) = 'A' THEN 20 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'B' THEN 21 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'C' THEN 22 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'D' THEN 23 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'E' THEN 24 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'F' THEN 25 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'G' THEN 26 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'H' THEN 27 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'I' THEN 28 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'J' THEN 29 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'K' THEN 30 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'L' THEN 31 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'M' THEN 32 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'N' THEN 33 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'O' THEN 34 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'P' THEN 35 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'Q' THEN 36 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'R' THEN 37 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'S' THEN 38 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'T' THEN 39 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'U' THEN 40 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'V' THEN 41 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'W' THEN 42 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'X' THEN 43 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'Y' THEN 44 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'Z' THEN 45 ");

        // 영문 소문자
        sql.append("WHEN substr(" + column + ", 1, 1) = 'a' THEN 20 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'b' THEN 21 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'c' THEN 22 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'd' THEN 23 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'e' THEN 24 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'f' THEN 25 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'g' THEN 26 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'h' THEN 27 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'i' THEN 28 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'j' THEN 29 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'k' THEN 30 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'l' THEN 31 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'm' THEN 32 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'n' THEN 33 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'o' THEN 34 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'p' THEN 35 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'q' THEN 36 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'r' THEN 37 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 's' THEN 38 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 't' THEN 39 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'u' THEN 40 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'v' THEN 41 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'w' THEN 42 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'x' THEN 43 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'y' THEN 44 ");
        sql.append("WHEN substr(" + column + ", 1, 1) = 'z' THEN 45 ");

        // 숫자
        sql.append("WHEN substr(" + column + ", 1, 1) BETWEEN '0' AND '9' THEN 46 ");

        // Only the second key says ASC; the CASE key uses the default direction, which is also
        // ascending. The string carries no ORDER BY keyword.
        sql.append("ELSE 47 END), " + column + " COLLATE LOCALIZED ASC");

        return sql.toString();
    }

    /**
     * 첫 글자가 영문이면 대문자 한 글자를 돌려준다. 영문이 아니면 null이다.
     * @param strWord
     * @return
     */
    public static String getEnglishInitial(String strWord) {
        // Null, empty, or a first char that is not an ASCII letter gives null: "kim" and "Kim"
        // give "K", while "김" and "7up" give null.
        String initial = null;

        if (strWord != null && strWord.length() > 0) {
            strWord.replace("\u318d", "");

            strWord.trim();
            char ch = strWord.charAt(0);
            if (ch >= 'a' && ch <= 'z') {
                // Subtracting 32 maps ASCII 'a'..'z' to 'A'..'Z'.
                initial = new String(new char[] { (char) (ch - 32) });
            } else if (ch >= 'A' && ch <= 'Z') {
                initial = new String(new char[] { ch });
            }
        }

        return initial;
    }
}
