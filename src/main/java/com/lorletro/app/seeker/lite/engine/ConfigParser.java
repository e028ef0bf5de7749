/*
 * Reads text assets and pulls values out of line-based config text made of key=value lines and
 * sections bounded by start and end tokens. substringBetween cuts out a section, the private split
 * breaks it into lines on "\r\n" and into items on commas, and splitToInts parses the items. Each
 * section line loses its label up to the given separator. Missing keys or sections give null,
 * while getInt and getByte give 0.
 */
package com.lorletro.app.seeker.lite.engine;

import com.lorletro.app.seeker.lite.TH;

import java.io.IOException;
import java.io.InputStream;

//------------------------------------------------------------
// Configuration files parser
//------------------------------------------------------------
public final class ConfigParser {
    
    //读取配置文件
    public static String readAssetText(String name) {
        // Any IOException skips the assignment to ret, so callers receive null rather than an
        // exception.
        String ret = null;
        InputStream is = null;

        try {
            is = TH.instance.getAssets().open(name);
            // Sizes the buffer from available() and fills it with one read call.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            ret = new String(buffer, "UTF-8");
        } catch (IOException ie) {}
        
        return ret;
    }
    
    //获取分隔符之间的值
    public static String substringBetween(String data, String before, String after) {
        int startIdx;
        int endIdx;
        
        // A null before starts at index 0 and a null after runs to the end, so both null returns
        // data unchanged.
        if ((data == null) || (data.equals(""))) {
            return null;
        }
        if (before != null) {
            startIdx = data.indexOf(before);
        } else {
            startIdx = 0;
        }
        if (startIdx < 0) {
            return null;
        }
        if (after != null) {
            // The search for after starts at the start of before, not past its end. For
            // ("[a]x[/a]", "[a]", "[/a]"), startIdx is 0, endIdx is 4, and substring(3, 4) gives
            // "x".
            endIdx = data.indexOf(after, startIdx);
            if (endIdx >= 0) {
                if (before != null) {
                    return data.substring(startIdx + before.length(), endIdx);
                } else {
                    return data.substring(0, endIdx);
                }
            }
        } else {
            if (before != null) {
                return data.substring(startIdx + before.length());
            } else {
                return data;
            }
        }
        // Reached only when after is given but not found.
        return null;
    }
    
    //获取字节数组
    public static byte[] parseByteArray(String data, String separator) {
        int[] intArray = splitToInts(data, separator);
        if (intArray != null) {
            byte[] byteArray = new byte[intArray.length];
            for (int i = 0; i < intArray.length; i++) {
                // The cast keeps the low 8 bits, so 200 becomes -56 and 256 becomes 0.
                byteArray[i] = (byte) intArray[i];
            }
            return byteArray;
        } else {
            return null;
        }
    }
    
    public static String[] sectionLines(String content, String sectionStartToken, String sectionEndToken, String separator) {
        String part = substringBetween(content, sectionStartToken, sectionEndToken);
        if (part == null) {
            return null;
        }
        // Lines are split only on "\r\n" and empty lines are dropped, so content using bare "\n"
        // arrives as a single line.
        String lines[] = split(part, "\r\n");
        
        for (int i = 0; (lines != null) && (i < lines.length); i++) {
            int idx = lines[i].indexOf(separator);
            // A line without the separator is kept whole. With ":", the line "r1:1,2" becomes
            // "1,2".
            if (idx != -1) {
                lines[i] = lines[i].substring(idx + separator.length());
            }
        }
        
        return lines;
    }
    
    public static String findValue(String content, String key) {
        if ((content == null) || (key == null) || content.equals("") || key.equals("")) return null;
        String[] lines = split(content, "\r\n");
        for (int i = 0; (lines != null) && (i < lines.length); i++) {
            if ((lines[i] == null) || lines[i].equals("")) {
                continue;
            }
            // Appending "=" stops key "a" from matching "ab=1". The first match wins and its value
            // is returned untrimmed.
            if (lines[i].startsWith(key + "=")) {
                return lines[i].substring((key + "=").length());
            }
        }
        return null;
    }
    
    public static int[][] sectionIntRows(String content,
            String sectionStartToken, String sectionEndToken, String separator) {
        String section = substringBetween(content, sectionStartToken, sectionEndToken);
        
        if (section == null) {
            return null;
        }
        
        // get all lines
        String lines[] = split(section, "\r\n");
        
        if (lines == null) {
            return null;
        }
        
        // A row with no separator stays null in the result. A non-numeric item makes splitToInts
        // throw NumberFormatException, which this method doesn't catch.
        int ret[][] = new int[lines.length][];
        
        for (int i = 0; (lines != null) && (i < lines.length); i++) {
            int idx = lines[i].indexOf(separator);
            if (idx != -1) {
                lines[i] = lines[i].substring(idx + separator.length());
                ret[i] = splitToInts(lines[i], ",");
            }
        }
        
        return ret;
    }
    
    //读取配置项 int值
    public static int getInt(String content, String key) {
        try {
            // A missing key passes null to parseInt, which throws. That exception, a bad number
            // and an overflow are all caught, so each returns 0, the same as a stored 0.
            return Integer.parseInt(findValue(content, key));
        } catch (Exception e) {
            return 0;
        }
    }
    
    public static String[][] sectionStringRows(String content, String sectionStartToken,
            String sectionEndToken, String separator) {
        String section = substringBetween(content, sectionStartToken, sectionEndToken);
        
        if (section == null) {
            return null;
        }
        
        // get all lines
        String lines[] = split(section, "\r\n");
        
        if (lines == null) {
            return null;
        }
        
        // Rows lacking the separator stay null, as in sectionIntRows.
        String ret[][] = new String[lines.length][];
        
        for (int i = 0; (lines != null) && (i < lines.length); i++) {
            int idx = lines[i].indexOf(separator);
            if (idx != -1) {
                lines[i] = lines[i].substring(idx + separator.length());
                ret[i] = split(lines[i], ",");
            }
        }
        
        return ret;
    }

    //读取配置项 byte值
    public static byte getByte(String content, String key) {
        try {
            // Values outside -128..127, such as "200", fail to parse and yield 0.
            return Byte.parseByte(findValue(content, key));
        } catch (Exception e) {
            return 0;
        }
    }

    public static int[] getIntArray(String content, String key) {
        String val = findValue(content, key);
        // A missing key yields null, but a non-numeric item throws instead of returning 0.
        return splitToInts(val, ",");
    }

    public static String[] getStringArray(String content, String key) {
        String val = findValue(content, key);
        return split(val, ",");
    }

    // Splits on separator, skipping empty parts; null when nothing is found
    private static String[] split(String content, String separator) {
        if ((content == null) || (separator == null)) {
            return null;
        }

        String[] retVal = null;
        // For ("a,,b", ","), the scan takes "a" at pos 1, skips the empty part between the commas,
        // then takes "b" from the tail, giving ["a","b"]. Empty content never enters the loop and
        // so returns null.
        for (int i = 0; i < content.length();) {
            int pos = content.indexOf(separator, i);
            if (pos != -1) {
                if (!content.substring(i, pos).equals("")) {
                    if (retVal == null) {
                        retVal = new String[1];
                    } else {
                        // The array grows by one with a full copy for each kept part.
                        String[] newAry = new String[retVal.length + 1];
                        System.arraycopy(retVal, 0, newAry, 0, retVal.length);
                        retVal = newAry;
                    }
                    retVal[retVal.length - 1] = content.substring(i, pos);
                }
                i = pos + separator.length();
            } else {
                if (!content.substring(i).equals("")) {
                    if (retVal == null) {
                        retVal = new String[1];
                    } else {
                        String[] newAry = new String[retVal.length + 1];
                        System.arraycopy(retVal, 0, newAry, 0, retVal.length);
                        retVal = newAry;
                    }
                    retVal[retVal.length - 1] = content.substring(i);
                }
                break;
            }
        }
        return retVal;
    }

    private static int[] splitToInts(String data, String separator) {
        // Input made only of separators makes split return null, so this also returns null.
        if ((data == null) || data.equals("")) {
            return null;
        }

        String arr[] = split(data, separator);
        if (arr != null) {
            int intArr[] = new int[arr.length];
            for (int i = 0; i < arr.length; i++) {
                intArr[i] = Integer.parseInt(arr[i]);
            }
            return intArr;
        }
        return null;
    }

}
