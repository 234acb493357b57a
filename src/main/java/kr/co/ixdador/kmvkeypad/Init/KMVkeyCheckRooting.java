/*
 * Probes the device for signs of root access in three ways: whether any of a list of su-related
 * paths exists, whether spawning "su" succeeds, and whether /default.prop contains one of three
 * exact property lines. root_Checking runs all three probes every time and reports true if any of
 * them matched.
 */
package kr.co.ixdador.kmvkeypad.Init;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class KMVkeyCheckRooting {

    /**
     * Must not exceed the length of BlackList_Files, or check_Files throws
     * ArrayIndexOutOfBoundsException; a smaller value skips the last entries.
     */
    private static final int BLACKLIST_FILE_COUNT = 12;

    private static final String BLACKLIST_FILE_1 = "/sbin/su";
    /**
     * Has no leading slash, so File resolves it against the process working directory.
     */
    private static final String BLACKLIST_FILE_2 = "system/bin/su";
    private static final String BLACKLIST_FILE_3 = "/system/su";
    private static final String BLACKLIST_FILE_4 = "/system/sbin/su";
    private static final String BLACKLIST_FILE_5 = "/system/xbin/su";
    private static final String BLACKLIST_FILE_6 = "/data/data/com.noshufou.android.su";
    private static final String BLACKLIST_FILE_7 = "/system/app/superuser.apk";
    private static final String BLACKLIST_FILE_8 = "/system/bin/.ext";
    private static final String BLACKLIST_FILE_9 = "/system/xbin/.ext";
    private static final String BLACKLIST_FILE_10 = "/system/app/userSU.apk";
    private static final String BLACKLIST_FILE_11 = "/data/eu.chainfire.supersu-1.apk";
    private static final String BLACKLIST_FILE_12 = "/system/bin/.user/.su";

    private static final String SYS_FILE = "/default.prop";

    private String[] BlackList_Files = {
            BLACKLIST_FILE_1,
            BLACKLIST_FILE_2,
            BLACKLIST_FILE_3,
            BLACKLIST_FILE_4,
            BLACKLIST_FILE_5,
            BLACKLIST_FILE_6,
            BLACKLIST_FILE_7,
            BLACKLIST_FILE_8,
            BLACKLIST_FILE_9,
            BLACKLIST_FILE_10,
            BLACKLIST_FILE_11,
            BLACKLIST_FILE_12
    };

    /**
     * exec throws when no "su" binary can be started; any exception counts as false, and any
     * successful start counts as true.
     */
    private boolean check_Command()
    {
        try {
            Runtime.getRuntime().exec("su");
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * Stops at the first listed path that exists.
     */
    private boolean check_Files(){
        boolean ret = false;

        for (int i = 0; i < BLACKLIST_FILE_COUNT; i++) {
            File su = new File(BlackList_Files[i]);
            if (su.exists()) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Matches whole lines exactly, so variants with spaces or other values do not count; a missing
     * or unreadable file ends in false through the caught IOException.
     */
    private boolean check_Sysfile(){
        try {

            File Check_File = new File(SYS_FILE);

            FileReader Argu_Reader = new FileReader(Check_File);

            BufferedReader bufReader = new BufferedReader(Argu_Reader);

            String line = "";
            while ((line = bufReader.readLine()) != null) {
                if(line.equals("ro.secure=0"))
                    return true;
                if(line.equals("ro.debuggable=1"))
                    return true;
                if(line.equals("service.adb.root=1"))
                    return true;
            }

        } catch (IOException e) {

        }

        return false;
    }

    public boolean root_Checking()
    {
        // All three probes run before the test, so the command and file checks still run even
        // after an earlier match.
        boolean check_files = check_Files();
        boolean check_commands = check_Command();
        boolean check_sysfile = check_Sysfile();

        if(check_files || check_commands || check_sysfile)
        {
            return true;
        }

        return false;
    }

}
