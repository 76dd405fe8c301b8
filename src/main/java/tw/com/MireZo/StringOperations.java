/*
 * Static helpers that cut pieces out of raw text by searching for delimiters with indexOf. They
 * pull out text between markers, single or repeated XML tag bodies, and JSON objects, arrays and
 * attribute values, and they also decode and encode HTML entities and format dates and durations.
 * No parse tree is built, so each helper works on the first match of its key, and an earlier
 * accidental match of the key decides the result. The JSON helpers share one bracket matcher,
 * which reads opBracket and clsBracket by the same index. Several text extractors return null or
 * "" on failure, while the JSON ones throw the nested exceptions.
 */
package tw.com.MireZo;

import java.util.ArrayList;
import java.util.Calendar;

public class StringOperations {

    public static String TAG = "String Operation";


    /**
     * Paired by index: opBracket[i] is closed by clsBracket[i], so the position of an opener in
     * the first array selects its closer in the second; both arrays must keep the same order and
     * length.
     */
    final static char opBracket[] = { '[', '{', '(' };
    final static char clsBracket[] = { ']', '}', ')' };

    /*
     * retrieve string between two strings e.g <> " 想你：-( " </> -> 想你：-(
     */

    public static String retrieveStringBetween(String source,
                                               String stratString, String endString) {

        String retrivedString;
        try {
            // When the start marker is absent, indexOf gives -1 and startIndex becomes
            // stratString.length() - 1, which is the value the check below tests for. Example:
            // "a<b>c</b>" with "<b>" and "</b>" gives startIndex 1 + 3 = 4 and endIndex 5, so the
            // result is "c".
            int startIndex = source.indexOf(stratString)
                    + stratString.length();
            // The end marker is searched only from startIndex on, so an end marker placed before
            // the start marker is not matched; a missing one gives -1 and fails the check below.
            int endIndex = source.indexOf(endString, startIndex);
            if (startIndex == stratString.length() - 1 || startIndex > endIndex)
                throw new Exception("Start String missing or position > End String position in \" retriveStringBetween\" ");

            retrivedString = source.substring(startIndex, endIndex);
        } catch (Exception e) {
            // Any failure, including a null argument, is printed and turned into a null return, so
            // callers must test for null.
            retrivedString = null;
            e.printStackTrace();
        }
        return retrivedString;
    }


    /* remove string between two string e.g <> " 想你：-( " </> -> */

    public static String removeStringBetween(String source,
                                             String stratString, String endString) {

        String reducedString;

        // These searches run before the try, so a null source or marker throws to the caller
        // instead of producing null. Example: "x<a>y</a>z" with "<a>" and "</a>" keeps "x" and the
        // text after index 5 + 4, which returns "xz"; the markers are removed together with what
        // lies between them.
        int startIndex = source.indexOf(stratString);
        int endIndex = source.indexOf(endString, startIndex);

        try {
            if (endIndex == -1)
                throw new Exception("End String missing in \" removeStringBetween\" ");
            String firstPart = source.substring(0, startIndex);
            String secondPart = source.substring(endIndex
                    + endString.length());
            reducedString = firstPart + secondPart;
        } catch (Exception e) {
            reducedString = null;
            e.printStackTrace();
        }

        return reducedString;
    }



    /**
     * indexOfHeadOfInsertedString counts from 1: insetString("abcd", "X", 2) splits at index 1 and
     * returns "aXbcd". Values below 1 or above length() + 1 throw StringIndexOutOfBoundsException.
     */
    public static String insetString(String source, String stringToInsert,
                                     int indexOfHeadOfInsertedString) {
        String firstString = source.substring(0,
                indexOfHeadOfInsertedString - 1);
        String secondString = source.substring(
                indexOfHeadOfInsertedString - 1, source.length());
        return firstString + stringToInsert + secondString;
    }

    /* xml attributes retrieve * */

    private static String retrieveAttrbute(String sourceString, String AttributeName) {
        String retrivedString;
        try {
            int Startindex = sourceString.indexOf(sourceString)
                    + sourceString.length();
            Startindex = sourceString.indexOf("\"", Startindex);
            int endIndex = sourceString.indexOf("\"", Startindex + 1);
            retrivedString = sourceString.substring(Startindex, endIndex);
        } catch (Exception e) {
            retrivedString = null;
            e.printStackTrace();
        }
        return retrivedString;
    }


    /**
     * Get the value of a <b>single</b> xml tag
     *
     * @param content
     *            : string from which we seek the information
     * @param attributeName
     *            : the name of the xml tag that we are seeking
     *
     */

    public static String getXmlAttribute(String content, String attributeName) {

        // Only the bare tag is matched, so an opening tag that carries attributes is not found.
        // The closing tag is looked up from the start of content. Example: "<a>hi</a>" with "a"
        // gives preIndex 0 + 3 = 3 and sufIndex 5, so the result is "hi".
        String prefix = "<" + attributeName + ">";
        String suffix = "</" + attributeName + ">";


        int preIndex = content.indexOf(prefix) + prefix.length();
        int sufIndex = content.indexOf(suffix);

        // A missing opening tag leaves preIndex at prefix.length() - 1 because indexOf returned
        // -1. If either tag is missing, the result is an empty string rather than null.
        if(preIndex == (prefix.length() -1) || sufIndex == -1) return "";

        return content.substring(
                preIndex,
                sufIndex);
    }


    /**
     *
     *      Get the value of a same xml tags.
     */



    public static String[] getXmlAttributeArray(String content,
                                                String attributeName) {

        String prefix = "<" + attributeName + ">";
        // split reads the prefix as a regular expression. temps[0] holds the text before the first
        // tag and is dropped. Each remaining piece gets the prefix back so that getXmlAttribute
        // can read it up to its first closing tag. Example: "<i>1</i><i>2</i>" splits into "",
        // "1</i>", "2</i>" and gives {"1", "2"}. Content without the tag gives an empty array.
        String[] temps = content.split(prefix);
        String reterivedString[] = new String[temps.length - 1];

        for (int i = 1; i < temps.length; i++) {
            reterivedString[i - 1] = getXmlAttribute(prefix + temps[i],
                    attributeName);
        }
        return reterivedString;
    }
    
    /**
     * "&amp;" is decoded after the others. That way "&amp;quot;" becomes "&quot;" and not a quote.
     * The double-encoded lt and gt forms have their own rules above.
     */
    public static String fixHtml(String input){
        // replaceAll treats each entity as a regular expression. This works because none of the
        // entity strings holds a metacharacter; a new entry that contains one would need quoting.
        return input.
        		replaceAll("&lt;", "<").
        		replaceAll("&gt;", ">").
        		replaceAll("&amp;lt;", "<").
        		replaceAll("&amp;gt;", ">").
        		replaceAll("&quot;", "\"").
                replaceAll("&amp;", "&").
                replaceAll("&ndash;", "\u2013").
                replaceAll("&mdash;", "\u2014").
                replaceAll("&lsquo;", "\u2018").
                replaceAll("&rsquo;", "\u2019").
                replaceAll("&sbquo;", "\u201a").
                replaceAll("&#8220;", "\u201c").
                replaceAll("&#8221;", "\u201d").
                replaceAll("&lsaquo;", "\u2039").
                replaceAll("&rsaquo;", "\u203a").
                replaceAll("&euro;", "\u20ac");
    }

    public static String endcodeHtml(String input){
        // "&" is escaped first so that the ampersands added by the later entity replacements are
        // not escaped a second time. For example, "x&<" becomes "x&amp;&lt;".
        return input.
                replaceAll("&", "&amp;").
        		replaceAll("<", "&lt;").
        		replaceAll(">", "&gt;").
        		replaceAll("<", "&amp;lt;").
        		replaceAll(">", "&amp;gt;").
                replaceAll("\"", "&quot;").
                replaceAll("\u2013", "&ndash;").
                replaceAll("\u2014", "&mdash;").
                replaceAll("\u2018", "&lsquo;").
                replaceAll("\u2019", "&rsquo;").
                replaceAll("\u201a", "&sbquo;").
                replaceAll("\u201c", "&#8220;").
                replaceAll("\u201d","&#8221;").
                replaceAll("\u2039", "&lsaquo;").
                replaceAll("\u203a", "&rsaquo;").
                replaceAll("\u20ac", "&euro;");
    }


    /**
     * These checked exceptions are thrown by the JSON helpers below, for empty input, for an
     * opener with no matching closer, and for a start character that is not in opBracket.
     */
    @SuppressWarnings("serial")
    public static class EmptyInptutException extends Exception{
        public EmptyInptutException(String message){
            super(message);
        }
    }

    @SuppressWarnings("serial")
    public static class NoClosingBracketException extends Exception {
        public NoClosingBracketException(String message){
            super(message);
        }
    }

    @SuppressWarnings("serial")
    public static class UnknowBracketException extends Exception {
        public UnknowBracketException(String message){
            super(message);
        }
    }

    /**
     * Collects the top-level {...} objects in order. The search for the next '{' resumes at the
     * previous closing brace, so nested objects are not listed on their own. The substring end is
     * the position of the closer, so each element keeps its "{" but not its "}". Example:
     * "[{a},{b}]" gives "{a" and "{b". Input with no '{' gives an empty array.
     */
    public static String[] splitJsonArray(String input) throws NoClosingBracketException, UnknowBracketException, EmptyInptutException{

        if(input == null ||  input.trim().equals("")) throw new EmptyInptutException("input is empty!");

        // find starting bracket
        ArrayList<Integer> startingIdx = new ArrayList<Integer>();
        ArrayList<Integer> endingIdx = new ArrayList<Integer>();
        int bracketIdx = 0;

        bracketIdx = input.indexOf("{", bracketIdx);

        while(bracketIdx  != -1){
            startingIdx.add(bracketIdx);
            // A single unclosed object throws NoClosingBracketException here and fails the whole
            // split.
            bracketIdx = getIndexOfCorrispodingClosingBracket(input, bracketIdx);
            endingIdx.add(bracketIdx);
            bracketIdx = input.indexOf("{",bracketIdx);
        }

        String[] result = new String[startingIdx.size()];

        for(int i=0;i<result.length;i++){
            result[i] = input.substring(startingIdx.get(i), endingIdx.get(i));
        }

        return result;
    }

    /**
     * Finds the first '[' after the quoted array name and returns its contents without the
     * brackets. This throws NoSuchFieldError when the quoted name is absent.
     */
    public static String getJsonArray(String input, String arrayName) throws EmptyInptutException, NoClosingBracketException, UnknowBracketException{

        if(input.trim().equals("")) throw new EmptyInptutException("input in getJsonArray() is empty");

        int startIdx = input.indexOf("\""+arrayName+"\"");

        if(startIdx == -1) throw new NoSuchFieldError("can not find " + arrayName);

        // This is the first '[' after the name, even if the value itself is not an array. Example:
        // {"list":[1,[2]]} with "list" returns "1,[2]", because the matcher tracks nesting. If no
        // '[' follows, -1 reaches charAt in the matcher, which throws.
        startIdx = input.indexOf("[", startIdx);

        return getStringInCorrispodingBracket(input, startIdx);
    }

    /**
     * Scans forward from startIdx + 1 and counts only brackets of the same kind as the opener.
     * Other kinds and brackets inside quoted strings get no special treatment. An opener raises
     * the depth and a closer lowers it, and a closer at depth 0 is the match. Example: "(a(b)c)"
     * from 0 raises the depth at index 2, lowers it at index 4 and returns 6.
     */
    public static int getIndexOfCorrispodingClosingBracket(String input, int startIdx) throws NoClosingBracketException, UnknowBracketException{

        // finding closing bracket

        int currentIdx = startIdx + 1;
        int upBracketCount = 0; // meets the up bracket

        int bracketType = -1;

        for(int i=0;i<opBracket.length;i++){
            if(input.charAt(startIdx) == opBracket[i]){
                bracketType = i;
                break;
            }
        }

        // A start character other than '[', '{' or '(' throws here. A startIdx outside the string
        // throws StringIndexOutOfBoundsException from charAt.
        if(bracketType == -1) throw new UnknowBracketException("Unkown Bracket!");

        char[] inputArray = input.toCharArray();

        while(currentIdx < input.length()){

            if(inputArray[currentIdx] == opBracket[bracketType]){
                upBracketCount ++;
            }else if(inputArray[currentIdx] == clsBracket[bracketType]){
                if(upBracketCount > 0) upBracketCount --;
                else return currentIdx;
            }

            currentIdx ++;
        }

        throw new NoClosingBracketException("no closing bracket exceptoin from input: " + input);

    }

    public static String getStringInCorrispodingBracket(String input, int startIdx) throws NoClosingBracketException, UnknowBracketException {

        int endingIdx = getIndexOfCorrispodingClosingBracket(input, startIdx);

        // Both brackets are excluded: "[1,2]" from index 0 gives "1,2".
        return input.substring(startIdx + 1, endingIdx);
    }

    public static String getJsonAttribute(String input, String attributeName) throws NoSuchFieldError{

        String attrName = "\""+attributeName+"\"";

        int startingIdx;
        int tempIdx = 0;
        int endingIdx;

        String tempString = "";

        int attrIdx = input.indexOf(attrName);

        if(attrIdx == -1) throw new NoSuchFieldError("can not find " + attributeName);

        // startingIdx is one past the next double quote after the key, or 0 if there is none. The
        // value counts as a quoted string only when nothing but ':' and whitespace lies between
        // the key and that quote. Example: {"a":"x","b":5,"c":1} with "a" finds ":" and returns
        // "x".
        startingIdx = input.indexOf("\"",  attrName.length() + attrIdx + 1) + 1;
        tempIdx = startingIdx;

        if(startingIdx > 0)
            tempString = input.substring(attrName.length() + attrIdx, startingIdx - 1).trim();

        if(tempString.equals(":")){
            endingIdx = input.indexOf("\"", tempIdx);

            while(endingIdx != -1){
                // A closing quote directly preceded by an apostrophe (') is skipped, and the
                // search moves on to the next double quote.
                if ( input.charAt(endingIdx - 1)!= '\''){
                    break;
                }else{
                    tempIdx = endingIdx + 1;
                    endingIdx = input.indexOf("\"", tempIdx);
                }
            }

            if(endingIdx!=-1){
                return input.substring(startingIdx, endingIdx);
            }
        }

        // Unquoted values run from just after the first ':' after the key up to the next comma, or
        // to the end of input when no comma follows. With "b" in the example above, the value
        // spans indices 13 to 14 and returns "5".
        startingIdx = input.indexOf(":", attrName.length() + attrIdx) + 1;
        tempIdx = startingIdx;
        int commaIdx =  input.indexOf(",", tempIdx) ;
        int inputLength = input.length();
        if(inputLength < 0) {
            endingIdx = commaIdx;
        }
        else if (commaIdx < 0) {
            endingIdx = inputLength;
        }
        else{
            if(commaIdx < inputLength) endingIdx = commaIdx;
            else endingIdx = inputLength;
        }



        // A comma right after an apostrophe is treated as part of the value and the search jumps
        // to the next comma. If none remains, the loop ends and "" is returned.
        while(endingIdx != -1){
            if ( input.charAt(endingIdx - 1) == '\''){
                tempIdx = endingIdx + 1;
                endingIdx = input.indexOf(",", tempIdx);
            }else{
                return input.substring(startingIdx, endingIdx).trim();
            }
        }

        return "";
    }

    /** Insert date String to descending order
     */

    public void insertDateStringToArrayListDes(ArrayList<String> arrayList, String stringToIns){

        int listSize = arrayList.size();
        if(listSize == 0) arrayList.add(stringToIns);
        else{
            int first = stringToIns.indexOf("/");
            int second = stringToIns.indexOf("/", first + 1);

            int year = Integer.parseInt(stringToIns.substring(0, first));
            int mon = Integer.parseInt(stringToIns.substring(first + 1, second));
            int day = Integer.parseInt(stringToIns.substring(second + 1));

            for(int i=0;i<listSize;i++){

                int firstC = arrayList.get(i).indexOf("/");
                int secondC = arrayList.get(i).indexOf("/", firstC + 1);

                int yearC = Integer.parseInt(arrayList.get(i).substring(0, firstC));
                int monC = Integer.parseInt(arrayList.get(i).substring(firstC + 1, secondC));
                int dayC = Integer.parseInt(arrayList.get(i).substring(secondC + 1));

                if(year > yearC){
                    arrayList.add(i, stringToIns);
                    break;
                }else if(year == yearC){
                    if(mon > monC){
                        arrayList.add(i, stringToIns);
                        break;
                    }else if(mon == monC){
                        if(day > dayC){
                            arrayList.add(i, stringToIns);
                            break;
                        }
                    }
                }

                // This is reached only when no element was older, since each insertion breaks out
                // of the loop. listSize is the size before insertion, so this appends at the end.
                if(i == (listSize - 1)) arrayList.add(listSize, stringToIns);
            }

        }

    }

    /**
     * Both parts are zero-padded to two digits and joined with " : ". Minutes are not folded into
     * hours, so 3725 gives "62 : 05".
     */
    public static String convertSecToMin(int Seconds){

        String min =  (Seconds/60 < 10)? "0" + Seconds/60 : ""+ Seconds/60;
        String sec = (Seconds%60 < 10)? "0" + Seconds%60 : ""+ Seconds%60;

        return min + " : " + sec;
    }

    /**
     * Same formatting for a boxed Long, which the arithmetic unboxes; a null argument throws
     * NullPointerException.
     */
    public static String convertSecToMin(Long Seconds){

        String min =  (Seconds/60 < 10)? "0" + Seconds/60 : ""+ Seconds/60;
        String sec = (Seconds%60 < 10)? "0" + Seconds%60 : ""+ Seconds%60;

        return min + " : " + sec;
    }

    /**
     * /Date(xxxxxxxxx)+xxxx
     */
    public static Calendar parseJsonDate (String inputString){

        // Reads the millisecond count after '('. For "/Date(1500+0100)/", sidx is 6, the '+' is at
        // 10 and "1500" is parsed. The offset is ignored, and the calendar keeps the default time
        // zone from Calendar.getInstance().
        int sidx = inputString.indexOf("(") + 1;
        int eidx = inputString.indexOf("+");
        if(eidx == -1)
            eidx = inputString.indexOf("-", sidx + 1);

        if(eidx == -1)
            eidx = inputString.indexOf(")");

        Calendar calendar = Calendar.getInstance();

        String temp = inputString.substring(sidx, eidx);

        // A slice that is not a plain integer throws NumberFormatException.
        Long timeInMillis = Long.valueOf(temp.toString());

        calendar.setTimeInMillis(timeInMillis);



        return calendar;
    }

}
