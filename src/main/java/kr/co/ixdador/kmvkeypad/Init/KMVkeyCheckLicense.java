/*
 * Returns true once the current time is after a fixed cutoff parsed in dd/MM/yyyy form, and false
 * before it or if parsing fails.
 */
package kr.co.ixdador.kmvkeypad.Init;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class KMVkeyCheckLicense {

    public boolean isInvalidLicense(){



        SimpleDateFormat sdformat = new SimpleDateFormat("dd/MM/yyyy");
        try {

            Date d1 = sdformat.parse("01/04/2090");
            Date now = new java.util.Date();
            if(now.after(d1)){
                return true;
            }

        }catch(ParseException e){
            e.printStackTrace();
        }

        return false;
    }
}
