/*
 * Checks a Taiwan national ID string by its check digit. The first character is mapped to a
 * two-digit value, the next nine characters must each be a single digit, and a weighted sum of all
 * eleven digits must be a multiple of 10. Any letter outside the table, a length other than ten,
 * or a non-digit character gives false.
 */
package tw.com.MireZo;

/**
 * 輸入一些資料,檢查看看是否格式正確
 */
public class DataVerificationHelper {
    /**
     * 
     * 檢查台灣屬民身分證號碼正確性
     * 
     * @param id
     *            輸入要判斷的身分證號碼
     * @return 如果回傳true則身分證號碼正確有效; 回傳false則為錯誤
     */
    public static Boolean checkVaildTaiwanID(String id) {
        // Leading and trailing spaces are ignored; a null id throws NullPointerException here.
        String checkID = id.trim();
        // Slots 0 and 1 hold the letter's two digits and slots 2 through 10 hold the nine
        // following digits, so the loops below can work on plain numbers.
        int[] tempArray = new int[11];
        // 第一位英文字母換算數值
        if (checkID.startsWith("a") || checkID.startsWith("A")) {
            tempArray[0] = 1;
            tempArray[1] = 0;
        } else if (checkID.startsWith("b") || checkID.startsWith("B")) {
            tempArray[0] = 1;
            tempArray[1] = 1;
        } else if (checkID.startsWith("c") || checkID.startsWith("C")) {
            tempArray[0] = 1;
            tempArray[1] = 2;
        } else if (checkID.startsWith("d") || checkID.startsWith("D")) {
            tempArray[0] = 1;
            tempArray[1] = 3;
        } else if (checkID.startsWith("E") || checkID.startsWith("e")) {
            tempArray[0] = 1;
            tempArray[1] = 4;
        } else if (checkID.startsWith("f") || checkID.startsWith("F")) {
            tempArray[0] = 1;
            tempArray[1] = 5;
        } else if (checkID.startsWith("G") || checkID.startsWith("g")) {
            tempArray[0] = 1;
            tempArray[1] = 6;
        } else if (checkID.startsWith("h") || checkID.startsWith("H")) {
            tempArray[0] = 1;
            tempArray[1] = 7;
        } else if (checkID.startsWith("i") || checkID.startsWith("I")) {
            tempArray[0] = 3;
            tempArray[1] = 4;
        } else if (checkID.startsWith("j") || checkID.startsWith("J")) {
            tempArray[0] = 1;
            tempArray[1] = 8;
        } else if (checkID.startsWith("k") || checkID.startsWith("K")) {
            tempArray[0] = 1;
            tempArray[1] = 9;
        } else if (checkID.startsWith("l") || checkID.startsWith("L")) {
            tempArray[0] = 2;
            tempArray[1] = 0;
        } else if (checkID.startsWith("m") || checkID.startsWith("M")) {
            tempArray[0] = 2;
            tempArray[1] = 1;
        } else if (checkID.startsWith("n") || checkID.startsWith("N")) {
            tempArray[0] = 2;
            tempArray[1] = 2;
        } else if (checkID.startsWith("o") || checkID.startsWith("O")) {
            tempArray[0] = 3;
            tempArray[1] = 5;
        } else if (checkID.startsWith("p") || checkID.startsWith("P")) {
            tempArray[0] = 2;
            tempArray[1] = 3;
        } else if (checkID.startsWith("q") || checkID.startsWith("Q")) {
            tempArray[0] = 2;
            tempArray[1] = 4;
        } else if (checkID.startsWith("r") || checkID.startsWith("R")) {
            tempArray[0] = 2;
            tempArray[1] = 5;
        } else if (checkID.startsWith("S") || checkID.startsWith("s")) {
            tempArray[0] = 2;
            tempArray[1] = 6;
        } else if (checkID.startsWith("t") || checkID.startsWith("T")) {
            tempArray[0] = 2;
            tempArray[1] = 7;
        } else if (checkID.startsWith("u") || checkID.startsWith("U")) {
            tempArray[0] = 2;
            tempArray[1] = 8;
        } else if (checkID.startsWith("v") || checkID.startsWith("V")) {
            tempArray[0] = 2;
            tempArray[1] = 9;
        } else if (checkID.startsWith("w") || checkID.startsWith("W")) {
            tempArray[0] = 3;
            tempArray[1] = 2;
        } else if (checkID.startsWith("x") || checkID.startsWith("X")) {
            tempArray[0] = 3;
            tempArray[1] = 0;
        } else if (checkID.startsWith("y") || checkID.startsWith("Y")) {
            tempArray[0] = 3;
            tempArray[1] = 1;
        } else if (checkID.startsWith("z") || checkID.startsWith("Z")) {
            tempArray[0] = 3;
            tempArray[1] = 3;
        } else {
            // 第一位不是英文字母
            return false;
        }
        // 超過十碼則錯誤
        if (checkID.length() > 10)
            return false;
        try {
            // 第二位到第十位數字取出
            for (int i = 2; i < tempArray.length; i++) {

                // Character i - 1 fills slot i, so characters 1 through 9 of the ID land in slots
                // 2 through 10.
                tempArray[i] = Integer.parseInt(String.valueOf(checkID.charAt(i - 1)));

            }
            // 如果輸入少於十碼 會引發 IndexOutOfBoundsException
        } catch (IndexOutOfBoundsException e) {
            return false;
            // 如果字串內包含了非數字以外 會引發 NumberFormatException
        } catch (NumberFormatException n) {
            return false;
        }
        // 開始比對
        // tempArray[0]經過英文字母轉換數字後 第一碼乘以1
        int sum = tempArray[0] + tempArray[10];
        // i counts down from 9 while 10 - i counts up, so slot 1 gets weight 9, slot 2 weight 8,
        // and so on until slot 9 gets weight 1.
        for (int i = 9; i > 0; i--) {
            // 第二位乘以9 第三位乘以8... 最後一位乘以1
            sum = sum + (tempArray[10 - i] * i);

        }

        // 計算完成後, 當這個數字正是10的倍數, 這個身分證號碼正確; 否則錯誤
        if (sum % 10 == 0) {
            // The result is a boxed Boolean; every path returns true or false and none returns
            // null.
            return true;
        } else
            return false;

    }
}
