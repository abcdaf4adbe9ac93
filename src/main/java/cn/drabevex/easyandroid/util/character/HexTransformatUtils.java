/*
 * Converts between ints and positional strings whose digits are the characters of an alphabet
 * string: the alphabet's trimmed length is the base, and each character's index is its digit
 * value. hex10To26 and hex26To10 fix the alphabet to lowercase a–z, so 'a' is zero. hex10ToAny
 * collects remainders of repeated division on a stack and pops them most significant first, and
 * hexAnyTo10 sums digit times base to the power of its position from the right.
 */
package cn.drabevex.easyandroid.util.character;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class HexTransformatUtils {

    /**
     * 将10进制数字转换成26进制文本
     */
    public static String hex10To26(int num) {
        return hex10ToAny("abcdefghijklmnopqrstuvwxyz", num);
    }

    /**
     * 将text作为26进制解析成10进制数字
     */
    public static int hex26To10(String num) {
        return hexAnyTo10("abcdefghijklmnopqrstuvwxyz", num);
    }

    /**
     * 将10进制数字转换成anyParse进制的数字
     */
    public static String hex10ToAny(String anyParse, int num) {
        StringBuilder result = new StringBuilder("");
        int ary = anyParse.trim().length();
        // Zero never enters the division loop, so it is handled here and yields the alphabet's
        // first character, "a" for base 26.
        if (num == 0) {
            result.append(anyParse.charAt(0));
        } else {
            Stack<Character> character = new Stack<>();//通过堆栈数据结构，把每次计算的余数压入堆栈
            // Example with base 26 and 55: 55 % 26 = 3 pushes 'd', num becomes 2; 2 % 26 = 2
            // pushes 'c', num becomes 0; popping gives "cd".
            while (num != 0) {
                character.push(anyParse.charAt(num % ary));//每次除以进制数的余数
                num /= ary;      //将原来的数除以进制数更新值继续循环
            }
            while (!character.isEmpty()) {
                result.append(character.pop());//从栈中依次取出
            }

        }
        return result.toString();
    }

    /**
     * 将anyParse进制的数字转换成10进制的数字
     */
    public static int hexAnyTo10(String anyParse, String num) {
        // Null or blank input returns 0 before the alphabet is read.
        if (num == null || "".equals(num.trim())) {
            return 0;
        }
        int ary = anyParse.trim().length();
        Map<String, Integer> maps = new HashMap<>();
        int index = 0;
        for (char ch : anyParse.trim().toCharArray()) {
            // If a character appears twice in the alphabet, the later index overwrites the earlier
            // one.
            maps.put(ch + "", index++);
        }
        // Reversing puts the least significant digit at index 0, so position i has weight ary^i:
        // "cd" becomes "dc", giving 3*1 + 2*26 = 55.
        String strs = new StringBuilder(num.trim()).reverse().toString();
        int result = 0;
        for (int i = 0; i < strs.length(); i++) {
            Double s = Math.pow(ary, i);
            // The lookup is case-sensitive; a character not in the alphabet makes maps.get return
            // null, and unboxing it throws NullPointerException.
            result += (s.intValue() * maps.get(strs.charAt(i) + ""));
        }
        return result;
    }

    public static void main(String[] args) {
        System.out.println(hex10ToAny("abcdefghijklmnopqrstuvwxyz", 55));
        System.out.println(hexAnyTo10("abcdefghijklmnopqrstuvwxyz", "CD"));
    }
}
