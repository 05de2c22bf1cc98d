package peas3;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CopyrightUtils implements CopyrightConst {
    public static String getCopyrightString(String openSign, String closeSign) {
        return openSign + " " + CopyrightConst.CopyrightString + " " + closeSign + "\n";
    }

    public static String getGeneratorString(String openSign, String closeSign) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return getCopyrightString(openSign, closeSign)
            + openSign + " " + GeneratorString + " on " + sdf.format(new Date()) + " " + closeSign + "\n";
    }
    
    /**
     * Drops every consecutive leading line that starts with openSign and stops at the first line
     * that doesn't. Example: "// a\n// b\ncode" with "//" gives "code".
     */
    public static String removeCopyright(String s, String openSign) {
        int i;
        int length = s.length();
        int p = 0;
        
        while (p < length && s.startsWith(openSign, p)) {
            i = s.indexOf('\n', p);
            // last line without a newline: nothing remains
            if (i < 0) {
                p = length;
            } else {
                p = i + 1;
            }
        }
        
        return s.substring(p);
    }
}
